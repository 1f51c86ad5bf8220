package com.lanronex.freshclient;

/**
 * Custom permission names, all under the com.lanronex.amazonfresh namespace.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanronex.amazonfresh.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.lanronex.amazonfresh.permission.RECEIVE_ADM_MESSAGE";
    }
}

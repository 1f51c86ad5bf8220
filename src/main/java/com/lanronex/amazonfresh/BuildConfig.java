package com.lanronex.amazonfresh;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

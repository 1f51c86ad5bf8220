/*
 * Supplies AFModuleFor3P as the module that the base class builds its object graph from.
 */
package com.lanronex.amazonfresh;

/**
 * The application for devices of other makers: its graph is built from AFModuleFor3P.
 */
public class AFApplicationFor3P extends AFApplication {

    @Override
    protected Object createModule() {
        return new AFModuleFor3P(this);
    }
}

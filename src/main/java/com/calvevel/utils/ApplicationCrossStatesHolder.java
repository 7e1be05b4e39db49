package com.calvevel.utils;

/**
 * States of the application that screens share.
 */
public final class ApplicationCrossStatesHolder {

    /**
     * True while a guidance is running.
     */
    public static boolean inNavigationState = false;

    private ApplicationCrossStatesHolder() {
    }
}

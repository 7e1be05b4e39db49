/*
 * Finds out once whether Espresso can be loaded and caches the answer in the static flag, so later
 * calls skip the class lookup.
 */
package com.calvevel.utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RunUtil {

    public static AtomicBoolean espressoTestFlag;

    public static boolean isEspressoTest() {
        if (espressoTestFlag == null) {
            boolean isTest = false;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                isTest = true;
            } catch (ClassNotFoundException e) {
                // Espresso is not on the classpath: not a test run
            }
            espressoTestFlag = new AtomicBoolean(isTest);
        }
        return espressoTestFlag.get();
    }

}

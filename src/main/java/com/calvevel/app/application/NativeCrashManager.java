/*
 * Loads the native library when the class loads, then hands the crash reporter's minidump folder
 * to native setup and clears log storage.
 */
package com.calvevel.app.application;

import com.calvevel.utils.Logger;
import com.microsoft.appcenter.crashes.Crashes;

public final class NativeCrashManager {

    static {
        System.loadLibrary("native");
    }

    public void init() {
        Crashes.getMinidumpDirectory().thenAccept(path -> {
            if (path != null) {
                setUpBreakpad(path);
            }

            Logger.clearStorage();
        });
    }

    public native void nativeCrash();
    private native void setUpBreakpad(String path);
}

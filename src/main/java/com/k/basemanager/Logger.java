/*
 * Builds a log tag from a name and a version, cut to fit 23 characters, and keeps a debug flag
 * that gates wtf output.
 */
package com.k.basemanager;

import android.util.Log;

public class Logger{

    public String mTagVersion;
    public boolean mDebug = true;

    public Logger(String tag, String version, boolean debugVersion) {
        String TagVersion = tag + " " + version;
        // For example, a 20-character tag with version "1.2.3" gives 26 characters, so the excess
        // is 3 and the tag keeps 17 characters. If the excess reaches the tag length, only a space
        // and the version remain.
        int excess = TagVersion.length() - 23;
        if (excess > 0) {
            TagVersion = tag.substring(0, tag.length() - excess > 0 ? tag.length() - excess : 0) + " " + version;
        }
        this.mTagVersion = TagVersion;

        this.mDebug = debugVersion;
    }

    public void i(String message) {
    }
    public void w(String message) {
    }
    public void d(String message) {
    }
    public void e(String errorMessage) {
    }
    public void wtf(String message) {
        if (mDebug) Log.wtf(mTagVersion, message);
    }

    public void setDebug(boolean on) {
        mDebug = on;
    }
    public boolean getDebug() { return mDebug; }
}

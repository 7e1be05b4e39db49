/*
 * Callbacks for the welcome tips screen's login and create-account buttons and its tips animation.
 */
package com.calvevel.app.useraccount;

import androidx.annotation.AnimRes;

public interface WelcomeTipsLoginFragmentListener {
    void onLoginButtonClicked();

    void onCreateAccountButtonClicked();

    void onStartTipsAnimation(boolean autoClose, @AnimRes final int animId);
}

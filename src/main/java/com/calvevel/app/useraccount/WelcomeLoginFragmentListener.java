/*
 * Callbacks for sign-in success, user connection and container readiness during welcome login.
 */
package com.calvevel.app.useraccount;

public interface WelcomeLoginFragmentListener {
    void onSignInSuccess(String incentiveName);

    void onUserConnected(boolean loggingInFromOptimalise);

    void onContainerReady();
}

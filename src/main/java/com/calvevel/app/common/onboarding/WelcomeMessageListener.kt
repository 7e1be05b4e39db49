package com.calvevel.app.common.onboarding

/**
 * Host callbacks for WelcomeMessageFragment, implemented by its parent fragment or, failing that,
 * by its activity.
 */
interface WelcomeMessageListener {

    /**
     * Return whether the message is loading or not.
     *
     * @return true is loading, else false
     */
    fun isWelcomeMessageLoading(): Boolean

    /**
     * The fragment has finished to display the message.
     */
    fun onWelcomeMessageDisplayed()

    /**
     * Triggered when a user clicks on the retry button to retrieve the message.
     */
    fun onRetryLoad()

    /**
     * When something should trigger the end of welcome message.
     */
    fun onWelcomeMessageFinished()
}

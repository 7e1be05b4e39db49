package com.calvevel.app.common.webview;

import com.calvevel.app.common.CalvevelBasePageFragmentListener;

public interface WebViewFragmentListener extends CalvevelBasePageFragmentListener {

    // Invoked when closing of webview is requested by the user (through provided buttons or back press)
    void onCloseRequested();

    // Invoked when a url starting with the base url to intercept is requested in the webview
    void onUrlIntercepted(String encodedUrl);

    /**
     * Receives the page title cut at its first "|", and only when it does not start with "http".
     */
    void setTitle(String title);
}

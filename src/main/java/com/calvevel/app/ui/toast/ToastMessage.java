package com.calvevel.app.ui.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.calvevel.app.R;

/**
 * This class manage the display of toasts containing a web view.
 * 
 */
public class ToastMessage {

    /**
     * Display the specified HTML file. The file must be placed in the directory
     * <project_path>/assets/fr/
     * 
     * @param activity
     *            the android activity.
     * @param context
     *            the android context.
     * @param localHtmlFile
     *            the relative HTML file name.
     */
    public static void showHtmlFile(Activity activity, Context context, String localHtmlFile) {
        // Get the layout containing the WebView
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the webView and init it to a local file
        WebView webView = (WebView) inflater.inflate(R.layout.toast_message_webview,
                (ViewGroup) activity.findViewById(R.id.toast_message_webview));

        String baseUrl = "file:///android_asset/fr/";
        webView.loadUrl(baseUrl + localHtmlFile);

        // loadUrl only starts loading, so the toast can appear before the page has finished
        // rendering inside it.
        show(context, webView, Gravity.BOTTOM);
    }

    /**
     * Show the specified HTML string with a bottom gravity and white background.
     * 
     * @param activity
     *            the android activity.
     * @param context
     *            the android context.
     * @param html
     *            the HTML content to display.
     */
    public static void showHtmlString(Activity activity, Context context, String html) {
        // Defaults are the bottom of the screen and a white background.
        ToastMessage.showHtmlString(activity, context, html, Gravity.BOTTOM, Color.WHITE);
    }

    /**
     * Shows the specified HTML string.
     * 
     * @param activity
     *            the android activity.
     * @param context
     *            the android context.
     * @param html
     *            the HTML content to display.
     * @param gravity
     *            one of the value from Gravity class (see android documentation).
     * @param backgroundColor
     *            the background color of the HTML rendering.
     */
    public static void showHtmlString(Activity activity, Context context, String html, int gravity,
            int backgroundColor) {
        // Get the layout containing the WebView
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the webView and load the HTML content into it
        WebView webView = (WebView) inflater.inflate(R.layout.toast_message_webview,
                (ViewGroup) activity.findViewById(R.id.toast_message_webview));

        // The content comes from the html string itself; relative references in it resolve against
        // this placeholder base URL, not the assets folder. The last argument is the history URL.
        webView.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
        webView.setBackgroundColor(backgroundColor);
        // The WebView fills the container that the toast places it in.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        show(context, webView, gravity);
    }

    /**
     * Show the specified WebView.
     * 
     * @param context
     *            the android context.
     * @param webView
     *            the WebView to show.
     * @param gravity
     *            the toast message position on the screen.
     */
    private static void show(Context context, WebView webView, int gravity) {
        // A toast built with the constructor has no text view, so setView must run before show().
        // The 0, 0 offsets place it flush at the gravity edge, and LENGTH_LONG is the longer of
        // the two standard durations.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.setView(webView);
        toast.show();
    }
}

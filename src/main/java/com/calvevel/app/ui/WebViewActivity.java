/*
 * Opens the URL from setIntentExtra in a WebView under the title given with it, and the up button
 * closes the screen.
 */
package com.calvevel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calvevel.app.R;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;

/**
 * Shows one page, a bundled asset or a web address, under the title its caller gives.
 */
public class WebViewActivity extends CalvevelActionBarActivity {

    /**
     * Private keys, so callers must fill the intent through setIntentExtra.
     */
    private static final String TITLE = "title";
    private static final String URL = "url";

    public static void setIntentExtra(Intent intent, String title, String url) {
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setTitle(getIntent().getStringExtra(TITLE));
        getCalvevelActionBar().setDisplayHomeAsUpEnabled(true);
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up item handled, so the superclass does not process it
            // again.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Stand-in for the Smart AdServer SDK's loading view (an ad service, not served): a plain view.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View {

    public SASRotatingImageLoader(Context context) {
        super(context);
    }
}

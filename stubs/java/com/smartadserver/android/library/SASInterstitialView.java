/*
 * Stand-in for the Smart AdServer SDK's interstitial (an ad service, not served): see SASAdView.
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }
}

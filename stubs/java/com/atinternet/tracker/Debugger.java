// Stand-in for the AT Internet tracker (com.atinternet.tracker): shows a tracker's stored hits over an activity.
package com.atinternet.tracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public class Debugger {
    private static TextView view;

    /**
     * Shows the stored hits once and never refreshes them, unlike AT Internet's debugger, which
     * follows hits live.
     */
    public static void create(Context context, Tracker tracker) {
        remove();
        if (context instanceof Activity && tracker != null) {
            view = new TextView(context);
            view.setBackgroundColor(Color.argb(220, 0, 0, 0));
            view.setTextColor(Color.WHITE);
            view.setText(TextUtils.join("\n", tracker.offlineHits()));
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(view);
        }
    }

    public static void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}

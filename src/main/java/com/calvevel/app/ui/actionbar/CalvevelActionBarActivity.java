/*
 * Base activity that picks the CalvevelActionBar implementation matching the running SDK level.
 * Subclasses reach it through getCalvevelActionBar.
 */
package com.calvevel.app.ui.actionbar;

import android.os.Bundle;
import android.util.Log;

import com.calvevel.app.ui.actionbarcompat.ActionBarActivity;

public abstract class CalvevelActionBarActivity extends ActionBarActivity {

    private static final String TAG = CalvevelActionBarActivity.class.getSimpleName();
    private CalvevelActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, this.getClass().getSimpleName() + " - onCreate");
        // Devices on API 11 and above get the native-bar wrapper. Older ones get the wrapper over
        // the compat helper from ActionBarActivity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mActionBar = new CalvevelActionBarAPILevel11(this);
        }
        else {
            mActionBar = new CalvevelActionBarAPILevel4(getActionBarHelper());
        }
    }

    /**
     * Returns null until onCreate has run, so subclasses should call it only after super.onCreate.
     */
    protected CalvevelActionBar getCalvevelActionBar() {
        return mActionBar;
    }

}

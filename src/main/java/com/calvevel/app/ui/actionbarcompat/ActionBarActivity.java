package com.calvevel.app.ui.actionbarcompat;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the legacy screens: a FragmentActivity with the helper that drives its action bar.
 */
public abstract class ActionBarActivity extends FragmentActivity {

    private ActionBarHelper mActionBarHelper;

    protected ActionBarHelper getActionBarHelper() {
        if (mActionBarHelper == null) {
            mActionBarHelper = new ActionBarHelper(this);
        }
        return mActionBarHelper;
    }
}

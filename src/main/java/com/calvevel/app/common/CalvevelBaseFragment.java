package com.calvevel.app.common;

import androidx.fragment.app.Fragment;

/**
 * <p>
 * Base Fragment which must be extended by all Application Fragments
 * </p>
 */
public class CalvevelBaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        setInAppContextView();
    }

    /**
     * Hook run after every onResume; it does nothing by default.
     */
    public void setInAppContextView() {
    }
}

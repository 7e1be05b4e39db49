/*
 * A child fragment that shows the previous, next and back-to-app buttons of a web view and
 * forwards taps to a `NavigationListener`. The listener is the parent fragment, or the activity
 * when there is no parent fragment. The enabled state of the buttons comes from the saved state
 * when there is one, otherwise from the arguments, and the host updates it through
 * `manageButtonsState`. Click listeners are attached only between `onResume` and `onPause`.
 */
package com.calvevel.app.common.webview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseFragment;

public class WebViewNavigationBarFragment extends CalvevelBaseFragment implements View.OnClickListener {

    /**
     * The class name serves as the tag, matching the tag `WebViewFragment` uses to add and find
     * this bar.
     */
    public static final String FRAGMENT_TAG = WebViewNavigationBarFragment.class.getName();
    public static final String ARG_PREVIOUS_ENABLED = FRAGMENT_TAG + ".PreviousEnabled";
    public static final String ARG_NEXT_ENABLED = FRAGMENT_TAG + ".NextEnabled";

    public View previousContainer;
    public View previousButton;
    public View nextContainer;
    public View nextButton;
    public View backToAppButton;

    public NavigationListener listener;

    /**
     * Sets only the initial enabled state of the buttons; later changes come from
     * `manageButtonsState`.
     */
    public static WebViewNavigationBarFragment newInstance(boolean isPreviousButtonEnabled, boolean isNextButtonEnabled) {
        WebViewNavigationBarFragment fragment = new WebViewNavigationBarFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PREVIOUS_ENABLED, isPreviousButtonEnabled);
        args.putBoolean(ARG_NEXT_ENABLED, isNextButtonEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables both each container, which receives the clicks, and the button inside it. It needs
     * the views from `onViewCreated`.
     */
    public void manageButtonsState(boolean isPreviousButtonEnabled, boolean isNextButtonEnabled) {
        nextContainer.setEnabled(isNextButtonEnabled);
        nextButton.setEnabled(isNextButtonEnabled);
        previousContainer.setEnabled(isPreviousButtonEnabled);
        previousButton.setEnabled(isPreviousButtonEnabled);
    }

    @Override
    public void onAttach(Context context) {
        Fragment target = getParentFragment();
        if (target != null) {
            listener = (NavigationListener) target;
        } else {
            listener = (NavigationListener) getActivity();
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_bar_back_to_app:
                listener.onClosePressed();
                break;
            case R.id.navigation_bar_next_container:
                listener.onNextPressed();
                break;
            case R.id.navigation_bar_previous_container:
                listener.onPreviousPressed();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_bar, container, false);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        setClickListenersEnabled(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setClickListenersEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_PREVIOUS_ENABLED, previousContainer.isEnabled());
        outState.putBoolean(ARG_NEXT_ENABLED, nextContainer.isEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextContainer = view.findViewById(R.id.navigation_bar_next_container);
        nextButton = view.findViewById(R.id.navigation_bar_next);
        previousContainer = view.findViewById(R.id.navigation_bar_previous_container);
        previousButton = view.findViewById(R.id.navigation_bar_previous);
        backToAppButton = view.findViewById(R.id.navigation_bar_back_to_app);

        // The saved state, which reflects the latest `manageButtonsState` call, takes precedence
        // over the initial arguments.
        if (savedInstanceState != null) {
            restoreButtonsState(savedInstanceState);
        } else {
            restoreButtonsState(getArguments());
        }
    }

    private void setClickListenersEnabled(boolean enabled) {
        // A null listener detaches the clicks without changing whether the buttons are enabled.
        View.OnClickListener onClickListener = enabled ? this : null;
        nextContainer.setOnClickListener(onClickListener);
        previousContainer.setOnClickListener(onClickListener);
        backToAppButton.setOnClickListener(onClickListener);
    }

    private void restoreButtonsState(Bundle bundle) {
        // A missing key reads as false, leaving that button disabled.
        manageButtonsState(bundle.getBoolean(ARG_PREVIOUS_ENABLED), bundle.getBoolean(ARG_NEXT_ENABLED));
    }

    /**
     * Implemented by the host that receives taps on the bar's buttons.
     */
    public interface NavigationListener {
        void onClosePressed();

        void onNextPressed();

        void onPreviousPressed();
    }
}

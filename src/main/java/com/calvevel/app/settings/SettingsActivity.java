package com.calvevel.app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseActivity;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.common.webview.WebViewFragmentListener;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.utils.StatusBarUtil;

/**
 * Main information's Activity
 */
public class SettingsActivity extends CalvevelBaseActivity implements InfoFragment.InfoFragmentListener,
        WebViewFragmentListener {

    /**
     * Both sentinels are -1, so getIntentPrivateLifeInfo(context), which passes NO_VALUE as the
     * colour, is read in onCreate as the no-custom-colour case.
     */
    public static final int NO_VALUE = -1;
    public static final int NO_CUSTOM_STATUS_BAR_COLOR_RES = -1;

    /**
     * The allowed anchors, appended to the privacy URL. StringDef lets lint check the anchor
     * argument of getIntentPrivateLifeInfo.
     */
    @StringDef({
            NO_ANCHOR,
            PARTNER,
            DPO
    })
    public @interface PrivateLifeAnchor {
    }

    public static final String NO_ANCHOR = "#top";
    public static final String PARTNER = "#partenaires";
    public static final String DPO = "#droits";

    /**
     * Extra keys are prefixed with the fully qualified class name so they stay distinct from other
     * extras in the same intent.
     */
    public static final String CLASS_NAME = SettingsActivity.class.getName();

    public static final String EXTRA_CGU = CLASS_NAME + ".CGU";
    public static final String EXTRA_PRIVATE_LIFE = CLASS_NAME + ".PRIVATE_LIFE";
    public static final String EXTRA_PRIVATE_LIFE_CUSTOM_BACKGROUND = CLASS_NAME + ".PRIVATE_LIFE_WITH_CUSTOM_BACKGROUND";
    public static final String EXTRA_PRIVATE_LIFE_CUSTOM_STATUS_BAR = CLASS_NAME + ".PRIVATE_LIFE_WITH_CUSTOM_STATUS_BAR";
    public static final String EXTRA_PRIVATE_LIFE_INFO = CLASS_NAME + ".PRIVATE_LIFE_INFO";
    public static final String EXTRA_PRIVATE_LIFE_INFO_ANCHOR = CLASS_NAME + ".PRIVATE_LIFE_INFO_ANCHOR";
    public static final String EXTRA_OUT_ANIMATION = CLASS_NAME + ".OUT_ANIMATION";

    public static final String CGU_URL = "https://blog.maps.example/company/terms-of-use/general-terms-of-use-of-the-apps/";
    /**
     * A page read from the APK's assets folder rather than from the network.
     */
    public static final String OPEN_SOURCE_LICENSES_URL = "file:///android_asset/open_source_licenses.html";
    public static final String PRIVATE_LIFE_URL = "https://blog.maps.example/company/terms-of-use/privacy-in-the-apps/";
    public static final String COPYRIGHT_URL = "https://blog.maps.example/company/terms-of-use/copyright/";

    /**
     * Header text that the setTitle overrides write into.
     */
    public TextView titleView;

    /**
     * Open screen with title to General condition
     *
     * @param context context
     * @return intent
     */
    public static Intent getIntentCGU(final Context context) {
        // onCreate checks the CGU flag first, so it takes priority over every other flag in the
        // intent.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(EXTRA_CGU, true);
        return intent;
    }

    /**
     * Open screen with title to Private Life
     *
     * @param context context
     * @return intent
     */
    public static Intent getIntentPrivateLifeInfo(final Context context) {
        // Defaults mean no header background, the theme's status-bar colour, and the "#top"
        // anchor.
        return getIntentPrivateLifeInfo(context, NO_VALUE, NO_VALUE, NO_ANCHOR);
    }

    /**
     * Returns an {@link Intent} to open the settings screen from anywhere else in the app
     *
     * @param context the current context
     * @param animOut the exit animation played when the screen is closed
     * @return an intent to open the new screen
     */
    public static Intent getIntent(Context context, int animOut) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // Used by onBackPressed as the closing animation when the activity finishes.
        intent.putExtra(EXTRA_OUT_ANIMATION, animOut);
        return intent;
    }


    /**
     * Open screen with title to Private Life with specified custom properties
     *
     * @param context              context
     * @param statusBarColorId     color res id for status bar color
     * @param backgroundResourceId background resource id (usually drawable)
     * @return intent
     */
    public static Intent getIntentPrivateLifeInfo(final Context context, @DrawableRes int backgroundResourceId,
                                                  @ColorRes int statusBarColorId, @PrivateLifeAnchor String anchor) {
        // Setting EXTRA_PRIVATE_LIFE_INFO makes onCreate open the privacy page. onCreate reads the
        // background and colour extras, and showPrivateLifeFragment reads the anchor.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(EXTRA_PRIVATE_LIFE_INFO, true);
        intent.putExtra(EXTRA_PRIVATE_LIFE_CUSTOM_BACKGROUND, backgroundResourceId);
        intent.putExtra(EXTRA_PRIVATE_LIFE_CUSTOM_STATUS_BAR, statusBarColorId);
        intent.putExtra(EXTRA_PRIVATE_LIFE_INFO_ANCHOR, anchor);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A web view may consume back first, when handleBackPressed returns true. Otherwise the
        // top back-stack entry is popped. Only when nothing is left to pop does the activity
        // finish, using the stored exit animation with no enter animation.
        final Fragment showingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_settings_container);
        if (showingFragment instanceof WebViewFragment && ((WebViewFragment) showingFragment).handleBackPressed()) {
            return;
        }
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra(EXTRA_OUT_ANIMATION)) {
                overridePendingTransition(0, intent.getIntExtra(EXTRA_OUT_ANIMATION, 0));
            }
            finish();
        }
    }

    @Override
    public void onCloseRequested() {
        // nothing here
    }

    @Override
    public void onCopyrightsRequired() {
        showCopyrightsFragment();
    }

    /**
     * Handle copyright webview
     */
    private void showCopyrightsFragment() {
        // setListener links the web view's callbacks to this activity before the fragment replaces
        // the current one.
        WebViewFragment fragment = WebViewFragment.newInstance(COPYRIGHT_URL, false, false);
        fragment.setListener(this);
        replaceFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final Intent intent = getIntent();
        titleView = findViewById(R.id.activity_settings_title);

        final View backButton = findViewById(R.id.activity_settings_back);
        backButton.setVisibility(View.VISIBLE);
        // The header back button goes through onBackPressed, so it follows the same web view, back
        // stack, finish order.
        backButton.setOnClickListener(v -> onBackPressed());

        // When no colour extra is present, the status bar takes the theme colour. Otherwise the
        // colour resource is resolved with ContextCompat and applied.
        int customStatusBarColorId = intent.getIntExtra(EXTRA_PRIVATE_LIFE_CUSTOM_STATUS_BAR, NO_CUSTOM_STATUS_BAR_COLOR_RES);
        if (customStatusBarColorId == NO_CUSTOM_STATUS_BAR_COLOR_RES) {
            // No custom status bar
            ThemeUtil.colorStatusBar(this);
        } else {
            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, customStatusBarColorId));
        }

        // The header background changes only when the intent carries a resource id.
        int customBackgroundResourceId = intent.getIntExtra(EXTRA_PRIVATE_LIFE_CUSTOM_BACKGROUND, NO_VALUE);
        if (customBackgroundResourceId != NO_VALUE) {
            // There is a custom background to set
            View headerContainer = findViewById(R.id.activity_settings_header_container);
            headerContainer.setBackgroundResource(customBackgroundResourceId);
        }

        // After a restore, the fragment manager re-creates the previous fragment, so adding one
        // again would stack a duplicate. The order of checks is terms, then consent preferences,
        // then privacy info, then InfoFragment as the default.
        if (savedInstanceState == null) {
            // No fragment inflated so we add one
            if (intent.getBooleanExtra(EXTRA_CGU, false)) {
                showCguFragment();
            } else if (intent.getBooleanExtra(EXTRA_PRIVATE_LIFE, false)) {
                // Opens the helper's preferences UI rather than placing a fragment in the
                // container.
                showDidomiPreferences();
            } else if (intent.getBooleanExtra(EXTRA_PRIVATE_LIFE_INFO, false)) {
                showPrivateLifeFragment();
            } else {
                // By default we display the Info fragment
                replaceFragment(InfoFragment.newInstance());
            }
        }
    }

    @Override
    public void onGeneralConditionRequired() {
        showCguFragment();
    }

    @Override
    public void onLocationPermissionResult(int resultCode, int permissionCode) {
        // Not used but is part of the interface
    }

    @Override
    public void onOpenSourceLicenceRequired() {
        showOpenSourceLicencesFragment();
    }

    @Override
    public void onPrivateLifeMoreInformationRequired() {
        showPrivateLifeFragment();
    }

    @Override
    public void onPrivateLifeRequired() {
        showDidomiPreferences();
    }

    @Override
    public void onUrlIntercepted(String url) {
        // Nothing to do there
    }

    /**
     * Handle general condition webview.
     */
    private void showCguFragment() {
        // Uses the five-argument overload with info_private_life_webview, like the privacy page,
        // and routes its callbacks here.
        WebViewFragment fragment = WebViewFragment.newInstance(CGU_URL, R.id.info_private_life_webview, false, false, false);
        fragment.setListener(this);
        replaceFragment(fragment);
    }

    /**
     * Handle private life webview
     */
    private void showPrivateLifeFragment() {
        // The anchor is absent when the activity was not started through getIntentPrivateLifeInfo,
        // for example when InfoFragment asks for this page, so it falls back to "#top".
        String anchor = getIntent().getStringExtra(EXTRA_PRIVATE_LIFE_INFO_ANCHOR);

        // Fix default anchor
        if (anchor == null) {
            anchor = NO_ANCHOR;
        }

        String identifier = DidomiHelper.INSTANCE.getAdvertisingId();
        // Puts the query before the anchor: with identifier abc and PARTNER, the URL is the
        // privacy base followed by "?device_id=abc#partenaires".
        String urlLink = PRIVATE_LIFE_URL + "?device_id=" + identifier + anchor;

        final WebViewFragment fragment = WebViewFragment.newInstance(urlLink, R.id.info_private_life_webview, false, false, true);
        fragment.setListener(this);
        replaceFragment(fragment);
    }

    private void showOpenSourceLicencesFragment() {
        final WebViewFragment fragment = WebViewFragment.newInstance(OPEN_SOURCE_LICENSES_URL, false, false);
        fragment.setListener(this);
        replaceFragment(fragment);
    }

    /**
     * Replace the fragment in the container by the given one
     */
    private void replaceFragment(final Fragment fragment) {
        // The tag is the fragment's class name. The first fragment placed in an empty container
        // gets no back-stack entry, so back from it finishes the activity, while each later page
        // can be popped back to the one before. commitAllowingStateLoss lets this run even after
        // the state has been saved, at the risk of the change being lost on restore.
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_settings_container, fragment, fragment.getClass().getName());

        if (fm.findFragmentById(R.id.activity_settings_container) != null) {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener() {
        return null;
    }

    /**
     * Turns a resource title into a String, so InfoFragment's setTitle(R.string.info_title) ends
     * up in titleView.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(String title) {
        // super is not called, so the title only ever appears in the header view. Before onCreate
        // has bound titleView, the update is skipped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Hands the activity to the DidomiHelper singleton, which shows its preferences screen.
     */
    private void showDidomiPreferences() {
        DidomiHelper.INSTANCE.showPreferences(this);
    }
}

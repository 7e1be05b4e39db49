/*
 * Runs the settings and info screen: compass and contact-access toggles, clear-cache and
 * clear-history actions, the app version, a copyable identifier, and entries that open legal
 * pages. In onAttach the host is cast to InfoFragmentListener, using the parent fragment if there
 * is one and otherwise the activity. The inner click listeners forward navigation taps to that
 * host, and onDetach clears it, so each forwarding listener checks for null first. onCreateView
 * binds the views and restores the switches from stored state. onResume installs the click
 * listeners and refreshes the identifier each time, and onPause removes several of them again.
 */
package com.calvevel.app.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pellenia.DataXYHelper;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.database.CalvevelProviderHelper;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuDataBase;
import com.calvevel.app.util.ContactHelper;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.app.util.OfflineUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.utils.PreferencesHelper;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 */
public class InfoFragment extends CalvevelBaseFragment {

    /**
     * Receives navigation requests from the click listeners. It is set in onAttach and cleared in
     * onDetach, so it is null whenever the fragment is not attached.
     */
    public InfoFragmentListener listener;

    /**
     * The view fields are filled by bindViews during onCreateView. onResume, onPause and the
     * listeners all read them, so they depend on the view having been created first.
     */
    public View clearCacheButton;
    public View clearHistoricButton;
    public TextView dataxyIdText;
    public View contactAccessContainer;
    public SwitchCompat contactAccessSwitch;
    public View compassContainer;
    public SwitchCompat compassSwitch;
    public View generalConditionView;
    public View privateLifeView;
    public View copyrightsView;
    public View privateLifeInfoView;
    public View openSourceLicencesView;

    /**
     * Gives the fragment an empty arguments bundle; no shown code reads any argument from it.
     */
    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // The parent fragment wins over the activity as host. The cast throws ClassCastException
        // if the chosen host does not implement InfoFragmentListener.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            listener = (InfoFragmentListener) parentFragment;
        } else {
            listener = (InfoFragmentListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.fragment_info, container, false);
        // Must run before restoreSwitchStates, which reads compassSwitch and contactAccessSwitch.
        bindViews(mainView);
        restoreSwitchStates();

        // Application's version
        try {
            Context context = mainView.getContext();
            // Flags 0 asks only for basic package info, whose versionName is formatted into
            // settings_app_version. If the lookup fails, the exception is logged and the version
            // text keeps whatever the layout holds.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            TextView settingsAppVersionTextView = mainView.findViewById(R.id.settings_app_version);
            settingsAppVersionTextView.setText(context.getString(R.string.settings_app_version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(e);
        }

        return mainView;
    }

    @Override
    public void onDetach() {
        // After this, the forwarding listeners see null and do nothing, so no tap reaches a host
        // the fragment has left.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes listeners that onResume installed, so taps on these views do nothing while
        // paused. onResume sets fresh instances again.
        clearCacheButton.setOnClickListener(null);
        clearHistoricButton.setOnClickListener(null);
        compassSwitch.setOnCheckedChangeListener(null);
        generalConditionView.setOnClickListener(null);
        dataxyIdText.setOnClickListener(null);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the contact request code is handled. PermissionHelper decides from grantResults
        // whether access was granted, ContactHelper stores that choice, and the switch mirrors it,
        // so a denial leaves the switch unchecked.
        switch (requestCode) {
            case PermissionHelper.CONTACT_REQUEST_CODE:
                Context context = contactAccessSwitch.getContext();
                final boolean isPermissionGranted = PermissionHelper.isPermissionGranted(requestCode,
                        PermissionHelper.CONTACT_REQUEST_CODE, grantResults);
                ContactHelper.allowAccessContact(context, isPermissionGranted);
                contactAccessSwitch.setChecked(isPermissionGranted);
                break;
            default:
                // Unsupported request code
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener instance is created on every resume, pairing with the removals in
        // onPause.
        clearCacheButton.setOnClickListener(new ClearCacheClickListener());
        clearHistoricButton.setOnClickListener(new ClearHistoricClickListener());
        contactAccessContainer.setOnClickListener(new ContactAccessClickListener());
        generalConditionView.setOnClickListener(new GeneralConditionClickListener());
        privateLifeView.setOnClickListener(new PrivateLifeClickListener());
        copyrightsView.setOnClickListener(new CopyrightsClickListener());
        privateLifeInfoView.setOnClickListener(new PrivateLifeMoreInfoClickListener());
        compassContainer.setOnClickListener(new CompassClickListener());
        openSourceLicencesView.setOnClickListener(new OpenSourceLicenceClickListener());

        // The shown text is rebuilt on each resume as the identifier label, " : ", then the id. A
        // tap copies only the id as plain text, with the label as the clip description, then shows
        // a confirmation toast.
        dataxyIdText.setText(getString(R.string.identifier) + " : " + DataXYHelper.INSTANCE.getIdentifier(dataxyIdText.getContext()));
        dataxyIdText.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final String dataXYId = DataXYHelper.INSTANCE.getIdentifier(dataxyIdText.getContext());
            ClipData clip = ClipData.newPlainText(dataxyIdText.getContext().getString(R.string.identifier), dataXYId);
            clipboard.setPrimaryClip(clip);
            showToast(R.string.identifier_copy);
        });

        // getActivity is null once detached, so the title is only set while a host exists. When
        // the host is SettingsActivity, its setTitle override writes into its header view.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.info_title);
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. For dir holding file
     * a and folder b containing c, it deletes a, then c, then b, then dir. It returns false at the
     * first failed deletion and leaves the remaining entries in place. A plain file is simply
     * deleted.
     */
    public static boolean deleteRecursively(@NonNull File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                boolean success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Deletes the given directory itself as well as everything inside it, and reports whether
     * every deletion succeeded.
     */
    public static boolean clearDirectory(File cacheDir) {
        return deleteRecursively(cacheDir);
    }

    /**
     * Brings the switches in line with stored values each time the view is created, because a new
     * view starts from its layout defaults.
     */
    private void restoreSwitchStates() {
        // Compass
        compassSwitch.setChecked(PreferencesHelper.getInstance(getContext()).isCompassEnabled());
        // Contacts switch
        contactAccessSwitch.setChecked(ContactHelper.isAccessContactAllowed(contactAccessSwitch.getContext()));
    }

    /**
     * Each id must exist in fragment_info; otherwise findViewById returns null and the later calls
     * on that field would throw.
     */
    private void bindViews(@NonNull View mainView) {
        clearCacheButton = mainView.findViewById(R.id.settings_clear_cache);
        clearHistoricButton = mainView.findViewById(R.id.settings_clear_historic);
        dataxyIdText = mainView.findViewById(R.id.settings_dataxy_id);
        contactAccessContainer = mainView.findViewById(R.id.settings_contact_access_container);
        contactAccessSwitch = mainView.findViewById(R.id.settings_contact_access_value);
        compassContainer = mainView.findViewById(R.id.settings_compass_container);
        compassSwitch = mainView.findViewById(R.id.settings_compass_value);
        generalConditionView = mainView.findViewById(R.id.settings_general_condition);
        privateLifeView = mainView.findViewById(R.id.settings_private_life);
        copyrightsView = mainView.findViewById(R.id.settings_copyrights);
        privateLifeInfoView = mainView.findViewById(R.id.settings_infos_private_life);
        openSourceLicencesView = mainView.findViewById(R.id.settings_open_source_licences);
    }

    /**
     * Short toast through the app's toast wrapper, using the fragment's current context.
     */
    private void showToast(int stringRes) {
        CalvevelToast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks the host implements to open the legal and privacy screens. Each one is fired by
     * exactly one click listener below.
     */
    public interface InfoFragmentListener {
        void onOpenSourceLicenceRequired();

        void onPrivateLifeMoreInformationRequired();

        void onCopyrightsRequired();

        void onPrivateLifeRequired();

        void onGeneralConditionRequired();
    }

    /**
     * The listeners are inner classes rather than static ones, so they read the fragment's
     * listener field at click time and see null after detach.
     */
    public class PrivateLifeMoreInfoClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            if (listener != null) {
                listener.onPrivateLifeMoreInformationRequired();
            }
        }
    }

    public class CopyrightsClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            if (listener != null) {
                listener.onCopyrightsRequired();
            }
        }
    }

    public class PrivateLifeClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            if (listener != null) {
                listener.onPrivateLifeRequired();
            }
        }
    }

    public class GeneralConditionClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            if (listener != null) {
                listener.onGeneralConditionRequired();
            }
        }
    }

    public class CompassClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            // Tapping the container flips the switch by hand and then saves the new value. For
            // example, a checked switch becomes false and false is stored.
            boolean isNewSwitchState = !compassSwitch.isChecked();
            compassSwitch.setChecked(isNewSwitchState);
            PreferencesHelper.getInstance(v.getContext()).saveCompassEnabled(isNewSwitchState);
        }
    }

    public class ClearHistoricClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            // Clears the saved searches through the provider helper and the category menu history
            // through its database. The database is opened just before clearHistory and closed
            // right after, and the toast follows both steps.
            CalvevelProviderHelper.removeAllSearch(clearHistoricButton.getContext());
            CategoriesMenuDataBase dataBase = new CategoriesMenuDataBase(v.getContext());
            dataBase.open();
            dataBase.clearHistory();
            dataBase.close();
            showToast(R.string.settings_clear_historic_toast);
        }
    }

    public class ClearCacheClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull final View v) {
            // The toast appears before the deletion, which runs synchronously on the click thread.
            showToast(R.string.settings_clear_cache_toast);
            final Context context = v.getContext();
            clearDirectory(context.getCacheDir());

            //Ask map cache cleaning
            OfflineUtil.requestCleanAmbientCache(context);
        }
    }

    public class ContactAccessClickListener extends CalvevelClickListener {

        @Override
        public void performClick(@NonNull View v) {
            Context context = v.getContext();
            // If the switch is checked, access is turned off in stored settings only, and the
            // switch and a toast follow. If it is unchecked, access is enabled at once only when
            // askForReadContactPermission returns true. The request is made from this fragment, so
            // any answer from the system arrives in its onRequestPermissionsResult.
            if (contactAccessSwitch.isChecked()) {
                ContactHelper.allowAccessContact(context, false);
                contactAccessSwitch.setChecked(false);
                CalvevelToast.makeText(context, R.string.access_contact_refused_message_toast,
                        Toast.LENGTH_SHORT).show();
            } else if (PermissionHelper.askForReadContactPermission(InfoFragment.this)) {
                ContactHelper.allowAccessContact(context, true);
                contactAccessSwitch.setChecked(true);
                CalvevelToast.makeText(context, R.string.access_contact_accepted_message_toast,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forwards the open-source licences request to the host when one is attached.
     */
    public class OpenSourceLicenceClickListener extends CalvevelClickListener {
        @Override
        public void performClick(@NonNull final View v) {
            if (listener != null) {
                listener.onOpenSourceLicenceRequired();
            }
        }
    }

}

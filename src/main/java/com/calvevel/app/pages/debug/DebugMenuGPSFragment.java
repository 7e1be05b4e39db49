/*
 * Provides the GPS tools page of the debug menu, where the user can email the GPS screenshots as a
 * zip archive or wipe them along with the archive and the navigation log. When the content view is
 * created, the page turns on navigation-log writing, computes the screenshot folder and archive
 * paths, and fills the feature-toggle container. Both buttons route through onClick, and their
 * listeners are attached only between onResume and onPause. The static folder and archive paths
 * must be set by onContentViewCreated before either button action reads them.
 */
package com.calvevel.app.pages.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.common.model.FileTools;
import com.calvevel.calvevel_navigation_log.logs.INavigationLogManager;
import com.calvevel.calvevel_navigation_log.logs.NavigationLogManager;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.ToggleFeatureHelper;

import java.io.File;

public class DebugMenuGPSFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> implements View.OnClickListener {

    /**
     * Placed in the intent's EXTRA_EMAIL array as the only prefilled recipient.
     */
    public static final String SUPPORT_EMAIL = "gps.logs@support.example";
    /**
     * File name of the zip, written at the root of the app's external files directory beside the
     * screenshot folder.
     */
    public static final String SCREENSHOT_ARCHIVE_NAME = "screen.zip";
    public static final String MAIL_SUBJECT = "[Android] GPS screenshots et dumps";
    /**
     * Static, so every instance shares these paths; the most recently created view sets them, and
     * clearLogFiles and sendMail read them.
     */
    public static String screenshotFolderPath;
    public static String archivePath;
    public View mailButton;
    public View cleanFolderButton;
    /**
     * Stays null when getInstanceOrNull finds no manager, so every use is guarded by a null check.
     */
    public INavigationLogManager navigationLogManager;


    /**
     * Passing false detaches the listener from both buttons, so clicks are handled only while the
     * fragment is resumed.
     */
    private void setButtonListeners(boolean add) {
        View.OnClickListener listener = add ? this : null;
        mailButton.setOnClickListener(listener);
        cleanFolderButton.setOnClickListener(listener);
    }

    public static DebugMenuGPSFragment newInstance() {
        DebugMenuGPSFragment debugMenuGPSFragment = new DebugMenuGPSFragment();
        Bundle bundle = new Bundle();
        debugMenuGPSFragment.setArguments(bundle);
        return debugMenuGPSFragment;
    }

    public DebugMenuGPSFragment() {
        super(DebugMenuCommonListener.class);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_debug_menu_gps_content;
    }

    @NonNull
    @Override
    public String getTitle() {
        return "Outils GPS";
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        int id = view.getId();
        if (id == R.id.debug_menu_gps_mail) {
            sendMail(view.getContext());
        } else if (id == R.id.debug_menu_gps_clean_folder) {
            clearLogFiles();
            CalvevelToast.makeText(context, getString(R.string.logs_folder_cleaned), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onContentViewCreated(View view, @Nullable Bundle savedState) {
        // Writing to the navigation log is switched on while this page is open.
        navigationLogManager = NavigationLogManager.Companion.getInstanceOrNull(requireContext());
        if (navigationLogManager != null) {
            navigationLogManager.setEnableWrite(true);
        }
        mailButton = view.findViewById(R.id.debug_menu_gps_mail);
        cleanFolderButton = view.findViewById(R.id.debug_menu_gps_clean_folder);
        // For example, an external dir "/ext" gives "/ext/gps_screenshots/" as the zip source and
        // "/ext/screen.zip" as the archive.
        String extDir = view.getContext().getExternalFilesDir(null).getAbsolutePath();
        screenshotFolderPath = extDir + "/gps_screenshots/";
        archivePath = extDir + File.separator + SCREENSHOT_ARCHIVE_NAME;

        DebugMenuToggleFeatureViews.populateToggleFeatures(view.findViewById(R.id.debug_menu_gps_calvevel_toggle_feature), ToggleFeatureHelper.getCalvevelGPSFeatures());
    }

    @Override
    public void onDestroy() {
        // The navigation log manager's companion is cleared before the base class runs its own
        // destroy handling.
        NavigationLogManager.Companion.forceClear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause, so the buttons stop reacting once the page leaves the
        // foreground.
        setButtonListeners(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are reattached on every resume, then the listener (the debug menu manager) is
        // told the page is visible.
        setButtonListeners(true);
        if (mListener != null) {
            mListener.onDisplayed();
        }
    }

    /**
     * Empties the screenshot folder, deletes the archive, then clears the navigation log when a
     * manager exists.
     */
    private void clearLogFiles() {
        FileTools.INSTANCE.cleanFolder(screenshotFolderPath);
        FileTools.INSTANCE.delFile(archivePath);
        if (navigationLogManager != null) {
            navigationLogManager.clear();
        }
    }

    /**
     * Envoie par mail les captures d'écran et le dump, zippés dans une archive
     */
    private void sendMail(Context context) {
        // zipIt compresses the screenshot folder into archivePath; if it returns false, the user
        // sees a toast and no intent is sent.
        if (!FileTools.INSTANCE.zipIt(screenshotFolderPath, archivePath)) {
            CalvevelToast.makeText(context, "Aucun fichier à envoyer",Toast.LENGTH_LONG).show();
            return;
        }
        File attachement = new File(archivePath);
        Uri uri = null;
        if (context != null) {
            // FileProvider needs an authority that matches a provider declared in the manifest,
            // built here as the package name plus ".provider".
            String authority = context.getApplicationContext().getPackageName() + ".provider";
            Logger.d("sendMail authority : " + authority);
            uri = FileProvider.getUriForFile(context, authority, attachement);
        }
        // The content URI goes in as EXTRA_STREAM, and the chooser lets the user pick which app
        // sends the mail.
        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
        sendMailIntent.setType("vnd.android.cursor.dir/email");
        sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        sendMailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT);
        startActivity(Intent.createChooser(sendMailIntent, "Envoyer un email..."));
    }
}

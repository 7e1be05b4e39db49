/*
 * Shows an about screen: a list of menu entries under a header giving the app version, optionally
 * followed by the stored platform name. Clicking an entry either opens a bundled HTML page in
 * WebViewActivity under the about title, or starts a review mail prefilled with the app and OS
 * versions. The action bar home item jumps to the map home screen.
 */
package com.calvevel.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevel.app.CalvevelApp;
import com.calvevel.app.PlatformAppConfig;
import com.calvevel.app.R;
import com.calvevel.app.mail.CalvevelMail;
import com.calvevel.app.ui.about.AboutMenuAdapter;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;

public class AboutActivity extends CalvevelActionBarActivity {

    /**
     * Adapter supplying the menu rows; the click listener matches rows by the ids it reports.
     */
    private AboutMenuAdapter mAboutMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        // set action bar title
        setTitle(R.string.about_activity_title);

        // add home logo
        CalvevelActionBar calvevelActionBar;
        calvevelActionBar = getCalvevelActionBar();
        calvevelActionBar.setLogo(R.drawable.ic_menu_home);
        calvevelActionBar.setDisplayHomeAsUpEnabled(true);


        final ListView aboutMenuListView = (ListView) findViewById(R.id.about_menu_list);

        // header layout
        LinearLayout headerView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.about_header, null);
        TextView textVersion = (TextView) headerView.findViewById(R.id.text_version);
        // The version name fills the placeholder of the header format string. When
        // displayPlatformName is true, " - " and the platform preference are appended, so a
        // formatted "Version 1.2" becomes "Version 1.2 - " followed by the platform value.
        String textToDisplay = String.format(getString(R.string.about_header_version), CalvevelApp.getVersionName(this));

        if (PlatformAppConfig.getInstance(this).displayPlatformName()) {
            textToDisplay += " - " + PreferencesHelper.getInstance(this).getString(StringPrefs.PLATFORM);
        }
        textVersion.setText(textToDisplay);
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions. It takes position 0, which shifts every menu row down by one.
        aboutMenuListView.addHeaderView(headerView);


        // configure adapter
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mAboutMenuAdapter = new AboutMenuAdapter(inflater);
        aboutMenuListView.setAdapter(mAboutMenuAdapter);
        aboutMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are matched by id rather than by position, so the header's shift does not
                // change which entry is chosen; an id matching no entry does nothing.
                if (id == AboutMenuAdapter.AboutItems.CGU.getValue()) {
                    Intent cguIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                    WebViewActivity.setIntentExtra(cguIntent,
                            AboutActivity.this.getString(R.string.about_activity_title),
                            "file:///android_asset/fr/cgu.html");
                    AboutActivity.this.startActivity(cguIntent);

                } else if (id == AboutMenuAdapter.AboutItems.PERSONAL_DATA.getValue()) {
                    Intent privacyIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                    WebViewActivity.setIntentExtra(privacyIntent,
                            AboutActivity.this.getString(R.string.about_activity_title),
                            "file:///android_asset/fr/personal_data.html");
                    AboutActivity.this.startActivity(privacyIntent);

                } else if (id == AboutMenuAdapter.AboutItems.COPYRIGHTS.getValue()) {
                    Intent copyrightsIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                    WebViewActivity.setIntentExtra(copyrightsIntent,
                            AboutActivity.this.getString(R.string.about_activity_title),
                            "file:///android_asset/fr/copyright.html");
                    AboutActivity.this.startActivity(copyrightsIntent);

                } else if (id == AboutMenuAdapter.AboutItems.MAIL_REVIEW.getValue()) {
                    // The mail body format receives the app version name first and then the OS
                    // release string.
                    CalvevelMail.sendMail(AboutActivity.this, AboutActivity.this.getString(R.string.reviews_mail_to),
                            AboutActivity.this.getString(R.string.reviews_mail_subject),
                            String.format(AboutActivity.this.getString(R.string.reviews_mail_content),
                                    CalvevelApp.getVersionName(AboutActivity.this), Build.VERSION.RELEASE));

                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home opens the map's home intent instead of finishing, and the superclass result
                // is still returned.
                Intent intentHome = MapActivity.getHomeIntent(this);
                startActivity(intentHome);
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

}

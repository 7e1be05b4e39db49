/*
 * Shows a read-only list of SmartAd settings as "NAME = value" lines: the production flag, then
 * three site page ids from SmartAD.getADInfo. The values are read once in onCreate and are not
 * refreshed.
 */
package com.calvevel.app.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvevel.app.PlatformAppConfig;
import com.calvevel.app.R;
import com.calvevel.app.ad.SmartAD;

import java.util.ArrayList;
import java.util.List;

public class DebugSmartAd extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        // The debug layout must contain a ListView with id android.R.id.list, or the setAdapter
        // call below throws NullPointerException.
        ListView listViewDebug = (ListView) findViewById(android.R.id.list);
        
        List<String> stringList = new ArrayList<String>();
        // String concatenation turns the boolean into "true" or "false".
        stringList.add("SMARTAD PROD = " + PlatformAppConfig.getInstance(this).isSmartadProd());
        stringList.add("BannerPOIListSitePageID = "+SmartAD.getADInfo(this).getBannerPOIListSitePageID());
        stringList.add("BannerRoadBookSitePageID = "+SmartAD.getADInfo(this).getBannerRoadBookSitePageID());
        stringList.add("InterstitialSplashSitePageID = "+SmartAD.getADInfo(this).getInterstitialSplashSitePageID());
        listViewDebug.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stringList));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

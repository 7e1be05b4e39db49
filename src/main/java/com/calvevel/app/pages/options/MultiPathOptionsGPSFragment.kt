/*
 * Shows a full-screen GPS settings page whose body is a GpsSettingsFragment child placed in the
 * content container. The header's back icon reports taps to mListener.onHeaderBackPressed().
 * onCreateView inflates the layout, keeps the back icon and styles the header and status bar.
 * onViewCreated then attaches the child. The back handler is installed in onResume and cleared in
 * onPause, so taps only reach the listener while the page is resumed.
 */
package com.calvevel.app.pages.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.HeaderUtil
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.mappygps.ui.fragment.settings.GpsSettingsFragment

class MultiPathOptionsGPSFragment :
    CalvevelBasePageFragment<MultiPathOptionsFragmentGPSListener>(MultiPathOptionsFragmentGPSListener::class.java) {

    private lateinit var backIcon: View

    /**
     * With isSet true, installs a handler that forwards the tap to mListener, which may be null.
     * With false, it passes null and so removes any handler. backIcon must already be set by
     * onCreateView.
     */
    private fun setBackClickListener(isSet : Boolean) {
        backIcon.setOnClickListener(if (isSet) object : CalvevelClickListener() {
            override fun performClick(v: View) {
                mListener?.onHeaderBackPressed()
            }
        } else null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_multipath_options_gps, container, false)
        backIcon = rootView.findViewById(R.id.multipath_options_gps_header_back_icon)
        val header = rootView.findViewById<View>(R.id.multipath_options_gps_header)
        HeaderUtil.initFullScreenHeaderWithStatusBar(header)
        ThemeUtil.transparentStatusBar(activity)
        return rootView
    }

    override fun onPause() {
        // Clearing the handler before super.onPause stops taps made during the pause from reaching
        // the listener.
        setBackClickListener(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setBackClickListener(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tag lookup reuses a child the child fragment manager already holds, for example
        // after recreation. The display stat is sent and a new instance built only when no child
        // is found.
        var gpsSettingsFragment: Fragment? = childFragmentManager.findFragmentByTag(GPS_SETTING_FRAGMENT_TAG)
        if (gpsSettingsFragment == null) {
            StatsBuilder().sendDisplayStat(R.id.gps_settings_display)
            gpsSettingsFragment = GpsSettingsFragment.newInstance(true, false)
        }
        // commitAllowingStateLoss lets this commit go through even if the state has already been
        // saved, instead of throwing.
        childFragmentManager.beginTransaction().replace(R.id.multipath_options_gps_content, gpsSettingsFragment, GPS_SETTING_FRAGMENT_TAG).commitAllowingStateLoss()
    }

    companion object {
        const val GPS_SETTING_FRAGMENT_TAG = "Option.GpsSettingsFragment"

        fun newInstance(): MultiPathOptionsGPSFragment {
            val fragment = MultiPathOptionsGPSFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }
}

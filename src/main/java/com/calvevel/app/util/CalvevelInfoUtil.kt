/*
 * Opens the settings screen or the contact page, choosing animations by whether the request came
 * from the lateral menu: from the right when true, from the bottom otherwise. Settings starts a
 * new activity, while contact adds a WebViewFragment into main_content_container.
 */
package com.calvevel.app.util

import androidx.fragment.app.FragmentActivity
import com.calvevel.app.R
import com.calvevel.app.common.webview.WebViewFragment
import com.calvevel.app.settings.SettingsActivity

object CalvevelInfoUtil {
    @JvmStatic
    fun displayInfo(activity: FragmentActivity, fromLateralMenu: Boolean) {
        val intent = SettingsActivity.getIntent(activity, if (fromLateralMenu) R.anim.cui_exit_to_right else R.anim.cui_exit_slide_down)
        activity.startActivity(intent)
        // Enter animation first, then the outgoing activity's; from the lateral menu the outgoing
        // one gets 0, meaning no animation.
        activity.overridePendingTransition(if (fromLateralMenu) R.anim.cui_enter_from_right else R.anim.cui_enter_from_bottom_quick, if (fromLateralMenu) 0 else R.anim.cui_no_change)
    }

    @JvmStatic
    fun displayContact(activity: FragmentActivity, fromLateralMenu: Boolean) {
        val fragmentTag = WebViewFragment::class.java.name
        // only add the contact page if it is not already displayed
        if (activity.supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val fragment = WebViewFragment.newInstance(activity.getString(R.string.contact_faq_url), R.id.contact_faq, true)
            // Animations are enter, exit, pop enter, pop exit; commitAllowingStateLoss lets the
            // add go through even after the activity's state was saved.
            activity.supportFragmentManager
                    .beginTransaction().setCustomAnimations(if (fromLateralMenu) R.anim.cui_enter_from_right else R.anim.cui_enter_from_bottom_quick, 0, 0, if (fromLateralMenu) R.anim.cui_exit_to_right else R.anim.cui_exit_slide_down)
                    .add(R.id.main_content_container, fragment, fragmentTag)
                    .commitAllowingStateLoss()
        }
    }
}

/*
 * A debug screen with three buttons: one opens the points list, one opens the logs, and one opens
 * a settings dialog. The two fragments replace android.R.id.content and go on the back stack. The
 * activity implements both fragment Listener interfaces, so their back buttons pop that stack.
 * Click listeners are attached only between onResume and onPause.
 */
package com.calvevel.app.pages.debug.points

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseActivity
import com.calvevel.app.pages.dialogs.DataXYSettingsDialog
import com.calvevel.app.util.CrashDescriptionUtils
import com.calvevel.utils.BuildUtil

public class DataXYDebugPointsActivity : CalvevelBaseActivity(), View.OnClickListener,
    DataXYDebugPointsFragment.Listener, DataXYDebugLogsFragment.Listener {

    private lateinit var pointsView: View
    private lateinit var logsView: View
    private lateinit var configureView: View


    /**
     * Passing null removes all three listeners, so the buttons stop reacting.
     */
    private fun setClickListeners(enable: Boolean) {
        val listener = if (enable) this else null
        pointsView.setOnClickListener(listener)
        logsView.setOnClickListener(listener)
        configureView.setOnClickListener(listener)
    }

    override fun getCrashDescriptionListener(): CrashDescriptionUtils.CrashDescriptionListener {
        return object : CrashDescriptionUtils.CrashDescriptionListener {
            override val description: String
                get() = "DebugPointsActivity"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_debug_points_points_list -> showFragment(
                DataXYDebugPointsFragment.newInstance()
            )
            // false skips the status bar padding for the logs screen.
            R.id.activity_debug_points_logs -> showFragment(
                DataXYDebugLogsFragment.newInstance(false)
            )
            R.id.activity_debug_points_configure -> DataXYSettingsDialog.displayDialogConfigure(configureView.context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_dataxy)
        pointsView = findViewById(R.id.activity_debug_points_points_list)
        logsView = findViewById(R.id.activity_debug_points_logs)
        configureView = findViewById(R.id.activity_debug_points_configure)
        // The configure button is hidden in release builds, so it only works in other builds.
        configureView.visibility = if (BuildUtil.isRelease()) View.GONE else View.VISIBLE
    }

    override fun onHeaderBackPressed() {
        // With an empty back stack, the header back button does nothing.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Left empty on purpose; this screen takes no action on permission results.
     */
    override fun onLocationPermissionResult(resultCode: Int, requestCode: Int) {}

    override fun onPause() {
        // Listeners are removed before pausing, so a click cannot start a fragment transaction
        // while the activity is paused.
        setClickListeners(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setClickListeners(true)
    }

    private fun showFragment(fragment: Fragment) {
        // The fragment slides in from the right on enter and out to the right on pop; 0 turns off
        // the other two animations. commitAllowingStateLoss lets the commit go ahead after state
        // is saved, but the change may then be lost.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.cui_enter_from_right,
                0,
                0,
                R.anim.cui_exit_to_right
            )
            .addToBackStack(null)
            .replace(
                android.R.id.content,
                fragment,
                fragment.javaClass.name
            )
            .commitAllowingStateLoss()
    }
}

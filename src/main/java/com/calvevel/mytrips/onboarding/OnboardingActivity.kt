/*
 * Takes the user through the consent and location steps that must be done before MyTripsActivity
 * opens, using a two-page pager that can't be swiped or tapped. The MyTripsConfig from the launch
 * intent is required and is handed on to MyTripsActivity. After creation and after each consent
 * screen, permission request or activity result, registerContextListener asks the injected
 * RequirementManagerImpl whether the requirements are met. If they are, it launches My Trips; if
 * not, it shows the page for the first missing requirement. Denying either step launches My Trips
 * as well.
 */
package com.calvevel.mytrips.onboarding

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.mytrips.LocationUtil
import com.calvevel.mytrips.MyTrips
import com.calvevel.mytrips.MyTripsActivity
import com.calvevel.mytrips.MyTripsConfig
import com.calvevel.mytrips.PermissionRequirement
import com.calvevel.mytrips.RGPDRequirement
import com.calvevel.mytrips.RequirementManagerImpl
import com.calvevel.mytrips.databinding.ActivityOnboardingBinding
import com.calvevel.utils.PermissionHelper
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import javax.inject.Inject

@AndroidEntryPoint
internal class OnboardingActivity :
  Hilt_OnboardingActivity(),
  RequestLocationPermissionFragment.RequestLocationListener,
  RequestRgpdFragment.RequestRGPDListener {

  companion object {
    private const val RGPD_REQUEST_CODE = 104
    private const val START_SETTINGS_INTENT_REQUEST_CODE = 105
  }

  private lateinit var viewPager: ViewPager2
  private lateinit var config: MyTripsConfig
  private lateinit var binding: ActivityOnboardingBinding

  @Inject
  lateinit var requirementManagerImpl: RequirementManagerImpl

  // Whether fine location permission has been granted from the settings screen
  private var permissionGranted = WeakReference(false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // loadConfig throws if the intent carries no config, so the activity stops before any view is
    // set.
    loadConfig()
    ThemeUtil.colorStatusBar(window, this)

    val onboardingLayout = ActivityOnboardingBinding.inflate(layoutInflater)
    binding = onboardingLayout
    setContentView(onboardingLayout.root)

    viewPager = onboardingLayout.onboardingViewpager
    // Swiping is off and the tabs are made unclickable, so pages change only through
    // registerContextListener.
    viewPager.isUserInputEnabled = false

    val onboardingTablayout = onboardingLayout.onboardingTablayout
    viewPager.adapter = OnboardingPagerAdapter(this)
    TabLayoutMediator(onboardingTablayout, viewPager) { tab, _ -> tab.view.isClickable = false }.attach()
    // Runs the requirement check at once, so a user who already meets every requirement goes
    // straight to My Trips.
    registerContextListener()
  }

  private fun loadConfig() {
    config =
      intent.extras?.getParcelable(MyTrips.CONFIG_KEY)
        ?: throw IllegalStateException("Missing MyTripsConfig object. Please use the the MyTrips#start")
  }

  private fun launchMyTrips() {
    // finish takes onboarding off the back stack, so Back from My Trips doesn't return here. The
    // current config, which may have been rebuilt after consent, is passed on.
    finish()
    val intent = Intent(this, MyTripsActivity::class.java).apply {
      putExtra(MyTrips.CONFIG_KEY, config)
    }
    startActivity(intent)
  }

  override fun onPermissionDenied() {
    // If permission is denied just start My Trips Activity
    launchMyTrips()
  }

  /**
   * permissionGranted.get() == true is false both when the flag is false and when the reference
   * returns null.
   */
  override fun onPermissionRequested() {
    // Request location permission, then re-check the requirements
    LocationUtil.makePermissionRequest(
      this,
      permissionGranted.get() == true,
    ) { registerContextListener() }
  }

  override fun onRGPDDenied() {
    // If RGPD is denied just start My Trips Activity
    launchMyTrips()
  }

  override fun onRGPDRequested() {
    startActivityForResult(Intent(MyTrips.RGPD_ACTION), RGPD_REQUEST_CODE)
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    // When RGPD registered
    if (requestCode == RGPD_REQUEST_CODE && resultCode == RESULT_OK) {
      // A missing extra counts as refused, and a refusal returns early, so neither the requirement
      // check nor super runs for this result.
      val rgpdResponse = data?.extras?.getBoolean(MyTrips.RGPD_RESULT_DATA) ?: false
      if (!rgpdResponse) return
      // The fresh Builder takes only activityId from the old config and records the accepted
      // consent.
      config = MyTripsConfig.Builder().run {
        activityId = config.activityId
        isRGPDAccepted = rgpdResponse
        build()
      }
    }
    // Detection that permission has been granted from the start settings activity
    if (requestCode == START_SETTINGS_INTENT_REQUEST_CODE &&
      PermissionHelper.checkForFineLocationPermission(this)
    ) {
      permissionGranted = WeakReference(true)
    }
    registerContextListener()
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // Only the fine location request is handled here
    if (requestCode == PermissionHelper.BACKGROUND_LOCATION_REQUEST_CODE) {
      // Counts as granted when the first result is granted or when the background location check
      // already passes; otherwise the flag is set back to false.
      val result = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
      if (result || PermissionHelper.checkForBackgroundLocationPermission(this)) {
        // Location granted: start My Trips
        launchMyTrips()
      } else {
        // Fine location request permission has been denied
        permissionGranted = WeakReference(false)
      }
    }
  }

  private fun registerContextListener() {
    if (requirementManagerImpl.areRequirementsMet(this, config)) {
      launchMyTrips()
    } else {
      val missingRequirements = requirementManagerImpl.missingRequirements(this, config)
      if (missingRequirements.isEmpty()) {
        // If areRequirementsMet is false but nothing is missing, there is no page to show, so this
        // case is treated as a programming error.
        throw IllegalStateException("Contract between RequirementManager#areRequirementMet & missingRequirements is broken")
      }
      // Only the first missing requirement picks the page; 0 and 1 match the consent and location
      // fragments in OnboardingPagerAdapter.
      when (missingRequirements.first()) {
        is RGPDRequirement -> viewPager.currentItem = 0
        is PermissionRequirement -> viewPager.currentItem = 1
        else -> {
          // Do nothing
        }
      }
    }
  }
}

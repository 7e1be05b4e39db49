/*
 * Supplies the onboarding pager's two pages: position 0 is the consent fragment and position 1 the
 * location permission fragment, the same indexes that OnboardingActivity selects.
 */
package com.calvevel.mytrips.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class OnboardingPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
  companion object {
    private const val PAGE_COUNT = 2
  }

  override fun getItemCount() = PAGE_COUNT

  override fun createFragment(position: Int): Fragment = when (position) {
    0 -> RequestRgpdFragment()
    1 -> RequestLocationPermissionFragment()
    else -> throw IllegalStateException("Invalid position. position is $position. Should be < $PAGE_COUNT")
  }
}

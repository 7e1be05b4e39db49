package com.google.android.material.tabs

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter of the app's tab bars: each page has a title and an icon.
 */
abstract class TypeFacedPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    @DrawableRes
    abstract fun getPageIcon(position: Int): Int
}

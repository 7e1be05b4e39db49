/*
 * Base for tab fragments whose content sits inside a shared tab layout. onCreateView is final: it
 * inflates that layout and adds the view returned by onCreateContent into its content container.
 * Orientation, favorite and permission callbacks default to doing nothing.
 */
package com.calvevel.app.pages.home.footer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.calvevel.app.R

abstract class NestedTabFragment<T : TabFragmentListener>(listenerClassName: Class<T>) : ITabFragment<T>(listenerClassName) {

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: ViewGroup = inflater.inflate(R.layout.fragment_tab, container, false) as ViewGroup
        val content: ViewGroup = rootView.findViewById(R.id.fragment_tab_content)
        // onCreateContent gets the content container only as a parent reference and must return an
        // unattached view, because it is added here.
        content.addView(onCreateContent(inflater, content, savedInstanceState))
        return rootView
    }

    abstract fun onCreateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View

    /**
     * Nothing happens while view is null or when the root is not a NestedScrollView; otherwise
     * nested scrolling is enabled only for the displayed tab.
     */
    override fun notifyIsDisplayed(displayed: Boolean) {
        view?.let { view ->
            if (view is NestedScrollView) {
                view.isNestedScrollingEnabled = displayed
            }
        }
    }

    override fun refreshHomeAndWorkFavorite() {}

    override fun onOrientationChanged() {

    }

    override fun onLocationPermissionResultGranted() {
    }

    override fun onLocationPermissionResultNotGranted() {
    }

}

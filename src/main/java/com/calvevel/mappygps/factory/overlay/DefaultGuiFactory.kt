/*
 * Supplies the default GPS overlay, building a new CalvevelGPSGUIDefaultFragment on every create
 * call.
 */
package com.calvevel.mappygps.factory.overlay

import androidx.fragment.app.Fragment
import com.calvevel.mappygps.ui.fragment.overlay.CalvevelGPSGUIDefaultFragment

class DefaultGuiFactory : GPSInterfaceFactory {

    override fun create(): Fragment = CalvevelGPSGUIDefaultFragment()

}

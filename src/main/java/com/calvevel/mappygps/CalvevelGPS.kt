package com.calvevel.mappygps

import com.calvevel.mappygps.factory.overlay.DefaultGuiFactory
import com.calvevel.mappygps.factory.overlay.GPSInterfaceFactory

/**
 * Process-wide singleton: reassigning GUIFactory affects every later reader.
 */
internal object CalvevelGPS {
    // Factory that builds the GPS user interface; the default one is used until another is set
    internal var GUIFactory : GPSInterfaceFactory = DefaultGuiFactory()
}

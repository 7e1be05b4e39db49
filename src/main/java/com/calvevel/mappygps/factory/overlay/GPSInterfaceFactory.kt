/*
 * Contract for producing the Fragment that is shown as the GPS overlay.
 */
package com.calvevel.mappygps.factory.overlay

import androidx.fragment.app.Fragment

interface GPSInterfaceFactory {

    fun create(): Fragment

}

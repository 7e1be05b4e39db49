// Stand-in for the Mapbox Navigation UI's listener of the road name under the user.
package com.mapbox.navigation.ui.map

interface OnWayNameChangedListener {
    fun onWayNameChanged(wayName: String)
}

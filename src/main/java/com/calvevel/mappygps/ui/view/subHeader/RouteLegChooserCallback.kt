package com.calvevel.mappygps.ui.view.subHeader

/**
 * Single-method callback, usable as a lambda, for navigateNextRouteLeg.
 */
fun interface RouteLegChooserCallback {

    fun navigateNextRouteLeg()
}

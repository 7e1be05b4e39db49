/*
 * One same-colored run of a leg; its distance is mutable so the run can grow.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

data class TimelineLegStep(var distance: Double, val polylineColor: String)

/*
 * Wraps a no-argument lambda that produces a Fragment when invoked.
 */
package com.calvevel.mappygps

import androidx.fragment.app.Fragment

data class BottomSheetContent(val contentFragmentFactory: () -> Fragment)

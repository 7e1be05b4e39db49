/*
 * Declares a listener type that adds no members to BaseGreenScreenFragmentListener.
 */
package com.calvevel.app.pages.options

import com.calvevel.app.common.BaseGreenScreenFragmentListener

interface MultiPathOptionsFragmentGPSListener:BaseGreenScreenFragmentListener

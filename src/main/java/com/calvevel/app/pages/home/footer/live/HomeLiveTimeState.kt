/*
 * The sealed root of the time states passed to LiveMenuState; all its subclasses must live in this
 * package and module.
 */
package com.calvevel.app.pages.home.footer.live

sealed class HomeLiveTimeState

/*
 * Throwable with the fixed message "Route error" and no cause.
 */
package com.calvevel.app.pages.home.footer.live

class RouteThrowable : Throwable() {
    override val message: String?
        get() = "Route error"
}

/*
 * Error that the route chains in LiveMenuRequestManagerInject emit when a lookup comes back empty.
 */
package com.calvevel.app.pages.home.footer.live

class RouteThrowableInject : Throwable() {
    override val message: String?
        get() = "Route error"
}

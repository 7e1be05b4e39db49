/*
 * Stateless HomeLiveTimeState; as an object, every use refers to one instance.
 */
package com.calvevel.app.pages.home.footer.live

object NothingToDoHomeLiveTime : HomeLiveTimeState()

/*
 * Declares one query reporting whether an account is currently connected.
 */
package com.calvevel.app.pages.home.footer

interface CalvevelAccountManagerView {

    fun isConnected(): Boolean

}

/*
 * Adds an account-connection request, taking an AuthViewModel, to tab listener callbacks.
 */
package com.calvevel.app.pages.home.footer

import com.calvevel.app.useraccount.AuthViewModel

interface GenericTabFragmentListener : TabFragmentListener {
    fun connectAccount(authViewModel: AuthViewModel)
}

/*
 * Unchecked exception with a fixed message for a login already running.
 */
package com.calvevel.account.utils.exception

class LoginInProgress : RuntimeException("Login flow already in progress")

/*
 * Unchecked exception with a fixed message for a logout already running.
 */
package com.calvevel.account.utils.exception

class LogoutInProgress : RuntimeException("Logout flow already in progress")

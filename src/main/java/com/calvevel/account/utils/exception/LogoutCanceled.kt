/*
 * Unchecked exception with a fixed message for a canceled logout flow.
 */
package com.calvevel.account.utils.exception

class LogoutCanceled : RuntimeException("Logout flow have been canceled")

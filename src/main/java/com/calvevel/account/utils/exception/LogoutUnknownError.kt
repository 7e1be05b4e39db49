/*
 * Unchecked exception with a fixed message for an unexpected logout failure.
 */
package com.calvevel.account.utils.exception

class LogoutUnknownError : RuntimeException("Logout flow encountered an unexpected error")

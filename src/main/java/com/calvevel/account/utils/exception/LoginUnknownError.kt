/*
 * Unchecked exception with a fixed message for an unexpected login failure.
 */
package com.calvevel.account.utils.exception

class LoginUnknownError : RuntimeException("Login flow encountered an unexpected error")

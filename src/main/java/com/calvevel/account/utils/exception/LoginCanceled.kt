/*
 * Unchecked exception with a fixed message for a canceled login flow.
 */
package com.calvevel.account.utils.exception

class LoginCanceled : RuntimeException("Login flow have been canceled")

/*
 * Unchecked exception with a fixed message that keeps the given exception as cause.
 */
package com.calvevel.account.utils.exception

class SessionExpired(exception: Exception) : RuntimeException("Session expired.", exception)

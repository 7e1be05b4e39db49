/*
 * Unchecked exception with a fixed message for a badly formed JWT.
 */
package com.calvevel.account.utils.exception

class MalformedJWT : RuntimeException("Malformed JWT.")

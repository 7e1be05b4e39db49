/*
 * Unchecked exception with a fixed message for a null id token.
 */
package com.calvevel.account.utils.exception

class MissingIdToken : RuntimeException("idToken is null.")

/*
 * Unchecked exception with a fixed message for a resource without UUID.
 */
package com.calvevel.account.utils.exception

class MissingUUIDException : RuntimeException("Resource lack a UUID identifier.")

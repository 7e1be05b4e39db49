/*
 * Unchecked exception with a fixed message for a null configuration.
 */
package com.calvevel.account.utils.exception

class MissingConfiguration : RuntimeException("Configuration is null.")

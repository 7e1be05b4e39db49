/*
 * Unchecked exception with a fixed message for updating navigation without state.
 */
package com.calvevel.mappygps.utils.exceptions

class UpdateNavigationStateException : RuntimeException(
    "Navigation state is null, this can occur if you try to update a navigation that has not been started yet."
)

@file:JvmName("UserDataConfigurationKt")

package com.calvevel.account.model

/**
 * @param default current environment used by default UserDataConfiguration.Snap
 * @param baseUri baseUri of the API, the base URI of [default] when null
 * @return custom configuration with the resolved base URI
 */
fun configuration(
    default: UserDataConfiguration = UserDataConfiguration.Snap,
    baseUri: String? = null
): UserDataConfiguration {
    // This always returns Custom, never the Snap, Prod or Rcte object itself, even when baseUri is
    // null.
    return UserDataConfiguration.Custom(baseUri = baseUri ?: default.baseUri)
}

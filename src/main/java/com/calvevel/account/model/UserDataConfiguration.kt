@file:JvmName("UserDataConfigurationKt")

package com.calvevel.account.model

/**
 * User configuration for the library service.
 *
 * @param baseUri baseUri of the API
 */
sealed class UserDataConfiguration(val baseUri: String) {

    /**
     * The constants live here so the nested objects can pass them to the superclass constructor.
     * Custom is not a data class, so two Custom instances with the same baseUri are not equal.
     */
    companion object {
        /**
         * Snap url base used by UserAccount service.
         */
        const val snapUrl: String = "https://useraccount-server.snapshot.example/useraccountserver/"

        /**
         * Url Prod
         */
        const val maatsUrl: String = "https://api.prod.example/"

        /**
         * Url Recette
         */
        const val maatsRecetteUrl: String = "https://api.staging.example/"
    }

    /**
     * FOR DEV USE.
     *
     * Snap is the default environment used.
     */
    object Snap : UserDataConfiguration(snapUrl)

    /**
     * Object used for production environnement.
     */
    object Prod : UserDataConfiguration(maatsUrl)

    /**
     * Object used for recette environnement.
     */
    object Rcte : UserDataConfiguration(maatsRecetteUrl)

    /**
     * Custom configuration object.
     *
     * @param baseUri baseUri of the API
     */
    class Custom(baseUri: String) : UserDataConfiguration(baseUri)
}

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

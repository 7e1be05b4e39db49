package com.calvevel.account.model

/**
 * User class, represent a user logged.
 *
 * @param id User ID
 * @param legacyId legacy ID of the user
 * @param name user name
 * @param picture user picture
 *
 */
data class User(
    /**
     * ID
     */
    val id: String,
    /**
     * Legacy ID
     */
    val legacyId: String?,
    /**
     * User name
     */
    val name: String,
    /**
     * Picture
     */
    val picture: String?
)

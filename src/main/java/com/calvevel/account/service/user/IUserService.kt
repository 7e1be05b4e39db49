/*
 * Declares fetching the current User through success or error callbacks.
 */
package com.calvevel.account.service.user

import com.calvevel.account.model.User

interface IUserService {

    fun fetchUserData(
        success: (User) -> Unit,
        error: (Exception) -> Unit
    )

}

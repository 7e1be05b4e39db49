/*
 * Declares one nullable user property that can be both read and written.
 */
package com.calvevel.account.repository.user

import com.calvevel.account.model.User

interface IUserRepository {
    var user: User?
}

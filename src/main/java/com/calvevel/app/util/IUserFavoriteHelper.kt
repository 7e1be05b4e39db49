/*
 * Contract for resolving favorites into a CalvevelLocation. searchFavorite looks one up by address
 * and favorite type. searchDefaultFavorite resolves an existing Favorite within a LifecycleOwner
 * using an AuthViewModel. onFailure carries no error details.
 */
package com.calvevel.app.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.calvevel.account.model.Favorite
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Each lookup reports through callbacks rather than by returning a value.
 */
interface IUserFavoriteHelper {
    fun searchFavorite(
        context: Context,
        address: String,
        type: CalvevelFavoriteType,
        onSuccess: (CalvevelLocation) -> Unit,
        onFailure: () -> Unit
    )

    fun searchDefaultFavorite(
        lifeCycleOwner: LifecycleOwner,
        favorite: Favorite,
        onSuccess: (CalvevelLocation) -> Unit,
        onFailure: () -> Unit,
        authViewModel: AuthViewModel
    )
}

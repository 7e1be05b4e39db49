package com.calvevel.account.utils.extension

import com.calvevel.account.model.Favorite

//region ------------- Favorites extension -------------

/** Select the home favorite from the favorite list. */
val List<Favorite>.home get() = find { it.type == Favorite.Type.HOME }

/** Select the work favorite from the favorite list. */
val List<Favorite>.work get() = find { it.type == Favorite.Type.WORK }

/** Select all other favorites. */
val List<Favorite>.others get() = filter { it.type == Favorite.Type.OTHER }
//endregion

package com.calvevel.app.pages.home.footer.live

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.HOME
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.HOME_PAGE
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.WORK

/**
 * HOME and WORK always use fixed titles and ignore the address. Other types show the address, or
 * the generic title when it is null.
 */
internal fun getFavoriteTitle(
    type: CalvevelFavoriteType, context: Context, address: String?) = when (type) {
    HOME -> context.getString(R.string.live_home_title)
    WORK -> context.getString(R.string.live_work_title)
    HOME_PAGE -> address ?: context.getString(R.string.live_home_favorite_title)
    else -> address ?: context.getString(R.string.live_home_favorite_title)

}

internal fun getFavoriteDrawable(
    type: CalvevelFavoriteType, context: Context): Drawable? = when (type) {

    HOME -> ContextCompat.getDrawable(context, R.drawable.home)
    WORK -> ContextCompat.getDrawable(context, R.drawable.office)
    HOME_PAGE -> ContextCompat.getDrawable(context, R.drawable.home_flag_arrived)
    else ->  ContextCompat.getDrawable(context, R.drawable.home_flag_arrived)
}


internal fun getAddAddressLabel(type: CalvevelFavoriteType, context : Context): String
{
    return when (type)
        {
            // Each template wraps a single getString call, so the result equals that string.
            HOME -> {  "${context.getString(R.string.live_add_address_home)}" }
            WORK-> {  "${context.getString(R.string.live_add_address_work)}" }
            HOME_PAGE -> {  "${context.getString(R.string.live_add_address)}" }
            else -> {  "${context.getString(R.string.live_add_address)}" }

        }
}
/**
 * Unlisted types return 0, which is never a valid Android resource id.
 */
internal fun getFavoriteIconRes(type: CalvevelFavoriteType): Int
{
    return when (type)
        {
        //TODO add icon for unknown
        HOME -> R.drawable.home
        WORK-> R.drawable.office
        HOME_PAGE -> R.drawable.home_flag_arrived
        else -> 0

        }

}

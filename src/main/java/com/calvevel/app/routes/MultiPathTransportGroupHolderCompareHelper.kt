/*
 * Orders two transport-group holders for sorting, a negative result placing me first. Selection or
 * forcing, or the other group being the favorite mode group in error, wins first. After that,
 * groups that are neither optional nor in error lead, optional groups come before groups in error,
 * and the index decides the rest.
 */
package com.calvevel.app.routes

import androidx.annotation.VisibleForTesting

object MultiPathTransportGroupHolderCompareHelper {

    internal fun compare(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Int {
        return when {
            // When both groups match, the later checks decide the order.
            isMeSelectedOrForcedOrOtherTheFavoriteGroupInError(me, other) &&
                !isOtherSelectedOrForcedOrMeTheFavoriteGroupInError(me, other) -> -1
            isOtherSelectedOrForcedOrMeTheFavoriteGroupInError(me, other) &&
                !isMeSelectedOrForcedOrOtherTheFavoriteGroupInError(me, other) -> 1
            // A group that is neither optional nor in error leads one that is either; when both
            // groups are, an optional group leads one in error.
            isOnlyOtherOptionalOrInError(me, other) -> -1
            isOnlyMeOptionalOrInError(me, other) -> 1
            isMeOptionalAndOtherInError(me, other) -> -1
            isOtherOptionalAndMeInError(me, other) -> 1
            else -> getNaturalOrder(me, other)
        }
    }

    @VisibleForTesting
    fun isOtherOptionalAndMeInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return other.isOptional && me.isInError
    }

    @VisibleForTesting
    fun isMeOptionalAndOtherInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return me.isOptional && other.isInError
    }

    @VisibleForTesting
    fun isOnlyMeOptionalOrInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return me.isOptionalOrInError && !other.isOptionalOrInError
    }

    @VisibleForTesting
    fun isOnlyOtherOptionalOrInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return other.isOptionalOrInError && !me.isOptionalOrInError
    }

    @VisibleForTesting
    fun isOtherSelectedOrForcedOrMeTheFavoriteGroupInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return other.isSelectedOrForced || me.isFavoriteModeGroupInError
    }

    @VisibleForTesting
    fun isMeSelectedOrForcedOrOtherTheFavoriteGroupInError(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Boolean {
        return me.isSelectedOrForced || other.isFavoriteModeGroupInError
    }

    @VisibleForTesting
    fun getNaturalOrder(me: MultiPathTransportGroupHolder, other: MultiPathTransportGroupHolder): Int {
        // Index difference: indexes 2 and 5 give -3, placing me first.
        return me.index - other.index
    }
}

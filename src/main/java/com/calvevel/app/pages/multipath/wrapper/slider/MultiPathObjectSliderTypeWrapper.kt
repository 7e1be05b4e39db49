/*
 * Base for slider list items: each subclass names an ItemType, and that type's ordinal becomes a
 * lazily computed id and default hash code.
 */
package com.calvevel.app.pages.multipath.wrapper.slider

abstract class MultiPathObjectSliderTypeWrapper {
    private val idLazy = lazy { itemType.ordinal.toLong() }
    val id
        get() = idLazy.value
    abstract val itemType: ItemType
    override fun hashCode(): Int {
        return id.toInt()
    }

    /**
     * The order of the entries sets the ids: SLIDER_SORT is 0, SLIDER_SEPARATOR is 1 and
     * SLIDER_GROUP is 2.
     */
    enum class ItemType {
        SLIDER_SORT,
        SLIDER_SEPARATOR,
        SLIDER_GROUP;
    }
}

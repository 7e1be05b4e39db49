/*
 * Base for list items. Each subclass names its ItemType, and from that type and hashCode the base
 * derives a Long id. It also keeps a flag recording whether a display stat was sent.
 */
package com.calvevel.app.pages.multipath.wrapper

abstract class MultiPathObjectWrapper {

    enum class ItemType {
        MAP_OVERLAY,
        MODES_SLIDER,
        ROUTE,
        OTHER_ROUTE,
        OPTIONAL_ROUTE,
        ROUTE_ERROR,
        BLABLACAR_DRIVER,
        MENTION_INFO,
        MORE_TRIPS,
        SEARCH_POI,
        FOOTER,
        RELOAD_ROUTES_BANNER,
        AD_BANNER,
        CALVEVEL_CONFIG_BANNER
    }

    abstract val itemType: ItemType

    /**
     * Puts the type ordinal in the upper 32 bits and adds the hash. For example, ordinal 2 with
     * hash 5 gives 2·2³²+5. It is computed once, so later hash changes leave id unchanged.
     */
    private val idLazy: Lazy<Long> = lazy {
        (itemType.ordinal.toLong() shl 32) + hashCode()
    }
    val id: Long get() = idLazy.value

    var shouldHideBottomSeparator = false
    open var isDisplayStatSent = false
        internal set

    override fun hashCode(): Int {
        return itemType.ordinal
    }

    fun notifyDisplayStatSent() {
        isDisplayStatSent = true
    }

    fun resetDisplayStatSent() {
        isDisplayStatSent = false
    }
}

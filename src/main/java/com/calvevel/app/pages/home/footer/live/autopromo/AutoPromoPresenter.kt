package com.calvevel.app.pages.home.footer.live.autopromo

/**
 * Presents a single [AutoPromoItem]
 */
class AutoPromoPresenter(private val view: AutoPromoView) {

    companion object {
        /**
         * matches the png suffix of a file name
         */
        private val PNG_SUFFIX = Regex("\\.png$")
    }

    /**
     * strips the png suffix from [path].
     */
    private fun stripPngSuffix(path: String): String {
        // Anchored to the end, so only a final ".png" is removed: "map.png" becomes "map", and
        // "team.gif" is unchanged.
        return path.replace(PNG_SUFFIX, "")
    }

    /**
     * The item to present
     */
    var autoPromoItem: AutoPromoItem? = null

    /**
     * called when the associated view is ready to receive data
     */
    fun onViewReady() {
        // Copied to a local so the null check smart-casts. When it is null, no widget is set.
        val item = autoPromoItem
        if (item != null) {
            // set the title
            view.setTitle(item.title)

            // set the message
            view.setMessage(item.message)

            // set the image (removing a png extension)
            view.setImage(stripPngSuffix(item.image))
        }
    }
}

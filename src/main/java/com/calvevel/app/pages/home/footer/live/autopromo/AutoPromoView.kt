package com.calvevel.app.pages.home.footer.live.autopromo

/**
 * Presents a single [AutoPromoItem]
 */
interface AutoPromoView {

    /**
     * sets the promo title
     */
    fun setTitle(title: String)

    /**
     * sets the promo message
     */
    fun setMessage(message: String)

    /**
     * Sets the promo widget image
     */
    fun setImage(image: String)
}

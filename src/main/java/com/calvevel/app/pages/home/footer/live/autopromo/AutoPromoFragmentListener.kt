package com.calvevel.app.pages.home.footer.live.autopromo

/**
 * Listener implemented by the host of an [AutoPromoFragment]
 */
interface AutoPromoFragmentListener

/*
 * Combines the listener interfaces of every view holder the route list can create into one type,
 * so a single object receives all row callbacks. MultiPathRoutesAdapter takes it as its nullable
 * listener and hands it to each holder it builds.
 */
package com.calvevel.app.pages.multipath.adapter

import com.calvevel.app.common.FooterContainer
import com.calvevel.app.common.view.CalvevelConfigBannerViewHolder
import com.calvevel.app.pages.card.block.BlockSearchPoiViewHolder
import com.calvevel.app.pages.multipath.viewholder.MentionInfoViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathBannerViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathBlaBlaCarDriverViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathModesSliderViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathOptionalRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathOtherRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.MultiPathRouteViewHolder
import com.calvevel.app.pages.multipath.viewholder.ProviderMoreTripsViewHolder
import com.calvevel.app.pages.multipath.viewholder.ReloadRoutesBannerViewHolder

/**
 * Declares nothing of its own, so an implementer must supply every callback of the twelve
 * inherited interfaces. A holder can only be given this listener if its own Listener interface is
 * among them.
 */
interface MultiPathRouteAdapterListener :
    MultiPathModesSliderViewHolder.Listener,
    MultiPathBlaBlaCarDriverViewHolder.Listener,
    MultiPathRouteViewHolder.Listener,
    ProviderMoreTripsViewHolder.Listener,
    MentionInfoViewHolder.Listener,
    ReloadRoutesBannerViewHolder.Listener,
    MultiPathOtherRouteViewHolder.Listener,
    MultiPathOptionalRouteViewHolder.Listener,
    BlockSearchPoiViewHolder.Listener,
    MultiPathBannerViewHolder.Listener,
    FooterContainer.Listener,
    CalvevelConfigBannerViewHolder.Listener

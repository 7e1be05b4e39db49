package com.calvevel.mappygps.viewmodel.navigation.model

import com.mapbox.navigation.base.trip.model.RouteLegProgress

/**
 * Data class which matches the Mapbox callback content with the information of legs.
 *
 * @param [routeLegProgress]  The leg progress.
 * @param [nextLegProvider]  String of the next leg provider identifier.
 */
data class SwitchNextLegInfo(
    val routeLegProgress: RouteLegProgress,
    val nextLegProvider: String
)

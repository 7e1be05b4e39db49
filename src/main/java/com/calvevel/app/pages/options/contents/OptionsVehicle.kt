/*
 * Describes each vehicle choice as fixed string resource ids: a title, three speed hints, optional
 * personal-vehicle texts, optional personal-filter texts and a withGpsLink flag. A null part marks
 * something the vehicle lacks. Car and Motorbike have no speed hints, while Bike, Pedestrian and
 * Trottinette each have all three. Only Car and Motorbike carry PersonalVehicle texts. withGpsLink
 * is true for Car, Motorbike and Pedestrian, and false for Bike and Trottinette.
 */
package com.calvevel.app.pages.options.contents

import com.calvevel.app.R

enum class OptionsVehicle(val title: Int, val speedInfo: SpeedInfo, val personalVehicle: PersonalVehicle?, val personalFilter: PersonalFilter?, val withGpsLink: Boolean) {

    /**
     * All three speed hints are null and there is no personal filter.
     */
    Car(
            R.string.multipath_options_content_car_title,
            SpeedInfo(null, null, null),
            PersonalVehicle(
                    R.string.multipath_options_content_car_vehicule_title,
                    R.string.multipath_options_content_car_vehicule_description,
                    R.string.multipath_options_content_car_fuel_description),
            null,
            true
    ),
    /**
     * Motorbike has a personal filter without a title, because includePersonalTitle is null.
     */
    Motorbike(
            R.string.multipath_options_content_motorbkike_title,
            SpeedInfo(null, null, null),
            PersonalVehicle(
                    R.string.multipath_options_content_motorbkike_vehicule_title,
                    R.string.multipath_options_content_motorbkike_vehicule_description,
                    R.string.multipath_options_content_motorbkike_fuel_description),
            PersonalFilter(
                    null,
                    R.string.multipath_options_personal_motorbike_label,
                    R.string.multipath_options_personal_motorbike_description),
            true
    ),
    Bike(
            R.string.multipath_options_content_bike_title,
            SpeedInfo(
                    R.string.multipath_options_content_bike_slow_info,
                    R.string.multipath_options_content_bike_normal_info,
                    R.string.multipath_options_content_bike_fast_info),
            null,
            PersonalFilter(
                    R.string.multipath_options_personal_bike_title,
                    R.string.multipath_options_personal_bike_label,
                    R.string.multipath_options_personal_bike_description),
            false
    ),
    /**
     * Pedestrian has neither personal vehicle texts nor a personal filter.
     */
    Pedestrian(
            R.string.multipath_options_content_pedestrian_title,
            SpeedInfo(
                    R.string.multipath_options_content_pedestrian_slow_info,
                    R.string.multipath_options_content_pedestrian_normal_info,
                    R.string.multipath_options_content_pedestrian_fast_info),
            null,
            null,
            true
    ),
    /**
     * Trottinette mirrors Bike: it has full speed hints, a titled personal filter and no personal
     * vehicle texts.
     */
    Trottinette(
            R.string.multipath_options_content_trottinette_title,
            SpeedInfo(
                    R.string.multipath_options_content_trottinette_slow_info,
                    R.string.multipath_options_content_trottinette_normal_info,
                    R.string.multipath_options_content_trottinette_fast_info),
            null,
            PersonalFilter(
                    R.string.multipath_options_personal_trottinette_title,
                    R.string.multipath_options_personal_trottinette_label,
                    R.string.multipath_options_personal_trottinette_description),
            false
    );

    /**
     * Each hint is a string resource id, or null when the vehicle has no hint for that speed.
     */
    data class SpeedInfo(val slowInfo: Int?, val normalInfo: Int?, val fastInfo: Int?)

    /**
     * All three ids are required, so a vehicle either has every personal vehicle text or none.
     */
    data class PersonalVehicle(val vehicleTitle: Int, val vehicleDescription: Int, val fuelDescription: Int)

    /**
     * Only the title may be null. The label and description are always present.
     */
    data class PersonalFilter(val includePersonalTitle: Int?, val includePersonalLabel: Int, val includePersonalDescription: Int)
}

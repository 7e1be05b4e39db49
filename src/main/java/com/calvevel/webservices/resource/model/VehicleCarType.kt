/*
 * Maps each car type to a string key and a GPS-support flag, and looks constants up again by key.
 */
package com.calvevel.webservices.resource.model

enum class VehicleCarType(val key: String, val isGPSSupportType: Boolean) {
    COMCAR("comcar", true),
    MIDCAR("midcar", true),
    SEDCAR("sedcar", true),
    LUXCAR("luxcar", true),
    CARAVANCAR("caravancar", false),
    MOTO("mot", true),
    COA2("coa2", false),
    COA3("coa3", false),
    LT352("lt3.52", false),
    LT122("lt122", false),
    GT122("gt122", false),
    GT122a("gt122a", false),
    LT353("lt3.53", false),
    LT123("lt123", false),
    GT123("gt123", false),
    UTILITYCAR("utilitycar", false),
    GT123a("gt123a", false);

    companion object {

        val DEFAULT_CAR = VehicleCarType.MIDCAR

        /**
         * Both lookups scan every constant in order. fromKey returns null when no key matches:
         * "mot" gives MOTO, while "moto" gives null.
         */
        fun containsKey(key: String): Boolean { return VehicleCarType.values().any { it.key == key } }

        fun fromKey(key: String) = VehicleCarType.values().firstOrNull { it.key == key }

    }
}

package com.k.basemanager.Privacy;

/**
 * Ids 1 and 2; anything else maps to UNDEFINED.
 */
public enum TCFV2$SpecialFeature {
    PRECISE_GEOLOCATION(1),
    DEVICE_ACTIVE_FINGERPRINTING(2),
    UNDEFINED(-1);

    public final int id;

    private TCFV2$SpecialFeature(int id) { this.id = id; }
    public final int getId() { return id; }

    /**
     * Unknown values give UNDEFINED.
     */
    public static TCFV2$SpecialFeature valueOf(int value) {
        switch(value)
        {
            case 1:
                return PRECISE_GEOLOCATION;
            case 2:
                return DEVICE_ACTIVE_FINGERPRINTING;
            default:
                return UNDEFINED;
        }
    }
}

package com.k.basemanager.Privacy;

/**
 * Ids 1 to 3; anything else maps to UNDEFINED.
 */
public enum TCFV2$Feature {
    OFFLINE_MATCHING(1),
    DEVICE_LINKING(2),
    DEVICE_PASSIVE_FINGERPRINTING(3),
    UNDEFINED(-1);

    public final int id;

    private TCFV2$Feature(int id) { this.id = id; }
    public final int getId() { return id; }

    /**
     * Unknown values give UNDEFINED rather than an exception.
     */
    public static TCFV2$Feature valueOf(int value) {
        switch(value)
        {
            case 1:
                return OFFLINE_MATCHING;
            case 2:
                return DEVICE_LINKING;
            case 3:
                return DEVICE_PASSIVE_FINGERPRINTING;
            default:
                return UNDEFINED;
        }
    }
}

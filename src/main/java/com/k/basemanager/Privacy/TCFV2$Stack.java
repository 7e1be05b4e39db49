package com.k.basemanager.Privacy;

/**
 * Same names and ids as the TCF v1 purposes.
 */
public enum TCFV2$Stack {

    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1);


    public final int id;

    private TCFV2$Stack(int id) { this.id = id; }

    public final int getId() { return id; }

    /**
     * Values outside 1 to 5 give UNDEFINED.
     */
    public static TCFV2$Stack valueOf(int value) {
        switch (value) {
            case 1:
                return STORAGE_AND_ACCESS;
            case 2:
                return PERSONALIZATION;
            case 3:
                return AD_SELECTION;
            case 4:
                return CONTENT_DELIVERY;
            case 5:
                return MEASUREMENT;
            default:
                return UNDEFINED;
        }
    }
}

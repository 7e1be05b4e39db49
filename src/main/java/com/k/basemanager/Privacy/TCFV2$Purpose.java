package com.k.basemanager.Privacy;

/**
 * Ids 1 to 10 are 1-based positions, as with the other purpose enums.
 */
public enum TCFV2$Purpose {
    STORAGE_AND_ACCESS(1),
    BASIC_AD_SELECTION(2),
    USER_AD_PROFILING(3),
    PERSONNALIZED_AD_SELECTION(4),
    USER_CONTENT_PROFILING(5),
    CONTENT_SELECTION(6),
    AD_MEASUREMENT(7),
    CONTENT_MEASUREMENT(8),
    AUDIENCE_MEASUREMMENT(9),
    PRODUCT_DEVELOPMENT(10),
    UNDEFINED(-1);

    public final int id;
    private TCFV2$Purpose(int id) { this.id = id;}
    public final int getId() { return id;}

    /**
     * Values outside 1 to 10 fall through the switch to UNDEFINED.
     */
    public static TCFV2$Purpose valueOf(int value) {
        switch (value) {
            case 1:
                return STORAGE_AND_ACCESS;
            case 2:
                return BASIC_AD_SELECTION;
            case 3:
                return USER_AD_PROFILING;
            case 4:
                return PERSONNALIZED_AD_SELECTION;
            case 5:
                return USER_CONTENT_PROFILING;
            case 6:
                return CONTENT_SELECTION;
            case 7:
                return AD_MEASUREMENT;
            case 8:
                return CONTENT_MEASUREMENT;
            case 9:
                return AUDIENCE_MEASUREMMENT;
            case 10:
                return PRODUCT_DEVELOPMENT;
        }
        return UNDEFINED;
    }
}

/*
 * Same five purposes plus UNDEFINED for TCF v1, with ids that give the 1-based position read by
 * TCFV1Manager.isPurposeAllowed.
 */
package com.k.basemanager.Privacy;

public enum TCFV1$Purpose {

    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1);


    public final int id;

    private TCFV1$Purpose(int id) { this.id = id; }

    public final int getId() { return id; }

    /**
     * Values other than 1 to 5 give UNDEFINED, whose id of -1 makes isPurposeAllowed return false.
     */
    public static TCFV1$Purpose valueOf(int value) {
        switch(value)
        {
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

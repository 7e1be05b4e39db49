/*
 * Lists the consent purposes with 1-based ids, which are the character positions checked in a
 * parsed purpose string.
 */
package com.k.basemanager.Privacy;

public enum Purpose {

    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1);


    public final int id;

    private Purpose(int id) { this.id = id; }

    public final int getId() { return id; }

    /**
     * Any value outside 1 to 5, including 0 and negatives, maps to UNDEFINED instead of throwing.
     */
    public static Purpose valueOf(int value) {
        switch(value)
        {
            case 1:
                return Purpose.STORAGE_AND_ACCESS;
            case 2:
                return Purpose.PERSONALIZATION;
            case 3:
                return Purpose.AD_SELECTION;
            case 4:
                return Purpose.CONTENT_DELIVERY;
            case 5:
                return Purpose.MEASUREMENT;
            default:
                return Purpose.UNDEFINED;
        }
    }
}

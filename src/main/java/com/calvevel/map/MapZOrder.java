package com.calvevel.map;

/**
 * Enumeration of z layers for map elements<br/>
 * <br/>
 * Whenever adding or removing a layer, please update this enumeration
 */
public enum MapZOrder {

    /**
     * Per ZORDER_BOTTOM, larger values sit lower, so RANGE_TOP at -90 is above RANGE_BOTTOM at 90.
     */
    ZORDER_GEOPOINT_RANGE_TOP(-90), ZORDER_GEOPOINT_RANGE_BOTTOM(90),
    ZORDER_GEOLOC_MARBLE_AND_CIRCLE(91),
    ZORDER_ACTION_ARROW(92),
    /**
     * Both line layers share 93, so this value does not decide their relative order.
     */
    ZORDER_LINE(93), ZORDER_LINE2(93),
    ZORDER_BOTTOM(Integer.MAX_VALUE); // everything else is on top of it

    private int value;

    MapZOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}

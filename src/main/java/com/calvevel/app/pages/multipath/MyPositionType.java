/*
 * Lists the roles a position can hold: none, departure, arrival or step.
 */
package com.calvevel.app.pages.multipath;

public enum MyPositionType {

    NONE,
    DEPARTURE,
    ARRIVAL,
    STEP
}

package com.k.basemanager.Privacy;

/**
 * The geo consents that the SDK reads: geo data and geo media.
 */
public enum GEOConsent$Purpose {
    GEODATA,
    GEOMEDIA
}

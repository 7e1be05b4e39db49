package com.pellenia;

/**
 * Bit flags that choose where a log is sent. They can be combined with bitwise OR.
 */
public final class SendDestinations {
    public static final byte NONE = 0;
    public static final byte SERVER_TIER = 0b1;
    public static final byte MAIN_SERVER = 0b10;
    public static final byte SERVER_TIER2 = 0b100;
    /**
     * The three flags together, 0b111 = 7.
     */
    public static final byte ALL = 0b111;

    /**
     * Each enabled setting ORs in one bit. With none enabled the result is NONE (0).
     */
    public static byte getSendFlags() {
        byte destinations = SendDestinations.NONE;
        if(DataXYManager.isAnonymousAllowed()) {
            destinations |= SendDestinations.MAIN_SERVER;
        }
        if(DataXYManager.isServerTier2Enabled()) {
            destinations |= SendDestinations.SERVER_TIER2;
        }
        if(DataXYManager.isServerTierEnabled()) {
            destinations |= SendDestinations.SERVER_TIER;
        }

        return destinations;
    }

    public static boolean isMainServerFlagSet(byte destinations) {
        return hasAllFlags(destinations,  SendDestinations.MAIN_SERVER);
    }

    public static boolean isServerTierFlagSet(byte destinations) {
        return hasAllFlags(destinations,  SendDestinations.SERVER_TIER);
    }

    public static boolean isServerTier2FlagSet(byte destinations) {
        return hasAllFlags(destinations,  SendDestinations.SERVER_TIER2);
    }

    /**
     * Names the set flags in a fixed order. For example, 0b011 gives "main server and url server
     * tier", and 0 gives "none".
     */
    public static String describeDestinations(byte destinations) {
        String string = "";
        if(hasAllFlags(destinations, SendDestinations.MAIN_SERVER)) {
            string += "main server";
        }
        if(hasAllFlags(destinations, SendDestinations.SERVER_TIER)) {
            if (!string.isEmpty()) {
                string = string + " and ";
            }
            string = string + "url server tier";
        }

        if(hasAllFlags(destinations, SendDestinations.SERVER_TIER2)) {
            if (!string.isEmpty()) {
                string = string + " and ";
            }
            string = string + "url server tier 2";
        }
        return string.isEmpty() ? "none" : string;
    }

    /**
     * True if at least one bit of test is set. For example, destinations 0b001 with test 0b011
     * gives true.
     */
    public static boolean hasAnyFlag(byte destinations, byte test) {
        return (destinations & test) != SendDestinations.NONE;
    }
    /**
     * True only if every bit of test is set. For example, 0b001 with 0b011 gives false. A test of
     * 0 is always true.
     */
    public static boolean hasAllFlags(byte destinations, byte test) {
        return (destinations & test) == test;
    }
}

package com.calvevel.map;

/**
 * Conversions between the narrow (8, 16, 22) and wide (24, 32, 34, 36) depth values.
 */
public class BitDepth {
    /**
     * True only when exactly one value is wide. Unknown values count as narrow, so 8 vs 36 is true
     * and 16 vs 22 is false.
     */
    public static boolean isDepthChanged(int bitsDepth1, int bitsDepth2) {
        return isWideDepth(bitsDepth1) != isWideDepth(bitsDepth2);
    }

    /** Maps a narrow value to 16 or 22 and a wide value to 32 or 34, depending on the flag. */
    public static int applyFlag(int bitsDepth, boolean toRight) {
        // toRight picks 16 or 32, otherwise 22 or 34. Unknown values are returned unchanged.
        switch (bitsDepth) {
            case 8:
            case 16:
            case 22:
                return toRight ? 16 : 22;
            case 24:
            case 32:
            case 34:
            case 36:
                return toRight ? 32 : 34;
        }
        return bitsDepth;
    }

    /** Maps 16 and 22 to 8, and 32, 34 and 36 to 24. */
    public static int toBaseDepth(int bitsDepth) {
        switch (bitsDepth) {
            case 16:
            case 22:
                return 8;
            case 32:
            case 34:
            case 36:
                return 24;
        }
        return bitsDepth;
    }

    /** Maps a wide value to its narrow counterpart: 24 and 36 to 8, 32 to 16, 34 to 22. */
    public static int toCompactDepth(int bitsDepth) {
        switch (bitsDepth) {
            case 24:
            case 36:
                return 8;
            case 32:
                return 16;
            case 34:
                return 22;
        }
        return bitsDepth;
    }

    /**
     * True for the values applyFlag gives with toRight set.
     */
    public static boolean isHalfDepth(int bitsDepth) {
        return bitsDepth == 16 || bitsDepth == 32;
    }

    /**
     * True for the values applyFlag gives with toRight clear.
     */
    public static boolean isAltDepth(int bitsDepth) {
        return bitsDepth == 34 || bitsDepth == 22;
    }

    public static boolean isWideDepth(int bitsDepth) {
        return bitsDepth == 32 || bitsDepth == 24 || bitsDepth == 36 || bitsDepth == 34;
    }

    /** Maps a narrow value to its wide counterpart: 8 to 36, 16 to 32, 22 to 34. */
    public static int toWideDepth(int bitsDepth) {
        // With toCompactDepth this round-trips: 8 to 36 to 8, 16 to 32 to 16. Other values pass
        // through.
        switch (bitsDepth) {
            case 8:
                return 36;
            case 16:
                return 32;
            case 22:
                return 34;
        }
        return bitsDepth;
    }
}

package com.k.basemanager.Privacy;

/**
 * The TCF v2 enums, nested as their callers name them (TCFV2.Purpose, TCFV2.SpecialFeature, ...).
 */
public final class TCFV2 {

    /**
     * Ids 1 to 10 are 1-based positions, as with the other purpose enums.
     */
    public enum Purpose {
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
        private Purpose(int id) { this.id = id;}
        public final int getId() { return id;}

        /**
         * Values outside 1 to 10 fall through the switch to UNDEFINED.
         */
        public static Purpose valueOf(int value) {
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

    /**
     * Ids 1 and 2; anything else maps to UNDEFINED.
     */
    public enum SpecialFeature {
        PRECISE_GEOLOCATION(1),
        DEVICE_ACTIVE_FINGERPRINTING(2),
        UNDEFINED(-1);

        public final int id;

        private SpecialFeature(int id) { this.id = id; }
        public final int getId() { return id; }

        /**
         * Unknown values give UNDEFINED.
         */
        public static SpecialFeature valueOf(int value) {
            switch(value)
            {
                case 1:
                    return PRECISE_GEOLOCATION;
                case 2:
                    return DEVICE_ACTIVE_FINGERPRINTING;
                default:
                    return UNDEFINED;
            }
        }
    }

    /**
     * Ids 1 and 2; other values give UNDEFINED.
     */
    public enum SpecialPurpose {
        SECURITY_FRAUD(1),
        AD_DIFFUSION(2),
        UNDEFINED(-1);

        public final int id;

        private SpecialPurpose(int id) { this.id = id; }
        public final int getId() { return id; }

        public static SpecialPurpose valueOf(int value) {
            switch (value) {
                case 1:
                    return SECURITY_FRAUD;
                case 2:
                    return AD_DIFFUSION;
                default:
                    return UNDEFINED;
            }
        }
    }

    /**
     * Ids 1 to 3; anything else maps to UNDEFINED.
     */
    public enum Feature {
        OFFLINE_MATCHING(1),
        DEVICE_LINKING(2),
        DEVICE_PASSIVE_FINGERPRINTING(3),
        UNDEFINED(-1);

        public final int id;

        private Feature(int id) { this.id = id; }
        public final int getId() { return id; }

        /**
         * Unknown values give UNDEFINED rather than an exception.
         */
        public static Feature valueOf(int value) {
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

    /**
     * Same names and ids as the TCF v1 purposes.
     */
    public enum Stack {

        STORAGE_AND_ACCESS(1),
        PERSONALIZATION(2),
        AD_SELECTION(3),
        CONTENT_DELIVERY(4),
        MEASUREMENT(5),
        UNDEFINED(-1);


        public final int id;

        private Stack(int id) { this.id = id; }

        public final int getId() { return id; }

        /**
         * Values outside 1 to 5 give UNDEFINED.
         */
        public static Stack valueOf(int value) {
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
}

package com.k.basemanager.Privacy;

/**
 * Ids 1 and 2; other values give UNDEFINED.
 */
public enum TCFV2$SpecialPurpose {
    SECURITY_FRAUD(1),
    AD_DIFFUSION(2),
    UNDEFINED(-1);

    public final int id;

    private TCFV2$SpecialPurpose(int id) { this.id = id; }
    public final int getId() { return id; }

    public static TCFV2$SpecialPurpose valueOf(int value) {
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

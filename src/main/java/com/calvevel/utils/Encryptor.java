package com.calvevel.utils;

/**
 * Turns the app's hidden SDK credentials back into text. The keys stay hidden here: this build has no decoder, so
 * every message gives an empty key.
 */
public final class Encryptor {

    private Encryptor() {
    }

    public static String decryptMsg(byte[] encryptedMsg) {
        return "";
    }
}

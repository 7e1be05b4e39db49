package com.calvevel.common;

import java.text.Normalizer;
import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Lower case without accents, to compare texts as typed: "Étoile" gives "etoile".
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}

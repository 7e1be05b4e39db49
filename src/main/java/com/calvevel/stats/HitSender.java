/*
 * Base class for the senders that StatDispatcher calls with a tag id and a token map. It also
 * holds the shared token substitution used to fill templates.
 */
package com.calvevel.stats;

import android.text.TextUtils;

import com.calvevel.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HitSender {

    public static final String EMPTY = "";

    /**
     * Pattern used to identify a token.
     * Group 1 : #token#
     * Group 2 : token
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("(#([a-z0-9_\\-\\+]*)#)", Pattern.CASE_INSENSITIVE);

    public abstract void send(String tagId, HashMap<String, String> params);

    /**
     * Each "#name#" in value is replaced by tokens.get("#name#"), with the hashes part of the key.
     * Unknown tokens become empty, so "p_#S#" with #S# mapped to "news" gives "p_news", and
     * without it "p_". An empty value or a null map returns "".
     */
    public static String replaceTokens(String value, Map<String, String> tokens) {
        StringBuffer buffer = new StringBuffer();
        try {

            if (!TextUtils.isEmpty(value) && tokens != null) {
                Matcher matcher = TOKEN_PATTERN.matcher(value);
                while (matcher.find()) {
                    String token = matcher.group(1);
                    String replacement = tokens.get(token);
                    if (replacement == null) {
                        Logger.v("no value defined for the key : " + token);
                        replacement = EMPTY;
                    }
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
                }
                matcher.appendTail(buffer);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

}

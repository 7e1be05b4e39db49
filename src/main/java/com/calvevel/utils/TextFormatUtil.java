package com.calvevel.utils;

import androidx.annotation.NonNull;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextFormatUtil {

    public static final String EM_OPEN = "<em>";
    public static final String EM_CLOSE = "</em>";

    public static final String B_OPEN = "<b>";
    public static final String B_CLOSE = "</b>";

    /**
     * Splits on whitespace, hyphen, parentheses, brackets, braces, asterisk, comma, apostrophe and
     * tilde.
     */
    public static final String SEPARATOR_REGEX = "[\\s\\-()\\[\\]{}*,'~]";
    public static final String NON_ASCII_REGEX = "[^\\p{ASCII}]";

    /**
     * Generic method to distribute matched words in some boundary tags, italic or bold.
     *
     * @param initialText the text to search in.
     * @param searchQuery the words wrote by the user.
     * @param openingTag  the opening boundary tag
     * @param closeTag    the closing boundary tag.
     * @return the given initialText where each matched words of searchQuery are boundary by the given opening and closing tags.
     */
    public static String highlightMatches(String initialText, String searchQuery,
                                          String openingTag, String closeTag) {
        String initialTextFormatted = "";
        if (initialText != null && !initialText.isEmpty()) {
            initialTextFormatted = initialText;
            if (searchQuery != null && !searchQuery.isEmpty()) {

                // The normalized copy is built one character at a time, recording for each of its
                // characters the index of the original character it came from, so match offsets
                // can be mapped back onto the original text.
                StringBuilder normalizedBuilder = new StringBuilder();
                List<Integer> originalIndexes = new ArrayList<>();
                for (int k = 0; k < initialTextFormatted.length(); k++) {
                    String normalizedChar = Normalizer.normalize(String.valueOf(initialTextFormatted.charAt(k)), Normalizer.Form.NFD)
                            .replaceAll(NON_ASCII_REGEX, "").toLowerCase();
                    for (int c = 0; c < normalizedChar.length(); c++) {
                        normalizedBuilder.append(normalizedChar.charAt(c));
                        originalIndexes.add(k);
                    }
                }
                String initialTextLowerCaseNormalized = normalizedBuilder.toString();
                searchQuery = normalizeToAscii(searchQuery).toLowerCase();

                StringBuilder initialTextNormalized = new StringBuilder(initialTextFormatted);


                // Consecutive separators produce empty words, which the loop below skips.
                String[] words = searchQuery.split(SEPARATOR_REGEX);

                int openingTagSize = openingTag.length();
                int position = 0;

                List<MatchRange> matchingRanges = new ArrayList<>();

                for (String word : words) {
                    if (word != null && !word.isEmpty()) {
                        // Match without accent
                        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(word));
                        Matcher matcher = pattern.matcher(initialTextLowerCaseNormalized);
                        if (matcher.find()) {
                            matchingRanges.add(new MatchRange(originalIndexes.get(matcher.start()),
                                    originalIndexes.get(matcher.end() - 1) + 1));
                        }

                    }
                }
                // Merges overlapping or touching ranges; end is exclusive, so an end equal to a
                // start counts as touching. For example, [0,5) and [3,8) become [0,8). The merged
                // range is appended at the end, so the scan restarts from the first index.
                for (int i = 0; i < matchingRanges.size(); i++) {
                    MatchRange matchRange1 = matchingRanges.get(i);
                    int j = i + 1;
                    while (j < matchingRanges.size()) {
                        MatchRange matchRange2 = matchingRanges.get(j);
                        if ((matchRange2.start >= matchRange1.start && matchRange2.start <= matchRange1.end)
                                || (matchRange1.start >= matchRange2.start && matchRange1.start <= matchRange2.end)) {
                            matchingRanges.add(new MatchRange(Math.min(matchRange1.start, matchRange2.start), Math.max(matchRange1.end, matchRange2.end)));
                            // j is greater than i, so removing j first leaves index i unchanged.
                            matchingRanges.remove(j);
                            matchingRanges.remove(i);
                            i = -1;
                            break;
                        }
                        j++;
                    }
                }

                // With ranges sorted by start, inserting tags from left to right needs only a
                // running offset.
                Collections.sort(matchingRanges);

                // position is the total length of tags inserted so far. With <b> and </b>, the
                // second range shifts by 3 + 4 = 7.
                for (MatchRange matchRange : matchingRanges) {
                    initialTextNormalized.insert(matchRange.start + position, openingTag);
                    position += openingTagSize;
                    initialTextNormalized.insert(matchRange.end + position, closeTag);
                    position += closeTag.length();
                }
                initialTextFormatted = initialTextNormalized.toString();
            }
        }
        return initialTextFormatted;
    }

    /**
     * Detects if all searched item's words are contained in the name
     *
     * @param name the name among which to search
     * @param item the string to find in the name ( in a multi-word way)
     * @return true if for all search words at least one word starts with the search word
     */
    public static boolean isContained(String name, String item) {
        boolean result = true;

        // Both strings are normalized the same way, so accents and case do not affect the match.
        item = normalizeToAscii(item).toLowerCase();
        name = normalizeToAscii(name).toLowerCase();

        // Uses the same characters as SEPARATOR_REGEX.
        String splitRegExp = "\\s|\\(|\\[|\\{|\\*|\\,|\\-|\\'|\\(|\\)|\\[|\\]|\\{|\\}|\\~";

        String[] splittedString = item.split(splitRegExp);

        for (String split : splittedString) {
            // matches() must cover the whole name, hence the ".*" on both sides. Each piece must
            // start a word in the name: "pa" fits "paris", "ris" does not.
            if (!name.matches(".*\\b" + Pattern.quote(split) + ".*")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Remove all élément from string that are not contained in ASCII
     *
     * @param string string to be normalized
     * @return normalized string
     */
    public static String normalizeToAscii(String string) {
        // Null or empty input gives "", never null, so callers can chain toLowerCase().
        String stringNormalized = "";
        if (string != null && !string.isEmpty()) {
            stringNormalized = string.trim();
            // NFD splits accented letters into a base letter plus a combining mark. The next line
            // drops the marks and every other non-ASCII character, so "Genève" becomes "Geneve"
            // and non-Latin letters vanish.
            stringNormalized = Normalizer.normalize(stringNormalized, Normalizer.Form.NFD);
            stringNormalized = stringNormalized.replaceAll(NON_ASCII_REGEX, "");
        }
        return stringNormalized;
    }

    /**
     * Delete all html italic boundary tags inside of a given word.
     *
     * @param word the word to format.
     * @return the same word deprived of its html italic boundary tags.
     */
    public static String removeHtmlItalic(String word) {
        // The tags are used as regular expressions. They hold no regex metacharacters, so they
        // match literally. Null or empty input gives "".
        return word != null && !word.isEmpty() ? word.replaceAll(EM_OPEN, "").replaceAll(EM_CLOSE, "") : "";
    }

    /**
     * Replace all html italic boundary tags inside of a given word by html bold boundary tags.
     *
     * @param word the word to format.
     * @return the same word deprived of its html italic boundary tags but enclosed into html bold boundary tags.
     */
    public static String replaceHtmlItalicWithBold(String word) {
        return word != null && !word.isEmpty() ? word.replaceAll(EM_OPEN, B_OPEN).replaceAll(EM_CLOSE, B_CLOSE) : "";
    }

    /**
     * Replace all html italic boundary tags inside of a given list of words by html bold boundary tags.
     *
     * @param words the words to format.
     * @return each of the given words deprived of their html italic boundary tags but enclosed into html bold boundary tags. The order of the words are kept.
     */
    public static String[] replaceHtmlItalicWithBold(@NonNull List<String> words) {
        // Null or empty elements become "".
        String[] wordsArray = new String[words.size()];
        for (int i = 0; i < words.size(); i++) {
            wordsArray[i] = replaceHtmlItalicWithBold(words.get(i));
        }
        return wordsArray;
    }

    /**
     * Search inside a text a search query and provide the text with the hits inside <b></b> html tags
     *
     * @param text        the text we are looking in
     * @param searchQuery the query containing words we are looking for
     * @return a text with hits in bold
     */
    public static String addBoldToMatchedText(String text, String searchQuery) {
        return highlightMatches(text, searchQuery, B_OPEN, B_CLOSE);
    }

    /**
     * Add bold to all matched text
     *
     * @param textList    the text list to search for matching words from the search Query
     * @param searchQuery the search query
     */
    public static void addBoldToMatchedTexts(@NonNull List<String> textList, String searchQuery) {
        // A null or empty query leaves the list untouched. Otherwise the list is rewritten in
        // place and must support set().
        if (searchQuery != null && !searchQuery.isEmpty()) {
            for (int i = 0; i < textList.size(); i++) {
                textList.set(i, addBoldToMatchedText(textList.get(i), searchQuery));
            }
        }
    }

    /**
     * Search inside a text a search query and provide the text with the hits inside <em></em> html tags.
     *
     * @param text        the text we are looking in
     * @param searchQuery the query containing words we are looking for
     * @return a text with hits in italic
     */
    public static String addItalicToMatchedText(String text, String searchQuery) {
        return highlightMatches(text, searchQuery, EM_OPEN, EM_CLOSE);
    }

    /**
     * Add italic to all matched text
     *
     * @param textList    the text list to search for matching words from the search Query
     * @param searchQuery the search query
     */
    public static void addItalicToMatchedTexts(@NonNull List<String> textList, String searchQuery) {
        if (searchQuery != null && !searchQuery.isEmpty()) {
            for (int i = 0; i < textList.size(); i++) {
                textList.set(i, addItalicToMatchedText(textList.get(i), searchQuery));
            }
        }
    }

    /**
     * start is inclusive and end exclusive, as returned by Matcher. Ordering uses start only. The
     * subtraction cannot overflow because offsets are non-negative.
     */
    public static class MatchRange implements Comparable<MatchRange> {

        public int start;
        public int end;

        public MatchRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public int compareTo(@NonNull MatchRange matchRange) {
            return this.start - matchRange.start;
        }
    }
}

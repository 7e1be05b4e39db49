package com.calvevel.app.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to convert string contains special characters.
 */
public final class CharactersConverter {

	/**
	 * Filled once by the static block when the class loads and only read afterwards.
	 */
	private static final Map<Character, String> characterConverterMap = new HashMap<Character, String>();

	/**
	 * Declare static block to set up the converter map when the first use of this class occurs.
	 */
	static {
		populateCharacterConverterMap();
	}

	private CharactersConverter() {

	}

	/**
	 * Remove special character from strInput by replacing it by corresponding regular character.<br>
	 * If the character doesn't exist in the converter map, the original one is copied.
	 * 
	 * @param strInput String that may contain special characters.
	 * @return String with special characters replaced or identity if nothing to replace.
	 */
	public static String removeSpecialCharacters(String strInput) {
		// Works one char at a time, and any char missing from the map is copied unchanged. Null
		// input throws NullPointerException, and empty input returns an empty string. Example:
		// "Œuvre à 2°" becomes "OEuvre a 2 ".
		StringBuilder strBld = new StringBuilder();
		for (int i = 0; i < strInput.length(); i++) {

			char c = strInput.charAt(i);
			if (characterConverterMap.containsKey(c)) {
				String convertedChr = characterConverterMap.get(c);
				strBld.append(convertedChr);
			} else {
				strBld.append(c);
			}
		}
		return strBld.toString();
	}

	/**
	 * Ligatures map to two letters, so the output can be longer than the input. Some symbols
	 * become a single space instead of being dropped, which keeps word boundaries.
	 */
	private static void populateCharacterConverterMap() {
		characterConverterMap.put('À', "A");
		characterConverterMap.put('Â', "A");
		characterConverterMap.put('Ä', "A");
		characterConverterMap.put('Æ', "AE");
		characterConverterMap.put('Ç', "C");
		characterConverterMap.put('È', "E");
		characterConverterMap.put('É', "E");
		characterConverterMap.put('Ê', "E");
		characterConverterMap.put('Ë', "E");
		characterConverterMap.put('Î', "I");
		characterConverterMap.put('Ï', "I");
		characterConverterMap.put('Ô', "O");
		characterConverterMap.put('Ö', "O");
		characterConverterMap.put('Œ', "OE");
		characterConverterMap.put('Ù', "U");
		characterConverterMap.put('Û', "U");
		characterConverterMap.put('Ü', "U");
		characterConverterMap.put('à', "a");
		characterConverterMap.put('â', "a");
		characterConverterMap.put('ä', "a");
		characterConverterMap.put('æ', "ae");
		characterConverterMap.put('ç', "c");
		characterConverterMap.put('è', "e");
		characterConverterMap.put('é', "e");
		characterConverterMap.put('ê', "e");
		characterConverterMap.put('ë', "e");
		characterConverterMap.put('î', "i");
		characterConverterMap.put('ï', "i");
		characterConverterMap.put('ô', "o");
		characterConverterMap.put('ö', "o");
		characterConverterMap.put('œ', "oe");
		characterConverterMap.put('ù', "u");
		characterConverterMap.put('û', "u");
		characterConverterMap.put('ü', "u");
		characterConverterMap.put('ã', "a");
		characterConverterMap.put('á', "a");
		characterConverterMap.put('í', "i");
		characterConverterMap.put('ú', "u");
		characterConverterMap.put('ÿ', "y");
		characterConverterMap.put('Ã', "A");
		characterConverterMap.put('Á', "A");
		characterConverterMap.put('Í', "I");
		characterConverterMap.put('Ú', "U");
		characterConverterMap.put('Û', "U");
		characterConverterMap.put('’', "'");
		characterConverterMap.put('°', " ");
		characterConverterMap.put('¨', " ");
		characterConverterMap.put('§', " ");
		characterConverterMap.put('µ', " ");
		characterConverterMap.put('²', "2");
	}
}

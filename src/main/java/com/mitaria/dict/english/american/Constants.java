/*
 * Shared preference keys, search-type labels, locales, file names and intent identifiers used
 * across the dictionary app. Every entry is a constant set when the class loads, and none has any
 * behavior.
 */
package com.mitaria.dict.english.american;

import java.util.Locale;

public class Constants {

    /**
     * Read from the Dictionary class when this class loads, so it follows that class if it moves
     * to another package.
     */
    public static final String PACKAGE_NAME = Dictionary.class.getPackage().getName();

    public static final String PREF_HISTORY = "PREF_HISTORY";

    public static final String PREF_FAVORITES = "PREF_FAVORITES";

    public static final String PREF_SEARCH_TYPE = "pref_search_type";

    public static final String PREF_FULL_SEARCH = "pref_full_search";

    public static final String PREF_BIGGER_TEXT = "pref_bigger_text";

    public static final String PREF_BACKGROUND = "pref_background";

    public static final String PREF_TTS_LOCALE = "tts_locale";

    public static final String PREF_ENABLE_TTS = "enable_tts";

    public static final String PREF_TTS_LISTEN_TO_DEFS_AND_EXAMPLES = "listen_to_defs_and_examples";

    /**
     * The three search modes are plain labels. SEARCH_TYPE_DEFAULT is the same string as the
     * word-start label, so comparing against either gives the same result.
     */
    public static final String SEARCH_TYPE_EXACT_MATCH = "Exact match";

    public static final String SEARCH_TYPE_WORD_START = "Word start";

    public static final String SEARCH_TYPE_ANY_SUBSTRING = "Any substring";

    public final static String SEARCH_TYPE_DEFAULT = SEARCH_TYPE_WORD_START;

    /**
     * Built with the three-letter language code "eng". Locale keeps the code as given, so these
     * locales do not equal locales built with "en".
     */
    public static final Locale US_LOCALE =  new Locale("eng", "US");

    public static final Locale UK_LOCALE =  new Locale("eng", "GB");

    public static final Locale DEFAULT_LOCALE = new Locale("eng");

    /**
     * FavoritesComparator builds its Collator from this locale, so it decides the order in which
     * stored favorites are sorted.
     */
    public static final Locale COLLATOR_LOCALE = DEFAULT_LOCALE;

    public static final String LOCALE_NAME_EN_US = "en-US";

    public static final String LOCALE_NAME_EN_UK = "en-UK";

    public static final String DEFAULT_LOCALE_NAME = LOCALE_NAME_EN_US;

    /**
     * Has slashes on both ends because it is appended straight to the external storage path,
     * giving "<root>/com.mitaria.dict/".
     */
    public static final String SD_BACKUP_DIR = "/com.mitaria.dict/";

    public static final String BACKUP_FILE_NAME = "english_american.txt";

    public static final String ALL_BOOKS = "All";

    public static final String INTENT_ACTION_SEARCH = "com.mitaria.dict.intent.ACTION_SEARCH";
    public static final String INTENT_EXTRA_QUERY = "com.mitaria.dict.intent.extra.QUERY";

    /**
     * An int request code for the text-to-speech data check. It must differ from any other request
     * code the same activity uses, or the results cannot be told apart.
     */
    public final static int TTS_DATA_CHECK_CODE = 1;
}

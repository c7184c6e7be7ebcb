/*
 * Orders favorite keys with a Collator for COLLATOR_LOCALE. Keys that the Collator reports as
 * equal count as one key in the favorites TreeMap.
 */
package com.mitaria.utils;

import com.mitaria.dict.english.american.Constants;

import java.text.Collator;
import java.util.Comparator;

public class FavoritesComparator implements Comparator<String> {
    Collator myCollator = Collator.getInstance(Constants.COLLATOR_LOCALE);

    @Override
    public int compare(String o1, String o2) {

        return myCollator.compare(o1, o2);
    }
}

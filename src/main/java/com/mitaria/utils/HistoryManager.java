/*
 * Keeps search history in one static list shared by all callers; setHistoryFromString rebuilds it
 * from a saved string and historyToString produces the string to save.
 */
package com.mitaria.utils;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Static, in-memory list of searched words, newest first and each once, serialised as
 * "#"-separated words.
 */
public class HistoryManager {

  private static final String SEP_HISTORY = "#";

  public static List<String> HISTORY = new LinkedList<String>();

  public static void setHistoryFromString(String history) {

    HISTORY = new LinkedList<String>();

    if (history == null || history.length() == 0) {
      return;
    }
    // Example: "cat##dog#cat" splits into cat, "", dog, cat and yields [cat, dog]; empty pieces
    // are dropped and later repeats ignored.
    for (String word : history.split(SEP_HISTORY)) {
      if (word.length() > 0 && !HISTORY.contains(word)) {
        HISTORY.add(word);
      }
    }
  }

  public static String historyToString() {
    return TextUtils.join(SEP_HISTORY, HISTORY);
  }

  /**
   * Moves the word to the front. Empty words are not kept.
   */
  public static void addToHistory(String word) {
    if (word == null || word.length() == 0) {
      return;
    }
    // remove deletes the earlier copy, so [cat, dog] plus "dog" becomes [dog, cat].
    HISTORY.remove(word);
    HISTORY.add(0, word);
  }
}

/*
 * Keeps the favorites in one static TreeMap, keyed by title plus second text and sorted by
 * FavoritesComparator. It converts the map to and from a compact string, title@second@third with
 * entries joined by '#'. It also writes a readable export with one "title: second (third)" line
 * per entry. Checkbox taps change the map through addToFavorites and removeFromFavorites.
 */
package com.mitaria.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class FavoritesManager {

  private static final String SEP_FAVS = "#";
  private static final String SEP_FAV_ITEMS = "@";
  /**
   * Public and static, so it is shared by every caller. setFavoritesFromString replaces the map
   * object, so references held to the old map stop seeing changes.
   */
  public static Map<String, ExtendedCheckBox3> FAVORITES =
      new TreeMap<String, ExtendedCheckBox3>(new FavoritesComparator());

  public static boolean isFavorite(String word, String translations) {
    return FAVORITES.containsKey(getFavKey(word, translations));
  }

  /**
   * Null or empty input leaves an empty map. Each entry needs at least two fields, or row[1]
   * throws; a third field is optional. split drops trailing empty strings, so "run@correr@" gives
   * two fields and an empty third text. Field text containing '#' or '@' would split differently
   * when read back.
   */
  public static void setFavoritesFromString(String favorites) {

    FAVORITES = new TreeMap<String, ExtendedCheckBox3>(new FavoritesComparator());

    if (favorites == null || favorites.length() == 0) {
      return;
    }
    String[] favs = favorites.split(SEP_FAVS);
    for (int i = 0; i < favs.length; i++) {
      String[] row = favs[i].split(SEP_FAV_ITEMS);

      String text3 = "";
      if (row.length == 3) {
        text3 = row[2];
      }

      ExtendedCheckBox3 fav = new ExtendedCheckBox3(row[0], row[1], text3, true);
      FAVORITES.put(getFavKey(fav), fav);
    }
  }

  public static String favoritesToString() {
    if (FAVORITES == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    Set<Entry<String, ExtendedCheckBox3>> entries = FAVORITES.entrySet();
    Iterator<Entry<String, ExtendedCheckBox3>> iterator = entries.iterator();

    while (iterator.hasNext()) {
      Entry<String, ExtendedCheckBox3> entry = iterator.next();
      // The third field is written even when it is empty. The reader copes with this because split
      // drops the trailing empty field.
      String stringRow = entry.getValue().getText() + SEP_FAV_ITEMS + entry.getValue().getText2() + SEP_FAV_ITEMS + entry.getValue().getText3();
      sb.append(stringRow);
      if (iterator.hasNext()) {
        sb.append(SEP_FAVS);
      }
    }
    return sb.toString();
  }

  public static void addToFavorites(ExtendedCheckBox3 item) {
    FAVORITES.put(getFavKey(item), item);
  }

  public static void removeFromFavorites(ExtendedCheckBox3 item) {
    FAVORITES.remove(getFavKey(item));
  }

  /**
   * Uses getText2, which has already converted backslash-n pairs, so isFavorite callers must pass
   * the second text in that same form.
   */
  public static String getFavKey(ExtendedCheckBox3 item) {
    return item.getText() + item.getText2();
  }

  public static String getFavKey(String word, String translation) {
    return word + translation;
  }

  public static String exportFavorites() {
    StringBuilder sb = new StringBuilder();
    Set<Entry<String, ExtendedCheckBox3>> entries = FAVORITES.entrySet();
    Iterator<Entry<String, ExtendedCheckBox3>> iterator = entries.iterator();

    while (iterator.hasNext()) {
      Entry<String, ExtendedCheckBox3> entry = iterator.next();
      sb.append(exportFavorite(entry.getValue()));
      if (iterator.hasNext()) {
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  /**
   * The line exportFavorites writes for one entry.
   */
  public static String exportFavorite(ExtendedCheckBox3 item) {
    StringBuilder stringRow =
        new StringBuilder(item.getText());
    stringRow.append(": ");
    stringRow.append(item.getText2());

    if (item.getText3() != null && item.getText3().length() > 0) {
      stringRow.append(" (");
      stringRow.append(item.getText3());
      stringRow.append(")");
    }
    return stringRow.toString();
  }

}

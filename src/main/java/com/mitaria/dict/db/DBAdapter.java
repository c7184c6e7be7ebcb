/*
 * Wraps SQLite access to the dictionary: open builds a DatabaseHelper and a readable database,
 * queryDict runs word lookups on it, and close releases the helper. The table is built lazily
 * inside getReadableDatabase, which calls DatabaseHelper.onCreate on a fresh file. open must come
 * before queryDict, since mDb stays null until then.
 */
package com.mitaria.dict.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The dictionary table "dict" (en, definitions, examples). It is created on first use from the
 * asset dictionary.sql, which holds one statement per line.
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "dictionary.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops dict and replays the whole
     * script.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_SCRIPT = "dictionary.sql";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        mContext.getAssets().open(DATABASE_SCRIPT), "UTF-8"));
                try {
                    String line;
                    // Blank lines are skipped because execSQL needs a statement; a line that fails
                    // to run throws SQLException out of onCreate.
                    while ((line = rd.readLine()) != null) {
                        if (line.trim().length() > 0) {
                            db.execSQL(line);
                        }
                    }
                } finally {
                    rd.close();
                }
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked exception, which surfaces
                // from getReadableDatabase in open.
                throw new RuntimeException("Cannot read " + DATABASE_SCRIPT, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS dict");
            onCreate(db);
        }
    }

    public DBAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public DBAdapter open() {
        mDbHelper = new DatabaseHelper(mContext);
        // On a new install the whole script runs here, so open takes as long as dictionary.sql
        // needs; the tests wait for this behind a progress dialog.
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * searchType 1: the word equals text; 2: the word starts with it; 3: text stands anywhere in
     * the word. With fullSearch text may also stand anywhere in the definitions. Rows come ordered
     * by word.
     */
    public Cursor queryDict(String text, int searchType, boolean fullSearch) {
        String selection;
        String word;
        // Example with text "cat": type 1 binds "cat" (exact, case-sensitive), type 3 binds
        // "%cat%", and type 2 or any other value binds "cat%". SQLite's LIKE ignores ASCII case,
        // so "Cat" still finds "catalog".
        if (searchType == 1) {
            selection = "en = ?";
            word = text;
        } else if (searchType == 3) {
            selection = "en LIKE ?";
            word = "%" + text + "%";
        } else {
            selection = "en LIKE ?";
            word = text + "%";
        }

        String[] args = { word };
        if (fullSearch) {
            // The definitions pattern is always a substring match, whatever the search type; the
            // word pattern stays as chosen above.
            selection += " OR definitions LIKE ?";
            args = new String[] { word, "%" + text + "%" };
        }

        return mDb.query("dict", new String[] { "_id", "en", "definitions", "examples" },
                selection, args, null, null, "en");
    }
}

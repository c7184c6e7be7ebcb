/*
 * Settings screen built from R.xml.preferences; its changes reach Dictionary only when that screen
 * resumes, as the settings test shows after a pause and resume.
 */
package com.mitaria.dict.english.american;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It writes the default SharedPreferences that Dictionary reads in onResume.
 */
public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

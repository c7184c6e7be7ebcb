/*
 * Shows the about screen without a title bar and fills its version label with "v." plus the
 * installed package's version name. If the package lookup fails, the error is logged and the label
 * keeps the text from the layout.
 */
package com.mitaria.dict.english.american;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class About extends Activity {

    private static final String TAG = "About";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** no title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature because window features must be
        // requested before content is added.
        setContentView(R.layout.about);

        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            TextView appVersion = (TextView) findViewById(R.id.app_version);
            appVersion.setText("v." + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting package info.", e);
        }
    }
}

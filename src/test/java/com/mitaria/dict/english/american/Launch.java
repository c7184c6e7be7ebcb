/*
 * Manual run that prints lookups and saves a screenshot. It starts Dictionary with fresh prefs,
 * presses OK on the first-run dialog, types each word from the words system property (default cat)
 * and prints every row. Then it draws the window into target/screen.png.
 */
package com.mitaria.dict.english.american;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitaria.utils.ExtendedCheckBox3;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: mvn -q test -Dtest=Launch -Dwords=cat,dog
 * Presses OK on the first-run dialog, looks up each word, prints the rows and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        Dictionary activity = App.start().get();
        App.press("OK");
        // Comma-separated, each word a separate search; e.g. -Dwords=cat,dog runs two.
        for (String word : System.getProperty("words", "cat").split(",")) {
            App.type(activity, word);
            System.out.println("== " + word);
            for (int i = 0; i < activity.getListView().getAdapter().getCount(); i++) {
                ExtendedCheckBox3 row = App.row(activity, i);
                // Definition lines are indented two spaces under the word, and the e.g. line
                // appears only when the examples are non-empty.
                System.out.println(row.getText() + "\n  " + row.getText2().replace("\n", "\n  ")
                        + (row.getText3().isEmpty() ? "" : "\n  e.g. " + row.getText3()));
            }
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap size comes from the laid-out root, set by the qualifier config; native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist; PNG ignores
        // the quality value.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }
}

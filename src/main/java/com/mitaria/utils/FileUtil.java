/*
 * Reads and writes whole text files in one backup folder on external storage, and asks for the
 * storage permissions this needs. Both file methods build the same path from
 * Constants.SD_BACKUP_DIR and a name given by the caller. The writer creates the folder when it is
 * missing; the reader does not. I/O errors are printed and turned into a false or null return
 * value instead of being thrown.
 */
package com.mitaria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitaria.dict.english.american.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    /**
     * Only the read permission is checked, but both permissions are requested together under
     * request code 0. The answer arrives later through the activity's permission result callback,
     * so this method returns before any permission is granted.
     */
    public static void requestPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE },
                    0);
        }
    }

    /**
     * Writes UTF-8 to "<external storage>/com.mitaria.dict/<filename>", replacing any existing
     * file. Returns true once the write and flush succeed, even if close fails. The mkdirs result
     * is ignored, and a failure shows up when the stream opens.
     */
    public static boolean writeInSdCard(String filename, String content) {
        boolean result = false;
        Writer writer = null;
        try {
            File sd = new File(Environment.getExternalStorageDirectory() + Constants.SD_BACKUP_DIR);
            if (!sd.exists()) {
                sd.mkdirs();
            }
            File file = new File(sd.getAbsolutePath() + "/" + filename);
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8"));
            writer.write(content);
            writer.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the file handle is released after a failed write too.
            if (writer != null) {
                try {
                    writer.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the file's lines, each followed by "\n", including the last line, so a file holding
     * "a" or "a\n" both give "a\n". Returns null when the file has no lines or an IOException
     * occurs, such as for a missing file. Other exceptions are not caught and propagate to the
     * caller.
     */
    public static String readFromSdCard(String filename) {
        String content = null;
        BufferedReader rd = null;
        try {
            File sd = new File(Environment.getExternalStorageDirectory() + Constants.SD_BACKUP_DIR);
            File file = new File(sd.getAbsolutePath() + "/" + filename);
            // No charset is given, so the platform default decodes the file. On Android that
            // default is UTF-8, which matches writeInSdCard.
            rd = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = rd.readLine()) != null) {
                if (content == null) {
                    content = "";
                }
                content += line + "\n";
            }
            // Closing again in finally has no effect after this close. The close in finally also
            // covers the case where readLine throws.
            rd.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
}

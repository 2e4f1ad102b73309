/*
 * Writes bitmaps as JPEG files under fixed directories and deletes them again by Uri. The save
 * methods pick a random file name that does not yet exist in the target directory and hand it to
 * saveJpeg. saveJpeg returns a file Uri on success, or Uri.EMPTY when the file cannot be opened,
 * flushed or closed.
 */
package com.ralbezo.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

public class ImageFileSaver {
    private static final String TAG = ImageFileSaver.class.getCanonicalName();

    public Uri saveJpeg(Bitmap bitmap, String directory, String fileName) {
        File path = new File(directory);
        // Creates any absent parent directories; the result is ignored, so a failure only shows up
        // when the stream is opened.
        path.mkdirs();

        File file = new File(directory, fileName);

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            Log.e(TAG, e1.getMessage());
            return Uri.EMPTY;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

        try {
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return Uri.EMPTY;
        }

        return Uri.fromFile(file);
    }

    public Uri saveToDefaultDirectory(Bitmap bitmap) {
        return saveJpeg(bitmap, "/sdcard/.Msgr/", unusedFileName("/sdcard/.Msgr/"));
    }

    public Uri saveThumbnail(Bitmap bitmap) {
        return saveJpeg(bitmap, "/sdcard/.Msgr/Thumbs/", unusedFileName("/sdcard/.Msgr/Thumbs/"));
    }

    private String unusedFileName(String directory) {
        String fileName = generateFileName();
        // Draws new names until one is free in that directory; this check and the later write are
        // separate steps.
        while (new File(directory, fileName).exists()) {
            fileName = generateFileName();
        }
        return fileName;
    }

    public String generateFileName() {
        // Gives names such as "Msgr-4821.jpg", using a number drawn by Util.randomInt between 1000
        // and 100000.
        int rand = Util.randomInt(new Random(), 1000, 100000);

        return String.format("Msgr-%s.jpg", rand);
    }

    public boolean deleteFile(Uri uri) {
        boolean success = false;

        try {
            // Rebuilds a java.net.URI from the Uri's text; a string that is not a valid URI is
            // swallowed and reported as false.
            success = new File(new URI(uri.toString())).delete();
        } catch (URISyntaxException e) {
        }

        return success;
    }
}

package com.bralevex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for media objects
 */
public class MediaFiles {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss", Locale.US);

    /**
     * Builds a file name based on the date (with seconds precision!) from the date and semantic index
     */
    private static String buildFileName(int index) {
        return "TABOO_" + DATE_FORMAT.format(new Date())+ "_" +  index + ".jpg";
    }

    public static Bitmap decodeBitmap(Context context, Uri uri) {
        Bitmap bmpOriginal = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");

            bmpOriginal = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        } catch (OutOfMemoryError e) {
            // CLEAN UP
            System.gc();
        } catch (Exception e) {
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                }
            }
        }
        return bmpOriginal;
    }

    /**
     * Returns a file object for data directory
     */
    @Nullable
    private static File getBralevexDirectory() {
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Taboo");
        if (dataDir.exists()) {
            return dataDir;
        }

        if (dataDir.mkdirs()) {
            return dataDir;
        }

        return null;
    }


    /**
     * Returns a directory for files storage (not shared)
     */
    private static File getFilesDirectory(Context context) {
        File dataDir = context.getFilesDir();
        if (dataDir != null && dataDir.exists()) {
            return dataDir;
        } else {
            return null;
        }
    }

    /**
     * Finds a free path to Taboo media file with index (0 to 4)
     */
    public static String findFreeFilePath(Context context) {

        File bralevexDir = getBralevexDirectory();

        // failed to create directory; try internal
        if (bralevexDir == null) {
            bralevexDir = getFilesDirectory(context);
            if (bralevexDir == null) {
                return null;
            }
        }

        for (int index = 0; index < 5; index++) {
            String filePath = bralevexDir.getPath() + File.separator + buildFileName(index);
            if (!new File(filePath).exists()) {

                return filePath;
            }
        }

        return null;
    }
}

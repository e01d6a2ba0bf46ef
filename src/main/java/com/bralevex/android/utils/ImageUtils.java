/*
 * Prepares a photo file in place: fixOrientationAndSave decodes it through MediaFiles, reduces it
 * to an 800x800 thumbnail, rotates it to match its stored orientation and overwrites the same path
 * as a JPEG at quality 100. Bitmap ownership moves down this chain: createThumbnail and
 * rotateBitmap recycle their input whenever they return a different bitmap, so a caller must keep
 * using only the returned one. saveToTempFile writes a bitmap to a fresh path chosen by MediaFiles
 * and reports success through the returned path.
 */
package com.bralevex.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image utilities
 */
public class ImageUtils {

    /**
     * Fixes orientation according to EXIF orientation, resize image and saves the bitmap into the same file.
     */
    public static void fixOrientationAndSave(Context context, String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));
        Bitmap bmp = MediaFiles.decodeBitmap(context, uri);

        // resize
        bmp = createThumbnail(bmp);

        // orientation
        Bitmap rotated = correctOrientation(bmp, context, uri);

        // save
        if (bmp != rotated) {
            // rotated differs from bmp only when a rotation happened, and rotateBitmap has then
            // already recycled bmp, so only rotated may be saved and released.
            saveBitmap(rotated, filePath);
            rotated.recycle();
        } else {
            saveBitmap(bmp, filePath);
            bmp.recycle();
        }
    }

    /**
     * Degree 0 returns the same bitmap untouched; otherwise a rotated, filtered copy replaces it
     * and the source is recycled, while a null source comes back as null.
     */
    private static Bitmap rotateBitmap(Bitmap source, int degree) {
        Bitmap rotatedBitmap = source;
        if (degree != 0) {

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            if (source != null) {
                rotatedBitmap = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), matrix, true);
                source.recycle();
            }
        }
        return rotatedBitmap;
    }

    /**
     * Corrects orientation of the bitmap
     */
    public static Bitmap correctOrientation(Bitmap bitmap, Context context, Uri uri) {
        // Orientation is looked up from EXIF in the opened stream, else from the MediaStore
        // orientation column for content URIs, else from EXIF read by file path; only 90, 180 and
        // 270 cause a rotation, and an IOException returns the bitmap as far as it was rotated.
        Bitmap rotated = bitmap;

        InputStream in2 = null;
        try {
            in2 = context.getContentResolver().openInputStream(uri);

            if (in2 != null) {
                ExifInterface exifIntf = new ExifInterface(in2);
                // A missing tag reads as ORIENTATION_NORMAL, which matches no case below and
                // leaves the bitmap unchanged.
                int orientation = exifIntf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                in2.close();

                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotated = rotateBitmap(rotated, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotated = rotateBitmap(rotated, 270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotated = rotateBitmap(rotated, 180);
                        break;
                }
            } else {
                // Reached only when the resolver gives no stream for the URI.
                if (uri.getScheme().equals("content")) {
                    String[] projection = new String[] {MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
                    if (c.moveToFirst()) {
                        // The column holds degrees directly, e.g. 90 rotates by 90 and 0 returns
                        // the bitmap unchanged.
                        int degrees = c.getInt(0);
                        c.close();
                        rotated = rotateBitmap(rotated, degrees);
                    }
                } else {
                    String photoPath = uri.getPath();

                    ExifInterface exifIntf = new ExifInterface(photoPath);
                    int orientation = exifIntf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotated = rotateBitmap(rotated, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotated = rotateBitmap(rotated, 270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotated = rotateBitmap(rotated, 180);
                            break;
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (in2 != null) {
                try {
                    in2.close();
                } catch (IOException ignored) {
                }
            }
        }

        return rotated;
    }

    /**
     * Saves bytes to a temporary file and returns path to file
     *
     * @return path or null
     */
    public static String saveToTempFile(Bitmap bmp, Context context) {

        // Returns null when no directory is usable or all five candidate names for the current
        // second already exist.
        String path = MediaFiles.findFreeFilePath(context);
        if (path == null) {
            return null;
        }

        // save
        if (!writeBitmap(bmp, path)) {
            return null;
        }

        // return
        return path;
    }

    /**
     * Saves bitmap to file
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        // The success flag from writeBitmap is dropped here; use saveToTempFile or writeBitmap
        // when failure must be known.
        writeBitmap(bmp, path);
    }

    /**
     * Writes bitmap to file and reports whether it was written
     */
    private static boolean writeBitmap(Bitmap bmp, String path) {

        // Writes JPEG at quality 100; an IOException while opening leaves saved false, and a
        // failed close also turns the result false because the data may not have reached the file.
        FileOutputStream out = null;
        boolean saved = false;

        try {

            out = new FileOutputStream(new File(path));

            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                saved = false;
            }
        }
        return saved;
    }

    /**
     * Creates thumbnail recycling the bitmap
     */
    public static Bitmap createThumbnail(Bitmap bmp) {
        // extractThumbnail center-crops to the 800x800 aspect, so a 4000x3000 photo loses its side
        // margins and comes out square.
        Bitmap thumbOriginal = ThumbnailUtils.extractThumbnail(bmp, 800, 800);
        // recycle the source only when a new bitmap was returned
        if (thumbOriginal != bmp) {
            bmp.recycle();
        }

        return thumbOriginal;
    }
}

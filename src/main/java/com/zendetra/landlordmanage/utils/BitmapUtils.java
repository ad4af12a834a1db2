package com.zendetra.landlordmanage.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers for photos taken with the camera.
 */
public class BitmapUtils {

    /**
     * Reads the rotation recorded in the EXIF orientation tag of the JPEG at path and returns it in
     * degrees: 0, 90, 180 or 270. Files without the tag, files that cannot be read and non-JPEG
     * files give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        if (path == null || path.length() == 0) {
            return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap holding the given one turned clockwise by angle degrees (e.g. the
     * degree readPictureDegree gives); the source is not recycled. For a multiple of 360, or a null
     * bitmap, the argument itself is returned.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

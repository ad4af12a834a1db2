package com.zendetra.landlordmanage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

    /** Longest side, in pixels, of the pictures {@link #getSmallBitmap(String)} reads. */
    public static final int SMALL_SIDE = 800;
    /** Size, in bytes, {@link #compressImage(Bitmap)} brings a JPEG down to. */
    public static final int MAX_COMPRESSED_BYTES = 100 * 1024;

    /**
     * Decodes the image file at path shrunk by the smallest power of two that brings both sides to
     * at most {@link #SMALL_SIDE} pixels, and turned upright by its EXIF orientation. Null for a
     * blank path or a file that is missing or not an image.
     */
    public static Bitmap getSmallBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > SMALL_SIDE || options.outHeight / sampleSize > SMALL_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return rotaingImageView(readPictureDegree(path), bitmap);
    }

    /**
     * Decodes the photo at path for showing on screen: shrunk by the smallest power of two that
     * brings its longest side to at most the longest side of the screen of context, and turned
     * upright by its EXIF orientation. Null for a file that is not an image.
     *
     * @throws IOException when the path is blank or the file is missing or cannot be read
     */
    public static Bitmap amendRotatePhoto(String path, Context context) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("photo path is empty");
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("cannot read the photo " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int maxSide = SMALL_SIDE;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            maxSide = Math.max(maxSide, Math.max(metrics.widthPixels, metrics.heightPixels));
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return rotaingImageView(readPictureDegree(path), bitmap);
    }

    /**
     * Re-encodes bitmap as JPEG, lowering the quality in steps of 10 (from 100 down to 10 at
     * most) until it takes at most {@link #MAX_COMPRESSED_BYTES}, and returns that JPEG decoded.
     * Null for a null bitmap.
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_COMPRESSED_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed != null ? compressed : bitmap;
    }

    /**
     * The bitmap as a JPEG (quality 100) in Base64 without line breaks; "" for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a picture sent as the Base64 text of its file. Null for a blank string, text that is
     * not Base64 or bytes that are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null || base64Data.trim().length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Data.trim(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Writes bytes (e.g. an encoded JPEG) to the file at path, replacing the file there and making
     * its folder when missing, and returns the file.
     *
     * @throws IOException when bytes is null or the file cannot be written
     */
    public static File bytesToImageFile(byte[] bytes, String path) throws IOException {
        if (bytes == null) {
            throw new IOException("no data to write to " + path);
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}

package com.zendetra.landlordmanage.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zendetra.landlordmanage.utils.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads local image files into bitmaps scaled down by a power-of-two sample size, so large camera
 * pictures do not exhaust memory.
 */
public class ReadImgToBinary {

    /** 缩略图最长边上限（像素） */
    public static final int MAX_THUMB_SIDE = 1000;

    /** 预览图最长边上限（像素），不超过常见的纹理尺寸限制 */
    public static final int MAX_PREVIEW_SIDE = 2048;

    /** 上传用人像照片最长边上限（像素） */
    public static final int MAX_PORTRAIT_SIDE = 640;

    /** 上传用证件照片最长边上限（像素）：证件上的文字要看得清 */
    public static final int MAX_CARD_SIDE = 1280;

    /**
     * Decodes the image file at path shrunk by the smallest power of two that brings both sides to
     * at most {@link #MAX_THUMB_SIDE} pixels. A 4000x3000 picture, for example, is read at sample
     * size 4 as 1000x750. Returns null when the file is not a decodable image.
     *
     * @throws IOException when the file cannot be opened or read
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        return decodeSampled(path, MAX_THUMB_SIDE, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the image file at path for full-screen viewing: RGB_565 pixels, shrunk by a power of
     * two only when a side exceeds {@link #MAX_PREVIEW_SIDE}. Returns null when the file is not a
     * decodable image.
     *
     * @throws IOException when the file cannot be opened or read
     */
    public static Bitmap readBitmap(String path) throws IOException {
        return decodeSampled(path, MAX_PREVIEW_SIDE, Bitmap.Config.RGB_565);
    }

    /**
     * A portrait photo for upload: the image file at path shrunk by the smallest power of two that
     * brings both sides to at most {@link #MAX_PORTRAIT_SIDE} pixels, and turned upright by its
     * EXIF orientation. Returns null when the file is not a decodable image.
     *
     * @throws IOException when the path is blank or the file cannot be opened or read
     */
    public static Bitmap revitionImageSize2(String path) throws IOException {
        Bitmap bitmap = decodeSampled(path, MAX_PORTRAIT_SIDE, Bitmap.Config.ARGB_8888);
        return BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(path), bitmap);
    }

    /**
     * An identity-card photo for upload: like {@link #revitionImageSize2(String)}, but up to
     * {@link #MAX_CARD_SIDE} pixels a side so the card's text stays readable.
     *
     * @throws IOException when the path is blank or the file cannot be opened or read
     */
    public static Bitmap revitionImageSize3(String path) throws IOException {
        Bitmap bitmap = decodeSampled(path, MAX_CARD_SIDE, Bitmap.Config.ARGB_8888);
        return BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(path), bitmap);
    }

    /**
     * The bitmap as JPEG bytes of at most maxBytes: the quality is lowered in steps of 10 (from
     * 100 down to 10), and when even quality 10 is too large the picture is shrunk to three
     * quarters of its size and tried again, until it fits (or is a single pixel). The bitmap
     * itself is not changed.
     *
     * @throws IOException when bitmap is null or cannot be encoded
     */
    public static byte[] bitmapBytes(Bitmap bitmap, int maxBytes) throws IOException {
        if (bitmap == null) {
            throw new IOException("no picture to encode");
        }
        Bitmap current = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int quality = 100;
            out.reset();
            if (!current.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("the picture could not be encoded");
            }
            while (out.size() > maxBytes && quality > 10) {
                quality -= 10;
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (out.size() <= maxBytes || (current.getWidth() <= 1 && current.getHeight() <= 1)) {
                break;
            }
            int width = Math.max(1, current.getWidth() * 3 / 4);
            int height = Math.max(1, current.getHeight() * 3 / 4);
            Bitmap smaller = Bitmap.createScaledBitmap(current, width, height, true);
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
        if (current != bitmap) {
            current.recycle();
        }
        return out.toByteArray();
    }

    private static Bitmap decodeSampled(String path, int maxSide, Bitmap.Config config) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("image path is empty");
        }
        // First pass reads only the size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while ((options.outWidth / sampleSize) > maxSide || (options.outHeight / sampleSize) > maxSide) {
                sampleSize *= 2;
            }
        }

        // Second pass decodes the pixels at the chosen sample size.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the image file at url (a local path) at its full size, as it is stored. Returns null
     * when the path is blank or the file is missing, unreadable or not an image.
     */
    public static Bitmap getLoacalBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(url));
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing was written, so there is nothing to lose
                }
            }
        }
    }

    /**
     * A small upright preview of the image file at path: at most {@link BitmapUtils#SMALL_SIDE}
     * pixels on its longest side and turned by its EXIF orientation. Null for a blank path or a
     * file that is missing or not an image.
     */
    public static Bitmap getSmallBitmap(String path) {
        return BitmapUtils.getSmallBitmap(path);
    }

    /**
     * Deletes the (temporary) file at path, e.g. a resized copy written for an upload. A blank
     * path or a missing file is ignored. Returns whether a file was deleted.
     */
    public static boolean deleteImageFile(String path) {
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Decodes a picture sent as text: the image file's bytes either as hex digits (two per byte,
     * e.g. "ffd8ff…" for a JPEG) or in Base64. Returns null for a blank string or text that holds
     * no decodable image.
     */
    public static Bitmap stringtoBitmap(String string) {
        if (string == null || string.trim().length() == 0) {
            return null;
        }
        String text = string.trim();
        if (text.length() % 2 == 0 && text.matches("[0-9a-fA-F]+")) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                return bitmap;
            }
        }
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The bitmap as JPEG bytes (quality 90), e.g. to send as hex; an empty array for a null
     * bitmap.
     */
    public static byte[] imgToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Reads the picture at url: an http(s) address is downloaded, anything else is taken as a
     * local file path and read like {@link #revitionImageSize(String)}. Returns null when the data
     * is not a decodable image.
     *
     * @throws IOException when the address or file cannot be read
     */
    public static Bitmap getBitmapFromUrl(String url) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("image url is empty");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return revitionImageSize(url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = new BufferedInputStream(conn.getInputStream());
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

package com.zendetra.landlordmanage.view.custom_camera.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.common.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the photos the custom camera takes. Each photo goes to a new JPEG file named after the
 * time it was taken, in the app's own pictures folder (Android/data/&lt;package&gt;/files/Pictures,
 * or the internal files folder when there is no external storage); getImgPath gives the path of
 * the last one saved.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Path of the last photo saved; null before the first save and after a failed one. */
    private static String imgPath;

    /**
     * Writes b as a JPEG (quality 100) and remembers its path for getImgPath. On failure the path
     * is cleared and false is returned.
     */
    public static synchronized boolean saveBitmap(Bitmap b) {
        imgPath = null;
        if (b == null) {
            return false;
        }
        File dir = getSaveFolder();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return false;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            if (!b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
            out.flush();
            imgPath = file.getAbsolutePath();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 最后一次保存的图片路径
     */
    public static synchronized String getImgPath() {
        return imgPath;
    }

    private static File getSaveFolder() {
        BaseApplication app = BaseApplication.getInstance();
        if (app != null) {
            File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(app.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            return dir;
        }
        return new File(Constant.SDCARD_BASE_PATH, Environment.DIRECTORY_PICTURES);
    }
}

// Stand-in for the outside library Kernal passport/ID OCR SDK (class DefaultPicSavePath): a small
// working replacement written from this app's callers.
package com.kernal.passportreader.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the recognition screen saves its pictures (the whole document, the cut document and the
 * portrait): the folder {@link #FOLDER_NAME} in the app's files folder, or, when asked for and
 * available, in the app's folder on external storage.
 */
public class DefaultPicSavePath {

    /** Name of the folder the pictures are saved in. */
    public static final String FOLDER_NAME = "kernal_ocr";

    private final File folder;

    /**
     * @param useExternalStorage true to save in the app's folder on external storage (the app's
     *                           files folder when there is none), false for the app's files folder
     */
    public DefaultPicSavePath(Context context, boolean useExternalStorage) {
        File base = null;
        if (useExternalStorage) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        folder = new File(base, FOLDER_NAME);
    }

    /** The folder the pictures are saved in, made when missing (null when it cannot be made). */
    public File getSaveFolder() {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }
}

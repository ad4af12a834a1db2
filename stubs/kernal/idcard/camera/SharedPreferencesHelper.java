// Stand-in for the outside library Kernal passport/ID OCR SDK (class SharedPreferencesHelper): a
// small working replacement written from this app's callers. It reads the recognition settings the
// SDK keeps in its own preference file, FILE_NAME.
package kernal.idcard.camera;

import android.content.Context;

/**
 * Reads the OCR settings kept in the preference file {@link #FILE_NAME} (e.g. "nMainId", the
 * document type last chosen on the SDK's own settings screen, and "nSubID"). The app only reads
 * them; whatever is stored there wins over the caller's default.
 */
public final class SharedPreferencesHelper {

    /** Name of the preference file holding the OCR settings. */
    public static final String FILE_NAME = "kernal_ocr_settings";

    private SharedPreferencesHelper() {
    }

    /** The int stored under key, or defValue when none is stored. */
    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}

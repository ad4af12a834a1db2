// Stand-in for the outside library ZXing scanner screen (class com.zxing.activity.CaptureActivity): a
// small working replacement written from this app's callers. The camera scanner cannot run here:
// when started, the screen finishes at once with the code that the run supplies through the Java
// system property below (RESULT_OK, the code as the String extra "result"), or with
// RESULT_CANCELED (and no data) when the property is unset or blank.
//   standin.qrcode   the text of the scanned QR code / bar code, e.g. a device SN
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The QR-code / bar-code scan screen. Start it with startActivityForResult; the caller reads the
 * scanned text from the result's extras under {@link #RESULT}. The extra
 * {@link #SHOW_INPUT_NUM_VIEW} (boolean) asks the real screen to offer typing the number in by
 * hand; the stand-in has no screen, so it is not used.
 */
public class CaptureActivity extends Activity {

    /** Result, String: the scanned text. */
    public static final String RESULT = "result";
    /** boolean: also offer typing the code in by hand. */
    public static final String SHOW_INPUT_NUM_VIEW = "SHOW_INPUT_NUM_VIEW";

    public static final String PROPERTY_CODE = "standin.qrcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty(PROPERTY_CODE);
        if (code == null || code.trim().length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT, code.trim());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

// Stand-in for the outside library FunSDK (its live-video screen, a camera vendor SDK whose video
// cannot be played here): a small working replacement written from this app's callers. The
// screen names the device and says that its video cannot be shown; Back closes it.
package com.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The live-video screen opened by {@link DeviceActivitys#startDeviceActivity}.
 */
public class DeviceVideoActivity extends Activity {
    /** String extras: the device's serial number, display name and login user. */
    public static final String EXTRA_DEV_SN = "devSn";
    public static final String EXTRA_DEV_NAME = "devName";
    public static final String EXTRA_LOGIN_NAME = "loginName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_DEV_NAME);
        String sn = getIntent().getStringExtra(EXTRA_DEV_SN);
        setTitle(name != null ? name : "");
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(32, 32, 32, 32);
        message.setText((name != null ? name : "设备") + (sn != null ? "（" + sn + "）" : "")
                + "\n实时视频无法在此播放");
        setContentView(message);
    }
}

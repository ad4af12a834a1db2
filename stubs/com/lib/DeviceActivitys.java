// Stand-in for the outside library FunSDK (class DeviceActivitys, a camera vendor SDK that cannot
// run here): a small working replacement written from this app's callers. The SDK's live-video
// screen cannot run here: DeviceVideoActivity stands in for it.
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lib.funsdk.support.models.FunDevice;

/**
 * Opens the SDK's screen for a device.
 */
public class DeviceActivitys {

    private DeviceActivitys() {
    }

    /**
     * Opens the live-video screen of the device ({@link DeviceVideoActivity}, which must be
     * declared in the manifest), passing its serial number, name and login user.
     */
    public static void startDeviceActivity(Context context, FunDevice device) {
        if (context == null || device == null) {
            throw new IllegalArgumentException("context and device must not be null");
        }
        Intent intent = new Intent(context, DeviceVideoActivity.class);
        intent.putExtra(DeviceVideoActivity.EXTRA_DEV_SN, device.getDevSn());
        intent.putExtra(DeviceVideoActivity.EXTRA_DEV_NAME, device.devName);
        intent.putExtra(DeviceVideoActivity.EXTRA_LOGIN_NAME, device.loginName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

package com.zendetra.landlordmanage.utils;

import android.content.Context;

import com.zendetra.landlordmanage.tools.DeviceUuidFactory;

/**
 * Device facts sent with each request.
 */
public class DeviceUtils {
    /**
     * The device token of the requests: this installation's stable id.
     */
    public static String getUniqueId(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }
}

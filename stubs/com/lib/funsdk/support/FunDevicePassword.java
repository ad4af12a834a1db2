// Stand-in for the outside library FunSDK (class FunDevicePassword, a camera vendor SDK that cannot
// run here): a small working replacement written from this app's callers. The passwords are kept
// in memory for the life of the process.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

/**
 * The login passwords of the devices, by serial number.
 */
public class FunDevicePassword {
    private static FunDevicePassword sInstance;

    private final Map<String, String> mPasswords = new HashMap<String, String>();

    private FunDevicePassword() {
    }

    public static synchronized FunDevicePassword getInstance() {
        if (sInstance == null) {
            sInstance = new FunDevicePassword();
        }
        return sInstance;
    }

    /** Keeps the password of the device devSn, replacing an earlier one; a null devSn is ignored. */
    public synchronized void saveDevicePassword(String devSn, String password) {
        if (devSn != null) {
            mPasswords.put(devSn, password);
        }
    }

    /** The password kept for the device devSn, or null. */
    public synchronized String getDevicePassword(String devSn) {
        return mPasswords.get(devSn);
    }
}

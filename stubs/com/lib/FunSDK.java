// Stand-in for the outside library FunSDK (class FunSDK, the native layer of a camera vendor SDK
// that cannot run here): a small working replacement written from this app's callers. The local
// logins are kept in memory for the life of the process.
package com.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points of the SDK's native layer.
 */
public class FunSDK {
    /** {user, password} by device serial number. */
    private static final Map<String, String[]> sLocalLogins = new HashMap<String, String[]>();

    private FunSDK() {
    }

    /**
     * Sets the user name and password the SDK logs in to the device devSn with, replacing earlier
     * ones; a null devSn is ignored.
     */
    public static synchronized void DevSetLocalPwd(String devSn, String user, String password) {
        if (devSn != null) {
            sLocalLogins.put(devSn, new String[]{user, password});
        }
    }

    /** The {user, password} set for the device devSn, or null. */
    public static synchronized String[] DevGetLocalPwd(String devSn) {
        String[] login = sLocalLogins.get(devSn);
        return login == null ? null : login.clone();
    }
}

package com.zendetra.landlordmanage.common;

import android.os.Environment;

import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

/**
 * Server addresses, paths and the request key. The address in use is the setting
 * "Post_url"/"IpAddress" (host:port) that the server switch screen saves; without it the first
 * preset is used. All presets point at this machine.
 */
public class Constant {
    public static final String HTTP_POST_IP_DEFAULT = "127.0.0.1:8080";
    public static final String HTTP_POST_IP_DEFAULT_1 = "127.0.0.1:8081";
    public static final String HTTP_POST_IP_DEFAULT_2 = "127.0.0.1:8082";

    /** POST entry of the landlord (H) and the tenant (T) side. */
    private static final String POST_PATH_H = "/landlord/interface";
    private static final String POST_PATH_T = "/tenant/interface";

    /**
     * The POST entry chosen for the logged-in side (H or T); null until a side is chosen. Only its
     * side counts: getHTTP_POST_URL always builds the entry from the address saved now.
     */
    public static String HTTP_POST_URL;

    public static final String SDCARD_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/landlordmanage/";
    public static final String SDCARD_PIC_PATH_TEMP = SDCARD_BASE_PATH + "temp.jpg";
    public static final String SDCARD_PIC_PATH_TEMP2 = SDCARD_BASE_PATH + "temp2.jpg";
    public static final String SDCARD_PIC_PATH_TEMP3 = SDCARD_BASE_PATH + "temp3.jpg";

    public static String getHTTP_POST_IP() {
        return SharedPreferenceUtils.getString(BaseApplication.getInstance(), "Post_url", "IpAddress", HTTP_POST_IP_DEFAULT);
    }

    public static String getHTTP_POST_URL_H() {
        return "http://" + getHTTP_POST_IP() + POST_PATH_H;
    }

    public static String getHTTP_POST_URL_T() {
        return "http://" + getHTTP_POST_IP() + POST_PATH_T;
    }

    public static String getHTTP_POST_URL() {
        if (HTTP_POST_URL != null && HTTP_POST_URL.endsWith(POST_PATH_T)) {
            return getHTTP_POST_URL_T();
        }
        return getHTTP_POST_URL_H();
    }

    /** Stored files are served under the server's root; callers append the file's path. */
    public static String getHTTP_FILE_URL() {
        return "http://" + getHTTP_POST_IP() + "/";
    }

    /** The private key of settings.xml that every request is encrypted and signed with. */
    public static String getRSA_PRIVATE_KEY() {
        return BaseApplication.getInstance().getString(R.string.rsa_private_key);
    }
}

// Stand-in for the outside library FunSDK (class FunSupport, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers. It only keeps the
// initialised state and the login type, and makes device records; no device functions are
// provided.
package com.lib.funsdk.support;

import android.content.Context;

import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;

/**
 * Process-wide entry point of the camera SDK: {@link #init(Context)} once at start-up and
 * {@link #term()} on exit.
 */
public class FunSupport {
    private static FunSupport sInstance;

    private Context mContext;
    private FunLoginType mLoginType = FunLoginType.LOGIN_BY_LOCAL;

    private FunSupport() {
    }

    public static synchronized FunSupport getInstance() {
        if (sInstance == null) {
            sInstance = new FunSupport();
        }
        return sInstance;
    }

    /** Keeps the application context; calling it again replaces it. */
    public synchronized void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /** Releases what init kept; the SDK can be initialised again afterwards. */
    public synchronized void term() {
        mContext = null;
    }

    public synchronized boolean isInitialized() {
        return mContext != null;
    }

    /** The application context given to init, or null before init / after term. */
    public synchronized Context getContext() {
        return mContext;
    }

    /** How the devices are reached from now on. */
    public synchronized void setLoginType(FunLoginType loginType) {
        if (loginType == null) {
            throw new IllegalArgumentException("loginType must not be null");
        }
        mLoginType = loginType;
    }

    public synchronized FunLoginType getLoginType() {
        return mLoginType;
    }

    /**
     * A record of the device with serial number devSn that is not added to any device list; the
     * caller fills in its name and login.
     */
    public FunDevice buildTempDeivce(FunDevType devType, String devSn) {
        if (devType == null) {
            throw new IllegalArgumentException("devType must not be null");
        }
        return new FunDevice(devType, devSn);
    }
}

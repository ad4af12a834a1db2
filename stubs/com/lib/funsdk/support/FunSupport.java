// Stand-in for the outside library FunSDK (class FunSupport, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers. It only keeps the
// initialised state and the login type, makes device records and answers status requests; no
// device can be reached from here, so every device asked about is reported offline.
package com.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide entry point of the camera SDK: {@link #init(Context)} once at start-up and
 * {@link #term()} on exit.
 */
public class FunSupport {
    private static FunSupport sInstance;

    private Context mContext;
    private FunLoginType mLoginType = FunLoginType.LOGIN_BY_LOCAL;
    /**
     * The registered device listeners. They are held weakly: screens register themselves and
     * never unregister, so a closed screen must not be kept alive by the SDK.
     */
    private final List<WeakReference<OnFunDeviceListener>> mDeviceListeners =
            new ArrayList<WeakReference<OnFunDeviceListener>>();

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

    /**
     * Adds listener to the ones told about device events (a listener already registered is not
     * added twice). It is held weakly and stops being told once it is garbage collected.
     */
    public void registerOnFunDeviceListener(OnFunDeviceListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mDeviceListeners) {
            for (WeakReference<OnFunDeviceListener> ref : mDeviceListeners) {
                if (ref.get() == listener) {
                    return;
                }
            }
            mDeviceListeners.add(new WeakReference<OnFunDeviceListener>(listener));
        }
    }

    /** Stops telling listener about device events. */
    public void removeOnFunDeviceListener(OnFunDeviceListener listener) {
        synchronized (mDeviceListeners) {
            for (int i = mDeviceListeners.size() - 1; i >= 0; i--) {
                if (mDeviceListeners.get(i).get() == listener) {
                    mDeviceListeners.remove(i);
                }
            }
        }
    }

    /**
     * Asks whether the device with serial number devSn can be reached. The answer comes later on
     * the main thread through each registered listener's onDeviceStatusChanged, with a record
     * whose devMac is devSn. No device can be reached from this stand-in, so the status is always
     * {@link FunDevStatus#STATUS_OFFLINE}.
     */
    public void requestDeviceStatus(FunDevType devType, String devSn) {
        final FunDevice device = new FunDevice(devType, devSn);
        device.devStatus = FunDevStatus.STATUS_OFFLINE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener listener : liveListeners()) {
                    listener.onDeviceStatusChanged(device);
                }
            }
        });
    }

    /** The listeners still alive, dropping the collected ones. */
    private List<OnFunDeviceListener> liveListeners() {
        List<OnFunDeviceListener> live = new ArrayList<OnFunDeviceListener>();
        synchronized (mDeviceListeners) {
            Iterator<WeakReference<OnFunDeviceListener>> it = mDeviceListeners.iterator();
            while (it.hasNext()) {
                OnFunDeviceListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    live.add(l);
                }
            }
        }
        return live;
    }
}

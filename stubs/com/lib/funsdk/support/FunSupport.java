// Stand-in for the outside library FunSDK (class FunSupport, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers. It only keeps the
// initialised state; no device functions are provided.
package com.lib.funsdk.support;

import android.content.Context;

/**
 * Process-wide entry point of the camera SDK: {@link #init(Context)} once at start-up and
 * {@link #term()} on exit.
 */
public class FunSupport {
    private static FunSupport sInstance;

    private Context mContext;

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
}

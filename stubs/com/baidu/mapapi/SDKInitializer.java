// Stand-in for the outside library Baidu Map SDK (class SDKInitializer, a vendor SDK that cannot
// run here): a small working replacement written from this app's callers. It only records that
// initialisation happened; no map functions are provided.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Must be called once (from Application.onCreate) before any map view is used.
 */
public class SDKInitializer {
    private static Context sContext;

    private SDKInitializer() {
    }

    /** Keeps the application context; calling it again replaces it. */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    /** The context given to initialize, or null before it. */
    public static synchronized Context getContext() {
        return sContext;
    }
}

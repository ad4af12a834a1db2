// Stand-in for the outside library Baidu Map SDK (class BMapManager): a small working replacement
// written from this app's callers. It only hands out the context the SDK was initialised with.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map SDK's process-wide state.
 */
public class BMapManager {

    private BMapManager() {
    }

    /**
     * The application context given to {@link SDKInitializer#initialize(Context)}, or null before
     * the SDK is initialised.
     */
    public static Context getContext() {
        return SDKInitializer.getContext();
    }
}

// Stand-in for the outside library Baidu Map SDK (class GeoCoder): a small working replacement
// written from this app's callers. The Baidu geocoding service cannot be reached here, so every
// reverse geocode request is answered with "no result" (error RESULT_NOT_FOUND, address null).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Looks up addresses. Answers arrive asynchronously, through the listener set with
 * {@link #setOnGetGeoCodeResultListener}, on the main looper.
 */
public class GeoCoder {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /**
     * Asks for the address of the option's point. Returns false (and answers nothing) when the
     * option has no point; otherwise true, and the listener set at answer time gets a result
     * saying no address was found.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener listener = mListener;
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
                            SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null));
                }
            }
        });
        return true;
    }

    /**
     * Releases the coder: no answer reaches a listener any more (also for requests already made).
     * Calling it again does nothing.
     */
    public void destroy() {
        mListener = null;
    }
}

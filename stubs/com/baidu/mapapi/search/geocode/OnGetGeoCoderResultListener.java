// Stand-in for the outside library Baidu Map SDK (interface OnGetGeoCoderResultListener): a small
// working replacement written from this app's callers.
package com.baidu.mapapi.search.geocode;

/**
 * Gets the answers of a {@link GeoCoder}, on the main thread.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

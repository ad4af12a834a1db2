// Stand-in for the outside library Baidu Location SDK (interface BDLocationListener): a small
// working replacement written from this app's callers.
package com.baidu.location;

/**
 * Gets the fixes of a {@link LocationClient}, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

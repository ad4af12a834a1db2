// Stand-in for the outside library Baidu Location SDK (class BDAbstractLocationListener): a small
// working replacement written from this app's callers.
package com.baidu.location;

/**
 * Class form of {@link BDLocationListener}: gets the fixes of a {@link LocationClient}, on the
 * main thread.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

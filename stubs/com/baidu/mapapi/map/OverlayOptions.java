// Stand-in for the outside library Baidu Map SDK (class OverlayOptions): a small working
// replacement written from this app's callers.
package com.baidu.mapapi.map;

/**
 * Description of something to put on the map with {@link BaiduMap#addOverlay}.
 */
public abstract class OverlayOptions {
    /** Makes the overlay this description stands for. */
    abstract Overlay createOverlay();
}

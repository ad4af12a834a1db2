// Stand-in for the outside library Baidu Map SDK (class Overlay): a small working replacement
// written from this app's callers.
package com.baidu.mapapi.map;

/**
 * Something placed on a {@link BaiduMap}; returned by {@link BaiduMap#addOverlay}.
 */
public abstract class Overlay {
    /** Drawing order: overlays with a higher zIndex lie above the others. */
    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }
}

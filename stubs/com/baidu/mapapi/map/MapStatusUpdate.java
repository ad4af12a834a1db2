// Stand-in for the outside library Baidu Map SDK (class MapStatusUpdate): a small working
// replacement written from this app's callers.
package com.baidu.mapapi.map;

/**
 * A change of the map's status, made by {@link MapStatusUpdateFactory} and applied with
 * {@link BaiduMap#setMapStatus} or {@link BaiduMap#animateMapStatus}.
 */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}

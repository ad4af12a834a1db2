// Stand-in for the outside library Baidu Map SDK (class MapStatusUpdateFactory): a small working
// replacement written from this app's callers.
package com.baidu.mapapi.map;

/**
 * Makes {@link MapStatusUpdate}s.
 */
public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    /** An update that moves the map to the given status (its unset values stay as they are). */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("status must not be null");
        }
        return new MapStatusUpdate(status);
    }
}

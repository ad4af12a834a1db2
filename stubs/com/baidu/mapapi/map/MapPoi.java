// Stand-in for the outside library Baidu Map SDK (class MapPoi): a small working replacement
// written from this app's callers. The stand-in map has no points of interest of its own.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A named point of interest on the map.
 */
public final class MapPoi {
    private final String mName;
    private final LatLng mPosition;

    public MapPoi(String name, LatLng position) {
        mName = name;
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}

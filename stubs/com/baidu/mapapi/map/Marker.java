// Stand-in for the outside library Baidu Map SDK (class Marker): a small working replacement
// written from this app's callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map, made from {@link MarkerOptions}; it keeps the options' values.
 */
public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;
    final float rotate;
    final boolean perspective;

    Marker(MarkerOptions options) {
        super(options.zIndex);
        this.position = options.position;
        this.icon = options.icon;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
        this.rotate = options.rotate;
        this.perspective = options.perspective;
    }

    /** Where the marker stands. */
    public LatLng getPosition() {
        return position;
    }
}

// Stand-in for the outside library Baidu Map SDK (class MarkerOptions): a small working replacement
// written from this app's callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Chainable description of a marker. Position and icon are required when it is added to a map.
 */
public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    /** Point of the icon placed on the position, as fractions of its width and height. */
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    /** Clockwise rotation of the icon in degrees. */
    float rotate;
    /** Whether the icon is drawn with the map's tilt. */
    boolean perspective = true;
    int zIndex;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("icon must not be null");
        }
        this.icon = icon;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    /** Both values are clamped into 0..1. */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = Math.max(0f, Math.min(1f, anchorX));
        this.anchorY = Math.max(0f, Math.min(1f, anchorY));
        return this;
    }

    /** The angle is kept in 0 (inclusive) to 360 (exclusive). */
    public MarkerOptions rotate(float rotate) {
        float r = rotate % 360f;
        this.rotate = r < 0 ? r + 360f : r;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("MarkerOptions needs a position");
        }
        if (icon == null) {
            throw new IllegalStateException("MarkerOptions needs an icon");
        }
        return new Marker(this);
    }
}

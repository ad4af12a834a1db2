// Stand-in for the outside library Baidu Map SDK (class MapStatus): a small working replacement
// written from this app's callers. The real SDK draws a map; this stand-in only keeps the values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * What the map shows: the centre point and the zoom level. Made with {@link Builder}; a value the
 * builder was not given is null (target) or NaN (zoom), and applying such a status to a map keeps
 * the map's current value for it.
 */
public final class MapStatus {
    /** Smallest and largest zoom level; other values are clamped into this range. */
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 21f;

    /** Centre of the view, or null for "unchanged". */
    public final LatLng target;
    /** Zoom level (each step doubles the scale), or NaN for "unchanged". */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Float.isNaN(zoom) ? zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + "}";
    }

    /** Chainable builder. */
    public static final class Builder {
        private LatLng mTarget;
        private float mZoom = Float.NaN;

        public Builder() {
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom);
        }
    }
}

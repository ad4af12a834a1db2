// Stand-in for the outside library Baidu Map SDK (class BaiduMap): a small working replacement
// written from this app's callers. The real SDK renders map tiles, which cannot run here; this
// stand-in keeps the map's state (status, overlays, my-location flag) and turns taps on the
// MapView into coordinates with a Web Mercator projection around the current centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller belonging to one {@link MapView} ({@link MapView#getMap()}).
 * Must be used on the main thread.
 */
public class BaiduMap {
    /** Centre and zoom a new map starts with (central Beijing, city scale). */
    static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    static final float DEFAULT_ZOOM = 12f;
    /** Size in pixels of the whole world at zoom 0 (one 256-pixel tile). */
    private static final double TILE_SIZE = 256.0;

    /** Gets the taps on the map. */
    public interface OnMapClickListener {
        /** A tap on the map at the given point. */
        void onMapClick(LatLng point);

        /** A tap on a point of interest; return true when handled. */
        boolean onMapPoiClick(MapPoi poi);
    }

    private MapStatus mStatus = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
    /** Overlays in the order they were added; emptied by {@link #clear()}. */
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;

    BaiduMap() {
    }

    /** Turns the my-location layer on or off (the stand-in only records the flag). */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** Adds an overlay and returns it (a {@link Marker} for {@link MarkerOptions}). */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("options must not be null");
        }
        Overlay overlay = options.createOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes all overlays. */
    public void clear() {
        mOverlays.clear();
    }

    /** Moves the map at once; values the update leaves unset keep their current value. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            throw new IllegalArgumentException("update must not be null");
        }
        MapStatus next = update.status;
        LatLng target = next.target != null ? next.target : mStatus.target;
        float zoom = Float.isNaN(next.zoom) ? mStatus.zoom : next.zoom;
        mStatus = new MapStatus(target, zoom);
    }

    /** Moves the map; nothing is drawn here, so the move happens at once like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * A tap at (x, y) pixels in a map view of the given size: reports the point under the tap to
     * the click listener. The view's centre shows the status target.
     */
    void dispatchClick(float x, float y, int width, int height) {
        OnMapClickListener listener = mMapClickListener;
        if (listener == null) {
            return;
        }
        listener.onMapClick(pixelToLatLng(x - width / 2f, y - height / 2f));
    }

    /** The point lying dx, dy pixels from the centre of the view (Web Mercator). */
    private LatLng pixelToLatLng(double dx, double dy) {
        double worldSize = TILE_SIZE * Math.pow(2, mStatus.zoom);
        LatLng centre = mStatus.target;
        if (dx == 0 && dy == 0) {
            return centre;
        }
        // Longitude is linear in x; it wraps around at the antimeridian.
        double lng = centre.longitude + dx / worldSize * 360.0;
        if (lng < -180.0 || lng >= 180.0) {
            lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        // Latitude: to Mercator y, move, and back.
        double sinLat = Math.sin(Math.toRadians(centre.latitude));
        double cy = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double py = Math.max(0, Math.min(worldSize, cy + dy));
        double n = Math.PI * (1 - 2 * py / worldSize);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}

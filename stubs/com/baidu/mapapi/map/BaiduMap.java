// Stand-in for the outside library Baidu Map SDK (class BaiduMap): a small working replacement
// written from this app's callers. The real SDK renders map tiles, which cannot run here; this
// stand-in keeps the map's state (status, overlays, my-location flag, the shown info window) and
// turns taps on the MapView into coordinates with a Web Mercator projection around the current
// centre. A tap on the shown info window or on a marker (a 48-pixel square icon, as the icons are
// not decoded here) goes to its listener.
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
    /** Width and height in pixels a marker's icon is taken to have when a tap is matched to it. */
    static final int MARKER_ICON_SIZE = 48;

    /** Gets the taps on the map. */
    public interface OnMapClickListener {
        /** A tap on the map at the given point. */
        void onMapClick(LatLng point);

        /** A tap on a point of interest; return true when handled. */
        boolean onMapPoiClick(MapPoi poi);
    }

    /** Gets the taps on markers. */
    public interface OnMarkerClickListener {
        /** A tap on the marker; return true when handled (the map then gets no click). */
        boolean onMarkerClick(Marker marker);
    }

    private MapStatus mStatus = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
    /** Overlays in the order they were added; emptied by {@link #clear()}. */
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    /** The info window on show, or null. */
    private InfoWindow mInfoWindow;

    BaiduMap() {
    }

    /** Turns the my-location layer on or off (the stand-in only records the flag). */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Shows the info window, replacing the one on show. */
    public void showInfoWindow(InfoWindow infoWindow) {
        if (infoWindow == null) {
            throw new IllegalArgumentException("infoWindow must not be null");
        }
        mInfoWindow = infoWindow;
    }

    /** Hides the info window on show, if any. */
    public void hideInfoWindow() {
        mInfoWindow = null;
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

    /** Removes all overlays and the info window. */
    public void clear() {
        mOverlays.clear();
        mInfoWindow = null;
    }

    /** What the map shows now: its centre and zoom. */
    public MapStatus getMapStatus() {
        return mStatus;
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
     * A tap at (x, y) pixels in a map view of the given size; the view's centre shows the status
     * target. A tap on the shown info window goes to the window's listener (a window made from a
     * view: a click on the view). Otherwise a tap on a
     * marker (the topmost one: highest zIndex, then the last added) goes to the marker click
     * listener, and ends there when the listener returns true. Any other tap reports the point
     * under it to the map click listener.
     */
    void dispatchClick(float x, float y, int width, int height) {
        double dx = x - width / 2.0;
        double dy = y - height / 2.0;
        InfoWindow window = mInfoWindow;
        if (window != null && window.bitmapDescriptor.width > 0 && window.bitmapDescriptor.height > 0) {
            double[] p = latLngToPixel(window.position);
            double bottom = p[1] + window.yOffset;
            double halfWidth = window.bitmapDescriptor.width / 2.0;
            if (dx >= p[0] - halfWidth && dx <= p[0] + halfWidth
                    && dy >= bottom - window.bitmapDescriptor.height && dy <= bottom) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                } else if (window.view != null) {
                    window.view.performClick();
                }
                return;
            }
        }
        OnMarkerClickListener markerListener = mMarkerClickListener;
        if (markerListener != null) {
            Marker hit = markerAt(dx, dy);
            if (hit != null && markerListener.onMarkerClick(hit)) {
                return;
            }
        }
        OnMapClickListener listener = mMapClickListener;
        if (listener == null) {
            return;
        }
        listener.onMapClick(pixelToLatLng(dx, dy));
    }

    /** The topmost marker whose icon covers the point dx, dy pixels from the centre, or null. */
    private Marker markerAt(double dx, double dy) {
        Marker found = null;
        for (Overlay overlay : mOverlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            double[] p = latLngToPixel(marker.position);
            double left = p[0] - marker.anchorX * MARKER_ICON_SIZE;
            double top = p[1] - marker.anchorY * MARKER_ICON_SIZE;
            if (dx >= left && dx <= left + MARKER_ICON_SIZE && dy >= top && dy <= top + MARKER_ICON_SIZE
                    && (found == null || marker.zIndex >= found.zIndex)) {
                found = marker;
            }
        }
        return found;
    }

    /** Where the point lies, in pixels {x, y} from the centre of the view (Web Mercator). */
    private double[] latLngToPixel(LatLng point) {
        double worldSize = TILE_SIZE * Math.pow(2, mStatus.zoom);
        LatLng centre = mStatus.target;
        double dLng = point.longitude - centre.longitude;
        // The shorter way round the antimeridian.
        dLng = ((dLng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double x = dLng / 360.0 * worldSize;
        double y = (mercatorY(point.latitude) - mercatorY(centre.latitude)) * worldSize;
        return new double[]{x, y};
    }

    /** Mercator y of a latitude as a fraction of the world's height, 0 at the top. */
    private static double mercatorY(double latitude) {
        double sinLat = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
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

// Stand-in for the outside library Baidu Map SDK (class DistanceUtil): a small working replacement
// written from this app's callers.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Distances between points of the map.
 */
public class DistanceUtil {
    /** Mean radius of the earth in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    private DistanceUtil() {
    }

    /**
     * The great-circle distance in metres between two points (haversine formula on a sphere of
     * the earth's mean radius), or -1 when either point is null. Both points must be given in the
     * same coordinate system; the small offsets between systems are not taken out.
     */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}

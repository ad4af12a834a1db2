// Stand-in for the outside library AMap (Gaode) Map SDK (class CoordinateConverter): a small
// working replacement written from this app's callers. The conversions are computed here with the
// published formulas of the Chinese map coordinate systems:
//   GCJ-02 ("Mars" coordinates, used by AMap) = WGS-84 moved by the national offset, which is
//   only applied inside China;
//   BD-09 (Baidu) = GCJ-02 turned and stretched slightly in polar form around a small shift.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Converts a point from another coordinate system to AMap's GCJ-02: set the source system with
 * {@link #from(CoordType)} and the point with {@link #coord(LatLng)}, then call {@link #convert()}.
 */
public class CoordinateConverter {

    /** Coordinate systems a point can be converted from. */
    public enum CoordType {
        /** Baidu's BD-09. */
        BAIDU,
        /** WGS-84, as GPS receivers give it. */
        GPS
    }

    /** Semi-major axis (m) and first eccentricity squared of the Krasovsky 1940 ellipsoid. */
    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;
    /** Angle factor of the BD-09 formulas: pi * 3000 / 180. */
    private static final double BD_X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType mFrom;
    private LatLng mCoord;

    /** The context is not needed by the stand-in, but must be given as for the real converter. */
    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        mFrom = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        mCoord = latLng;
        return this;
    }

    /**
     * The point in GCJ-02.
     *
     * @throws IllegalStateException when the source system or the point is not set
     */
    public LatLng convert() {
        if (mFrom == null || mCoord == null) {
            throw new IllegalStateException("from() and coord() must be set before convert()");
        }
        switch (mFrom) {
            case BAIDU:
                return bd09ToGcj02(mCoord.latitude, mCoord.longitude);
            case GPS:
                return wgs84ToGcj02(mCoord.latitude, mCoord.longitude);
            default:
                throw new IllegalStateException("unknown coordinate type " + mFrom);
        }
    }

    /** BD-09 to GCJ-02: undoes the shift and the polar turn and stretch of BD-09. */
    static LatLng bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * BD_X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * BD_X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    /** WGS-84 to GCJ-02; points outside China are not moved. */
    static LatLng wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double dLat = offsetLat(lng - 105.0, lat - 35.0);
        double dLng = offsetLng(lng - 105.0, lat - 35.0);
        double radLat = Math.toRadians(lat);
        double magic = Math.sin(radLat);
        magic = 1 - KRASOVSKY_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Metres of offset to degrees: by the meridian and the parallel radius of curvature.
        dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lng + dLng);
    }

    /** The rough bounding box of China outside of which GCJ-02 equals WGS-84. */
    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double offsetLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double offsetLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}

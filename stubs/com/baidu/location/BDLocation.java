// Stand-in for the outside library Baidu Location SDK (class BDLocation): a small working
// replacement written from this app's callers. The location service is not available here; the
// fixes come from a setting, see LocationClient.
package com.baidu.location;

/**
 * One location fix, handed to the listeners of a {@link LocationClient}.
 * {@link #getLocType()} tells whether it holds a position: {@link #TypeNetWorkLocation} for a
 * position ({@link #TypeGpsLocation} and {@link #TypeOffLineLocation} also mark one, though this
 * stand-in never gives them), {@link #TypeCriteriaException} when none could be found (then latitude and longitude
 * are {@link #INVALID_COORDINATE} and there is no address).
 */
public class BDLocation {
    /** A position was found. */
    public static final int TypeNetWorkLocation = 161;
    /** A position found by satellite. */
    public static final int TypeGpsLocation = 61;
    /** A position found offline. */
    public static final int TypeOffLineLocation = 66;
    /** No position could be found. */
    public static final int TypeCriteriaException = 62;
    /** Latitude and longitude of a fix without a position. */
    public static final double INVALID_COORDINATE = Double.MIN_VALUE;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final Address mAddress;
    private final String mCoorType;

    BDLocation(int locType, double latitude, double longitude, Address address) {
        this(locType, latitude, longitude, address, null);
    }

    BDLocation(int locType, double latitude, double longitude, Address address, String coorType) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
        mCoorType = coorType;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The address, or null when the fix has none. */
    public Address getAddress() {
        return mAddress;
    }

    /** The city code of the address, or null. */
    public String getCityCode() {
        return mAddress != null ? mAddress.cityCode : null;
    }

    /** The administrative division code of the address's district (e.g. "331002"), or null. */
    public String getAdCode() {
        return mAddress != null ? mAddress.adcode : null;
    }

    /**
     * The coordinate system of the position, as set with
     * {@link LocationClientOption#setCoorType(String)} (e.g. "bd09ll"), or null when unknown.
     */
    public String getCoorType() {
        return mCoorType;
    }
}

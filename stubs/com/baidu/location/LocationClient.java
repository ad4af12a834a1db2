// Stand-in for the outside library Baidu Location SDK (class LocationClient): a small working
// replacement written from this app's callers. The Baidu location service cannot run here: the
// position reported is the one named by the Java system properties standin.location.lat,
// standin.location.lng (degrees) and standin.location.address (optional, the full address). When
// latitude or longitude is unset or not a number the fix reports BDLocation.TypeCriteriaException
// (no position). The parts of the address may be given as well (all optional):
// standin.location.city, standin.location.district, standin.location.street,
// standin.location.streetNumber and standin.location.adCode (the district's administrative
// division code, e.g. 331002).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers location fixes to the registered listeners on the main looper. After {@link #start()}
 * a first fix is delivered at once (posted); with a scan span of
 * {@link LocationClientOption#MIN_SCAN_SPAN} ms or more further fixes follow every scan span
 * until {@link #stop()}. {@link #requestLocation()} asks for one extra fix while started.
 * The properties are read again for every fix.
 */
public class LocationClient {
    public static final String PROPERTY_LAT = "standin.location.lat";
    public static final String PROPERTY_LNG = "standin.location.lng";
    public static final String PROPERTY_ADDRESS = "standin.location.address";
    public static final String PROPERTY_CITY = "standin.location.city";
    public static final String PROPERTY_DISTRICT = "standin.location.district";
    public static final String PROPERTY_STREET = "standin.location.street";
    public static final String PROPERTY_STREET_NUMBER = "standin.location.streetNumber";
    public static final String PROPERTY_AD_CODE = "standin.location.adCode";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mListeners = new ArrayList<Object>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScanTask = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            deliver();
            if (mOption.scanSpan >= LocationClientOption.MIN_SCAN_SPAN) {
                mMainHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    private final Runnable mSingleTask = new Runnable() {
        @Override
        public void run() {
            if (mStarted) {
                deliver();
            }
        }
    };

    /** The context is not needed by the stand-in, but must be given as for the real client. */
    public LocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        addListener(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        addListener(listener);
    }

    private void addListener(Object listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Replaces the settings; a running client uses the new scan span from its next fix. */
    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    /** Starts delivering fixes; does nothing when already started. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMainHandler.post(mScanTask);
    }

    /** Stops delivering fixes; fixes not yet delivered are dropped. */
    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mScanTask);
        mMainHandler.removeCallbacks(mSingleTask);
    }

    /** Asks for one more fix now; ignored when the client is not started. */
    public void requestLocation() {
        if (mStarted) {
            mMainHandler.post(mSingleTask);
        }
    }

    private void deliver() {
        BDLocation location = readLocation();
        location = new BDLocation(location.getLocType(), location.getLatitude(),
                location.getLongitude(), mOption.isNeedAddress ? location.getAddress() : null,
                mOption.coorType);
        for (Object listener : new ArrayList<Object>(mListeners)) {
            if (listener instanceof BDLocationListener) {
                ((BDLocationListener) listener).onReceiveLocation(location);
            } else {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            }
        }
    }

    /** The fix named by the system properties. */
    static BDLocation readLocation() {
        double lat = parse(System.getProperty(PROPERTY_LAT));
        double lng = parse(System.getProperty(PROPERTY_LNG));
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return new BDLocation(BDLocation.TypeCriteriaException, BDLocation.INVALID_COORDINATE,
                    BDLocation.INVALID_COORDINATE, null);
        }
        String text = part(PROPERTY_ADDRESS);
        String city = part(PROPERTY_CITY);
        String district = part(PROPERTY_DISTRICT);
        String street = part(PROPERTY_STREET);
        String streetNumber = part(PROPERTY_STREET_NUMBER);
        String adCode = part(PROPERTY_AD_CODE);
        Address address = null;
        if (text != null || city != null || district != null || street != null
                || streetNumber != null || adCode != null) {
            address = new Address(text, city, null, district, street, streetNumber, adCode);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, address);
    }

    /** The trimmed value of a system property, or null when unset or blank. */
    private static String part(String name) {
        String value = System.getProperty(name);
        return value != null && value.trim().length() > 0 ? value.trim() : null;
    }

    private static double parse(String value) {
        if (value == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}

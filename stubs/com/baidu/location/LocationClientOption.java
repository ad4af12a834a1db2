// Stand-in for the outside library Baidu Location SDK (class LocationClientOption): a small working
// replacement written from this app's callers.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}.
 */
public class LocationClientOption {
    /** Below this scan span (ms) the client gives a single fix per start. */
    public static final int MIN_SCAN_SPAN = 1000;

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress = true;

    public LocationClientOption() {
    }

    /** Whether GPS may be used (recorded only: the stand-in has no GPS). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Coordinate system of the fixes, e.g. "bd09ll". The stand-in reports the configured
     * coordinates as they are, so they must be given in this system.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Interval between fixes in ms: {@link #MIN_SCAN_SPAN} or more gives a fix every interval
     * while started; less gives one fix per start or request.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Whether the fixes carry an address ({@link BDLocation#getAddress()}); false drops it. Unlike
     * the real SDK the stand-in's default is true: it reports whatever address the run supplies.
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}

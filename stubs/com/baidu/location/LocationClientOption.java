// Stand-in for the outside library Baidu Location SDK (class LocationClientOption): a small working
// replacement written from this app's callers.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}.
 */
public class LocationClientOption {
    /** Below this scan span (ms) the client gives a single fix per start. */
    public static final int MIN_SCAN_SPAN = 1000;

    /** Which sources the real SDK locates with; the stand-in only records the choice. */
    public enum LocationMode {
        /** GPS and network (the default). */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress = true;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean isNeedAltitude;
    boolean autoNotify;
    int autoNotifyMaxInterval;
    int autoNotifyMinDistance;
    int autoNotifyMinTimeInterval;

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

    /** The sources to locate with (recorded only: the stand-in's fixes come from settings). */
    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode != null ? locationMode : LocationMode.Hight_Accuracy;
    }

    /**
     * Whether the fixes carry a description of the place (recorded only: the stand-in has no
     * place descriptions).
     */
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    /** Whether the fixes carry nearby points of interest (recorded only: the stand-in has none). */
    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    /** Whether the fixes carry the device's heading (recorded only: the stand-in has no sensors). */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    /**
     * Whether a fix is reported on every GPS update (recorded only: the stand-in reports by scan
     * span alone).
     */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    /**
     * Whether the real SDK's location service outlives the app's process (recorded only: the
     * stand-in runs no service).
     */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    /**
     * Whether the real SDK leaves its crash reports uncollected (recorded only: the stand-in
     * collects none).
     */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    /** Whether the fixes carry an altitude (recorded only: the stand-in has no altitude). */
    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }

    /**
     * Lets the real SDK report a fix when the position changes rather than every scan span, with
     * its default limits (recorded only: the stand-in reports by scan span alone).
     */
    public void setOpenAutoNotifyMode() {
        this.autoNotify = true;
    }

    /**
     * Same as {@link #setOpenAutoNotifyMode()} with the limits: at most maxInterval ms between
     * fixes, a move of at least minDistance metres, at least minTimeInterval ms between fixes
     * (recorded only).
     */
    public void setOpenAutoNotifyMode(int maxInterval, int minDistance, int minTimeInterval) {
        this.autoNotify = true;
        this.autoNotifyMaxInterval = maxInterval;
        this.autoNotifyMinDistance = minDistance;
        this.autoNotifyMinTimeInterval = minTimeInterval;
    }
}

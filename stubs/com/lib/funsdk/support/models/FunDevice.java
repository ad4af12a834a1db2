// Stand-in for the outside library FunSDK (class FunDevice, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers. It only holds the device's
// values; no device functions are provided.
package com.lib.funsdk.support.models;

/**
 * One camera known to the SDK, made by FunSupport.buildTempDeivce. The caller fills in the
 * display name and the login before opening it.
 */
public class FunDevice {
    /** Name shown for the device. */
    public String devName;
    /** User name and password the device is logged in with. */
    public String loginName;
    public String loginPsw;
    /** Serial number (the IMEI the app stores) this record answers for in a status report. */
    public String devMac;
    /** Whether the device can be reached; STATUS_UNKNOWN until a status request is answered. */
    public FunDevStatus devStatus = FunDevStatus.STATUS_UNKNOWN;

    private final FunDevType devType;
    private final String devSn;

    public FunDevice(FunDevType devType, String devSn) {
        this.devType = devType;
        this.devSn = devSn;
        this.devMac = devSn;
    }

    /** The device's serial number. */
    public String getDevSn() {
        return devSn;
    }

    public FunDevType getDevType() {
        return devType;
    }
}

// Stand-in for the outside library FunSDK (class FunDevStatus, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers.
package com.lib.funsdk.support.models;

/**
 * Whether a camera can be reached, as reported in {@link FunDevice#devStatus} to
 * OnFunDeviceListener.onDeviceStatusChanged.
 */
public enum FunDevStatus {
    /** Not asked yet, or no answer so far. */
    STATUS_UNKNOWN,
    /** The device answered and can be opened. */
    STATUS_ONLINE,
    /** The device could not be reached. */
    STATUS_OFFLINE
}

// Stand-in for the outside library FunSDK (class FunLoginType, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers.
package com.lib.funsdk.support.models;

/**
 * How the SDK reaches the cameras; set with FunSupport.setLoginType.
 */
public enum FunLoginType {
    /** Devices are reached by serial number with locally stored credentials, without an account. */
    LOGIN_BY_LOCAL
}

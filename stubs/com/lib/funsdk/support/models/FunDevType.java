// Stand-in for the outside library FunSDK (class FunDevType, a camera vendor SDK that cannot run
// here): a small working replacement written from this app's callers.
package com.lib.funsdk.support.models;

/**
 * Kinds of device the SDK handles.
 */
public enum FunDevType {
    /** An ordinary monitoring camera. */
    EE_DEV_NORMAL_MONITOR
}

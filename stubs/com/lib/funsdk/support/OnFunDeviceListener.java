// Stand-in for the outside library FunSDK (interface OnFunDeviceListener, a camera vendor SDK that
// cannot run here): a small working replacement written from this app's callers.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

/**
 * Device events of {@link FunSupport}, registered with
 * {@link FunSupport#registerOnFunDeviceListener(OnFunDeviceListener)}. Every call comes on the main
 * thread.
 */
public interface OnFunDeviceListener {

    /** The list of the account's devices changed. */
    void onDeviceListChanged();

    /**
     * The answer to FunSupport.requestDeviceStatus: funDevice.devMac is the serial number that was
     * asked about and funDevice.devStatus its status.
     */
    void onDeviceStatusChanged(FunDevice funDevice);

    void onDeviceAddedSuccess();

    void onDeviceAddedFailed(Integer errCode);

    void onDeviceRemovedSuccess();

    void onDeviceRemovedFailed(Integer errCode);

    /** The list of devices found as access points changed. */
    void onAPDeviceListChanged();

    /** The list of devices found on the local network changed. */
    void onLanDeviceListChanged();
}

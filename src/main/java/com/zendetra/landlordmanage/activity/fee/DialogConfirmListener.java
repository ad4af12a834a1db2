package com.zendetra.landlordmanage.activity.fee;

/**
 * Gets what the user confirmed in one of the fee pickers of this package. What result is depends
 * on the picker; each one's class comment says.
 */
public interface DialogConfirmListener {

    void confirm(Object result);
}

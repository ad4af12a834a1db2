/*
 * Callback contract whose two methods mirror an Activity's result and permission-result callbacks,
 * passing request codes, result codes and arrays through unchanged.
 */
package com.zendetra.landlordmanage.utils;

import android.content.Intent;
import android.support.annotation.NonNull;

public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
    void onTabRequestPermissionsResult(int requestCode, @NonNull String permissions[],@NonNull int[] grantResults);
}

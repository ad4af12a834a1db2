/*
 * Empty screen: it only runs the base activity's creation and sets no layout.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;

import com.zendetra.landlordmanage.BaseActivity;

public class MyFavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

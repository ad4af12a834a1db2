/*
 * An activity whose onCreate only shows the activity_cameras360_bind layout and registers itself
 * with the application after the base setup.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

public class ActivityCameras360Bind extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameras360_bind);
		BaseApplication.getInstance().addActivity(this);
	}

}

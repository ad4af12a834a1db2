/*
 * Shows the stored user's profile fields in labelled rows, read once at creation from the record
 * returned by User.getUserDataForSharedPreferences.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutRight;

public class PersonalInfoActivity extends BaseActivity {
	PersonalInfoActivity mContext = this;
	private TextViewLinearLayoutRight my_name;
	private TextViewLinearLayoutRight my_sex;
	private TextViewLinearLayoutRight my_department;
	private TextViewLinearLayoutRight my_mobile;
	private TextViewLinearLayoutRight my_email;
	private TextViewLinearLayoutRight my_birthday;
	private ImageView iv_head;
	private ImageLoader mImageLoader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personl_info);
		BaseApplication.getInstance().addActivity(this);
		initTitle("个人信息");

		my_name = (TextViewLinearLayoutRight) findViewById(R.id.my_name);
		my_sex = (TextViewLinearLayoutRight) findViewById(R.id.my_sex);
		my_department = (TextViewLinearLayoutRight) findViewById(R.id.my_department);
		my_mobile = (TextViewLinearLayoutRight) findViewById(R.id.my_mobile);
		my_email = (TextViewLinearLayoutRight) findViewById(R.id.my_email);
		my_birthday = (TextViewLinearLayoutRight) findViewById(R.id.my_birthday);

		iv_head = (ImageView) findViewById(R.id.iv_head);
		mImageLoader = new ImageLoader(mContext);
		init();
	}

	/**
	 * Reads the stored user once on creation; the screen does not reload if the stored record
	 * changes later.
	 */
	private void init() {
		Userdata data = User.getUserDataForSharedPreferences(mContext);
		setInfo(data);
	}

	/**
	 * A null record leaves every row as defined in the layout. The sex code is mapped through
	 * SexEnums.getByKey to its display value; an unknown code leaves that row unset while the
	 * other rows still fill.
	 */
	private void setInfo(Userdata data) {
		if (data != null) {
			my_name.setText(data.getName());
			SexEnums sex = SexEnums.getByKey(data.getSex());
			if (sex != null) {
				my_sex.setText(sex.getValue());
			}
			my_department.setText(data.getOrgName());
			my_mobile.setText(data.getMobile());
			my_email.setText(data.getEmail());
			my_birthday.setText(data.getBirthDay());
		}
	}
}

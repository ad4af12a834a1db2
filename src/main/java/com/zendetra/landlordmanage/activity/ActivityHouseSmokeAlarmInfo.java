/*
 * Reads an alarm id and a serialized SmokeAlarmInfo "data" extra from the intent.
 * SmokeDetailThread, when started, sends request code 003003 with a SmokeInfo carrying that id,
 * and its reply reaches smokeDetailHandler through handlerCallback, which parses code 200 into
 * mSmokeAlarmInfo and shows the server message for code 300.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.HttpUtil;

/**
 * 烟感报警明细
 */
public class ActivityHouseSmokeAlarmInfo extends BaseActivity {
	/**
	 * Activity reference used as the Context for reading stored user data inside the background
	 * thread.
	 */
	ActivityHouseSmokeAlarmInfo mContext = this;

	private String id;

	private SmokeAlarmInfo mSmokeAlarmInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);

		init();
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			SmokeAlarmInfo serializable = (SmokeAlarmInfo) bundle.getSerializable("data");
			if (StringUtils.isNotBlank(id)) {
			}
		}
	}

	Handler smokeDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:

				String result = bundle.getString("result");

				mSmokeAlarmInfo = (SmokeAlarmInfo) stringToJsonObject(result, new TypeToken<SmokeAlarmInfo>() {
				}.getType());
				if (mSmokeAlarmInfo != null) {
				}

				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	class SmokeDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a logged-in user the thread returns without sending anything, so the
				// handler receives no message.
				if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
					return;
				}
				SmokeInfo model = new SmokeInfo();
				model.setId(id);

				StringBuilder parameter = createRequestParameter("003003", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				// Exceptions are only printed, so a failed request leaves mSmokeAlarmInfo
				// unchanged and shows nothing to the user.
				handlerCallback(smokeDetailHandler, result);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

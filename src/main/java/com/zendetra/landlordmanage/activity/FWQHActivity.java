/*
 * Lets the user pick one of three server addresses from Constant and, on confirm, saves the chosen
 * one under "IpAddress" in the "Post_url" preferences. The three CheckedTextViews act as a radio
 * group: onCreate sets their starting state from Constant.getHTTP_POST_IP(), and handler_enter
 * reads it. If no user string is stored under "data"/"user", confirming saves the address and
 * closes the screen. Otherwise it also sets the POST entry by user type, clears the saved user,
 * sends a logout request from a background LogoutThread and reopens SelectUserTypeActivity after
 * closing the other activities.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.CrjUser;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;

public class FWQHActivity extends BaseActivity
{
	/**
	 * Holds this activity as the Context for preference reads and the restart intent.
	 */
	FWQHActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_fwqh);

		TextView enter = (TextView) findViewById(R.id.tv_enter);
		enter.setVisibility(View.VISIBLE);

		checkbox_ip_default = (CheckedTextView) findViewById(R.id.checkbox_ip_60);
		checkbox_ip_default.setText(Constant.HTTP_POST_IP_DEFAULT);
		checkbox_ip_default.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping toggles this box. When it turns on, the other two are cleared first, so
				// at most one stays checked. Tapping a checked box clears it and leaves none
				// checked.
				boolean isCheck = !checkbox_ip_default.isChecked();
				if (isCheck)
				{
					checkbox_ip_default1.setChecked(false);
					checkbox_ip_default2.setChecked(false);
				}
				checkbox_ip_default.setChecked(isCheck);
			}
		});

		checkbox_ip_default1 = (CheckedTextView) findViewById(R.id.checkbox_ip_android);
		checkbox_ip_default1.setText(Constant.HTTP_POST_IP_DEFAULT_1);
		checkbox_ip_default1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same exclusive toggle as the first box: turning this one on clears the other
				// two.
				boolean isCheck = !checkbox_ip_default1.isChecked();
				if (isCheck)
				{
					checkbox_ip_default.setChecked(false);
					checkbox_ip_default2.setChecked(false);
				}
				checkbox_ip_default1.setChecked(isCheck);
			}
		});

		checkbox_ip_default2 = (CheckedTextView) findViewById(R.id.checkbox_ip_dx);
		checkbox_ip_default2.setText(Constant.HTTP_POST_IP_DEFAULT_2);
		checkbox_ip_default2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same exclusive toggle: turning this box on clears the first two.
				boolean isCheck = !checkbox_ip_default2.isChecked();
				if (isCheck)
				{
					checkbox_ip_default.setChecked(false);
					checkbox_ip_default1.setChecked(false);
				}
				checkbox_ip_default2.setChecked(isCheck);
			}
		});

		// Pre-checks the box whose address equals the current one. If none match, all three start
		// unchecked and the user must choose before confirming.
		String selectedIp = Constant.getHTTP_POST_IP();
		if (TextUtils.equals(selectedIp, Constant.HTTP_POST_IP_DEFAULT))
		{
			checkbox_ip_default.setChecked(true);
		}
		else if (TextUtils.equals(selectedIp, Constant.HTTP_POST_IP_DEFAULT_1))
		{
			checkbox_ip_default1.setChecked(true);
		}
		else if (TextUtils.equals(selectedIp, Constant.HTTP_POST_IP_DEFAULT_2))
		{
			checkbox_ip_default2.setChecked(true);
		}
	}

	CheckedTextView checkbox_ip_default;
	CheckedTextView checkbox_ip_default1;
	CheckedTextView checkbox_ip_default2;

	/**
	 * Confirms the selection. With no box checked it shows a toast and returns, leaving the screen
	 * open and nothing saved.
	 */
	public void handler_enter(View view)
	{
		if (!checkbox_ip_default.isChecked() && !checkbox_ip_default1.isChecked() && !checkbox_ip_default2.isChecked())
		{
			toast("请选择一个作为当前使用的服务地址");
			return;
		}
		// A blank stored user string means nobody is logged in, so this branch saves the address
		// and closes the screen.
		if (StringUtils.isBlank(SharedPreferenceUtils.getString(mContext, "data", "user", "")))//没有登陆
		{
			// The if/else chain saves the first checked box; the listeners keep at most one
			// checked.
			if (checkbox_ip_default.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT);
			}
			else if (checkbox_ip_default1.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT_1);
			}
			else if (checkbox_ip_default2.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT_2);
			}
			String result = SharedPreferenceUtils.getString(mContext, "data", "user", "");
			if (StringUtils.isNotBlank(result))
			{
				Type type = new TypeToken<UserBean>()
				{
				}.getType();
				UserBean bean = (UserBean) stringToJsonObject(result, type);
				// A user type of 1 selects the H entry and 2 selects the T entry; any other value
				// leaves HTTP_POST_URL unchanged.
				switch (bean.getUserType())
				{
					case 1://H
						Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_H();//初始化POST入口
						break;
					case 2://T
						Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_T();//初始化POST入口
						finish();
						break;
				}
			}
			finish();
		}
		else
		{
			if (checkbox_ip_default.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT);
			}
			else if (checkbox_ip_default1.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT_1);
			}
			else if (checkbox_ip_default2.isChecked())
			{
				SharedPreferenceUtils.saveString(BaseApplication.getInstance(), "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT_2);
			}
			String result = SharedPreferenceUtils.getString(mContext, "data", "user", "");
			if (StringUtils.isNotBlank(result))
			{
				Type type = new TypeToken<UserBean>()
				{
				}.getType();
				UserBean bean = (UserBean) stringToJsonObject(result, type);
				switch (bean.getUserType())
				{
					case 1://H
						Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_H();//初始化POST入口
						break;
					case 2://T
						Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_T();//初始化POST入口
						finish();
						break;
				}
			}
			// Logged-in branch: the stored userGuid is emptied before logging out.
			CrjUser.init_SharedPreferences(mContext);
			CrjUser.preferences.edit().putString("userGuid", "").commit();
			// The user and its device token are taken here, before the saved user string is
			// emptied below.
			UserBean me = BaseApplication.getInstance().getUser_2();
			// The logout POST does network I/O, so it runs on its own thread and does not hold up
			// this screen; its reply is only logged.
			new Thread(new LogoutThread(me.getDeviceToken())).start();
			SharedPreferenceUtils.saveString(mContext, "data", "user", "");
			startActivity(new Intent(mContext, SelectUserTypeActivity.class));
			// Sends the user back to SelectUserTypeActivity with the earlier activities and this
			// one closed.
			BaseApplication.getInstance().finishAllActivity();
			finish();
		}
	}

	/**
	 * Runnable that posts a logout request carrying the device token to
	 * Constant.getHTTP_POST_URL().
	 */
	class LogoutThread implements Runnable
	{
		private String deviceToken;

		@Override
		public void run()
		{
			try
			{
				Userdata data = new Userdata();
				data.setDeviceToken(deviceToken);
				String appid = "";
				UserBean user = BaseApplication.getInstance().getUser_2();
				// The appid follows the user type: 1 gives "100010", 2 gives "100016", and any
				// other type sends an empty appid.
				if (user.getUserType() == 1)//房东
				{
					appid = "100010";
				}
				else if (user.getUserType() == 2)//租客
				{
					appid = "100016";
				}
				StringBuilder parameter = createRequestParameter(appid, data);
				// Any exception, including a failed post, is caught and printed here, so a logout
				// failure never reaches the UI.
				String respone = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				Log.w("LOGOUT", respone);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public LogoutThread(String deviceToken)
		{
			this.deviceToken = deviceToken;
		}

	}
}

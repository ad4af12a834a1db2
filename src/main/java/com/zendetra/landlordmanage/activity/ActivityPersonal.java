/*
 * Shows the signed-in user's name, mobile, sex and organisation read from saved preferences, and
 * offers password change and logout. Logout goes through a confirm dialog: handler_exit opens it,
 * and handler_enter overwrites the saved user with an empty Userdata, clears User.isLogin,
 * finishes this screen and opens the login screen. Password change has two paths:
 * handler_changepwd opens PwdChangeActivity, while showChangepwd inflates an in-page dialog. In
 * that dialog, handler_submit validates three fields and starts ChangePwdThread, which posts its
 * reply to changePwdHandler.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutRight;

/***
 * 个人中心
 */
public class ActivityPersonal extends BaseActivity{

	ActivityPersonal mContext = ActivityPersonal.this;

	private TextViewLinearLayoutRight my_name;
	private TextViewLinearLayoutRight my_mobile;
	private TextViewLinearLayoutRight my_sex;
	private TextViewLinearLayoutRight my_area;

	/**
	 * Built by showChangepwd. handler_submit looks up its fields through rl_show_change_pwd, so
	 * showChangepwd must run first.
	 */
	protected Dialog dialog_show_change_pwd;
	protected LinearLayout rl_show_change_pwd;

	/**
	 * Filled by handler_submit on the main thread and read by ChangePwdThread when it builds the
	 * request.
	 */
	private String oldpwd;
	private String newpwd;
	private String pwd;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personal);
		BaseApplication.getInstance().addActivity(this);
		my_name = (TextViewLinearLayoutRight)findViewById(R.id.my_name);
		my_mobile = (TextViewLinearLayoutRight)findViewById(R.id.my_mobile);
		my_sex = (TextViewLinearLayoutRight)findViewById(R.id.my_sex);
		my_area = (TextViewLinearLayoutRight)findViewById(R.id.my_area);
		initTitle(R.string.title_userinfo);
		init();
	}

	private void init(){
		Userdata data = getUserDataForSharedPreferences(mContext);
		if(data != null){
			my_name.setText(data.getName());
			my_mobile.setText(data.getMobile());
			// Maps the stored sex key to its display text; an unknown key leaves the sex row
			// unchanged.
			SexEnums sexenums = SexEnums.getByKey(data.getSex());
			if(sexenums != null){
				my_sex.setText(sexenums.getValue());
			}
			my_area.setText(data.getOrgName());
		}
	}

	public void handler_changepwd(View v){
		ChangeActivityFunc.enter_activity_slide(mContext, PwdChangeActivity.class);
	}

	public void handler_submit(View v){
		EditTextLinearLayout my_oldpwd =   (EditTextLinearLayout) rl_show_change_pwd.findViewById(R.id.my_oldpwd);
		EditTextLinearLayout my_pwd =   (EditTextLinearLayout) rl_show_change_pwd.findViewById(R.id.my_pwd);
		EditTextLinearLayout my_newpwd =   (EditTextLinearLayout) rl_show_change_pwd.findViewById(R.id.my_newpwd);
		oldpwd = my_oldpwd.getText();
		pwd = my_pwd.getText();
		newpwd = my_newpwd.getText();
		// Checks run in order and stop at the first failure, so only one toast appears; a blank
		// old password is reported even if the other two fields also fail.
		if(StringUtils.isBlank(oldpwd)){
			toast("请输入旧密码");
			return;
		}
		if(StringUtils.isBlank(pwd)){
			toast("请输入新密码");
			return;
		}
		if(StringUtils.isBlank(newpwd)){
			toast("请输入确认密码");
			return;
		}
		// pwd is the new password and newpwd is its confirmation. Both are sent along with the old
		// password.
		if(!pwd.equals(newpwd)){
			toast("确认密码与新密码不一致！");
			return;
		}
		new Thread(new ChangePwdThread()).start();
	}

	Handler changePwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("修改成功");
				// Only success closes the password dialog, so the user can correct the input after
				// a 300 error.
				dialog_show_change_pwd.dismiss();
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	class ChangePwdThread implements Runnable {
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id nothing is sent and no message reaches
				// changePwdHandler. Exceptions are only printed, with no message posted.
				if(userdata !=null && StringUtils.isNotBlank(userdata.getUserid())){
					Userdata user = new Userdata();
					user.setPwd(pwd);
					user.setNewPwd(newpwd);
					user.setOldPwd(oldpwd);
					user.setId(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("800001", user);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(changePwdHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handler_exit(View v){
		enter_cancel_dialog(mContext, "是否退出当前用户");
	}

	public void handler_cancel(View v){
		dialog_enter_cancel.dismiss();
	}

	public void handler_enter(View v){
		dialog_enter_cancel.dismiss();
		// Saving a fresh Userdata replaces the stored login with one whose fields are unset.
		Userdata data = new Userdata();
		setUserDataToSharedPreferences(mContext, data);
		User.isLogin = false;
		// finish runs before the login screen starts, so pressing back from login does not return
		// to this screen.
		finish();
		ChangeActivityFunc.enter_activity_slide(mContext, LandlordLoginActivity.class);
	}

	@SuppressLint("InflateParams")
	protected void showChangepwd() {
		rl_show_change_pwd = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_change_pwd, null);
		dialog_show_change_pwd = new Dialog(mContext, R.style.AlertDialog);
		dialog_show_change_pwd.setContentView(rl_show_change_pwd);
		dialog_show_change_pwd.show();
	}

}

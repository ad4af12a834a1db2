/*
 * Shows the landlord's personal-centre tab page. It hides the back control, sets the title, and
 * fills the name label from the user that BaseApplication.getUser_2 returns. Row taps open other
 * screens through ChangeActivityFunc's slide transition. The duty label is always set to an empty
 * string. The name label is left unchanged when the user is null or the name is blank.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

public class LandlordPersonalActivity extends BaseActivity {

	LandlordPersonalActivity mContext = this;
	private TextView tv_duty;
	private TextView tv_name;
	private ImageView iv_head;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landlord_personal);
		BaseApplication.getInstance().addActivity(this);
		initView();
	}


	private void initView(){
		// This page is embedded as a tab by LandlordTabActivity, whose own back-key handling exits
		// the app.
		findViewById(R.id.ll_back).setVisibility(View.GONE);
		mImageLoader = new ImageLoader(mContext);
		tv_duty = (TextView)findViewById(R.id.tv_duty);
		tv_name = (TextView)findViewById(R.id.tv_name);
		iv_head = (ImageView)findViewById(R.id.iv_head);
		initTitle("个人中心");
		// 从本地保存的用户信息取值
		UserBean user_2 = BaseApplication.getInstance().getUser_2();
		// When getUser_2 returns null, both labels are left as inflated.
		if (null != user_2){
			String duty = "";
			tv_duty.setText(duty);
			if (StringUtils.isNotBlank(user_2.getName())){
				tv_name.setText(user_2.getName());
			}
		}
		
	}
	
	//修改基本信息
	public void handler_personalinfo(View v){
		
		ChangeActivityFunc.enter_activity_slide(mContext, ActivityPersonal.class);
	}

	public void handler_setting(View v){
		ChangeActivityFunc.enter_activity_slide(mContext, SettingActivity.class);
	}
	
	//意见反馈
	public void handler_feed(View v){
		
		ChangeActivityFunc.enter_activity_slide(mContext, FeedBackActivity.class);
	}
	
	//服务协议
	public void handler_protocol(View v){
		ChangeActivityFunc.enter_activity_slide(mContext, ProtocolActivity.class);
	}
	
	//联系我们
	public void handler_contact(View v){
		
		ChangeActivityFunc.enter_activity_slide(mContext, ContactUsActivity.class);
	}
	
}

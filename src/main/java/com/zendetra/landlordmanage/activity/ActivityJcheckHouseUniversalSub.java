/*
 * Builds a survey form for one house. The question items fetched under code "002004" each get a
 * radio-group row, and the answers are posted back with the house id under code "002003". The
 * address and house id come from intent extras, and the item list loads once on a background
 * thread as soon as the screen opens. Each row's radio listener writes into the same
 * JuniversalItem objects held in mList, so the submit thread sends whatever answers were picked,
 * with yes as the default.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.JcheckRecord;
import com.zendetra.landlordmanage.bean.JuniversalItem;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ActivityJcheckHouseUniversalSub extends BaseActivity {

	ActivityJcheckHouseUniversalSub mContext = this;
	
	private LinearLayout ll_item;
	private TextView tv_address;
	
	/**
	 * Replaced, not filled, when items arrive. setItem and the radio listeners change its
	 * elements, and JuniversalSubThread sends it as it stands.
	 */
	private List<JuniversalItem> mList = new ArrayList<JuniversalItem>();
	
	private String address;
	private String houseId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_jcheck_house_universal_sub);
		BaseApplication.getInstance().addActivity(this);
		initTitle("用户熟悉度调查");
		tv_address = (TextView)findViewById(R.id.tv_address);
		ll_item = (LinearLayout)findViewById(R.id.ll_item);
		init();
	}
	
	private void init(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			address = bundle.getString("address");
			houseId = bundle.getString("houseId");
			if(StringUtils.isNotBlank(address)){
				tv_address.setText(address);
			}
		}
		// The item request does not use houseId, so it starts whether or not extras were present.
		new Thread(new PointListThread()).start();
	}
	
	public void handler_submit(View v){
		// The submit sends whatever mList holds at that moment; before the items arrive that is
		// the empty initial list.
		LoadDialog.show(mContext);
		new Thread(new JuniversalSubThread()).start();
	}

	Handler pointListHandler = new Handler() {
        @SuppressLint("InflateParams")
		@Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	switch(msg.what){
	        	case 200:
	        		String result =  bundle.getString("result");
	        		// The previous list object is emptied before mList is rebound to the parsed
	        		// list.
	        		mList.clear();
	        		mList = (List<JuniversalItem>)stringToJsonObject(result,new TypeToken<List<JuniversalItem>>() {}.getType());
    				if(ObjectUtil.isNotEmpty(mList)){
    					// Each item gets its own row, appended to ll_item in reply order.
    					for (JuniversalItem model : mList) {
							setItem(ll_item, model);
						}
    				}
	        		break;
	        	case 300:
	        		String msgs = bundle.getString("msg");
	        		toast(msgs);
	        		break;
        	}
        }
    };
    
    Handler juniversalSubHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	LoadDialog.dismiss();
        	Bundle bundle = msg.getData();
        	switch(msg.what){
	        	case 200:
	        		toast("提交成功！");
					// Result code 69 tells the caller the survey was submitted.
					setResult(69);
	            	finish();
	        		break;
	        	case 300:
	        		String msgs = bundle.getString("msg");
	        		toast(msgs);
	        		break;
        	}
        }
    };
    
    /**
     * Fetches the survey items with an empty base request. With no stored user, or on an
     * exception, it ends without a message and no rows appear.
     */
    class PointListThread implements Runnable {
    	@Override
    	public void run() {
    		try {
    			Userdata userdata = getUserDataForSharedPreferences(mContext);
    			if (userdata == null || !StringUtils.isNotBlank(userdata.getUserid())) {
    				return;
    			}
    			RequestBase baseRequest = new RequestBase();
    			StringBuilder parameter = createRequestParameter("002004", baseRequest);
    			String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
    			handlerCallback(pointListHandler,result);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    class JuniversalSubThread implements Runnable {
    	@Override
    	public void run() {
    		try {
    			Userdata userdata = getUserDataForSharedPreferences(mContext);
    			if (userdata == null || !StringUtils.isNotBlank(userdata.getUserid())) {
    				// Unlike the item load, a missing user is reported, so the loading dialog
    				// shown by handler_submit gets dismissed.
    				sendSubmitFailure();
    				return;
    			}
    			JcheckRecord houseQuality = new JcheckRecord();
    			houseQuality.setHouseId(houseId);
    			houseQuality.setJuiList(mList);
    			StringBuilder parameter = createRequestParameter("002003", houseQuality);
    			String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
    			handlerCallback(juniversalSubHandler,result);
    		} catch (Exception e) {
    			e.printStackTrace();
    			sendSubmitFailure();
    		}
    	}
    }
    
    /**
     * Posts what 300 with a fixed failure text in the message's data Bundle; the handler dismisses
     * the dialog and shows that text as a toast.
     */
    private void sendSubmitFailure() {
    	Message message = juniversalSubHandler.obtainMessage(300);
    	message.getData().putString("msg", "提交失败");
    	juniversalSubHandler.sendMessage(message);
    }
    
    /**
	 * 设置动态指标项
	 * @param ll_layout
	 * @param houseUniversal
	 */
	@SuppressLint("InflateParams")
	private void setItem(LinearLayout ll_layout,final JuniversalItem houseUniversal){
		// Each item starts answered with YES's key, so unanswered questions are submitted as yes.
		houseUniversal.setResult(YesNoEnums.YES.getKey());
		final LinearLayout ll_LinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_universal_sub_rb, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 15 top and bottom margins do not scale with screen
		// density.
		layoutParams.setMargins(0, 15, 0, 15);
		ll_LinearLayout.setLayoutParams(layoutParams);
		
		RadioGroup rg_item = (RadioGroup)ll_LinearLayout.findViewById(R.id.rg_item);
		rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's tag becomes the item's result, so each button in
				// item_universal_sub_rb needs a String tag for this cast.
				RadioButton rb = (RadioButton)ll_LinearLayout.findViewById(checkedId);
				String tag = (String)rb.getTag();
				houseUniversal.setResult(tag);
			}
		});
		TextView tv_content = (TextView)ll_LinearLayout.findViewById(R.id.tv_content);
		tv_content.setText(houseUniversal.getContent());
		ll_layout.addView(ll_LinearLayout);
	}
    
}

/*
 * Shows one house quality inspection record, whose id and address arrive as intent extras. On
 * start it reads the structure and property code lists from CommonInfo and fetches any that come
 * back empty, then fetches the record itself. Each request runs on its own thread and posts its
 * reply to a Handler, which updates the views on the UI thread. The three replies can arrive in
 * any order. So the record handler looks codes up in whatever lists are loaded, and each list
 * handler looks the code up again if the record has already arrived. The record's flat item list
 * is rebuilt into a tree by parent id and drawn as nested views, with a read-only radio row for
 * each leaf result.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.HouseQuality;
import com.zendetra.landlordmanage.bean.HouseQualityItem;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.HouseQualityLevelEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.List;

/*
 * 房屋质量检查详情页面
 */
public class ActivityHouseQualityDetail extends BaseActivity{
	
	ActivityHouseQualityDetail mContext = this;
	private String address;
	private String id;
	private TextView tv_address;
	private TextViewLinearLayoutLeft my_nature,my_housestructure,my_size,my_floor,my_name,my_mobile;
	private TextView tv_content;
	private LinearLayout ll_item;
	
	/**
	 * Code-to-name tables for the structure and property fields; the list handlers refill them in
	 * place with clear and addAll.
	 */
	private List<HouseQualityItem> mList = new ArrayList<>();
	private List<CommonSort> mHouseStructureList = new ArrayList<>();
	private List<CommonSort> mHousePropertyList = new ArrayList<>();
	/**
	 * Kept after parsing so a list reply that arrives after the record can still set its label.
	 */
	private HouseQuality mHouseQuality;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_quality_detail);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房屋质量检查");
		tv_address = (TextView)findViewById(R.id.tv_address);
		my_nature = (TextViewLinearLayoutLeft)findViewById(R.id.my_nature);
		my_housestructure = (TextViewLinearLayoutLeft)findViewById(R.id.my_housestructure);
		my_size = (TextViewLinearLayoutLeft)findViewById(R.id.my_size);
		my_floor = (TextViewLinearLayoutLeft)findViewById(R.id.my_floor);
		my_name = (TextViewLinearLayoutLeft)findViewById(R.id.my_name);
		my_mobile = (TextViewLinearLayoutLeft)findViewById(R.id.my_mobile);
		tv_content = (TextView)findViewById(R.id.tv_content);
		ll_item = (LinearLayout)findViewById(R.id.ll_item);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// An empty result from CommonInfo triggers a network fetch; until that reply arrives,
		// lookups in this list find nothing.
		mHouseStructureList = CommonInfo.getCommonSortList(mContext,"housestructure");
		if(ObjectUtil.isEmpty(mHouseStructureList)){
			new Thread(new HousestructureThread()).start();
		}
		mHousePropertyList = CommonInfo.getCommonSortList(mContext,"houseproperty");
		if(ObjectUtil.isEmpty(mHousePropertyList)){
			new Thread(new HousePropertyThread()).start();
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			address = bundle.getString("address");
			id = bundle.getString("id");
			if(StringUtils.isNotBlank(address)){
				tv_address.setText(address);
			}
			// Without a non-blank id no record is requested, and the page shows only the address.
			if(StringUtils.isNotBlank(id)){
				new Thread(new HouseQualityDetailThread()).start();
			}
		}
	}
	
	/**
	 * 房屋质量检查详情
	 */
	class HouseQualityDetailThread implements Runnable{
		@Override
		public void run() {
			try {
				Userdata userData = getUserDataForSharedPreferences(mContext);
				// With no stored user, or a blank user id, nothing is posted, so the fields stay
				// blank and no error is shown.
				if(userData != null && StringUtils.isNotBlank(userData.getUserid())){
					HouseQuality model = new HouseQuality();
					model.setId(id);
					StringBuilder parameter = createRequestParameter("400303",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
					handlerCallback(houseQualityDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception is reported as what 300 with a "msg" entry, which the handler shows
				// as a toast.
				Message message = houseQualityDetailHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "获取检查详情失败");
				message.setData(data);
				houseQualityDetailHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 房屋质量检查详情
	 */
	Handler houseQualityDetailHandler = new Handler() {  
        // Built in a field initializer while the activity is constructed, so it runs on that
        // thread's looper and can touch views. Case 200 reads "result" and case 300 reads "msg";
        // any other what is ignored.
        @Override
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {   
            Bundle bundle = msg.getData(); 
        	switch (msg.what) {
            case 200:
            	String result = bundle.getString("result");
            	mHouseQuality = (HouseQuality)stringToJsonObject(result,new TypeToken<HouseQuality>(){}.getType());
            	if(mHouseQuality != null){
            		my_floor.setText(mHouseQuality.getFloor());
            		my_size.setText(mHouseQuality.getArea());
            		my_name.setText(mHouseQuality.getName());
            		my_mobile.setText(mHouseQuality.getMobile());
            		tv_content.setText(mHouseQuality.getContent());
            		// Only the first entry whose code equals the record's structure supplies the
            		// label. If the list has not loaded yet, the loop finds nothing and
            		// housestructureHandler sets the label later.
            		if(StringUtils.isNotBlank(mHouseQuality.getStructure())){
            			for (CommonSort commonSort : mHouseStructureList) {
    						if(mHouseQuality.getStructure().equals(commonSort.getCode())){
    							my_housestructure.setText(commonSort.getName());
    							break;
    						}
    					}
            		}
            		if(StringUtils.isNotBlank(mHouseQuality.getProperty())){
            			for (CommonSort commonSort : mHousePropertyList) {
    						if(mHouseQuality.getProperty().equals(commonSort.getCode())){
    							my_nature.setText(commonSort.getName());
    							break;
    						}
    					}
            		}
            		if(ObjectUtil.isNotEmpty(mHouseQuality.getHsiList())){
            			// Top-level items are those whose pid is "0"; each one is drawn into
            			// ll_item together with its whole subtree.
            			List<HouseQualityItem>rList = recursion(mHouseQuality.getHsiList(),"0");
            			for (HouseQualityItem houseQualityItem : rList) {
            				setItem(ll_item,houseQualityItem);
    					}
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
	
	/**
	 * 层级递归  pid上一级ID
     */
    private List<HouseQualityItem> recursion(List<HouseQualityItem> list,String pid){
    	// Every call scans the full list for items whose pid equals the given id, and recurses
    	// with each match's id. For example, with A(id 1, pid 0), B(id 2, pid 1) and C(id 3, pid
    	// 1), calling with "0" returns [A], and A's child list gains [B, C]. Result order follows
    	// list order.
    	List<HouseQualityItem> dataList = new ArrayList<HouseQualityItem>();
        for (HouseQualityItem model : list) {  
        	String _pid = model.getPid();
        	String id = model.getId(); 
            if (pid.equals(_pid)) {  
                dataList.add(model);
                List<HouseQualityItem> childList = recursion(list,id);
                // Children are appended to the item's existing child list, so the tree lives
                // inside the item objects themselves.
                model.getChildList().addAll(childList);
            }  
        }  
        return dataList;  
    }  
    
    /**
     * 按层级添加检查项视图，无子项的显示检查结果
     */
    @SuppressLint("InflateParams")
	private void setItem(LinearLayout ll_layout, HouseQualityItem houseQualityItem){
    	// An item with children becomes a vertical group holding its title and its children's
    	// views; an item without children becomes a result row.
    	if(ObjectUtil.isNotEmpty(houseQualityItem.getChildList())){
    		LinearLayout ll_LinearLayout = new LinearLayout(mContext);
    		// Top-level groups get the inflated header layout and 25-pixel side margins. Deeper
    		// groups get a plain 16sp TextView and no side margins.
    		if("0".equals(houseQualityItem.getPid())){
    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		layoutParams.setMargins(25, 15, 25, 15);
        		ll_LinearLayout.setLayoutParams(layoutParams);
        		ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);
        		// The layout is inflated with a null parent, which is why the layout params are
        		// set on the container in code.
        		LinearLayout ll_text = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_top, null);
        		TextView tv_content = (TextView) ll_text.findViewById(R.id.tv_content);
        		tv_content.setText(houseQualityItem.getContent());
        		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		layoutParams2.setMargins(25, 15, 25, 15);
        		ll_LinearLayout.setLayoutParams(layoutParams2);
        		ll_LinearLayout.addView(ll_text);
    		}else{
    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		layoutParams.setMargins(0, 15, 0, 15);
        		ll_LinearLayout.setLayoutParams(layoutParams);
        		ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);
        		TextView tv_content = new TextView(mContext);
        		tv_content.setText(houseQualityItem.getContent());
        		tv_content.setTextSize(16);
        		tv_content.setTextColor(getResources().getColor(R.color.quality_content));
        		ll_LinearLayout.addView(tv_content);
    		}
    		// Children are drawn into the container before it is added to ll_layout, so the
    		// finished subtree is attached in one step.
    		for (HouseQualityItem model : houseQualityItem.getChildList()) {
    			setItem(ll_LinearLayout,model);
    		}
    		ll_layout.addView(ll_LinearLayout);
    	}else{
    		LinearLayout ll_LinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_rb, null);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.setMargins(0, 15, 0, 15);
    		ll_LinearLayout.setLayoutParams(layoutParams);
    		// A result that matches none of the three checked levels leaves all three buttons as
    		// the layout inflates them.
    		HouseQualityLevelEnums houseQualityLevelEnums = HouseQualityLevelEnums.getByKey(houseQualityItem.getResult());
    		RadioButton rb_1 = (RadioButton) ll_LinearLayout.findViewById(R.id.rb_1);
    		RadioButton rb_2 = (RadioButton) ll_LinearLayout.findViewById(R.id.rb_2);
    		RadioButton rb_3 = (RadioButton) ll_LinearLayout.findViewById(R.id.rb_3);
    		// Clicks are disabled so the buttons only show the stored result and cannot change it.
    		rb_1.setClickable(false);
    		rb_2.setClickable(false);
    		rb_3.setClickable(false);
    		if(houseQualityLevelEnums == HouseQualityLevelEnums.normal){
    			rb_1.setChecked(true);
    			rb_2.setChecked(false);
    			rb_3.setChecked(false);
    		}else if(houseQualityLevelEnums == HouseQualityLevelEnums.commonly){
    			rb_1.setChecked(false);
    			rb_2.setChecked(true);
    			rb_3.setChecked(false);
    		}else if(houseQualityLevelEnums == HouseQualityLevelEnums.serious){
    			rb_1.setChecked(false);
    			rb_2.setChecked(false);
    			rb_3.setChecked(true);
    		}
    		TextView tv_content = (TextView) ll_LinearLayout.findViewById(R.id.tv_content);
    		tv_content.setText(houseQualityItem.getContent());
    		ll_layout.addView(ll_LinearLayout);
    	}
    }
    
    /**
	 * 房屋性质
	 */
	class HousePropertyThread implements Runnable{
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("houseproperty");
				// The property and structure lists use the same request code and differ only by
				// the type set on the model.
				StringBuilder parameter = createRequestParameter("0000001",model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(housePropertyHandler, result);
			} catch (Exception e) {
				// A failure here is only logged; the property label stays blank.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 房屋性质
	 */
	Handler housePropertyHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
            Bundle bundle = msg.getData(); 
            LoadDialog.dismiss();
        	switch (msg.what) {
            case 200:
            	String result = bundle.getString("result");
            	List<CommonSort> list = (List<CommonSort>)stringToJsonObject(result,new TypeToken<List<CommonSort>>(){}.getType());
            	if(ObjectUtil.isNotEmpty(list)){
            		// Replaces the contents of the existing list, so later lookups see the fresh
            		// entries.
            		mHousePropertyList.clear();
            		mHousePropertyList.addAll(list);
            		if(mHouseQuality != null && StringUtils.isNotBlank(mHouseQuality.getProperty())){
            			for (CommonSort commonSort : mHousePropertyList) {
    						// There is no break, so if codes repeat, the last matching name is the
    						// one shown.
    						if(commonSort.getCode().equals(mHouseQuality.getProperty())){
    							my_nature.setText(commonSort.getName());
    						}
    					}
            		}
            	}
            	break;
        	}
        }
	};
	
	/**
	 * 房屋结构
	 */
	class HousestructureThread implements Runnable{
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("housestructure");
				StringBuilder parameter = createRequestParameter("0000001",model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(housestructureHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 房屋结构
	 */
	Handler housestructureHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
            Bundle bundle = msg.getData(); 
            LoadDialog.dismiss();
        	switch (msg.what) {
            case 200:
            	String result = bundle.getString("result");
            	List<CommonSort> list = (List<CommonSort>)stringToJsonObject(result,new TypeToken<List<CommonSort>>(){}.getType());
            	if(ObjectUtil.isNotEmpty(list)){
            		mHouseStructureList.clear();
            		mHouseStructureList.addAll(list);
            		// Relabels the structure field if the record arrived before this list, using
            		// the same rule as the property handler.
            		if(mHouseQuality != null && StringUtils.isNotBlank(mHouseQuality.getStructure())){
            			for (CommonSort commonSort : mHouseStructureList) {
    						if(commonSort.getCode().equals(mHouseQuality.getStructure())){
    							my_housestructure.setText(commonSort.getName());
    						}
    					}
            		}
            	}
            	break;
        	}
        }
	};
}

/*
 * Runs the form for adding a rental house record: location fixes or a map-picking screen supply
 * the city and district, and the district is mapped through TzareaEnums to a code. That code
 * selects the district's streets from the cached organisation tree, and the chosen street in turn
 * supplies the list of communities. The tree is read from the CommonInfo cache; when the cache is
 * empty, OrgListThread fetches a flat list on a background thread, and the handler builds a tree
 * from it and caches it. The location listener, onActivityResult and the popup handlers all write
 * the same fields (code, orgList, cOrgList, town, area, country). Streets can only be listed after
 * a location has set code. Submitting checks the community and address, then HouseCollectingThread
 * posts the record and houseCollectingHandler either closes the screen or shows the error.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.JcheckRecord;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.List;

public class ActivityJcheckHouseAddSub extends BaseActivity{
	ActivityJcheckHouseAddSub mContext = this;
	private TextView tv_location; 
	private TextViewLinearLayoutLeft my_area,my_town;
	private EditTextLinearLayout my_address,my_name,my_mobile;
	/**
	 * code is the district key from TzareaEnums. area is the selected community id sent on submit.
	 * district, town and country are prefixed onto the address at submit. orgCode is the user's
	 * organisation code, used to preselect a street and a community.
	 */
	private String houseOwner,address,code,mobile,area,town,country,city,district,orgCode; 
	/**
	 * Tells handler_list_item_select which list the popup showed; any value other than "town" or
	 * "area" makes a click do nothing.
	 */
	private String select_mode = "";
	/**
	 * Streets of the located district; cOrgList holds communities of the chosen street, and
	 * allOrgList is the tree whose first element's children are districts.
	 */
	private List<OrgDetail> orgList = new ArrayList<OrgDetail>();
	private List<OrgDetail> cOrgList = new ArrayList<OrgDetail>();
	private List<OrgDetail> allOrgList = new ArrayList<OrgDetail>();
	private LocationClient mLocClient_Location;
	private MyLocationListenner myListener_Location = new MyLocationListenner();
	private BDLocation mBDLocatio_Locationn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcheck_house_add);
		BaseApplication.getInstance().addActivity(this);
		
		my_address = (EditTextLinearLayout)findViewById(R.id.my_address);
		my_name = (EditTextLinearLayout)findViewById(R.id.my_name);
		my_mobile = (EditTextLinearLayout)findViewById(R.id.my_mobile);
		my_area = (TextViewLinearLayoutLeft)findViewById(R.id.my_area);
		my_town = (TextViewLinearLayoutLeft)findViewById(R.id.my_town);
		tv_location = (TextView) findViewById(R.id.tv_location); 
		initTitle("新增出租房"); 
		
		init();
	}
	
	private void init(){
		// orgCode is read before location starts, so the first fix can already use it to preselect
		// the street and community.
		Userdata data = this.getUserDataForSharedPreferences(mContext);
		if(data != null){
			this.orgCode = data.getOrgCode();
		}
		initBaidu();
		allOrgList = CommonInfo.getOrgList(this.mContext);
		// Fetches the tree only when nothing is cached; orgListHandler later fills allOrgList and
		// the cache.
		if(ObjectUtil.isEmpty(allOrgList)){
    		new Thread(new OrgListThread()).start();
		}
	}
	
	private void initBaidu(){
        mLocClient_Location = new LocationClient(this);
        mLocClient_Location.registerLocationListener( myListener_Location );
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms scan span makes onReceiveLocation fire repeatedly until the client is stopped
        // in onDestroy.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient_Location.setLocOption(option);
        mLocClient_Location.start();
	}
	
	//处理popwindow条目选中事件
	public void handler_list_item_select(View v){
		if(dialog_show_commonSortList != null){
			dialog_show_commonSortList.dismiss();
		}
		if(dialog_show_areaList != null){
			dialog_show_areaList.dismiss();
		}
		// The tag is the row position in the popup, and it indexes whichever list select_mode
		// names.
		int index = (Integer)v.getTag();
		if("area".equals(select_mode)){
			OrgDetail model = cOrgList.get(index);
			my_area.setText(model.getName());
			area = model.getId();
			country = model.getName();
		}
		if("town".equals(select_mode)){
			OrgDetail model = orgList.get(index);
			my_town.setText(model.getName());
			// Picking a street clears the old community, so submit stays blocked until a community
			// under the new street is chosen.
			my_area.setText("");
			area = "";
			town = model.getName();
			//更新社区数据集
			cOrgList.clear();
			if(ObjectUtil.isNotEmpty(model.getList())){
				cOrgList.addAll(model.getList());
			}
		}
	}
	
	//定位地址
	public void handler_location(View v){
		Intent intent = new Intent(ActivityJcheckHouseAddSub.this, ActivityLocation.class);
		startActivityForResult(intent, 65);
	}
	
	//选择街道（乡镇）
	public void handler_town(View v){
		select_mode = "town";
		// The "locating" toast appears only when there are no streets yet and no district code.
		if(ObjectUtil.isEmpty(orgList) && StringUtils.isBlank(code)){//无法定位
			toast("正在定位置中...");
		}else{
			//按定位到的行政区重新加载街道列表
			if(ObjectUtil.isNotEmpty(allOrgList)){
				// Rescans the tree on every tap, so a tree that loaded after the location fix is
				// still used.
				List<OrgDetail> list = this.allOrgList.get(0).getList();
				if(ObjectUtil.isNotEmpty(list)){
					for(OrgDetail model : list){
						if(code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())){
							orgList.clear();
							orgList.addAll(model.getList());
						}
					}
				}
			}
			if(ObjectUtil.isNotEmpty(orgList)){
				showAreaList(mContext, "请选择街道乡镇", orgList);
			}else{
				toast("网络不给力正在加载中...");
				// Refetches only if the tree is still empty; the next tap can then find the
				// streets.
				if(ObjectUtil.isEmpty(allOrgList)){
					new Thread(new OrgListThread()).start();
				}
			}
		}
	}
	
	//选择社区（村委会）
	public void handler_area(View v){
		select_mode = "area";
		if(ObjectUtil.isNotEmpty(cOrgList)){
			showAreaList(mContext, "请选择社区（村）", cOrgList);
		}
	}
	
	//创建
	public void handler_submit(View v){
		address = my_address.getText();
		houseOwner = my_name.getText();
		mobile = my_mobile.getText();
		
		// Only the community and the address are required; owner name and mobile may be blank.
		if(StringUtils.isBlank(area)){
			toast("请选择社区（村）");
			return;
		}else if(StringUtils.isBlank(address)){
			toast("请填写详细地址");
			return;
		}
		// Builds the full address, e.g. district "A区", town "B街道", community "C社区" and typed "5号"
		// give "A区B街道C社区5号".
		address = this.district + this.town + this.country + address;
		LoadDialog.show(mContext);
		new Thread(new HouseCollectingThread()).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			switch (requestCode) {
			case 65://地理位置回调
				// The map screen is started with request code 65 and must also return result code
				// 65 with extras.
				if(resultCode == 65 && data != null && data.getExtras() != null){
					Bundle bundle = data.getExtras();
					String ldistrict = bundle.getString("district");//地图返回的区
					String lcity = bundle.getString("city");//地图返回的市
					
					String street = bundle.getString("street");
					String streetNumber = bundle.getString("streetNumber");
					String laddress = "";
					if(StringUtils.isNotBlank(street)){
						laddress += street;
					}
					if(StringUtils.isNotBlank(streetNumber)){
						laddress += streetNumber;
					}
					// City and district change only when both come back, otherwise the earlier
					// values stay on screen.
					if(StringUtils.isNotBlank(ldistrict) && StringUtils.isNotBlank(lcity)){
						city = lcity;
						district = ldistrict;
					}
					tv_location.setText(city + district);
					if(StringUtils.isNotBlank(laddress)){
						my_address.setText(laddress);
						address = laddress;
					}
					
					// An unknown district leaves code and the street list unchanged.
					TzareaEnums tzareaEnums = TzareaEnums.getByValue(this.district);
					if(tzareaEnums != null){
						this.code = tzareaEnums.getKey();
						if(ObjectUtil.isNotEmpty(allOrgList)){
							List<OrgDetail> list = this.allOrgList.get(0).getList();
							if(ObjectUtil.isNotEmpty(list)){
								for(OrgDetail model : list){
									if(code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())){
										orgList.clear();
										orgList.addAll(model.getList());
										if(StringUtils.isNotBlank(orgCode)){
											for(OrgDetail o : orgList){
												// A street matches when its code occurs anywhere
												// inside orgCode, e.g. orgCode "X01A" contains
												// street code "X01". A community must equal orgCode
												// exactly.
												int index = orgCode.indexOf(o.getCode());
												if(index >= 0 && ObjectUtil.isNotEmpty(o.getList()) 
														){
													my_town.setText(o.getName());
													town = o.getName();
													//更新社区数据集
													cOrgList.clear();
													cOrgList.addAll(o.getList());
													for(OrgDetail c : cOrgList){
														if(orgCode.equals(c.getCode())){
															my_area.setText(c.getName());
															area = c.getId();
															country = c.getName();
															break;
														}
													}
													break;
												}
											}
										}
										// Stops at the first district node whose code matches and
										// has children.
										break;
									}
								}
							}
						}
					}
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    /**
     * Receives every periodic fix, so each step is guarded against overwriting what the user or an
     * earlier result already set.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null) {
            	mBDLocatio_Locationn = location;
            	String address = my_address.getText();
            	EditText et_content = my_address.getEt_content();
            	if(mBDLocatio_Locationn != null && mBDLocatio_Locationn.getAddress() != null){
            		String loactionAddress = "";
            		// Fills the address only while the field is empty and not focused, so typing
            		// is never replaced.
            		if(StringUtils.isBlank(address) && !et_content.isFocused()){
            			if(StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().street)){
            				loactionAddress = mBDLocatio_Locationn.getAddress().street;
            			}
            			if(StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().streetNumber)){
            				loactionAddress += mBDLocatio_Locationn.getAddress().streetNumber;
            			}
            		}
            		if(StringUtils.isNotBlank(loactionAddress)){
            			address = loactionAddress;
            			my_address.setText(address);
            		}
                	if(StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().city) && StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().district)
                			&& StringUtils.isBlank(city) && StringUtils.isBlank(district)){
                		city = mBDLocatio_Locationn.getAddress().city;
                		district = mBDLocatio_Locationn.getAddress().district;
                		tv_location.setText(city + district);
                	}
            		
            		TzareaEnums tzareaEnums = TzareaEnums.getByValue(district);
            		if(tzareaEnums != null){
            			code = tzareaEnums.getKey();
            			if(ObjectUtil.isNotEmpty(allOrgList)){
            				List<OrgDetail> list = allOrgList.get(0).getList();
            				if(ObjectUtil.isNotEmpty(list)){
            					for(OrgDetail model : list){
            						if(code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())){
            							orgList.clear();
            							orgList.addAll(model.getList());
            							// The street list is refreshed on every fix, but
            							// preselection happens only while no street is chosen.
            							if(StringUtils.isNotBlank(orgCode) && StringUtils.isBlank(town)){
            								for(OrgDetail o : orgList){
            									int index = orgCode.indexOf(o.getCode());
												if(index >= 0 && ObjectUtil.isNotEmpty(o.getList())){
	            									my_town.setText(o.getName());
	            									town = o.getName();
	            									//更新社区数据集
	            									cOrgList.clear();
	            									cOrgList.addAll(o.getList());
	            									for(OrgDetail c : cOrgList){
	            										if(orgCode.equals(c.getCode())){
	            											my_area.setText(c.getName());
	            											area = c.getId();
	            											country = c.getName();
	            											break;
	            										}
	            									}
	            									break;
	            								}
            								}
            							}
            							break;
            						}
            					}
            				}
            			}
            		}
            	}
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
	/**
	 * Any outcome dismisses the loading dialog; only what == 200 with a non-blank result changes
	 * data.
	 */
	Handler orgListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
		    	String result = bundle.getString("result");
		    	if(StringUtils.isNotBlank(result)){
					List<OrgDetail> list = (List<OrgDetail>) ObjectUtil.stringToJsonObject(result,new TypeToken<List<OrgDetail>>() {}.getType());
					if(ObjectUtil.isNotEmpty(list)){
						// Turns the flat list into a tree rooted at pid "0", then caches it as
						// JSON so later screens skip the fetch.
						allOrgList = recursion(list,"0");
						if(ObjectUtil.isNotEmpty(allOrgList)){
							Gson gson = new Gson();
							String data = gson.toJson(allOrgList);
							CommonInfo.updateAreaListInfo(mContext, data);
						}
					}
		    	}
				break;
			}
		}
	};
	
	/**
	 * Returns the nodes whose pid equals the given id, appending each node's own children to its
	 * list. Each call scans the whole flat list; e.g. {1,pid 0},{2,pid 1},{3,pid 1} gives [1 with
	 * children 2 and 3].
	 */
	private List<OrgDetail> recursion(List<OrgDetail> list, String pid){
		List<OrgDetail> dataList = new ArrayList<OrgDetail>();
    	for(OrgDetail model : list){
    		String _pid = model.getPid();
    		String id = model.getId();
    		if(pid.equals(_pid)){
    			dataList.add(model);
    			List<OrgDetail> childList = recursion(list, id);
    			model.getList().addAll(childList);
    		}
    	}
    	return dataList;
	}
	
	class OrgListThread implements Runnable {
		@Override
		public void run() {
			try {
				OrgDetail model = new OrgDetail();
				// An empty OrgDetail is sent as the parameter, asking for the whole list under the
				// service code shown.
				StringBuilder parameter = createRequestParameter("200003", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				// The response goes to orgListHandler so parsing and UI work run on the handler's
				// thread.
				handlerCallback(orgListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Handler houseCollectingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// Code 200 closes the form; code 300 shows the message carried under "msg".
				finish();
				toast("检查成功！");
				break;
			case 300:
		    	String msgs = bundle.getString("msg");
		    	toast(msgs);
				break;
			}
		}
	};
	
	class HouseCollectingThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id nothing is sent, and a failure message is posted to the
				// handler.
				if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
					JcheckRecord model = new JcheckRecord();
					model.setHouseareaid(area);
					model.setOwnername(houseOwner);
					model.setMobile(mobile);
					model.setAddress(address);
					// The record carries the community id, owner, mobile and the combined address
					// built in handler_submit.
					StringBuilder parameter = createRequestParameter("002007", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseCollectingHandler, result);
				}else{
					postSaveFailure("提交失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network or parsing failures become a code 300 message, so the dialog is still
				// dismissed.
				postSaveFailure("网络不给力，提交失败");
			}
		}
	}
	
	/**
	 * Sends the same code 300 message a server error uses, so every failure is shown through one
	 * path.
	 */
	private void postSaveFailure(String text){
		Message msg = houseCollectingHandler.obtainMessage(300);
		msg.getData().putString("msg", text);
		houseCollectingHandler.sendMessage(msg);
	}
	
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient_Location != null) {
        	// Stopping the client ends the periodic callbacks that would otherwise touch views of
        	// a destroyed activity.
        	mLocClient_Location.stop();
        }
        mLocClient_Location = null;
        super.onDestroy();
    }
}

/*
 * Shows one fire-inspection record. It reads ids and an address from the launching intent and
 * starts two independent background requests, one for the inspection detail and one for the house
 * owner. Each result goes to its own Handler, which updates the views on the main thread. The
 * detail response holds a flat list of checklist points and a flat list of per-house rows. Rows
 * sharing an id are merged, attached to their point by fireFightPointId, and the points are nested
 * into a tree by pid starting at "0". The top-level points are then split into veto and score
 * lists and inflated under ll_item_veto and ll_item_point, with the score layout chosen by the
 * response's version.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.GridPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireFightHousePoint;
import com.zendetra.landlordmanage.bean.FireFightPoint;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.FirePointOptionVersionEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 消防检查详情
 */
@SuppressLint("InflateParams") 
public class ActivityFireInspectionDetail extends BaseActivity {
	
	/**
	 * Inspection id taken from the intent extras; it is copied into DetailThread before that
	 * thread starts.
	 */
	private String id;
	private TextView tv_address;
	private TextView tv_name;
	private TextView tv_mobile;
	/**
	 * Version string from the detail response; detailHandler assigns it before calling
	 * setPointItem, which reads it to choose the score layout.
	 */
	private String version;
	private LinearLayout ll_item_veto;
	private LinearLayout ll_item_point;
	
	/**
	 * The outer activity, used as the Context by the inner Runnables, the Handlers and the click
	 * listeners.
	 */
	ActivityFireInspectionDetail mContext=this;
	/**
	 * Flat point list from the latest detail response; it is cleared and refilled on each 200
	 * message before the tree is built from it.
	 */
	private List<FireFightPoint> ffpList=new ArrayList<FireFightPoint>();
	/**
	 * Top-level points of type "0" (veto items); filled only by detailHandler.
	 */
	private List<FireFightPoint> vetoList=new ArrayList<FireFightPoint>();
	/**
	 * Top-level points of type "1" (score items); filled only by detailHandler.
	 */
	private List<FireFightPoint> pointList=new ArrayList<FireFightPoint>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personal_fire_detail);
		BaseApplication.getInstance().addActivity(this);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_mobile=(TextView) findViewById(R.id.tv_mobile);
		ll_item_veto=(LinearLayout) findViewById(R.id.ll_item_veto);
		ll_item_point=(LinearLayout) findViewById(R.id.ll_item_point);
		initTitle("消防检查详情");
		// init runs after the findViewById calls because it may write tv_address at once, and the
		// handlers it triggers write tv_name and tv_mobile.
		init();
	}
	
	/**
	 * With no extras nothing is loaded; a blank id or houseId skips only that request, so the two
	 * requests run or fail independently. The address is shown straight from the intent with no
	 * request.
	 */
	private void init(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			id=bundle.getString("id");
			if(StringUtils.isNotBlank(id)){
				DetailThread detailThread=new DetailThread();
				detailThread.id=id;
				new Thread(detailThread).start();
			}
			
			String houseId=bundle.getString("houseId");
			String address=bundle.getString("address");
			if(StringUtils.isNotBlank(address)){
				tv_address.setText(address);
			}
			
			if(StringUtils.isNotBlank(houseId)){
				HouseDetailThread houseDetailThread=new HouseDetailThread();
				houseDetailThread.id=houseId;
				new Thread(houseDetailThread).start();
			}
		}
	}
	
	/**
	 * 整理数据，将同一个Id的数据放到一起
	 * @return
	 */
	private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList){
		// Groups rows by id in a TreeMap, so the merged result is ordered by id string. Example:
		// rows (A, url u1), (A, url u2), (B, no url) give two models: A with two FileDetail
		// entries and B with none.
		TreeMap<String, List<FireFightHousePoint>> hashMap=new TreeMap<String, List<FireFightHousePoint>>();
		for(FireFightHousePoint ffhp:ffhpList){
			String key=ffhp.getId();
			List<FireFightHousePoint> list=hashMap.get(key);
			if(ObjectUtil.isEmpty(list)){
				list=new ArrayList<FireFightHousePoint>();
			}
			list.add(ffhp);
			hashMap.put(key, list);
		}
		// Scalar fields such as isCheck, remark and fireFightPointId are overwritten on each row
		// of a group, so the merged model keeps the values of the last row in that group.
		List<FireFightHousePoint> list=new ArrayList<FireFightHousePoint>();
		for(Map.Entry<String, List<FireFightHousePoint>> entry : hashMap.entrySet()) {
			FireFightHousePoint model=new FireFightHousePoint();
			if(ObjectUtil.isNotEmpty(entry.getValue())){
				for(FireFightHousePoint ffhp:entry.getValue()){
					if(StringUtils.isNotBlank(ffhp.getUrl())){
						FileDetail file=new FileDetail();
						// The file id is the current time in milliseconds, so files created within
						// the same millisecond get the same id.
						file.setId(System.currentTimeMillis()+"");
						file.setUrl(ffhp.getUrl());
						file.setThumbnailPath(ffhp.getThumbNailPath());
						model.getFileList().add(file);
					}
					model.setIsCheck(ffhp.getIsCheck());
					model.setIsFirstCheck(ffhp.getIsFirstCheck());
					model.setId(ffhp.getId());
					model.setFireFightPointId(ffhp.getFireFightPointId());
					model.setRemark(ffhp.getRemark());
				}
			}
			list.add(model);
		}
		return list;
	}

	/**
	 * 使用递归整理数据，将父级放到集合中,将子集放到父级的childList中
	 * @param list 清单
	 * @param pid  父级ID
	 * @return
	 */
	private List<FireFightPoint> recursion(List<FireFightPoint> list,String pid){
		// Returns the nodes whose pid equals the given pid, in list order, and fills each node's
		// childList by recursing on that node's id. Example: {1, pid 0}, {2, pid 1}, {3, pid 1}
		// with pid "0" give [1], where 1 has children [2, 3]. It rescans the whole list at every
		// level and relies on the pid links forming a tree. Because it uses addAll, running it
		// twice on the same objects adds the children twice.
		List<FireFightPoint> dataList=new ArrayList<FireFightPoint>();
		for(FireFightPoint model:list){// 遍历所有节点
			String _pid=model.getPid();
			String id=model.getId();
			if(pid.equals(_pid)){  //判断是否为pid的子节点
				dataList.add(model);
				List<FireFightPoint> childList=recursion(list,id); //递归所有子集放到父级的childList中
				model.getChildList().addAll(childList);
			}
		}
		return dataList;
	}
	
	//动态添加否决项清单
	private void setVetoItem(){
		// Each veto root becomes a single row through setItem; its childList is not rendered here.
		if(ObjectUtil.isNotEmpty(vetoList)){
			for(FireFightPoint ffp:vetoList){
				setItem(ffp,ll_item_veto);
			}
		}
	}
	
	//动态添加打分项清单
	private void setPointItem(){
		if(ObjectUtil.isNotEmpty(pointList)){
			// For versions _02 and _03, each score root becomes one row through setItem2, and its
			// children are not shown. For any other version, each root becomes a header in button
			// colour with its children listed beneath it through setItem.
			FirePointOptionVersionEnums versionEnums=FirePointOptionVersionEnums.getByKey(version);
			if(versionEnums==FirePointOptionVersionEnums._02 || versionEnums==FirePointOptionVersionEnums._03){ 
				for(FireFightPoint ffp:pointList){
					setItem2(ffp,ll_item_point);
				}
			}else{
				for(FireFightPoint model:pointList){
					LinearLayout ll_item_point_list=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point,null);
					TextView tv_point_name=(TextView) ll_item_point_list.findViewById(R.id.tv_point_name);
					tv_point_name.setTextColor(getResources().getColor(R.color.button_color));
					tv_point_name.setText(model.getContent());
					if(!ObjectUtil.isEmpty(model.getChildList())){
						for(FireFightPoint ffp:model.getChildList()){
							setItem(ffp,ll_item_point_list);
						}
					}
					ll_item_point.addView(ll_item_point_list);
				}
			}
		}
	}
	
	/**
	 * Builds one checklist row and appends it to the given container. Type "1" adds the point
	 * value, and isCheck "1" adds the failed mark and turns the text red. Example: content "灭火器",
	 * type "1", point 5, isCheck "1" gives "灭火器（5分） （未通过）" in red.
	 */
	private void setItem(FireFightPoint ffp, LinearLayout ll_item_point_list) {
		LinearLayout ll_item_list=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_tv,null);
		TextView tv_name=(TextView) ll_item_list.findViewById(R.id.tv_name);
		LinearLayout ll_remark=(LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
		String content=ffp.getContent();
		//type=1为打分项.不是为否决项
		if("1".equals(ffp.getType())){
			content+="（"+ffp.getPoint()+"分）";
		}
		if("1".equals(ffp.getIsCheck())){
			content+=" （未通过）";
			tv_name.setTextColor(getResources().getColor(R.color.red));
		}
		tv_name.setText(content);
		// Adds one sub-block per merged house row under ll_remark; each sub-block holds that row's
		// remark and photo grid.
		if(ObjectUtil.isNotEmpty(ffp.getFfhpList())){
			for(FireFightHousePoint ffhp:ffp.getFfhpList()){
				final List<FileDetail> list=ffhp.getFileList();
				LinearLayout ll_picture=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_tv,null);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Leaves a 10-pixel top gap above each sub-block; setMargins takes pixels, not dp.
				lp.setMargins(0, 10, 0, 0);
				ll_picture.setLayoutParams(lp);
				ll_remark.addView(ll_picture);
				FlowGridView mFlowGridView=(FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
				TextView tv_remark=(TextView) ll_picture.findViewById(R.id.tv_remark);
				// A blank remark hides its TextView instead of leaving an empty line.
				if(StringUtils.isNotBlank(ffhp.getRemark())){
					tv_remark.setText(ffhp.getRemark());
				}else{
					tv_remark.setVisibility(View.GONE);
				}
				if(ObjectUtil.isNotEmpty(list)){
					mFlowGridView.setVisibility(View.VISIBLE);
					GridPicturesAdapter gridPicturesAdapter=new GridPicturesAdapter(mContext,list);
					mFlowGridView.setAdapter(gridPicturesAdapter);
					gridPicturesAdapter.notifyDataSetChanged();
					mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							// A tap at position list.size() is ignored, and so is any other
							// out-of-range position. A valid tap opens ActivityPictureBrowse with
							// a one-item list holding the server file prefix plus that picture's
							// url, passed under "data".
							if(arg2!=list.size()){
								List<String> strList=new ArrayList<String>();
								if(arg2>=0 && arg2<list.size()){
									FileDetail filedetail=list.get(arg2);
									if(StringUtils.isNotBlank(filedetail.getUrl())){
										strList.add(Constant.getHTTP_FILE_URL()+filedetail.getUrl());
									}
								}
								if(ObjectUtil.isNotEmpty(strList)){
					        		Bundle bundle = new Bundle();
					        		bundle.putSerializable("data", (Serializable)strList);
						        	ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
								}
							}
						}
					});
				}else{
					mFlowGridView.setVisibility(View.GONE);
				}
			}
		}
		ll_item_point_list.addView(ll_item_list);
	}
	
	/**
	 * Same as setItem except that the point value is never appended; it is used for the _02 and
	 * _03 score layout.
	 */
	private void setItem2(FireFightPoint ffp, LinearLayout ll_item_point_list) {
		LinearLayout ll_item_list=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_tv,null);
		TextView tv_name=(TextView) ll_item_list.findViewById(R.id.tv_name);
		LinearLayout ll_remark=(LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
		String content=ffp.getContent();
		if("1".equals(ffp.getIsCheck())){
			content+=" （未通过）";
			tv_name.setTextColor(getResources().getColor(R.color.red));
		}
		tv_name.setText(content);
		if(ObjectUtil.isNotEmpty(ffp.getFfhpList())){
			for(FireFightHousePoint ffhp:ffp.getFfhpList()){
				final List<FileDetail> list=ffhp.getFileList();
				LinearLayout ll_picture=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_tv,null);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 0);
				ll_picture.setLayoutParams(lp);
				ll_remark.addView(ll_picture);
				FlowGridView mFlowGridView=(FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
				TextView tv_remark=(TextView) ll_picture.findViewById(R.id.tv_remark);
				if(StringUtils.isNotBlank(ffhp.getRemark())){
					tv_remark.setText(ffhp.getRemark());
				}else{
					tv_remark.setVisibility(View.GONE);
				}
				if(ObjectUtil.isNotEmpty(list)){
					mFlowGridView.setVisibility(View.VISIBLE);
					GridPicturesAdapter gridPicturesAdapter=new GridPicturesAdapter(mContext,list);
					mFlowGridView.setAdapter(gridPicturesAdapter);
					gridPicturesAdapter.notifyDataSetChanged();
					mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							if(arg2!=list.size()){
								List<String> strList=new ArrayList<String>();
								if(arg2>=0 && arg2<list.size()){
									FileDetail filedetail=list.get(arg2);
									if(StringUtils.isNotBlank(filedetail.getUrl())){
										strList.add(Constant.getHTTP_FILE_URL()+filedetail.getUrl());
									}
								}
								if(ObjectUtil.isNotEmpty(strList)){
					        		Bundle bundle = new Bundle();
					        		bundle.putSerializable("data", (Serializable)strList);
						        	ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
								}
							}
						}
					});
				}else{
					mFlowGridView.setVisibility(View.GONE);
				}
			}
		}
		ll_item_point_list.addView(ll_item_list);
	}

	// 根据id获取消防检查详情
	class DetailThread implements Runnable {
		/**
		 * Set by init before the thread is started.
		 */
		public String id;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id no request is sent and no message is posted, so the
				// screen stays empty. An exception is printed and reported as a 300 message.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					InvestigationDetail requestBase = new InvestigationDetail();
					requestBase.setId(id);
					// Request code "500102" carries the inspection id; handlerCallback passes the
					// response on to detailHandler, whose case 200 reads it from "result".
					StringBuilder parameter = createRequestParameter("500102", requestBase);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(detailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = detailHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "获取检查详情失败");
				msg.setData(data);
				detailHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created in a field initializer while the activity is being built on the main thread, so the
	 * no-argument Handler binds to the main Looper and handleMessage can change views.
	 */
	Handler detailHandler=new Handler(){
		@SuppressLint("InflateParams") 
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				InvestigationDetail mInvestigationDetail=(InvestigationDetail) stringToJsonObject(result, new TypeToken<InvestigationDetail>() { }.getType());
				if(mInvestigationDetail!=null){
					// Set before the lists are built because setPointItem reads it to pick the
					// layout.
					version=mInvestigationDetail.getVersion();
					if(ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())){
						ffpList.clear();
						ffpList.addAll(mInvestigationDetail.getFfpList());
						List<FireFightHousePoint> ffhpList=mInvestigationDetail.getFfhpList();
						if(ObjectUtil.isNotEmpty(ffhpList)){
							List<FireFightHousePoint> list=recursionFfhp(ffhpList);
							for(FireFightPoint ffp:ffpList){
								for(FireFightHousePoint ffhp:list){
									// Attaches each merged house row to every point whose id
									// equals its fireFightPointId, using a nested scan over both
									// lists.
									if(ffp.getId().equals(ffhp.getFireFightPointId())){
										ffp.getFfhpList().add(ffhp);
									}
								}
							}
						}
						
						// The roots are the points with pid "0". A root whose type is neither "0"
						// nor "1" falls into neither list and is not displayed.
						List<FireFightPoint> rList=recursion(ffpList,"0");
						if(ObjectUtil.isNotEmpty(rList)){
							//将否决项和打分项分别放到列表中
							for(FireFightPoint ffp:rList){
								if("0".equals(ffp.getType())){ //否决
									vetoList.add(ffp);
								}
								if("1".equals(ffp.getType())){ //打分
									pointList.add(ffp);
								}
							}
							
							//动态添加否决项清单
							if(ObjectUtil.isNotEmpty(vetoList)){
								setVetoItem();
							}
							
							//动态添加打分项清单
							if(ObjectUtil.isNotEmpty(pointList)){
								setPointItem();
							}
						}
					}
				}
				break;
			case 300:
				// Failure text put in the bundle by DetailThread's catch block.
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	
	// 400201 根据房屋ID获取房屋基本信息接口
	class HouseDetailThread implements Runnable {
		/**
		 * House id from the intent, set by init before the thread starts.
		 */
		public String id;
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Request code "400201"; exceptions are only printed and no message is posted, so
				// the owner name and mobile stay as the layout left them.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean requestBase = new HouseDetailBean();
					requestBase.setId(id);
					StringBuilder parameter = createRequestParameter("400201", requestBase);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// houseDetailThread here is the Handler field below, not this Runnable.
					handlerCallback(houseDetailThread, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only what 200; any other message code is ignored.
	 */
	Handler houseDetailThread = new Handler() {
		@SuppressLint("InflateParams") 
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				HouseDetailBean houseDetailBean=(HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() { }.getType());
				if(houseDetailBean!=null){
					// Fills the owner's name and mobile from the house record; the address was
					// already set from the intent in init.
					tv_name.setText(houseDetailBean.getHouseOwner());
					tv_mobile.setText(houseDetailBean.getMobile());
				}
				break;
			}
		}
	};
}

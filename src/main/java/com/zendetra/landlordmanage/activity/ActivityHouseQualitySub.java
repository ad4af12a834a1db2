/*
 * Drives a house quality inspection form. init reads the address and house id from the intent
 * extras, takes the house property and structure pick lists from the local cache or, when a list
 * is empty, requests it on a background thread, and always requests the checklist items. Each
 * Runnable passes its response through handlerCallback to a Handler field; those Handlers are
 * created during construction on the main thread, so their handleMessage code runs there and may
 * update views. The checklist arrives flat, is linked into a tree by recursion and drawn by
 * setItem, whose radio buttons write each answer back into the item objects that handler_submit
 * later sends with the validated form fields.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.HouseQualityLevelEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.List;

public class ActivityHouseQualitySub extends BaseActivity {
	/**
	 * Activity reference used as the Context for cached lookups, dialogs, view creation and
	 * reading user data inside the background Runnables.
	 */
	ActivityHouseQualitySub mContext = this;

	private EditText et_content;
	private TextView tv_address;
    private TextViewLinearLayoutLeft my_nature;
    private TextViewLinearLayoutLeft my_housestructure;
    private EditTextLinearLayout my_size;
    private EditTextLinearLayout my_floor;
    private EditTextLinearLayout my_name;
    private EditTextLinearLayout my_mobile;
	private LinearLayout ll_item;

    /**
     * Form values copied from the views by handler_submit just before HouseQualitySubThread
     * starts; that thread reads them in the background, so they must be set before it is launched.
     * address and houseId come from the intent extras instead.
     */
    private String address;
	private String houseId;
	private String size;
	private String floor;
	private String name;
	private String mobile;
	private String property;
	private String structure;
	private String content;

	/**
	 * Flat checklist as parsed from the server. recursion links these same objects into the tree
	 * that setItem draws, so results set by the radio buttons are carried by this list when it is
	 * submitted.
	 */
	private List<HouseQualityItem> mList = new ArrayList<HouseQualityItem>();

    private List<CommonSort> mHouseStructureList = new ArrayList<CommonSort>();
	private List<CommonSort> mHousePropertyList = new ArrayList<CommonSort>();
	
	/**
	 * Which pick list the shared selection dialog is showing: "1" for house property, "2" for
	 * house structure. Set by handler_nature or handler_housestructure and read by
	 * handler_list_item_select.
	 */
	private String mode = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_quality_sub);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房屋质量检查");
		
		tv_address = (TextView) findViewById(R.id.tv_address);
        my_nature = (TextViewLinearLayoutLeft) findViewById(R.id.my_nature);
        my_housestructure = (TextViewLinearLayoutLeft) findViewById(R.id.my_housestructure);
        my_size = (EditTextLinearLayout) findViewById(R.id.my_size);
        my_floor = (EditTextLinearLayout) findViewById(R.id.my_floor);
        my_name = (EditTextLinearLayout) findViewById(R.id.my_name);
        my_mobile = (EditTextLinearLayout) findViewById(R.id.my_mobile);
        et_content = (EditText) findViewById(R.id.et_subcontent);

		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		init();
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			address = bundle.getString("address");
			houseId = bundle.getString("houseId");
			if (StringUtils.isNotBlank(address)) {
				tv_address.setText(address);
			}
		}
		
		// A cached list is used as is; only an empty one triggers a server request, whose Handler
		// then fills this same list in place.
		mHouseStructureList = CommonInfo.getCommonSortList(mContext, "housestructure");
		if (ObjectUtil.isEmpty(mHouseStructureList)) {
			new Thread(new HousestructureThread()).start();
		}
		
		mHousePropertyList = CommonInfo.getCommonSortList(mContext, "houseproperty");
		if (ObjectUtil.isEmpty(mHousePropertyList)) {
			new Thread(new HousePropertyThread()).start();
		}

		new Thread(new PointListThread()).start();
	}
	
	public void handler_nature(View v) {
		mode = "1";
		// mode is set before this check so a later selection maps to the property list; while the
		// list is still empty the dialog is not opened and a toast asks the user to wait.
		if (ObjectUtil.isEmpty(mHousePropertyList)) {
			toast("网络不给力，数据加载中！");
			return;
		}
		showCommonSortList(mContext, "请选择房屋性质", mHousePropertyList);
	}
	
	public void handler_housestructure(View v) {
		mode = "2";
		if (ObjectUtil.isEmpty(mHouseStructureList)) {
			toast("网络不给力，数据加载中！");
			return;
		}
		showCommonSortList(mContext, "请选择房屋结构", mHouseStructureList);
	}
	
	public void handler_list_item_select(View v) {
		if (dialog_show_commonSortList != null) {
			dialog_show_commonSortList.dismiss();
		}
		// The tapped row's tag holds its position in the list being shown, e.g. tag 2 in property
		// mode picks mHousePropertyList.get(2). The name is displayed while the code is kept for
		// submission.
		int index = (Integer) v.getTag();

		if ("1".equals(mode)) {
			CommonSort model = mHousePropertyList.get(index);
			my_nature.setText(model.getName());
			property = model.getCode();
		}
		
		if ("2".equals(mode)) {
			CommonSort model = mHouseStructureList.get(index);
			my_housestructure.setText(model.getName());
			structure = model.getCode();
		}
	}
	
	public void handler_submit(View v) {
		// Checks run in a fixed order and stop at the first failure with a toast, so nothing is
		// sent until every field passes.
		if (StringUtils.isBlank(property)) {
			toast("请选择房屋性质");
			return;
		}
		
		if (StringUtils.isBlank(structure)) {
			toast("请选择房屋结构");
			return;
		}
		
		size = my_size.getText();
		if (StringUtils.isBlank(size)) {
			toast("请填写房屋面积");
			return;
		}
		
		// Limits count characters, not numeric value: size "120.5" (5 chars) passes while "1200.5"
		// (6) is rejected; floor allows two characters, so "12" passes and "105" fails; mobile
		// allows up to 13.
		if (size.length() > 5) {
			toast("房屋面积过大");
			return;
		}
		
		floor = my_floor.getText();
		if (StringUtils.isBlank(floor)) {
			toast("请填写房屋楼层");
			return;
		}
		
		if (floor.length() > 2) {
			toast("房屋楼层过大");
			return;
		}
		
		name = my_name.getText();
		if (StringUtils.isBlank(name)) {
			toast("请填写检查人姓名");
			return;
		}
		
		mobile = my_mobile.getText();
		if (StringUtils.isBlank(mobile)) {
			toast("请填写手机号码");
			return;
		}
		
		if (mobile.length() > 13) {
			toast("手机号码过长");
			return;
		}
		
		content = et_content.getText().toString();
		if (StringUtils.isBlank(content)) {
			toast("请填写检查内容");
			return;
		}
		
		// The loading dialog stays up until houseQualitySubHandler receives a message, which
		// dismisses it first.
		LoadDialog.show(mContext);
		new Thread(new HouseQualitySubThread()).start();
	}

	/**
	 * Code 200: the result string is parsed as a list of items, linked into a tree from root
	 * parent id "0", and each root is drawn into ll_item. Code 300: the server message is shown.
	 * Other codes are ignored.
	 */
	Handler pointListHandler = new Handler() {
		@SuppressLint("InflateParams")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:

				String result = bundle.getString("result");

				mList.clear();
				mList = (List<HouseQualityItem>) stringToJsonObject(result, new TypeToken<List<HouseQualityItem>>() {}.getType());
				if (!ObjectUtil.isEmpty(mList)) {
					List<HouseQualityItem> rList = recursion(mList, "0");
					if (!ObjectUtil.isEmpty(rList)) {
						for (HouseQualityItem model : rList) {
							setItem(ll_item, model);
						}
					}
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
	
	/**
	 * Code 200 reports success, sets result code 69 for the caller and closes the screen; code 300
	 * shows the message; code 0, sent when no user is logged in, only dismisses the dialog.
	 */
	Handler houseQualitySubHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				toast("提交成功！");
				setResult(69);
				finish();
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

	class PointListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a logged-in user the request is skipped silently and the checklist area
				// stays empty.
				if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
					return;
				}
				RequestBase requestBase = new RequestBase();
				StringBuilder parameter = createRequestParameter("400301", requestBase);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(pointListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class HouseQualitySubThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
					// Message 0 falls to the default case, so the loading dialog is dismissed
					// without a toast.
					houseQualitySubHandler.sendEmptyMessage(0);
					return;
				}
				HouseQuality houseQuality = new HouseQuality();
				houseQuality.setArea(size);
				houseQuality.setStructure(structure);
				houseQuality.setProperty(property);
				houseQuality.setFloor(floor);
				houseQuality.setContent(content);
				houseQuality.setMobile(mobile);
				houseQuality.setName(name);
				houseQuality.setHouseId(houseId);
				houseQuality.setAddOrgId(userdata.getOrgId());
				houseQuality.setAddUser(userdata.getUserid());
				// mList carries each leaf's result, defaulted by setItem and changed by the radio
				// buttons.
				houseQuality.setHsiList(mList);
				
				StringBuilder parameter = createRequestParameter("400304", houseQuality);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(houseQualitySubHandler, result);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during the request becomes a code 300 message with a retry hint,
				// so the dialog is dismissed and the user is told.
				Message failMsg = houseQualitySubHandler.obtainMessage(300);
				Bundle failData = new Bundle();
				failData.putString("msg", "提交失败，请检查网络后重试");
				failMsg.setData(failData);
				failMsg.sendToTarget();
			}
		}
	}
	
	/**
	 * Only a non-empty parsed list replaces the contents of mHouseStructureList; an empty reply
	 * leaves it as it was, so handler_housestructure keeps refusing to open the picker.
	 * LoadDialog.dismiss runs for every message.
	 */
	Handler housestructureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");

				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mHouseStructureList.clear();
					mHouseStructureList.addAll(list);
				}
				break;
			default:
				break;
			}
		}
	};
	
	class HousestructureThread implements Runnable {
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("housestructure");
				// Request code 0000001 fetches a dictionary list and the type set on the model
				// selects which one; HousePropertyThread differs only in type and Handler.
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(housestructureHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Handler housePropertyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");

				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mHousePropertyList.clear();
					mHousePropertyList.addAll(list);
				}
				break;
			default:
				break;
			}
		}
	};
	
	class HousePropertyThread implements Runnable {
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("houseproperty");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(housePropertyHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Builds the item tree: collects the items with the given parent id and attaches their children
	private List<HouseQualityItem> recursion(List<HouseQualityItem> list, String pid) {
		// Each call scans the whole list for items whose pid equals the given id and recurses on
		// each match. Example: A(id 1, pid 0), B(id 2, pid 1), C(id 3, pid 1) with pid "0" returns
		// [A], and A's child list gets B and C in list order. Children are appended to existing
		// child lists, so this runs once per freshly parsed list; an item with a null pid matches
		// nothing.
		List<HouseQualityItem> dataList = new ArrayList<HouseQualityItem>();
		for (HouseQualityItem model : list) {
			String _pid = model.getPid();
			String id = model.getId();

			if (pid.equals(_pid)) {
				dataList.add(model);
				List<HouseQualityItem> childList = recursion(list, id);
				model.getChildList().addAll(childList);
			}
		}
		return dataList;
	}

	@SuppressLint("InflateParams")
	private void setItem(LinearLayout ll_layout, HouseQualityItem houseQualityItem) {
		// An item with children becomes a vertical container holding a header and its recursively
		// drawn children: a root (pid "0") gets the inflated top header and 25-pixel side margins,
		// a nested one a plain 16sp TextView and no side margins. The container joins its parent
		// only after all its children are in it.
		if (ObjectUtil.isNotEmpty(houseQualityItem.getChildList())) {
			LinearLayout ll_LinearLayout = new LinearLayout(mContext);
			if ("0".equals(houseQualityItem.getPid())) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(25, 15, 25, 15);
				ll_LinearLayout.setLayoutParams(layoutParams);
				ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout ll_text = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_top, null);
				TextView tv_content = (TextView) ll_text.findViewById(R.id.tv_content);
				tv_content.setText(houseQualityItem.getContent());

				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(25, 15, 25, 15);
				ll_LinearLayout.setLayoutParams(layoutParams1);
				ll_LinearLayout.addView(ll_text);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 15, 0, 15);
				ll_LinearLayout.setLayoutParams(layoutParams);
				ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv_content = new TextView(mContext);
				tv_content.setText(houseQualityItem.getContent());
				tv_content.setTextSize(16f);
				tv_content.setTextColor(getResources().getColor(R.color.quality_content));
				ll_LinearLayout.addView(tv_content);
			}
			for (HouseQualityItem model : houseQualityItem.getChildList())
				setItem(ll_LinearLayout, model);
			ll_layout.addView(ll_LinearLayout);
		} else {
			// A leaf starts with the normal level, so an unanswered item is still sent with a
			// result.
			houseQualityItem.setResult(HouseQualityLevelEnums.normal.getKey());
			LinearLayout ll_LinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_rb, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 15, 0, 15);
			ll_LinearLayout.setLayoutParams(layoutParams);

			RadioGroup rg_item = (RadioGroup) ll_LinearLayout.findViewById(R.id.rg_item);
			// Each radio button's tag is a result key; checking one stores that tag on this item,
			// replacing the default.
			rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) ll_LinearLayout.findViewById(checkedId);
					String tag = (String) rb.getTag();
					houseQualityItem.setResult(tag);
				}
			});
			TextView tv_content = (TextView) ll_LinearLayout.findViewById(R.id.tv_content);
			tv_content.setText(houseQualityItem.getContent());

			ll_layout.addView(ll_LinearLayout);
		}
	}

}

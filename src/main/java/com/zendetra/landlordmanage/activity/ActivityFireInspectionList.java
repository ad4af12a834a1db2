/*
 * Shows a paged list of houses for fire inspection, filtered by an address keyword and a
 * department code, and lets the user narrow that code through a district, town and village picker.
 * Each house page is fetched on a worker thread with service "500001" and posted to
 * investigationListHandler, which appends rows to mList on the main thread. The page counter moves
 * on search, refresh, load-more and failure. Tapping a house stores its index in location, asks
 * for a people-count option and opens ActivityFireInspectionSub; a matching result removes that
 * house from the list and opens its detail. The picker loads organisation lists with service
 * "200002", and the length of the user's org code sets the starting level.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.HouseListAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.FirePointOptionNumUpEnums;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Both loading paths and the picker state live as fields of this activity, so the background
 * runnables and the handlers read and write the same code, orgType and list fields.
 */
public class ActivityFireInspectionList extends BaseActivity implements
		PullToRefreshSwipeMenuListView.IXListViewListener {
	ActivityFireInspectionList mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private String code;// 部门编号
	private HouseListAdapter mHouseListAdapter;// 数据适配
	private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();// 管辖列表
	private Handler mHandler = new Handler();
	private EditText ed_keyword;// 关键字
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fire_inspection_list);
		BaseApplication.getInstance().addActivity(this);
		initTitle(R.string.title_investigation);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.investigation_list);
		ed_keyword = (EditText) findViewById(R.id.ed_keyword);
		// The header height keeps a 524:1920 ratio to the screen width; on a 1080-pixel-wide
		// display, 1080*524/1920 gives 294 after integer division.
		RelativeLayout rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		Display display = getWindowManager().getDefaultDisplay();
		int width=display.getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
		params.height=width*524/1920;
		rl_top.setLayoutParams(params);
		// init needs mListView and ed_keyword to be found first, since it attaches the adapter and
		// the keyword listener to them.
		init();
		init_area();
	}
	
	/**
	 * 搜索
	 * 
	 * @param view
	 */
	public void handler_search(View view) {
		// A new search drops all loaded rows and starts again from page 1 with the current
		// keyword; investigationListHandler hides the loading dialog whatever the reply.
		maxPage = false;
		mListView.setPullLoadEnable(true);
		page = 1;
		mList.clear();
		mHouseListAdapter.notifyDataSetChanged();
		LoadDialog.show(mContext);
		new Thread(new InvestigationListThread()).start();
	}

	private void init() {
		// The "code" extra, when given, becomes the department filter; otherwise
		// InvestigationListThread falls back to the user's own org code.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.code = bundle.getString("code");
		}
		page = 1;
		mHouseListAdapter = new HouseListAdapter(mContext, mList);
		mListView.setAdapter(mHouseListAdapter);
		mHouseListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one, so position 0 is ignored and the first house
				// is at position 1, index 0.
				int index = position - 1;
				if (index >= 0) {
					Userdata data = getUserDataForSharedPreferences(mContext);
					// Accounts flagged "1" are refused here and shown a toast instead of the
					// dialog.
					if ("1".equals(data.getIsOnlyScan())) {
						toast("该账号只能用扫一扫进行消防检查");
					} else {
						// location must be set before the dialog opens, because
						// onCheckFirePeopleNumEvent and onActivityResult both read it to find the
						// house.
						location = index;
						showPeopleNumView();
					}
				}
			}
		});
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action triggers a reload; returning true consumes it,
				// while other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					mListView.setPullLoadEnable(true);
					page = 1;
					mList.clear();
					mHouseListAdapter.notifyDataSetChanged();
					LoadDialog.show(mContext);
					new Thread(new InvestigationListThread()).start();
					flag = true;
				}
				return flag;
			}
		});
		LoadDialog.show(mContext);
		new Thread(new InvestigationListThread()).start();
	}
	

	/**
	 * Index into mList of the last tapped house; it stays 0 until a tap.
	 */
	private int location;
	protected Dialog showFirePeopleNumDialog;

	protected void showPeopleNumView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_people_num, null);
		showFirePeopleNumDialog = new Dialog(mContext, R.style.AlertDialog);
		showFirePeopleNumDialog.setContentView(view);
		showFirePeopleNumDialog.setCancelable(true);
		showFirePeopleNumDialog.show();
	}
	
	/**
	 * Called from views inside the people-count dialog, where each view's tag is the option key;
	 * an unknown key closes the dialog without opening anything.
	 */
	public void onCheckFirePeopleNumEvent(View view){
		showFirePeopleNumDialog.dismiss();
		String key = (String) view.getTag();
		FirePointOptionNumUpEnums firePointOptionNumUpEnum = FirePointOptionNumUpEnums.getByKey(key);
		if (firePointOptionNumUpEnum != null) {
			Bundle bundle = new Bundle();
			HouseDetailBean model = mList.get(location);
			bundle.putString("houseId", model.getId());
			bundle.putString("address", model.getAddress());
			bundle.putString("mobile", model.getMobile());
			bundle.putString("name", model.getHouseOwner());
			bundle.putString("checkFirePeopleNumType", key);
			// lgtCheckInNum is passed only when it is not blank, and it must then be a decimal
			// integer string, since parseInt throws otherwise.
			if (StringUtils.isNotBlank(model.getLgtCheckInNum())) {
				bundle.putInt("lgtCheckInNum", Integer.parseInt(model.getLgtCheckInNum()));
			}
			Intent intent = new Intent(mContext, ActivityFireInspectionSub.class);
			intent.putExtras(bundle);
			// Request code 0x45 ties this launch to the matching branch in onActivityResult.
			startActivityForResult(intent, 0x45);
		}
	}

	/**
	 * 点击拨打电话
	 * 
	 * @param view
	 */
	public void handler_mobile(View view) {
		// The view tag must be an Integer index into mList. A blank mobile number means no dialer
		// opens, and ACTION_DIAL only fills in the number, so the user still presses call.
		int index = (Integer) view.getTag();
		HouseDetailBean model = mList.get(index);
		if (StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}
	
	Handler investigationListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The dialog is dismissed before the switch so it closes on success, on error and on
			// unknown codes alike.
			LoadDialog.dismiss();
			switch (msg.what) {
			// Code 200 carries the JSON reply under "result", and code 300 carries an error text
			// under "msg".
			case 200:
				String result = bundle.getString("result");
				ResHouse resHouse = (ResHouse) stringToJsonObject(result,
						new TypeToken<ResHouse>() {
						}.getType());
				if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
					mList.addAll(resHouse.getData());
					mHouseListAdapter.notifyDataSetChanged();
					// A short page ends paging: with pagesize 10 and 7 rows returned, pull-to-load
					// is switched off. An empty or unparseable reply also switches it off.
					if (resHouse.getData().size() < pagesize) {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
				mHouseListAdapter.notifyDataSetChanged();
				break;
			case 300:
				String msg_ = bundle.getString("msg");
				toast(msg_);
				// On failure the page counter steps back, so the next load-more asks for the same
				// page again, but it never drops below 1.
				if (page > 1) {
					page--;
				}
				break;
			default:
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};

	/**
	 * Runs off the main thread, and its only way back to the UI is handlerCallback posting to
	 * investigationListHandler. Nothing is sent when no user is stored or the user id is blank.
	 */
	class InvestigationListThread implements Runnable {
		public void run() {
			try {
				Userdata data = getUserDataForSharedPreferences(mContext);
				if (data != null && StringUtils.isNotBlank(data.getUserid())) {
					InvestigationDetail model = new InvestigationDetail();
					String keyword = ed_keyword.getText().toString();
					if (StringUtils.isNotBlank(keyword)) {
						model.setAddress(keyword);// 地址关键字
					}
					// A department code from the intent or from a picked village wins over the
					// user's own org code.
					if (StringUtils.isNotBlank(code)) {
						model.setDepartmentCode(code);
					} else {
						model.setDepartmentCode(data.getOrgCode());
					}
					StringBuilder parameter = createRequestParameter("500001", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(investigationListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The one-second delay runs on mHandler, so the reset below happens on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
				// Page is set to 0 because onLoad increments it before fetching, so a refresh
				// requests page 1.
				page = 0;
				mList.clear();
				mHouseListAdapter.notifyDataSetChanged();
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Load-more relies on onLoad to advance the page: after page 2 is shown, this
				// requests page 3.
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		// Both animations are stopped whichever gesture started the load, so one method serves
		// both refresh and load-more.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 没有最大页
		if (!maxPage) {
			page++;
			new Thread(new InvestigationListThread()).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0x45 from the sub-screen removes the inspected house from this list and
		// opens its detail page with the house as the "data" extra.
		switch (requestCode) {
			case 0x45:
				if (resultCode == 0x45) {
					// location is checked against the current size because the list may have been
					// refreshed or shortened while the sub-screen was open.
					if (this.location >= 0 && this.location < mList.size()) {
						Bundle bu = new Bundle();
						// The house is read before removal, since removing it shifts later entries
						// into this index.
						HouseDetailBean houseDetailBean = mList.get(this.location);
						bu.putSerializable("data", houseDetailBean);
						mList.remove(this.location);
						mHouseListAdapter.notifyDataSetChanged();
						ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseDetail.class, bu);
					}
					
				}
				break;
	
			default:
				break;
		}
		
	}

	private LinearLayout ll_org; //组织选择
	private TextView tv_area; //村居选择
	private TextView tv_district; //县市区
	private TextView tv_town; //乡镇街道
	private String orgCode; //用户所在组织的code
	private String townCode;
	private String districtCode;
	private String cityCode;
	/**
	 * Level that the next org request loads: "district", "town" or "area"; an empty value means
	 * none.
	 */
	private String orgType = "";
	private Userdata data;
	private List<OrgDetail> mDistrictList = new ArrayList<OrgDetail>();
	private List<OrgDetail> mTownList = new ArrayList<OrgDetail>();
	private List<OrgDetail> mAreaList = new ArrayList<OrgDetail>();
	private String userType;

	private void init_area() {
		ll_org = (LinearLayout) findViewById(R.id.ll_org);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_district = (TextView) findViewById(R.id.tv_district);
		tv_town = (TextView) findViewById(R.id.tv_town);
		
		//所在部门
		data = User.getUserDataForSharedPreferences(mContext);
		if (data != null) {
			this.orgCode = data.getOrgCode(); //所在组织机构的code
			this.userType = data.getUserType(); //用户type
		}
		//组织编码不超过9位时显示组织选择
		if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 9) {
			ll_org.setVisibility(View.VISIBLE);
			if (orgCode.length() == 4) {
				this.cityCode = orgCode;
			} 
			if (orgCode.length() == 6) {
				this.districtCode = orgCode;
			}
			if (orgCode.length() >= 6) {
				// The district label is looked up from the first six characters, so a 9-character
				// town code still shows its district.
				TzareaEnums tzareaEnums = TzareaEnums.getByKey(orgCode.substring(0, 6));
				if (tzareaEnums != null) {
					tv_district.setText(tzareaEnums.getValue());
				}
			}
			if (orgCode.length() == 9) {
				this.townCode = orgCode;
			}
			if (orgCode.length() >= 9) {
				tv_town.setText(data.getOrgName());
			}
			// Lengths are exclusive, so at most one of these codes is set and orgType gets a
			// single value.
			if (StringUtils.isNotBlank(cityCode)) {
				orgType = "district";
			}
			if (StringUtils.isNotBlank(districtCode)) {
				orgType = "town";
			}
			if (StringUtils.isNotBlank(townCode)) {
				orgType = "area";
			}
			new Thread(new OrgListThread()).start();
		} else {
			ll_org.setVisibility(View.GONE);
		}
	}
	
	Handler orgListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// The reply is stored in the list that matches orgType when it arrives; an empty
				// reply leaves the stored list unchanged.
				List<OrgDetail> orgList = (List<OrgDetail>) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {}.getType());
				if (ObjectUtil.isNotEmpty(orgList)) {
					if ("district".equals(orgType)) {
						mDistrictList.clear();
						mDistrictList.addAll(orgList);
					}
					if ("town".equals(orgType)) {
						mTownList.clear();
						mTownList.addAll(orgList);
					}
					if ("area".equals(orgType)) {
						mAreaList.clear();
						mAreaList.addAll(orgList);
					}
				}
				break;
			case 300:
				String msg_ = bundle.getString("msg");
				toast(msg_);
				break;
			default:
				break;
			}
		}
	};
	
	class OrgListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					OrgDetail model = new OrgDetail();
					// Each level sends its parent's code: districts are requested under the city,
					// towns under the district, and villages under the town together with the user
					// type.
					if ("district".equals(orgType)) {
						model.setCode(cityCode);
					}
					if ("town".equals(orgType)) {
						model.setCode(districtCode);
					}
					if ("area".equals(orgType)) {
						model.setUserType(userType);
						model.setCode(townCode);
					}
					StringBuilder parameter = createRequestParameter("200002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(orgListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 点击选择县市区
	 * 
	 * @param view
	 */
	public void handler_district(View view) {
		// A picker opens only when its parent code is known and its list has loaded. A user with a
		// 6-character code has no cityCode, so the district picker never opens.
		if (StringUtils.isNotBlank(cityCode) && ObjectUtil.isNotEmpty(this.mDistrictList)) {
			selectmode = "district";
			showAreaList(mContext, "请选择县市区", mDistrictList);
		}
	}
	/**
	 * 点击选择乡镇街道
	 * 
	 * @param view
	 */
	public void handler_town(View view) {
		if (StringUtils.isNotBlank(districtCode) && ObjectUtil.isNotEmpty(this.mTownList)) {
			selectmode = "town";
			showAreaList(mContext, "请选择乡镇街道", mTownList);
		}
	}
	/**
	 * 点击选择村居
	 * 
	 * @param view
	 */
	public void handler_area(View view) {
		if (StringUtils.isNotBlank(townCode) && ObjectUtil.isNotEmpty(this.mAreaList)) {
			selectmode = "area";
			showAreaList(mContext, "请选择村居", mAreaList);
		}
	}
	/**
	 * selectmode, set by whichever picker opened the dialog, decides which list the tapped index
	 * belongs to.
	 */
	public void handler_list_item_select(View view) {
		dialog_show_areaList.dismiss();
		int index = (Integer) view.getTag();
		switch (selectmode) {
		case "district":
			OrgDetail orgDetail = mDistrictList.get(index);
			tv_district.setText(orgDetail.getName()); //设置县市区名称
			tv_town.setText("乡镇街道"); //清空乡镇街道名称
			tv_area.setText("村居选择");//清空村居名称
			// Choosing a district makes the lower levels stale, so their lists and labels are
			// reset before the towns under the new district are fetched.
			mTownList.clear();
			mAreaList.clear();
			orgType = "town";
			this.districtCode = orgDetail.getCode();
			new Thread(new OrgListThread()).start();
			break;
		case "town":
			OrgDetail townOrgDetail = mTownList.get(index);
			tv_town.setText(townOrgDetail.getName());//设置乡镇街道名称
			tv_area.setText("村居选择");//清空村居名称
			orgType = "area";
			this.townCode = townOrgDetail.getCode();
			mAreaList.clear();
			new Thread(new OrgListThread()).start();
			break;
		case "area":
			OrgDetail lastOrgDetail = mAreaList.get(index);
			tv_area.setText(lastOrgDetail.getName()); //设置村居名称
			// Picking the village already in use does nothing. A new village becomes the house
			// filter and reloads from page 1, but unlike a search, maxPage is not reset here.
			if (!lastOrgDetail.getCode().equals(this.code)) {
				this.code = lastOrgDetail.getCode();
				mListView.setPullLoadEnable(true);
				page = 1;
				mList.clear();
				mHouseListAdapter.notifyDataSetChanged();
				LoadDialog.show(mContext);
				new Thread(new InvestigationListThread()).start();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Starts empty rather than null, since a switch on a null String throws; an empty value
	 * matches no case.
	 */
	private String selectmode = "";

}

/*
 * Shows a paged list of houses from the server, binds a scanned QR code to the house the user
 * taps, and offers cascading district, town and village filters that change which houses are
 * listed. Each request runs on a background thread: house list "400001", bind "400003", org list
 * "200002". Each posts through HttpUtil and hands the reply to a Handler via handlerCallback. The
 * Handlers then update the lists on the main thread, where 200 means success and 300 failure. The
 * threads and handlers share mList, the paging counters, the selected code, and the tapped row's
 * id and index. A row must be tapped before a scan result arrives, because the bind uses that row.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 房屋列表
 *
 */
public class ActivityHouseBindList extends BaseActivity implements
		PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * Activity reference used as the Context inside anonymous listeners, handlers and worker
	 * threads.
	 */
	ActivityHouseBindList mContext = this;

	/**
	 * code is the department code for the house query. It comes from the intent extras or from a
	 * village picked in the area filter, and when blank the user's own org code is used.
	 */
	private String title, code;

	private EditText ed_keyword;// 搜索关键字
	private RelativeLayout rl_top;
	private TextView tv_area, tv_district, tv_town;
	private LinearLayout ll_org;

	private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();
	private Userdata data;
	private String userType;
	private String cityCode;
	private String districtCode;
	private String townCode;
	private String orgCode;
	private Handler mHandler = new Handler();

	private HouseListAdapter mHouseListAdapter;
	private PullToRefreshSwipeMenuListView mListView;
	// 绑定二维码标识
	private boolean bindQRCode;
	/**
	 * Id of the last tapped house, sent with the scanned QR text by ScanqrcodeThread.
	 */
	private String id;
	/**
	 * Position in mList of the last tapped house; scanqrcodeHandler reads and removes that entry
	 * after a successful bind.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list);
		BaseApplication.getInstance().addActivity(this);
		initTitle(R.string.title_housebind);

		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.house_list);
		ed_keyword = (EditText) findViewById(R.id.et_keyword);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top
				.getLayoutParams();
		// Banner height keeps a 524:1920 ratio to the screen width; a 1080-pixel-wide screen gives
		// 1080*524/1920 = 294 in integer division.
		params.height = width * 524 / 1920;
		rl_top.setLayoutParams(params);

		baiduInit();
		init();
		init_area();
	}

	/**
	 * 初始化
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			code = bundle.getString("code");
			if (StringUtils.isNotBlank(title)) {
				initTitle(title);
			}
		}

		mHouseListAdapter = new HouseListAdapter(mContext, mList);
		mListView.setAdapter(mHouseListAdapter);
		mHouseListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// List positions are offset by one, so position 0 maps to -1 and is ignored while
				// position 1 opens the first house.
				int index_item = position - 1;
				if (index_item >= 0) {
					index = index_item;
					HouseDetailBean model = mList.get(index);
					id = model.getId();
					Intent openCameraIntent = new Intent(mContext,
							CaptureActivity.class);
					// The scan result comes back through onActivityResult, which does not check
					// the request code.
					startActivityForResult(openCameraIntent, 0);
				}
			}
		});
		ed_keyword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean bl = true;
						// Only the search key reloads the list; returning false for other actions
						// leaves them to default editor handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							maxPage = false;
							// Restarts from page 1 with an empty list so the new results are not
							// appended to the old keyword's rows.
							page = 1;
							mList.clear();
							mHouseListAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(true);
							LoadDialog.show(mContext);
							new Thread(new HouseListThread()).start();
						} else {
							bl = false;
						}
						return bl;
					}
				});

		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}

	// 搜索
	public void handler_search(View v) {
		maxPage = false;
		page = 1;
		mList.clear();
		mHouseListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}

	// 打电话
	public void handler_mobile(View v) {
		// The view tag holds the row position, used directly as an index into mList.
		int index = (Integer) v.getTag();
		HouseDetailBean model = mList.get(index);
		if (StringUtils.isNotBlank(model.getMobile())) {
			// ACTION_CALL places the call without showing the dialer, which requires the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ model.getMobile()));
			startActivity(intent);
		}
	}

	/**
	 * 获取房屋列表
	 *
	 */
	class HouseListThread implements Runnable {
		@Override
		public void run() {
			try {
				// The filter uses the search box text as address, code or else the user's org code
				// as department, and isewm set to YesNoEnums.NO. It runs off the main thread, and
				// a missing user reports failure so the loading dialog still closes.
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null
						&& StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					String keyword = ed_keyword.getText().toString();
					if (StringUtils.isNotBlank(keyword)) {
						model.setAddress(keyword);
					}
					if (StringUtils.isNotBlank(code)) {
						model.setDepartmentCode(code);
					} else {
						model.setDepartmentCode(userdata.getOrgCode());
					}
					model.setIsewm(YesNoEnums.NO.getKey());
					StringBuilder parameter = createRequestParameter("400001",
							model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(houseListHandler, result);
				} else {
					sendHouseListFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendHouseListFailed();
			}
		}
	}

	private void sendHouseListFailed() {
		// Message 300 with the generic network error text makes houseListHandler dismiss the
		// dialog, show a toast and roll back the page.
		Message message = houseListHandler.obtainMessage(300);
		Bundle data = new Bundle();
		data.putString("msg", getString(R.string.http_exception));
		message.setData(data);
		message.sendToTarget();
	}

	Handler houseListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The dialog is dismissed for every result code, so no reply path leaves it showing.
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResHouse resHouse = (ResHouse) stringToJsonObject(result,
						new TypeToken<ResHouse>() {
						}.getType());
				if (resHouse != null && resHouse.getData() != null
						&& resHouse.getData().size() > 0) {
					mList.addAll(resHouse.getData());
					mHouseListAdapter.notifyDataSetChanged();
					// A short page marks the end of the data: with pagesize 10 and 7 rows
					// returned, load-more is switched off.
					if (resHouse.getData().size() < pagesize) {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				// Undoes the increment made in onLoad so the next load asks for the same page
				// again; page 1 is never lowered.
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

	@Override
	public void onRefresh() {
		// The one-second delay lets the pull animation show before the refresh time is stored and
		// the list is cleared.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),
						df.format(new Date()));
				// page starts at 0 because onLoad increments it to 1 before requesting.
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
				// Load-more only calls onLoad, which advances page and requests it.
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The next page is requested only while maxPage is false; stopping the refresh and
		// load-more indicators happens either way.
		if (!maxPage) {
			page++;
			new Thread(new HouseListThread()).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The scanner returns its decoded text in the extra "result"; blank text starts no
			// bind request.
			String scanResult = data.getExtras().getString("result");
			if (StringUtils.isNotBlank(scanResult)) {
				ScanqrcodeThread scanqrcodeThread = new ScanqrcodeThread();
				scanqrcodeThread.code = scanResult;
				new Thread(scanqrcodeThread).start();
			}
		}
	}

	/**
	 * 绑定二维码
	 *
	 */
	class ScanqrcodeThread implements Runnable {
		/**
		 * Scanned QR text, set before the thread starts; it shadows the activity's code field
		 * inside run.
		 */
		public String code;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null
						&& StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					model.setId(id);
					model.setQrCodeUrl(code);
					// Coordinates are sent only when mLatLng has been set, otherwise the bind goes
					// without a location.
					if (mLatLng != null) {
						model.setLocationLat(mLatLng.latitude + "");
						model.setLocationLng(mLatLng.longitude + "");
					}
					StringBuilder parameter = createRequestParameter("400003",
							model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(scanqrcodeHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 绑定二维码结果
	Handler scanqrcodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				// On success the bound house is passed as serializable "data" to
				// ActivityHouseDetail and removed from mList. This relies on index still pointing
				// at the tapped row.
				toast("绑定成功！");
				Bundle bundlex = new Bundle();
				HouseDetailBean houseDetailBean = mList.get(index);
				bundlex.putSerializable("data", houseDetailBean);
				mList.remove(index);
				mHouseListAdapter.notifyDataSetChanged();
				ChangeActivityFunc.enter_activity_slide(mContext,
						ActivityHouseDetail.class, bundlex);
				break;
			case 300:
				String msg_fail = bundle.getString("msg");
				toast(msg_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 行政等级
	 */
	private String orgType = "";

	private List<OrgDetail> mDistrictList = new ArrayList<OrgDetail>();
	private List<OrgDetail> mTownList = new ArrayList<OrgDetail>();

	private List<OrgDetail> mAreaList = new ArrayList<OrgDetail>();
	Handler orgListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// The Gson result is cast to a list of OrgDetail; the TypeToken carries the
				// element type.
				List<OrgDetail> orgList = (List<OrgDetail>) stringToJsonObject(
						result, new TypeToken<List<OrgDetail>>() {
						}.getType());
				// An empty or unparsable reply leaves the previously loaded list as it was.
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
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取组织列表
	 * 
	 */
	class OrgListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null
						&& StringUtils.isNotBlank(userdata.getUserid())) {
					OrgDetail model = new OrgDetail();
					// Each level is queried by its parent's code: districts by cityCode, towns by
					// districtCode, and villages by townCode plus userType.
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
					StringBuilder parameter = createRequestParameter("200002",
							model);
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
	 * Records which picker dialog is open so handler_list_item_select knows which list the tapped
	 * index belongs to.
	 */
	private String selectmode = "";

	// 初始化区域
	private void init_area() {
		ll_org = (LinearLayout) findViewById(R.id.ll_org);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_district = (TextView) findViewById(R.id.tv_district);
		tv_town = (TextView) findViewById(R.id.tv_town);

		// 所属行政区域
		data = User.getUserDataForSharedPreferences(mContext);
		if (data != null) {
			orgCode = data.getOrgCode();// 行政区划编码
			userType = data.getUserType();// 用户类型
		}
		// The org code's length gives the user's level: 4 is a city, 6 a district and 9 a town.
		// Longer codes hide the filter bar. A 9-character code sets townCode, labels the district
		// from its first six characters via TzareaEnums, labels the town with the org name and
		// loads villages.
		if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 9) {
			ll_org.setVisibility(View.VISIBLE);
			if (orgCode.length() == 4) {
				cityCode = orgCode;
			}
			if (orgCode.length() == 6) {
				districtCode = orgCode;
			}
			if (orgCode.length() >= 6) {
				TzareaEnums tzareaEnums = TzareaEnums.getByKey(orgCode
						.substring(0, 6));
				if (tzareaEnums != null) {
					tv_district.setText(tzareaEnums.getValue());
				}
			}
			if (orgCode.length() == 9) {
				townCode = orgCode;
			}
			if (orgCode.length() >= 9) {
				tv_town.setText(data.getOrgName());
			}
			// The lengths are exclusive, so at most one of the three codes is set here, and
			// orgType names the level just below it.
			if (StringUtils.isNotBlank(cityCode)) {
				orgType = "district";
			}
			if (StringUtils.isNotBlank(districtCode)) {
				orgType = "town";
			}
			if (StringUtils.isNotBlank(townCode)) {
				orgType = "area";
			}
			// The first org list load starts here and fills the list for the user's next level
			// down.
			new Thread(new OrgListThread()).start();
		} else {
			ll_org.setVisibility(View.GONE);
		}
	}

	// 县市区
	public void handler_district(View v) {
		// A picker opens only at a level whose parent code is known and whose list has loaded, so
		// users cannot go above their own area.
		if (StringUtils.isNotBlank(cityCode) && ObjectUtil.isNotEmpty(mDistrictList)) {
			selectmode = "district";
			showAreaList(mContext, "请选择县市区", mDistrictList);
		}
	}

	// 获取乡镇
	public void handler_town(View v) {
		if (StringUtils.isNotBlank(districtCode) && ObjectUtil.isNotEmpty(mTownList)) {
			selectmode = "town";
			showAreaList(mContext, "请选择乡镇街道", mTownList);
		}
	}

	// 获取村居
	public void handler_area(View v) {
		if (StringUtils.isNotBlank(townCode) && ObjectUtil.isNotEmpty(mAreaList)) {
			selectmode = "area";
			showAreaList(mContext, "请选择村居", mAreaList);
		}
	}

	public void handler_list_item_select(View v) {
		// Closes the dialog opened by showAreaList before acting on the tapped row.
		dialog_show_areaList.dismiss();
		int index = (Integer) v.getTag();
		switch (selectmode) {
		case "area":
			OrgDetail model = mAreaList.get(index);
			tv_area.setText(model.getName());
			// Picking a village reloads houses only when its code differs from the current one;
			// that code becomes the department filter. maxPage is not reset here, unlike in
			// search.
			if (!model.getCode().equals(code)) {
				code = model.getCode();
				page = 1;
				mList.clear();
				mHouseListAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(true);
				LoadDialog.show(mContext);
				new Thread(new HouseListThread()).start();
			}
			break;
		case "town":
			// Picking a town resets the village label, clears old villages and fetches the new
			// town's villages; the house list stays until a village is chosen.
			model = mTownList.get(index);
			tv_town.setText(model.getName());
			tv_area.setText("村居选择");
			orgType = "area";
			townCode = model.getCode();
			mAreaList.clear();
			new Thread(new OrgListThread()).start();
			break;
		case "district":
			// Picking a district clears the town and village lists and labels, then fetches that
			// district's towns.
			model = mDistrictList.get(index);
			tv_district.setText(model.getName());
			tv_town.setText("乡镇街道");
			tv_area.setText("村居选择");
			mTownList.clear();
			mAreaList.clear();
			orgType = "town";
			districtCode = model.getCode();
			new Thread(new OrgListThread()).start();
			break;
		}
	}

}

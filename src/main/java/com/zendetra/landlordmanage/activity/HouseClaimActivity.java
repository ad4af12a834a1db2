/*
 * Lists houses the user can claim, filtered by an address keyword and by an area picked from a
 * district → town → village cascade, and files a claim with a typed reason. Search, a village
 * pick, pull-to-refresh and load-more all end in requestHouseData. It appends each returned page
 * to housesList and turns load-more off when a page is short or empty. The cascade reads an
 * organisation list cached in shared preferences, or fetches it on a background thread and caches
 * it, then filters it by parent id at each level. The inherited page and maxPage fields are shared
 * by every path that reloads the list.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.HouseClaimAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseClaimActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private Activity mContext;

	private EditText ed_keyword;
	private PullToRefreshSwipeMenuListView housesListView;

	/**
	 * Id of the most recently picked district, town or village. It is sent as the area filter, so
	 * a search after picking only a district is already narrowed to that district.
	 */
	private String code;

	/**
	 * Makes requestHouseData show the loading dialog only for the first request and again after a
	 * village is picked; every response dismisses it.
	 */
	private boolean isFirst = true;

	/**
	 * Used only to delay refresh and load-more by one second.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Backing list for mHouseAdapter; each change is followed by notifyDataSetChanged, and claim
	 * positions index into it.
	 */
	private List<HouseDetailBean> housesList;
	private HouseClaimAdapter mHouseAdapter;

	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_claim);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		getIntentData();
		initView();
		initAreaView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		user = BaseApplication.getInstance().getUser_2();
	}

	private void initView() {
		initTitle("房屋认领");

		ed_keyword = (EditText) findViewById(R.id.et_keyword);

		housesListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.prl_house);
		housesListView.setXListViewListener(this);
		housesListView.setPullRefreshEnable(true);
		housesListView.setPullLoadEnable(true);

		// 房屋列表的加载
		housesList = new ArrayList<HouseDetailBean>();
		mHouseAdapter = new HouseClaimAdapter(mContext, housesList);
		housesListView.setAdapter(mHouseAdapter);
		mHouseAdapter.notifyDataSetChanged();

		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Treats the keyboard's search action like the search button: restart at page 1
				// with an empty list and load-more re-enabled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					housesList.clear();
					mHouseAdapter.notifyDataSetChanged();
					housesListView.setPullLoadEnable(true);
					requestHouseData();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * 搜索点击事件
	 * 
	 * @param v
	 */
	public void handler_search(View v) {
		maxPage = false;
		housesListView.setPullLoadEnable(true);
		page = 1;
		// Clearing before the request keeps the new results from being appended after the old
		// ones.
		housesList.clear();
		mHouseAdapter.notifyDataSetChanged();
		requestHouseData();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// After a one-second delay, records the refresh time, empties the list and sets page to 0,
		// so that onLoad's increment requests page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				page = 0;
				housesList.clear();
				mHouseAdapter.notifyDataSetChanged();
				maxPage = false;
				housesListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// The delayed onLoad advances page and requests the next one; e.g. with three pages shown,
		// page goes from 3 to 4.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		housesListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		// When maxPage is true nothing is requested.
		if (maxPage) {
		} else {
			page++;
			requestHouseData();
		}
	}

	@SuppressLint("HandlerLeak")
	private void requestHouseData() {
		if (isFirst) {
			LoadDialog.show(mContext);
			isFirst = false;
		}

		Map<String, String> map = new HashMap<String, String>();
		// 地址关键字
		String keyword = ed_keyword.getText().toString();
		// A blank keyword or no selected area leaves that key out of the request rather than
		// sending an empty value.
		if (StringUtils.isNotBlank(keyword)) {
			map.put("address", keyword);
		}
		// 地址信息(所选区域的id)
		if (StringUtils.isNotBlank(code)) {
			map.put("area", code);
		}

		// The handler expects what 200 to carry the JSON in the "result" entry, and 300 to carry a
		// message in "msg".
		startNetworkRequest("200202", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
					case 200:
						try {
							// The rows sit under "data" in the result JSON. A missing key throws
							// JSONException, which is logged and stops the indicators, and the list stays as it was.
							String result = new JSONObject(bundle.getString("result")).getString("data");
							// The "data" array is parsed into HouseDetailBean rows through a Gson
							// TypeToken for the list type.
							List<HouseDetailBean> houseDetailList = (List) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>() {
							}.getType());
							// An empty or missing page turns off load-more. The refresh and
							// load-more indicators are stopped in both branches.
							if (houseDetailList == null || houseDetailList.size() == 0) {
								housesListView.setPullLoadEnable(false);
								housesListView.stopRefresh();
								housesListView.stopLoadMore();
							} else {
								// A page shorter than pagesize is taken as the last, so load-more
								// is disabled; e.g. if pagesize is 10 and 7 rows arrive, all 7 are
								// added and no further page is offered.
								if (houseDetailList.size() < pagesize) {
									housesListView.setPullLoadEnable(false);
								}
								housesList.addAll(houseDetailList);
								mHouseAdapter.notifyDataSetChanged();
								housesListView.stopRefresh();
								housesListView.stopLoadMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							housesListView.stopRefresh();
							housesListView.stopLoadMore();
							// Steps page back after a failed load so the next attempt requests the
							// same page; e.g. a failed page 3 leaves page at 2. Page 1 is never
							// lowered.
							if (page > 1) {
								page--;
							}
						}

						break;
					case 300:
						String msg1 = bundle.getString("msg");
						toast(msg1);
						housesListView.stopRefresh();
						housesListView.stopLoadMore();
						// Same rollback as the parse-failure branch, here for a server-side error
						// message.
						if (page > 1) {
							page--;
						}
						break;
				}
			}
		});
	}

	/**
	 * 认领点击事件
	 * 
	 * @param view
	 */
	public void onClaimEvent(View view) {
		// The clicked view's tag must be an Integer holding the row's position in housesList, or
		// the cast fails.
		final int position = (int) view.getTag();

		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入认领原因").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String remark = et.getText().toString();
				// A blank reason only shows a toast; the dialog still closes, so the user must tap
				// claim again.
				if (StringUtils.isBlank(remark)) {
					toast("请输入认领原因");
				} else {// 请求点击申请
					postClaimOperation(position, remark);
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	@SuppressLint("HandlerLeak")
	private void postClaimOperation(final int position, String remark) {
		LoadDialog.show(mContext);

		// position must still be valid in housesList; it is read once, before the request is sent.
		final HouseDetailBean houseDetailBean = housesList.get(position);

		// The claimant name comes from the user held by the application, read again at claim time.
		UserBean userBean = BaseApplication.getInstance().getUser_2();

		Map<String, String> map = new HashMap<String, String>();
		map.put("houseId", houseDetailBean.getId());
		map.put("nowName", userBean.getName());
		map.put("remark", remark);
		startNetworkRequest("200203", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
					case 200:
						toast("认领申请成功");
						// Removes the claimed house itself, since its index may have changed meanwhile.
						housesList.remove(houseDetailBean);
						mHouseAdapter.notifyDataSetChanged();
						break;
					case 300:
						String msg1 = bundle.getString("msg");
						toast(msg1);
						break;
				}
			}
		});
	}


	private LinearLayout ll_org;
	private TextView tv_area;
	private TextView tv_district;
	private TextView tv_town;
	/**
	 * Code sent in the organisation-list request; set in initAreaView before the fetch thread
	 * starts.
	 */
	private String orgCode;
	private String orgType = "";

	/**
	 * Flat list of all organisations; each level of the cascade is found by filtering it on parent
	 * id.
	 */
	private List<OrgDetail> orgList = new ArrayList<OrgDetail>();
	/**
	 * Children of the root, then of the picked district, then of the picked town. The town and
	 * village lists are replaced by new lists on each pick.
	 */
	private List<OrgDetail> mDistrictList = new ArrayList<OrgDetail>();
	private List<OrgDetail> mTownList = new ArrayList<OrgDetail>();
	private List<OrgDetail> mAreaList = new ArrayList<OrgDetail>();

	private void initAreaView() {
		// 地址信息
		ll_org = (LinearLayout) findViewById(R.id.ll_org);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_district = (TextView) findViewById(R.id.tv_district);
		tv_town = (TextView) findViewById(R.id.tv_town);

		orgCode = "3310";
		orgType = "district";

		// A non-blank cache is parsed straight from shared preferences with no network call;
		// otherwise the list is fetched on a background thread and cached by orgListHandler.
		String areaData = SharedPreferenceUtils.getString(mContext, "areaData", "areaData", "");
		if (StringUtils.isBlank(areaData)) {
			new Thread(new OrgListThread()).start();
		} else {
			orgList = (List) stringToJsonObject(areaData, new TypeToken<List<OrgDetail>>() {
			}.getType());
			if (ObjectUtil.isNotEmpty(orgList)) {
				// The first organisation whose parent id is "0" is taken as the root, and only its
				// direct children become the district choices.
				for (OrgDetail orgDetail : orgList) {
					if (orgDetail.getPid().equals("0")) {
						mDistrictList.addAll(getChildOrgList(orgDetail.getId()));
						break;
					}
				}
			}
		}
	}

	/**
	 * 区县的点击事件
	 * 
	 * @param v
	 */
	public void handler_district(View v) {
		// Each picker opens only when its list has entries, so town and village stay closed until
		// a district, then a town, has been picked.
		if (ObjectUtil.isNotEmpty(mDistrictList)) {
			selectmode = "district";
			showAreaList(mContext, "请选择县市区", mDistrictList);
		}
	}

	/**
	 * 乡镇点击事件
	 * 
	 * @param v
	 */
	public void handler_town(View v) {
		if (ObjectUtil.isNotEmpty(mTownList)) {
			selectmode = "town";
			showAreaList(mContext, "请选择乡镇街道", mTownList);
		}
	}

	/**
	 * 所在村居点击事件
	 * 
	 * @param v
	 */
	public void handler_area(View v) {
		if (ObjectUtil.isNotEmpty(mAreaList)) {
			selectmode = "area";
			showAreaList(mContext, "请选择村居", mAreaList);
		}
	}

	/**
	 * Set by the picker that opened the dialog, so handler_list_item_select knows which list the
	 * tapped index belongs to.
	 */
	private String selectmode = "";

	/**
	 * 区域列表子项点击事件
	 * 
	 * @param v
	 */
	public void handler_list_item_select(View v) {
		dialog_show_areaList.dismiss();
		// The tapped row's tag holds its index in the list named by selectmode.
		int index = (int) v.getTag();

		switch (selectmode) {
			// Only a village pick reloads the houses, starting again at page 1 and showing the
			// loading dialog.
			case "area":// 所在村居点击
				OrgDetail model = mAreaList.get(index);
				tv_area.setText(model.getName());
				code = model.getId();
				maxPage = false;
				housesListView.setPullLoadEnable(true);
				page = 1;
				housesList.clear();
				mHouseAdapter.notifyDataSetChanged();
				isFirst = true;
				requestHouseData();

				break;
			// Picking a town narrows code to the town and rebuilds the village choices from its
			// children.
			case "town":// 所在乡镇点击
				model = mTownList.get(index);
				code = model.getId();
				tv_town.setText(model.getName());
				tv_area.setText("村居选择");
				orgType = "area";

				mAreaList.clear();
				mAreaList = getChildOrgList(model.getId());
				break;
			// Picking a district clears both lower levels and resets their labels, so no town or
			// village from another district stays selected.
			case "district":// 所在区县点击
				model = mDistrictList.get(index);
				tv_district.setText(model.getName());
				code = model.getId();
				tv_town.setText("乡镇街道");
				tv_area.setText("村居选择");
				mTownList.clear();
				mAreaList.clear();
				orgType = "town";

				mTownList = getChildOrgList(model.getId());
				break;
		}
	}

	/**
	 * Returns the nodes whose parent id is pid and, depth first, appends each one's descendants to
	 * its getList(). E.g. for root → district → town, the district is returned and the town is
	 * added to the district's list.
	 */
	private List<OrgDetail> recursion(List<OrgDetail> list, String pid) {
		List<OrgDetail> dataList = new ArrayList<OrgDetail>();

		for (OrgDetail model : list) {
			String _pid = model.getPid();
			String id = model.getId();
			if (pid.equals(_pid)) {
				// 添加到集合（第一级）
				dataList.add(model);

				// 下一级
				List<OrgDetail> childList = recursion(list, id);

				model.getList().addAll(childList);
			}
		}
		return dataList;

	}

	/**
	 * Returns a new list of the direct children of pid, in orgList order. Grandchildren are not
	 * included, and an unknown pid gives an empty list.
	 */
	private List<OrgDetail> getChildOrgList(String pid) {
		List<OrgDetail> list = new ArrayList<OrgDetail>();
		for (OrgDetail orgDetail : orgList) {
			if (pid.equals(orgDetail.getPid())) {
				list.add(orgDetail);
			}
		}
		return list;
	}

	/**
	 * 扫一扫点击事件
	 * 
	 * @param view
	 */
	public void onScanEvent(View view) {
		Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
		// The scan screen is started with request code 0.
		startActivityForResult(openCameraIntent, 0);
	}

	// 机构列表
	@SuppressLint("HandlerLeak")
	Handler orgListHandler = new Handler() {
		// On 200 the result is parsed, the raw JSON is cached under "areaData", and the district
		// choices are filled the same way initAreaView fills them from the cache.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 200:
					String result = bundle.getString("result");
					orgList = (List) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {
					}.getType());
					// An empty result is not cached, so the next launch fetches again.
					if (ObjectUtil.isNotEmpty(orgList)) { // 所有机构列表缓存
						SharedPreferenceUtils.saveString(mContext, "areaData", "areaData", result);

						for (OrgDetail orgDetail : orgList) {
							if (orgDetail.getPid().equals("0")) {
								mDistrictList.addAll(getChildOrgList(orgDetail.getId()));
								break;
							}
						}
					}
					break;
				case 300:
					String msg1 = bundle.getString("msg");
					toast(msg1);
					break;
			}
		}
	};

	// 机构列表请求
	class OrgListThread implements Runnable {
		/**
		 * Runs the blocking POST off the main thread and hands the raw result to orgListHandler.
		 * An exception is only printed, leaving the district list empty so its picker does not
		 * open.
		 */
		@Override
		public void run() {
			try {
				OrgDetail model = new OrgDetail();
				model.setCode(orgCode);
				StringBuilder parameter = createRequestParameter("000006", model);

				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(orgListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}

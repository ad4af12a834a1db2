/*
 * Shows a paged, pull-to-refresh list of houses and lets the user file an off-hire request for one
 * of them with a typed reason. onCreate lays out the view and fetches the first batch. Refresh and
 * load-more both end in onLoad, which advances the page counter and calls requestHouseData. That
 * request's handler appends rows to housesList and turns load-more off when an empty or short
 * batch arrives. Tapping a row's off-hire control opens a reason dialog, and postOffHireOperation
 * sends the request and removes that row on success; housesList is the adapter's backing list.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.HouseOffHireAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseOffHireActivity extends BaseActivity implements
		PullToRefreshSwipeMenuListView.IXListViewListener {

	private Activity mContext;
	// 房屋列表数据，适配器
	private PullToRefreshSwipeMenuListView housesListView;
	private HouseOffHireAdapter mHouseAdapter;
	private List<HouseDetailBean> housesList = new ArrayList<HouseDetailBean>();
	private Handler mHandler = new Handler();
	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list_view);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;

		getIntentData();
		initView();

	}

	private void getIntentData() {
		getIntent().getExtras();
		this.user = BaseApplication.getInstance().getUser_2();
	}

	private void initView() {
		initTitle("停租申请");
		RelativeLayout topPicView = (RelativeLayout) findViewById(R.id.rl_top);
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		int picWidth = display.getWidth(); // 图片宽度
		RelativeLayout.LayoutParams picPara = (RelativeLayout.LayoutParams) topPicView.getLayoutParams(); // 取控件当前的布局参数
		// With a 1080-pixel-wide screen this gives 1080 * 524 / 1920 = 294 after integer division,
		// so the banner keeps the image's aspect.
		picPara.height = picWidth * 524 / 1920;// 按 1920x524 的比例设置高度
		topPicView.setLayoutParams(picPara);

		findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_menu).setVisibility(View.GONE);
		findViewById(R.id.btn_search).setVisibility(View.GONE);
		
		
		this.housesListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.house_list);
		this.housesListView.setXListViewListener(this);
		this.mHouseAdapter = new HouseOffHireAdapter(mContext, housesList);
		this.housesListView.setAdapter(this.mHouseAdapter);
		this.mHouseAdapter.notifyDataSetChanged();
		
		// Loads the first batch without waiting for a pull gesture.
		requestHouseData();
	}

	@Override
	public void onRefresh() {
		// After a one-second delay the list goes back to its start: page becomes 0 so the onLoad
		// call below raises it to 1 and requests again, old rows are cleared and load-more is
		// re-enabled.
		mHandler.postDelayed(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime(HouseOffHireActivity.this.getApplicationContext(),
						df.format(new Date()));
				page = 0;
				housesList.clear();
				maxPage = false;
				housesListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

		// Also delayed one second; onLoad advances page and fetches the next batch unless maxPage
		// is set.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Shared end step for refresh and load-more: stops both indicators, shows the saved refresh
	 * time, then moves to the next page and requests it while maxPage is false.
	 */
	private void onLoad() {
		housesListView.setRefreshTime(RefreshTime
				.getRefreshTime(getApplicationContext()));
		housesListView.stopRefresh();
		housesListView.stopLoadMore();
		if (!maxPage) {
			page++;
			requestHouseData();
		}
	}

	@SuppressLint("HandlerLeak")
	private void requestHouseData() {
		LoadDialog.show(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// Fetches with operation code 200001 and an empty parameter map. The handler is created on
		// the main thread, where the list and adapter can be touched; code 200 carries the reply
		// and 300 a message to show.
		startNetworkRequest("200001", map, new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					try {
						// The reply's data field holds the array of houses, parsed into a list of
						// HouseDetailBean through the TypeToken's list type.
						JSONObject jobj = new JSONObject(bundle.getString("result"));
						String result = jobj.getString("data");
						List<HouseDetailBean> houseDetailList = (List<HouseDetailBean>) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>() {}.getType());
						// No rows means the end was reached, so pulling up to load more is
						// switched off.
						if (houseDetailList == null || houseDetailList.size() == 0) {

							housesListView.setPullLoadEnable(false);
							LoadDialog.dismiss();
						} else {
							// A batch no larger than pagesize is also treated as the last one:
							// with pagesize 10, a batch of 10 or of 7 both stop further loading.
							if (houseDetailList.size() <= pagesize) {
								housesListView.setPullLoadEnable(false);
							}

							housesList.addAll(houseDetailList);
							mHouseAdapter.notifyDataSetChanged();
							LoadDialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LoadDialog.dismiss();
						// Rolls page back after a failed fetch so the next load-more asks for the
						// same page again: page 3 fails, becomes 2, and onLoad raises it to 3 once
						// more; page 1 is never lowered.
						if (page > 1) {
							page--;
						}
					}
					break;
				case 300:
					LoadDialog.dismiss();
					String msgs = bundle.getString("msg");
					toast(msgs);
					if (page > 1) {
						page--;
					}
					break;

				}
			}
		});
	}
	
	
	public void onOffHireEvent(View view) {
		// The clicked view's tag must be an Integer row index into housesList.
		int position = (Integer) view.getTag();

		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入停租原因").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = et.getText().toString();
						// A blank or whitespace-only reason is rejected with a prompt and nothing
						// is sent.
						if (StringUtils.isBlank(remark)) {
							toast("请输入停租原因");
						} else {
							postOffHireOperation(position, remark);
						}
					}
				}).setNegativeButton("取消", null).create().show();

	}

	@SuppressLint("HandlerLeak")
	private void postOffHireOperation(final int position, String remark) {
		// position must still point to the same house as when the dialog opened; a refresh in
		// between can shift or clear the list.
		HouseDetailBean houseDetailBean = housesList.get(position);
		UserBean userBean = BaseApplication.getInstance().getUser_2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("houseId", houseDetailBean.getId());
		map.put("nowName", userBean.getName());
		// The typed reason is sent under both the reason and remark keys.
		map.put("reason", remark);
		map.put("remark", remark);

		startNetworkRequest("200201", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:

					toast("停租成功");
					// On success the row is dropped locally by index instead of reloading the
					// list.
					housesList.remove(position);
					mHouseAdapter.notifyDataSetChanged();
					break;
				case 300:
					LoadDialog.dismiss();
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
				}
			}
		});

	}
}

/*
 * Shows a paged, searchable list of houses for quality inspection and opens an inspection screen
 * for the tapped house. Each fetch starts HouseListThread on a new thread. It posts action 400001
 * with the search keyword and the stored user's organisation code, and houseListHandler then
 * appends the returned page to mList on the UI thread. Search, pull-to-refresh and load-more all
 * move the inherited page counter: search and refresh clear mList and restart at page 1, load-more
 * advances it, and a failed fetch steps it back.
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
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityQualityHouseList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	ActivityQualityHouseList mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();
	private Handler mHandler = new Handler();
	private HouseListAdapter mHouseListAdapter;
	private EditText ed_keyword;
	private RelativeLayout rl_top;
	// 房屋列表
	Handler houseListHandler = new Handler() {

		// Dismisses the loading dialog before the switch, so it closes on success and on failure
		// alike. On 200 the result is parsed into ResHouse, and a missing or empty page turns
		// load-more off because there is nothing further to fetch.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				TypeToken<ResHouse> token = new TypeToken<ResHouse>() {
				};
				ResHouse resHouse = (ResHouse) stringToJsonObject(result, token.getType());
				if (resHouse != null) {
					if (resHouse.getData() != null && resHouse.getData().size() > 0) {
						mList.addAll(resHouse.getData());
						mHouseListAdapter.notifyDataSetChanged();
						// A short page marks the end of the list: with pagesize 10, a reply of 7
						// rows is appended and load-more is then switched off.
						if (resHouse.getData().size() < pagesize) {
							mListView.setPullLoadEnable(false);
						}
					} else {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				// Undoes the increment made before the failed fetch, so the next load-more asks
				// for the same page again. Page 1 is never lowered, which keeps the counter at 1
				// or above.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list_view);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房屋质量检查");
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.house_list);
		ed_keyword = (EditText) this.findViewById(R.id.et_keyword);
		rl_top = (RelativeLayout) this.findViewById(R.id.rl_top);
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
		// Keeps the top banner at a 1920:524 aspect ratio. On a 1080-pixel-wide screen, integer
		// division gives 1080*524/1920 = 294 pixels high.
		params.height = (width * 524) / 1920;
		rl_top.setLayoutParams(params);
		init();
	}

	private void init() {
		mHouseListAdapter = new HouseListAdapter(mContext, mList);
		mListView.setAdapter(mHouseListAdapter);
		mHouseListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are shifted by one relative to mList, so position 1 maps to item 0
				// and position 0 is ignored.
				int index = position - 1;
				if (index >= 0) {
					Bundle bundle = new Bundle();
					HouseDetailBean model = mList.get(index);
					bundle.putString("houseId", model.getId());
					bundle.putString("address", model.getAddress());
					ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseQualitySub.class, bundle);
				}
			}
		});
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a new query; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					mHouseListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					LoadDialog.show(mContext);
					new Thread(new HouseListThread()).start();
				} else {
					return false;
				}
				return true;
			}
		});
		// 加载数据
		LoadDialog.show(mContext);
		// The first fetch starts the thread directly, so it uses page as it stands rather than
		// incrementing it through onLoad.
		new Thread(new HouseListThread()).start();
	}

	/**
	 * 搜索
	 * 
	 * @param v
	 */
	public void handler_search(View v) {
		maxPage = false;
		page = 1;
		mList.clear();
		mHouseListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}

	/**
	 * 拨打电话
	 * 
	 * @param v
	 */
	public void handler_mobile(View v) {
		// The Integer view tag is used directly as the mList index, so the adapter must set it on
		// this view.
		Integer position = (Integer) v.getTag();
		HouseDetailBean model = mList.get(position);
		if (StringUtils.isNotBlank(model.getMobile())) {
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call and
			// needs no call permission.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}

	/** 下拉刷新 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				// Page is set to 0, not 1, because onLoad increments it before fetching, so the
				// refresh requests page 1.
				page = 0;
				mList.clear();
				mHouseListAdapter.notifyDataSetChanged();
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	/** 加载更多 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/** 刷新/加载数据 */
	private void onLoad() {
		// Both pull indicators are closed before any fetch, so the spinner stops even when maxPage
		// blocks the request.
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (!maxPage) {
			page++;
			new Thread(new HouseListThread()).start();
		}
	}

	class HouseListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					String keyword = ed_keyword.getText().toString();
					// A blank keyword leaves the address unset, so the request is then filtered
					// only by organisation code.
					if (StringUtils.isNotBlank(keyword)) {
						model.setAddress(keyword);
					}
					// 获取所属单位
					model.setDepartmentCode(userdata.getOrgCode());
					StringBuilder parameter = createRequestParameter("400001", model);
					// Runs on the worker thread. Results reach the UI only through
					// houseListHandler. If no user is stored, or the request throws, a 300 message
					// is sent.
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// 调用handle处理消息
					handlerCallback(houseListHandler, result);
				} else {
					sendLoadFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendLoadFailed();
			}
		}
	}

	private void sendLoadFailed() {
		Message msg = houseListHandler.obtainMessage(300);
		Bundle data = new Bundle();
		data.putString("msg", "加载失败");
		msg.setData(data);
		houseListHandler.sendMessage(msg);
	}
}

/*
 * Shows one smoke alarm with the tenants of the affected room or house, and lets the user cancel
 * the alarm. The id extra starts SmokeAlarmInfoThread (action 003005). Its reply is stored in
 * smokeAlarmInfo and passed to setHeader, which fills the header, picks the tenant-list request
 * and saves action, houseId and roomId in fields. RoomRentListThread posts that request and
 * roomRentListHandler appends each page to mList, while refresh and load-more rebuild the request
 * from the saved fields. Cancelling goes through a confirm dialog and SmokeAlarmInfoSubThread,
 * which resends the loaded alarm with status 02 (action 003006).
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SmokeRentListAdapter;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.SmokeAlarmEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivitySmokeAlarmInfo0011 extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	ActivitySmokeAlarmInfo0011 mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Alarm id from the launching intent's "id" extra; when it is blank or absent, nothing is
	 * fetched and the screen stays empty.
	 */
	private String id = "";
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	private Handler mHandler = new Handler();
	private SmokeRentListAdapter mSmokeRentListAdapter;
	/**
	 * Set on the UI thread when the detail reply parses. The dial, submit and cancel-thread paths
	 * all read it, and the cancel request sends this same object back.
	 */
	private SmokeAlarmInfo smokeAlarmInfo;// 烟感实体
	private LinearLayout ll_header;
	private TextViewLinearLayoutLeft my_type, my_name, my_mobile, my_remark, my_roomnum;
	private TextView tv_address;
	/**
	 * These are assigned in setHeader and reused by onLoad, so each refresh or next page queries
	 * the same house or room with the same action.
	 */
	private String houseId;
	private String roomId;
	private String smokeType;
	private String action;

	// 报警
	Handler smokeAlarmInfoHandler = new Handler() {
		@SuppressLint("InflateParams")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only 200 is handled; other codes, and a null parse result, leave the header
			// untouched.
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				TypeToken<SmokeAlarmInfo> token = new TypeToken<SmokeAlarmInfo>() {
				};
				smokeAlarmInfo = (SmokeAlarmInfo) stringToJsonObject(result, token.getType());
				if (smokeAlarmInfo != null) {
					setHeader(smokeAlarmInfo);
				}
				break;
			}
		}
	};

	// 取消报警
	Handler smokeAlarmInfoSubHandler = new Handler() {
		@SuppressLint("InflateParams")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Gives feedback only: the alarm object already carries status 02 whichever code comes
			// back.
			switch (msg.what) {
			case 200:
				toast("消除成功");
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	// 租户列表
	Handler roomRentListHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				TypeToken<ResRoomRentMsg> token = new TypeToken<ResRoomRentMsg>() {
				};
				ResRoomRentMsg resRoomRentMsg = (ResRoomRentMsg) stringToJsonObject(result, token.getType());
				if (resRoomRentMsg != null) {
					if (ObjectUtil.isNotEmpty(resRoomRentMsg.getData())) {
						mList.addAll(resRoomRentMsg.getData());
						mSmokeRentListAdapter.notifyDataSetChanged();
						// A page smaller than pagesize ends paging: with pagesize 10, a reply of 4
						// tenants is appended and load-more is then disabled.
						if (resRoomRentMsg.getData().size() < pagesize) {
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
				// Rolls page back after a failure so the next load-more requests it again; page 1
				// is kept as the floor.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smoke_alarm_info_0011);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.people_list);
		// Inflated with a null parent, hence the InflateParams suppression. It becomes a list
		// header so the alarm details scroll with the tenant rows.
		ll_header = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.smoke_alarm_info_header_, null);
		my_type = (TextViewLinearLayoutLeft) ll_header.findViewById(R.id.my_type);
		my_name = (TextViewLinearLayoutLeft) ll_header.findViewById(R.id.my_name);
		my_mobile = (TextViewLinearLayoutLeft) ll_header.findViewById(R.id.my_mobile);
		my_remark = (TextViewLinearLayoutLeft) ll_header.findViewById(R.id.my_remark);
		my_roomnum = (TextViewLinearLayoutLeft) ll_header.findViewById(R.id.my_roomnum);
		tv_address = (TextView) ll_header.findViewById(R.id.tv_address);
		// Added here, before setAdapter runs in init, which is the order older Android list views
		// require for header views.
		mListView.addHeaderView(ll_header);
		initTitle("烟雾报警信息");
		init();
	}

	private void init() {
		mSmokeRentListAdapter = new SmokeRentListAdapter(mContext, mList);
		mListView.setAdapter(mSmokeRentListAdapter);
		mSmokeRentListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The tenant list is not started here, because it needs houseId and the alarm type,
			// which arrive only with the detail reply through setHeader.
			id = bundle.getString("id");
			if (StringUtils.isNotBlank(id)) {
				SmokeAlarmInfoThread thread = new SmokeAlarmInfoThread();
				thread.id = id;
				new Thread(thread).start();
			}
		}
	}

	/**
	 * 业主电话
	 * 
	 * @param v
	 */
	public void handler_owner_mobile(View v) {
		if (smokeAlarmInfo != null) {
			if (StringUtils.isNotBlank(smokeAlarmInfo.getMobile())) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + smokeAlarmInfo.getMobile()));
				startActivity(intent);
			}
		}
	}

	/**
	 * 拨打租客电话
	 * 
	 * @param v
	 */
	public void handler_mobile(View v) {
		Integer position = (Integer) v.getTag();
		// The Integer view tag is used directly as the mList index.
		RoomRentMsg model = mList.get(position);
		if (StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}

	/**
	 * 取消报警
	 * 
	 * @param v
	 */
	public void handler_submit(View v) {
		if (smokeAlarmInfo != null) {
			// The cancel dialog is offered only once the alarm details have loaded, because the
			// cancel request resends smokeAlarmInfo.
			enter_cancel_dialog(mContext, "是否确认取消报警");
		}
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void handler_cancel(View v) {
		if (dialog_enter_cancel != null) {
			dialog_enter_cancel.dismiss();
		}
	}

	/**
	 * 确认
	 * 
	 * @param v
	 */
	public void handler_enter(View v) {
		// Dismisses the dialog, then starts the cancel request. This button is reachable only
		// after handler_submit found a loaded alarm.
		if (dialog_enter_cancel != null) {
			dialog_enter_cancel.dismiss();
		}
		// 取消报警
		new Thread(new SmokeAlarmInfoSubThread()).start();
	}

	/** 下拉刷新 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				// Set to 0 because onLoad increments it before fetching, so the refresh asks for
				// page 1 with the saved action and ids.
				page = 0;
				mList.clear();
				mSmokeRentListAdapter.notifyDataSetChanged();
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
		// Both indicators are stopped first. A fetch then runs only while maxPage is false, using
		// the action and ids saved by setHeader.
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (!maxPage) {
			page++;
			RoomRentListThread thread = new RoomRentListThread();
			thread.action = action;
			thread.houseId = houseId;
			thread.roomId = roomId;
			new Thread(thread).start();
		}
	}

	class SmokeAlarmInfoThread implements Runnable {
		public String id;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					SmokeAlarmInfo requestBase = new SmokeAlarmInfo();
					// Only the id is set on the request body. Without a stored user id no request
					// is made, and failures are only logged, so the header then stays empty.
					requestBase.setId(id);
					StringBuilder parameter = createRequestParameter("003005", requestBase);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(smokeAlarmInfoHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class SmokeAlarmInfoSubThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					// Marks the loaded alarm as status 02 on this worker thread and sends the
					// whole object, so every other field goes back as it was received.
					smokeAlarmInfo.setStatus("02");
					StringBuilder parameter = createRequestParameter("003006", smokeAlarmInfo);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(smokeAlarmInfoSubHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 填充头部信息
	 * 
	 * @param smokeAlarmInfo
	 */
	private void setHeader(SmokeAlarmInfo smokeAlarmInfo) {
		houseId = smokeAlarmInfo.getHouseId();
		String exampleId = smokeAlarmInfo.getExampleId();
		smokeType = smokeAlarmInfo.getSmokeType();
		tv_address.setText(smokeAlarmInfo.getAddress());
		my_mobile.setText(smokeAlarmInfo.getMobile());
		my_name.setText(smokeAlarmInfo.getName());
		my_remark.setText(smokeAlarmInfo.getInfoRemark());
		my_roomnum.setText(smokeAlarmInfo.getRoomNum());
		// The type key is mapped to display text through SmokeAlarmEnums; an unknown key leaves
		// the type label unchanged.
		SmokeAlarmEnums smokeAlarmEnums = SmokeAlarmEnums.getByKey(smokeAlarmInfo.getType());
		if (smokeAlarmEnums != null) {
			my_type.setText(smokeAlarmEnums.getValue());
		}
		RoomRentListThread thread = new RoomRentListThread();
		// Type 01 is a room alarm: exampleId becomes roomId and action 600303 is used. Any other
		// type uses action 600301 and does not assign roomId.
		if ("01".equals(smokeType)) {// 房间报警
			roomId = exampleId;
			action = "600303";
		} else {
			action = "600301";
		}
		thread.action = action;
		thread.houseId = houseId;
		thread.roomId = roomId;
		new Thread(thread).start();
	}

	// 租户信息
	class RoomRentListThread implements Runnable {
		public String action;
		public String houseId;
		public String roomId;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomRentMsg model = new RoomRentMsg();
					// Blank ids are left off the request, so a house-level alarm sends only
					// houseId.
					if (StringUtils.isNotBlank(houseId)) {
						model.setHouseId(houseId);
					}
					if (StringUtils.isNotBlank(roomId)) {
						model.setRoomId(roomId);
					}
					StringBuilder parameter = createRequestParameter(action, model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// 调用handle处理消息
					handlerCallback(roomRentListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Lists the cameras bound to one house, pages them from a network query and opens live view for
 * online devices by their factory. onCreate reads the house from the intent, then initView wires a
 * keyword search and pull-to-refresh list that all funnel into requestDeviceData, which appends
 * each reply to mList. Binding runs as a chain: the bind button loads device types, the chosen
 * type opens the QR scanner, and onActivityResult appends the type code to the scan and posts it.
 * Unbinding runs the HTTP call on a worker thread and hands the reply back to cameraUnbindHandler.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.google.gson.reflect.TypeToken;
import com.lib.DeviceActivitys;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.PlayActivity;
import com.zendetra.landlordmanage.activity.devices.sxt.SXTInfoActivity;
import com.zendetra.landlordmanage.adapter.DeviceAdapter;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.Constants;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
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

/**
 * 视频信息
 * 
 */
public class CameraListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * Each fetch appends to mList; search and refresh clear it first so pages from an earlier
	 * query never mix in.
	 */
	private PullToRefreshSwipeMenuListView deviceListView;
	private List<DeviceBean> mList = new ArrayList<DeviceBean>();
	private Handler mHandler = new Handler();
	private Activity mContext;
	private EditText ed_keyword;
	private DeviceAdapter adapter;
	/**
	 * Picked in handler_list_item_select before scanning and read again in onActivityResult, so it
	 * must outlive the scanner screen; that is why it is saved in the instance state.
	 */
	private DeviceTypeBean currentDeviceType;
	private HouseDetailBean houseDetail;
	private String houseId;
	private boolean isSmokeAlarm;
	public static final String HOUSE_ID = "HOUSE_ID";
	public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
	public static final String SMOKE_ALARM = "SMOKE_ALARM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any scan result arrives, so a recreated activity can still append the
		// device type code to the scanned text.
		if (savedInstanceState != null) {
			currentDeviceType = (DeviceTypeBean) savedInstanceState.getSerializable("CURRENT_DEVICE_TYPE");
		}
		setContentView(R.layout.activity_devices_map);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		getIntentData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CURRENT_DEVICE_TYPE", currentDeviceType);
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			houseId = bundle.getString(HOUSE_ID);
			houseDetail = ((HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL));
			isSmokeAlarm = bundle.getBoolean(SMOKE_ALARM, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, the scanner opened from handler_list_item_select, is acted on; code
		// 11 from the device info screen goes straight to super.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// The scanned text and the type code are joined with a semicolon, so scanning "X1"
			// with a type code of "05" posts "X1;05".
			scanResult = scanResult + ";" + currentDeviceType.getCode();
			postBindCamera(scanResult);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		initTitle("视频信息");
		ed_keyword = (EditText) findViewById(R.id.et_keyword);
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search starts over from page 1 with an empty list and a blocking dialog, which
				// the reply handler dismisses.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					adapter.notifyDataSetChanged();
					LoadDialog.show(mContext);
					requestDeviceData();
					return true;
				}
				return false;
			}
		});

		// The bind button is shown only when the screen was not opened for smoke alarms.
		if (!isSmokeAlarm) {
			findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
		}

		deviceListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pflv_device);
		adapter = new DeviceAdapter(mContext, mList);
		// A flag on the adapter; its effect lies in the adapter's own drawing code.
		adapter.cancelIssueShown = true;
		deviceListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		deviceListView.setPullRefreshEnable(true);
		deviceListView.setPullLoadEnable(true);
		deviceListView.setXListViewListener(this);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list rows are offset by one, so tapped position 1 maps to mList index 0.
				DeviceBean bean = mList.get(position - 1);
				getCameraDataToViewCamera(bean);
			}
		});
		adapter.notifyDataSetChanged();

		requestDeviceData();
	}

	/**
	 * 添加事件
	 * 
	 * @param view
	 */
	public void onBindEvent(View view) {
		// Binding needs a house, so nothing happens when no house id came in the intent.
		if (StringUtils.isNotBlank(houseId)) {
			getDeviceTypeData("camera");
		}
	}

	@SuppressLint("HandlerLeak")
	private void requestDeviceData() {
		Map<String, String> map = new HashMap<String, String>();
		// The query always carries the house id and adds the search box text as "address" only
		// when it is not blank.
		map.put("houseId", houseId);
		String kw = ed_keyword.getText().toString();
		if (StringUtils.isNotBlank(kw)) {
			map.put("address", kw);
		}
		startNetworkRequest("600001", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						try {
							String result = bundle.getString("result");
							// The reply is either a bare JSON array or an object whose "data"
							// field holds the array, so the object form is unwrapped first.
							if (result.trim().startsWith("{")) {
								result = new JSONObject(bundle.getString("result")).getString("data");
							}
							List<DeviceBean> deviceBeanList = (List<DeviceBean>) stringToJsonObject(result, new TypeToken<List<DeviceBean>>() {
							}.getType());
							if (ObjectUtil.isNotEmpty(deviceBeanList)) {
								mList.addAll(deviceBeanList);
								adapter.notifyDataSetChanged();
								// A page with fewer than 10 items is taken as the last one, so
								// pulling up to load more is turned off.
								if (deviceBeanList.size() < 10) {
									deviceListView.setPullLoadEnable(false);
								}
								deviceListView.stopLoadMore();
								deviceListView.stopRefresh();
							} else {// 没有数据重置ListView
								deviceListView.stopLoadMore();
								deviceListView.stopRefresh();
								toast("暂无数据");
								LoadDialog.dismiss();
								deviceListView.setPullLoadEnable(false);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("数据解析失败");
							// On a parse or server failure the page counter steps back, so the
							// next pull asks for the same page again instead of skipping it.
							if (page > 1) {
								page--;
							}
						}
						break;
					case 300:
						String msgs = bundle.getString("msg");
						toast(msgs);
						if (page > 1) {
							page--;
						}
						break;
				}
				// Shared tail for the success, error and unmatched codes, so the list stops its
				// spinners and the dialog closes in every case.
				deviceListView.stopLoadMore();
				deviceListView.stopRefresh();
				LoadDialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() { // 下拉刷新
		// Runs after a one second delay; the stamp it saves is what onLoad shows as the last
		// refresh time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(CameraListActivity.this.getApplicationContext(), df.format(new Date()));
				// 刷新数据
				page = 0;
				mList.clear();
				adapter.notifyDataSetChanged();
				maxPage = false;
				deviceListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() { // 上拉加载
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		deviceListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		// Once maxPage is set, further pulls only update the refresh time and send no request.
		if (!maxPage) {
			page++;
			requestDeviceData();
		}
	}

	@SuppressLint("HandlerLeak")
	private void getCameraDataToViewCamera(DeviceBean deviceBean) {
		// Live view opens when either the device status or the smoke status reads online;
		// otherwise only a toast is shown.
		if ("在线".equals(deviceBean.getStatusVal()) || "在线".equals(deviceBean.getSmorkStatusVal())) {
			gotoDevCamera(deviceBean);
		} else {
			toast("设备离线");
		}
	}
	
	private void gotoDevCamera(DeviceBean deviceBean) {
		// The factory string picks the SDK: "zjyc" opens the device directly, "zilliz" logs in
		// first and opens playback from handlera, and any other value only shows a toast.
		switch (deviceBean.getFactory()) {
			case "zjyc":
				FunSupport.getInstance().setLoginType(
						FunLoginType.LOGIN_BY_LOCAL);
				// A temporary device is built from the IMEI, and its password is stored both in
				// the password cache and in the SDK before the device screen opens, so the SDK can
				// log into it.
				FunDevice mFunDevice = FunSupport.getInstance()
						.buildTempDeivce(
								FunDevType.EE_DEV_NORMAL_MONITOR,
								deviceBean.getImei());
				mFunDevice.devName = "监控";
				mFunDevice.loginName = "admin";
				mFunDevice.loginPsw = "DEVICE_PASSWORD";
				FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
				FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", mFunDevice.loginPsw);
				DeviceActivitys.startDeviceActivity(mContext, mFunDevice);
				break;
			case "zilliz":
				clientCore = ClientCore.getInstance();
				clientCore.setLocalList(true);
				ClientCore.isSuportLocalAlarmPush = true; //推送开关为开
				Constants.UMID = "UMID_PLACEHOLDER";
				// The login reply is reduced to one code for handlera: 2 for HTTP 200, -2 for 406,
				// and -3 for any other code or a missing response.
				clientCore.loginServerAtUserId(mContext, "", "",
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon r = (ResponseCommon) msg.obj;
								if (r != null && r.h != null) {
									if (r.h.e == 200) {
										handlera.sendEmptyMessage(2);
									} else if (r.h.e == 406) {
										handlera.sendEmptyMessage(-2);
									} else {
										Log.e("JL","登录失败!code="+ r.h.e);
										handlera.sendEmptyMessage(-3);
									}
								} else {
									Log.e("JL","登录失败! error=" + msg.what);
									handlera.sendEmptyMessage(-3);
								}
								super.handleMessage(msg);
							}
						});
				break;
			default:
				toast("factory错误");
				break;
		}
	}
	/**
	 * Set in the "zilliz" branch of gotoDevCamera and used by handlera, so handlera depends on
	 * that login having been started first.
	 */
	ClientCore clientCore;
	/**
	 * Only a successful login (code 2) registers user push and opens PlayActivity. Playback
	 * starts without waiting for the push result, which is only logged.
	 */
	Handler handlera = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 2) {
				toast("登录失败");
				return;
			}
			clientCore.setUserPush(0, 2, "", 1, 0, new Handler() {
				public void handleMessage(Message msg) {
					ResponseCommon r = (ResponseCommon) msg.obj;
					if (r != null && r.h != null && r.h.e == 200) {
						Log.i("setUserPush", "设置用户推送成功");
					} else {
						Log.i("setUserPush", "设置用户推送失败");
					}
				}
			});
			startActivity(new Intent(mContext, PlayActivity.class));
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Turns message codes into toasts: code 1 shows the message text from the bundle, 200 and
		// 300 show fixed HLS success and failure texts.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 1:
					toast(bundle.getString("msg"));
					break;
				case 200:
					toast("获取HLS成功");
					break;
				case 300:
					toast("获取HLS失败");
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private void postBindCamera(String scanResult) {
		CameraBean bean = new CameraBean();
		bean.setQrCode(scanResult);
		bean.setHouseId(houseId);
		// The record is sent with type "00", the house's parent org id and, only when a location
		// is known, its latitude and longitude as strings.
		bean.setType("00");
		bean.setOrgId(houseDetail.getOrgPid());
		if (mLatLng != null) {
			bean.setLat(mLatLng.latitude + "");
			bean.setLng(mLatLng.longitude + "");
		}
		startNetworkRequest("600003", bean, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						String result = bundle.getString("result");
						CameraBean bean = (CameraBean) stringToJsonObject(result, new TypeToken<CameraBean>() {
						}.getType());
						// The detail screen opens only when the reply parses to a camera, but the
						// success toast shows for any 200 reply.
						if (bean != null) {
							Bundle bu = new Bundle();
							bu.putSerializable("CAMERA_BEAN", bean);
							ChangeActivityFunc.enter_activity_slide(mContext, CameraDetailActivity.class, bu);
						}
						toast("绑定成功！");
						break;
					case 300:
						String msgs = bundle.getString("msg");
						toast(msgs);
						break;
				}
			}
		});
	}

	/**
	 * 处理列表item select
	 * 
	 * @param view
	 */
	public void handler_list_item_select(View view) {
		// The tapped row's tag carries the device type; the dialog closes first, and the scanner
		// opens only when a type is present.
		currentDeviceType = (DeviceTypeBean) view.getTag();
		deviceTypeDialogDismiss();
		if (currentDeviceType != null) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			// Asks the scanner to also offer typing the number by hand.
			intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
			startActivityForResult(intent, 0);
		}
	}

	DeviceBean curClickDevice;

	public void onQXEvent(View view) {
		// The tapped device is sent with its house to the info screen under request code 11.
		curClickDevice = (DeviceBean) view.getTag();
		if (curClickDevice != null) {
			Intent intent = new Intent(this, SXTInfoActivity.class);
			intent.putExtra("device", curClickDevice);
			intent.putExtra("house", houseDetail);
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * 解绑烟感设备事件
	 * 
	 * @param view
	 */
	public void onUnBindSmokeEvent(View view) {
		curClickDevice = (DeviceBean) view.getTag();
		if (curClickDevice != null) {
			// The HTTP call blocks, so it runs on a new thread instead of the main one.
			new Thread(new CameraUnbindThread()).start();
		}
	}

	/**
	 * Built on the main thread in onUnBindSmokeEvent, so both fields are set there: the device,
	 * and a reply handler bound to the main looper that hands results back to the main thread.
	 */
	class CameraUnbindThread implements Runnable {
		// Taken when the thread is created on the UI thread, so later taps do not change it.
		private final DeviceBean device = curClickDevice;
		private final Handler replyHandler = new Handler() {
			public void handleMessage(Message msg) {
				// curClickDevice is reset to this thread's device before delegating, so the list
				// removal targets the device that was actually unbound even if another row was
				// tapped meanwhile.
				curClickDevice = device;
				cameraUnbindHandler.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// With no saved user data no request is sent and no reply message is posted.
				if (userdata != null) {
					CameraBean model = new CameraBean();
					model.setId(device.getId());
					StringBuilder parameter = createRequestParameter("600004", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(replyHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, network or parse, is reported as code 300 with a fixed message, the
				// same path a server error takes.
				Message m = replyHandler.obtainMessage(300);
				Bundle b = new Bundle();
				b.putString("msg", "解绑失败");
				m.setData(b);
				replyHandler.sendMessage(m);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler cameraUnbindHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The loading dialog is dismissed for every reply code, before the code is checked.
			LoadDialog.dismiss();
			switch (msg.what) {
				case 200:
					// The item is removed by object match with curClickDevice, which the
					// request's reply handler sets to the device it unbinds.
					mList.remove(curClickDevice);
					adapter.notifyDataSetChanged();
					// Cleared after removal so a later stray reply cannot remove the same object
					// again.
					curClickDevice = null;
					break;
				case 300:
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
			}
		};
	};
}

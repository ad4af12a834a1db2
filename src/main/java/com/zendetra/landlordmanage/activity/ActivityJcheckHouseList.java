/*
 * Shows a paged, filterable list of houses. The keyword box, a department code and title from the
 * launching intent, and a colour-level selector shape a request that HouseListThread sends on a
 * worker thread. houseListHandler then appends the reply to mList on the main thread. Every reset
 * (new colour level, search, pull-to-refresh) clears mList and bumps listGeneration, so replies
 * from threads started before the reset are dropped. Tapping a row opens the detail screen; a
 * scanned QR code is looked up by ScanqrcodeHouseDetailThread, which opens the same screen.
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
import com.zendetra.landlordmanage.adapter.HouseInsprctorListAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityJcheckHouseList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener  {
	
	ActivityJcheckHouseList mContext=this;
	private PullToRefreshSwipeMenuListView mListView;
	private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();
	/**
	 * Counts list resets. Each HouseListThread captures it when created, and its reply is handled
	 * only if the count is unchanged: a thread started at 3 whose reply arrives after a search
	 * raised it to 4 is ignored.
	 */
	private int listGeneration;
	private EditText ed_keyword;
	/**
	 * Index in mList of the row last tapped; onActivityResult removes that entry when the detail
	 * screen returns 72.
	 */
	private int location;
	private HouseInsprctorListAdapter mHouseInsprctorListAdapter;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_jcheck_house_list);
		BaseApplication.getInstance().addActivity(this);
		this.initTitle(R.string.title_house);
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.house_list);
		ed_keyword  = (EditText)this.findViewById(R.id.et_keyword);
		tv_checktitle = (TextView)this.findViewById(R.id.tv_checktitle);
		tv_color_level_0 = (TextView)this.findViewById(R.id.tv_color_level_0);
		tv_color_level_1 = (TextView)this.findViewById(R.id.tv_color_level_1);
		tv_color_level_3 = (TextView)this.findViewById(R.id.tv_color_level_3);
		tv_color_level_4 = (TextView)this.findViewById(R.id.tv_color_level_4);
		rl_top = (RelativeLayout)this.findViewById(R.id.rl_top);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
		// Keeps the header at 524/1920 of the screen width using integer division, so a
		// 1080-pixel-wide screen gives 1080*524/1920 = 294.
		param.height = (screenWidth * 524) / 1920;
		rl_top.setLayoutParams(param);
		init();
	}
	
	public void handler_colorlevel(View v){
		String tag = (String)v.getTag();
		HouseLevelEnums o = HouseLevelEnums.getByKey(tag);
		// An unknown tag or the level already chosen does nothing, so repeated taps don't refetch.
		if(o==null || colorlevel.equals(tag)){
			return;
		}
		// Only the tapped level's label is left selected.
		if(o==HouseLevelEnums._0){
			tv_color_level_0.setSelected(true);	
			tv_color_level_1.setSelected(false);
			tv_color_level_3.setSelected(false);
			tv_color_level_4.setSelected(false);
		}
		if(o==HouseLevelEnums._1){
			tv_color_level_0.setSelected(false);	
			tv_color_level_1.setSelected(true);
			tv_color_level_3.setSelected(false);
			tv_color_level_4.setSelected(false);
		}
		if(o==HouseLevelEnums._3){
			tv_color_level_0.setSelected(false);	
			tv_color_level_1.setSelected(false);
			tv_color_level_3.setSelected(true);
			tv_color_level_4.setSelected(false);
		}	
		if(o==HouseLevelEnums._4){
			tv_color_level_0.setSelected(false);	
			tv_color_level_1.setSelected(false);
			tv_color_level_3.setSelected(false);
			tv_color_level_4.setSelected(true);
		}	
		// Resets list state before fetching. Bumping listGeneration discards replies still in
		// flight for the old level, and load-more is re-enabled because the old last page no
		// longer applies.
		this.colorlevel = tag;
		page = 1;
		mList.clear();
		mHouseInsprctorListAdapter.notifyDataSetChanged();
		listGeneration++;
		maxPage = false;
		mListView.setPullLoadEnable(true);
		//重新加载数据
		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}
	
	public void hanlder_house_add(View v){
		ChangeActivityFunc.enter_activity_slide(mContext, ActivityJcheckHouseAddSub.class);
	}
	
	/**
	 * Selected colour-level key; empty means the request carries no level filter.
	 */
	String colorlevel ="";
	private void init() {
		// The intent extras may prefill the keyword and title; code is sent with every list
		// request and is passed on to the detail screen.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			this.title = bundle.getString("title");
			this.code = bundle.getString("code");
			String address = bundle.getString("address");
			if(StringUtils.isNotBlank(address)){
				ed_keyword.setText(address);
			}
			if(StringUtils.isNotBlank(title)){
				tv_checktitle.setText(title);
			}
		}
		mHouseInsprctorListAdapter = new HouseInsprctorListAdapter(mContext,mList);
		mListView.setAdapter(mHouseInsprctorListAdapter);
		mHouseInsprctorListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		// This activity receives the pull-to-refresh and load-more callbacks.
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // Row positions run one ahead of mList because the list view's first row is its
				 // pull header, so position 0 opens nothing.
				 location = arg2 - 1;
					if (location >= 0) {
						Bundle bundle = new Bundle();
						HouseDetailBean model = mList.get(location);
						bundle.putSerializable("data", model);
						bundle.putSerializable("code", code);
						Intent intent = new Intent(mContext,ActivityJcheckHouseDetail.class);
						intent.putExtras(bundle);
						// Request code 0 is shared with the scanner, so onActivityResult tells the
						// two apart by result code only.
						startActivityForResult(intent, 0);
					}
			}
		});
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					maxPage = false;
					page = 1;
					mList.clear();
					mHouseInsprctorListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					listGeneration++;
					//键盘按搜索，搜索数据
					LoadDialog.show(mContext);
					new Thread(new HouseListThread()).start();
					return true;
				}
				return false;
			}});
		
		// 初始化数据
		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}
	
	public void handler_qrcode(View v) {
		Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
		// The scanned text comes back through onActivityResult under the "result" extra.
		startActivityForResult(openCameraIntent, 0);
	}
	
	/**
	 * Same reset as the keyboard search action, followed by a fresh first fetch.
	 */
	public void handler_search(View v){
		maxPage = false;
		page = 1;
		mList.clear();
		mHouseInsprctorListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		listGeneration++;
		//搜索数据
		LoadDialog.show(mContext);
		new Thread(new HouseListThread()).start();
	}
	
	/**
	 * 获取房屋列表
	 */
	class HouseListThread implements Runnable {
		/**
		 * Value of listGeneration when this object was built on the main thread.
		 */
		private final int generation;
		/**
		 * Runs on houseListHandler's looper, so the generation check happens on the same thread
		 * that changes listGeneration and updates mList.
		 */
		private final Handler resultHandler = new Handler(houseListHandler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (generation == listGeneration) {
					houseListHandler.handleMessage(msg);
				}
			}
		};

		public HouseListThread() {
			generation = listGeneration;
		}

		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a saved user id no request is made, and the loading dialog is closed.
				if (userdata != null&& StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					// The keyword is read here on the worker thread when the request is built, not
					// when the thread was created.
					String address = ed_keyword.getText().toString();
					if(StringUtils.isNotBlank(address)){
						model.setAddress(address);
					}
					if (StringUtils.isNotBlank(code)) {
						model.setDepartmentCode(code);
					}
					if (StringUtils.isNotBlank(colorlevel)) {
						model.setColorLevel(colorlevel);
					}
					// Blank filters stay unset on the bean before it is wrapped with service code
					// 400601 and posted.
					StringBuilder sb = createRequestParameter(
							"400601", model);
					String result = HttpUtil.doPost(
							Constant.getHTTP_POST_URL(), sb);
					handlerCallback(resultHandler, result);
				} else {
					resultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the request becomes a 300 message, whose text houseListHandler
				// shows as a toast.
				Message msg = resultHandler.obtainMessage(300);
				msg.getData().putString("msg", "加载失败，请检查网络");
				resultHandler.sendMessage(msg);
			}
		}
	}

	Handler houseListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The dialog is closed for every message, including the empty 0 sent when no user is
			// saved, which matches no case.
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200: {
				String result = bundle.getString("result");
				ResHouse json = (ResHouse) BaseActivity.stringToJsonObject(result,new TypeToken< ResHouse>() {}.getType());
				// Entries are appended, so the first page lands in an emptied list and later pages
				// extend it. An empty or unparsable reply, or a page shorter than pagesize, is
				// taken as the end and turns load-more off.
				if(json!=null && json.getData()!=null && json.getData().size()>0){
					mList.addAll(json.getData());
					if(json.getData().size()<pagesize){
						mListView.setPullLoadEnable(false);
					}
				}else{
					mListView.setPullLoadEnable(false);
				}
				mHouseInsprctorListAdapter.notifyDataSetChanged();
			}
				break;
			case 300: {
				String msgs = bundle.getString("msg");
				toast(msgs);
			}
				break;
			
			}
		}
	};
	
	/**
	 * 二维码房屋详细信息
	 */
	class ScanqrcodeHouseDetailThread implements Runnable {
		/**
		 * Scanned code text; it must be set before the thread starts.
		 */
		public String ewmurl;

		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// With no saved user id, or on an exception, nothing is posted and the scan ends
				// silently.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					model.setQrcode(ewmurl);
					StringBuilder sb = createRequestParameter("900006", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), sb);
					handlerCallback(houseDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Handler houseDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200: {
				String result = bundle.getString("result");
				HouseDetailBean houseDetailBean = (HouseDetailBean) BaseActivity.stringToJsonObject(result,new TypeToken<HouseDetailBean>() {}.getType());
				// Opens the detail screen with both the id and the whole bean; a reply that parses
				// to no bean shows the unbound-code toast instead.
				if (houseDetailBean != null) {
					Bundle bu = new Bundle();
					bu.putString("id", houseDetailBean.getId());
					bu.putSerializable("data", houseDetailBean);
					ChangeActivityFunc.enter_activity_slide(mContext,ActivityJcheckHouseDetail.class, bu);
				} else {
					toast("该二维码未绑定出租房！");
				}
			}
				break;
			case 300: {
				String msgs = bundle.getString("msg");
				toast(msgs);
			}
				break;
			}
		}
	};
	
	public void handler_mobile(View v){
		// The view's tag holds the row's index in mList as an Integer. The dialer opens with the
		// number filled in, and a blank number does nothing.
		int index = (Integer) v.getTag();
		HouseDetailBean model = mList.get(index);
		if(StringUtils.isNotBlank(model.getMobile())){
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + model.getMobile()));  
			startActivity(intent);
		}
	}
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After a one-second delay, records the refresh time and resets the list. page is set to 0
		// because onLoad adds one before fetching, so the reload starts at page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
				page = 0;
				mList.clear();
				mHouseInsprctorListAdapter.notifyDataSetChanged();
				listGeneration++;
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}
	
	/**
	 * Created on the main thread, so the delayed refresh and load-more runnables run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onLoadMore() {
		// Unlike refresh, nothing is cleared here: onLoad moves to the next page and its reply is
		// appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops both indicators, then, unless maxPage is set, advances page and starts a fetch without
	 * showing the loading dialog.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (!maxPage) {
			page += 1;
			new Thread(new HouseListThread()).start();
		}
	}
	
	private String title;
	private String code;
	
	private TextView tv_checktitle,tv_color_level_0,tv_color_level_1,tv_color_level_3,tv_color_level_4;
	private RelativeLayout rl_top;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//删除成功
		if (resultCode == 72) {
			// location is the index stored by the last row tap.
			mList.remove(location);
			mHouseInsprctorListAdapter.notifyDataSetChanged();
		}
		// The scanner and the detail screen share request code 0, so only the result code
		// separates them here; an OK result is read as a scan and must carry extras.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			if (StringUtils.isNotBlank(scanResult)) {
				ScanqrcodeHouseDetailThread scanqrcodeHouseDetailThread = new ScanqrcodeHouseDetailThread();
				scanqrcodeHouseDetailThread.ewmurl = scanResult;
				new Thread(scanqrcodeHouseDetailThread).start();
			}
		}
	}
}

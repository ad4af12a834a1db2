/*
 * Lists the open-door records of one door device in a pull-to-refresh list, reusing the door list
 * layout with its bind button hidden. The device comes from the DOOR_CLOCK_INFO extra, and
 * postRecordData sends its id, plus the keyword as address when the keyword is not blank. Refresh
 * clears the list and resets paging, load-more appends the next page, and failed requests roll the
 * page number back.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DoorClockOpenDoorRecordAdapter;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.DoorClockOpenDoorRecordBean;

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
 * 说明：门磁开门记录
 */
public class DoorClockOpenDoorRecordActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * Key of the serialized DoorClockInfoBean that DoorClockListActivity.onOpenDoorRecordEvent
	 * passes in.
	 */
	public static final String DOOR_CLOCK_INFO="DOOR_CLOCK_INFO";
	private Activity mContext;
	private List<DoorClockOpenDoorRecordBean> recordList;
	private EditText ed_keyword;
	private PullToRefreshSwipeMenuListView doorClockRecordView;
	private DoorClockOpenDoorRecordAdapter adapter;
	private Handler mHandler=new Handler();
	private DoorClockInfoBean doorClockInfoBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_clock);
		BaseApplication.getInstance().addActivity(this);
		mContext=this;
		getIntentData();
		initView();
	}
	private void getIntentData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			doorClockInfoBean=(DoorClockInfoBean) bundle.getSerializable(DOOR_CLOCK_INFO);
		}
	}
	/** 
	 * 功能：初始化视图<br>
	 */
	private void initView() {
		initTitle("开门记录");
		ed_keyword=(EditText) findViewById(R.id.et_keyword);
		RelativeLayout topPicView=(RelativeLayout) findViewById(R.id.rl_top);
		Display display = getWindowManager().getDefaultDisplay();  
		int width = display.getWidth();  
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPicView.getLayoutParams();  
		// Keeps the banner at 520:1920 of the screen width; for example, a width of 1080 gives
		// 292.
		params.height=width*520/1920;
		topPicView.setLayoutParams(params);

		doorClockRecordView=(PullToRefreshSwipeMenuListView) findViewById(R.id.lv_clock);
		// The shared layout's bind button has no use on this screen.
		findViewById(R.id.tv_bind).setVisibility(View.GONE);
		recordList=new ArrayList<>();
		adapter=new DoorClockOpenDoorRecordAdapter(mContext, recordList);
		doorClockRecordView.setAdapter(adapter);
		doorClockRecordView.setPullRefreshEnable(true);
		doorClockRecordView.setPullLoadEnable(true);
		doorClockRecordView.setXListViewListener(this);
		adapter.notifyDataSetChanged();
		postRecordData();
	}

	/**
	 * 功能：刷新<br>
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());// 设置日期格式
				String time = df.format(new Date());
				RefreshTime.setRefreshTime(getApplicationContext(), time);
				// The page is set to 0 because onLoad increments it before requesting, so the
				// refresh asks for page 1.
				page = 0;
				recordList.clear();
				adapter.notifyDataSetChanged();
				maxPage = false;
				doorClockRecordView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 功能：加载<br>
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}
	
	/**
	 * Stamps the last refresh time and requests the next page unless maxPage is set.
	 */
	private void onLoad() {
		doorClockRecordView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		if(!maxPage){
			page++;
			postRecordData();
		}
	}
	/**
	 * 功能：请求开门记录<br>
	 */
	@SuppressLint("HandlerLeak")
	public void postRecordData() {
		Map<String, String> map=new HashMap<>();
		String keyword=ed_keyword.getText().toString();
		if(StringUtils.isNotBlank(keyword)){
			map.put("address", keyword);
		}
		// doorClockInfoBean must be non-null here, and it only comes from the intent extra.
		map.put("id", doorClockInfoBean.getId());
		startNetworkRequest("900010", map, new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				switch (msg.what) {
				case 200:
					try {
						String json=new JSONObject(bundle.getString("result")).getString("data");
						java.lang.reflect.Type listType = new TypeToken<List<DoorClockOpenDoorRecordBean>>(){}.getType();
						List<DoorClockOpenDoorRecordBean> clockOpenRecordList=(List<DoorClockOpenDoorRecordBean>) stringToJsonObject(json, listType);
						// Records are appended, so each page adds rows, which only onRefresh
						// clears; a page with fewer than 10 records turns pull-to-load off.
						if(clockOpenRecordList!=null&&clockOpenRecordList.size()!=0){
							recordList.addAll(clockOpenRecordList);
							adapter.notifyDataSetChanged();
							if(clockOpenRecordList.size()<10){
								doorClockRecordView.setPullLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A failed page is rolled back so the next pull repeats it; page 1 is
						// never lowered.
						if (page > 1) {
							page--;
						}
					}
					break;
				case 300:
					String msgs=bundle.getString("msg");
					toast(msgs);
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
				// Both indicators stop on every outcome; no loading dialog is shown for this
				// request.
				doorClockRecordView.stopRefresh();
				doorClockRecordView.stopLoadMore();
			};
		});
	}
	
}

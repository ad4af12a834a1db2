/*
 * Shows the door-access devices of one house in a pull-to-refresh list and lets the landlord bind
 * a new device through a two-step dialog. The house comes from the HOUSE_DETAIL extra and is read
 * before initView, because requestClockData and postBindDoorClock both send its id. Binding runs
 * in this order: onBindEvent offers lock types, handler_list_item_select stores the chosen type
 * and opens the bind dialog, and onBindGetDataEvent first calls getIP to look up ip and doorNo by
 * SN. A second press of the same button calls postBindDoorClock, which reloads the list on
 * success. Each row can also open its open-door records or request a remote open.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zendetra.landlordmanage.adapter.HouseDoorClockAdapter;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.IPBean;
import com.zendetra.landlordmanage.bean.LockTypeBean;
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

/**
 * 说明：门禁列表
 */
public class DoorClockListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * Key of the serialized HouseDetailBean extra that getIntentData reads.
	 */
	public static final String HOUSE_DETAIL="HOUSE_DETAIL";
	private Activity mContext;
	private PullToRefreshSwipeMenuListView doorClockView;
	private HouseDetailBean houseDetail;
	private List<DoorClockInfoBean> doorClockList;
	private HouseDoorClockAdapter adapter;
	private UserBean user;
	private EditText ed_keyword;
	/**
	 * Used only to delay the refresh and load-more callbacks by one second.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Inflated once in initView and reused by every bind dialog, so its inputs keep their state
	 * between shows until handler_list_item_select resets them.
	 */
	private View bindView;
	/**
	 * doorNo and ip are filled from getIP's response and read later by onBindGetDataEvent when it
	 * binds.
	 */
	private String doorNo;
	private String ip;
	private LinearLayout ipView;
	private LinearLayout roomNoView;
	private TextView operationView;
	private View ccidView;
	/**
	 * Reset to null on each bind attempt and set only for the HTHT lock type.
	 */
	private String ccid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_clock);
		BaseApplication.getInstance().addActivity(this);
		mContext=this;
		getIntentData();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result code 1 triggers a full reload from page 1; the list is
		// cleared first so stale rows are not shown while the request runs.
		if(requestCode==1&&resultCode==1){
			maxPage=false;
			page=1;
			doorClockList.clear();
			adapter.notifyDataSetChanged();
			requestClockData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getIntentData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			houseDetail=(HouseDetailBean)bundle.getSerializable(HOUSE_DETAIL);
		}
		// The user supplies the landlordId sent by the remote open request.
		user=BaseApplication.getInstance().getUser_2();
	}
	/** 初始化视图*/
	private void initView(){
		initTitle("门禁列表");
		RelativeLayout topPicView=(RelativeLayout) findViewById(R.id.rl_top);
		Display display = getWindowManager().getDefaultDisplay();  
		int width = display.getWidth();  
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPicView.getLayoutParams();  
		// Keeps the top banner at a 520:1920 ratio of the screen width; for example, a width of
		// 1080 gives 1080*520/1920 = 292 after integer division.
		params.height=width*520/1920;
		topPicView.setLayoutParams(params);

		ed_keyword=(EditText) findViewById(R.id.et_keyword);

		doorClockView=(PullToRefreshSwipeMenuListView) findViewById(R.id.lv_clock);
		// This layout is shared with the record screen, which hides the bind button; here it is
		// shown.
		findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
		doorClockList=new ArrayList<>();
		adapter=new HouseDoorClockAdapter(mContext, doorClockList);
		adapter.setHouseDetail(houseDetail);
		doorClockView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		doorClockView.setPullRefreshEnable(true);
		doorClockView.setPullLoadEnable(true);
		doorClockView.setXListViewListener(this);
		
		// Inflated with no parent because it becomes the content of the bind AlertDialog.
		bindView=LayoutInflater.from(mContext).inflate(R.layout.dialog_door_clock_bind, null);
		ipView=(LinearLayout) bindView.findViewById(R.id.ll_ip);
		ccidView=bindView.findViewById(R.id.ll_ccid);
		roomNoView=(LinearLayout) bindView.findViewById(R.id.ll_room_no);
		operationView=(TextView) bindView.findViewById(R.id.tv_operation);
		
		doorClockList.clear();
		adapter.notifyDataSetChanged();
		requestClockData();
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
				doorClockList.clear();
				adapter.notifyDataSetChanged();
				maxPage = false;
				doorClockView.setPullLoadEnable(true);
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
	 * Shared by refresh and load-more: it stamps the last refresh time on the list header and
	 * requests the next page unless maxPage is set.
	 */
	private void onLoad() {
		doorClockView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		if(!maxPage){
			page++;
			requestClockData();
		}
	}

	/**
	 * 功能：请求门禁列表<br>
	 */
	@SuppressLint("HandlerLeak")
	private void requestClockData() {
		LoadDialog.show(mContext);
		Map<String, String> map=new HashMap<>();
		// houseDetail must be non-null here, and it only comes from the intent extra.
		map.put("houseId", houseDetail.getId());
		String keyword=ed_keyword.getText().toString();
		if(StringUtils.isNotBlank(keyword)){
			map.put("address", keyword);
		}
		// The handler gets msg.what 200 on success, with the JSON body under "result", and 300
		// with a server message under "msg"; any other value counts as a failure.
		startNetworkRequest("900001", map, new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				switch (msg.what) {
				case 200:
					try {
						// The device list sits in the "data" field of the result JSON.
						String json=new JSONObject(bundle.getString("result")).getString("data");
						java.lang.reflect.Type listType = new TypeToken<List<DoorClockInfoBean>>(){}.getType();
						List<DoorClockInfoBean> clockList=(List<DoorClockInfoBean>) stringToJsonObject(json, listType);
						// A null or empty result leaves the rows already shown unchanged.
						if(clockList!=null&&clockList.size()!=0){
							doorClockList.clear();
							doorClockList.addAll(clockList);
							adapter.notifyDataSetChanged();
							// A page with fewer than 10 rows is treated as the last one, so
							// pull-to-load is turned off; for example, 7 rows disables it and 10
							// rows keeps it on.
							if(clockList.size()<10){
								doorClockView.setPullLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast("数据解析失败");
						// On failure the page is rolled back so the next pull asks for the same
						// page again; page 1 is never lowered, so a failed page 3 returns to 2.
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
				// Both list indicators and the loading dialog are stopped on every outcome.
				doorClockView.stopLoadMore();
				doorClockView.stopRefresh();
				LoadDialog.dismiss();
			};
		});
	}
	
	protected Dialog lockTypeDialog;
	@SuppressLint("HandlerLeak")
	public void onBindEvent(View view) {
		// Two lock types are built locally, both with field1 "out" so that lockTypeDialogShow
		// lists them; the code later becomes the suffix of qrCode.
		List<LockTypeBean> lockTypeList=new ArrayList<>();
		LockTypeBean bean=new LockTypeBean();
		bean.setName("N300");
		bean.setField1("out");
		bean.setCode("N300");
		LockTypeBean bean2=new LockTypeBean();
		bean2.setName("HTHT");
		bean2.setCode("HTHT");
		bean2.setField1("out");
		lockTypeList.add(bean);
		lockTypeList.add(bean2);
		lockTypeDialogShow(mContext, "请选择门禁类型",lockTypeList);
	}
	
	@SuppressLint("InflateParams")
	private void lockTypeDialogShow(Context context,String title,List<LockTypeBean> list){
		// Nothing is shown for a null or empty list.
		if(list!=null&&list.size()>0){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
			LinearLayout ll_show_part=(LinearLayout) tenantListView.findViewById(R.id.ll_list_item);
			TextView tv_title=(TextView) tenantListView.findViewById(R.id.tv_list_title);
			tv_title.setText(title);
			for(int i=0;i<list.size();i++){
				LockTypeBean bean=list.get(i);
				// 小项根布局
				if(bean!=null&&StringUtils.isNotBlank(bean.getField1())&&"out".equals(bean.getField1())){
					RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
					TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
					tv_temp.setText(bean.getName());// 设置textView
					rl_part_once.setTag(bean);
					tv_temp.setTextSize(18);// 设置tv_temp的属性
					tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
					tv_temp.setPadding(8, 8, 8, 8);
					ll_show_part.addView(rl_part_once);//添加这个子布局到父布局上
				}
			}
			// A new Dialog is made on each call, and lockTypeDialog holds the latest one so
			// handler_list_item_select can dismiss it.
			lockTypeDialog = new Dialog(context, R.style.AlertDialog);
			lockTypeDialog.setContentView(tenantListView);
			lockTypeDialog.show();
		}
	}
	
	private AlertDialog dialog;
	private LockTypeBean currentLockType;
	/**
	 * Click handler for a lock type row; the view's tag is the LockTypeBean set in
	 * lockTypeDialogShow.
	 */
	public void handler_list_item_select(View view){
		currentLockType=(LockTypeBean) view.getTag();
		lockTypeDialog.dismiss();
		// The first time, it builds the AlertDialog around bindView. Later times clear and
		// re-enable the SN field, hide the IP, CCID and room rows, and restore the first-step
		// label, so an earlier lookup does not carry over.
		if(dialog==null){
			dialog=new AlertDialog.Builder(mContext).setView(bindView).setCancelable(true).show();
		}else{
			bindView.findViewById(R.id.et_sn).setEnabled(true);
			((EditText)bindView.findViewById(R.id.et_sn)).setText("");
			ipView.setVisibility(View.GONE);
			ccidView.setVisibility(View.GONE);
			roomNoView.setVisibility(View.GONE);
			operationView.setText("输入SN查验IP");
			dialog.show();
		}
	}
	
	public void onBindGetDataEvent(View view) {
		String sn=((EditText)bindView.findViewById(R.id.et_sn)).getText().toString();
		if(StringUtils.isBlank(sn)){
			toast("请输入SN");
		}else{
			// The operation label selects the step: the initial label means look up the IP by SN,
			// and any other text, which getIP sets after a successful lookup, means bind.
			String operationStr=operationView.getText().toString();
			if("输入SN查验IP".equals(operationStr)){
				getIP(sn);
			}else{
				ccid=null;
				// For HTHT the ccid is taken from the SN field, and a blank value stops the bind.
				if(currentLockType.getName().equals("HTHT")){
					ccid=((EditText)bindView.findViewById(R.id.et_sn)).getText().toString();//HTHT类型ccid取SN号
					if(StringUtils.isBlank(ccid)){
						toast("请输入ccid");
						return;
					}
				}
				// ip and doorNo come from the last getIP response.
				postBindDoorClock(ip, sn, doorNo);
				dialog.dismiss();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void getIP(String sn) {
		LoadDialog.show(mContext);
		Map<String, String> map=new HashMap<>();
		map.put("sn", sn);
		startNetworkRequest("900012", map, new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				// Dismissed before the switch so the loading dialog closes on every outcome.
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200:
						String result=bundle.getString("result");
						if(StringUtils.isNotBlank(result)){
							IPBean bean=(IPBean) stringToJsonObject(result, new TypeToken<IPBean>(){}.getType());
							if(bean!=null){
								ip=bean.getIp();
								doorNo=bean.getDoorNo();
								// The form advances only when both ip and doorNo are present: the
								// SN field is locked so the bound SN matches the looked-up one,
								// the rows are shown, and the label change switches
								// onBindGetDataEvent to binding. Otherwise a toast asks for a card
								// swipe, though ip and doorNo have already been overwritten.
								if(StringUtils.isNotBlank(ip)&&StringUtils.isNotBlank(doorNo)){
									((TextView)bindView.findViewById(R.id.tv_ip)).setText(ip);
									((TextView)bindView.findViewById(R.id.tv_room_no)).setText(bean.getDoorNo());
									bindView.findViewById(R.id.et_sn).setEnabled(false);
									// The CCID row is shown only for the HTHT lock type.
									if(currentLockType.getName().equals("HTHT")){
										ccidView.setVisibility(View.VISIBLE);
									}
									ipView.setVisibility(View.VISIBLE);
									roomNoView.setVisibility(View.VISIBLE);
									operationView.setText("绑定");
								}else{
									toast("获取IP前请先刷卡");
								}
							}else{
								toast("获取IP前请先刷卡!");
							}
						}else{
							toast("获取IP前请先刷卡!");
						}
					break;
				case 300:
					toast(bundle.getString("msg"));
					break;
				default:
					break;
				}
			};
		});
	}
	/**
	 * 功能：绑定门磁<br>
	 * @param ip IP地址
	 * @param doorId 门磁SN号
	 * @param doorNo 房间号
	 */
	@SuppressLint("HandlerLeak")
	private void postBindDoorClock(String ip,String doorId,String doorNo) {
		LoadDialog.show(mContext);
		Map<String, String> map=new HashMap<>();
		map.put("houseId", houseDetail.getId());
		// qrCode joins the SN and the lock type code with ";", so SN "A1" with type N300 gives
		// "A1;N300".
		map.put("qrCode", doorId+";"+currentLockType.getCode());
		map.put("ip", ip);
		map.put("doorNo", doorNo);
		// A fixed subnet mask and gateway are sent with every bind.
		map.put("masks", "255.255.255.0");
		map.put("gateWay", "192.168.0.1");
		// ccid is sent only when set, which onBindGetDataEvent does only for HTHT.
		if(StringUtils.isNotBlank(ccid)){
			map.put("ccid", ccid);
		}
		// mLatLng is inherited from BaseActivity, and lat and lng are added only when it is set.
		if(mLatLng!=null){
			map.put("lat", mLatLng.latitude+"");
			map.put("lng", mLatLng.longitude+"");
		}
		startNetworkRequest("900002", map, new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200:
						toast("绑定成功");
						// On success the list reloads from page 1 so the new device appears.
						page=1;
						maxPage=false;
						doorClockList.clear();
						adapter.notifyDataSetChanged();
						requestClockData();
					break;
				case 300:
					String msgs=bundle.getString("msg");
					toast(msgs);
					break;
				default:
					break;
				}
			};
		});
	}
	/**
	 * 功能：查询门磁开门记录<br>
	 * @param view
	 */
	public void onOpenDoorRecordEvent(View view) {
		// A view whose tag is not set does nothing; otherwise the device bean is passed to the
		// record screen as a serializable extra.
		DoorClockInfoBean clock=(DoorClockInfoBean) view.getTag();
		if(clock!=null){
			Intent intent=new Intent();
			intent.setClass(mContext, DoorClockOpenDoorRecordActivity.class);
			intent.putExtra(DoorClockOpenDoorRecordActivity.DOOR_CLOCK_INFO, clock);
			startActivity(intent);
		}
	}
	   /**
     * 功能：远程开门<br>
     * @param view 开门按钮
     */
    public void onOpenDoorEvent(View view) {
    	DoorClockInfoBean clock=(DoorClockInfoBean) view.getTag();
    	if(clock!=null){
    		onOpenDoorEvent(clock);
    	}
	}
    /**
     * 功能：远程开门<br>
     * @param clock 门磁信息
     */
    @SuppressLint("HandlerLeak")
	public void onOpenDoorEvent(final DoorClockInfoBean clock) {
        // Sends the device id and the landlord's userId; both 200 and 300 replies show the
        // server's "msg" text.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", clock.getId());
        map.put("landlordId", user.getUserId());
        startNetworkRequest("900005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String message = bundle.getString("msg");
                        toast(message);
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
            }
        });
    }
	
}

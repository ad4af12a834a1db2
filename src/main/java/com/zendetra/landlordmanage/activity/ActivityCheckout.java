/*
 * Lets the user record a person leaving a rented room. The house comes from one of two places: the
 * house list screen (request 64), or a scanned QR code (request 67), whose text is posted to look
 * up the house. Either path sets houseId and then fetches that house's room rentals into mList.
 * Picking a row in the rental dialog sets model, and submitting posts model. Each network call
 * runs a Runnable on a new Thread and replies through its own Handler, where what 200 carries a
 * "result" string and what 300 a "msg" string.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * @ClassName: ActivityCheckout 
 * @Description: 人员离开房屋
 */public class ActivityCheckout extends BaseActivity{
	
	ActivityCheckout mContext=this;
	
	private TextViewLinearLayoutLeft my_name,my_mobile,my_peoplenum,my_house,my_room,my_checkoutdate;
	
	protected Dialog dialog_show_roomRentlist;
	protected RelativeLayout rl_show_roomRentlist;
	
	/**
	 * Set by either house-selection path and read by RoomListThread on its worker thread, so it is
	 * always assigned before that thread is started.
	 */
	private String houseId;
	
	/**
	 * Rentals of the current house; replaced as a whole by roomListHandler and indexed by the tags
	 * of the dialog rows.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	
	/**
	 * Selected rental. It stays null until a dialog row is picked and is reset to null whenever a
	 * new room list arrives; handler_submit refuses to submit while it is null.
	 */
	private RoomRentMsg model;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_checkout);
		// 管理打开的activity
		BaseApplication.getInstance().addActivity(this);
		
		this.my_name=(TextViewLinearLayoutLeft)findViewById(R.id.my_name);
		this.my_mobile=(TextViewLinearLayoutLeft)findViewById(R.id.my_mobile);
		this.my_peoplenum=(TextViewLinearLayoutLeft)findViewById(R.id.my_peoplenum);
		this.my_house=(TextViewLinearLayoutLeft)findViewById(R.id.my_house);
		this.my_room=(TextViewLinearLayoutLeft)findViewById(R.id.my_room);
		this.my_checkoutdate=(TextViewLinearLayoutLeft)findViewById(R.id.my_checkoutdate);
		
		initTitle("流动人口登记离开");
		init();
	}
	
	private void init(){
		// The checkout date defaults to today in yyyy-MM-dd form and nothing in this class changes
		// it afterwards.
		my_checkoutdate.setText(DateUtil.dateToString(new Date(), "yyyy-MM-dd"));
	}

	
	//房屋选择
	public void handler_houselist(View v){
		Intent intent = new Intent(this, ActivityHouseListView.class);
		Bundle bundle = new Bundle();
		// Asks the house list to act as a picker; its answer comes back in onActivityResult under
		// request code 64.
		bundle.putString("mode","select");
		intent.putExtras(bundle);
		startActivityForResult(intent, 64);
	}
	
	
	//扫描二维码
	public void handler_scanqrcode(View v){
		//捕捉可用 相机 扫描二维码
		Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 67);
	}
	
	
	//房间选择
	public void handler_room(View v){
		// Does nothing while mList is empty or not yet loaded, because showRoomRentList only
		// builds the dialog for a non-empty list.
		showRoomRentList(mContext, "请选择", mList);
	}
		
	public void handler_list_item_select(View v){
		dialog_show_roomRentlist.dismiss();
		// The tag is the row's index in mList, not its position among the shown rows. With mList
		// [A, null, C] only two rows are built, tagged 0 and 2, so tapping C reads mList.get(2).
		int tag=(Integer)v.getTag();
		model=mList.get(tag);
		my_room.setText(model.getRoomNum());
		my_name.setText(model.getName());
		my_mobile.setText(model.getMobile());
		my_peoplenum.setText(model.getPeopleNum())	;
	}
	@SuppressLint("InflateParams")
	protected void showRoomRentList(Context context, String title, List<RoomRentMsg> list) {
		// The dialog layout is inflated anew on each call, so its rows always match the current
		// mList.
		if(list!=null && list.size()>0){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rl_show_roomRentlist= (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
			LinearLayout ll_show_part = (LinearLayout) rl_show_roomRentlist.findViewById(R.id.ll_list_item);//信息布局
			TextView tv_title=(TextView)rl_show_roomRentlist.findViewById(R.id.tv_list_title);
			tv_title.setText(title);
			RelativeLayout rl_part_once = null;
			for (int index = 0; index < list.size() ; index++) {
				RoomRentMsg roomDetail=list.get(index);
				if(roomDetail!=null){
					rl_part_once= (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
					TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
					// Each row reads roomNum/name, for example "302/Li".
					tv_temp.setText(roomDetail.getRoomNum()+"/"+roomDetail.getName());
					rl_part_once.setTag(index);
					tv_temp.setTextSize(18);
					tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
					tv_temp.setPadding(8, 8, 8, 8);
					ll_show_part.addView(rl_part_once);
				}
			}
			dialog_show_roomRentlist= new Dialog(context,R.style.AlertDialog);
			dialog_show_roomRentlist.setContentView(rl_show_roomRentlist);
			dialog_show_roomRentlist.show();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 67:
			//根据扫描的值请求房屋详情，显示
			if (resultCode == RESULT_OK) {  
				try {
					Bundle bundle = data.getExtras();  
					// The scanner returns its text under "result"; blank scans start no request.
					String scanResult = bundle.getString("result"); 
					if(StringUtils.isNotBlank(scanResult)){
						ScanqrcodeHouseDetailThread scanqrcodeHouseDetailThread=new ScanqrcodeHouseDetailThread();
						// ewmurl must be set before the thread starts, since run() sends it as the
						// request body.
						scanqrcodeHouseDetailThread.ewmurl=scanResult;
						new Thread(scanqrcodeHouseDetailThread).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			break;
		case 64:
			try {
				// The house list must finish with result code 64 rather than RESULT_OK and put the
				// chosen HouseDetailBean in the serializable extra "model".
				if (resultCode ==64 && data != null && data.getExtras()!=null) {
					HouseDetailBean house = (HouseDetailBean) data.getExtras().getSerializable("model");
					if(house!=null){
						my_house.setText(house.getAddress());
						houseId=house.getId();
						new Thread(new RoomListThread()).start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	//离开提交
	public void handler_submit(View v){
		if(model==null){
			toast("请选择离开记录");
		}else{
			// The loading dialog shown here is dismissed by checkoutHandler on every message it
			// receives, which is why CheckoutThread also reports its failures.
			LoadDialog.show(mContext);
			new Thread(new CheckoutThread()).start();
		}
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler houseDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String msgs;
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				HouseDetailBean houseDetailBean = (HouseDetailBean) BaseActivity.stringToJsonObject(result,new TypeToken<HouseDetailBean>(){}.getType());
				
				// A null bean means the scanned code found no house, so the user only gets a toast
				// and the room list is not fetched.
				if (houseDetailBean != null) {
					my_house.setText(houseDetailBean.getAddress());
					houseId=houseDetailBean.getId();
					new Thread(new RoomListThread()).start();
				}else{
					toast("该二维码未绑定出租房！");
				}
				break;
				
			case 300:
				msgs = bundle.getString("msg");
				toast(msgs);
				break;
				
			default:
				break;
			}
		}
	};
	
	class ScanqrcodeHouseDetailThread implements Runnable {
		public String ewmurl;
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);

				// Without a stored user id nothing is posted and no message is sent, so the screen
				// stays unchanged.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					StringBuilder parameter = createRequestParameter("900002", ewmurl);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseDetailHandler, result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	Handler roomListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String msgs;
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomRentMsg> list = (List<RoomRentMsg>) BaseActivity.stringToJsonObject(result,new TypeToken<List<RoomRentMsg>>(){}.getType());
				// Clearing mList and model together stops a rental chosen for the previous house
				// from being submitted after another house is picked.
				mList.clear();
				model = null;
				if (ObjectUtil.isNotEmpty(list)) {
					mList.addAll(list);
				}
				break;
			case 300:
				msgs = bundle.getString("msg");
				toast(msgs);
				break;

			default:
				break;
			}
		}
	};
	

	class RoomListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);

				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomDetailBean model =new RoomDetailBean();
					// Only the house id is set on the request bean sent with code "600301".
					model.setHouseId(houseId);
					StringBuilder parameter = createRequestParameter("600301", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomListHandler, result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	Handler checkoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String msgs;
			// Dismissing before the switch closes the loading dialog on success, failure and
			// unknown codes alike.
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				// On success the activity closes and returns to the previous screen.
				finish();
				break;

			case 300:
				msgs = bundle.getString("msg");
				toast(msgs);
				break;
				
			default:
				break;
			}
		}
	};

	class CheckoutThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);

				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					StringBuilder parameter = createRequestParameter("600003", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkoutHandler, result);
				} else {
					// Reporting a failure here keeps the loading dialog from staying up when no
					// user is stored.
					sendCheckoutFailure();
				}

			} catch (Exception e) {
				e.printStackTrace();
				sendCheckoutFailure();
			}
		}
	}

	/**
	 * Builds the same what-300 message with a "msg" string that checkoutHandler toasts for server
	 * failures.
	 */
	private void sendCheckoutFailure() {
		Message message = checkoutHandler.obtainMessage(300);
		Bundle data = new Bundle();
		data.putString("msg", "处理失败");
		message.setData(data);
		message.sendToTarget();
	}
}

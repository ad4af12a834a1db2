/*
 * Shows a paged list of applications waiting for audit, which the user can search by keyword or by
 * scanning a house QR code, and lets the user approve or reject an entry through a dialog. Every
 * server call runs in its own background thread and hands its response to a Handler, which updates
 * mList and the adapter on the main thread. The page, maxPage, houseId, dialogModel, auditModel
 * and callTypeEnums fields are shared across these steps. handler_apply must run before the dialog
 * buttons, because it sets dialogModel and callTypeEnums, which the audit request reads.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zendetra.landlordmanage.adapter.ApplyListAdapter;
import com.zendetra.landlordmanage.bean.ApplyDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResApply;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.AuditStatusEnums;
import com.zendetra.landlordmanage.enums.CallTypeEnums;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The IXListViewListener interface lets the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
public class ActivityApplyList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	
	private PullToRefreshSwipeMenuListView mListView;
	ActivityApplyList mContext = this;
	private ApplyListAdapter mApplyListAdapter;
	/**
	 * The adapter is given this same list object, so rows change only after notifyDataSetChanged.
	 * The integer tags on row views index into it.
	 */
	private List<ApplyDetail> mList = new ArrayList<ApplyDetail>();
	private Handler mHandler;
	private EditText et_keyword;
	private ImageView iv_scanqrcode;
	private Button bt_checkin;
	private String type;
	private String code;//查询区域编码
	/**
	 * An empty value means no house filter. Only a successful QR scan lookup sets a real id.
	 */
	private String houseId;//出租房屋ID
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		int width = 0;
		Display mDisplay = null;
		setContentView(R.layout.activity_apply_list);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.apply_list);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_scanqrcode = (ImageView) findViewById(R.id.iv_scanqrcode);
		// The scan icon and the check-in button are hidden here, so their handlers run only if
		// something else shows them.
		iv_scanqrcode.setVisibility(View.GONE);
		bt_checkin = (Button) findViewById(R.id.bt_checkin);
		bt_checkin.setVisibility(View.GONE);
		
		RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		mDisplay = getWindowManager().getDefaultDisplay();
		width = mDisplay.getWidth();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
		// The header height keeps a 524:1920 ratio to the screen width. For example, a width of
		// 1080 gives 1080*524/1920 = 294 after integer division.
		params.height = width*524/1920;
		rl_top.setLayoutParams(params);
		
	
		houseId = "";//出租房屋ID
		
		initTitle("自主申报审批");
		baiduInit();//初始化百度地图参数
		// This Handler is created on the main thread, so the one-second delayed refresh callbacks
		// run there.
		mHandler = new Handler();
		// init starts the first load, so it must come after the views are found and the title is
		// set.
		init();
		
	}
	
	/**
	 * The row's tag is its index into mList. ACTION_DIAL only opens the dialer with the number
	 * filled in, and a blank number does nothing.
	 */
	public void handler_mobile(View v) {
		int index = (Integer) v.getTag();// 点击插件的位置
		ApplyDetail model = mList.get(index);
		if (StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}
	
	public void handler_owermobile(View v) {
		int index = (Integer) v.getTag();// 点击插件的位置
		ApplyDetail model = mList.get(index);
		if (StringUtils.isNotBlank(model.getOwerMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + model.getOwerMobile()));
			startActivity(intent);
		}
	}
	
	/**
	 * Without extras, type and code stay null, and the list request then sends neither filter.
	 */
	private void init() {
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			code = bundle.getString("code");
		}
		
		mApplyListAdapter = new ApplyListAdapter(mContext, mList);
		mListView.setAdapter(mApplyListAdapter);
		mApplyListAdapter.notifyDataSetChanged();
		
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int temp = position - 1;
			}
		});
	
		
		// Pressing the keyboard search action restarts paging at page 1 with an emptied list. The
		// current text in et_keyword becomes the keyword filter.
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					mListView.setPullLoadEnable(true);
					page = 1;
					mList.clear();
					LoadDialog.show(mContext);
					houseId = "";
					new Thread(new ApplyListThread()).start();
					flag = true;
				}
				return flag;
			}
		});
		new Thread(new ApplyListThread()).start();
	}

	/**
	 * After a one-second delay, this saves the refresh time and clears the house filter and the
	 * list. It sets page to 0, so onLoad's increment requests page 1.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
				houseId = "";
				page = 0;
				mList.clear();
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Load-more only delays and then calls onLoad, which moves to the next page.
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
	 * This stops both the refresh and load-more animations. While maxPage is false, it advances
	 * page and fetches that page.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (!this.maxPage) {
			this.page++;
			new Thread(new ApplyListThread()).start();
		}

	}

	/**
	 * Index of the row whose dialog was opened last, and that row, which the dialogs act on.
	 */
	private int tag;
	private ApplyDetail dialogModel;
	/** The row sent for audit, which the success handler removes. */
	private ApplyDetail auditModel;
	/**
	 * This opens the login screen of a separate app, or shows a toast if that app is not
	 * installed.
	 */
	public void handler_checkin(View v) {
		doStartApplicationWithPackageName();
	}
	
	public void handler_checkout(View v) {
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityCheckout.class);
	}
	

	/**
	 * The search button does the same reset as the keyboard search action. It also drops any house
	 * filter set by a scan.
	 */
	public void handler_search(View v) {
		houseId = "";
		maxPage = false;
		mListView.setPullLoadEnable(true);
		page = 1;
		mList.clear();
		LoadDialog.show(mContext);
		new Thread(new ApplyListThread()).start();
	}
	
	//审批
	private CallTypeEnums callTypeEnums;
	/**
	 * A tag outside mList, for example after the list was cleared, is ignored. The row's status is
	 * set to THROUGH before the dialog opens. CHECKIN and CHECKOUT rows open the same dialog, and
	 * any other type opens nothing.
	 */
	public void handler_apply(View v) {
		tag  = (Integer) v.getTag();
		if(tag >= 0 && tag < mList.size()){
			ApplyDetail model = mList.get(tag);
			dialogModel = model;
			callTypeEnums = CallTypeEnums.getByKey(model.getType());
			model.setStatus(AuditStatusEnums.THROUGH.getKey());
			if(callTypeEnums == CallTypeEnums.CHECKIN){
				showApplycheckin(model);
			}
			if(callTypeEnums == CallTypeEnums.CHECKOUT){
				showApplycheckin(model);
			}
		}
	}

	
	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}
	
	/**
	 * This reads the ID card from rl_show_checkin, so showApplycheckin must have run first. It
	 * sends dialogModel with whatever status it already holds.
	 */
	public void handler_enter(View v) {
		EditTextLinearLayout my_idcard = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_idcard);
		String idCard =  my_idcard.getText();
		if(StringUtils.isBlank(idCard)){
			this.toast("请输入身份证号码");
		}else{
			IdCardValidator idcardValidator = new IdCardValidator();
			if(!idcardValidator.isValidatedAllIdcard(idCard)){
				this.toast("身份证号码错误！");
			}else{
				dialog_enter_cancel.dismiss();
				auditModel = dialogModel;
				LoadDialog.show(mContext);
				new Thread(new ApplyAuditThread()).start();
			}
		}
	}
	
	
	protected LinearLayout rl_show_checkin;
	protected Dialog dialog_show_checkin;//入住申请
	private TextViewLinearLayoutLeft peopleTypeView;
	@SuppressLint("InflateParams")
	protected void showApplycheckin(ApplyDetail model) {
		checkInType = null;
		rl_show_checkin = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_apply_checkin, null);
		TextView tv_title = (TextView) rl_show_checkin.findViewById(R.id.tv_title);
		TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_name);
		TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_mobile);
		TextViewLinearLayoutLeft my_peoplenum = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_peoplenum);
		TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_checkindate);
		TextViewLinearLayoutLeft my_room = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_room);
		TextViewLinearLayoutLeft my_address = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_address);
	    peopleTypeView = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_people_type);
	    // Tapping the people-type row opens a selection dialog, whose options call
	    // handler_checkintype_select.
	    peopleTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_show_checkintype = (LinearLayout) LayoutInflater.from(mContext).inflate(
						R.layout.dialog_checkin_type_select, null);
				dialog_show_checkintype = new Dialog(mContext,R.style.AlertDialog);
				dialog_show_checkintype.setContentView(rl_show_checkintype);
				dialog_show_checkintype.show();
			}
		});
		EditTextLinearLayout my_idcard = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_idcard);
		// The title comes from the call type's text and stays as the layout default when the type
		// is unknown.
		if(callTypeEnums != null){tv_title.setText(callTypeEnums.getValue());}
		
		String checkindate = model.getCheckinDate();
		String leaveDate = model.getLeaveDate();
		if(StringUtils.isNotBlank(checkindate) && callTypeEnums == CallTypeEnums.CHECKIN){
			String time = DateUtil.stringToStr(checkindate,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			my_checkindate.setText(time);
		}
		
		if(StringUtils.isNotBlank(leaveDate) && callTypeEnums == CallTypeEnums.CHECKOUT){
			String time = DateUtil.stringToStr(leaveDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			my_checkindate.setText(time);
		}
		
		my_name.setText(model.getName());//入住人
		my_address.setText(model.getAddress());//出租屋地址
		my_room.setText(model.getRoomNum());//出租房间
		my_mobile.setText(model.getMobile());//手机
		my_peoplenum.setText(model.getPeopleNum());//同住人数
		my_idcard.setText(model.getIdCard());//身份证
	
		dialog_show_checkin = new Dialog(mContext, R.style.AlertDialog);
		dialog_show_checkin.setContentView(rl_show_checkin);
		dialog_show_checkin.show();
	}
	
	/**
	 * Null until a type is picked, and reset to null each time a new dialog opens.
	 */
	private String checkInType;
	
    /**
     * The tapped option's tag is a CheckInTypeEnums key. An unknown key only closes the dialog and
     * keeps the earlier choice and label.
     */
    public void handler_checkintype_select(View view) {
		dialog_show_checkintype.dismiss();
		String key = (String)view.getTag();
		CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(key);
		if(checkInTypeEnums != null){
			checkInType = key;
			peopleTypeView.setText(checkInTypeEnums.getValue());
		}
    }
    
	/**
	 * Approval needs a valid ID card. The ID card, the chosen check-in type (null if none was
	 * picked) and THROUGH are written onto dialogModel. That is the same object held in mList, so
	 * the row itself changes.
	 */
	public void handler_checkin_yes(View v) {
		EditTextLinearLayout my_idcard = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_idcard);
		String idCard =  my_idcard.getText();
		if(StringUtils.isBlank(idCard)){
			this.toast("请输入身份证号码");
		}else{
			IdCardValidator idcardValidator = new IdCardValidator();
			if(!idcardValidator.isValidatedAllIdcard(idCard)){
				this.toast("身份证号码错误！");
			}else{
				dialog_show_checkin.dismiss();
				ApplyDetail model = dialogModel;
				model.setIdCard(idCard);
				model.setCheckInType(checkInType);
				model.setStatus(AuditStatusEnums.THROUGH.getKey());//通过
				auditModel = model;
				new Thread(new ApplyAuditThread()).start();
			}
		}
	}
	
	/**
	 * Rejecting skips the ID card check and sends the row with status NOTHROUGH.
	 */
	public void handler_checkin_no(View v) {
		dialog_show_checkin.dismiss();
		ApplyDetail model = dialogModel;
		model.setStatus(AuditStatusEnums.NOTHROUGH.getKey());//不通过
		auditModel = model;
		new Thread(new ApplyAuditThread()).start();
	}
	
	public void handler_scanqrcode(View v) {
		Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 0);
	}

	/**
	 * Any request that returns RESULT_OK is read for a "result" extra. A non-blank value starts a
	 * lookup of the house bound to that code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if(StringUtils.isNotBlank(scanResult)){
				ScanqrcodeHouseDetailThread scanqrcodeHouseDetailThread = new ScanqrcodeHouseDetailThread();
				scanqrcodeHouseDetailThread.ewmurl = scanResult;
				new Thread(scanqrcodeHouseDetailThread).start();
			}
		}
	}
	
	
	/**
	 * An app that is not installed makes getPackageInfo throw NameNotFoundException. packageinfo
	 * then stays null, and the user gets a toast instead of a launch.
	 */
	private void doStartApplicationWithPackageName() {  
        // 通过包名判断该APP是否已安装
        PackageInfo packageinfo = null;  
        String packagename = "com.zjjcnt.zk.sx";  
        try {  
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        if (packageinfo == null) {  
        	toast("请安装流管通APP");
            return;  
        }  
  
        // 创建一个类别为CATEGORY_LAUNCHER的Intent，直接启动该APP的登录页面
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
        ComponentName cn = new ComponentName(packagename, packagename + ".LoginAccountActivity");  
        intent.setComponent(cn);  
        startActivity(intent);  
    }  
	
	/**
	 * Sends the approve or reject decision for auditModel. CHECKIN and CHECKOUT each have
	 * their own action code. Any other type leaves action empty, so no request is made.
	 */
	class ApplyAuditThread implements Runnable {
		public String action;
		/**
		 * The row is captured when the Runnable is built, so a later change to auditModel does not
		 * alter a request already made. callTypeEnums, however, is read when run executes.
		 */
		private final ApplyDetail model = auditModel;
		@Override
		public void run() {
			try {
				if(callTypeEnums == CallTypeEnums.CHECKIN){
					action = "600102";
				}else if(callTypeEnums == CallTypeEnums.CHECKOUT){
					action = "600202";
				}else{
					action = "";
				}
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Nothing is sent without a logged-in user, a row and an action code.
				// The loading dialog is then left showing.
				if(userdata != null && StringUtils.isNotBlank(userdata.getUserid()) && model != null  && StringUtils.isNotBlank(action)){
					//设置坐标信息
					if(mLatLng != null){
						// When a location is known, it is attached to the row as latitude and
						// longitude strings before sending.
						model.setLat("" +mLatLng.latitude);
						model.setLng("" +mLatLng.longitude);
					}
					StringBuilder parameter = createRequestParameter(action, model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// The response goes to applyAuditHandler, which handles the 200 and 300 codes.
					handlerCallback(applyAuditHandler, result);
				}
		   } catch (Exception e) {
				e.printStackTrace();
		   }
		}
	}
	
	/**
	 * Any code closes the loading dialog. On 200, auditModel is removed from mList by
	 * List.remove(Object), which drops the first equal element. On 300, the server's message is
	 * shown.
	 */
	Handler applyAuditHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				mList.remove(auditModel);
				mApplyListAdapter.notifyDataSetChanged();
				toast("操作成功");
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	

	/**
	 * The query always asks for CHECKPEND rows, filtered by whichever of type, area code, keyword
	 * and house id are non-blank.
	 */
	class ApplyListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = ActivityApplyList.this.getUserDataForSharedPreferences(mContext);
				if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
					ApplyDetail model = new ApplyDetail();
					if(StringUtils.isNotBlank(type)){
						model.setType(type);
					}if(StringUtils.isNotBlank(code)){
						model.setOrgCode(code);//机构代码
					}
					String keyword = et_keyword.getText().toString();
					if(StringUtils.isNotBlank(keyword)){
						model.setKeyWord(keyword);
					}
					if(StringUtils.isNotBlank(houseId)){
						model.setHouseId(houseId);
					}
					model.setStatus(AuditStatusEnums.CHECKPEND.getKey());
					StringBuilder parameter = createRequestParameter("600001",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(applyListHandler,result);
				}
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler applyListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResApply resApply = (ResApply) stringToJsonObject(result,new TypeToken<ResApply>() {}.getType());
				if (resApply != null && resApply.getData() != null && resApply.getData().size() > 0) {
					mList.addAll(resApply.getData());
					mApplyListAdapter.notifyDataSetChanged();	
					if(resApply.getData().size() < pagesize){
						mListView.setPullLoadEnable(false);
					}
				}else{
					mApplyListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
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
		}
	};
	
	class ScanqrcodeHouseDetailThread implements Runnable {
		/**
		 * The caller must set this field before starting the thread, because it is sent as the
		 * request body.
		 */
		public String ewmurl;
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
					StringBuilder parameter = createRequestParameter("900002",ewmurl);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseDetailHandler,result);
				}
		   } catch (Exception e) {
				e.printStackTrace();
		   }
		}
	}

	/**
	 * A found house becomes the house filter, and the list restarts from page 1 with only that
	 * house's applications. A null result means the code is not bound to any rental house.
	 */
	Handler houseDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(result,new TypeToken<HouseDetailBean>() {}.getType());
				if (houseDetailBean != null) {
					houseId = houseDetailBean.getId();
					maxPage = false;
					mListView.setPullLoadEnable(true);
					page = 1;
					mList.clear();
					LoadDialog.show(mContext);
					new Thread(new ApplyListThread()).start(); 
				}else{
					toast("该二维码未绑定出租房！");
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	
	
}

/*
 * Shows one rental house passed in through the launching intent, reloads it from the server on
 * every resume, and draws its photo pager, its configuration option grid and its room grid.
 * onCreate builds the views and starts a background thread that fetches the option list, while
 * onResume requests the house detail. Both responses mark options in the shared
 * mConfigurationList, so the marks are right whichever arrives last. Public methods taking a View
 * start other screens with the house bean or id, and onActivityResult reloads the detail or edits
 * the room list depending on request and result codes.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.face.KQDeviceListActivity;
import com.zendetra.landlordmanage.activity.devices.sxt.SXTListActivity;
import com.zendetra.landlordmanage.activity.door_lock.DoorLockListActivity;
import com.zendetra.landlordmanage.activity.jkm.JKMQueryActivity;
import com.zendetra.landlordmanage.activity.jkm.JKMTongjiActivity;
import com.zendetra.landlordmanage.activity.mac.MacDeviceListActivity;
import com.zendetra.landlordmanage.activity.oversea.ActivityOverseasPersonnel;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.adapter.MenuAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DialogUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.ImageViewRelativeLayout;
import com.zendetra.landlordmanage.view.MenuPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class HouseDetailActivity extends BaseActivity {

	/**
	 * Alias for the activity, used inside anonymous handlers and listeners where this would mean
	 * the inner object.
	 */
	HouseDetailActivity mContext = this;

	/**
	 * Extra key under which the caller must put the serialized HouseDetailBean; the same key is
	 * reused when the bean is passed on to other screens.
	 */
	public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

	public static final String IS_SCAN_IN_HOUSE = "IS_SCAN_IN_HOUSE";

	/**
	 * Starts as the bean from the intent and is replaced by each successfully parsed detail
	 * response; every later screen launch reads whichever is current.
	 */
	private HouseDetailBean mHouseDetail;

	/**
	 * Taken once from the intent bean's id and not reassigned when mHouseDetail is replaced.
	 */
	private String houseId;

	private LayoutInflater mInflater;

	private TextView serialNumberView, timeView, addressView, numberView,roomCountView,
		checkInCountView,areaView,communityView;
	
	private View houseStatusView;

	private ViewPager mViewPager;

	private RadioGroup rg_nav_content;

	private LinearLayout configurationView,ll_room_list;

	private MenuPopWindow menuPopWindow;

	/**
	 * The order of these labels fixes the positions handled by the switch in initMenuPopwindow.
	 */
	private List<String> menuOperations = new ArrayList<>();
	/*** 房间列表*/
	private List<RoomDetailBean> roomList = new ArrayList<>();
	/**
	 * Refreshed from each detail response; handler_investigationdetail only ever opens the first
	 * entry.
	 */
	private List<InvestigationDetail> ffihList = new ArrayList<>();
	/***配置选项*/
	private List<CommonSort> mConfigurationList = new ArrayList<>();
	
	private RelativeLayout rl_other;
	private String mobile,houseOwner,address,scanResult;
	private TextView tv_qy,tv_cj,tv_yzrs,tv_fjs,tv_spsj,tv_sfwf,tv_xfpd,tv_czfbh,tv_hosuerowner,tv_mobile;
	private ImageViewRelativeLayout my_hquality,my_stars;
	
	private boolean isScanInHouse;
	
	/***当前的指针偏移量 */
    private int currentIndicatorLeft ;
    
    private boolean flag = false;

	private List<CommonSort> mHouseTypeList = new ArrayList<>();

	private boolean clickHouseDelete = false;

	/**
	 * Makes sure the storage permission is asked at most once per activity instance; later detail
	 * loads show photos without asking again.
	 */
	private boolean storagePermissionRequested = false;

	/**
	 * Runs on the main thread with the option list fetched by ConfigurationThread. Both this
	 * handler and initHouseView mark the options listed in the house's comma-separated
	 * configurateOption, so the marks appear whichever response arrives last. initHouseView clears
	 * the marks before setting them again.
	 */
	Handler configurationHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Handles the option list posted by ConfigurationThread through handlerCallback.
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
	        case 200:
	            String result = bundle.getString("result");
	            // The raw result is cached through CommonInfo only when it is non-blank; a blank
	            // result still reaches the parse below.
	            if(StringUtils.isNotBlank(result)) {
	            	CommonInfo.updateCommonSortInfo(mContext,result);
	            }
	            List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
	            }.getType());
	            // A null or empty parse leaves the previous option list and grid untouched.
	            if (ObjectUtil.isNotEmpty(list)) {
	            	mConfigurationList.clear();
	            	mConfigurationList.addAll(list);
	            	// Options are matched by exact string equality against the comma-split ids, so
	            	// "3,7" marks the options whose id is "3" or "7", but " 7" with a space would
	            	// match nothing. The list was just replaced with freshly parsed objects, so no
	            	// old marks need clearing here.
	            	if(StringUtils.isNotBlank(mHouseDetail.getConfigurateOption())) {
	            		String[] splist = mHouseDetail.getConfigurateOption().split(",");
                    	if(ObjectUtil.isNotEmpty(mConfigurationList) && splist != null && splist.length > 0) {
                    		for(CommonSort cs: mConfigurationList) {
                    			for( int s =0 ; s < splist.length ; s++ ) { 
                    				if(cs.getId().equals(splist[s])) {
                    					cs.setIsCheck(YesNoEnums.YES.getKey());
                    				} 
                    			}
                    		} 
                    		initConfigurationView();
                    	}
                	}else {
                		initConfigurationView();
                	}
	            }
	            break;
	        default:
	            break;
	    }
		}
		
	};

	/**
	 * The order matters: initView must find configurationView, the pager and the radio group
	 * before the configuration thread's handler or init can use them. The detail itself is loaded
	 * later, in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
		getIntentData();
		initView();
		initConfigurationData();
		baiduInit();
		init();
	}

	/**
	 * The caller must supply the bean under HOUSE_DETAIL, because houseId and every later request
	 * read it.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mHouseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
		}
		houseId = mHouseDetail.getId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first resume and again after returning from any launched screen, so the
		// shown detail is reloaded each time.
		requestHouseDetailData();
	}

	private void initView() {
		initTitle("出租房详情");
		findViewById(R.id.iv_menu).setVisibility(View.GONE);
		mInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		serialNumberView = (TextView) findViewById(R.id.tv_number);
		timeView = (TextView) findViewById(R.id.tv_time);
		addressView = (TextView) findViewById(R.id.tv_address);
		numberView = (TextView) findViewById(R.id.tv_number);
		houseStatusView = findViewById(R.id.v_house_status);
		roomCountView = (TextView) findViewById(R.id.tv_room_count);
		checkInCountView = (TextView) findViewById(R.id.tv_check_in_count);
		areaView = (TextView) findViewById(R.id.tv_area);
		communityView = (TextView) findViewById(R.id.tv_community);
		ll_room_list = (LinearLayout) findViewById(R.id.ll_room_list); 
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		configurationView = (LinearLayout) findViewById(R.id.ll_configuration);
		// These four labels match positions 0 to 3 in the popup's click switch.
		menuOperations.add("申报确认");
		menuOperations.add("报警记录");
		menuOperations.add("租客申报记录");
		menuOperations.add("消防检查");
		findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
		initMenuPopwindow();
	}
	
	/**
	 * Sends the request in request2OneKey, whose handler opens JKMTongjiActivity whether the
	 * server reports success or failure.
	 */
	public void onOneKeyJKMEvent(View view) {
		request2OneKey();
	}
	
	public void onJKMEvent(View view) {
		Intent intent = new Intent(this,JKMQueryActivity.class);
		intent.putExtra("house_data", mHouseDetail);
		startActivity(intent);
	}
	
	/**
	 * 
	 * <p>Title: onOutPersonEvent</p>
	 * <p>Description: 海外人员管理</p>
	 * @param view
	 */
	public void onOutPersonEvent(View view) {
		// Setting dialogMode to "room" tells handler_list_item_select to read the tapped view's
		// tag as a RoomDetailBean.
		if(roomList != null && roomList.size() > 0) {
			dialogMode = "room";
			doorDialog = DialogUtil.showRoomListDialog(this, "请选择房间", roomList);
		}else {
			toast("没有房间，请先添加房间");
		}
	}
	/**
	 * 
	 * <p>Title: onDoorLockEvent</p>
	 * <p>Description: 智能门锁</p>
	 * @param view
	 */
	public void onDoorLockEvent(View view) {
		Intent intent = new Intent(this,DoorLockListActivity.class);
		intent.putExtra(HOUSE_DETAIL, mHouseDetail);
		startActivity(intent);
	}
	/**
	 * 
	 * <p>Title: onMacDeviceEvent</p>
	 * <p>Description: mac地址设备</p>
	 * @param view
	 */
	public void onMacDeviceEvent(View view) {
		Intent intent = new Intent(this,MacDeviceListActivity.class);
		intent.putExtra(HOUSE_DETAIL, mHouseDetail);
		intent.putExtra("ctype", "00");
		startActivity(intent);
	}
	
	/**
	 * 
	 * <p>Title: onOpenDoorEvent</p>
	 * <p>Description: 一键开门</p>
	 * @param view
	 */
	public void onOpenDoorEvent(View view) {
		queryDataList();
	}
	
	
	     
	/**
	 * Shared click callback for both picker dialogs. It dismisses the open dialog, then dispatches
	 * on dialogMode: "door" opens the tagged DeviceInfo, "room" opens the overseas personnel
	 * screen for the tagged room. Any other mode does nothing.
	 */
	public void handler_list_item_select(View view) {	   
		if(doorDialog != null) {
			doorDialog.dismiss();
		}
		if(TextUtils.equals("door", dialogMode)) {
			DeviceInfo door = (DeviceInfo) view.getTag();
			oneKey2OpenDoor(door);
		}else if(TextUtils.equals("room", dialogMode)){
			RoomDetailBean roomDetailBean = (RoomDetailBean) view.getTag();
			Intent intent = new Intent(this,ActivityOverseasPersonnel.class);
			intent.putExtra("houseId", mHouseDetail.getId());
			intent.putExtra("roomId", roomDetailBean.getId());
			intent.putExtra("house_data", mHouseDetail);
			intent.putExtra("room_data",roomDetailBean);
			startActivity(intent);
		}
    }
	/**
	 * Holds whichever picker, door or room, was shown most recently.
	 */
	private Dialog doorDialog;
	/**
	 * Either "door" or "room", set just before the matching picker is shown.
	 */
	String dialogMode = "";
	
	/**
	 * Fetches the house's door devices: a single result is opened at once, several show a picker,
	 * and none shows a toast.
	 */
	public void queryDataList() {
		LoadDialog.show(this);
		Map<String, Object> map = new HashMap<>();
		map.put("eId", houseId);
		startNetworkRequest("500016", map, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadDialog.dismiss();
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					String webResult = bundle.getString("result");
					List<DeviceInfo> staffs = (List<DeviceInfo>) stringToJsonObject(webResult,
							new TypeToken<List<DeviceInfo>>() {
							}.getType());
					if (staffs != null && staffs.size() > 0) {
						// With exactly one door the picker is skipped and dialogMode is left
						// unchanged.
						if(staffs.size() == 1) {
							oneKey2OpenDoor(staffs.get(0));
						}else {
							dialogMode = "door";
							doorDialog = DialogUtil.showDoorListDialog(mContext, "请选择要开的门禁", staffs);
						}
					}else {
						toast("暂无可开启的门禁");
					}
					break;

				case 300:
					toast(bundle.getString("msg"));
					break;
				}
			}
		});
	}

	/**
	 * Sends the chosen entrance id; success and failure both just toast the server's message.
	 */
	private void oneKey2OpenDoor(DeviceInfo door) {
		LoadDialog.show(this);
		Map<String, Object> map = new HashMap<>();
		map.put("entranceId", door.getId());
		startNetworkRequest("500015", map, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadDialog.dismiss();
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					toast(bundle.getString("msg"));
					break;

				case 300:
					toast(bundle.getString("msg"));
					break;
				}
			}
		});
	}


	/**
	 * Needs both the id and the bean. Request code 66 is shared with handler_addroom, and the
	 * detail reloads only when the result code is also 66.
	 */
	public void onBatchAddRoomEvent(View view) {
		if(StringUtils.isNotBlank(houseId) && mHouseDetail != null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(mContext, BatchAddRoomActivityNew.class);
			bundle.putString("HOUSE_ID", houseId);
			bundle.putString("title", "房间批量添加");
			bundle.putString("code", mHouseDetail.getOrgCode());
			intent.putExtras(bundle);
			startActivityForResult(intent, 66);
		}else {
			toast("数据加载中...");
		}
	}

	//租客信息维护
	public void onTenantEvent(View view) {
		// Request code 68 reloads the detail only when the result code is also 68.
		Intent intent = new Intent(mContext, RoomTenantListActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivityForResult(intent, 68);
	}
	
	/**
	 * Maps popup positions to the same handlers as the on-screen buttons and closes the popup
	 * after any item, including unknown positions.
	 */
	private void initMenuPopwindow() {
		MenuAdapter adapter = new MenuAdapter(mContext, menuOperations);
		menuPopWindow = new MenuPopWindow(mContext, adapter, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					onDeclareConfirmEvent(null);
					break;
				case 1:
					onSmokeAlarmEvent(null);
					break;
				case 2:
					//租客申报记录
					onDeclarationRecord(null);
					break;
				case 3:
					onFireCheckEvent(null);
					break;
				default:
					break;
				}
				menuPopWindow.dismiss();
			}
		});
	}

	/**
	 * Reuses HouseListActivity in its tenant declaration mode, filtered by this house's id.
	 */
	private void onDeclarationRecord(View object) {
		Intent intent = new Intent(this,HouseListActivity.class);
		intent.putExtra("mode", HouseListActivity.MODE_TENANT_DECLARATION);
		intent.putExtra("houseId", houseId);
		startActivity(intent);
	}

	public void onMenuEvent(View view) {
		menuPopWindow.showAsDropDown(view);
	} 

	/**
	 * The network call runs off the main thread; its result comes back through
	 * configurationHandler.
	 */
	private void initConfigurationData() {
		new Thread(new ConfigurationThread()).start();
	}


	/**
	 * Lays the options out four per row. (n + 3) / 4 rounds up, so 10 options give 3 rows and 12
	 * cells, with the last two invisible.
	 */
	@SuppressLint("InflateParams")
	private void initConfigurationView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		configurationView.removeAllViews(); 
		
		if (ObjectUtil.isNotEmpty(mConfigurationList)) {
			for (int i = 0; i < (mConfigurationList.size() + 3)/ 4; i++) { 
				int k = i*4;   
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < 4; j++) {
					LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					// Cells without an option are made INVISIBLE rather than GONE, so the equal
					// weights keep all four columns the same width.
					View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
					root.setLayoutParams(rlayoutParams);
					CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
					CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
					if (k+j < mConfigurationList.size()) {
						CommonSort model = mConfigurationList.get(k+j);
						int re = 0;
						// The option's spell is looked up as a drawable name; a blank spell or an
						// unknown name gives 0, and the option's cell is hidden.
						if(StringUtils.isNotBlank(model.getSpell())) {
							re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
						}
						if( re <= 0) {
							root.setVisibility(View.INVISIBLE);
						}else {
							ctv.setChecked(false);
							Drawable drawable = getResources().getDrawable(re);
							ctv.setBackgroundDrawable(drawable);
							tvName.setText(model.getName());
							
							// The check state comes from isCheck, which the two marking passes set
							// to YES for configured ids.
							YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
							if(yesNoEnums == YesNoEnums.YES) {
								ctv.setChecked(true);
								tvName.setChecked(true);
							}else {
								ctv.setChecked(false);
								tvName.setChecked(false);
							}
							
						}
					} else {
						root.setVisibility(View.INVISIBLE);
					}
					linearLayout.addView(root);
				}
				configurationView.addView(linearLayout);
			}
		}
	}
	
	/***初始化viewPager*/
	private void init() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageSelected(int position) {
				if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
					// Remembers the page so that initPicFile can reselect it after the photos are
					// rebuilt.
					mCheckedId = position;
					rg_nav_content.getChildAt(position).performClick();
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rg_nav_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					mViewPager.setCurrentItem(checkedId);
					// Stored as the start position for the next indicator translation.
					currentIndicatorLeft =  rg_nav_content.getChildAt(checkedId).getLeft();
				}
			}
		});
	}

	/**
	 * Both outcomes toast the server message and then open JKMTongjiActivity for this house.
	 */
	private void request2OneKey() {
		Map<String, String> map = new HashMap<>();
		map.put("id", mHouseDetail.getId());
		startNetworkRequest("710004", map, new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200:
					toast(bundle.getString("msg"));
					Intent intent = new Intent(mContext, JKMTongjiActivity.class);
					intent.putExtra("house_id", mHouseDetail.getId());
					startActivity(intent);
					break;
				case 300:
					toast(bundle.getString("msg"));
					intent = new Intent(mContext, JKMTongjiActivity.class);
					intent.putExtra("house_id", mHouseDetail.getId());
					startActivity(intent);
					break;
				}
			}
		});
	}
	

	@SuppressLint("HandlerLeak")
	private void requestHouseDetailData() {
		Map<String, String> map = new HashMap<>();
		map.put("id", mHouseDetail.getId());
		startNetworkRequest("200002", map, new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					String result = bundle.getString("result");
					HouseDetailBean detail = (HouseDetailBean) stringToJsonObject(result,
							new TypeToken<HouseDetailBean>() {
					}.getType());
					if (detail != null) {
						mHouseDetail = detail;
						initHouseView();
					}
					break;
				case 300:
					toast(bundle.getString("msg"));
					break;
				}
				LoadDialog.dismiss();
			}
		});
	}
	
	/**
	 * Index of the selected photo, shared by the pager listener and initPicFile.
	 */
	private int mCheckedId; 
	@SuppressLint("ClickableViewAccessibility")
	private void initHouseView() {
		addressView.setText(mHouseDetail.getAddress());
		timeView.setText(mHouseDetail.getBindDate());
		String qrcode = mHouseDetail.getQrcode();
		// When ObjectUtil.getParamsMap yields a map with a non-blank "ewm" value, that value is
		// shown; otherwise the raw qrcode is shown. A blank qrcode leaves the old text.
		if(StringUtils.isNotBlank(qrcode)) {
			Map<String,String> map = ObjectUtil.getParamsMap(qrcode,"utf-8");
			if(map != null) {
				String ewm = map.get("ewm");
				if(StringUtils.isNotBlank(ewm)) {
					numberView.setText(ewm);
				}else {
					numberView.setText(qrcode);
				}
			}else {
				numberView.setText(qrcode);
			}
		}
		// Only levels _0, _1, _3 and _4 set a colour; any other result, including null, leaves the
		// previous background.
		HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey( mHouseDetail.getColorLevel());
		if(houseLevelEnums == HouseLevelEnums._0) {
			houseStatusView.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		if(houseLevelEnums == HouseLevelEnums._1) {
			houseStatusView.setBackgroundColor(getResources().getColor(R.color.green));
		}
		if(houseLevelEnums == HouseLevelEnums._3) {
			houseStatusView.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
		if(houseLevelEnums == HouseLevelEnums._4) {
			houseStatusView.setBackgroundColor(getResources().getColor(R.color.red));
		}
		
		roomCountView.setText(mHouseDetail.getRoom()+"间");
		// An empty check-in count is shown as "0人".
		checkInCountView.setText((TextUtils.isEmpty(mHouseDetail.getPeopelCheckinNum()) ? "0" : mHouseDetail.getPeopelCheckinNum() )+ "人");
		areaView.setText(mHouseDetail.getStreetName());
		communityView.setText(mHouseDetail.getAreaName());
		
		ffihList.clear();
		if(ObjectUtil.isNotEmpty(mHouseDetail.getFfihList())) {
			ffihList.addAll(mHouseDetail.getFfihList());
		}
		// Clears every mark first, so options no longer listed by the server become unchecked.
		for(CommonSort cs: mConfigurationList) {
			cs.setIsCheck(YesNoEnums.NO.getKey());
		}
		if(StringUtils.isNotBlank(mHouseDetail.getConfigurateOption())) {
    		String[] splist = mHouseDetail.getConfigurateOption().split(",");
        	if(ObjectUtil.isNotEmpty(mConfigurationList) && splist != null && splist.length > 0) {
        		for(CommonSort cs: mConfigurationList) {
        			for( int s =0 ; s < splist.length ; s++ ) { 
        				if(cs.getId().equals(splist[s])) {
        					cs.setIsCheck(YesNoEnums.YES.getKey());
        				} 
        			}
        		} 
        		// If the option list has not arrived yet, nothing is drawn here;
        		// configurationHandler draws and marks the grid when it arrives.
        		initConfigurationView();
        	}
    	}else {
    		initConfigurationView();
    	}
		flag = true;
		/***房间*/
		roomList.clear();
		if(ObjectUtil.isNotEmpty(mHouseDetail.getRooms())) {
			roomList.addAll(mHouseDetail.getRooms());
		}
		// Photos load at once if storage access is granted. The first time it is not, permission
		// is requested and the callbacks load them. On later refreshes they load without asking
		// again.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			initPicFile();
		} else if (!storagePermissionRequested) {
			storagePermissionRequested = true;
			EasyPermissions.requestPermissions(this, "授权手机存储权限，以便都市易的功能使用", 0,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			initPicFile();
		}
		// Runs after roomList has been refilled, so the grid matches the new detail.
		initRoom();
	}
	
	@Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		super.onPermissionsGranted(requestCode, perms);
		if(requestCode == 0) {
			initPicFile();
		}
    }
	
	@Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		if(requestCode == 0) {
			initPicFile();
		}
    }
	
	
	/**
	 * Copy of the current photos, passed to HouseChangeActivity by onHouseInfoEvent.
	 */
	private List<FileDetail> fileList = new ArrayList<>(); 
	
	

	/**
	 * With no photos the existing buttons and pager are left as they were. Otherwise it builds one
	 * radio button per photo with id equal to its index, so the page-change listener can click
	 * child i for page i.
	 */
	private void initPicFile() {
		if(ObjectUtil.isNotEmpty(mHouseDetail.getFileList())) {
			rg_nav_content.removeAllViews();
			mViewPager.removeAllViews();
			for (int i = 0; i < mHouseDetail.getFileList().size(); i++) {
				RadioButton rb = (RadioButton) mInflater.inflate(R.layout.image_radiogroup_item, null);
				rb.setId(i);
				int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
				int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
				rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				rg_nav_content.addView(rb);
			}
			fileList.clear();
			fileList.addAll(mHouseDetail.getFileList());
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mHouseDetail.getFileList());
			List<String> list = new ArrayList<>();
			for(FileDetail file : mHouseDetail.getFileList()) {
				list.add(file.getUrl());
			}
			mViewPager.setAdapter(imagePagerAdapter);
			// Checking the remembered id fires onCheckedChanged, which moves the pager back to
			// that page.
			rg_nav_content.check(mCheckedId);
			
		}
	}


	/**
	 * Builds a three-column room grid. (n + 3) / 3 rows always leave at least one cell for the add
	 * tile: 5 rooms give 2 rows with the add tile at cell 5, 6 rooms give 3 rows with the add tile
	 * at cell 6 and two invisible fillers, and 0 rooms give one row with the add tile first.
	 */
	private void initRoom() {
		ll_room_list.removeAllViews();
		for (int index = 0; index < (roomList.size() + 3) / 3; index++) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layoutParams);
			for (int i = 0; i < 3; i++) {
				// Final so that both listeners capture this cell's index into roomList.
				final int j = index * 3 + i;
				if (j < roomList.size()) {
					final LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
					LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					ll_room_item.setLayoutParams(llLayoutParams);
					linearLayout.addView(ll_room_item);
					final RoomDetailBean roomDetailBean = roomList.get(j);
					TextView tv_roomname = (TextView) ll_room_item.findViewById(R.id.tv_roomname);
					TextView tv_checkin = (TextView) ll_room_item.findViewById(R.id.tv_checkin);
					TextView tv_ful = (TextView) ll_room_item.findViewById(R.id.tv_ful);
					Integer roomCheckInNum = roomDetailBean.getPeopelCheckinNum();
					tv_checkin.setText("" + (roomCheckInNum == null ? 0 : roomCheckInNum));
					tv_ful.setText("" + roomDetailBean.getRoomGalleryFul());
					tv_roomname.setText(roomDetailBean.getRoomNum());
					
					// A long press records the index and the "room" mode, which handler_enter
					// reads after the confirmation dialog.
					ll_room_item.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							location = j;
							mode = "room";
							enter_cancel_dialog(mContext,"是否删除当前房间");
							return true;
						}
					});
					
					// The index is stored so that onActivityResult can remove this room when
					// RoomDetailActivity returns result code 70.
					ll_room_item.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(StringUtils.isNotBlank(houseId)) {
								location = j;
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", roomDetailBean);
								bundle.putString("houseId", houseId);
								bundle.putSerializable("houseDetail", mHouseDetail);
								bundle.putString("id", roomDetailBean.getId());
								Intent intent = new Intent(mContext,RoomDetailActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 70);
							}
						}
					});
					
				}else if (roomList.size() == j){
					final LinearLayout ll_room_add = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_add,null);
					LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					ll_room_add.setLayoutParams(llLayoutParams);
					linearLayout.addView(ll_room_add);
				}else {
					LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
					LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					ll_room_item.setLayoutParams(llLayoutParams);
					linearLayout.addView(ll_room_item);
					ll_room_item.setVisibility(View.INVISIBLE);
				}
			}
			ll_room_list.addView(linearLayout);
		}
	}
	
	public void handler_owner_register(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("houseId", houseId);
		ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseOwnerRegistration.class, bundle);
	}
	
	/** 消防录制 */
	public void handler_firerecord(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("houseId", houseId);
		ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseFireRecordList.class, bundle);
	}
	
	/**
	 * Closes the confirmation opened by a long press without deleting anything.
	 */
	public void handler_cancel(View v) {dialog_enter_cancel.dismiss();}
	
	private String mode;
	private int location;
	/**
	 * Confirms the deletion chosen by a long press: it takes the room at the stored location and
	 * deletes it on a background thread.
	 */
	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		if("room".equals(mode)) {
			RoomDetailBean room = roomList.get(location);
			if(room != null) {
				DeleteRoomThread deleteRoomThread = new DeleteRoomThread();
				deleteRoomThread.roomId = room.getId();
				new Thread(deleteRoomThread).start();
			}
		}
	}
	
	/** 消防报表详情 */
	public void handler_investigationdetail(View v) {
		if(ObjectUtil.isNotEmpty(ffihList)) {
			InvestigationDetail model = ffihList.get(0);
			String id = model.getId();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("houseId", model.getHouseId());
			bundle.putString("address", model.getAddress());
			ChangeActivityFunc.enter_activity_slide(mContext,ActivityFireInspectionDetail.class, bundle);
		}
	} 
	/*** 流程信息 */
	public void onFlowEvent(View view) {
		Intent intent = new Intent(mContext, FlowListActivity.class);
		intent.putExtra("HOUSE_ID", mHouseDetail.getId());
		intent.putExtra("ORG_CODE", mHouseDetail.getOrgCode());
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivity(intent);
	}
	
	/** 消防检查 */
	public void onFireCheckEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, FireCheckListActivity.class);
		intent.putExtra("HOUSE_ID", mHouseDetail.getId());
		startActivity(intent);
	}
	
	/***智能烟感 */
	public void onSmokeEvent(View view) {
		Intent intent = new Intent(mContext, SmokeListActivity.class);
		intent.putExtra("HOUSE_ID", mHouseDetail.getId());
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivity(intent);
	}

	/*** 摄像头 */
	public void onCameraEvent(View view) {
		Intent intent = new Intent(mContext, SXTListActivity.class);
		intent.putExtra("HOUSE_ID", mHouseDetail.getId());
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivity(intent);
	}
	
	/**编辑*/
	public void onHouseInfoEvent(View view) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("houseDetail", mHouseDetail);
		bundle.putString("houseId", mHouseDetail.getHouseId());
		bundle.putString("address", mHouseDetail.getAddress());
		if(ObjectUtil.isNotEmpty(fileList)) {
			bundle.putSerializable("list",(Serializable) fileList);
		}
		Intent intent = new Intent(mContext, HouseChangeActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 68);
	}
	
	public void onSmokeAlarmEvent(View view) {
		if(StringUtils.isNotBlank(houseId)) {
			Bundle bundle = new Bundle();
			bundle.putString("houseId", houseId);
			// The same house id is sent under both keys.
			bundle.putString("exampleId", houseId);
			ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseSmokeAlarmRecord.class, bundle);
		}
	}
	
	
	
	/*** 申报确认 */
	public void onDeclareConfirmEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, DeclareConfirmActivity.class);
		startActivity(intent);
	}
	
	/*** 人员申报 */
	public void onPersonApplyEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, PeopleApplyActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivity(intent);
	}
	
	/*** 人员申报采集 */
	public void onPersonApplyEvent2(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, OtherPeopleApplyListActivity.class);
		intent.putExtra("house_id", mHouseDetail.getId());
		startActivity(intent);
	}
	
	public void handler_addroom(View v) {
		if(StringUtils.isNotBlank(houseId)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "房间添加");
			bundle.putString("houseId", houseId);
			Intent intent = new Intent(mContext, RoomInfoActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 66);
		}else {
			toast("数据加载中...");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==110 && resultCode == RESULT_OK) {
			onOutPersonEvent(null);
		}
		if(resultCode == 66 && requestCode == 66) {
			requestHouseDetailData();
		}
		if(requestCode == 70) {
			if(resultCode == 70) {
				// Relies on location having been set by the room click that started this request.
				roomList.remove(location);
				initRoom();
			}else {
				requestHouseDetailData();
			}
		}
		
		if(requestCode == 68 && resultCode == 68) {
			requestHouseDetailData();
		}
	}
	/*** 门禁 */
	public void onDoorClockEvent(View view) {
		Intent intent = new Intent(this,KQDeviceListActivity.class);
		intent.putExtra("houseId", mHouseDetail.getId());
		startActivity(intent);
	}
	/*** 用电 */
	public void onElectricityEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, ElectricityListActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetail);
		startActivity(intent);
	}

	/**
	 * Deletes one room on a background thread. roomId must be set before the thread starts, and
	 * coordinates are attached only when mLatLng is available. An exception is printed only, so no
	 * handler message or toast follows.
	 */
	class DeleteRoomThread implements Runnable {
		public void run() {
			try {
				RoomDetailBean room = new RoomDetailBean();
				room.setId(roomId);
				if(mLatLng != null) {
					room.setLat(""+mLatLng.latitude);
					room.setLng(""+mLatLng.longitude);
				}
				StringBuilder parameter = createRequestParameter("300006",room);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(roomDeleteHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Id of the room to delete, set by handler_enter just before the thread starts.
		 */
		public String roomId;
	}
	
	/**
	 * On success it reloads the detail, which rebuilds roomList and the grid instead of editing
	 * them locally.
	 */
	Handler roomDeleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
				case 200:
					toast("删除成功");
					requestHouseDetailData();
					break;
				case 300:
					toast(bundle.getString("msg"));
					break;
			}
		}
	};
	
	/**
	 * Requests the "configuration" option list on a background thread and posts it to
	 * configurationHandler. If the request throws, the option list stays as it was and no grid is
	 * drawn from this path.
	 */
	class ConfigurationThread implements Runnable {
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("configuration");
				StringBuilder parameter = createRequestParameter("000001",model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(configurationHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

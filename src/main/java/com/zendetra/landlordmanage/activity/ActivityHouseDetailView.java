/*
 * Shows one rental house: address, code, counts, fire rating, a grid of building-structure
 * options, a grid of rooms and an image pager. Two background Runnables POST requests and hand the
 * replies to two main-thread Handlers. Those handlers fill the shared fields mHouseDetailBean,
 * mConfigurationList, roomList and fileList and then rebuild the views. The detail and the option
 * list can arrive in either order, so whichever handler runs second marks the checked options.
 * Child screens for editing and for rooms return result codes that either refetch the detail or
 * remove a room locally.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.DangerousEnums;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 出租房详情
 */
@SuppressLint("InflateParams")
public class ActivityHouseDetailView extends BaseActivity{

	/**
	 * Alias of this, so the inner listeners, threads and handlers can pass the activity as a
	 * Context.
	 */
	ActivityHouseDetailView mContext = this;
	/**
	 * House id taken from the launch extras; it stays null until init reads it, and most
	 * child-screen buttons check it before opening anything.
	 */
	private String id;
	private String address;
	/**
	 * Owner phone and name are filled from the last successful detail load and stay null before
	 * it; handler_investigation forwards them.
	 */
	private String mobile;
	private String houseOwner;
	private TextView tv_address;
	private TextView tv_spsj;//审核时间
	private TextView tv_fjs;//房间数
	private TextView tv_yzrs;//依照人数
	private TextView tv_xfpd;//消防评定
	private TextView tv_czfbh;//出租房编号
    private TextView tv_sfwf;//危房
    private TextView tv_cj;//街道
    private TextView tv_qy;//区域或片区
    private LinearLayout ll_room_list;
	private HouseDetailBean mHouseDetailBean;
	private LayoutInflater mInflater;
	private LinearLayout ll_structure;  //建筑结构
	/**
	 * Rooms shown in the grid; refilled on every detail load, and one entry is removed locally
	 * when a room screen reports deletion.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	private ViewPager mViewPager;
	private RadioGroup rg_nav_content;
	private List<FileDetail> fileList = new ArrayList<FileDetail>();
	/**
	 * Left edge, in pixels, of the last checked image indicator button, used as the start point of
	 * the next indicator translation.
	 */
	private int currentIndicatorLeft = 0;
	private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>(); //建筑结构
	/**
	 * Index of the image page last selected, kept across reloads so the rebuilt radio group can
	 * re-check the same position.
	 */
	private int mCheckedId;
	/**
	 * Index into roomList of the room last tapped; onActivityResult removes that entry on result
	 * 70, so it must still point at the same room when the child screen returns.
	 */
	private int location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound here before init_1 and init run, because both methods write into these
		// fields.
		setContentView(R.layout.activity_house_detail_view);
		BaseApplication.getInstance().addActivity(this);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_spsj = (TextView) this.findViewById(R.id.tv_spsj);
		tv_czfbh = (TextView) this.findViewById(R.id.tv_czfbh);
		tv_xfpd = (TextView) this.findViewById(R.id.tv_xfpd);
		tv_fjs = (TextView) this.findViewById(R.id.tv_fjs);
		tv_qy = (TextView) this.findViewById(R.id.tv_qy);
        tv_yzrs = (TextView) this.findViewById(R.id.tv_yzrs);
        tv_sfwf = (TextView) this.findViewById(R.id.tv_sfwf);
        tv_cj = (TextView) this.findViewById(R.id.tv_cj);
        ll_room_list = (LinearLayout) this.findViewById(R.id.ll_room_list);
		mViewPager = (ViewPager) this.findViewById(R.id.image_pager);
		rg_nav_content = (RadioGroup) this.findViewById(R.id.rg_nav_content);
		ll_structure = (LinearLayout) this.findViewById(R.id.ll_structure);
		initTitle("出租房详情");
		init_1();
		init();
	}

	private void init_1(){
		// The cached list is used when present; otherwise a background request fetches it and
		// configurationHandler builds the grid later.
		mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration"); //建筑结构
		if(ObjectUtil.isEmpty(mConfigurationList)){//如果获取到的结构为空
			new Thread(new ConfigurationThread()).start();
		}else{
			initConfiguration();
		}
	}
	
	/**
	 * Rebuilds the whole structure grid from mConfigurationList on each call, clearing old rows
	 * first so repeated calls after each load don't stack rows.
	 */
	@SuppressLint("InflateParams")
	private void initConfiguration(){
		mInflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll_structure.removeAllViews();
		if(ObjectUtil.isNotEmpty(mConfigurationList)){
            // Four options per row, with rows = (n+3)/4; for example 6 options give 2 rows and 8
            // cells, and cells 7 and 8 become hidden placeholders. INVISIBLE rather than GONE
            // keeps every weighted cell the same width.
            for(int index=0; index<(mConfigurationList.size()+3)/4; index++){
            	int child = index * 4;
            	LinearLayout linearLayout = new LinearLayout(this);
            	LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            	linearLayout.setLayoutParams(layoutParams);
            	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        		for(int i=0; i<4; i++){
        			LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        			View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
        			root.setLayoutParams(rlayoutParams);
        			CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
        			CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
        			if((child+i)<mConfigurationList.size()){
	        			int re;
	        			CommonSort model = mConfigurationList.get(child+i);
	        			if(StringUtils.isNotBlank(model.getSpell())){  //spell 中存放的是图片的名字
	        				re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
	        			}else{
	        				re = 0;
	        			}
	        			// getIdentifier returns 0 when no drawable has that name, so options with
	        			// an unknown or blank image name are hidden too.
	        			if(re<=0){
	        				root.setVisibility(View.INVISIBLE);
	        			}else{
	        				ctv.setChecked(false);
	        				Drawable drawable = getResources().getDrawable(re);
	        			    ctv.setBackgroundDrawable(drawable);
	        			    tvName.setText(model.getName());
	        			    // Icon and label are checked only when isCheck maps to YES; any other
	        			    // key, including one getByKey does not match, leaves both unchecked.
	        			    YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
	        			    if(yesNoEnums == YesNoEnums.YES){
	        			    	ctv.setChecked(true);
		        			    tvName.setChecked(true);
	        			    }else{
	        			    	ctv.setChecked(false);
		        			    tvName.setChecked(false);
	        			    }
	        			}
        			}else{
        				root.setVisibility(View.INVISIBLE);
        			}
        			linearLayout.addView(root);
        		}
        		ll_structure.addView(linearLayout);
            }
		}
	}	
	
	private void init(){

		mInflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// Only the id and address are taken from the passed bean; the rest is fetched again by
			// HouseDetailThread, which starts only when the bean is present.
			HouseDetailBean model = (HouseDetailBean) bundle.getSerializable("data");
			if(model!=null){
				id = model.getId();
				address = model.getAddress();
				tv_address.setText(address);
				new Thread(new HouseDetailThread()).start();
			}
		}
		Userdata userdata = this.getUserDataForSharedPreferences(mContext);
		if(userdata!=null && StringUtils.isNotBlank(userdata.getUserid())){
		}

		// Keeps the indicator in step with swipes: selecting page n clicks radio button n, and the
		// bounds check skips pages that have no matching button.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if(rg_nav_content != null && rg_nav_content.getChildCount() > index) {
					mCheckedId = index;
					((RadioButton)rg_nav_content.getChildAt(index)).performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		rg_nav_content.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Radio button ids are set to their position when they are built, so the checked id
			// doubles as the page index passed to setCurrentItem.
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if(rg_nav_content.getChildAt(id) != null) {

					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton)rg_nav_content.getChildAt(id)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);

					mViewPager.setCurrentItem(id);

					// Stored as the start point for the next indicator move.
					currentIndicatorLeft = ((RadioButton)rg_nav_content.getChildAt(id)).getLeft();
				}
			}
		});
		
	}
	
	/**
	 * Rebuilds the room grid three per row, with rows = (n+2)/3; for example 7 rooms give 3 rows,
	 * and the last row gets two invisible placeholders so cell widths stay equal. An empty list
	 * leaves no rows.
	 */
	private void initRoom(){

		ll_room_list.removeAllViews();
		for(int i = 0; i< (roomList.size()+2)/3;i++){

			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			for(int j=0;j<3;j++){

				int count = i*3+j ;
				if(count < roomList.size()) {
					LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
					ll_room_item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
					linearLayout.addView(ll_room_item);

					final RoomDetailBean roomDetailBean = roomList.get(count);
					TextView tv_roomname = (TextView) ll_room_item.findViewById(R.id.tv_roomname);
					TextView tv_checkin = (TextView) ll_room_item.findViewById(R.id.tv_checkin);
					TextView tv_ful = (TextView) ll_room_item.findViewById(R.id.tv_ful);

					Integer roomCheckInNum = roomDetailBean.getRoomCheckInNum();
					// A missing check-in count is shown as 0.
					tv_checkin.setText(""+( roomCheckInNum == null ? 0 : roomCheckInNum ));
					tv_ful.setText(""+roomDetailBean.getRoomGalleryFul());
					tv_roomname.setText(roomDetailBean.getRoomNum());

					// Final copy of the index for the listener; a tap stores it in location so
					// that a later deletion result removes the right entry.
					final int j_final_count = count;
					ll_room_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Nothing opens until the house id is known; request code 70 pairs
							// with the deletion branch in onActivityResult.
							if(StringUtils.isNotBlank(id)) {
								location = j_final_count;
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", roomDetailBean);
								bundle.putString("houseId", id);
								bundle.putString("id", roomDetailBean.getId());// roomId编号
								Intent intent = new Intent(mContext, ActivityRoomDetailView.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 70);
							}
						}
					});


				}else{
					LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
					ll_room_item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
					linearLayout.addView(ll_room_item);

					ll_room_item.setVisibility(View.INVISIBLE);
				}
			}
			ll_room_list.addView(linearLayout);
		}
	}
	/**
	 * Opens the fire inspection record list for this house; unlike the edit and inspection
	 * handlers it does not check id first.
	 */
	public void handler_investigation_record(View view){//防火检查记录
		Bundle bundle = new Bundle();
		bundle.putString("houseId", id);
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityFireInspectionRecordList.class, bundle);
	}
	//人员登记
	public void handler_peopleregistration(View view){
		Bundle bundle = new Bundle();
		bundle.putString("houseId", id);
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityPeopleRegistration.class, bundle);
	}
	// 出租房编辑
	public void handler_changeinfo(View view){
		// Sends the current detail and image list to the editor; request 68 makes onActivityResult
		// refetch. The list is added only when non-empty, so the editor may get no "list" key.
		if(StringUtils.isNotBlank(id)){
			Bundle bundle = new Bundle();
			bundle.putString("houseId", id);
			bundle.putSerializable("houseDetail", mHouseDetailBean);
			bundle.putString("address", address);
			if(ObjectUtil.isNotEmpty(fileList)){
				bundle.putSerializable("list", (Serializable) fileList);
			}
			Intent intent = new Intent(mContext, HouseChangeActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,68);
		}
	}
	// 消防巡检
	public void handler_investigation(View view){
		// mobile and name come from the last detail load and are null if no load has finished yet.
		if(StringUtils.isNotBlank(id)){
			Bundle bundle = new Bundle();
			bundle.putString("houseId", id);
			bundle.putString("address", address);
			bundle.putString("mobile", mobile);
			bundle.putString("name", houseOwner);
			ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionSub.class, bundle);
		}
	}
	// 日常审核
	public void handler_dailyaudit(View view){
      if(StringUtils.isNotBlank(id)){
          Bundle bundle = new Bundle();
          // This screen receives the house id under the key "id", not "houseId".
          bundle.putString("id", id);
        ChangeActivityFunc.enter_activity_slide(mContext,ActivityDailyaudit.class, bundle);
      }
    }

	public void handler_scanqrcode(View view){

	}

	public void handler_addroom(View view){

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refetch happens only when the request code and the result code match; 66 and 68 both
		// reload the whole detail on a new thread.
		if(resultCode == 66 && requestCode == 66){//刷新
			new Thread(new HouseDetailThread()).start();
		}
		if(resultCode == 68 && requestCode == 68){//编辑完成之后刷新
			new Thread(new HouseDetailThread()).start();
		}

		if(resultCode == 70 && requestCode == 70){ //删除成功

			// Removes the room locally without a refetch, relying on the location set by the tap
			// that started this request.
			roomList.remove(location);
			initRoom();
		}
	}
	/**
	 * Created as a field while the activity is built on the main thread, so messages from
	 * HouseDetailThread are handled there and may update views.
	 */
	Handler houseDetailHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle bundle = msg.getData();
	        switch (msg.what) {
	        	case 200://成功
                    // Room views and roomList are cleared before parsing, so a null bean still
                    // ends with an empty grid through the initRoom call below.
                    ll_room_list.removeAllViews();

		    		String result = bundle.getString("result");
		    		mHouseDetailBean = BaseActivity.stringToJsonObject(result, new TypeToken<HouseDetailBean>(){}.getType());
                    roomList.clear();
		    		if(mHouseDetailBean!=null){
		    		   mobile = mHouseDetailBean.getMobile();
		    		   houseOwner = mHouseDetailBean.getHouseOwner();
		    		   // configurateOption is a comma-separated list of configuration ids. Each
		    		   // matching CommonSort is flagged YES. Other flags are reset to NO before
		    		   // marking, and a blank list resets them all.
		    		   if(StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())){//勾选建筑结构
		    		       String[] array = mHouseDetailBean.getConfigurateOption().split(",");//对建筑结构的id进行拆分
		    		       // Marking here needs the configuration list already loaded. If it is
		    		       // still empty, configurationHandler marks the options when it arrives.
		    		       if(ObjectUtil.isNotEmpty(mConfigurationList) && array!=null && array.length>0){
		    		    	   for(CommonSort commonsort: mConfigurationList){//将配置的东西选中设置为展示状态
		    		    		    commonsort.setIsCheck(YesNoEnums.NO.getKey());
		    		    		    for(int i=0;i<array.length;i++){
		    		    		    	if(commonsort.getId().equals(array[i])){
		    		    		    		 commonsort.setIsCheck(YesNoEnums.YES.getKey());
		    		    		    	}
		    		    		    }
		    		    	   }
		    		    	   initConfiguration();
		    		       }
		    		   }else if(ObjectUtil.isNotEmpty(mConfigurationList)){//无配置时全部取消勾选
		    		       for(CommonSort commonsort: mConfigurationList){
		    		           commonsort.setIsCheck(YesNoEnums.NO.getKey());
		    		       }
		    		       initConfiguration();
		    		   }
					   // 出租房编号
				       String qrcode = mHouseDetailBean.getQrcode();
                       if(StringUtils.isNotBlank(qrcode)){
                    	   // For example "...?ewm=A12&t=1" shows A12; with no following & the
                    	   // number runs to the end of the string, and without ewm= the whole
                    	   // string is shown.
                    	   int index = qrcode.indexOf("ewm=");//编号取 ewm= 之后到下一个 & 之前的部分
                    	   if(index > -1){
                    		   int length=0;
                    		   int index1 = qrcode.indexOf("&", index);
                    		   if(index1 > -1){
                    			   length = index1;
                    		   }else{
                    			   length = qrcode.length();
                    		   }
                    		   String ewm = qrcode.substring(index+4,length);
                    		   tv_czfbh.setText(ewm);
                    	   }else{
                    		   tv_czfbh.setText(qrcode);
                    	   }
                       }
			           // An unknown isdangerous key leaves the previous text in place.
			           DangerousEnums dangerousEnums = DangerousEnums.getByKey(mHouseDetailBean.getIsdangerous());
					   if(dangerousEnums!=null){
						   tv_sfwf.setText(dangerousEnums.getValue());
					   }
					   tv_fjs.setText(mHouseDetailBean.getRoom()+"间");
				    	tv_yzrs.setText(mHouseDetailBean.getCheckInNum()+"人");
				    	tv_cj.setText(mHouseDetailBean.getOrgName());
				    	tv_qy.setText(mHouseDetailBean.getStreetName());
				    	if(StringUtils.isNotBlank(mHouseDetailBean.getBindDate())){
				    		     tv_spsj.setText(DateUtil.stringToStr(mHouseDetailBean.getBindDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				    	}
				    	// Only levels _0, _1, _3 and _4 change the colour; any other level leaves
				    	// the background as it was.
				    	HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(mHouseDetailBean.getColorLevel());
					    if(houseLevelEnums==HouseLevelEnums._0){//消防评定
					    	   tv_xfpd.setBackgroundColor(getResources().getColor(R.color.gray));
					    }
					    if(houseLevelEnums==HouseLevelEnums._1){
					    	   tv_xfpd.setBackgroundColor(getResources().getColor(R.color.green));
					    }
					    if(houseLevelEnums==HouseLevelEnums._3){
					    	   tv_xfpd.setBackgroundColor(getResources().getColor(R.color.yellow));
					    }
					    if(houseLevelEnums==HouseLevelEnums._4){
					    	   tv_xfpd.setBackgroundColor(getResources().getColor(R.color.red));
					    }
					    if(ObjectUtil.isNotEmpty(mHouseDetailBean.getRooms())){
							roomList.addAll(mHouseDetailBean.getRooms()) ;
					    }
					    if(ObjectUtil.isNotEmpty(mHouseDetailBean.getFileList())){//出租房图片
                            // Buttons and pages are rebuilt for the new file list, with button ids
                            // 0 to n-1, which the page and check listeners rely on; an empty file
                            // list keeps the previous buttons and adapter.
                            rg_nav_content.removeAllViews();
                            mViewPager.removeAllViews();
							for (int i = 0; i < mHouseDetailBean.getFileList().size(); i++) {
								RadioButton rb = (RadioButton) mInflater.inflate(R.layout.image_radiogroup_item, null);
								rb.setId(i);
								int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
								int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
								rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
								rg_nav_content.addView(rb);
							}
							fileList.clear();
							fileList.addAll(mHouseDetailBean.getFileList());
							ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mHouseDetailBean.getFileList());
							mViewPager.setAdapter(imagePagerAdapter);
							// Restores the selection to the last selected page index after the
							// rebuild.
							rg_nav_content.check(mCheckedId);
					    }
		    		}
		    		initRoom();
	        		break;
	        	// On failure the server message is shown in a toast and the current views stay as
	        	// they are.
	        	case 300://失败
	        	    String msgs = bundle.getString("msg");
	        	    ActivityHouseDetailView.this.toast(msgs);
	        	    break;
	        	default:
	        		break;
	        }
	    }
	};
	/**
	 * Runs off the main thread: posts request code 400002 with a bean carrying only the house id,
	 * then passes the raw reply to houseDetailHandler. Nothing is sent without a stored user id,
	 * and an exception is only printed, so the screen keeps its previous contents.
	 */
	class HouseDetailThread implements Runnable{
    	@Override
		public void run() {
			try {
				Userdata userdata = ActivityHouseDetailView.this.getUserDataForSharedPreferences(mContext);
				if(userdata!=null && StringUtils.isNotBlank(userdata.getUserid())){
					HouseDetailBean model = new HouseDetailBean();
					model.setId(id);
					StringBuilder parameter = ActivityHouseDetailView.this.createRequestParameter("400002",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					ActivityHouseDetailView.this.handlerCallback(houseDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
    }
	
	/**
	 * Handles the configuration reply on the main thread; the loading dialog is dismissed for
	 * every message. An empty or unparsable list keeps the current one.
	 */
	Handler configurationHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle bundle = msg.getData();
	    	LoadDialog.dismiss();
	        switch (msg.what) {
	        	case 200:
		    		String result = bundle.getString("result");
		    		List<CommonSort> list = BaseActivity.stringToJsonObject(result, new TypeToken<List<CommonSort>>(){}.getType());
		    		if(ObjectUtil.isNotEmpty(list)){
		    			mConfigurationList.clear();
		    			mConfigurationList.addAll(list);
		    			// A detail that arrived first is marked now.
		    			if(mHouseDetailBean!=null && StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())){
		    				String[] array = mHouseDetailBean.getConfigurateOption().split(",");
		    				// Only YES is set here; every other flag keeps the value it was parsed
		    				// with.
		    				for(CommonSort commonsort: mConfigurationList){
		    					for(int i=0;i<array.length;i++){
		    						if(commonsort.getId().equals(array[i])){
		    							commonsort.setIsCheck(YesNoEnums.YES.getKey());
		    						}
		    					}
		    				}
		    			}
		    			initConfiguration();
		    		}
	        		break;
	        	default:
	        		break;
	        }
	    }
	};
	/**
	 * Fetches the configuration options with request code 0000001 and type "configuration"; unlike
	 * HouseDetailThread it does not check for a stored user id.
	 */
	class ConfigurationThread implements Runnable{
    	@Override
		public void run() {
			try {
		    	CommonSort model = new CommonSort();
				model.setType("configuration");
				StringBuilder parameter = ActivityHouseDetailView.this.createRequestParameter("0000001",model);//建筑结构
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				ActivityHouseDetailView.this.handlerCallback(configurationHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
    }
}

/*
 * Collects a landlord's self-declaration of a rental property and submits it as request 200005.
 * The tree of districts, towns and villages comes from CommonInfo or, when that is empty, from
 * request 000006, whose flat reply recursion turns into a tree. A picker is opened by
 * handler_district, handler_town, handler_area or onSelectCountEvent, each of which sets
 * selectMode first. handler_list_item_select then uses that mode to decide what the tapped index
 * means. Choices cascade: picking a district resets town and village, and picking a town resets
 * the village. onSubmitEvent checks every field in order before sending.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自主申报
 * 
 */
public class DeclareMySelfActivity extends BaseActivity {

	private Activity mContext;
	/**
	 * Options for the three cascading pickers; mTownList and mAreaList are replaced by the
	 * children of the chosen district or town rather than filled directly.
	 */
	private List<OrgDetail> mDistrictList = new ArrayList<OrgDetail>(); 
	private List<OrgDetail> mTownList = new ArrayList<OrgDetail>();  
	private List<OrgDetail> mAreaList = new ArrayList<OrgDetail>();  
	/**
	 * Full org tree; the children of its first root are offered as the districts.
	 */
	private List<OrgDetail> allOrgList = new ArrayList<OrgDetail>(); 
	private TextView tv_district;
	private TextView  tv_town;
	private TextView  tv_area;
	LinearLayout screenView;
	/**
	 * Null until a village is picked, and set back to null whenever a higher level changes;
	 * onSubmitEvent will not submit while it is null.
	 */
	private OrgDetail areaOrgDetail; //小区对象
	/**
	 * One of "district", "town", "area" or "count"; it tells handler_list_item_select how to use
	 * the tapped index.
	 */
	private String selectMode;
	private UserBean userBean;
	private String cityCode;
	private String orgCode;
	private String userType;
	TextView tvPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declare_myself);
		BaseApplication.getInstance().addActivity(this);
		mContext=this;
		getIntentData();
		initView();
	}

	private void getIntentData() {
		getIntent().getExtras();
	}
	private void initView() {
		initTitle("自主申报");
		
		screenView=(LinearLayout)findViewById(R.id.screenView);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_district=(TextView) findViewById(R.id.tv_district);
		tv_town=(TextView)findViewById(R.id.tv_town);
		// The owner's ID card, name and phone shown on the form come from the logged-in user,
		// which also supplies landlordId on submit.
		userBean=BaseApplication.getInstance().getUser_2();
		((TextView)findViewById(R.id.tv_owner_id_card)).setText(userBean.getIdCard());
		((TextView)findViewById(R.id.tv_owner_name)).setText(userBean.getName());
		((TextView)findViewById(R.id.tv_owner_phone)).setText(userBean.getMobile());
		initOrgList();
	}

	@SuppressLint("HandlerLeak")
	private void initOrgList() {
		// With no stored list, a fetch starts and mDistrictList stays empty until the reply
		// arrives, so handler_district only shows the loading toast in the meantime.
		allOrgList = CommonInfo.getOrgList(mContext);
		if(ObjectUtil.isEmpty(allOrgList)){
			startNetworkRequest("000006", new HashMap<String, String>(),
					new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					switch (msg.what) {
						case 200: // 成功
							String result = bundle.getString("result");
							if (StringUtils.isNotBlank(result)) {
								List<OrgDetail> list = (List<OrgDetail>) ObjectUtil.stringToJsonObject(result,
										new TypeToken<List<OrgDetail>>() {}.getType());
								if (ObjectUtil.isNotEmpty(list)) {
									// The server sends a flat list; recursion(list, "0") links it
									// into a tree whose roots are the nodes with pid "0".
									allOrgList = recursion(list,"0");
									if (ObjectUtil.isNotEmpty(allOrgList)) {
										Gson gson = new Gson();
										String data = gson.toJson(allOrgList);
										// The tree is serialised with Gson and passed to
										// CommonInfo.updateAreaListInfo for storage.
										CommonInfo.updateAreaListInfo(mContext, data);
										mDistrictList=allOrgList.get(0).getList();
									}
								}
							}
						// Other reply codes are ignored, which leaves the pickers empty.
						break;
					}
				}
			});		
		}else{
			mDistrictList = allOrgList.get(0).getList();
		}
	}

	/**
	 * 递归处理组织机构树
	 * 
	 * @param list
	 *            递归对象
	 * @param pid
	 *            父节点
	 * @return
	 */
	private List<OrgDetail> recursion(List<OrgDetail> list, String pid) {
		List<OrgDetail> dataList = new ArrayList<OrgDetail>();
		for (OrgDetail model : list) {
			String _pid = model.getPid();
			String id = model.getId();
			// Each call scans the whole flat list, keeps the nodes whose pid matches, and recurses
			// with each one's id to attach its children. For example, A(id 1, pid 0) and B(id 2,
			// pid 1) give [A] with B added to A's list. getList() must not return null, and ids
			// must not form a cycle, or the recursion never ends.
			if (pid.equals(_pid)) {
				dataList.add(model);
				List<OrgDetail> childList = recursion(list, id);
				// Children are appended to the node's own list, so the objects in the input list
				// are themselves changed.
				model.getList().addAll(childList);
			}
		}
		return dataList;
	}

	/******下拉框操作*****/
	public void handler_district(View v) {// 县市区
		// An empty list means the org data has not arrived yet, so a loading message is shown
		// instead of an empty dialog.
		if(mDistrictList==null||mDistrictList.size()==0) {
			toast("加载中...");
			return;
		}
		selectMode="district";
		showAreaList(mContext,"请选择县市区",mDistrictList);
	}
	
	public void handler_town(View v) {// 乡镇街道
		// mTownList is only filled once a district is chosen, so until then this also shows the
		// loading toast.
		if(mTownList==null||mTownList.size()==0) {
			toast("加载中...");
			return;
		}
		selectMode="town";
		showAreaList(mContext,"请选择乡镇街道",mTownList);
	}
	
	public void handler_area(View v) {// 村居
		if(mAreaList==null||mAreaList.size()==0) {
			toast("加载中...");
			return;
		}
		selectMode="area";
		showAreaList(mContext,"请选择村居",mAreaList);
	}
	
	private String districtCode;
	private String townCode ;
	
	public void handler_list_item_select(View v) {
		if (dialog_show_areaList != null) {
			dialog_show_areaList.dismiss();
		}
		
		if (showSelectCountDialog != null) {
			showSelectCountDialog.dismiss();
		}
		
		// The row's tag is an Integer: for the org modes it is a position in the list that was
		// shown, and in count mode it is the count itself, from 1 to 10.
		int index = (Integer) v.getTag();
		switch (selectMode) {
		case "area":
			areaOrgDetail = mAreaList.get(index);
			tv_area.setText(areaOrgDetail.getName());
			break;
		case "town":
			OrgDetail model=mTownList.get(index);
			tv_town.setText(model.getName());
			tv_area.setText("村居选择");
			townCode=model.getCode();
			areaOrgDetail=null;
			// From now on the village picker offers only the chosen town's children.
			mAreaList=model.getList();
			break;
		case "district":
			model=mDistrictList.get(index);
			tv_district.setText(model.getName());
			tv_town.setText("乡镇街道");
			tv_area.setText("村居选择");
			// The village list is emptied too, so villages of a town under the old district cannot
			// be offered under the new one.
			mAreaList=new ArrayList<OrgDetail>();
			mTownList=model.getList();
			areaOrgDetail=null;
			districtCode=model.getCode();
			break;
		case "count":
			// Each count choice is also stored as a String tag; onSubmitEvent reads the tag, not
			// the text, so a field left untouched fails its check.
			switch (countTag) {
			case "floor":
				((TextView)findViewById(R.id.tv_floor)).setText(String.valueOf(index));
				((TextView)findViewById(R.id.tv_floor)).setTag(String.valueOf(index));
				break;
			case "room":
				((TextView)findViewById(R.id.tv_room)).setText(String.valueOf(index));
				((TextView)findViewById(R.id.tv_room)).setTag(String.valueOf(index));
				break;
			case "hall":
				((TextView)findViewById(R.id.tv_hall)).setText(String.valueOf(index));
				((TextView)findViewById(R.id.tv_hall)).setTag(String.valueOf(index));
				break;
			case "toilet":
				((TextView)findViewById(R.id.tv_toilet)).setTag(String.valueOf(index));
				((TextView)findViewById(R.id.tv_toilet)).setText(String.valueOf(index));
				break;

			default:
				break;
			}
			break;
		}
	}

	private String countTag;
	/**显示具体数量对话框**/
	private Dialog showSelectCountDialog;
	/** 选择房间基本信息（层 室 厅 卫）**/
	public void onSelectCountEvent(View view){
		// The view's tag names the count being chosen, and countTag keeps it for
		// handler_list_item_select.
		String tag=(String) view.getTag();
		selectMode="count";
		countTag=tag;
		switch (tag) {
		case "floor":
			showSelectCountDialog("请选择层数");
			break;
		case "room":
			showSelectCountDialog("请选择室个数");
			break;
		case "hall":
			showSelectCountDialog("请选择厅个数");
			break;
		case "toilet":
			showSelectCountDialog("请选择卫个数");
			break;
		default:
			break;
		}
	}
	
	
	 @SuppressLint("InflateParams")
		protected void showSelectCountDialog(String title) {
	    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rl_show_areaList = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
			LinearLayout ll_show_part = (LinearLayout) rl_show_areaList.findViewById(R.id.ll_list_item);
			TextView tv_list_title = (TextView) rl_show_areaList.findViewById(R.id.tv_list_title);
			RelativeLayout rl_part_once;
			TextView tv_temp;
			tv_list_title.setText(title);
			// Adds rows 1 to 10, each tagged with its Integer value, which
			// handler_list_item_select casts back and uses as the count.
			for (int index = 1; index < 11; index++) {
				rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
				tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
				tv_temp.setText(index+"");

				rl_part_once.setTag(index);
				tv_temp.setTextSize(18);
				tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
				tv_temp.setPadding(8, 8, 8, 8);
				ll_show_part.addView(rl_part_once);
			}
			//显示个数
			showSelectCountDialog = new Dialog(mContext, R.style.AlertDialog);
			showSelectCountDialog.setContentView(rl_show_areaList);
			showSelectCountDialog.show();
	}

	private String cardPicPath="";
	private String peoplePicPath="";
	private ImageView currentPicView;
	private TextView currentView;
	private PopupWindow popupWindow;
	ImageView ivHouse;
	/**提交**/
	@SuppressLint("HandlerLeak")
	public void onSubmitEvent(View view){
		// Checking stops at the first missing field, with a toast. A village can only be chosen
		// after a town, and a town only after a district.
		if(areaOrgDetail==null){
			toast("请先选择所属社区");
			return;
		}
		String address=((EditText)findViewById(R.id.et_address)).getText().toString();
		if(StringUtils.isBlank(address)){
			toast("请输入详细地址");
			return;
		}
		// Count tags stay null until a value is chosen, and StringUtils.isBlank treats null as
		// blank.
		String floor=(String)((TextView)findViewById(R.id.tv_floor)).getTag();
		if(StringUtils.isBlank(floor)){
			toast("请选择楼层");
			return;
		}
		String room=(String)((TextView)findViewById(R.id.tv_room)).getTag();
		if(StringUtils.isBlank(room)){
			toast("请选择室个数");
			return;
		}
		String hall=(String)((TextView)findViewById(R.id.tv_hall)).getTag();
		if(StringUtils.isBlank(hall)){
			toast("请选择厅个数");
			return;
		}
		String toilet=(String)((TextView)findViewById(R.id.tv_toilet)).getTag();
		if(StringUtils.isBlank(toilet)){
			toast("请选择卫个数");
			return;
		}
		// Prices are checked only for non-blank text and are sent as typed.
		String minPrice=((EditText)findViewById(R.id.et_price_min)).getText().toString();
		if(StringUtils.isBlank(minPrice)){
			toast("请输入最低价格");
			return;
		}
		String maxPrice=((EditText)findViewById(R.id.et_price_max)).getText().toString();
		if(StringUtils.isBlank(maxPrice)){
			toast("请输入最高价格");
			return;
		}
		// The town and village names are read from the labels; both hold real choices by now,
		// since areaOrgDetail is only set after a town has been picked.
		String streetName=((TextView)findViewById(R.id.tv_town)).getText().toString();
		String areaName=((TextView)findViewById(R.id.tv_area)).getText().toString();
		Map<String,String> map=new HashMap<String,String>();
		map.put("landlordId", userBean.getUserId());
		// The village is sent by its id, while the names above are sent as display text.
		map.put("area", areaOrgDetail.getId());
		map.put("address", address);
		map.put("streetName", streetName);
		map.put("areaName", areaName);
		map.put("floor", floor);
		map.put("room", room);
		map.put("hall", hall);
		map.put("toilet", toilet);
		map.put("price", minPrice);
		map.put("maxprice", maxPrice);
		LoadDialog.show(mContext);
		startNetworkRequest("200005", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200:
					toast("自主申报成功");
					// On success the screen closes; on failure the form stays filled, so the user
					// can submit again.
					finish();
					break;
				case 300: // 接口访问失败
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
				}
			}
		});
	}


}

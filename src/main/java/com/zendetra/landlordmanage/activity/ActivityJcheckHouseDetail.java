/*
 * Shows the details of one rented house. It is opened with a serialized house record and an
 * optional code in its extras, fetches the full detail on a worker thread, and fills the header
 * fields, a three-column room grid, a photo pager with a radio-button strip, and a four-column
 * grid of configuration checkboxes. Both server calls post their responses through handlerCallback
 * to Handlers that update the views on the main thread. The configuration list comes from a local
 * cache or from its own request, and the detail response and the options list both apply the
 * house's configuration marks. Button handlers pass the house id, address, owner and code to
 * sub-screens, and two activity results trigger a reload.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 出租房详情界面
 */
@SuppressLint("InflateParams")
public class ActivityJcheckHouseDetail extends BaseActivity {
	/**
	 * Self reference used as the Context for inflating, navigation and the user-data lookup,
	 * including from the inner classes and handlers.
	 */
	ActivityJcheckHouseDetail mContext = this;

	private HouseDetailBean mHouseDetailBean;
	/**
	 * Investigation records from the latest detail response; the two investigation handlers read
	 * only the first entry.
	 */
	private List<InvestigationDetail> ffihList = new ArrayList<InvestigationDetail>();
	/**
	 * id is the house id taken from the extras and sent in the detail request; mobile and
	 * houseOwner are filled from the response; code comes from the extras and may be replaced by
	 * the organisation code in handler_investigation.
	 */
	private String id, mobile, houseOwner, code, address;
	private TextView tv_hosuerowner, tv_mobile, tv_address, tv_spsj, tv_czfbh,
			tv_sfwf, tv_fjs, tv_yzrs, tv_cj, tv_qy, tv_xfpd;

	// 可配置项
	private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();
	private LinearLayout ll_structure;
	private ViewPager mViewPager;// 左右滑动可变长度容易，
	private LayoutInflater mInflater;// 转换器
	private RadioGroup rg_nav_content;

	// 房间信息
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	private LinearLayout ll_room_list;// 房间列表

	private List<FileDetail> fileList = new ArrayList<FileDetail>();
	/**
	 * Left offset of the currently checked indicator button, used as the start point of the next
	 * indicator translation.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * Index of the selected photo page, kept so that a reload checks the same page again; this
	 * works because each radio button's id equals its index.
	 */
	private int mCheckedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcheck_house_detail);
		BaseApplication.getInstance().addActivity(this);
		tv_hosuerowner = (TextView) findViewById(R.id.tv_hosuerowner);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_spsj = (TextView) findViewById(R.id.tv_spsj);
		tv_czfbh = (TextView) findViewById(R.id.tv_czfbh);
		tv_xfpd = (TextView) findViewById(R.id.tv_xfpd);
		tv_fjs = (TextView) findViewById(R.id.tv_fjs);
		tv_qy = (TextView) findViewById(R.id.tv_qy);
		tv_yzrs = (TextView) findViewById(R.id.tv_yzrs);
		tv_cj = (TextView) findViewById(R.id.tv_cj);
		tv_sfwf = (TextView) findViewById(R.id.tv_sfwf);
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);

		ll_room_list = (LinearLayout) findViewById(R.id.ll_room_list);
		ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
		initTitle("出租房详情");
		baiduInit();

		// init_1 runs first, so the configuration grid can be built from the cache before init
		// starts the detail request; the detail handler later uses the mInflater that init sets.
		init_1();
		init();
	}

	// 百度地图
	public void handler_startnavi(View view) {
		// Navigation needs the loaded detail, a current location fix and the house's own
		// coordinates; each missing piece gives its own toast.
		if (mHouseDetailBean != null) {
			// 我的位置 百度地图的Latlng
			if (mLatLng != null && !(mLatLng.latitude <= 0)
					&& !(mLatLng.longitude <= 0)) {

				Double lat = ObjectUtil.strToDouble(mHouseDetailBean.getLat());
				Double lng = ObjectUtil.strToDouble(mHouseDetailBean.getLng());
				// strToDouble may give null for a blank or unparsable coordinate, and house
				// coordinates of zero or below are also treated as unset.
				if (lat != null && lng != null && lng > 0 && lat > 0) {
					LatLng latLng2 = new LatLng(lat, lng);
					startNavi(mLatLng, latLng2, mContext);
				} else {
					toast("该出租房没有定位地理坐标");
				}

			} else {
				toast("手机或房管通未开启定位");
			}
		} else {
			toast("出租房信息加载中，请稍后");
		}
	}

	private void init() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统的布局装载器

		// Swiping to a page clicks the radio button at the same index, which runs the
		// checked-change listener below and keeps the strip in step with the pager.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages with no matching button are skipped, so the click never reads past the
				// last child.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					mCheckedId = position;
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		});

		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// getChildAt(checkedId) uses the checked id as a child index; this only works
				// because the detail handler gives each button an id equal to its position.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, rg_nav_content.getChildAt(
									checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					// When the change comes from a tap on the strip, this moves the pager to the
					// matching page.
					mViewPager.setCurrentItem(checkedId); // 让后面随之移动
					currentIndicatorLeft = rg_nav_content.getChildAt(checkedId)
							.getLeft();// 记录当前 滑块的 左值
				}
			}
		});

		// 接收参数传来的Id
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			code = bundle.getString("code");
			HouseDetailBean model = (HouseDetailBean) bundle
					.getSerializable("data");
			if (model != null) {
				id = model.getId();
				address = model.getAddress();
				tv_address.setText(address);
				// The address from the extras is shown at once; the address in the response
				// overwrites it later.
				new Thread(new HouseDetailThread()).start();
			}
		}
	}

	public void handler_investigationdetail(View v) {
		// Opens only the first investigation record and does nothing when there is none.
		if (ObjectUtil.isNotEmpty(ffihList)) {
			InvestigationDetail model = ffihList.get(0);
			String id = model.getId();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("houseId", model.getHouseId());
			bundle.putString("address", model.getAddress());
			ChangeActivityFunc.enter_activity_slide(mContext,
					ActivityJckeckHouseFireDetail.class, bundle);
		}
	}

	// 打开人员
	public void handler_people(View v) {
		// Each sub-screen handler does nothing until the detail has loaded and the house id is
		// known.
		if (StringUtils.isNotBlank(id) && mHouseDetailBean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("houseId", id);
			bundle.putString("address", address);
			bundle.putString("mobile", mobile);
			bundle.putString("name", houseOwner);
			bundle.putString("code", code);
			String lgtCheckInNum = mHouseDetailBean.getLgtCheckInNum();
			// A blank check-in count is passed on as "0".
			if (StringUtils.isBlank(lgtCheckInNum)) {
				lgtCheckInNum = "0";
			}
			bundle.putString("lgtCheckInNum", lgtCheckInNum);
			ChangeActivityFunc.enter_activity_slide(mContext,
					ActivityJcheckHousePeopleSub.class, bundle);
		}
	}

	// 打开调查
	public void handler_investigation(View v) {
		if (StringUtils.isNotBlank(id) && mHouseDetailBean != null) {
			// fid stays null when the house has no investigation record, so the sub-screen
			// receives a null id.
			String fid = null;
			if (ObjectUtil.isNotEmpty(ffihList)) {
				InvestigationDetail model = ffihList.get(0);
				fid = model.getId();
			}
			Bundle bundle = new Bundle();
			bundle.putString("id", fid);
			bundle.putString("houseId", id);
			bundle.putString("address", address);
			bundle.putString("mobile", mobile);
			bundle.putString("name", houseOwner);
			// Falls back to the organisation code and stores it in the field, so handlers called
			// later send it as well.
			if (StringUtils.isBlank(code)) {
				code = mHouseDetailBean.getOrgCode();
			}
			bundle.putString("code", code);
			ChangeActivityFunc.enter_activity_slide(mContext,
					ActivityJcheckHouseFireSub.class, bundle);
		}
	}

	// 打开通用
	public void handler_universal(View v) {
		if (StringUtils.isNotBlank(id) && mHouseDetailBean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("houseId", id);
			bundle.putString("address", address);
			bundle.putString("mobile", mobile);
			bundle.putString("name", houseOwner);
			bundle.putString("code", code);
			ChangeActivityFunc.enter_activity_slide(mContext,
					ActivityJcheckHouseUniversalSub.class, bundle);
		}
	}

	// 打开信息 ActivityJcheckHouseInfoSub
	public void handler_info(View v) {
		if (StringUtils.isNotBlank(id) && mHouseDetailBean != null) {
			Bundle bundle = new Bundle();
			bundle.putString("houseId", id);
			bundle.putString("address", address);
			bundle.putString("mobile", mobile);
			bundle.putString("name", houseOwner);
			bundle.putString("code", code);
			ChangeActivityFunc.enter_activity_slide(mContext,
					ActivityJcheckHouseInfoSub.class, bundle);
		}
	}

	// 加载房间
	private void initRoom() {
		// The grid is rebuilt from scratch on each load, so rows from an earlier response do not
		// remain.
		ll_room_list.removeAllViews();
		// 计算共几行
		for (int index = 0; index < (roomList.size() + 2) / 3; index++) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			for (int i = 0; i < 3; i++) {
				int j = index * 3 + i;
				if (j < roomList.size()) {
					LinearLayout ll_room_item = (LinearLayout) LayoutInflater
							.from(mContext).inflate(
									R.layout.item_house_room_list, null);
					// Weight 1 on every cell splits each row into three equal columns.
					ll_room_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					linearLayout.addView(ll_room_item);
					RoomDetailBean roomDetailBean = roomList.get(j);
					TextView tv_roomname = (TextView) ll_room_item
							.findViewById(R.id.tv_roomname);
					TextView tv_checkin = (TextView) ll_room_item
							.findViewById(R.id.tv_checkin);

					TextView tv_ful = (TextView) ll_room_item
							.findViewById(R.id.tv_ful);

					Integer roomCheckInNum = roomDetailBean.getRoomCheckInNum();

					// A null check-in count is shown as 0.
					tv_checkin.setText(""
							+ (roomCheckInNum == null ? 0 : roomCheckInNum));

					tv_ful.setText("" + roomDetailBean.getRoomGalleryFul());
					tv_roomname.setText(roomDetailBean.getRoomNum());
				} else {
					LinearLayout ll_room_item = (LinearLayout) LayoutInflater
							.from(mContext).inflate(
									R.layout.item_house_room_list, null);
					ll_room_item
							.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
									1.0f));
					linearLayout.addView(ll_room_item);
					// INVISIBLE rather than GONE keeps the placeholder's share of the row, so a
					// short last row lines up with the full rows above.
					ll_room_item.setVisibility(View.INVISIBLE);
				}
			}
			ll_room_list.addView(linearLayout);
		}
	}

	// 加载可配置选项
	@SuppressLint("InflateParams")
	private void initConfiguration() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统的布局装载器
		// Cleared because this runs once from init_1 and again after each response that changes
		// the options or their marks.
		ll_structure.removeAllViews();
		if (ObjectUtil.isNotEmpty(mConfigurationList)) {
			// 共有多少行
			for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++) {
				int i = index * 4;
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				// 生成本行的checkbox
				for (int j = 0; j < 4; j++) {
					LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					CheckBox rb = new CheckBox(mContext); // configuration_checkbox_item's root is a LinearLayout, not a CheckBox
					rb.setLayoutParams(rlayoutParams);
					int k = i + j;
					if (k < mConfigurationList.size()) {
						final CommonSort model = mConfigurationList.get(k);
						int re = 0;
						// The spell value is looked up as a drawable resource name; getIdentifier
						// returns 0 when none matches, and re also stays 0 for a blank spell, so
						// that option is hidden rather than shown without an icon.
						if (StringUtils.isNotBlank(model.getSpell())) {
							re = getResources().getIdentifier(model.getSpell(),
									"drawable", getPackageName()); // get image
						}
						if (re <= 0) {
							rb.setVisibility(View.INVISIBLE);
						} else {
							// Disabled and not clickable, the box only displays the state, and the
							// user cannot toggle it.
							rb.setClickable(false);
							rb.setEnabled(false);
							rb.setVisibility(View.VISIBLE);

							Drawable drawable = getResources().getDrawable(re);
							rb.setButtonDrawable(drawable); // put image for
															// your radio
															// button

							rb.setText(model.getName());
							// Only the YES key checks the box; NO, an unknown key or null leaves
							// it unchecked.
							YesNoEnums yesNoEnums = YesNoEnums.getByKey(model
									.getIsCheck());
							if (yesNoEnums == YesNoEnums.YES) {
								rb.setChecked(true);
							} else {
								rb.setChecked(false);
							}

							// The listener is set after the initial setChecked and copies any
							// later change of state back into the shared CommonSort, so the model
							// and the box agree.
							rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												model.setIsCheck(YesNoEnums.YES.getKey());
											} else {
												model.setIsCheck(YesNoEnums.NO.getKey());
											}
										}
									});
						}
					} else {
						rb.setVisibility(View.INVISIBLE);
					}
					linearLayout.addView(rb);
				}
				ll_structure.addView(linearLayout);
			}
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may touch
	 * views; code 200 carries the JSON in "result", and code 300 carries a message in "msg".
	 */
	Handler houseDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:// 请求成功
				String result = bundle.getString("result");
				mHouseDetailBean = (HouseDetailBean) BaseActivity
						.stringToJsonObject(result,
								new TypeToken<HouseDetailBean>() {
								}.getType());
				// If parsing gives null, none of the views change.
				if (mHouseDetailBean != null) {
					mobile = mHouseDetailBean.getOwnerMobile();
					houseOwner = mHouseDetailBean.getHouseOwner();

					if (StringUtils.isNotBlank(houseOwner)) {
						tv_hosuerowner.setText(houseOwner);
					}

					if (StringUtils.isNotBlank(mobile)) {
						tv_mobile.setText(mobile);
					}

					if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFfihList())) {
						ffihList.addAll(mHouseDetailBean.getFfihList());
					}

					tv_address.setText(mHouseDetailBean.getAddress());
					// 防火码
					String qrcode = mHouseDetailBean.getQrcode();
					// The full qrcode string is shown when it has no "ewm=" parameter.
					if (StringUtils.isNotBlank(qrcode)) {
						int index = qrcode.indexOf("ewm=");

						if (index > -1) {
							int index_ = qrcode.indexOf("&", index);
							int length = 0;
							if (index_ > -1) {
								length = index_;
							} else {
								length = qrcode.length();
							}
							// Skips the 4 characters of "ewm=" and ends at the next '&' or the
							// end; "a?ewm=123&b=2" shows "123".
							String ewm = qrcode.substring(index + 4, length);
							tv_czfbh.setText(ewm);
						} else {
							tv_czfbh.setText(qrcode);
						}
					}

					// 是否是重大
					DangerousEnums dangerousEnums = DangerousEnums
							.getByKey(mHouseDetailBean.getIsdangerous());
					// An unknown key leaves the text as it was.
					if (dangerousEnums != null) {
						tv_sfwf.setText(dangerousEnums.getValue());
					}
					// Room and check-in counts are shown with their unit suffixes.
					tv_fjs.setText(mHouseDetailBean.getRoom() + "间");
					tv_yzrs.setText(mHouseDetailBean.getCheckInNum() + "人");
					tv_cj.setText(mHouseDetailBean.getOrgName());
					tv_qy.setText(mHouseDetailBean.getStreetName());

					if (StringUtils.isNotBlank(mHouseDetailBean.getBindDate())) {
						// Keeps only the date part of a full timestamp.
						tv_spsj.setText(DateUtil.stringToStr(mHouseDetailBean.getBindDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
					}

					HouseLevelEnums houseLevelEnums = HouseLevelEnums
							.getByKey(mHouseDetailBean.getColorLevel());
					// Levels _0, _1, _3 and _4 map to gray, green, yellow and red; any other
					// level, null included, leaves the background from the layout or from an
					// earlier load.
					if (houseLevelEnums == HouseLevelEnums._0) {
						tv_xfpd.setBackgroundColor(getResources().getColor(
								R.color.gray));
					}

					if (houseLevelEnums == HouseLevelEnums._1) {
						tv_xfpd.setBackgroundColor(getResources().getColor(
								R.color.green));
					}

					if (houseLevelEnums == HouseLevelEnums._3) {
						tv_xfpd.setBackgroundColor(getResources().getColor(
								R.color.yellow));
					}

					if (houseLevelEnums == HouseLevelEnums._4) {
						tv_xfpd.setBackgroundColor(getResources().getColor(
								R.color.red));
					}

					// Cleared and refilled so that after a reload the list holds only the records
					// of the latest response.
					ffihList.clear();
					if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFfihList())) {
						ffihList.addAll(mHouseDetailBean.getFfihList());
					}
					// 添加房间
					if (ObjectUtil.isNotEmpty(mHouseDetailBean.getRooms())) {
						roomList.clear();
						roomList.addAll(mHouseDetailBean.getRooms());
						initRoom();
					}

					if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFileList())) {
						// The strip and the pager are rebuilt together, so button i and page i
						// refer to the same file.
						rg_nav_content.removeAllViews();
						mViewPager.removeAllViews();
						for (int i = 0; i < mHouseDetailBean.getFileList()
								.size(); i++) {
							RadioButton rb = (RadioButton) mInflater.inflate(
									R.layout.image_radiogroup_item, null);
							// The id equals the index, which the pager and checked-change
							// listeners above depend on.
							rb.setId(i);
							int width = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_width);
							int height = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_height);
							// 只要设置了左右就好了，上下会自动适应，
							ViewGroup.LayoutParams rlayoutParams = new ViewGroup.LayoutParams(
									width, height);
							rb.setLayoutParams(rlayoutParams);
							rg_nav_content.addView(rb);
						}
						fileList.clear();
						fileList.addAll(mHouseDetailBean.getFileList());

						// The adapter is given the response's list directly, while fileList keeps
						// its own copy.
						ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
								getSupportFragmentManager(),
								mHouseDetailBean.getFileList());
						mViewPager.setAdapter(imagePagerAdapter);

						// Checks the previous selection again, which moves the pager through the
						// checked-change listener; on the first load mCheckedId is 0.
						rg_nav_content.check(mCheckedId); // 选中当前节点
					}

					// 设置选中项
					if (StringUtils.isNotBlank(mHouseDetailBean
							.getConfigurateOption())) {
						// The option ids arrive as one comma-separated string and are matched
						// against each CommonSort id.
						String[] array = mHouseDetailBean
								.getConfigurateOption().split(",");
						// Marks reach the options already loaded at this point; a list that
						// arrives later is marked by configurationHandler. Ids missing from the
						// comma list keep their earlier flag, because it is never reset to NO.
						if (ObjectUtil.isNotEmpty(mConfigurationList)
								&& array != null && array.length > 0) {
							for (final CommonSort commonsort : mConfigurationList) {
								for (int i = 0; i < array.length; i++) {
									if (commonsort.getId().equals(array[i])) {
										commonsort
												.setIsCheck(YesNoEnums.YES.getKey());
									}
								}
							}
							initConfiguration();
						}
					}
				}
				break;
			case 300:// 失败
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		};
	};

	// 加载出租房详情
	class HouseDetailThread implements Runnable {
		/**
		 * Runs on a worker thread. Nothing is sent when no user id is stored, and an exception is
		 * only printed, so in both cases the screen keeps its current content.
		 */
		@Override
		public void run() {
			try {
				// 获取用户登陆信息
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					// 参数设置
					HouseDetailBean model = new HouseDetailBean();
					model.setId(id);
					StringBuilder parameter = createRequestParameter("400002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
					handlerCallback(houseDetailHandler, result); // 访问服务器，返回的消息传入houseDetailHandler处理
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request/result pairs, each with equal codes, fetch the detail again; any
		// other result is ignored.
		if (resultCode == 66 && requestCode == 66) {
			new Thread(new HouseDetailThread()).start();
		}
		if (resultCode == 68 && requestCode == 68) {
			new Thread(new HouseDetailThread()).start();
		}
	}

	/************************************** 框架 *********************************/
	private void init_1() {
		// 查询配置代码
		mConfigurationList = CommonInfo.getCommonSortList(mContext,
				"configuration");

		// A request is made only when the cached list is empty; otherwise the grid is built at
		// once, and the detail handler marks and rebuilds it when the detail arrives.
		if (ObjectUtil.isEmpty(mConfigurationList)) {
			new Thread(new ConfigurationThread()).start();
		} else {
			initConfiguration();
		}
	}

	// 可配置项
	Handler configurationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<CommonSort> list = (List<CommonSort>) BaseActivity
						.stringToJsonObject(result,
								new TypeToken<List<CommonSort>>() {
								}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mConfigurationList.clear();
					mConfigurationList.addAll(list);
					// Marks are applied here only when the detail has already arrived; if it
					// arrives later, the detail handler applies them.
					if (mHouseDetailBean != null && StringUtils.isNotBlank(mHouseDetailBean
							.getConfigurateOption())) {
						String[] array = mHouseDetailBean
								.getConfigurateOption().split(",");
						for (final CommonSort commonsort : mConfigurationList) {
							for (int i = 0; i < array.length; i++) {
								if (commonsort.getId().equals(array[i])) {
									commonsort
											.setIsCheck(YesNoEnums.YES.getKey());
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
		};
	};

	// 可配置项配置项
	class ConfigurationThread implements Runnable {
		@Override
		public void run() {
			try {
				// 参数设置
				CommonSort model = new CommonSort();
				// Requests the options of type "configuration", the same key used for the cache
				// lookup in init_1.
				model.setType("configuration");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(configurationHandler, result); // 访问服务器，返回的消息传入configurationHandler处理
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

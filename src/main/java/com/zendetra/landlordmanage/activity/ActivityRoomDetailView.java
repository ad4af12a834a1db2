/*
 * Shows one room's details on an Android screen. It fills in the RoomDetailBean passed in the
 * launching Intent, a ViewPager of room photos with a radio-button indicator, a grid of
 * configuration icons, and a list of check-in records that can be searched, checked out or dialed.
 * Each server call is a Runnable on a new Thread that posts through HttpUtil and passes the reply
 * to a matching Handler, which parses it with Gson and updates views on the thread that created
 * the Handler. Decoration, lease-type and configuration lists come from CommonInfo's local store
 * and are fetched only when empty. Check-out and delete share one confirmation dialog, with the
 * fields mode and tag recording which action and which row it confirms.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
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
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.FileTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 01.加载初始界面 1.1.分别获取[装修类型]/[租赁类型]/[配置类目]类目 1.1.1从本地获取类目信息，如果没有则去拉取
 * 1.2.执行[文件列表]的接口，获取当前记录的图片
 * **/
public class ActivityRoomDetailView extends BaseActivity {
	/**
	 * 标识当前对象
	 */
	ActivityRoomDetailView mContext = this;

	private TextView tv_roomnum;
	private TextView tv_roomsize;
	private TextView tv_roomgalleryful;
	private TextView tv_decoration;
	private TextView tv_leasetype;
	private TextView tv_price;

	private EditText et_keyword;

	protected LinearLayout rl_show_checkin;
	protected Dialog dialog_show_checkin;

	private RadioGroup rg_nav_content;
	private ViewPager mViewPager;

	/**
	 * Category lists matched by CommonSort code (decoration, lease type) or by id (configuration).
	 * init replaces them with CommonInfo's lists, and the handlers later refill whichever list is
	 * held, in place, with clear and addAll.
	 */
	private List<CommonSort> mDecorationList = new ArrayList<CommonSort>();
	private List<CommonSort> mLeaseTypeList = new ArrayList<CommonSort>();
	private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();

	/**
	 * layoutInflater
	 */
	private LayoutInflater mInflater;
	private LinearLayout ll_structure;
	private LinearLayout ll_roomrent;

	private RoomDetailBean mRoomDetailBean;
	private EditTextLinearLayout my_name;
	private EditTextLinearLayout my_mobile;
	private EditTextLinearLayout my_peoplenum;
	private TextViewLinearLayoutLeft my_checkindate;
	private RoomRentMsg mRoomRentMsg;

	/**
	 * Left offset of the currently selected indicator button, used as the start X of the next
	 * slide animation.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * Index of the selected photo page, kept so fileListHandler can check it again after
	 * rebuilding the indicator buttons.
	 */
	private int mCheckedId;
	/**
	 * Check-in records in display order; each row's views carry their index in this list as a tag,
	 * which handler_register, handler_mobile and handler_enter read back.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	/**
	 * Index into mList of the record picked for check-out; set by handler_register and read by
	 * handler_enter and checkoutHandler.
	 */
	private int tag = 0;
	/**
	 * House id from the launching Intent, passed on to RoomInfoActivity when editing.
	 */
	private String houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_detail_view);
		BaseApplication.getInstance().addActivity(this);
		ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);

		tv_roomnum = (TextView) findViewById(R.id.tv_roomnum);
		tv_roomsize = (TextView) findViewById(R.id.tv_roomsize);
		tv_roomgalleryful = (TextView) findViewById(R.id.tv_roomgalleryful);
		tv_decoration = (TextView) findViewById(R.id.tv_decoration);
		tv_leasetype = (TextView) findViewById(R.id.tv_leasetype);
		tv_price = (TextView) findViewById(R.id.tv_price);
		ll_roomrent = (LinearLayout) findViewById(R.id.ll_roomrent);
		et_keyword = (EditText) findViewById(R.id.et_keyword);

		// initImage must run before any file-list reply arrives, because fileListHandler inflates
		// with the mInflater it sets. initCheckin comes after init because RoomRentListThread
		// reads the room id from mRoomDetailBean, which init makes non-null.
		initTitle("房间详情");
		initImage();
		init();
		initCheckin();
	}

	/**
	 * Asks to confirm checking out the record whose index the pressed button carries; an index
	 * outside mList opens no dialog.
	 */
	public void handler_register(View v) {
		tag = (Integer) v.getTag();
		if (tag >= 0 && tag < mList.size()) {
			mode = "register";
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}

	/** Opens the dialer with the number of the tenant whose row index the phone carries as its tag. */
	public void handler_mobile(View v) {
		RoomRentMsg model = mList.get((Integer) v.getTag());
		if (StringUtils.isNotBlank(model.getMobile())) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile())));
		}
	}

	/**
	 * Closes the shared confirmation dialog without acting.
	 */
	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}

	/**
	 * Runs the action recorded in mode once the user confirms: register starts CheckoutThread with
	 * the record at tag, delete starts DeleteRoomThread with the room id; each shows a loading
	 * dialog that its handler dismisses.
	 */
	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		if (mode.equals("register")) {
			CheckoutThread checkoutThread = new CheckoutThread();
			checkoutThread.model = mList.get(tag);
			LoadDialog.show(mContext, "正在登记离开...");
			new Thread(checkoutThread).start();
		}
		if (mode.equals("delete")) {
			LoadDialog.show(mContext, "正在删除...");
			DeleteRoomThread deleteRoomThread = new DeleteRoomThread();
			deleteRoomThread.roomId = mRoomDetailBean.getId();
			new Thread(deleteRoomThread).start();
		}
	}

	private void initCheckin() {
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// A search action from the keyboard resets paging and clears both the record list
				// and its rows before reloading, so results for the new keyword replace the old
				// ones; returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					ll_roomrent.removeAllViews();
					LoadDialog.show(mContext);
					new Thread(new RoomRentListThread()).start();
					flag = true;
				}
				return flag;
			}
		});
		// Loads the record list once when the screen opens, with no loading dialog shown.
		new Thread(new RoomRentListThread()).start();
	}

	/**
	 * 初始化图片指示器
	 */
	private void initImage() {
		// Set here because fileListHandler uses mInflater to inflate the indicator buttons.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 绑定ViewPager滑动事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// 获取当前页面指示器并选中
				if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
					mCheckedId = position;
					rg_nav_content.getChildAt(position).performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 设置页面指示器点击事件
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used as a child index, which holds because fileListHandler gives
				// each indicator button an id equal to its position; for example, checking id 2
				// selects child 2 and pager page 2.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					// 滑动动画
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					// 当前ViewPager页面设置选择项
					mViewPager.setCurrentItem(checkedId);
					// Stored so the next animation starts where this one ended.
					currentIndicatorLeft = rg_nav_content.getChildAt(checkedId)
							.getLeft();
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initConfiguration() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll_structure.removeAllViews();
		if (ObjectUtil.isNotEmpty(mConfigurationList)) {
			// Row count is the size rounded up to a multiple of four: 10 items give (10 + 3) / 4 =
			// 3 rows and 12 cells, with k = 10 and 11 hidden.
			for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++) {
				int i = index * 4;
				// 创建线性布局
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < 4; j++) {
					LayoutParams rlayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
					root.setLayoutParams(rlayoutParams);
					CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
					CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
					int k = (i) + j;
					if (k < mConfigurationList.size()) {
						CommonSort model = mConfigurationList.get(k);
						int re = 0;
						// The icon is the drawable resource named by the item's spell;
						// getIdentifier returns 0 for an unknown name, so a blank or unknown name
						// leaves the cell invisible, still holding its space so the columns stay
						// aligned.
						if (StringUtils.isNotBlank(model.getSpell())) {
							re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
						}
						if (re <= 0) {
							root.setVisibility(View.INVISIBLE);
						} else {
							ctv.setChecked(false);
							Drawable drawable = getResources().getDrawable(re);
							ctv.setBackgroundDrawable(drawable);
							tvName.setText(model.getName());
							// The item's isCheck key decides whether the icon and the label both
							// show as checked.
							YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
							if (yesNoEnums == YesNoEnums.YES) {
								ctv.setChecked(true);
								tvName.setChecked(true);
							} else {
								ctv.setChecked(false);
								tvName.setChecked(false);
							}
						}
					} else {
						root.setVisibility(View.INVISIBLE);
					}
					linearLayout.addView(root);
				}
				ll_structure.addView(linearLayout);
			}
		}
	}

	/**
	 * Fills the header from the Intent's RoomDetailBean and starts the photo request when the room
	 * has an id. It then loads the three category lists, using local copies when present and
	 * starting a server fetch otherwise.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			houseId = bundle.getString("houseId");
			mRoomDetailBean = (RoomDetailBean) bundle.getSerializable("data");
			if (mRoomDetailBean != null) {
				if (StringUtils.isNotBlank(mRoomDetailBean.getId())) {
					new Thread(new FileListThread()).start();
				}
				tv_roomnum.setText(mRoomDetailBean.getRoomNum() + "房间");
				if (mRoomDetailBean.getRoomSize() != null) {
					tv_roomsize.setText(mRoomDetailBean.getRoomSize() + "平米");
				}
				if (StringUtils.isNotBlank(mRoomDetailBean.getRoomGalleryFul())) {
					tv_roomgalleryful.setText(mRoomDetailBean.getRoomGalleryFul() + "人");
				}
				if (mRoomDetailBean.getPrice() != null) {
					tv_price.setText(mRoomDetailBean.getPrice() + "元");
				}
			}
		}
		/* 获取装修类型 */
		mDecorationList = CommonInfo.getCommonSortList(mContext, "decoration");
		// Without a local list, decorationHandler fills in the name when the fetch returns.
		if (ObjectUtil.isEmpty(mDecorationList)) {
			/* 本地没有则从服务器拉取 */
			new Thread(new DecorationThread()).start();
		} else {
			// Shows the name of the entry whose code equals the room's decoration code; with no
			// match the view keeps its layout text.
			if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getDecoration())) {
				for (CommonSort commonSort : mDecorationList) {
					if (mRoomDetailBean.getDecoration().equals(commonSort.getCode())) {
						tv_decoration.setText(commonSort.getName());
					}
				}
			}
		}

		/* 获取租赁类型 */
		mLeaseTypeList = CommonInfo.getCommonSortList(mContext, "leaseType");
		// Same local-first lookup as decoration, with leaseTypeHandler resolving the name after a
		// fetch.
		if (ObjectUtil.isEmpty(mLeaseTypeList)) {
			/* 本地没有则从服务器拉取 */
			new Thread(new LeaseTypeThread()).start();
		} else {
			if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getLeaseType())) {
				for (CommonSort commonSort : mLeaseTypeList) {
					if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode())) {
						tv_leasetype.setText(commonSort.getName());
					}
				}
			}
		}

		/* 初始化结构配置 */
		mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
		if (ObjectUtil.isEmpty(mConfigurationList)) {
			/* 本地没有则从服务器拉取 */
			new Thread(new ConfigurationThread()).start();
		} else {
			// The grid is drawn once unchecked and drawn again after the room's options are
			// marked.
			initConfiguration();
			if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
				// The room's options are a comma-separated list of configuration ids; for "3,7"
				// the entries with id "3" and "7" get the YES key. Entries are only set to YES
				// here, never reset.
				String[] array = mRoomDetailBean.getConfigurateOption().split(",");
				if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
					for (CommonSort commonsort : mConfigurationList) {
						for (int i = 0; i < array.length; i++) {
							if (commonsort.getId().equals(array[i])) {
								commonsort.setIsCheck(YesNoEnums.YES.getKey());
							}
						}
					}
					initConfiguration();
				}
			}
		}
		// A blank bean keeps the later handlers and threads, which use mRoomDetailBean without
		// null checks, from failing when the Intent carried no data.
		if (mRoomDetailBean == null) {
			mRoomDetailBean = new RoomDetailBean();
		}
	}

	/** 装修类型Handler */
	Handler decorationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mDecorationList.clear();
					mDecorationList.addAll(list);
					if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getDecoration())) {
						for (CommonSort commonSort : mDecorationList) {
							if (mRoomDetailBean.getDecoration().equals(commonSort.getCode())) {
								tv_decoration.setText(commonSort.getName());
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 配置类目Handler */
	Handler configurationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mConfigurationList.clear();
					mConfigurationList.addAll(list);
					if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
						String[] array = mRoomDetailBean.getConfigurateOption().split(",");
						if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
							for (CommonSort commonsort : mConfigurationList) {
								for (int i = 0; i < array.length; i++) {
									if (commonsort.getId().equals(array[i])) {
										commonsort.setIsCheck(YesNoEnums.YES.getKey());
									}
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

	/** 租赁类型Handler */
	Handler leaseTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mLeaseTypeList.clear();
					mLeaseTypeList.addAll(list);
					if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getLeaseType())) {
						for (CommonSort commonSort : mLeaseTypeList) {
							if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode())) {
								tv_leasetype.setText(commonSort.getName());
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取文件列表信息处理Handler
	 */
	Handler fileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				// Stores the fetched photos on the room and rebuilds the indicator with one radio
				// button per photo, each with an id equal to its index. It then sets a new pager
				// adapter over the same list and checks mCheckedId again to restore the previous
				// selection.
				String result = bundle.getString("result");
				List<FileDetail> list = (List<FileDetail>) stringToJsonObject(result, new TypeToken<List<FileDetail>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mRoomDetailBean.setFileList(list);
					if (ObjectUtil.isNotEmpty(mRoomDetailBean.getFileList())) {
						rg_nav_content.removeAllViews();
						mViewPager.removeAllViews();
						for (int i = 0; i < mRoomDetailBean.getFileList().size(); i++) {
							RadioButton rb = (RadioButton) mInflater.inflate(R.layout.image_radiogroup_item,
									null);
							rb.setId(i);
							// Button size comes from dimension resources, already converted to
							// pixels.
							int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
							int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
							rb.setLayoutParams(new LayoutParams(width, height));
							rg_nav_content.addView(rb);
						}
						ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
								getSupportFragmentManager(), mRoomDetailBean.getFileList());
						mViewPager.setAdapter(imagePagerAdapter);
						rg_nav_content.check(mCheckedId);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Pending confirmation action, "register" or "delete"; handler_enter does nothing for any
	 * other value.
	 */
	private String mode = "";

	/**
	 * Opens the confirmation only when the room has an id, since DeleteRoomThread sends that id.
	 */
	public void handler_delete(View v) {
		if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getId())) {
			mode = "delete";
			enter_cancel_dialog(mContext, "是否删除当前房间");
		}
	}

	/**
	 * Opens RoomInfoActivity for editing with request code 66; onActivityResult accepts the reply
	 * only when the result code is also 66.
	 */
	public void handler_roomchange(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mRoomDetailBean);
		bundle.putString("title", "房间信息修改");
		bundle.putString("houseId", houseId);
		Intent intent = new Intent(mContext, RoomInfoActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 66);
	}

	public void handler_checkin(View v) {
		showCheckin();
	}

	Handler checkinHandler = new Handler() {
		// On success, clears name and mobile and closes the check-in dialog; on 300, shows the
		// server's message and leaves the dialog open for correction.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				my_mobile.setText("");
				my_name.setText("");
				dialog_show_checkin.dismiss();
				toast("处理成功");
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	protected void showCheckin() {
		rl_show_checkin = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_checkin,
				null);
		my_name = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_name);
		my_mobile = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_mobile);
		my_peoplenum = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_peoplenum);
		my_checkindate = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_checkindate);
		String time = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
		my_checkindate.setText(time);
		my_peoplenum.setText("1");
		dialog_show_checkin = new Dialog(mContext, R.style.AlertDialog);
		dialog_show_checkin.setContentView(rl_show_checkin);
		dialog_show_checkin.show();
	}

	/**
	 * Checks the fields in order (people count, name, mobile) and stops with a toast at the first
	 * blank one; only when all pass does CheckinThread send mRoomRentMsg.
	 */
	public void handler_checkin_submit(View v) {
		mRoomRentMsg = new RoomRentMsg();
		mRoomRentMsg.setRoomId(mRoomDetailBean.getId());
		mRoomRentMsg.setRoomNum(mRoomDetailBean.getRoomNum());
		String checkindate = my_checkindate.getText();
		if (StringUtils.isBlank(checkindate)) {
			checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
		}
		// Adds a midnight time so the date matches the yyyy-MM-dd HH:mm:ss form that
		// roomRentListHandler parses back.
		checkindate += " 00:00:00";
		mRoomRentMsg.setCheckinDate(checkindate);
		String peoplenum = my_peoplenum.getText();
		if (StringUtils.isBlank(peoplenum)) {
			toast("请填写入住人数");
		} else {
			mRoomRentMsg.setPeopleNum(peoplenum);
			String name = my_name.getText();
			if (StringUtils.isBlank(name)) {
				toast("请填写入住人姓名");
			} else {
				mRoomRentMsg.setName(name);
				String mobile = my_mobile.getText();
				if (StringUtils.isBlank(mobile)) {
					toast("请填写入住人联系电话");
				} else if (mobile.length() > 13) {
					toast("入住人联系电话过长");
				} else {
					mRoomRentMsg.setMobile(mobile);
					new Thread(new CheckinThread()).start();
				}
			}
		}
	}

	/**
	 * Sends the check-in with the logged-in user's organization id; when no user with an id is
	 * stored, nothing is sent and checkinHandler gets no message.
	 */
	class CheckinThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					mRoomRentMsg.setAddOrgId(userdata.getOrgId());
					StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkinHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 66 && requestCode == 66) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			RoomDetailBean roomDetailBean = (RoomDetailBean) data.getExtras().getSerializable("data");
			if (roomDetailBean != null) {
				mRoomDetailBean = roomDetailBean;
				if (StringUtils.isNotBlank(mRoomDetailBean.getId())) {
					new Thread(new FileListThread()).start();
				}
				tv_roomnum.setText(mRoomDetailBean.getRoomNum() + "房间");
				if (mRoomDetailBean.getRoomSize() != null) {
					tv_roomsize.setText(mRoomDetailBean.getRoomSize() + "平米");
				}
				if (StringUtils.isNotBlank(mRoomDetailBean.getRoomGalleryFul())) {
					tv_roomgalleryful.setText(mRoomDetailBean.getRoomGalleryFul() + "人");
				}
				if (mRoomDetailBean.getPrice() != null) {
					tv_price.setText(mRoomDetailBean.getPrice() + "元");
				}
				if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getDecoration())) {
					for (CommonSort commonSort : mDecorationList) {
						if (mRoomDetailBean.getDecoration().equals(commonSort.getCode())) {
							tv_decoration.setText(commonSort.getName());
						}
					}
				}
				if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getLeaseType())) {
					for (CommonSort commonSort : mLeaseTypeList) {
						if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode())) {
							tv_leasetype.setText(commonSort.getName());
						}
					}
				}
				// Each entry is first reset to NO so options removed during the edit show
				// unchecked, then ids in the new comma-separated list are set to YES.
				for (CommonSort commonsort : mConfigurationList) {
					commonsort.setIsCheck(YesNoEnums.NO.getKey());
					if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
						for (String option : mRoomDetailBean.getConfigurateOption().split(",")) {
							if (commonsort.getId().equals(option)) {
								commonsort.setIsCheck(YesNoEnums.YES.getKey());
							}
						}
					}
				}
				initConfiguration();
			}
		}
	}

	/**
	 * 执行获取租赁类型信息的方法
	 * 
	 */
	class LeaseTypeThread implements Runnable {
		/**
		 * Requests the category list of type leaseType with code 0000001, the same request
		 * DecorationThread and ConfigurationThread make with their own types; a failure is only
		 * logged, so the handler gets no message.
		 */
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("leaseType");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(leaseTypeHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行获取照片列表信息的方法
	 * 
	 */
	class FileListThread implements Runnable {
		/**
		 * Requests the room-photo files for the current room id; onActivityResult runs it again
		 * after each edit.
		 */
		@Override
		public void run() {
			try {
				FileDetail model = new FileDetail();
				model.setExampleId(mRoomDetailBean.getId());
				model.setType(FileTypeEnums.ROOMFILE.getKey());
				StringBuilder parameter = createRequestParameter("900004", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(fileListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行删除记录的方法
	 * 
	 */
	class DeleteRoomThread implements Runnable {
		/**
		 * Set by handler_enter before the thread starts.
		 */
		public String roomId;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomDetailBean room = new RoomDetailBean();
					room.setId(roomId);
					room.setUpdateUser(userdata.getUserid());
					// Location is sent only when mLatLng is set.
					if (mLatLng != null) {
						room.setLat(mLatLng.latitude + "");
						room.setLng(mLatLng.longitude + "");
					}
					StringBuilder parameter = createRequestParameter("400107", room);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomDeleteHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception becomes a failure message, so roomDeleteHandler still runs and
				// dismisses the loading dialog.
				sendFailure(roomDeleteHandler, "删除失败");
			}
		}
	}

	/**
	 * 执行获取装修类型信息的方法
	 * 
	 */
	class DecorationThread implements Runnable {
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("decoration");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(decorationHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行获取配置类目的方法
	 * 
	 */
	class ConfigurationThread implements Runnable {
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("configuration");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(configurationHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 房间删除Handler
	 */
	Handler roomDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("删除成功");
				setResult(70);
				finish();
				break;
			case 300:
				toast(bundle.getString("msg"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 执行入住记录查找的方法
	 * 
	 */
	class RoomRentListThread implements Runnable {

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomRentMsg model = new RoomRentMsg();
					model.setRoomId(mRoomDetailBean.getId());
					// A non-blank keyword filters by name, as the house's tenant list (600301) does.
					String keyword = et_keyword.getText().toString();
					if (StringUtils.isNotBlank(keyword)) {
						model.setName(keyword);
					}
					StringBuilder parameter = createRequestParameter("600302", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomRentListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomRentListHandler, getString(R.string.http_exception));
			}
		}
	}

	/**
	 * 获取入住记录handler
	 */
	Handler roomRentListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// 搜索时显示的加载框
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomRentMsg> list = (List<RoomRentMsg>) stringToJsonObject(result, new TypeToken<List<RoomRentMsg>>() {
				}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mList.addAll(list);
					if (ObjectUtil.isNotEmpty(mList)) {
						ll_roomrent.setVisibility(View.VISIBLE);
						for (int i = 0; i < mList.size(); i++) {
							RoomRentMsg roomRentMsg = mList.get(i);
							RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(mContext)
									.inflate(R.layout.item_roomrent_list, null);
							TextView tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
							TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
							TextView bt_register = (Button) itemView.findViewById(R.id.bt_register);
							TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
							// The change-room button is hidden on this screen.
							itemView.findViewById(R.id.bt_changeroom).setVisibility(View.GONE);

							bt_register.setTag(i);
							itemView.setTag(i);

							// Check-in time arrives as yyyy-MM-dd HH:mm:ss and is shown as the
							// date only.
							String time = DateUtil.stringToStr(roomRentMsg.getCheckinDate(),
									"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
							tv_time.setText(time);
							tv_name.setText(roomRentMsg.getName());
							tv_mobile.setText(roomRentMsg.getMobile());
							tv_mobile.setTag(i);
							ll_roomrent.addView(itemView);
						}
					}
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 执行登记离开记录的方法
	 * 
	 */
	class CheckoutThread implements Runnable {
		/**
		 * Record to check out, assigned by handler_enter from mList at tag.
		 */
		public RoomRentMsg model;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					StringBuilder parameter = createRequestParameter("600003", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkoutHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(checkoutHandler, "登记离开失败");
			}
		}
	}

	Handler checkoutHandler = new Handler() {
		// Dismisses the loading dialog shown by handler_enter; on 300, shows the server's message
		// and keeps the row.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				// Removes the row tagged with the index chosen when the dialog opened; rows keep
				// their tags when earlier rows are removed.
				ll_roomrent.removeView(ll_roomrent.findViewWithTag(tag));
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};
}

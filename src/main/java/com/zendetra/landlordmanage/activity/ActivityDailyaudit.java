/*
 * Records a daily check of a rental house: four yes/no ratings chosen with paired radio buttons,
 * plus a grid of fire-safety items that can be toggled on and off. The item list is read from a
 * local cache under "firesafety". If the cache is empty, a background POST fetches the list, and
 * its handler fills mFiresafetyList and builds the grid. Grid cells carry their list index as a
 * view tag, so the click handler and the submit step both work on the same CommonSort objects.
 * Submit builds a DailyAudit and posts it on a worker thread, and dailyAuditHandler then closes
 * the screen or shows the error text.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.DailyAudit;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常检查
 * 
 */
public class ActivityDailyaudit extends BaseActivity {

	ActivityDailyaudit mContext = this;

	/**
	 * Container that initConfiguration appends one inflated three-cell row to per group of three
	 * items; it must be found before init runs because the grid may be built synchronously there.
	 */
	private LinearLayout ll_structure;// 设施设备

	private RadioButton ra_quality_l, ra_quality_r, ra_security_l,
			ra_security_r, ra_hygiene_l, ra_hygiene_r, ra_info_l, ra_info_r;

	/**
	 * Each entry's isCheck holds a YesNoEnums key that handler_structure_click toggles and
	 * handler_submit reads; a cell's tag is the entry's index here.
	 */
	private List<CommonSort> mFiresafetyList = new ArrayList<CommonSort>();

	/**
	 * House id from the intent extra "id"; when blank, submit only shows a toast and sends
	 * nothing.
	 */
	private String id;
	/**
	 * These four fields hold YesNoEnums keys, start as YES in initra, and are changed only by the
	 * radio listeners.
	 */
	private String houseQuality;// 房屋质量安全
	private String security;// 消防安全
	private String hygiene;// 卫生情况
	private String informationRegister;// 信息登记情况
	/**
	 * Built on the UI thread in handler_submit before DailyAuditThread starts, which then adds the
	 * user fields and sends it.
	 */
	private DailyAudit mDailyAudit;

	///////////////////////// life cycle///////////////////////
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dailyaudit);
		BaseApplication.getInstance().addActivity(this);

		ll_structure = (LinearLayout) findViewById(R.id.ll_structure);

		initTitle(R.string.title_dailyaudit);
		init();
		baiduInit();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
		}
		// An empty result triggers the network fetch, whose handler builds the grid later;
		// otherwise the grid is built right away.
		mFiresafetyList = CommonInfo.getCommonSortList(mContext, "firesafety");
		if (ObjectUtil.isEmpty(mFiresafetyList)) {
			new Thread(new FiresafetyThread()).start();
		} else {
			initConfiguration();
		}
		// Runs whichever branch was taken, so the rating defaults and listeners exist even while
		// the item list is still loading.
		initra();
	}

	/**
	 * 根据设备配置生成相应的TextView
	 */
	@SuppressLint("InflateParams")
	private void initConfiguration() {
		if (ObjectUtil.isNotEmpty(mFiresafetyList)) {
			// 动态生成TextView每行3个，注意tag
			for (int index = 0; index < (mFiresafetyList.size() + 2) / 3; index++) {
				int i = index * 3;
				LinearLayout ll_configuration_item = (LinearLayout) LayoutInflater
						.from(mContext).inflate(
								R.layout.item_housecollecting_configuration,
								null);
				// ====================1=================
				TextView tv_structure_1 = (TextView) ll_configuration_item
						.findViewById(R.id.tv_structure_1);
				if (i < mFiresafetyList.size()) {
					tv_structure_1.setTag(i);
					tv_structure_1.setText(mFiresafetyList.get(i).getName());
				} else {
					// INVISIBLE rather than GONE keeps the empty cell's space, so a short last row
					// stays aligned with the full rows above.
					tv_structure_1.setVisibility(View.INVISIBLE);
				}
				// ====================2=================
				TextView tv_structure_2 = (TextView) ll_configuration_item
						.findViewById(R.id.tv_structure_2);
				if (i + 1 < mFiresafetyList.size()) {
					tv_structure_2.setTag(i + 1);
					tv_structure_2.setText(mFiresafetyList.get(i + 1).getName());
				} else {
					tv_structure_2.setVisibility(View.INVISIBLE);
				}
				// ====================3=================
				TextView tv_structure_3 = (TextView) ll_configuration_item
						.findViewById(R.id.tv_structure_3);
				if (i + 2 < mFiresafetyList.size()) {
					tv_structure_3.setTag(i + 2);
					tv_structure_3.setText(mFiresafetyList.get(i + 2).getName());
				} else {
					tv_structure_3.setVisibility(View.INVISIBLE);
				}

				ll_structure.addView(ll_configuration_item);
			}

		}
	}

	/**
	 * 初始化各个选项
	 */
	private void initra() {
		// These defaults do not read the radio buttons' initial checked state, so they must match
		// the layout for the submitted values to match the screen.
		houseQuality = YesNoEnums.YES.getKey();
		security = YesNoEnums.YES.getKey();
		hygiene = YesNoEnums.YES.getKey();
		informationRegister = YesNoEnums.YES.getKey();
		ra_quality_l = (RadioButton) findViewById(R.id.ra_quality_l);
		ra_quality_r = (RadioButton) findViewById(R.id.ra_quality_r);
		ra_security_l = (RadioButton) findViewById(R.id.ra_security_l);
		ra_security_r = (RadioButton) findViewById(R.id.ra_security_r);
		ra_hygiene_l = (RadioButton) findViewById(R.id.ra_hygiene_l);
		ra_hygiene_r = (RadioButton) findViewById(R.id.ra_hygiene_r);
		ra_info_l = (RadioButton) findViewById(R.id.ra_info_l);
		ra_info_r = (RadioButton) findViewById(R.id.ra_info_r);
		ra_quality_l
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each pair is kept mutually exclusive by hand. Unchecking the partner
						// fires its listener with false, which this guard ignores, so only the
						// newly checked button writes the field.
						if (isChecked) {
							ra_quality_l.setChecked(true);
							ra_quality_r.setChecked(false);
							houseQuality = YesNoEnums.YES.getKey();
						}
					}
				});
		ra_quality_r
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ra_quality_r.setChecked(true);
							ra_quality_l.setChecked(false);
							houseQuality = YesNoEnums.NO.getKey();
						}
					}
				});
		ra_security_l
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ra_security_l.setChecked(true);
							ra_security_r.setChecked(false);
							security = YesNoEnums.YES.getKey();
						}
					}
				});
		ra_security_r
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ra_security_r.setChecked(true);
							ra_security_l.setChecked(false);
							security = YesNoEnums.NO.getKey();
						}
					}
				});
		ra_hygiene_l.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ra_hygiene_l.setChecked(true);
					ra_hygiene_r.setChecked(false);
					hygiene = YesNoEnums.YES.getKey();
				}
			}
		});
		ra_hygiene_r.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ra_hygiene_r.setChecked(true);
					ra_hygiene_l.setChecked(false);
					hygiene = YesNoEnums.NO.getKey();
				}
			}
		});
		ra_info_l.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ra_info_l.setChecked(true);
					ra_info_r.setChecked(false);
					informationRegister = YesNoEnums.YES.getKey();
				}
			}
		});
		ra_info_r.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ra_info_r.setChecked(true);
					ra_info_l.setChecked(false);
					informationRegister = YesNoEnums.NO.getKey();
				}
			}
		});
	}

	///////////////////////// 按钮事件///////////////////////
	@SuppressWarnings("deprecation")
	public void handler_structure_click(View v) {
		// The tag is the list index set in initConfiguration, so this must only be attached to
		// cells that were given a tag.
		int index = (Integer) v.getTag();
		TextView tv_model = (TextView) v;

		CommonSort commonSort = mFiresafetyList.get(index);
		YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());

		// 使用代码设置背景，4边padding丢失，需要从XML中获取并重新设置
		int bottom = tv_model.getPaddingBottom();
		int top = tv_model.getPaddingTop();
		int left = tv_model.getPaddingLeft();
		int right = tv_model.getPaddingRight();

		// Any result other than YES, including an unrecognised key, takes the else branch, so the
		// item becomes checked.
		if (yesNoEnums == YesNoEnums.YES) {
			commonSort.setIsCheck(YesNoEnums.NO.getKey());
			tv_model.setTextColor(getResources().getColor(R.color.black));
			tv_model.setBackground(getResources().getDrawable(
					R.drawable.frame_bg_5dp));
		} else {
			commonSort.setIsCheck(YesNoEnums.YES.getKey());
			tv_model.setTextColor(getResources().getColor(R.color.white));
			tv_model.setBackground(getResources().getDrawable(
					R.drawable.frame_bg_5dp_bule));
		}

		// 设置Padding
		tv_model.setPadding(left, top, right, bottom);
	}

	public void handler_submit(View v) {
		// The house id is the only required input; the ratings always have a value from initra.
		if (StringUtils.isBlank(id)) {
			toast("请选择出租房！");
		} else {
			String firefighteEquipment = "";
			if (ObjectUtil.isNotEmpty(mFiresafetyList)) {
				for (CommonSort commonSort : mFiresafetyList) {
					YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort
							.getIsCheck());
					if (yesNoEnums == YesNoEnums.YES) {
						// Ids are joined with a trailing comma. For example, items with ids 3 and
						// 5 checked give "3,5,", and none checked sends an empty string.
						firefighteEquipment += commonSort.getId() + ",";
					}
				}
			}
			mDailyAudit = new DailyAudit();
			mDailyAudit.setHouseId(id);
			mDailyAudit.setSecurity(security);
			mDailyAudit.setHouseQuality(houseQuality);
			mDailyAudit.setHygiene(hygiene);
			mDailyAudit.setInformationRegister(informationRegister);
			mDailyAudit.setFirefighteEquipment(firefighteEquipment);

			// mLatLng comes from the base activity; when it is null the audit is sent without
			// coordinates.
			if (mLatLng != null) {
				mDailyAudit.setLat(mLatLng.latitude + "");
				mDailyAudit.setLng(mLatLng.longitude + "");
			}

			// The dialog is dismissed in dailyAuditHandler, whichever message arrives.
			LoadDialog.show(mContext);
			new Thread(new DailyAuditThread()).start();
		}
	}

	///////////////////////// 事件处理///////////////////////
	class DailyAuditThread implements Runnable {
		public void run() {
			try {
				// Runs off the UI thread, so results reach the screen only through
				// dailyAuditHandler messages.
				Userdata userdata = getUserDataForSharedPreferences(mContext);

				// 仅在已登录时提交
				if (userdata != null
						&& StringUtils.isNotBlank(userdata.getUserid())) {
					mDailyAudit.setAddOrgId(userdata.getOrgId());
					mDailyAudit.setAddUser(userdata.getUserid());
					// "400004" selects the server operation; the bean is turned into request
					// parameters, and handlerCallback passes the response on to the handler.
					StringBuilder parameter = createRequestParameter("400004",
							mDailyAudit);

					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(dailyAuditHandler, result);
				} else {
					// A missing user or blank user id is reported the same way as a network
					// exception: code 300 with a retry message.
					sendSubmitFailure();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendSubmitFailure();
			}
		}

		private void sendSubmitFailure() {
			// Code 300 and the "msg" key must match what case 300 in dailyAuditHandler reads.
			Message message = dailyAuditHandler.obtainMessage(300);
			Bundle data = new Bundle();
			data.putString("msg", "提交失败，请重试");
			message.setData(data);
			dailyAuditHandler.sendMessage(message);
		}
	}

	Handler dailyAuditHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();

			// Codes other than 200 and 300 only dismiss the dialog. On 200 the screen is finished
			// before the toast is shown.
			switch (msg.what) {
			case 200:
				finish();
				toast("检查成功");
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	// 获取出租屋设施设备列表
	class FiresafetyThread implements Runnable {
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("firesafety");
				// "0000001" with type "firesafety" requests the same category of item that init
				// looks up in the cache.
				StringBuilder parameter = createRequestParameter("0000001",
						model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
						parameter);
				handlerCallback(firesafetyHandler, result);
			} catch (Exception e) {
				// Failures are only logged; no message is sent, so the grid stays empty and submit
				// sends no item ids.
				e.printStackTrace();
			}
		}
	}

	Handler firesafetyHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();

			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// Gson's TypeToken keeps the generic element type so the JSON array is parsed into
				// CommonSort objects.
				List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result,
						new TypeToken<List<CommonSort>>() {
						}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					// The list is filled in place rather than replaced. An empty or unparsable
					// response leaves the list and the grid unchanged.
					mFiresafetyList.clear();
					mFiresafetyList.addAll(list);

					// Builds the grid only here in this path; the cached path built it in init
					// instead.
					initConfiguration();
				}
				break;
			}
		}
	};
}

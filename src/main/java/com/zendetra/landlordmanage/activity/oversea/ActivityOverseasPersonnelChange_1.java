/*
 * Edits a foreign resident's declaration on the first of two form screens. When the launch extras
 * carry a tblno, a background thread loads the matching saved application from shared preferences
 * and posts it to the main thread, which fills the views. Country, document type and relationship
 * are chosen in ActivityCydmList and come back through onActivityResult, while sex comes from a
 * dialog. Each choice writes both the display name and the code into the shared PersonalApply.
 * handle_next copies the typed fields into that model and passes it to the second screen; when
 * that screen returns 114, this one closes too.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.enums.CydmSortEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.List;

public class ActivityOverseasPersonnelChange_1 extends BaseActivity {
	private TextViewLinearLayoutLeft my_ssxsq; // 所属行政区
	private TextViewLinearLayoutLeft my_jzdpcs; // 居住地派出所
	private ImageView fdPhotoIv; // 头像图片
	private TextViewLinearLayoutLeft my_fzlz; // 非中籍证件名称
	private EditTextLinearLayout my_fzzjhm; // 非中籍证件号码
	private EditTextLinearLayout my_fzsfzhm; // 辅助证件号码
	private EditTextLinearLayout my_ywx; // 英文姓
	private EditTextLinearLayout my_ywm; // 英文名
	private EditTextLinearLayout my_zwxm; // 中文姓名
	private TextViewLinearLayoutLeft my_zjlx; // 非中籍证件名称（类型）
	private TextViewLinearLayoutLeft my_xb; // 性别
	private TextViewLinearLayoutLeft my_yjwrygx; // 与居住房屋人员关系

	ActivityOverseasPersonnelChange_1 mContext = this;
	private PersonalApply mPersonalApply;
	private String tblno; // 入住申请编号
	/**
	 * Read from the launch extras and passed unchanged to the second screen by handle_next.
	 */
	private String type;
	/**
	 * Stores the saved application found by PersonalThread and refreshes the form.
	 */
	Handler filldataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					mPersonalApply = (PersonalApply) msg.obj;
					initview();
				}
				break;
			}
		}
	};
	/**
	 * Parses the MESSAGE_DATA string of a message whose what is 1 as JSON into a PersonalApply.
	 * When parsing yields an object, it replaces the model and refills the form; any other what
	 * value is ignored.
	 */
	Handler personalHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// 获取信息
			String personalstr = bundle.getString("MESSAGE_DATA");
			// 打印str信息
			Log.e("HTTP", personalstr);
			switch (msg.what) {
			case 1:
				mPersonalApply = (PersonalApply) stringToJsonObject(personalstr, new TypeToken<PersonalApply>() {
				}.getType());
				// 如果成功执行更新UI界面
				if (mPersonalApply != null) {
					initview();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_overseas_personnel_add_1);
		initTitle("境外人员申报");
		findview();
		init();
	}

	private void findview() {
		fdPhotoIv = (ImageView) findViewById(R.id.photo);
		my_ssxsq = (TextViewLinearLayoutLeft) findViewById(R.id.my_ssxsq);
		my_jzdpcs = (TextViewLinearLayoutLeft) findViewById(R.id.my_jzdpcs);
		my_fzlz = (TextViewLinearLayoutLeft) findViewById(R.id.my_fzlz);
		my_zjlx = (TextViewLinearLayoutLeft) findViewById(R.id.my_zjlx);
		my_xb = (TextViewLinearLayoutLeft) findViewById(R.id.my_xb);
		my_yjwrygx = (TextViewLinearLayoutLeft) findViewById(R.id.my_yjwrygx);
		my_fzzjhm = (EditTextLinearLayout) findViewById(R.id.my_fzzjhm);
		my_fzsfzhm = (EditTextLinearLayout) findViewById(R.id.my_fzsfzhm);
		my_ywx = (EditTextLinearLayout) findViewById(R.id.my_ywx);
		my_ywm = (EditTextLinearLayout) findViewById(R.id.my_ywm);
		my_zwxm = (EditTextLinearLayout) findViewById(R.id.my_zwxm);
	}

	private void init() {
		// A blank model is created first so that picks and handle_next still have an object to
		// write into when no saved entry is loaded or found.
		mPersonalApply = new PersonalApply();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			tblno = bundle.getString("tblno");
			type = bundle.getString("type");
			if (StringUtils.isNotBlank(tblno)) {
				// 共享的境外人员信息
				new Thread(new PersonalThread()).start();
			}
		}
		my_ssxsq.setVisibility(View.GONE);
	}

	/**
	 * Redraws the form from mPersonalApply and stamps the house and room ids from the launching
	 * intent. It dereferences getExtras(), so it relies on extras being present. That holds on the
	 * PersonalThread path, because init starts that thread only inside the non-null bundle branch.
	 */
	private void initview() {
		// 头像显示
		String path = mPersonalApply.getFdHeadPhoto();
		Bitmap bitmap = ReadImgToBinary.getSmallBitmap(path);
		fdPhotoIv.setImageBitmap(bitmap);
		mPersonalApply.setHouseId(this.getIntent().getExtras().getString("houseId"));
		mPersonalApply.setRoomId(this.getIntent().getExtras().getString("roomId"));
		// The station id is copied from the police station here, and handle_next later copies it
		// into unitNo, so the unit number follows the loaded record.
		mPersonalApply.setStationId(mPersonalApply.getPoliceStation());
		my_jzdpcs.setText(mPersonalApply.getCRPoliceStation());
		my_fzlz.setText(mPersonalApply.getHccountry());
		my_zjlx.setText(mPersonalApply.getHcPassType());
		my_xb.setText(mPersonalApply.getHcsex());
		my_yjwrygx.setText(mPersonalApply.getHcfamitype());
		my_fzzjhm.setText(mPersonalApply.getHPassNo());
		my_fzsfzhm.setText(mPersonalApply.getHIdNo());
		my_ywx.setText(mPersonalApply.getHenSurName());
		my_ywm.setText(mPersonalApply.getHenGiveName());
		my_zwxm.setText(mPersonalApply.getHchnName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 97, 98 and 99 come from the three ActivityCydmList pickers, which signal a
		// choice with result 96 and return a code and a name. The name is shown and stored in the
		// display field (for example Hccountry), and the code goes to its partner field
		// (Hcountry). A cancel, a null intent or a missing bundle leaves the model untouched.
		switch (requestCode) {
		case 97: // 非中籍证件地
			if (resultCode == 96) {
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {
						String key = b.getString("code");
						String value = b.getString("name");
						my_fzlz.setText(value);
						mPersonalApply.setHccountry(value);
						mPersonalApply.setHcountry(key);
					}
				}
			}
			break;
		case 98: // 证件类型
			if (resultCode == 96) {
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {
						String key = b.getString("code");
						String value = b.getString("name");
						my_zjlx.setText(value);
						mPersonalApply.setHcPassType(value);
						mPersonalApply.setHPassType(key);
					}
				}
			}
			break;
		case 99: // 与户主关系
			if (resultCode == 96) {
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {
						String key = b.getString("code");
						String value = b.getString("name");
						my_yjwrygx.setText(value);
						mPersonalApply.setHcfamitype(value);
						mPersonalApply.setHfamitype(key);
					}
				}
			}
			break;
		// The second screen was started with 114. When it finishes with result 114, this screen
		// closes as well, so the user does not land back on step one.
		case 114:
			if (resultCode == 114) {
				finish();
			}
			break;
		}
	}

	// 所属行政区
	public void handler_ssxsq(View v) {

	}

	// 居住地派出所
	public void handler_jzdpcs(View v) {

	}

	// 非中籍籍名称
	public void handler_fzlz(View v) {
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		Bundle bundle = new Bundle();
		// 查询 国家/地区
		bundle.putString("sort", CydmSortEnums.other.getKey());
		bundle.putString("title", "国家地区");
		intent.putExtras(bundle);
		startActivityForResult(intent, 97);
	}

	// 证件类型
	public void handler_zjlx(View v) {
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		Bundle bundle = new Bundle();
		// 查询 户籍证件类型
		bundle.putString("sort", CydmSortEnums.zjlx.getKey());
		bundle.putString("title", CydmSortEnums.zjlx.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent, 98);
	}

	// 性别
	public void handler_xb(View v) {
		showSex();
	}

	// 性别选择点击事件
	public void handle_sex_enter(View v) {
		// Each option in the sex dialog carries its enum key as the view tag. An unknown key still
		// closes the dialog but changes neither the label nor the model.
		String key = (String) v.getTag();
		dialog_show_sex.dismiss();
		SexEnums mSexEnums = SexEnums.getByKey(key);
		if (mSexEnums != null) {
			my_xb.setText(mSexEnums.getValue());
			mPersonalApply.setHcsex(mSexEnums.getValue());
			mPersonalApply.setHsex(mSexEnums.getKey());
		}
	}

	// 与户主关系
	public void handler_yjwrygx(View v) {
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		Bundle bundle = new Bundle();
		// 查询 与户主关系
		bundle.putString("sort", CydmSortEnums.jtgx.getKey());
		bundle.putString("title", CydmSortEnums.jtgx.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent, 99);
	}

	public void handle_next(View v) {
		// Only the typed fields are read here, because picked values were already written to the
		// model when chosen. The model is therefore complete before it is serialized into the
		// bundle.
		String fzzjhm = my_fzzjhm.getText();
		mPersonalApply.setHPassNo(fzzjhm);
		String fzsfzhm = my_fzsfzhm.getText();
		mPersonalApply.setHIdNo(fzsfzhm);
		String ywm = my_ywm.getText();
		mPersonalApply.setHenGiveName(ywm);
		String ywx = my_ywx.getText();
		mPersonalApply.setHenSurName(ywx);
		String zwxm = my_zwxm.getText();
		mPersonalApply.setHchnName(zwxm);
		// unitNo takes whatever stationId holds, which initview sets from the loaded record; on a
		// blank form it stays as the new model left it.
		mPersonalApply.setUnitNo(mPersonalApply.getStationId());
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mPersonalApply);
		bundle.putString("type", type);
		Intent intent = new Intent(mContext, ActivityOverseasPersonnelChange_2.class);
		intent.putExtras(bundle);
		// Request code 114 ties into the onActivityResult case that finishes this screen once step
		// two reports completion.
		startActivityForResult(intent, 114);
	}

	// 共享的境外人员信息
	class PersonalThread implements Runnable {
		@Override
		public void run() {
			// All saved applications are one JSON array stored under the key apply in the outsea
			// preferences. The default is an empty string, and when parsing yields null nothing is
			// posted, so the form keeps its blank model.
			String outsea = SharedPreferenceUtils.getString(ActivityOverseasPersonnelChange_1.this, "outsea", "apply",
					"");
			List<PersonalApply> list = (List<PersonalApply>) stringToJsonObject(outsea,
					new TypeToken<List<PersonalApply>>() {
					}.getType());
			// 没有保存的申报信息
			if (list == null) {
				return;
			}
			for (PersonalApply personalApply : list) {
				if (TextUtils.equals(tblno, personalApply.getTblno())) {
					// The first saved entry whose tblno matches wins. The model is replaced and
					// the form filled at once on the main thread, because views cannot be
					// touched from this worker and a delay would let picks be lost.
					filldataHandler.sendMessage(filldataHandler.obtainMessage(0, personalApply));
					break;
				}
			}
		}
	}
}

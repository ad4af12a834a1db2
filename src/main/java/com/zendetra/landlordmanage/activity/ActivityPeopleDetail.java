package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;

/**
 * 入住人员信息: shows one registered person (a RoomRentMsg row) read-only, in the same form as
 * the landlord record (activity_people_detail with item_people_detail), the check-in type row
 * included. Extras: "id" (the record, required to load anything), "roomNum" (shown until the
 * record comes). "保存" only closes the screen, since nothing can be changed here.
 */
public class ActivityPeopleDetail extends BaseActivity {

	ActivityPeopleDetail mContext = this;

	private String id;// 入住记录主键

	private TextView tv_fh;
	private TextView tv_checkintype;
	private TextView tv_sex;
	private TextView tv_volk;
	private TextView tv_birth;
	private TextView tv_peoplenum;
	private TextView tv_checkindate;
	private TextView tv_adddate;
	private EditText et_name;
	private EditText et_address;
	private EditText et_idcard;
	private EditText et_mobile;
	private ImageView iv_idcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_detail);
		BaseApplication.getInstance().addActivity(this);
		initTitle("人员信息");
		findview();
		init();
	}

	/**
	 * The form is inflated detached, looked up through rl and then added to ll_domestic.
	 */
	@SuppressLint("InflateParams")
	private void findview() {
		LinearLayout ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_people_detail, null);
		tv_fh = (TextView) rl.findViewById(R.id.tv_fh);
		tv_checkintype = (TextView) rl.findViewById(R.id.tv_checkintype);
		tv_sex = (TextView) rl.findViewById(R.id.tv_sex);
		tv_volk = (TextView) rl.findViewById(R.id.tv_volk);
		tv_birth = (TextView) rl.findViewById(R.id.tv_birth);
		tv_peoplenum = (TextView) rl.findViewById(R.id.tv_peoplenum);
		tv_checkindate = (TextView) rl.findViewById(R.id.tv_checkindate);
		tv_adddate = (TextView) rl.findViewById(R.id.tv_adddate);
		et_name = (EditText) rl.findViewById(R.id.et_name);
		et_address = (EditText) rl.findViewById(R.id.et_address);
		et_idcard = (EditText) rl.findViewById(R.id.et_idcard);
		et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
		iv_idcard = (ImageView) rl.findViewById(R.id.iv_idcard);
		// 只读: the text fields show the record but take no input.
		for (EditText editText : new EditText[] { et_name, et_address, et_idcard, et_mobile }) {
			editText.setFocusable(false);
			editText.setCursorVisible(false);
			editText.setKeyListener(null);
		}
		ll_domestic.addView(rl);
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		id = bundle.getString("id");
		String roomNum = bundle.getString("roomNum");
		if (StringUtils.isNotBlank(roomNum)) {
			tv_fh.setText(roomNum);
		}
		if (StringUtils.isNotBlank(id)) {
			new Thread(new RoomRentMsgDetailThread()).start();
		}
	}

	/** Fills the form from the record; blank values leave their field empty. */
	private void show(RoomRentMsg model) {
		if (StringUtils.isNotBlank(model.getRoomNum())) {
			tv_fh.setText(model.getRoomNum());
		}
		String checkinType = StringUtils.isNotBlank(model.getCheckinType()) ? model.getCheckinType()
				: model.getIsHouseOwner();
		CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(checkinType);
		tv_checkintype.setText(checkInTypeEnums != null ? checkInTypeEnums.getValue() : "");
		et_name.setText(model.getName());
		SexEnums sexEnums = SexEnums.getByKey(model.getSex());
		tv_sex.setText(sexEnums != null ? sexEnums.getValue() : "");
		NationEnums nationEnums = NationEnums.getByKey(model.getNational());
		tv_volk.setText(nationEnums != null ? nationEnums.getValue() : "");
		tv_birth.setText(dateOnly(model.getBirthDay()));
		et_address.setText(model.getHomeAddress());
		et_idcard.setText(model.getIdCardValue());
		et_mobile.setText(model.getMobile());
		tv_peoplenum.setText(model.getPeopleNum());
		tv_checkindate.setText(dateOnly(model.getCheckinDate()));
		tv_adddate.setText(model.getAddDate());
		if (StringUtils.isNotBlank(model.getPicString())) {
			iv_idcard.setImageBitmap(ReadImgToBinary.stringtoBitmap(model.getPicString()));
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" cut to "yyyy-MM-dd"; other text is shown as it is. */
	private static String dateOnly(String date) {
		if (StringUtils.isBlank(date)) {
			return "";
		}
		String day = DateUtil.stringToStr(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		return StringUtils.isNotBlank(day) ? day : date;
	}

	/** 保存: nothing can be changed here, so it only closes the screen. */
	public void handler_submit(View v) {
		finish();
	}

	// The form's rows are read-only on this screen.
	public void handler_room_select(View v) {}

	public void handler_sex(View v) {}

	public void handler_volk(View v) {}

	public void handler_birth(View v) {}

	public void onTakingPictureEvent(View v) {}

	@SuppressLint("HandlerLeak")
	Handler roomRentMsgDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				RoomRentMsg model = stringToJsonObject(result, new TypeToken<RoomRentMsg>() {}.getType());
				if (model != null) {
					show(model);
				}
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
	 * 查询入住记录详情 (400006, the record detail request the landlord screen uses too). Without a
	 * stored user id nothing is sent.
	 */
	class RoomRentMsgDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomDetailBean model = new RoomDetailBean();
					model.setId(id);
					StringBuilder parameter = createRequestParameter("400006", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomRentMsgDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = roomRentMsgDetailHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "获取人员信息失败");
				msg.setData(data);
				roomRentMsgDetailHandler.sendMessage(msg);
			}
		}
	}
}

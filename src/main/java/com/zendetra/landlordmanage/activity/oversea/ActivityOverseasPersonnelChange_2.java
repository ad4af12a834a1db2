/*
 * Second screen of an overseas-person declaration flow. It takes a PersonalApply record and a type
 * string from the launching Intent's extras and shows the record's values in labelled rows. The
 * user can change those values through code-list screens, choice dialogs and one shared date
 * dialog, and every choice is written both to its row and to the record. handle_next then copies
 * the free-text rows into the record and passes the record, with the unchanged type, to
 * ActivityOverseasPersonnelChange_3. onActivityResult routes each returned pick to its row by
 * request code. showdatemode remembers which date row opened the date dialog, so the confirm
 * handler knows where to write.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.enums.CydmSortEnums;
import com.zendetra.landlordmanage.enums.PersonkindEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

public class ActivityOverseasPersonnelChange_2 extends BaseActivity {

	/**
	 * Holds this activity as the Context for every Intent and for the date dialog's inflater.
	 */
	ActivityOverseasPersonnelChange_2 mContext = this;

	//申报
	private PersonalApply mPersonalApply;

	private TextViewLinearLayoutLeft my_rylx;//人员类型
	private TextViewLinearLayoutLeft my_rylz;//人员国家
	private TextViewLinearLayoutLeft my_rydylb;//人员待遇类别
	private TextViewLinearLayoutLeft my_ryzjlx;//人员证件类型
	private TextViewLinearLayoutLeft my_ryxb;//人员性别
	private TextViewLinearLayoutLeft my_rycsrq;//人员出生日期
	private TextViewLinearLayoutLeft my_rylzrq;//人员居住日期
	private TextViewLinearLayoutLeft my_ryrjrq;//人员入境日期
	private TextViewLinearLayoutLeft my_ryrjka;//人员入境口岸
	private TextViewLinearLayoutLeft my_ryzjyxqz;//人员证件有效期至
	private TextViewLinearLayoutLeft my_ryqzzl;//人员签证种类
	private TextViewLinearLayoutLeft my_ryqzyxqz;//人员签证有效期至
	private TextViewLinearLayoutLeft my_rychcl;//人员出发地
	private TextViewLinearLayoutLeft my_rydhcq;//人员前往地
	private TextViewLinearLayoutLeft my_rytlsy;//人员停留事由
	private TextViewLinearLayoutLeft my_rytlyxqz;//人员停留有效期至
	private TextViewLinearLayoutLeft my_rylkri;//人员离开中国日期

	private EditTextLinearLayout my_ryzjhm;//人员证件号码
	private EditTextLinearLayout my_ryywx;//人员英文姓
	private EditTextLinearLayout my_ryywm;//人员英文名
	private EditTextLinearLayout my_ryzwxm;//人员中文姓名
	private EditTextLinearLayout my_ryqzhm;//人员签证号码

	private EditTextLinearLayout my_address;//地址
	private EditTextLinearLayout my_jjqklxr;//紧急情况联系人
	private EditTextLinearLayout my_jjqklxfs;//紧急情况联系方式
	private EditTextLinearLayout my_gnyqr;//国内邀请人
	private EditTextLinearLayout my_jddw;//接待单位

	//图片
	private ImageView personPhotoIv;

	//日期选择弹框
	private DatePicker datePickerCsrq;
	private RelativeLayout rl_date;
	private Dialog date_dialog;
	//判断选择的日期短个是什么栏目
	private int showdatemode = 0;

	/**
	 * Read from the extras and forwarded unchanged to the next screen; this screen never branches
	 * on it.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_overseas_personnel_add_2);
		initTitle("境外人员申报");

		// findview must run before init, because init writes straight into the bound views.
		findview();
		init();
	}


	/**
	 * Binds every row field to its layout id. If an id is missing from the layout, the field stays
	 * null and the first write to it in init throws.
	 */
	private void findview(){

		personPhotoIv = (ImageView) findViewById(R.id.photo);
		my_rylx = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylx);
		my_rylz = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylz);
		my_rydylb = (TextViewLinearLayoutLeft) findViewById(R.id.my_rydylb);
		my_ryzjlx = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryzjlx);
		my_ryxb = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryxb);
		my_rycsrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rycsrq);
		my_rylzrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylzrq);
		my_ryrjrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryrjrq);
		my_ryrjka = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryrjka);
		my_ryzjyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryzjyxqz);
		my_ryqzzl = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryqzzl);
		my_ryqzyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryqzyxqz);
		my_rychcl = (TextViewLinearLayoutLeft) findViewById(R.id.my_rychcl);
		my_rydhcq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rydhcq);
		my_rytlsy = (TextViewLinearLayoutLeft) findViewById(R.id.my_rytlsy);
		my_rytlyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_rytlyxqz);
		my_rylkri = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylkri);


		my_ryzjhm = (EditTextLinearLayout) findViewById(R.id.my_ryzjhm);
		my_ryywx = (EditTextLinearLayout) findViewById(R.id.my_ryywx);
		my_ryywm = (EditTextLinearLayout) findViewById(R.id.my_ryywm);
		my_ryzwxm = (EditTextLinearLayout) findViewById(R.id.my_ryzwxm);
		my_ryqzhm = (EditTextLinearLayout) findViewById(R.id.my_ryqzhm);

		my_address = (EditTextLinearLayout) findViewById(R.id.my_address);
		my_jjqklxr = (EditTextLinearLayout) findViewById(R.id.my_jjqklxr);
		my_jjqklxfs = (EditTextLinearLayout) findViewById(R.id.my_jjqklxfs);
		my_gnyqr = (EditTextLinearLayout) findViewById(R.id.my_gnyqr);
		my_jddw = (EditTextLinearLayout) findViewById(R.id.my_jddw);

	}






	private void init(){
		Bundle bundle = this.getIntent().getExtras();
		// This default record is kept only when the Intent has no extras. A bundle without a data
		// entry makes getSerializable return null, so the record becomes null and the
		// getPersonKind call below throws.
		mPersonalApply = new PersonalApply();
		if (bundle != null) {
			type = bundle.getString("type");
			mPersonalApply = (PersonalApply) bundle.getSerializable("data");
		}

		// getByKey returns null for an unknown or empty kind, which leaves the type row with
		// whatever text the layout gives it.
		PersonkindEnums personkindEnum  = PersonkindEnums.getByKey(mPersonalApply.getPersonKind());
		if (personkindEnum != null){
			my_rylx.setText(personkindEnum.getValue());
		}

		String path =  mPersonalApply.getPhoto();
		// The stored photo path is turned into a scaled-down bitmap for the preview image.
		Bitmap bitmap2 = ReadImgToBinary.getSmallBitmap(path);
		personPhotoIv.setImageBitmap(bitmap2);

		// Picker rows show the record's display names (mostly the C-prefixed getters). The
		// matching codes stay in the record until a new pick replaces both.
		my_rylz.setText(mPersonalApply.getCcountry());
		my_rydylb.setText(mPersonalApply.getPersonTypeName());
		my_ryzjlx.setText(mPersonalApply.getCPassType());
		my_ryxb.setText(mPersonalApply.getCsex());
		my_rycsrq.setText(mPersonalApply.getBirthday());
		my_rylzrq.setText(mPersonalApply.getResIdate());
		my_ryrjrq.setText(mPersonalApply.getEntrDate());
		my_ryrjka.setText(mPersonalApply.getCEntrPort());
		my_ryzjyxqz.setText(mPersonalApply.getPassvali());

		my_ryqzzl.setText(mPersonalApply.getCvisatype());
		my_ryqzyxqz.setText(mPersonalApply.getSignvali());
		// Copies the value returned by getFreomPlace into the from-place field before the
		// from-place display name is shown.
		mPersonalApply.setFromPlace(mPersonalApply.getFreomPlace());
		my_rychcl.setText(mPersonalApply.getCFromPlace());
		my_rydhcq.setText(mPersonalApply.getCToPlace());
		my_rytlsy.setText(mPersonalApply.getCDelarensn());
		my_rytlyxqz.setText(mPersonalApply.getDelavali());

		my_rylkri.setText(mPersonalApply.getPreleavDate());



		// The editable rows are filled here and read back in handle_next. Any typing is lost if
		// the screen is left without pressing next.
		my_ryzjhm.setText(mPersonalApply.getPassNo());

		String  EnsurName = mPersonalApply.getEnsurName();
		my_ryywx.setText(EnsurName);

		String  EnGiveName = mPersonalApply.getEnGiveName();
		my_ryywm.setText(EnGiveName);

		String  ChnName = mPersonalApply.getChnName();
		my_ryzwxm.setText(ChnName);

		String  VisaNo = mPersonalApply.getVisaNo();
		my_ryqzhm.setText(VisaNo);

		String  Address = mPersonalApply.getAddress();
		my_address.setText(Address);

		String  EmergencyLinkMan = mPersonalApply.getEmergencyLinkMan();
		my_jjqklxr.setText(EmergencyLinkMan);

		String  EmergencyTel = mPersonalApply.getEmergencyTel();
		my_jjqklxfs.setText(EmergencyTel);

		String  AppTel = mPersonalApply.getAppTel();
		my_gnyqr.setText(AppTel);

		String  Receunit = mPersonalApply.getReceunit();
		my_jddw.setText(Receunit);

	}

	/**
	 * Only the ten free-text rows are copied back here, because the picker and date handlers
	 * already wrote their values into the record when the user chose them. Request code 114 makes
	 * onActivityResult handle the next screen's result.
	 */
	public void handle_next(View view){

		String  PassNo = my_ryzjhm.getText();
		mPersonalApply.setPassNo(PassNo);

		String  EnsurName = my_ryywx.getText();
		mPersonalApply.setEnsurName(EnsurName);

		String  EnGiveName = my_ryywm.getText();
		mPersonalApply.setEnGiveName(EnGiveName);

		String  ChnName = my_ryzwxm.getText();
		mPersonalApply.setChnName(ChnName);

		String  VisaNo = my_ryqzhm.getText();
		mPersonalApply.setVisaNo(VisaNo);

		String  Address = my_address.getText();
		mPersonalApply.setAddress(Address);

		String  EmergencyLinkMan = my_jjqklxr.getText();
		mPersonalApply.setEmergencyLinkMan(EmergencyLinkMan);

		String  EmergencyTel = my_jjqklxfs.getText();
		mPersonalApply.setEmergencyTel(EmergencyTel);

		String  AppTel = my_gnyqr.getText();
		mPersonalApply.setAppTel(AppTel);

		String  Receunit = my_jddw.getText();
		mPersonalApply.setReceunit(Receunit);




		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mPersonalApply);
		bundle.putString("type", type);

		Intent	intent = new Intent(mContext, ActivityOverseasPersonnelChange_3.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,114);
	}

	/**
	 * Request codes 100 to 105, 112 and 113 each belong to one picker row. A pick counts only when
	 * the result code is 96 and the extras carry code and name; the name goes to the row and the
	 * record's display field, and the code to its code field. For example, after handler_ryqzzl
	 * (104) the name lands in my_ryqzzl and setCvisatype, and the code in setVisatype. Any other
	 * result, or a missing bundle, leaves the row and the record as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case 100:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_rylz.setText(name);
							mPersonalApply.setCcountry(name);
							mPersonalApply.setCountry(code);
						}
					}
				}
				break;
			case 101:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_rydylb.setText(name);
							// Unlike the other cases, only the code goes into the record here. The
							// name is shown on the row alone.
							mPersonalApply.setPersonType(code);
						}
					}
				}
				break;
			case 102:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_ryzjlx.setText(name);
							mPersonalApply.setCPassType(name);
							mPersonalApply.setPassType(code);
						}
					}
				}
				break;
			case 103:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_ryrjka.setText(name);
							mPersonalApply.setEntrpOrt(code);
							mPersonalApply.setCEntrPort(name);
						}
					}
				}
				break;
			case 104:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_ryqzzl.setText(name);
							mPersonalApply.setVisatype(code);
							mPersonalApply.setCvisatype(name);
						}
					}
				}
				break;

			case 105:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_rychcl.setText(name);
							mPersonalApply.setFromPlace(code);
							mPersonalApply.setCFromPlace(name);
						}
					}
				}
				break;
			case 112:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_rydhcq.setText(name);
							mPersonalApply.setTopLace(code);
							mPersonalApply.setCTopLace(name);
						}
					}
				}
				break;
			case 113:
				if(resultCode == 96 ){
					if(data != null ){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							String code = bundle.getString("code");
							String name= bundle.getString("name");
							my_rytlsy.setText(name);
							mPersonalApply.setCdelaresn(name);
							mPersonalApply.setDelaresn(code);
						}
					}
				}
				break;
			// When the next screen finishes with 114, this screen reports 114 to its own caller
			// and closes, so the chain of screens unwinds together. Any other result from the next
			// screen leaves this screen open for more edits.
			case 114:
				if (resultCode == 114) {
					setResult(114);
					finish();
				}
				break;
		}
	}

	/**
	 * Opens the person-kind choice dialog. A choice made in that dialog is handled by
	 * handle_personkind_enter.
	 */
	public void handler_rylx(View view){
		showPersonkind();
	}

	/**
	 * 人员类型选择
	 */
	public void handle_personkind_enter(View view){
		// The tapped option carries its enum key in its view tag. The dialog is dismissed before
		// the lookup, so it closes even when the key is unknown, and in that case neither the row
		// nor the record changes.
		String key = (String) view.getTag();
		dialog_show_Personkind.dismiss();
		PersonkindEnums personkindEnum = PersonkindEnums.getByKey(key);
		if (personkindEnum != null) {
			my_rylx.setText(personkindEnum.getValue());
			mPersonalApply.setPersonKind(personkindEnum.getKey());
		}	}

	/**
	 * Opens the code-list screen with the country sort key and title, and collects the result
	 * under request code 100. The other code-list handlers follow the same pattern: 101 for
	 * treatment type, 102 for document type, 103 for entry port, 104 for visa type, 105 for
	 * from-place, 112 for to-place and 113 for reason of stay.
	 */
	public void handler_rylz(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);

		bundle.putString("sort", CydmSortEnums.gjdq.getKey());
		bundle.putString("title", CydmSortEnums.gjdq.getValue());

		intent.putExtras(bundle);
		startActivityForResult(intent,100);

	}

	public void handler_rydylb(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);

		bundle.putString("sort", CydmSortEnums.lydylb.getKey());
		bundle.putString("title", CydmSortEnums.lydylb.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent,101);

	}

	//证件类型
	public void handler_ryzjlx(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		bundle.putString("sort", CydmSortEnums.zjlx.getKey());
		bundle.putString("title", CydmSortEnums.zjlx.getValue());

		intent.putExtras(bundle);
		startActivityForResult(intent,102);
	}

	/**
	 * 性别
	 */
	public void handler_ryxb(View view){
		showSex();//弹出性别选择框
	}

	/**
	 * 性别选择
	 */
	public void handle_sex_enter(View view){
		// Same tag-and-lookup scheme as the person-kind choice. The enum value is stored as the
		// display sex and the key as the sex code.
		String key = (String) view.getTag();
		dialog_show_sex.dismiss();
		SexEnums sexEnums = SexEnums.getByKey(key);
		if (sexEnums != null) {
			my_ryxb.setText(sexEnums.getValue());
			mPersonalApply.setCsex(sexEnums.getValue());
			mPersonalApply.setSex(sexEnums.getKey());

		}
	}

	/**
	 * Inflates a new dialog and picker on every call and overwrites date_dialog and
	 * datePickerCsrq. The picker opens at its default date, not at the row's current value, and
	 * handle_date_enter reads from the most recent picker.
	 */
	@SuppressLint("InflateParams")
	private void showDateDialog() {
		rl_date = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_select_date, null);
		datePickerCsrq = (DatePicker) rl_date.findViewById(R.id.registr_date);

		date_dialog = new Dialog(mContext, R.style.AlertDialog);
		date_dialog.setContentView(rl_date);
		date_dialog.show();
	}

	/**
	 * 处理出生日期
	 */
	public void handler_rycsrq(View view){
		// The mode is set before the dialog opens, so the confirm handler knows which row and
		// record field should get the date.
		showdatemode = 1;
		showDateDialog();
	}

	/**
	 * 处理居住日期
	 */
	public void handler_rylzrq(View view){
		showdatemode = 2;
		showDateDialog();
	}

	/**
	 * 处理入境日期
	 */
	public void handler_ryrjrq(View view){
		showdatemode = 3;
		showDateDialog();
	}

	public void handler_ryrjka(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		bundle.putString("sort", CydmSortEnums.rjka.getKey());
		bundle.putString("title", CydmSortEnums.rjka.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent,103);

	}

	public void handler_ryzjyxqz(View view){
		showdatemode = 4;
		showDateDialog();

	}

	public void handler_ryqzzl(View view){

		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);

		bundle.putString("sort", CydmSortEnums.wgrqzlx.getKey());
		bundle.putString("title", CydmSortEnums.wgrqzlx.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent,104);

	}

	public void handler_ryqzyxqz(View view){
		showdatemode = 5;
		showDateDialog();
	}

	public void handler_rychcl(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		bundle.putString("sort", CydmSortEnums.other.getKey());
		bundle.putString("title", "国家地区");
		intent.putExtras(bundle);
		startActivityForResult(intent,105);

	}

	public void handler_rydhcq(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		bundle.putString("sort", CydmSortEnums.other.getKey());
		bundle.putString("title", "国家地区");
		intent.putExtras(bundle);
		startActivityForResult(intent,112);

	}
	public void handler_rytlsy(View view){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, ActivityCydmList.class);
		bundle.putString("sort", CydmSortEnums.tlsy.getKey());
		bundle.putString("title", CydmSortEnums.tlsy.getValue());
		intent.putExtras(bundle);
		startActivityForResult(intent,113);
	}

	public void handler_rytlyxqz(View view){
		showdatemode = 6;
		showDateDialog();
	}

	public void handler_rylkri(View view){
		showdatemode = 7;
		showDateDialog();
	}

	/**
	 * 关闭日期选择框并写入所选日期（yyyyMMdd）
	 */
	public void handle_date_enter(View view){
		// The dialog is dismissed first, then the picker's values are read. DatePicker months
		// count from zero, so 1 is added before formatting.
		date_dialog.dismiss();
		int year = datePickerCsrq.getYear();
		int month = datePickerCsrq.getMonth() + 1;
		int day = datePickerCsrq.getDayOfMonth();
		// Builds an eight-digit date by zero-padding month and day to two digits. For example, a
		// picker month of 2 becomes month 3, and with day 5 the result is the four-digit year
		// followed by 0305.
		String date = year + "";
		if (month < 10) {
			date += "0" + month;
		} else {
			date += month;
		}

		if (day < 10) {
			date += "0" + day;
		} else {
			date += day;
		}

		// Each mode writes the same string to one row and one record field. Mode 1 is birthday, 2
		// residence date, 3 entry date, 4 document validity, 5 visa validity, 6 stay validity and
		// 7 leaving date.
		switch (showdatemode) {
			case 1:
				my_rycsrq.setText(date);
				mPersonalApply.setBirthday(date);
				break;
			case 2:
				my_rylzrq.setText(date);
				mPersonalApply.setResIdate(date);
				break;
			case 3:
				my_ryrjrq.setText(date);
				mPersonalApply.setEntrDate(date);
				break;
			case 4:
				my_ryzjyxqz.setText(date);
				mPersonalApply.setPassvali(date);
				break;
			case 5:
				my_ryqzyxqz.setText(date);
				mPersonalApply.setSignvali(date);
				break;
			case 6:
				my_rytlyxqz.setText(date);
				mPersonalApply.setDelavali(date);
				break;
			case 7:
				my_rylkri.setText(date);
				mPersonalApply.setPreleavDate(date);
				break;
		}
	}
}

/*
 * Provides the form for adding or editing one accompanying-child record (LgtPeopelTogether) and
 * hands the finished record back to the caller. A record passed in under KID_BEAN switches the
 * form to edit mode and prefills it; otherwise a fresh record is filled in. Choice fields work
 * through a shared currentView: each onShow handler opens a dialog or picker and remembers the
 * tapped TextView, and the matching select handler writes display text plus a code tag onto it.
 * The relation comes back from a picker activity under request 1 and is written straight into the
 * bean. onSubmitEvent reads the texts and tags, validates them in a fixed order, and returns the
 * bean as "data" with result code 1.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;

public class LGTKidAddActivity extends BaseActivity{
	
	/**
	 * Extra key under which the caller passes an existing record; when it is present, initView
	 * treats the form as an edit.
	 */
	public final static String KID_BEAN = "KID_BEAN";
	private Context mContext;
	private LgtPeopelTogether kidBean;
	/**
	 * The TextView that the last opened dialog or picker writes into; every select handler writes
	 * to whatever view was stored here most recently.
	 */
	private TextView currentView;
	/**
	 * True when a record arrived in the intent; it keeps onSubmitEvent from marking the record as
	 * locally added.
	 */
	private boolean isModifyData;//是否为修改数据
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// 选择关系返回结果
		if(requestCode == 1 && resultCode == 1){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				LGTTypeDataBean model = (LGTTypeDataBean) bundle.get("data");
				kidBean.setGx(model.getCode());
				kidBean.setRelationName(model.getName());
				((TextView)findViewById(R.id.tv_kid_relation)).setText(model.getName());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lgt_kid_add);
		BaseApplication.getInstance().addActivity(LGTKidAddActivity.this);
		
		mContext = LGTKidAddActivity.this;
		
		// Must run before initView, which chooses between edit and new by whether kidBean is still
		// null.
		getIntentData();
		
		initView();
	}

	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			kidBean = (LgtPeopelTogether) bundle.getSerializable(KID_BEAN);
		}
	}
	
	private void initView(){
		initTitle("携带儿童登记");
		
		if(kidBean != null){
			isModifyData = true;
			
			((EditText)findViewById(R.id.et_kid_id_card)).setText(kidBean.getSfzh());
			((EditText)findViewById(R.id.et_kid_name)).setText(kidBean.getXm());
			((TextView)findViewById(R.id.tv_kid_birthday)).setText(kidBean.getCsrq().split(" ")[0]);
			// Only the part before the first space is displayed, but the full stored value is kept
			// in the tag, and onSubmitEvent reads the tag.
			findViewById(R.id.tv_kid_birthday).setTag(kidBean.getCsrq());
			((TextView)findViewById(R.id.tv_kid_sex)).setText("1".equals(kidBean.getXb()) ? "男" : "女");
			// Code "1" is shown as male and any other code as female; the tag keeps the raw code
			// for submission.
			findViewById(R.id.tv_kid_sex).setTag(kidBean.getXb());
			// A null flag leaves the placeholder text in place, and the tag below is still set to
			// null, so submit reads null for an unanswered question.
			if(kidBean.getJxqk() != null)
				((TextView)findViewById(R.id.tv_kid_local_school)).setText("0".equals(kidBean.getJxqk()) ? "否" : "是");
			findViewById(R.id.tv_kid_local_school).setTag(kidBean.getJxqk());
			((EditText)findViewById(R.id.et_kid_school_name)).setText(kidBean.getJdxx());
			if(kidBean.getYwyfjzz() != null)
				((TextView)findViewById(R.id.tv_kid_record_create)).setText("0".equals(kidBean.getYwyfjzz()) ? "否" : "是");
			findViewById(R.id.tv_kid_record_create).setTag(kidBean.getYwyfjzz());
		}else{
			// A new entry starts from an empty bean that onActivityResult and onSubmitEvent fill
			// in.
			kidBean = new LgtPeopelTogether();
		}
		
		/** 创建是否确认对话框 */
		createYesOrNoDialog();
		
		/** 创建选择性别对话框 */
		createSelectSexDialog();
		
		/** 创建有或无对话框 */
		createHasOrNoDialog();
		
		
		// 输入18位身份证号后自动填入出生日期
		((EditText)findViewById(R.id.et_kid_id_card)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an 18-character number triggers this: characters 6-13 are read as yyyyMMdd
				// and written as yyyy-MM-dd text plus a "yyyy-MM-dd 00:00:00" tag, the same forms
				// the date picker writes. Other lengths leave the birthday alone.
				if(s.length() == 18){
					String year = s.subSequence(6, 10).toString();
					String month = s.subSequence(10, 12).toString();
					String day = s.subSequence(12, 14).toString();
					
					((TextView) findViewById(R.id.tv_kid_birthday)).setText(year + "-" +  month + "-" + day);
					findViewById(R.id.tv_kid_birthday).setTag(year + "-" +  month + "-" + day + " 00:00:00");
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		
	}
	
	
	/** 是否选择对话框，选择否给TextView赋值为否，否则为是 */
	public void onSelectYesOrNoEvent(View view){
		String tag = (String) view.getTag();
		
		// currentView was set by onShowYesNoDialogEvent when the dialog opened.
		showYesOrNoDialog.dismiss();
		
		// The option's tag "0" means no; any other tag is treated as yes and normalized to "1".
		if("0".equals(tag)){
			currentView.setText("否");
			currentView.setTag("0");
		}else{
			currentView.setText("是");
			currentView.setTag("1");
		}
	}
	
	/** 有或无对话框选择 */
	public void onSelectHasOrNoEvent(View view){
		String tag = (String) view.getTag();
		
		showHasOrNoDialog.dismiss();
		
		// The same mapping as the yes/no dialog: "0" gives none, and anything else gives has with
		// tag "1".
		if("0".equals(tag)){
			currentView.setText("无");
			currentView.setTag("0");
		}else{
			currentView.setText("有");
			currentView.setTag("1");
		}
	}
	
	/** 显示有或无选择对话框 */
	public void onShowHasNoDialogEvent(View view){
		showHasOrNoDialog.show();
		currentView = (TextView) view;
	}
	
	/** 显示是否选择对话框 */
	public void onShowYesNoDialogEvent(View view){
		showYesOrNoDialog.show();
		currentView = (TextView) view;
	}
	
	
	/** 显示类型数据选择事件 */
	public void onSelectTypeDataEvent(View view){
		// The tapped view's tag names the kind of list the picker shows; its result arrives in
		// onActivityResult under request 1.
		String type = (String) view.getTag();

		Intent intent = new Intent();
		intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
		intent.putExtra("TYPE",type);
		startActivityForResult(intent, 1);

		currentView = (TextView) view;
	}
	
	/** 显示日期选择框 */
	public void onShowDateDialogEvent(final View view){
		String dateStr = ((TextView)view).getText().toString();
		// Text that already holds a date such as "yyyy-M-d" is split on "-" to preset the picker;
		// placeholder text without "-" opens it at its default.
		if(dateStr.contains("-")){
			String[] date = dateStr.split("-");
			createDateDialog(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]));
		}else{
			createDateDialog();
		}
		datePickerDialog.show();
		// The picked date is written in both forms: display text, and the tag with " 00:00:00"
		// that onSubmitEvent stores.
		datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				((TextView)view).setText(year + "-" + month + "-" + day);
				view.setTag(year + "-" + month + "-" + day + " 00:00:00");
			}
		});
	}
	
	/** 显示选择性别对话框 */
	public void onShowSelectSexDialogEvent(View view){
		showSelectSexDialog.show();
		currentView = (TextView) view;
	}
	
	/** 性别选择 */
	public void onSelectSexEvent(View view){
		String tag = (String) view.getTag();
		
		showSelectSexDialog.dismiss();
		
		// Tag "1" gives male; any other tag is stored as "2" and shown as female.
		if("1".equals(tag)){
			currentView.setText("男");
			currentView.setTag("1");
		}else{
			currentView.setText("女");
			currentView.setTag("2");
		}
	}

	/** 保存事件 */
	public void onSubmitEvent(View view){
		
		// Checks run in form order, and the first failure toasts and returns. Fields already
		// accepted stay set on kidBean, which is harmless because nothing is returned until every
		// check passes.
		String idCardNum = ((EditText)findViewById(R.id.et_kid_id_card)).getText().toString();
		if(StringUtils.isBlank(idCardNum)){
			toast("请输入身份证");
			return;
		}
		// Exactly 18 characters are required, matching the length that triggers the birthday
		// auto-fill.
		if(idCardNum.length() != 18){
			toast("请输入正确的身份证号码");
			return;
		}
		kidBean.setSfzh(idCardNum);
		
		String name = ((EditText)findViewById(R.id.et_kid_name)).getText().toString();
		if(StringUtils.isBlank(name)){
			toast("请输入姓名");
			return;
		}
		kidBean.setXm(name);
		
		// Birthday is read from the tag, not the text, so it always carries the " 00:00:00" time
		// part.
		String birthday = (String) findViewById(R.id.tv_kid_birthday).getTag();
		if(StringUtils.isBlank(birthday)){
			toast("请选择出生日期");
			return;
		}
		kidBean.setCsrq(birthday);
		
		String sex = (String) findViewById(R.id.tv_kid_sex).getTag();
		if(StringUtils.isBlank(sex)){
			toast("请选择性别");
			return;
		}
		kidBean.setXb(sex);
		
		// The relation is only ever set by onActivityResult, so this fails until the picker has
		// returned a choice.
		if(StringUtils.isBlank(kidBean.getGx())){
			toast("请选择关系");
			return;
		}
		
		String localSchool = (String) findViewById(R.id.tv_kid_local_school).getTag();
		kidBean.setJxqk(localSchool);
		
		String schoolName = ((EditText)findViewById(R.id.et_kid_school_name)).getText().toString();
		// A school name is required only when the local-school tag is "1"; otherwise an empty name
		// is accepted as is.
		if("1".equals(localSchool) && StringUtils.isBlank(schoolName)){
			toast("请输入就学处所");
			return;
		}
		kidBean.setJdxx(schoolName);
		
		String recordCreate = (String) findViewById(R.id.tv_kid_record_create).getTag();
		kidBean.setYwyfjzz(recordCreate);
		
		
		// New records are flagged as local so that the list screen can drop them without a server
		// request.
		if(!isModifyData){
			//新增数据时标志为本地添加
			kidBean.setLocalAdd(true);
		}
		
		Intent intent = new Intent();
		intent.putExtra("data", kidBean);
		// Result code 1 with the "data" extra is what LGTKidListActivity checks for requests 1 and
		// 3.
		setResult(1, intent);
		
		finish();
	}
	
}

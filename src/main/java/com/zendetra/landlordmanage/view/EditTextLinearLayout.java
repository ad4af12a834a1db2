/*
 * Compound input row that inflates a title, an edit field, a unit label, an underline and a code
 * button, and configures them from XML attributes, but only in the two-argument constructor.
 * initView must run first in every constructor, because every setter uses the views it looks up. A
 * click on the code button goes to the CodeClickListener, and the caller then calls startTimer to
 * run a 60-second countdown that disables the button until it finishes. isShowTime decides at
 * construction whether a timer is created at all, so changing it later can only block startTimer,
 * never enable it.
 */
package com.zendetra.landlordmanage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.MoneyInputFilter;

public class EditTextLinearLayout extends LinearLayout {


	private TextView tv_title;
	private TextView tv_content_unit;
	private EditText et_content;
	private View ll_line;
	public CheckedTextView btnCode;
	boolean isShowVerCode;
	boolean isShowUnit;
	boolean isShowTime = true;
	CountDownTimer timer;

	public EditTextLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// Attributes are read by index, so these indexes must match the entry order of the
		// LotterycenterAttrs declaration; the other two constructors skip this block and keep
		// layout defaults.
		TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LotterycenterAttrs);
		String title = obtainStyledAttributes.getString(1);
		String hint = obtainStyledAttributes.getString(2);
		String unitStr = obtainStyledAttributes.getString(5);
		String textGra = obtainStyledAttributes.getString(4);
		boolean display = obtainStyledAttributes.getBoolean(6, true);
		boolean isnumer = obtainStyledAttributes.getBoolean(7, false);
		boolean isMoney = obtainStyledAttributes.getBoolean(8, false);
		isShowVerCode = obtainStyledAttributes.getBoolean(13, false);
		isShowUnit = obtainStyledAttributes.getBoolean(14, false);
		isShowTime = obtainStyledAttributes.getBoolean(15, true);
		float width = obtainStyledAttributes.getDimension(21,0);
		obtainStyledAttributes.recycle();

		tv_title.setText(title);
		et_content.setHint(hint);
		if (display) {
			ll_line.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the underline's space in the layout, so rows line
			// up whether or not the line shows.
			ll_line.setVisibility(View.INVISIBLE);
		}

		if (isnumer) {
			et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		if (isMoney) {
			// The money filter gets a decimal length of 1 and a maximum of 99999999; setFilters
			// replaces any filters the field already had, including a length limit from XML.
			MoneyInputFilter di = new MoneyInputFilter();
			di.setDecimalLength(1);
			//最大值
			di.setMaxValue(99999999);
			InputFilter[] filter = {di};
			et_content.setFilters(filter);
		}

		if(width > 0){
			// Editing the existing layout params without setLayoutParams works here because it
			// happens before the first layout pass.
			tv_title.getLayoutParams().width = (int)width;
		}

		if(!TextUtils.isEmpty(textGra)) {
			// Only the exact strings "Left" and "Right" change gravity; any other value keeps the
			// layout's own gravity.
			switch (textGra) {
				case "Left":
					et_content.setGravity(Gravity.LEFT | Gravity.CENTER);
					break;
				case "Right":
					et_content.setGravity(Gravity.RIGHT | Gravity.CENTER);
					break;
			}
		}

		if(isShowUnit) {
			tv_content_unit.setVisibility(View.VISIBLE);
			tv_content_unit.setText(unitStr);
		}else{
			tv_content_unit.setVisibility(View.GONE);
		}

		if(isShowVerCode) {
			// The timer is created once and only when isShowTime is true; without it, startTimer
			// does nothing.
			if (timer == null) {
				if(isShowTime)
					createTimer();
			}
			btnCode.setVisibility(View.VISIBLE);
			// The listener field is read at click time, so setCodeClickListener may be called
			// after construction; the boolean that onCodeClick returns is ignored.
			btnCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(codeClickListener != null){
						codeClickListener.onCodeClick(v);
					}
				}
			});
		}
	}

	public void setTransformationMethod(ReplacementTransformationMethod replacementTransformationMethod){
		et_content.setTransformationMethod(replacementTransformationMethod);
	}

	public void setEditInputType(int typeClassNumber) {
		et_content.setInputType(typeClassNumber);
	}


	public void startTimer(){
		if(timer != null && isShowTime){
			// Disabling before starting stops repeat clicks during the countdown; onFinish enables
			// the button again.
			btnCode.setEnabled(false);
			timer.start();
		}
	}

	CodeClickListener codeClickListener;
	//获取验证码点击事件的回调接口
	public interface CodeClickListener{
		boolean onCodeClick(View view);
	};

	private void createTimer() {
		// Counts 60 seconds in 1-second ticks; at 42,300 ms remaining, integer division shows "42
		// s".
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnCode.setText((millisUntilFinished / 1000) + " s");
			}

			@Override
			public void onFinish() {
				// Resets the label to fixed text, replacing any text set through setCodeTitle or
				// setCodeEvent.
				btnCode.setText("获取验证码");
				btnCode.setEnabled(true);
			}
		};
	}


	public EditTextLinearLayout(Context context) {
		super(context);
		initView(context);
	}


	public EditTextLinearLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// inflate attaches the layout to this view, so the findViewById calls below search its new
		// children.
		inflate(context, R.layout.view_layout_edittext, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content_unit = (TextView) findViewById(R.id.content_unit);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_line = findViewById(R.id.ll_line);
		btnCode = (CheckedTextView) findViewById(R.id.btn_code);
	}

	public void setUnit(String unit){
		tv_content_unit.setVisibility(View.VISIBLE);
		tv_content_unit.setText(unit);
	}

	public void setTitle(String title){
		tv_title.setText(title);
	}

	public void setContentHint(String hint){
		et_content.setHint(hint);
	}

	public void setText(String text){
		et_content.setText(text);
	}

	public void setHintText(String text){
		et_content.setHint(text);
	}

	/**
	 * Returns the field's text exactly as typed, leading and trailing spaces included.
	 */
	public String getText(){
		String text = et_content.getText().toString();
		if(text != null) text.trim();
		return et_content.getText().toString();
	}

	public EditText getEt_content() {
		return et_content;
	}

	/**
	 * Only the reference changes; the given EditText is not added to this layout, yet every later
	 * setter acts on it.
	 */
	public void setEt_content(EditText et_content) {
		this.et_content = et_content;
	}

	public void setEnable(boolean isenable){
		et_content.setEnabled(isenable);
		if(isenable)
			et_content.setTextColor(getResources().getColor(R.color.color_333));
		else
			et_content.setTextColor(getResources().getColor(R.color.text_color_unenable));
	}

	public void setCodeClickListener(CodeClickListener codeClickListener){
		this.codeClickListener = codeClickListener;
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		et_content.addTextChangedListener(textWatcher);
	}

	public void setShowTime(boolean isShow) {
		this.isShowTime = isShow;
	}

	public void setCodeTitle(String codeStr){
		btnCode.setText(codeStr);
	}

	public void switchCodeBtnStatus(){
		boolean isCheck = btnCode.isChecked();
		btnCode.setChecked(!isCheck);
	}

	public boolean getCodeBtnStatus(){
		return btnCode.isChecked();
	}

	/**
	 * 获取验证码事件和按钮文字
	 * @param codeStr 按钮文字
	 * @param codeSize 按钮字体大小
	 * @param codeClickListener 按钮事件，获取验证码事件
	 * */
	public void setCodeEvent(String codeStr, int codeSize, CodeClickListener codeClickListener){
		btnCode.setText(codeStr);
		// The size is taken as sp, so it scales with the user's font setting.
		btnCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeSize);
		setCodeClickListener(codeClickListener);
	}

	/**
	 * 是否显示获取验证码的按钮
	 * @param isShow 显示或不显示
	 * */
	public void setCodeVisiable(boolean isShow){
		this.isShowVerCode = isShow;
		btnCode.setVisibility(isShowVerCode ? View.VISIBLE : View.GONE);
	}

	public void requestFocus2Edit(){
		et_content.requestFocus();
	}

	public void setInputType(int type){
		et_content.setInputType(type);
	}

	//set filter
	public void setFilters(InputFilter filter){
		// Replaces every existing filter, including the money filter installed by the constructor.
		InputFilter[] filters = {filter};
		et_content.setFilters(filters);
	}

	public void setTitleTextSize(int size){
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setContentTextSize(int size){
		et_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 设置下划线左右边距
	 * */
	public void lineMargin(int dimension){
		// The cast needs the underline's parent to be a LinearLayout, or it throws
		// ClassCastException; setLayoutParams makes the new margins take effect.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) ll_line.getLayoutParams(); //取下划线当前的布局参数
		linearParams.leftMargin = dimension;
		linearParams.rightMargin = dimension;
		ll_line.setLayoutParams(linearParams);
	}
}

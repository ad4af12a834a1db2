/*
 * Lets the user pick a water ("1") or electricity ("2") charge for one room, load that room's
 * charge standard, review the amount and submit the charge. handle_selectedType shows the picker,
 * and handle_feeType_enter records the chosen tag in feeType and calls queryFeeInfo. The query's
 * handler either offers the standard setup screen, which re-queries on return, or stores the
 * result in curInfo and lets fillData2UI lay out the form as a meter-reading or a fixed charge.
 * For meter charges, text watchers rebuild the total shown on the submit button. handler_submit
 * needs curInfo, sends the readings and remark, then returns RESULT_OK and closes.
 */
package com.zendetra.landlordmanage.activity.fee;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ZuFeiSetActivity;
import com.zendetra.landlordmanage.bean.OtherFYInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.MoneyInputFilter;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ShouFeiActivity extends BaseActivity {
    TextViewLinearLayoutLeft mType;//收费类型
    EditTextLinearLayout etll_chuoqujiage;//抄取价格
    EditTextLinearLayout etll_guding;//固定价格
    EditTextLinearLayout etll_pro;//上次抄表数
    EditTextLinearLayout etll_cur;//本次抄表数
    TextViewLinearLayoutLeft tvll_zhouqi;//收费周期
    TextViewLinearLayoutLeft tvll_qixian;//收费期限
    EditText etRemark;
    TextViewLinearLayoutLeft fyType;//费用类型 - 按抄表收费/固定收费
    TextView btnSubmit;//收费确认
    String roomId;
    /**
     * Base label of the submit button; a total is appended after a tab, and each update rebuilds
     * the label from this string rather than appending to the current text.
     */
    String defaultStr = "收费确认";

    /**
     * Formatted total, e.g. "（合计：89.25元)", rewritten whenever a fixed price is loaded or a reading
     * changes.
     */
    String totalPrice;

    /**
     * Standard returned for the selected type; null until a query returns one, and handler_submit
     * refuses to submit while it is null.
     */
    OtherFYInfo curInfo;//对应收费类型的信息
    /**
     * Tag of the chosen picker option, reused when re-querying after setup and when submitting.
     */
    String feeType;//当前收费类型 水电

    /**
     * Picker created by handle_selectedType; handle_feeType_enter dismisses it, so that handler
     * must only be reached after the picker was shown.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoufei);
        // Room whose standard is queried and charged; also passed to the setup screen.
        roomId = getIntent().getStringExtra("roomId");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the setup screen opened from queryFeeInfo; an OK result means a
        // standard may now exist, so the same fee type is queried again.
        if (RESULT_OK == resultCode) {
            if (requestCode == 0) {
                //设置了收费类型，重新请求该收费的标准数据
                queryFeeInfo(feeType);
            }
        }
    }

    private void initView() {
        mType = findViewById(R.id.tvll_type);
        btnSubmit = findViewById(R.id.btn_submit);

        initTitle("抄表收费");
    }

    public void handle_selectedType(View view) {
        dialog = createFeeTypeDialog(this);
    }

    /**
     * Reads the type from the clicked view's tag and updates the type label; a tag other than "1"
     * or "2" leaves the label unchanged but is still queried.
     */
    public void handle_feeType_enter(View view) {
        dialog.dismiss();
        feeType = (String) view.getTag();
        switch (feeType) {
            case "1":
                mType.setText("水费");
                break;
            case "2":
                mType.setText("电费");
                break;
        }
        queryFeeInfo(feeType);
    }

    /**
     * 查询房间指定收费类型的设置
     */
    public void queryFeeInfo(String type) {
        // The loading dialog is dismissed on every response. A 200 response is parsed into
        // curInfo; a null parse means no standard is set, so the user is offered the setup screen
        // and the form is left as it was. A 300 response only shows its message.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("type", type);
        startNetworkRequest("300009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        curInfo = stringToJsonObject(result, new TypeToken<OtherFYInfo>() {
                        }.getType());
                        if (curInfo == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShouFeiActivity.this)
                                    .setMessage("未设置该费用标准是否，是否前去设置")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ShouFeiActivity.this, ZuFeiSetActivity.class);
                                            intent.putExtra("roomId", roomId);
                                            // Code 0 makes onActivityResult re-query this fee type
                                            // once setup returns OK.
                                            startActivityForResult(intent, 0);
                                        }
                                    });
                            builder.create().show();
                            return;
                        }
                        fillData2UI(curInfo);
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Views are looked up here rather than in initView, so fields such as etRemark and etll_pro
     * stay null until a standard has been loaded once; a non-null curInfo means this has run. The
     * price, cycle and term views are display-only.
     */
    private void fillData2UI(OtherFYInfo fee) {
        // Resets the label so a total from a previously loaded type is not kept.
        btnSubmit.setText(defaultStr);
        etRemark = findViewById(R.id.et_remark);
        etll_chuoqujiage = findViewById(R.id.etll_chuoqujiage);
        etll_chuoqujiage.setEnable(false);
        etll_guding = findViewById(R.id.etll_guding);
        etll_guding.setEnable(false);
        etll_pro = findViewById(R.id.count_pro);
        etll_cur = findViewById(R.id.count_cur);
        tvll_zhouqi = findViewById(R.id.tvll_zhouqi);
        tvll_zhouqi.setEnabled(false);
        tvll_qixian = findViewById(R.id.tvll_qixian);
        tvll_qixian.setEnabled(false);

        fyType = findViewById(R.id.tvll_shoufeiType);

        tvll_zhouqi.setEnabled(false);

        // The unit follows the standard's type: per ton for 1, per degree (kWh) for 2.
        switch (fee.getType()) {
            case 1:
                etll_chuoqujiage.setUnit("元/吨");
                break;
            case 2:
                etll_chuoqujiage.setUnit("元/度");
                break;
        }
        findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);

        // Charge type "1" shows both reading fields and the unit price, and the total comes from
        // the readings; "2" shows only the fixed price, which is itself the total.
        switch (fee.getChargeType()) {
            case "1"://按抄表收费,由用户输入上次的抄表数和本次抄表数
                // Readings accept at most two decimals and values up to 99999999; one filter
                // instance serves both fields.
                MoneyInputFilter filter = new MoneyInputFilter();
                filter.setDecimalLength(2);
                filter.setMaxValue(99999999);
                etll_pro.setFilters(filter);
                etll_cur.setFilters(filter);
                initTextChangeWatch();

                etll_pro.setVisibility(View.VISIBLE);
                etll_cur.setVisibility(View.VISIBLE);
                etll_chuoqujiage.setVisibility(View.VISIBLE);
                etll_guding.setVisibility(View.GONE);
                fyType.setText("按抄表收费");
                //抄取价格
                if (fee.getPrice() != 0)
                    etll_chuoqujiage.setText(String.valueOf(fee.getPrice()));
                else
                    etll_chuoqujiage.setText("0");

                break;
            case "2"://固定收费
                etll_guding.setVisibility(View.VISIBLE);
                etll_chuoqujiage.setVisibility(View.GONE);
                etll_pro.setVisibility(View.GONE);
                etll_cur.setVisibility(View.GONE);

                fyType.setText("固定收费");

                if (fee.getPrice() != 0)
                    etll_guding.setText(String.valueOf(fee.getPrice()));
                else
                    etll_guding.setText("0");
                // The fixed price is the whole amount, so it is appended straight to the freshly
                // reset label.
                totalPrice = "（合计：" + fee.getPrice() + "元)";
                btnSubmit.setText(btnSubmit.getText() + "\t" + totalPrice);
                break;
        }

        // Cycle and term are only written when the standard has them, so empty values leave
        // whatever the views already show.
        if (!TextUtils.isEmpty(fee.getChargeCycle()))
            tvll_zhouqi.setText(fee.getChargeCycle());
        if (!TextUtils.isEmpty(fee.getChargeTerm()))
            tvll_qixian.setText(fee.getChargeTerm());
    }


    /**
     * 按抄表收费计算金额
     */
    private void initTextChangeWatch() {
        // Both watchers compute (current − previous) × unit price with BigDecimal, so decimal
        // readings multiply exactly. Example: previous 100, current 125.5 and price 3.5 give 25.5
        // × 3.5 = 89.25, shown as "收费确认\t（合计：89.25元)".
        etll_cur.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etll_pro.getText())) {
                    BigDecimal cur = new BigDecimal(s.toString());
                    BigDecimal pro = new BigDecimal(etll_pro.getText().toString());
                    // With either field empty, or a current reading below the previous one, the
                    // label keeps its last total and shows no negative amount.
                    if (cur.doubleValue() >= pro.doubleValue()) {
                        BigDecimal sub = cur.subtract(pro);
                        String totalPriceStr = sub.multiply(new BigDecimal(etll_chuoqujiage.getText())).toString();
                        totalPrice = "（合计：" + totalPriceStr + "元)";
                        btnSubmit.setText(defaultStr + "\t" + totalPrice);
                    }
                }
            }
        });
        etll_pro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Mirror of the watcher above, run on edits to the previous reading, so the total
                // updates whichever field changes last.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etll_cur.getText())) {
                    BigDecimal cur = new BigDecimal(etll_cur.getText().toString());
                    BigDecimal pro = new BigDecimal(s.toString());
                    if (cur.doubleValue() >= pro.doubleValue()) {
                        BigDecimal sub = cur.subtract(pro);
                        String totalPriceStr = sub.multiply(new BigDecimal(etll_chuoqujiage.getText())).toString();
                        totalPrice = "（合计：" + totalPriceStr + "元)";
                        btnSubmit.setText(defaultStr + "\t" + totalPrice);
                    }
                }
            }
        });
    }

    /**
     * Meter charges need both readings and send them as nowNum and lastNum; fixed charges send
     * only room, type and remark. A 200 response sets RESULT_OK and closes this screen.
     */
    public void handler_submit(View view) {
        if (curInfo == null) {
            toast("请选择收费类型");
        } else {
            Map<String, Object> map = new HashMap<>();
            String pro = etll_pro.getText();
            String cur = etll_cur.getText();
            // etRemark is set here because curInfo only becomes non-null in the branch that calls
            // fillData2UI.
            String remark = etRemark.getText().toString();

            if (TextUtils.equals("1", curInfo.getChargeType())) {
                if (TextUtils.isEmpty(pro)) {
                    toast("请输入上次抄表数");
                    return;
                }
                if (TextUtils.isEmpty(cur)) {
                    toast("请输入当前抄表数");
                    return;
                }

                map.put("nowNum", cur);
                map.put("lastNum", pro);
            }
            LoadDialog.show(this);
            map.put("roomId", roomId);
            // feeType is the picker tag, the same type curInfo was queried with.
            map.put("type", feeType);
            map.put("remark", remark);
            startNetworkRequest("300010", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle bundle = msg.getData();
                    LoadDialog.dismiss();
                    switch (msg.what) {
                        case 200:
                            toast(bundle.getString("msg"));
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 300:
                            toast(bundle.getString("msg"));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shows the dialog before returning it; the caller keeps the reference only so it can be
     * dismissed later.
     */
    public Dialog createFeeTypeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_feetype, null);

        Dialog dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }
}

/*
 * Lets the user set a room's rent fields and its extra fees (water, electricity and others), load
 * any fees already saved for the room and send them back to the server. onCreate reads the room
 * id, binds the views, then queries the saved fees, and each returned fee becomes a card in
 * llOther built by createOtherFY. Two SparseArrays keyed by fee type hold each card's view and its
 * OtherFYInfo, and curEditType records which card was clicked last, so dialog callbacks and
 * handle_shoufeiType_enter update that card. handler_submit walks the info map, reads each price
 * from the field that is visible, checks cycle and term, and sends the list.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.fee.DialogConfirmListener;
import com.zendetra.landlordmanage.activity.fee.SelectedFeeTypeDialog;
import com.zendetra.landlordmanage.activity.fee.SelectedOtherZhouQiDialog;
import com.zendetra.landlordmanage.activity.fee.SelectedZhiFuTypeDialog;
import com.zendetra.landlordmanage.activity.fee.SelectedZhouQiDialog;
import com.zendetra.landlordmanage.bean.OtherFYInfo;
import com.zendetra.landlordmanage.bean.ZuJinInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DialogUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置租费界面
 */
public class ZuFeiSetActivity extends BaseActivity {

    /**
     * Kept as a field because its confirm callback reads getFeeListCount() from it to decide
     * whether the add button stays visible.
     */
    SelectedFeeTypeDialog mSelectedFeeTypeDialog;
    EditTextLinearLayout etll_yajin;
    EditTextLinearLayout etll_zujin;
    TextViewLinearLayoutLeft tvll_zhifuType;
    TextViewLinearLayoutLeft tvll_startData;
    TextViewLinearLayoutLeft tvll_lastData;
    LinearLayout llOther;
    TextView btn_add;

    /**
     * Card views keyed by fee type (1 to 6 per the title switch in createOtherFY); every add and
     * remove changes this map and fyInfoMap together, because submit and editRequestFocus look up
     * a view by a key taken from fyInfoMap.
     */
    SparseArray<View> otherFyMap;
    SparseArray<OtherFYInfo> fyInfoMap;
    /**
     * Holds the charge-type dialog created when a card's type row is clicked;
     * handle_shoufeiType_enter dismisses it, so that method must only run after such a click has
     * set it.
     */
    Dialog mZhouQiDialog;
    String shuiFeeId, dianFeeId;
    String roomId;
    /**
     * Set to true in queryFeeSetting when the server returns at least one saved fee.
     */
    boolean saveEdit; //是否是编辑
    /**
     * Fee type of the card whose control was clicked last; the dialog callbacks and
     * handle_shoufeiType_enter find the card through this value when they run, not through the fee
     * they were opened for.
     */
    private int curEditType;//当前编辑的其他收费类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zufei_set);
        // getStringExtra gives null when the extra is absent, and that null is then sent with both
        // requests.
        roomId = getIntent().getStringExtra("roomId");
        // Views and maps must exist before the query, since its response handler adds cards to
        // llOther and the maps.
        initview();
        queryFeeSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the dialog and the view and info references the maps hold once the screen is gone.
        mZhouQiDialog = null;
        otherFyMap.clear();
        otherFyMap = null;
        fyInfoMap.clear();
        fyInfoMap = null;
    }

    private void initview() {
        initTitle("设置租费");
        etll_yajin = (EditTextLinearLayout) findViewById(R.id.etll_yajin);
        etll_zujin = (EditTextLinearLayout) findViewById(R.id.etll_zujin);
        tvll_zhifuType = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_zhifuType);
        tvll_startData = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_startData);
        tvll_lastData = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_lastData);

        // Every change to the deposit field copies the same text into the rent field.
        etll_yajin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etll_zujin.setText(s.toString());
            }
        });

        llOther = (LinearLayout) findViewById(R.id.other_shoufei);
        btn_add = (TextView) findViewById(R.id.btn_add);

        // Capacity of six matches the six fee types named in createOtherFY.
        otherFyMap = new SparseArray<>(6);
        fyInfoMap = new SparseArray<>(6);
    }

    /**
     * 创建租费
     *
     * @param fee 租费信息
     */
    private View createOtherFY(OtherFYInfo fee) {
        // Builds one fee card, registers its info and view under fee.getType() and returns the
        // view; the caller must add it to llOther itself.
        fyInfoMap.append(fee.getType(), fee);
        // Inflated without a parent, so the layout params come from the caller's addView.
        View fyRoot = LayoutInflater.from(this).inflate(R.layout.layout_other_feiyong, null);
        fyRoot.setTag(fee.getType());
        TextView title = (TextView) fyRoot.findViewById(R.id.title);
        EditTextLinearLayout etll_chuoqujiage = (EditTextLinearLayout) fyRoot.findViewById(R.id.etll_chuoqujiage);
        etll_chuoqujiage.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        EditTextLinearLayout etll_guding = (EditTextLinearLayout) fyRoot.findViewById(R.id.etll_guding);
        etll_guding.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextViewLinearLayoutLeft tvll_zhouqi = (TextViewLinearLayoutLeft) fyRoot.findViewById(R.id.tvll_zhouqi);
        TextViewLinearLayoutLeft tvll_qixian = (TextViewLinearLayoutLeft) fyRoot.findViewById(R.id.tvll_qixian);
        TextViewLinearLayoutLeft fyType = (TextViewLinearLayoutLeft) fyRoot.findViewById(R.id.tvll_shoufeiType);
        // This label stays if the charge type is neither "1" nor "2", and both price fields then
        // keep their layout visibility; the charge type must not be null, because a switch on a
        // String throws on null.
        fyType.setText("固定收费");
        switch (fee.getChargeType()) {
            case "2"://固定收费
                etll_guding.setVisibility(View.VISIBLE);
                etll_chuoqujiage.setVisibility(View.GONE);
                fyType.setText("固定收费");
                // A price of 0 leaves the field blank, so a stored 0.0 shows as empty and must be
                // typed again before submit.
                if (fee.getPrice() != 0) //价格
                    etll_guding.setText(String.valueOf(fee.getPrice()));
                break;
            case "1"://抄表收费
                etll_chuoqujiage.setVisibility(View.VISIBLE);
                etll_guding.setVisibility(View.GONE);
                fyType.setText("按抄表收费");
                if (fee.getPrice() != 0) //价格
                    etll_chuoqujiage.setText(String.valueOf(fee.getPrice()));
                break;
        }

        // Cycle and term replace the layout's text only when non-empty, so a new fee keeps the
        // row's default text while its info stays empty until a dialog fills it.
        if (!TextUtils.isEmpty(fee.getChargeCycle())) {
            tvll_zhouqi.setText(fee.getChargeCycle());
        }
        if (!TextUtils.isEmpty(fee.getChargeTerm())) {
            tvll_qixian.setText(fee.getChargeTerm());
        }
        // Delete removes the card from the layout and both maps; the add button is hidden only if
        // six cards still remain after the removal.
        fyRoot.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curEditType = fee.getType();
                llOther.removeView(otherFyMap.get(curEditType));
                otherFyMap.delete(fee.getType());
                fyInfoMap.delete(fee.getType());
                if (llOther.getChildCount() == 6) {
                    btn_add.setVisibility(View.GONE);
                } else {
                    btn_add.setVisibility(View.VISIBLE);
                }
            }
        });
        fyType.setOnClickListener(new View.OnClickListener() {//收费类型
            @Override
            public void onClick(View v) {
                // Recorded so handle_shoufeiType_enter, called when a type is chosen in this
                // dialog, knows which card to change.
                curEditType = fee.getType();
                mZhouQiDialog = DialogUtil.createShouFeiTypeDialog(ZuFeiSetActivity.this);
            }
        });
        tvll_zhouqi.setOnClickListener(new View.OnClickListener() {//收费周期
            @Override
            public void onClick(View v) {
                curEditType = fee.getType();
                SelectedOtherZhouQiDialog zhiFuTypeDialog = SelectedOtherZhouQiDialog.newInstance();
                zhiFuTypeDialog.show(getSupportFragmentManager(), "O_zhouqi");
                zhiFuTypeDialog.setListener(new DialogConfirmListener() {
                    @Override
                    public void confirm(Object result) {
                        // Every comma is stripped from the picked text, e.g. "a,b" becomes "ab",
                        // and the same string goes to the label and to the info that submit
                        // checks.
                        String resultStr = ((String) result).replace(",", "");
                        TextViewLinearLayoutLeft textView = (TextViewLinearLayoutLeft) otherFyMap.get(curEditType).findViewById(R.id.tvll_zhouqi);
                        textView.setText(resultStr);

                        OtherFYInfo otherFYInfo = fyInfoMap.get(curEditType);
                        otherFYInfo.setChargeCycle(resultStr);
                    }
                });
            }
        });
        tvll_qixian.setOnClickListener(new View.OnClickListener() {//收费期限
            @Override
            public void onClick(View v) {
                curEditType = fee.getType();
                SelectedZhouQiDialog selectedZhouQiDialog = SelectedZhouQiDialog.newInstance();
                selectedZhouQiDialog.show(getSupportFragmentManager(), "O_zhouqi");
                selectedZhouQiDialog.setListener(new DialogConfirmListener() {
                    @Override
                    public void confirm(Object result) {
                        // The picked value gets the suffix "日", e.g. "5" becomes "5日", and is
                        // stored with that suffix in both the view and the info.
                        String resultStr = (String) result + "日";
                        TextViewLinearLayoutLeft textView = (TextViewLinearLayoutLeft) otherFyMap.get(curEditType).findViewById(R.id.tvll_qixian);
                        textView.setText(resultStr);

                        OtherFYInfo otherFYInfo = fyInfoMap.get(curEditType);
                        otherFYInfo.setChargeTerm(resultStr);
                    }
                });
            }
        });

        // Only water, electricity and gas set a unit for the metered price; the other types keep
        // the layout's default unit.
        switch (fee.getType()) {
            case 1:
                title.setText("水费");
                etll_chuoqujiage.setUnit("元/吨");
                break;
            case 2:
                title.setText("电费");
                etll_chuoqujiage.setUnit("元/度");
                break;
            case 3:
                title.setText("网费");
                break;
            case 4:
                title.setText("物业费");
                break;
            case 5:
                title.setText("燃气费");
                etll_chuoqujiage.setUnit("元/立方");
                break;
            case 6:
                title.setText("垃圾处理费");
                break;
        }

        // Registered last, after all listeners are set, under the same key as the info added at
        // the top.
        otherFyMap.append(fee.getType(), fyRoot);
        return fyRoot;
    }

    /**
     * 收费类型选择确认
     *
     * @param view 控件
     */
    public void handle_shoufeiType_enter(View view) {
        // The clicked view's tag holds the charge type as a string, "2" for fixed and "1" for
        // metered; it is saved on the info even if it matches neither case.
        String tag = (String) view.getTag();
        View fyRoot = otherFyMap.get(curEditType);

        OtherFYInfo otherFYInfo = fyInfoMap.get(curEditType);
        otherFYInfo.setChargeType(tag);
        // Only the visibility changes; text typed in the now-hidden field stays, and submit reads
        // only the field that matches the charge type.
        switch (tag) {
            case "2":
                ((TextViewLinearLayoutLeft) fyRoot.findViewById(R.id.tvll_shoufeiType)).setText("固定收费");
                fyRoot.findViewById(R.id.etll_guding).setVisibility(View.VISIBLE);
                fyRoot.findViewById(R.id.etll_chuoqujiage).setVisibility(View.GONE);
                break;
            case "1":
                ((TextViewLinearLayoutLeft) fyRoot.findViewById(R.id.tvll_shoufeiType)).setText("按抄表收费");
                fyRoot.findViewById(R.id.etll_guding).setVisibility(View.GONE);
                fyRoot.findViewById(R.id.etll_chuoqujiage).setVisibility(View.VISIBLE);
                break;
        }
        // mZhouQiDialog was set by the type-row click in createOtherFY.
        mZhouQiDialog.dismiss();
    }

    public void handler_zhifuType(View v) {
        SelectedZhiFuTypeDialog zhiFuTypeDialog = SelectedZhiFuTypeDialog.newInstance();
        zhiFuTypeDialog.show(getSupportFragmentManager(), "zhifu");
        zhiFuTypeDialog.setListener(new DialogConfirmListener() {
            @Override
            public void confirm(Object result) {
                // The payment type lives only in this view; submit does not put it into ZuJinInfo.
                tvll_zhifuType.setText((String) result);
            }
        });
    }

    public void handle_start(View v) {
        DatePicker datePicker = DialogUtil.createDateDialog(this, 0, 0, 0, DialogUtil.DATE_MODE_NORMAL);
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Year, month and day strings from the picker are joined with hyphens in that
                // order.
                tvll_startData.setText(new StringBuilder().append(year).append("-")
                        .append(month).append("-")
                        .append(day).toString());
            }
        });

    }

    public void handle_end(View v) {
        // Reuses the fee-term picker, so the end value is shown with the same "日" suffix.
        SelectedZhouQiDialog zhiFuTypeDialog = SelectedZhouQiDialog.newInstance();
        zhiFuTypeDialog.show(getSupportFragmentManager(), "zhouqi");
        zhiFuTypeDialog.setListener(new DialogConfirmListener() {
            @Override
            public void confirm(Object result) {
                String resultStr = (String) result;
                tvll_lastData.setText(resultStr + "日");
            }
        });
    }

    public void handler_addOtherFY(View v) {
        // The current fees are passed to the dialog so it can show which types already have a
        // card.
        ArrayList<OtherFYInfo> arrayList = new ArrayList<>();
        for (int i = 0; i < fyInfoMap.size(); i++) {
            arrayList.add(fyInfoMap.valueAt(i));
        }
        mSelectedFeeTypeDialog = SelectedFeeTypeDialog.newInstance(arrayList);
        mSelectedFeeTypeDialog.show(getSupportFragmentManager(), "fee");
        mSelectedFeeTypeDialog.setListener(new DialogConfirmListener() {
            @Override
            public void confirm(Object result) {
                List<OtherFYInfo> list = (List<OtherFYInfo>) result;
                for (OtherFYInfo fee : list) {
                    // Adds a card for each selected type that has none, removes the card of each
                    // unselected type that has one, and leaves every other entry as it is.
                    if (fyInfoMap.get(fee.getType()) == null && fee.isSelected()) {
                        // topMargin spaces the cards; index -1 appends the card after the existing
                        // ones.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp10);
                        llOther.addView(createOtherFY(fee), -1, layoutParams);
                    } else if (!fee.isSelected() && fyInfoMap.get(fee.getType()) != null) {
                        llOther.removeView(otherFyMap.get(fee.getType()));
                        otherFyMap.remove(fee.getType());
                        fyInfoMap.remove(fee.getType());
                    }
                }

                // Hides the add button once the number of cards equals the dialog's number of fee
                // types.
                if (llOther.getChildCount() == mSelectedFeeTypeDialog.getFeeListCount()) {
                    btn_add.setVisibility(View.GONE);
                } else {
                    btn_add.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 提交
     */
    public void handler_submit(View view) {
        // Checks fees in ascending type order, because SparseArray keeps its keys sorted; the
        // first failed check shows a toast and returns, so nothing is sent. The request carries
        // only the room id and the extra-fee list.
        ZuJinInfo zuJinInfo = new ZuJinInfo();
        zuJinInfo.setRoomId(roomId);

        List<OtherFYInfo> others = new ArrayList<>();
        OtherFYInfo other;
        View rootV;
        for (int i = 0; i < fyInfoMap.size(); i++) {
            int key = fyInfoMap.keyAt(i);
            other = fyInfoMap.get(key);
            rootV = otherFyMap.get(key);
            // A fee whose charge type is neither "1" nor "2" skips the price read and keeps the
            // price it already had.
            if (TextUtils.equals("2", other.getChargeType())) {//固定收费 价格
                EditTextLinearLayout gdfy = (EditTextLinearLayout) rootV.findViewById(R.id.etll_guding);
                String gdfyStr = gdfy.getText();
                if (TextUtils.isEmpty(gdfyStr)) {
                    toast("请输入" + other.getTypeName() + "固定费用");
                    editRequestFocus(key, R.id.etll_guding);
                    return;
                } else {
                    try {
                        // Text such as "12.5" becomes 12.5, while text like "." or "abc" throws
                        // and is handled the same way as an empty field.
                        other.setPrice(Double.parseDouble(gdfyStr));
                    } catch (NumberFormatException e) {
                        toast("请输入" + other.getTypeName() + "固定费用");
                        editRequestFocus(key, R.id.etll_guding);
                        return;
                    }
                }
            } else if (TextUtils.equals("1", other.getChargeType())) {//抄表收费//价格
                EditTextLinearLayout dwjg = (EditTextLinearLayout) rootV.findViewById(R.id.etll_chuoqujiage);
                String dwjgStr = dwjg.getText();
                if (TextUtils.isEmpty(dwjgStr)) {
                    toast("请输入" + other.getTypeName() + "收取价格");
                    editRequestFocus(key, R.id.etll_chuoqujiage);
                    return;
                } else {
                    try {
                        other.setPrice(Double.parseDouble(dwjgStr));
                    } catch (NumberFormatException e) {
                        toast("请输入" + other.getTypeName() + "收取价格");
                        editRequestFocus(key, R.id.etll_chuoqujiage);
                        return;
                    }
                }
            }

            //周期
            if (TextUtils.isEmpty(other.getChargeCycle())) {
                toast("请选择" + other.getTypeName() + "收费周期");
                return;
            }
            //期限
            if (TextUtils.isEmpty(other.getChargeTerm())) {
                toast("请选择" + other.getTypeName() + "收费期限");
                return;
            }
            others.add(other);
        }
        zuJinInfo.setQtfy(others);

        Log.w("ZUJIN", "提交 = " + zuJinInfo.toString());
        // Shows how many extra fees passed the checks before the request starts.
        toast("提交:" + others.size() + "个");

        requestAddFee(zuJinInfo);
    }

    /**
     * Focuses a price field inside the card of the given type; the type must have a view in
     * otherFyMap.
     */
    private void editRequestFocus(int type, @IdRes int viewID) {
        View root = otherFyMap.get(type);
        EditTextLinearLayout edit = (EditTextLinearLayout) root.findViewById(viewID);
        edit.requestFocus2Edit();
    }

    private void requestAddFee(final ZuJinInfo zuJinInfo) {
        // The loading dialog is closed in the handler whatever code comes back.
        LoadDialog.show(this);
        startNetworkRequest("300008", zuJinInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                // 200 shows the server message and closes the screen with RESULT_OK so the caller
                // can refresh; 300 only shows the message; any other code only closes the loading
                // dialog.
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

    /**
     * 获取房间租费配置
     */
    private void queryFeeSetting() {
        // Asks for the room's saved fees; the result is a JSON list of OtherFYInfo.
        LoadDialog.show(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        startNetworkRequest("300012", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<OtherFYInfo> zuJinInfo = (List<OtherFYInfo>) BaseActivity.stringToJsonObject(result, new TypeToken<List<OtherFYInfo>>() {
                        }.getType());
                        // A null or empty list leaves the page with no cards and saveEdit false.
                        if (zuJinInfo != null && zuJinInfo.size() > 0) {
                            saveEdit = true;
                            fillData2UI(zuJinInfo);
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Adds one card per saved fee; a type repeated in the list adds a second card while both maps
     * keep only the later one.
     */
    private void fillData2UI(List<OtherFYInfo> infos) {
        for (OtherFYInfo info : infos) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp10);
            llOther.addView(createOtherFY(info), -1, layoutParams);
        }
        // Six cards means every fee type already has one, so the add button is hidden.
        if (llOther.getChildCount() == 6) {
            btn_add.setVisibility(View.GONE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
        }
    }
}

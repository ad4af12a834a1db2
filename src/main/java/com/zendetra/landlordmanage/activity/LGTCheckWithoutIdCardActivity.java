/*
 * Looks up a residence registration when the ID number is not known, using a typed name, a birth
 * date from a date picker and an account picked on LGTSelectAccountActivity. onCheckEvent checks
 * the three inputs, then sends them as request 007013 through startNetworkRequest. Its Handler
 * gets either status 200 with a JSON result or status 300 with a message. A parsed LGTCheckInBean
 * is summarised by getHintText in a dialog that can open LGTCheckInActivity for viewing only; a
 * null bean gives a not-registered dialog. The picked PeopleAccountBean is shared by the result
 * callback, onResetEvent and onCheckEvent.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 居住证登记_查询_身份号码不清楚
 */

public class LGTCheckWithoutIdCardActivity extends BaseActivity {
    private Activity mContext;
    /**
     * Account returned by the selection screen. It is null until one is picked and again after a
     * reset, and onCheckEvent sends no request while it is null.
     */
    private PeopleAccountBean bean;
    /**
     * TextView that started the account selection, kept so onActivityResult knows where to show
     * the picked name.
     */
    private TextView currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgt_check_without_id_card);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from onSelectPeopleAccountEvent together with result code 1 is
        // handled; any other pair leaves bean and the views unchanged.
        if (requestCode == 1 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The "data" extra becomes the current account; its getCode() is later sent as
                // hksx.
                bean = (PeopleAccountBean) bundle.get("data");
                currentView.setText(bean.getName());
            }
        }
    }

    private void getIntentData() {
        Bundle data = getIntent().getExtras();

    }

    private void initView() {
        initTitle("身份号码不清楚");
    }

    /**
     * Presets the picker from the clicked view's text when that text holds a dash, reading three
     * dash-separated integers as year, month and day.
     */
    public void onShowDateDialogEvent(View view) {
        String dateStr = ((TextView) view).getText().toString();
        // Text with a dash is expected to split into three numeric parts; text without one opens
        // the picker with no preset.
        if (dateStr.contains("-")) {
            String[] date = dateStr.split("-");
            createDateDialog(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        } else {
            createDateDialog();
        }
        datePickerDialog.show();
        // 选择日期后回调
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                ((TextView) view).setText(year + "-" + month + "-" + day);
                // The tag joins the picked parts with no separator, so it has the digits of the
                // shown text without the dashes; onCheckEvent sends this tag, not the text, as
                // csrqstr.
                view.setTag(year + month + day);
            }
        });
    }

    /**
     * Request code 1 ties this launch to the branch in onActivityResult that stores the picked
     * account.
     */
    public void onSelectPeopleAccountEvent(View view) {
        currentView = (TextView) view;
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectAccountActivity.class);
        startActivityForResult(intent, 1);
    }

    public void onResetEvent(View view) {
        bean = null;
        ((EditText)findViewById(R.id.et_name)).setText("");
        ((TextView)findViewById(R.id.tv_birthday)).setText("");
        // The tag is cleared as well as the text because onCheckEvent checks the tag, so the birth
        // date must be picked again after a reset.
        findViewById(R.id.tv_birthday).setTag("");
        ((TextView)findViewById(R.id.tv_account)).setText("");
    }

    /**
     * Checks the name, then the birthday tag, then the account; the first check that fails shows a
     * toast and returns before the loading dialog opens.
     */
    public void onCheckEvent(View view) {
        String name = ((EditText)findViewById(R.id.et_name)).getText().toString();
        if (StringUtils.isBlank(name)) {
            toast("请输入姓名");
            return;
        }
        String birthday = (String) findViewById(R.id.tv_birthday).getTag();
        if (StringUtils.isBlank(birthday)) {
            toast("请选择出生日期");
            return;
        }
        if (null == bean) {
            toast("请选择户口省县");
            return;
        }
        // The loading dialog is dismissed at the start of the handler, whatever status arrives.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("xm", name);
        map.put("hksx", bean.getCode());
        map.put("csrqstr", birthday);
        startNetworkRequest("007013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                // Only 200 and 300 are handled; any other status just closes the loading dialog.
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // 将字符串转为LGTCheckInBean实体
                        final LGTCheckInBean lgtCheckInBean = (LGTCheckInBean) stringToJsonObject(result,
                                new TypeToken<LGTCheckInBean>() {
                                }.getType());
                        // A null bean after parsing is treated as no registration record for this
                        // person.
                        if (null != lgtCheckInBean) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("查验结果")
                                    .setMessage(getHintText(lgtCheckInBean))
                                    .setPositiveButton("查看详细", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, LGTCheckInActivity.class);
                                            intent.putExtra("CHECK_IN_DATA", lgtCheckInBean);
                                            // OPERATION_LOOK opens the detail page for viewing
                                            // only, with no house or room data.
                                            intent.putExtra("OPERATION_LOOK", true);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("查验结果")
                                    .setMessage("此人未办理居住登记。")
                                    .setPositiveButton("关闭", null)
                                    .show();
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * Builds the summary text for the dialog. For getDjrq and getDqrq only the part before the
     * first space is kept, so a value "A B" shows as "A". The address, work place and expiry parts
     * are added only when they are not blank.
     */
    private CharSequence getHintText(LGTCheckInBean lgtCheckInBean) {
        String text = "此人已于  " + lgtCheckInBean.getDjrq().split(" ")[0];
        if (StringUtils.isNotBlank(lgtCheckInBean.getZzdz())) {
            text += "在  " + lgtCheckInBean.getZzdz() + "  办理了居住登记";
        } else {
            text += "  办理了居住登记";
        }
        if (StringUtils.isNotBlank(lgtCheckInBean.getGzcs())) {
            text += ",工作单位：" + lgtCheckInBean.getGzcs();
        }
        if (StringUtils.isNotBlank(lgtCheckInBean.getDqrq())) {
            text += "  ,有效期至  " + lgtCheckInBean.getDqrq().split(" ")[0];
        }
        // If either getZxrq or getZxyy is not blank, a Spanned with a red note is returned in
        // place of the closing full stop; otherwise a plain String is returned.
        if (StringUtils.isNotBlank(lgtCheckInBean.getZxrq()) || StringUtils.isNotBlank(lgtCheckInBean.getZxyy())) {
            return TextUtils.concat(text, Html.fromHtml("  ,<font color='#ff0000'>备注:已注销。</font>"));
        } else {
            text += "  。";
        }
        return text;
    }
}

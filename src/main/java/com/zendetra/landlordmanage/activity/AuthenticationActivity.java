/*
 * Collects a user's name, id card number and phone number for real-name verification and submits
 * them with request "100005". onCreate registers the activity with BaseApplication and reads the
 * USER bean and the FORM_REGISTER flag from the intent. It then calls initView, which prefills the
 * phone and attaches an id-card watcher that fills in birthday and sex from the number. On success
 * the returned user is merged into the application's user and saved as JSON in preferences under
 * "data"/"user". The screen then either opens LandlordTabActivity (when it was reached from
 * registration) or simply finishes; backing out clears the stored user instead.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity extends BaseActivity {
    /**
     * Intent extra keys: USER carries a serializable UserBean, which initView and onSubmitEvent
     * both dereference; FORM_REGISTER marks arrival from registration and decides where a
     * successful submit leads.
     */
    public static final String USER = "USER";
    public static final String FORM_REGISTER = "FORM_REGISTER";
    private UserBean user;
    /**
     * Holds the sex field that opened the sex dialog, so onSelectSexEvent knows which view to
     * update.
     */
    private TextView currentView;
    private Activity mContext;
    /**
     * Defaults to false when the extra is absent, in which case a successful submit only finishes
     * with result 1.
     */
    private boolean isFormRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, user stays null and initView fails at user.getMobile(), so callers must
        // always pass USER.
        if (bundle != null) {
            user = (UserBean) bundle.getSerializable(USER);
            isFormRegister = bundle.getBoolean(FORM_REGISTER, false);
        }
    }

    private void initView() {
        initTitle("实名认证");
        final EditText editText = findViewById(R.id.et_phone);
        editText.setText(user.getMobile());
        // A mobile number of exactly 11 characters is locked as already known; an empty mobile, or
        // one of any other length, stays editable.
        if (!TextUtils.isEmpty(user.getMobile()) && user.getMobile().length() == 11) {
            editText.setEnabled(false);
        }
        ((EditText) findViewById(R.id.et_id_card)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher runs on every edit but acts only when the text is exactly 18
                // characters long; shorter or longer input is ignored, so the derived fields keep
                // their last values.
                if (s.length() == 18) {
                    IdCardValidator idcardValidator = new IdCardValidator();
                    //验证身份证是否有效
                    boolean isValidate = idcardValidator.isValidatedAllIdcard(s.toString());

                    if (!isValidate) {
                        toast("身份证输入有误");
                    } else {
                        // The birth date is read from characters 6 to 13 as yyyyMMdd: if those
                        // characters are 19900307, the field shows "1990-03-07" and uses it as its
                        // tag.
                        String year = s.subSequence(6, 10).toString();
                        String month = s.subSequence(10, 12).toString();
                        String day = s.subSequence(12, 14).toString();
                        ((TextView) findViewById(R.id.tv_birthday)).setText(year + "-" + month + "-" + day);
                        findViewById(R.id.tv_birthday).setTag(year + "-" + month + "-" + day);
                        // The parity of the 17th character selects the sex: an odd digit gives
                        // male with tag "1" and an even digit gives female with tag "2", so '3'
                        // yields male.
                        int num = Integer.parseInt(s.charAt(16) + "");
                        if (num % 2 == 0) {
                            ((TextView) findViewById(R.id.tv_sex)).setText("女");
                            findViewById(R.id.tv_sex).setTag("2");
                        } else {
                            ((TextView) findViewById(R.id.tv_sex)).setText("男");
                            findViewById(R.id.tv_sex).setTag("1");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This runs once during setup, before any tap can reach onShowSelectSexDialogEvent, which
        // shows showSelectSexDialog.
        createSelectSexDialog();
    }

    @Override
    public void handler_back(View v) {
        // Leaving this screen drops the current user both in memory and in preferences, where the
        // stored JSON is replaced by "", and returns result code 0 to the caller.
        BaseApplication.getInstance().setUser(null);
        SharedPreferenceUtils.saveString(mContext, "data", "user", "");
        setResult(0);
        finish();
    }

    public void onShowDateDialogEvent(final View view) {
        String dateStr = ((TextView) view).getText().toString();
        // Text containing a dash is parsed as year-month-day, the form written by the id watcher
        // and by the picker. For example, "1990-03-07" opens the picker at 1990, 3, 7; text
        // without a dash opens the picker at its default date.
        if (dateStr.contains("-")) {
            String[] date = dateStr.split("-");
            createDateDialog(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        } else {
            createDateDialog();
        }
        datePickerDialog.show();
        // The picked date is written as both the text and the tag in the same year-month-day form,
        // so reopening the picker starts from that date.
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                ((TextView) view).setText(year + "-" + month + "-" + day);
                view.setTag(year + "-" + month + "-" + day);
            }
        });
    }

    public void onShowSelectSexDialogEvent(View view) {
        showSelectSexDialog.show();
        currentView = (TextView) view;
    }

    public void onSelectSexEvent(View view) {
        String tag = (String) view.getTag();
        showSelectSexDialog.dismiss();
        // Only the tag "1" maps to male; any other tag, including null, yields female with tag
        // "2".
        if ("1".equals(tag)) {
            currentView.setText("男");
            currentView.setTag("1");
        } else {
            currentView.setText("女");
            currentView.setTag("2");
        }
    }

    public void onSubmitEvent(View view) {
        String idCard = ((EditText) findViewById(R.id.et_id_card)).getText().toString();
        // The checks run in the order id card, name, phone. The first one that fails shows its
        // message and stops the method, so nothing is sent until all of them pass; the phone must
        // be exactly 11 characters long.
        if (StringUtils.isBlank(idCard)) {
            toast("请输入身份证号码");
            return;
        }
        IdCardValidator idcardValidator = new IdCardValidator();
        //验证身份证是否有效
        boolean isValidate = idcardValidator.isValidatedAllIdcard(idCard);
        if (!isValidate) {
            toast("身份证输入有误");
            return;
        }
        final String name = ((EditText) findViewById(R.id.et_name)).getText().toString();
        if (StringUtils.isBlank(name)) {
            toast("请输入姓名");
            return;
        }
        final String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString();
        if (StringUtils.isBlank(phone)) {
            toast("请输入手机号码");
            return;
        }
        if (phone.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        // Only these four values are sent, so the birthday and sex shown on screen are not part of
        // the request.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("idCard", idCard);
        map.put("mobile", phone);
        // userId falls back to the bean's id when userId is empty.
        map.put("userId", TextUtils.isEmpty(user.getUserId()) ? user.getId() : user.getUserId());
        LoadDialog.show(this);
        startNetworkRequest("100005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
                        }.getType());
                        // When the application already holds a user, the returned fields are
                        // copied onto that same object and userType is forced to 1. Otherwise the
                        // parsed bean is used as returned, with its userType left unchanged.
                        UserBean userBean = BaseApplication.getInstance().getUser_2();
                        if (userBean != null) {
                            userBean.setId(user.getId());
                            userBean.setName(user.getName());
                            userBean.setIdCard(user.getIdCard());
                            userBean.setMobile(user.getMobile());
                            userBean.setSex(user.getSex());
                            userBean.setBirthDay(user.getBirthDay());
                            userBean.setUserName(user.getUserName());
                            userBean.setUserId(user.getUserId());
                            userBean.setBirthTime(user.getBirthTime());
                            userBean.setSexMsg(user.getSexMsg());
                            userBean.setUserGuid(user.getUserGuid());
                            userBean.setUserType(1);
                        } else {
                            userBean = user;
                        }
                        // The merged user is written both to preferences and to the application,
                        // so the two hold the same state after verification.
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                        BaseApplication.getInstance().setUser(userBean);
                        // When the screen was reached from registration, the main tab screen opens
                        // and RESULT_OK is returned; otherwise result 1 is returned and the screen
                        // closes.
                        if (isFormRegister) {
                            toast("注册成功");
                            startActivity(new Intent(mContext, LandlordTabActivity.class));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            toast("实名认证成功");
                            setResult(1);
                            finish();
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
     * Logs in through request "100001", sending the user's mobile as both mobile and userName
     * together with this device's unique id. On success the device token and userType 1 are set on
     * the local copy before it is stored, and the main tab screen opens.
     */
    private void gotoLogin(UserBean user) {
        Map<String, String> map = new HashMap<>();
        final String deviceToken = DeviceUtils.getUniqueId(mContext);
        map.put("mobile", user.getMobile());
        map.put("userName", user.getMobile());
        map.put("deviceToken", deviceToken);
        LoadDialog.show(mContext);
        startNetworkRequest("100001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
                        }.getType());
                        user.setDeviceToken(deviceToken);  //本地
                        user.setUserType(1);  //本地
                        BaseApplication.getInstance().setUser(user);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(user).toString());
                        startActivity(new Intent(mContext, LandlordTabActivity.class));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

}

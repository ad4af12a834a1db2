/*
 * Fills and locks the first page of a check-in form: identity number, name, alias, birthday, sex,
 * nation, household account area, addresses, phone and unit. Data arrives three ways:
 * setCheckInDataAndShow copies a stored LGTCheckInBean, fillScanData merges a scanned SidContent,
 * and the small setters fill single fields. All of them need onCreateView to have run first,
 * because they look views up in the inflated layout. A text watcher on the identity number derives
 * the birthday once 18 characters are present. Coded fields are resolved to display names through
 * lists cached in shared preferences and fetched on a worker thread when missing, and each match
 * is recorded in the caller's typeDataMap.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.List;
import java.util.Map;

public class LGTCheckIn1Fragment extends LGTBaseFragment {

    /**
     * Root of the inflated layout. Every method looks its fields up here, so it is null until
     * onCreateView runs.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_1, null);
        initView();
        return view;
    }

    private void initView() {

        final EditText idCard = (EditText) view.findViewById(R.id.et_registrar_id_card);
        idCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This runs on every edit, but only a value of exactly 18 characters is checked.
                // Shorter partial input never raises the error toast, and a longer value is
                // ignored.
                if (charSequence.length() == 18) {
                    IdCardValidator idcardValidator = new IdCardValidator();

                    // A failed check only shows a toast, and the birthday field keeps whatever it
                    // held before.
                    if (!idcardValidator.isValidatedAllIdcard(charSequence.toString())) {
                        Toast.makeText(getContext(), "身份证输入有误", Toast.LENGTH_LONG).show();
                    } else {
                        // 从身份证号中截取出生日期
                        String year = charSequence.subSequence(6, 10).toString();
                        String month = charSequence.subSequence(10, 12).toString();
                        String day = charSequence.subSequence(12, 14).toString();
                        ((TextView) view.findViewById(R.id.tv_registrar_birthday)).setText(year + "-" + month + "-" + day);
                        // The text shows yyyy-MM-dd, while the tag holds the same date plus "
                        // 00:00:00". For characters 6 to 13 reading yyyyMMdd, the tag becomes
                        // "yyyy-MM-dd 00:00:00", the same form that setCheckInDataAndShow stores
                        // from getCsrq.
                        view.findViewById(R.id.tv_registrar_birthday).setTag(year + "-" + month + "-" + day + " 00:00:00");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化地址显示信息
     *
     * @param address 地址
     */
    public void setAddress(String address) {
        ((TextView) view.findViewById(R.id.tv_registrar_current_address)).setText(address);
    }

    /**
     * 初始化身份证显示信息
     *
     * @param idCard 身份证号
     */
    public void setIdCard(String idCard) {
        ((EditText) view.findViewById(R.id.et_registrar_id_card)).setText(idCard);
    }

    /**
     * Setting the identity number text fires the watcher above, which fills the birthday from the
     * number. The getCsrq block then overwrites it, so a stored birthday wins over the derived
     * one.
     */
    public void setCheckInDataAndShow(LGTCheckInBean data, Map<String, Object> typeDataMap) {
        IdCardValidator idcardValidator = new IdCardValidator();
        // An invalid stored number is not written, so the field keeps its previous text and only a
        // toast is shown.
        if (idcardValidator.isValidatedAllIdcard(data.getSfzh())) {
            ((EditText) view.findViewById(R.id.et_registrar_id_card)).setText(data.getSfzh());
        } else {
            Toast.makeText(getContext(), "该用户身份证有误！", Toast.LENGTH_LONG).show();
        }
        ((EditText) view.findViewById(R.id.et_registrar_name)).setText(data.getXm());
        ((EditText) view.findViewById(R.id.et_registrar_alias)).setText(data.getBm());
        // Only a value containing a space is used, because the text shows the part before the
        // first space. A value without a space leaves the birthday as the watcher or an earlier
        // call set it.
        if (StringUtils.isNotBlank(data.getCsrq()) && data.getCsrq().contains(" ")) {
            view.findViewById(R.id.tv_registrar_birthday).setTag(data.getCsrq());
            ((TextView) view.findViewById(R.id.tv_registrar_birthday)).setText(data.getCsrq().split(" ")[0]);
        }
        // Codes other than 1 and 2 leave the sex field untouched. The tag keeps the code, and the
        // text shows 男 for 1 and 女 for 2.
        if ("1".equals(data.getXb()) || "2".equals(data.getXb())) {
            view.findViewById(R.id.tv_registrar_sex).setTag(data.getXb());
            ((TextView) view.findViewById(R.id.tv_registrar_sex)).setText("1".equals(data.getXb()) ? "男" : "女");
        }
        // Nation goes through the base-class helper under key mz, while the account area goes
        // through setAccountViewTag under key hksx, which matches entries by exact code.
        setViewTag(view, R.id.tv_registrar_nation, "mz", data.getMz(), typeDataMap);
        setAccountViewTag(R.id.tv_registrar_account, "hksx", data.getHksx(), typeDataMap);
        ((EditText) view.findViewById(R.id.et_registrar_account_address)).setText(data.getHkxz());
        ((EditText) view.findViewById(R.id.et_registrar_phone)).setText(data.getLxdh());
        ((TextView) view.findViewById(R.id.tv_registrar_current_address)).setText(data.getZzdz());
        ((EditText) view.findViewById(R.id.et_registrar_unit)).setText(data.getGzcs());
    }

    /**
     * Edit texts are toggled by enabled state and the other text views by clickability. The one
     * exception is the current address text view, which is toggled by enabled state.
     */
    public void setIsEnable(boolean isEnable) {
        view.findViewById(R.id.et_registrar_id_card).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_name).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_alias).setEnabled(isEnable);
        view.findViewById(R.id.tv_registrar_birthday).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_sex).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_nation).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_account).setClickable(isEnable);
        view.findViewById(R.id.et_registrar_account_address).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_phone).setEnabled(isEnable);
        view.findViewById(R.id.tv_registrar_current_address).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_unit).setEnabled(isEnable);
    }

    public void setName(String name) {
        ((EditText) view.findViewById(R.id.et_registrar_name)).setText(name);
    }

    public void setPhoneNum(String phoneNum) {
        ((EditText) view.findViewById(R.id.et_registrar_phone)).setText(phoneNum);
    }

    /**
     * A number the user has already typed is kept. Name, address, sex, nation and account area are
     * overwritten from the scan. The account area code is the first six characters of getZjhm, so
     * that value must be at least six characters long.
     */
    public void fillScanData(SidContent sidContent, Map<String, Object> typeDataMap) {
        String idCard = ((EditText) view.findViewById(R.id.et_registrar_id_card)).getText().toString();
        if (StringUtils.isBlank(idCard)) {
            ((EditText) view.findViewById(R.id.et_registrar_id_card)).setText(sidContent.getZjhm());
        }
        // Nation goes through setNationalViewTag, which matches when an entry's name contains the
        // scanned value rather than by code.
        setNationalViewTag(view, R.id.tv_registrar_nation, "mz", sidContent.getMz(), typeDataMap);
        setAccountViewTag(R.id.tv_registrar_account, "hksx", sidContent.getZjhm().substring(0, 6), typeDataMap);
        ((TextView) view.findViewById(R.id.tv_registrar_sex)).setText("男".equals(sidContent.getXb()) ? "男" : "女");
        // Any value other than 男, including null, is stored as code 2 with the text 女.
        view.findViewById(R.id.tv_registrar_sex).setTag("男".equals(sidContent.getXb()) ? "1" : "2");
        ((EditText) view.findViewById(R.id.et_registrar_name)).setText(sidContent.getXm());
        ((EditText) view.findViewById(R.id.et_registrar_account_address)).setText(sidContent.getZz());
    }

    /**
     * Looks up code in the cached list for type and shows the matching name. A blank cache
     * triggers a request whose result, once it parses, is saved under the same type, so later
     * calls parse the cached copy instead. Every match is written, so the last one wins.
     */
    private void setAccountViewTag(int id, String type, String code, Map<String, Object> typeDataMap) {
        // Lists are cached in the preferences file lgt_item_type_data under the type key, so each
        // type keeps its own list.
        String result = SharedPreferenceUtils.getString(getContext(), "lgt_item_type_data", type, "");
        if (StringUtils.isBlank(result)) {
            GSONBean gsonBean = new GSONBean();
            // The Handler binds to the calling thread's looper. When this is called from the main
            // thread, the callback below can update views while the request itself runs on the new
            // thread.
            new Thread(new LGTBaseFragment.RequestThread("007003", gsonBean, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle;
                    bundle = msg.getData();
                    switch (msg.what) {
                        // On 200, the bundle carries the list under result. The list is cached
                        // only when it parses to a non-null list, so a failed parse leads to
                        // another request on the next call.
                        case 200:
                            String result = bundle.getString("result");
                            List<PeopleAccountBean> dataList = (List) LGTBaseFragment.stringToJsonObject(result,new TypeToken<List<PeopleAccountBean>>(){}.getType());
                            if (dataList != null) {
                                SharedPreferenceUtils.saveString(getContext(), "lgt_item_type_data", type, result);
                                for (PeopleAccountBean data : dataList) {
                                    if (data.getCode().equals(code)) {
                                        typeDataMap.put(type, data);
                                        ((TextView) view.findViewById(id)).setText(data.getName());
                                    }
                                }
                            }
                            break;
                        // On 300, the bundle carries a message under msg. The dialog is dismissed,
                        // and the message is toasted only while the fragment still has a context.
                        case 300:
                            LoadDialog.dismiss();
                            String msgs = bundle.getString("msg");
                            if (getContext() != null) {
                                Toast.makeText(getContext(), msgs, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            })).start();
        } else {
            // The cached path runs synchronously, so the field is filled before the method
            // returns.
            List<PeopleAccountBean> dataList = (List) LGTBaseFragment.stringToJsonObject(result,new TypeToken<List<PeopleAccountBean>>(){}.getType());
            if (dataList != null) {
                for (PeopleAccountBean data : dataList) {
                    if (data.getCode().equals(code)) {
                        typeDataMap.put(type, data);
                        ((TextView) view.findViewById(id)).setText(data.getName());
                    }
                }
            }
        }
    }

    /**
     * This follows the same cache-then-request flow as setAccountViewTag. Here, however, the
     * request sets the type on the bean, and an entry matches when its name contains code. For
     * code A, entries named A and AB both match, and the later one in the list is what stays shown
     * and stored.
     */
    public void setNationalViewTag(final View view, final int id, final String type, final String code, final Map<String, Object> dataMap) {
        String result = SharedPreferenceUtils.getString(getContext(), "lgt_item_type_data", type, "");
        if (StringUtils.isBlank(result)) {
            GSONBean gsonBean = new GSONBean();
            gsonBean.setType(type);
            new Thread(new LGTBaseFragment.RequestThread("007001", gsonBean, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle;
                    bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String result = bundle.getString("result");
                            List<LGTTypeDataBean> dataList = (List) LGTBaseFragment.stringToJsonObject(result,new TypeToken<List<LGTTypeDataBean>>(){}.getType());
                            if (dataList != null) {
                                SharedPreferenceUtils.saveString(getContext(), "lgt_item_type_data", type, result);
                                for (LGTTypeDataBean data : dataList) {
                                    if (data.getName().contains(code)) {
                                        dataMap.put(type, data);
                                        ((TextView) view.findViewById(id)).setText(data.getName());
                                    }
                                }
                            }
                            break;
                        case 300:
                            LoadDialog.dismiss();
                            String msgs = bundle.getString("msg");
                            if (getContext() != null) {
                                Toast.makeText(getContext(), msgs, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            })).start();
        } else {
            List<LGTTypeDataBean> dataList = (List) LGTBaseFragment.stringToJsonObject(result,new TypeToken<List<LGTTypeDataBean>>(){}.getType());
            if (dataList != null) {
                for (LGTTypeDataBean data : dataList) {
                    if (data.getName().contains(code)) {
                        dataMap.put(type, data);
                        ((TextView) view.findViewById(id)).setText(data.getName());
                    }
                }
            }
        }
    }
}

/*
 * Edits one extra occupant of a check-in. onCreateView inflates the layout and attaches an
 * ID-number watcher, setCheckInDataAndShow fills the fields from an LGTOtherPeopleBean and
 * remembers its id, and getOtherPeopleData reads them back into a new bean. Birthday and sex
 * travel through view tags rather than the displayed text, so whatever last wrote those tags
 * decides what is returned. The id field links loading and reading, so an edited record keeps the
 * id it was loaded with. All public methods use view and need onCreateView to have run.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTOtherPeopleBean;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.StringUtil;

/**
 * 入住信息fragment
 */
public class LGTCheckIn8Fragment extends LGTBaseFragment {

    private View view;
    /**
     * Id of the record last passed to setCheckInDataAndShow. It stays null for a new entry and is
     * copied back by getOtherPeopleData only when not blank.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_8, null);
        initView();
        return view;
    }

    private void initView() {
        EditText editText = (EditText) view.findViewById(R.id.et_other_id_card);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only input of exactly 18 characters is checked, so partial typing never raises
                // the toast, and a shorter number is never validated or parsed here.
                if (s.length() == 18) {
                    IdCardValidator idcardValidator = new IdCardValidator();
                    if (!idcardValidator.isValidatedAllIdcard(s.toString())) {
                        Toast.makeText(getContext(), "身份证输入有误", Toast.LENGTH_LONG).show();
                    } else {
                        // A valid number carries the birth date in characters 7–14. If they are
                        // 19900515, the label becomes 1990-05-15 and the tag becomes 1990-05-15
                        // 00:00:00, the form getOtherPeopleData hands back.
                        String year = s.subSequence(6, 10).toString();
                        String month = s.subSequence(10, 12).toString();
                        String day = s.subSequence(12, 14).toString();
                        ((TextView) view.findViewById(R.id.tv_other_birthday)).setText(year + "-" + month + "-" + day);
                        view.findViewById(R.id.tv_other_birthday).setTag(year + "-" + month + "-" + day + " 00:00:00");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 获取其他人数据
     */
    public LGTOtherPeopleBean getOtherPeopleData() {
        LGTOtherPeopleBean otherPeopleBean = new LGTOtherPeopleBean();
        otherPeopleBean.setRealtion(((EditText) view.findViewById(R.id.et_other_relationship)).getText().toString());
        otherPeopleBean.setIdCard(((EditText) view.findViewById(R.id.et_other_id_card)).getText().toString());
        otherPeopleBean.setPname(((EditText) view.findViewById(R.id.et_other_name)).getText().toString());
        // Birthday and sex are read from tags, not labels, so a tag that was never written yields
        // null in the bean.
        otherPeopleBean.setBirthDay((String) view.findViewById(R.id.tv_other_birthday).getTag());
        otherPeopleBean.setSex((String) view.findViewById(R.id.tv_other_sex).getTag());
        otherPeopleBean.setHkAddress(((EditText) view.findViewById(R.id.et_other_account_address)).getText().toString());
        otherPeopleBean.setXzAddress(((EditText) view.findViewById(R.id.et_other_current_address)).getText().toString());
        otherPeopleBean.setWorkAddress(((EditText) view.findViewById(R.id.et_other_unit)).getText().toString());
        otherPeopleBean.setProfessional(((EditText) view.findViewById(R.id.et_other_professional)).getText().toString());
        otherPeopleBean.setMobile(((EditText) view.findViewById(R.id.et_other_phone)).getText().toString());
        // A blank id is left unset, so a new entry goes out without one.
        if (StringUtils.isNotBlank(id)) {
            otherPeopleBean.setId(id);
        }
        // No ID number means no occupant. The method returns null instead of a partly filled bean,
        // even if other fields were typed.
        if (StringUtils.isBlank(otherPeopleBean.getIdCard())) {
            otherPeopleBean = null;
        }
        return otherPeopleBean;
    }

    public void setCheckInDataAndShow(LGTOtherPeopleBean otherPeopleBean) {
        if (otherPeopleBean != null) {
            // Setting the ID text below also fires the watcher, so an 18-character value is
            // re-validated and may set the birthday. The stored birthday is applied after that and
            // wins whenever it has a time part.
            id = otherPeopleBean.getId();
            ((EditText) view.findViewById(R.id.et_other_relationship)).setText(otherPeopleBean.getRealtion());
            ((EditText) view.findViewById(R.id.et_other_id_card)).setText(StringUtil.formartIdCard(otherPeopleBean.getIdCard()));
            ((EditText) view.findViewById(R.id.et_other_name)).setText(otherPeopleBean.getPname());
            // Only a value containing a space is applied. For 1990-05-15 00:00:00, the tag keeps
            // the whole string and the label shows 1990-05-15. Any other value keeps the birthday
            // already on the view.
            if (StringUtils.isNotBlank(otherPeopleBean.getBirthDay()) && otherPeopleBean.getBirthDay().contains(" ")) {
                view.findViewById(R.id.tv_other_birthday).setTag(otherPeopleBean.getBirthDay());
                ((TextView) view.findViewById(R.id.tv_other_birthday)).setText(otherPeopleBean.getBirthDay().split(" ")[0]);
            }
            // Code 1 shows 男 and 2 shows 女. Any other code leaves the label text unchanged, but
            // the tag below is still overwritten with that code.
            if ("1".equals(otherPeopleBean.getSex()) || "2".equals(otherPeopleBean.getSex())) {
                ((TextView) view.findViewById(R.id.tv_other_sex)).setText("1".equals(otherPeopleBean.getSex()) ? "男" : "女");
            }
            view.findViewById(R.id.tv_other_sex).setTag(otherPeopleBean.getSex());
            ((EditText) view.findViewById(R.id.et_other_account_address)).setText(otherPeopleBean.getHkAddress());
            ((EditText) view.findViewById(R.id.et_other_current_address)).setText(otherPeopleBean.getXzAddress());
            ((EditText) view.findViewById(R.id.et_other_unit)).setText(otherPeopleBean.getWorkAddress());
            ((EditText) view.findViewById(R.id.et_other_professional)).setText(otherPeopleBean.getProfessional());
            ((EditText) view.findViewById(R.id.et_other_phone)).setText(otherPeopleBean.getMobile());
        }
    }

    /**
     * 是否可以编辑
     */
    public void setIsEnable(boolean isEnable) {
        // EditText fields are disabled outright, while the birthday and sex labels are only made
        // unclickable.
        view.findViewById(R.id.et_other_relationship).setEnabled(isEnable);
        view.findViewById(R.id.et_other_id_card).setEnabled(isEnable);
        view.findViewById(R.id.et_other_name).setEnabled(isEnable);
        view.findViewById(R.id.et_other_account_address).setEnabled(isEnable);
        view.findViewById(R.id.et_other_current_address).setEnabled(isEnable);
        view.findViewById(R.id.et_other_unit).setEnabled(isEnable);
        view.findViewById(R.id.et_other_professional).setEnabled(isEnable);
        view.findViewById(R.id.et_other_phone).setEnabled(isEnable);
        view.findViewById(R.id.tv_other_birthday).setClickable(isEnable);
        view.findViewById(R.id.tv_other_sex).setClickable(isEnable);
    }
}

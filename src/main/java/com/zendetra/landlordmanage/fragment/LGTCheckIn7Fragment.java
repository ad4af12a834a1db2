/*
 * Fills and locks a fertility section of a check-in record. onCreateView inflates and keeps the
 * layout, setCheckInDataAndShow copies values from an LGTCheckInBean into it, and setIsEnable
 * switches it between editable and read-only. The last two need onCreateView to have run first.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;

import java.util.Map;

/**
 * 入住信息fragment
 */
public class LGTCheckIn7Fragment extends LGTBaseFragment {



    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_7, null);
        return view;
    }

    public void setCheckInDataAndShow(LGTCheckInBean checkInData, Map<String, Object> typeDataMap) {
        // The status goes through setViewTag with key hyqk. The couple flag below shows 是 only for
        // "1" and otherwise 否, keeping the raw value as the tag.
        setViewTag(view, R.id.tv_registrar_fertility_status, "hyqk", checkInData.getHybycs(), typeDataMap);
        ((EditText) view.findViewById(R.id.et_registrar_boys)).setText(checkInData.getYsynhs());
        ((EditText) view.findViewById(R.id.et_registrar_girls)).setText(checkInData.getYsynvhs());
        ((TextView) view.findViewById(R.id.tv_registrar_couple_peer)).setText("1".equals(checkInData.getPotx()) ? "是" : "否");
        view.findViewById(R.id.tv_registrar_couple_peer).setTag(checkInData.getPotx());
        ((EditText) view.findViewById(R.id.et_registrar_fertility_number)).setText(checkInData.getHyzjbh());

    }

    /**
     * 是否可以编辑
     */
    public void setIsEnable(boolean isEnable){
        // Text views are only made unclickable, while the three EditText fields are disabled so
        // typing is blocked as well.
        view.findViewById(R.id.tv_registrar_fertility_status).setClickable(isEnable);
        view.findViewById(R.id.et_registrar_boys).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_girls).setEnabled(isEnable);
        view.findViewById(R.id.tv_registrar_couple_peer).setClickable(isEnable);
        view.findViewById(R.id.et_registrar_fertility_number).setEnabled(isEnable);
    }

}

/*
 * Shows one section of a check-in record, either read-only or editable. onCreateView inflates the
 * layout and keeps it in view. setCheckInDataAndShow copies a technical level and five yes/no
 * insurance flags from an LGTCheckInBean into text views. setIsEnable switches whether those views
 * respond to clicks. Both later methods read view, so they must run after onCreateView.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;

import java.util.Map;

/**
 * 入住信息fragment
 */
public class LGTCheckIn6Fragment extends LGTBaseFragment {



    /**
     * Root of the inflated layout, null until onCreateView runs, so calling either public method
     * before that throws NullPointerException.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_6, null);

        return view;
    }

    /**
     * Each insurance flag shows 有 only when it equals "1"; null or any other value shows 无. The
     * raw value is stored as the view's tag, so the code sits beside its label.
     */
    public void setCheckInDataAndShow(LGTCheckInBean checkInData, Map<String, Object> typeDataMap) {

        // The technical level goes through the inherited setViewTag with key jsdj, the bean's raw
        // value and typeDataMap.
        setViewTag(view, R.id.tv_registrar_technology_level, "jsdj", checkInData.getZcjsdj(), typeDataMap);
        ((TextView) view.findViewById(R.id.tv_registrar_old)).setText("1".equals(checkInData.getYlbx()) ? "有" : "无");
        view.findViewById(R.id.tv_registrar_old).setTag(checkInData.getYlbx());
        ((TextView) view.findViewById(R.id.tv_registrar_medical)).setText("1".equals(checkInData.getYilbx()) ? "有" : "无");
        view.findViewById(R.id.tv_registrar_medical).setTag(checkInData.getYilbx());
        ((TextView) view.findViewById(R.id.tv_registrar_unemployment)).setText("1".equals(checkInData.getSybx()) ? "有" : "无");
        view.findViewById(R.id.tv_registrar_unemployment).setTag(checkInData.getSybx());
        ((TextView) view.findViewById(R.id.tv_registrar_occupational_injury)).setText("1".equals(checkInData.getGsbx()) ? "有" : "无");
        view.findViewById(R.id.tv_registrar_occupational_injury).setTag(checkInData.getGsbx());
        ((TextView) view.findViewById(R.id.tv_registrar_fertility)).setText("1".equals(checkInData.getSyubx()) ? "有" : "无");
        view.findViewById(R.id.tv_registrar_fertility).setTag(checkInData.getSyubx());

    }

    /**
     * 是否可以编辑
     */
    public void setIsEnable(boolean isEnable){
        // Only clickability changes, so the labels stay readable when locked. This list also
        // covers tv_registrar_contract, which setCheckInDataAndShow does not fill.
        view.findViewById(R.id.tv_registrar_technology_level).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_contract).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_old).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_medical).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_unemployment).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_occupational_injury).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_fertility).setClickable(isEnable);
    }

}

/*
 * Shows and locks the work details page. setCheckInDataAndShow resolves the cszy code through the
 * base-class setViewTag and copies the unit head, unit phone and unit address straight from the
 * record. setIsEnable toggles the same four fields. Both read the view inflated in onCreateView,
 * so that must have run first.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;

import java.util.Map;

public class LGTCheckIn5Fragment extends LGTBaseFragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_5, null);
        return view;
    }

    public void setCheckInDataAndShow(LGTCheckInBean data, Map<String, Object> typeDataMap) {
        setViewTag(view, R.id.tv_registrar_professional, "cszy", data.getCszy(), typeDataMap);

        ((EditText) view.findViewById(R.id.et_registrar_unit_head)).setText(data.getGzdwfzr());
        ((EditText) view.findViewById(R.id.et_registrar_unit_phone)).setText(data.getDwdh());
        ((EditText) view.findViewById(R.id.et_registrar_unit_address)).setText(data.getGzdz());
    }

    public void setIsEnable(boolean isEnable) {
        view.findViewById(R.id.et_registrar_unit_head).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_unit_phone).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_unit_address).setEnabled(isEnable);
        // The professional field is a text view, so it is toggled by clickability rather than
        // enabled state.
        view.findViewById(R.id.tv_registrar_professional).setClickable(isEnable);
    }

}

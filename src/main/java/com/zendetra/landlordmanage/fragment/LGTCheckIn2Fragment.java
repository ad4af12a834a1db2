/*
 * Shows and locks the second check-in page. setCheckInDataAndShow resolves three coded values
 * through the base-class setViewTag under keys hyzk, whcd and zzmm, recording matches in
 * typeDataMap. setIsEnable toggles this page's pickers and text fields. Both methods read the view
 * inflated in onCreateView, so that must have run first.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;

import java.util.Map;

public class LGTCheckIn2Fragment extends LGTBaseFragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_2, null);
        return view;
    }

    public void setCheckInDataAndShow(LGTCheckInBean data, Map<String, Object> typeDataMap) {
        setViewTag(view, R.id.tv_registrar_marriage, "hyzk", data.getHyzk(), typeDataMap);
        setViewTag(view, R.id.tv_registrar_culture, "whcd", data.getWhcd(), typeDataMap);
        setViewTag(view, R.id.tv_registrar_politics_status, "zzmm", data.getZzmm(), typeDataMap);
    }

    /**
     * The carry-thing and mark fields are only locked here; setCheckInDataAndShow does not fill
     * them.
     */
    public void setIsEnable(boolean isEnable) {
        view.findViewById(R.id.tv_registrar_marriage).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_culture).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_politics_status).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_carry_thing).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_carry_thing_describe).setEnabled(isEnable);
        view.findViewById(R.id.et_registrar_mark).setEnabled(isEnable);
    }

}

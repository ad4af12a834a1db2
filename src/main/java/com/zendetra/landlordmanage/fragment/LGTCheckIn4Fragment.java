/*
 * Shows the page holding the owner, the room, and the police station and neighborhood committee of
 * a check-in. setCheckInDataAndShow fills the owner and room fields. It then either copies the
 * station and committee names from the record or asks for them through getOrgData. getOrgData
 * requests the pcs list, shows the entry whose code matches, and then requests the jwh list under
 * that entry's id, so the committee lookup always waits on the station. Matches are stored in
 * typeDataMap under pcs and jwh.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.enums.PoliceOrgEnum;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.List;
import java.util.Map;

public class LGTCheckIn4Fragment extends LGTBaseFragment {

    private View view;
    private TextView ownerIdCardView;
    private TextView ownerNameView;
    private TextView ownerPhoneView;
    private TextView roomNumView;
    /**
     * Holds the last record passed to setCheckInDataAndShow. getOrgData uses its getJwh when no
     * committee code is given, so that call must come before a station lookup with a blank
     * committee code.
     */
    private LGTCheckInBean currentData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_4, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ownerIdCardView = (TextView) view.findViewById(R.id.et_registrar_house_owner_id_card);
        ownerNameView = (TextView) view.findViewById(R.id.et_registrar_house_owner_name);
        ownerPhoneView = (TextView) view.findViewById(R.id.et_registrar_house_owner_phone);
        roomNumView = (TextView) view.findViewById(R.id.et_registrar_check_in_room);
    }

    public void setOwnerNameView(String name) {
        ownerNameView.setText(name);
    }

    public void setOwnerPhoneView(String phone) {
        ownerPhoneView.setText(phone);
    }

    public void setRoomNumView(String roomNum) {
        roomNumView.setText(roomNum);
    }

    public void setOwnerIdCardView(String idCard) {
        ownerIdCardView.setText(idCard);
    }

    public void setCheckInDataAndShow(LGTCheckInBean data, Map<String, Object> typeDataMap, String orgCode) {
        currentData = data;
        setOwnerIdCardView(data.getFzsfzh());
        setRoomNumView(data.getRzfh());
        setOwnerPhoneView(data.getFzlxdh());
        setOwnerNameView(data.getFzxm());
        // The names are used directly only when both are present. The codes and names are wrapped
        // in LGTTypeDataBean objects, so typeDataMap holds the same kind of entry that getOrgData
        // would store.
        if (StringUtils.isNotBlank(data.getPcsName()) && StringUtils.isNotBlank(data.getJwhName())) {
            ((TextView) view.findViewById(R.id.tv_registrar_local_police_station)).setText(data.getPcsName());
            LGTTypeDataBean pcsTypeBean = new LGTTypeDataBean();
            pcsTypeBean.setCode(data.getPcs());
            pcsTypeBean.setName(data.getPcsName());
            typeDataMap.put("pcs",pcsTypeBean);
            ((TextView) view.findViewById(R.id.tv_registrar_neighborhood_committee)).setText(data.getJwhName());
            LGTTypeDataBean jwhTypeBean = new LGTTypeDataBean();
            jwhTypeBean.setCode(data.getJwh());
            jwhTypeBean.setName(data.getJwhName());
            typeDataMap.put("jwh",jwhTypeBean);
        } else {
            // The parent id is empty when orgCode has exactly four characters. Otherwise, its
            // first six characters are looked up in PoliceOrgEnum, so orgCode must then be at
            // least six long. No committee code is passed, so the committee code falls back to
            // currentData.
            getOrgData(view, R.id.tv_registrar_local_police_station, "pcs", data.getPcs(), typeDataMap, orgCode.length() != 4 ? PoliceOrgEnum.getByKey(orgCode.substring(0,6)).getValue() : "",null);
        }
    }

    public void getOrgData(final View view, final int viewId, final String type, final String code, final Map<String, Object> dataMap, String id, String jwhCode) {
        GSONBean gsonBean = new GSONBean();
        gsonBean.setType(type);
        gsonBean.setId(id);
        new Thread(new LGTBaseFragment.RequestThread("007002", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle;
                bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<LGTTypeDataBean> dataList = (List) LGTBaseFragment.stringToJsonObject(result,new TypeToken<List<LGTTypeDataBean>>(){}.getType());
                        if (dataList != null) {
                            for (LGTTypeDataBean data : dataList) {
                                // This is an exact code match, and each match overwrites the map
                                // entry and the text, so the last matching entry wins.
                                if (data.getCode().equals(code)) {
                                    dataMap.put(type, data);
                                    ((TextView) view.findViewById(viewId)).setText(data.getName());
                                    // 派出所确定后再加载其下属居委会
                                    if (type.equals("pcs")) {
                                        // The nested call uses the matched station's getId as its
                                        // parent id. It passes type jwh and a null committee code,
                                        // so the chain stops after one level.
                                        getOrgData(view, R.id.tv_registrar_neighborhood_committee, "jwh", StringUtils.isNotBlank(jwhCode) ? jwhCode : currentData.getJwh(), dataMap, data.getId(), null);
                                    }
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
    }

    public void setIsEnable(boolean isEnable) {
        view.findViewById(R.id.tv_registrar_local_police_station).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_neighborhood_committee).setClickable(isEnable);
    }

    /**
     * Only the room field's clickability is toggled here, separately from setIsEnable.
     */
    public void setRoomIsSelect(boolean isEnable) {
        view.findViewById(R.id.et_registrar_check_in_room).setClickable(isEnable);
    }

    public void setSetOrgData(Map<String, Object> typeDataMap, String pcsCode, String jwhCode, String orgCode) {
        // This is the same lookup as the fallback in setCheckInDataAndShow, but with station and
        // committee codes chosen by the caller. A blank jwhCode still falls back to currentData.
        getOrgData(view, R.id.tv_registrar_local_police_station, "pcs", pcsCode, typeDataMap, orgCode.length() != 4 ? PoliceOrgEnum.getByKey(orgCode.substring(0,6)).getValue() : "", jwhCode);
    }
}

/*
 * Shows a full-screen, three-column cascading picker for district, then town, then area, dimming
 * the host activity's window while open. The caller fills the first column with setDistrictList. A
 * district click loads its child list into the town column and clears the area column, and a town
 * click loads the area column the same way. Each column starts with a synthetic "全部" entry
 * carrying the parent's code; choosing it, or any area, closes the popup. Afterwards,
 * getSelectOrgDetail gives the last entry clicked at any level, and getSelectQDetail and
 * getSelectZDetail give the last district and town clicked.
 */
package com.zendetra.landlordmanage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SelectAreaAdapter;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域PopupWindow
 */
public class SelectAreaPopupWindow extends PopupWindow {
    private Activity mContext;

    private List<OrgDetail> districtList = new ArrayList<>();
    private List<OrgDetail> townList = new ArrayList<>();
    private List<OrgDetail> areList = new ArrayList<>();

    private ListView districtView, townView, areaView;
    private SelectAreaAdapter areaAdapter, districtAdapter, townAdapter;

    /**
     * None of these three is reset when the popup is shown again, so a new opening keeps the
     * previous answers until something is clicked. The district and town values stay set when a
     * deeper level is picked afterwards.
     */
    private OrgDetail selectOrgDetail;
    private OrgDetail selectQDetail;
    private OrgDetail selectZDetail;

    public SelectAreaPopupWindow(Activity mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_area, null);
        setContentView(view);
        districtView = view.findViewById(R.id.lv_district);
        districtView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        townView = view.findViewById(R.id.lv_town);
        townView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        areaView = view.findViewById(R.id.lv_area);
        townView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        districtAdapter = new SelectAreaAdapter(mContext, districtList);
        townAdapter = new SelectAreaAdapter(mContext, townList);
        areaAdapter = new SelectAreaAdapter(mContext, areList);
        districtView.setAdapter(districtAdapter);
        districtView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectQDetail = (OrgDetail) districtAdapter.getItem(position);
                selectOrgDetail=(OrgDetail) districtAdapter.getItem(position);
                districtAdapter.setSelectPosition(position);
                districtAdapter.notifyDataSetChanged();
                // The area column belongs to the previous town, so any district click empties it.
                // The town column is then replaced by setTownList, or left unchanged when position
                // 0 closes the popup.
                areaAdapter.removeAll();
                areaAdapter.notifyDataSetChanged();
                // Position 0 is the synthetic entry from setDistrictList, so the popup closes with
                // that entry, code "3310", as both selectQDetail and selectOrgDetail.
                if (position==0)
                    dismiss();
                else
                    setTownList(((OrgDetail) districtAdapter.getItem(position)).getList(),((OrgDetail) districtAdapter.getItem(position)).getCode());
            }
        });
        townView.setAdapter(townAdapter);
        townView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 selectZDetail = (OrgDetail) townAdapter.getItem(position);
                selectOrgDetail=(OrgDetail) townAdapter.getItem(position);
                townAdapter.setSelectPosition(position);
                townAdapter.notifyDataSetChanged();
                // Position 0 closes with the synthetic entry, which carries the chosen district's
                // code, as both selectZDetail and selectOrgDetail.
                if (position==0)
                    dismiss();
                else
                    setAreaList(((OrgDetail) townAdapter.getItem(position)).getList(),((OrgDetail) townAdapter.getItem(position)).getCode());
            }
        });
        areaView.setAdapter(areaAdapter);
        areaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOrgDetail=(OrgDetail) areaAdapter.getItem(position);
                areaAdapter.setSelectPosition(position);
                areaAdapter.notifyDataSetChanged();
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

    }

    /**
     * Copies the list before inserting the "全部" entry at index 0, so the caller's list keeps its
     * contents; -1 clears the highlight.
     */
    public void setDistrictList(List<OrgDetail> list) {
        OrgDetail allOrgDetail = new OrgDetail();
        List<OrgDetail> selectList = new ArrayList<>();
        selectList.addAll(list);
        allOrgDetail.setName("全部");
        allOrgDetail.setCode("3310");
        selectList.add(0, allOrgDetail);
        districtAdapter.replaceAll(selectList);
        districtAdapter.setSelectPosition(-1);
        districtAdapter.notifyDataSetChanged();
    }

    public void setTownList(List<OrgDetail> list,String code) {
        // An empty child list, as judged by ObjectUtil.isEmpty, empties the column without any
        // "全部" entry. Otherwise that entry takes the parent's code: a district with code X and
        // three towns yields four rows, the first carrying X.
        if (ObjectUtil.isEmpty(list)) {
            townAdapter.removeAll();
            townAdapter.notifyDataSetChanged();
        }else {
            OrgDetail allOrgDetail = new OrgDetail();
            List<OrgDetail> selectList = new ArrayList<>();
            selectList.addAll(list);
            allOrgDetail.setName("全部");
            allOrgDetail.setCode(code);
            selectList.add(0, allOrgDetail);
            townAdapter.replaceAll(selectList);
            townAdapter.setSelectPosition(-1);
            townAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like setTownList for the area column, with the town's code on the "全部" entry.
     */
    public void setAreaList(List<OrgDetail> list,String code) {
        if (ObjectUtil.isEmpty(list)) {
            areaAdapter.removeAll();
            areaAdapter.notifyDataSetChanged();
        }else {
            OrgDetail allOrgDetail = new OrgDetail();
            List<OrgDetail> selectList = new ArrayList<>();
            selectList.addAll(list);
            allOrgDetail.setName("全部");
            allOrgDetail.setCode(code);
            selectList.add(0, allOrgDetail);
            areaAdapter.replaceAll(selectList);
            areaAdapter.setSelectPosition(-1);
            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing resets nothing, so lists and highlights from the last opening remain; it only dims
     * the activity window.
     */
    @Override
    public void showAsDropDown(View anchor) {
        backgroundAlpha(0.4f);
        super.showAsDropDown(anchor);
    }


    /**
     * Sets the activity window's alpha: 0.4 while shown, back to 1 in dismiss.
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 复原
     */
    @Override
    public void dismiss() {
        backgroundAlpha(1f);
        super.dismiss();
    }


    public OrgDetail getSelectOrgDetail() {
        return selectOrgDetail;
    }

    public OrgDetail getSelectQDetail() {
        return selectQDetail;
    }

    public OrgDetail getSelectZDetail() {
        return selectZDetail;
    }
}

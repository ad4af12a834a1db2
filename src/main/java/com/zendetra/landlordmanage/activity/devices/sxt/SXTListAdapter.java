/*
 * Binds each camera DeviceBean to a swipeable row, showing address, IMEI, remark and an online
 * marker. The factory value decides which swipe-menu actions appear, and SXTListActivity handles
 * the clicks.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

public class SXTListAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {
    public SXTListAdapter() {
        super(R.layout.item_smoke_list2);
    }


    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipMenuLayout);
        // Each visibility is set in both branches because rows are recycled. Only the factory
        // values "zilliz" and "maolin" get the person and comparison actions; any other value,
        // "zjyc" included, gets just the details action.
        if(!TextUtils.equals(item.getFactory(), "zilliz")&&!TextUtils.equals(item.getFactory(),"maolin")){
            swipeMenuLayout.setSwipeEnable(true);
            helper.setVisible(R.id.tv_menu2, true);
            helper.setVisible(R.id.tv_menu1, false);
            helper.setVisible(R.id.tv_unbind2, false);
        } else {
            swipeMenuLayout.setSwipeEnable(true);
            helper.setVisible(R.id.tv_menu2, true);
            helper.setVisible(R.id.tv_menu1, true);
            helper.setVisible(R.id.tv_unbind2, true);
        }
        // All four ids get click listeners even when hidden, and the activity dispatches on them.
        helper.addOnClickListener(R.id.tv_unbind2).
                addOnClickListener(R.id.tv_menu2).
                addOnClickListener(R.id.tv_menu1).
                addOnClickListener(R.id.item_view);

        helper.setVisible(R.id.tv_alarm_record,false);

        helper.setText(R.id.tv_address, item.getAddress())
                .setText(R.id.tv_imei, String.valueOf(item.getImei()))
                .setText(R.id.tv_remark, item.getRemark());

        // The online marker follows the same either-status rule as the activity's live-view check.
        if ("在线".equals(item.getStatusVal()) || "在线".equals(item.getSmorkStatusVal())) {
            helper.setVisible(R.id.tv_dv_status, true);
        } else {
            helper.setVisible(R.id.tv_dv_status, false);
        }
    }
}

/*
 * Binds each GzryBean to an item_gzry_list row, showing its name, mobile and remark after fixed
 * labels, and registers the row and delete views for the child clicks that GZRYListActivity
 * handles.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GzryBean;

public class GzryAdapter extends BaseQuickAdapter<GzryBean, BaseViewHolder> {
    public GzryAdapter() {
        super(R.layout.item_gzry_list);
    }

    protected void convert(BaseViewHolder helper, GzryBean item) {
        // A null or empty value shows only the label, so the text "null" never appears.
        helper.addOnClickListener(R.id.tv_unbind2)
                .addOnClickListener(R.id.itemview)
                .setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "姓名：" : "姓名：" + item.getName())
                .setText(R.id.tv_mobile, TextUtils.isEmpty(item.getMobile()) ? "联系电话：" : "联系电话：" + item.getMobile())
                .setText(R.id.tv_remark, TextUtils.isEmpty(item.getRemark()) ? "备注：" : "备注：" + item.getRemark());
    }
}

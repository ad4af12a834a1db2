package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.List;

/**
 * Rows of the children a tenant brings (LGTKidListActivity): name and relation, sex and birthday,
 * the masked ID number, and a button calling the screen's onDeleteOrCancelEvent(View) with the
 * row position (Integer) as its tag. The button reads 删除 for an entry added on this device and
 * 注销 for one already saved; it is hidden while only looking.
 */
public class LGTKidAdapter extends SimpleBaseAdapter<LgtPeopelTogether> {

    private boolean lookOperation;

    public LGTKidAdapter(Context context, List<LgtPeopelTogether> data) {
        super(context, data);
    }

    /** Whether the list is only looked at: the rows then have no delete / cancel button. */
    public void setLookOperation(boolean lookOperation) {
        this.lookOperation = lookOperation;
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_lgt_kid;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        LgtPeopelTogether kid = data.get(position);
        String name = kid.getXm() == null ? "" : kid.getXm();
        if (!TextUtils.isEmpty(kid.getRelationName())) {
            name = name + "（" + kid.getRelationName() + "）";
        }
        ((TextView) holder.getView(R.id.tv_kid_name)).setText(name);

        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(kid.getXb())) {
            info.append("1".equals(kid.getXb()) ? "男" : "女");
        }
        if (!TextUtils.isEmpty(kid.getCsrq())) {
            if (info.length() > 0) {
                info.append("  ");
            }
            // "2015-03-08 00:00:00" shows as its date.
            info.append(kid.getCsrq().split(" ")[0]);
        }
        ((TextView) holder.getView(R.id.tv_kid_info)).setText(info.toString());
        ((TextView) holder.getView(R.id.tv_kid_id_card)).setText(
                TextUtils.isEmpty(kid.getSfzh()) ? "" : "身份证：" + StringUtil.formartIdCard(kid.getSfzh()));

        TextView operation = holder.getView(R.id.tv_kid_operation);
        operation.setTag(Integer.valueOf(position));
        operation.setText(kid.isLocalAdd() ? "删除" : "注销");
        operation.setVisibility(lookOperation ? View.GONE : View.VISIBLE);
        return convertView;
    }
}

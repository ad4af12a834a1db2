package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;

import java.util.List;

/**
 * Rows of the code-list pickers (LGTSelectItemTypeDataActivity, LGTSelectOrgDataActivity): one
 * entry's name per row. The adapter wraps the list it is given, so row positions index that list.
 */
public class LGTItemTypeDataAdapter extends SimpleBaseAdapter<LGTTypeDataBean> {

    public LGTItemTypeDataAdapter(Context context, List<LGTTypeDataBean> data) {
        super(context, data);
    }

    /**
     * Shows the given entries instead of the current ones (e.g. the search results); null shows
     * none.
     */
    public void refreshData(List<LGTTypeDataBean> list) {
        replaceAll(list);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_lgt_type_data;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        LGTTypeDataBean bean = data.get(position);
        holder.setText(R.id.tv_name, bean != null && bean.getName() != null ? bean.getName() : "");
        return convertView;
    }
}

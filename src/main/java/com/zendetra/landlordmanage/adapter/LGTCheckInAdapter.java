package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.List;

/**
 * Rows of the 流管通 registrations of a house (LGTCheckInListActivity): name and room, masked ID
 * number, registration and due dates, the phone number (its text is dialled by the screen's
 * handler_mobile(View)) and a 离开 button calling the screen's onLeftEvent(View) with the row
 * position (Integer) as tag. A cancelled registration (注销日期 or 注销原因 set) shows 已注销
 * instead of the button.
 */
public class LGTCheckInAdapter extends SimpleBaseAdapter<LGTCheckInBean> {

    public LGTCheckInAdapter(Context context, List<LGTCheckInBean> data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_lgt_check_in;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        LGTCheckInBean bean = data.get(position);
        String name = bean.getXm() == null ? "" : bean.getXm();
        if (!TextUtils.isEmpty(bean.getRzfh())) {
            name = name + "（" + bean.getRzfh() + "）";
        }
        holder.setText(R.id.tv_check_in_name, name);
        holder.setText(R.id.tv_check_in_id_card,
                TextUtils.isEmpty(bean.getSfzh()) ? "" : "身份证：" + StringUtil.formartIdCard(bean.getSfzh()));
        holder.setText(R.id.tv_check_in_date, "登记：" + datePart(bean.getDjrq()) + "  到期：" + datePart(bean.getDqrq()));
        holder.setText(R.id.tv_check_in_mobile, bean.getLxdh() == null ? "" : bean.getLxdh());

        boolean cancelled = !TextUtils.isEmpty(bean.getZxrq()) || !TextUtils.isEmpty(bean.getZxyy());
        TextView left = holder.getView(R.id.tv_check_in_left);
        left.setTag(Integer.valueOf(position));
        left.setVisibility(cancelled ? View.GONE : View.VISIBLE);
        holder.getView(R.id.tv_check_in_cancelled).setVisibility(cancelled ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** "2024-03-07 00:00:00" gives "2024-03-07"; null gives "". */
    private static String datePart(String dateTime) {
        return TextUtils.isEmpty(dateTime) ? "" : dateTime.split(" ")[0];
    }
}

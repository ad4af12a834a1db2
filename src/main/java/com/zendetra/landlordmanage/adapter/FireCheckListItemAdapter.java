/*
 * Binds FireCheckInfoBean items to rows of a BaseQuickAdapter list. Each row trims the update
 * timestamp to its day part, colours the check result value red after its fixed label, and fills
 * in the address, status and inspector. Taps on the contentview child are routed through the
 * adapter's child-click listener.
 */
package com.zendetra.landlordmanage.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FireCheckInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FireCheckListItemAdapter extends BaseQuickAdapter<FireCheckInfoBean, BaseViewHolder> {

    public FireCheckListItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FireCheckInfoBean item) {
        // Registering the child here lets BaseQuickAdapter deliver taps on contentview to its
        // OnItemChildClickListener along with the row position.
        helper.addOnClickListener(R.id.contentview);
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The timestamp must match yyyy-MM-dd HH:mm:ss, and only its yyyy-MM-dd part is shown;
            // on a ParseException the check time text is not set for this row.
            Date updateDate = fullDateFormat.parse(item.getUpdateDate());
            helper.setText(R.id.tv_check_time, simpleDateFormat.format(updateDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(item.getColorLevelVal())) {
            helper.setText(R.id.tv_result, "检查结果：");
        } else {
            SpannableString prefix = new SpannableString("检查结果：" + item.getColorLevelVal());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // The label "检查结果：" is five characters long, so index 5 is the first character of the
            // level value and the span runs to the end. For a two-character value the string
            // length is 7, and red covers indexes 5 to 7.
            prefix.setSpan(span, 5, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_result, prefix);
        }
        helper.setText(R.id.tv_address, item.getAddress())
                .setText(R.id.tv_status, "当前状态：" + (TextUtils.isEmpty(item.getStatusVal()) ? "" : item.getStatusStr()))
                .setText(R.id.tv_check_person, "检查人：" + (TextUtils.isEmpty(item.getCheckName()) ? "" : item.getCheckName()));

    }
}

/*
 * Binds SmokeAlarmRecordBean items to rows of R.layout.item_smoke_alram_record with five text
 * fields: IMEI, remark, alarm type, time and operation status. Each row is inflated once, and its
 * views are cached in a ViewHolder stored in the view's tag and read back when the list recycles
 * the row. Values are shown exactly as the bean returns them, with no formatting or fallback text.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SmokeAlarmRecordBean;

import java.util.List;

public class SmokeAlarmRecordAdapter extends BaseAdapter {
    private List<SmokeAlarmRecordBean> list;
    private LayoutInflater listContainer;
    /**
     * Overwritten at the top of each getView, so it only ever holds the holder of the row being
     * bound.
     */
    private ViewHolder mviewholder;

    public SmokeAlarmRecordAdapter(Context ctx, List<SmokeAlarmRecordBean> list) {
        listContainer = LayoutInflater.from(ctx); //初始化视图容器
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not tied to the record itself.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_smoke_alram_record, null);
            mviewholder.IMEIView = (TextView) convertView.findViewById(R.id.tv_imei);
            mviewholder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            mviewholder.alarmTypeView = (TextView) convertView.findViewById(R.id.tv_alarm_type);
            mviewholder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            mviewholder.operationStatusView = (TextView) convertView.findViewById(R.id.tv_operation_status);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }
        // All five fields are set on every bind, which overwrites whatever a recycled row showed
        // before. A null value passed to TextView.setText shows as empty text.
        SmokeAlarmRecordBean bean = list.get(position);
        mviewholder.IMEIView.setText(bean.getImei());
        mviewholder.remarkView.setText(bean.getRemark());
        mviewholder.alarmTypeView.setText(bean.getTypeVal());
        // addDate is shown as stored, unlike the adapters here that reformat dates through
        // DateUtil.
        mviewholder.timeView.setText(bean.getAddDate());
        mviewholder.operationStatusView.setText(bean.getStatusVal());
        return convertView;
    }

    public final class ViewHolder {
        public TextView IMEIView;
        public TextView remarkView;
        public TextView alarmTypeView;
        public TextView timeView;
        public TextView operationStatusView;
    }
}

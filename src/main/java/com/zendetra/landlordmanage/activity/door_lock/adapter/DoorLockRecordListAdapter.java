package com.zendetra.landlordmanage.activity.door_lock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockOpenRecordBean;


/**
 * Open records of one door lock: who opened it, their phone, whether the opening passed, and the
 * opening type with its time. The first page goes in through setDatas, later pages through
 * addDatas.
 */
public class DoorLockRecordListAdapter extends DoorLockDataAdapter<DoorLockOpenRecordBean, DoorLockRecordListAdapter.ViewHolder> {

    public DoorLockRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_door_lock_open_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoorLockOpenRecordBean bean = mDatas.get(position);
        // Every label is always shown; the value after it only when present, so a reused row
        // never keeps the previous record's text.
        holder.tv_name.setText("姓名：" + (TextUtils.isEmpty(bean.getName()) ? "" : bean.getName()));
        holder.tv_phone.setText("电话：" + (TextUtils.isEmpty(bean.getMobile()) ? "" : bean.getMobile()));
        // Only status "1" counts as passed.
        holder.tv_status.setText("状态：" + (TextUtils.equals("1", bean.getStatus()) ? "通过" : "未通过"));

        StringBuilder typeStr = new StringBuilder("开门类型：");
        if (!TextUtils.isEmpty(bean.getTypeVal())) {
            typeStr.append(bean.getTypeVal());
        }
        typeStr.append("\t  \t");
        if (!TextUtils.isEmpty(bean.getAddDate())) {
            typeStr.append(bean.getAddDate());
        }
        holder.tv_type.setText(typeStr.toString());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;   //姓名
        TextView tv_phone;  //电话
        TextView tv_status; //状态
        TextView tv_type;   //开门类型及时间

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}

package com.zendetra.landlordmanage.activity.door_lock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockAuthorityInfo;


/**
 * Access rights of one door lock: the person, their phone, the kind of right and its validity
 * period. The list is replaced through setDatas or extended through addDatas.
 */
public class DoorLockAuthorityListAdapter extends DoorLockDataAdapter<DoorLockAuthorityInfo, DoorLockAuthorityListAdapter.ViewHolder> {

    public DoorLockAuthorityListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_door_lock_authority, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoorLockAuthorityInfo info = mDatas.get(position);
        // Labels always show; values only when present, so reused rows never keep old text.
        holder.tv_name.setText("姓名：" + (TextUtils.isEmpty(info.getName()) ? "" : info.getName()));
        holder.tv_phone.setText("电话：" + (TextUtils.isEmpty(info.getMobile()) ? "" : info.getMobile()));
        holder.tv_type.setText("权限类型：" + (TextUtils.isEmpty(info.getTypeVal()) ? "" : info.getTypeVal()));

        // "有效期：start 至 end"; a missing start or end is left out with its separator.
        StringBuilder validStr = new StringBuilder("有效期：");
        if (!TextUtils.isEmpty(info.getStartDateStr())) {
            validStr.append(info.getStartDateStr());
        }
        if (!TextUtils.isEmpty(info.getEndDateStr())) {
            validStr.append("\t至\t").append(info.getEndDateStr());
        }
        holder.tv_valid_date.setText(validStr.toString());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;       //姓名
        TextView tv_phone;      //电话
        TextView tv_type;       //权限类型
        TextView tv_valid_date; //有效期

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_valid_date = (TextView) itemView.findViewById(R.id.tv_valid_date);
        }
    }
}

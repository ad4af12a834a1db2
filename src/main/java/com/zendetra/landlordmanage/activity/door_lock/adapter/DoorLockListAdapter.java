package com.zendetra.landlordmanage.activity.door_lock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.door_lock.DoorLockInfoActivity;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;


/**
 * Door locks: SN, maker, address, room and binding date of each. In a house's list (isWithHouse)
 * the address is left out, as every lock shares it. A tap opens the lock's detail screen
 * (DoorLockInfoActivity, the lock as the "data" extra) with request code
 * {@link #REQUEST_CODE_DETAIL}, so the list can reload when the lock was unbound there. The list is
 * replaced through setDatas or extended through addDatas.
 */
public class DoorLockListAdapter extends DoorLockDataAdapter<DoorLockInfoBean, DoorLockListAdapter.ViewHolder> {

    /** Request code of the detail screen; it answers RESULT_OK after an unbind. */
    public static final int REQUEST_CODE_DETAIL = 1;

    private boolean isWithHouse;

    public DoorLockListAdapter(Context context, boolean isWithHouse) {
        super(context);
        this.isWithHouse = isWithHouse;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_door_lock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DoorLockInfoBean info = mDatas.get(position);
        // Labels always show; values only when present, so reused rows never keep old text.
        holder.tv_sn.setText("SN：" + text(info.getSn()));
        holder.tv_factory.setText(text(info.getFactoryName()));
        holder.tv_address.setText("地址：" + text(info.getAddress()));
        holder.tv_address.setVisibility(isWithHouse ? View.GONE : View.VISIBLE);
        holder.tv_room.setText("房间：" + text(info.getRoomNum()));
        // Only the day of the binding time, e.g. "2024-03-07" of "2024-03-07 10:20:30".
        holder.tv_time.setText("绑定时间：" + text(info.getAddDate()).split(" ")[0]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoorLockInfoActivity.class);
                intent.putExtra("data", info);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_DETAIL);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private static String text(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sn;      //SN
        TextView tv_factory; //厂商
        TextView tv_address; //地址
        TextView tv_room;    //房间
        TextView tv_time;    //绑定时间

        public ViewHolder(View itemView) {
            super(itemView);
            tv_sn = (TextView) itemView.findViewById(R.id.tv_sn);
            tv_factory = (TextView) itemView.findViewById(R.id.tv_factory);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_room = (TextView) itemView.findViewById(R.id.tv_room);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}

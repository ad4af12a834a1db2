package com.zendetra.landlordmanage.activity.door_lock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row list the door-lock adapters share: replaced through setDatas, extended through addDatas.
 */
public abstract class DoorLockDataAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();

    protected DoorLockDataAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces all rows with a copy of datas; null empties the list.
     */
    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends datas after the current rows; null or empty changes nothing.
     */
    public void addDatas(List<T> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        int start = mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}

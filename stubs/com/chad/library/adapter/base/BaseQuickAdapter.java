// Stand-in for the outside library BaseRecyclerViewAdapterHelper (class BaseQuickAdapter): a small
// working replacement written from this app's callers.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter that inflates one item layout per row and hands each row to
 * {@link #convert(BaseViewHolder, Object)} for binding.
 *
 * @param <T> item type
 * @param <K> view holder type; rows are created by {@link #createBaseViewHolder(View)}
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Called when a child view registered through {@link BaseViewHolder#addOnClickListener(int)} is clicked. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected final int mLayoutResId;
    /** The adapter's rows. Never null. */
    protected List<T> mData;
    /** Context of the RecyclerView; null until the first row is created. */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one row. */
    protected abstract void convert(K helper, T item);

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(mLayoutResId, parent, false);
        K holder = createBaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    /**
     * Creates the holder for one inflated row. Subclasses whose holder type is not
     * {@link BaseViewHolder} itself must override this.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** The adapter's own list (not a copy). */
    public List<T> getData() {
        return mData;
    }

    /** Returns the item at position, or null when position is out of range. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /** Replaces all rows; null clears the list. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Appends one item at the end. */
    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    /** Appends the items at the end; null or empty does nothing. */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }
}

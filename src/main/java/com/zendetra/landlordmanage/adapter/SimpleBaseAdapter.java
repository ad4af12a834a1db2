package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for simple ListView adapters. A subclass names its row layout in
 * {@link #getItemResource()} and binds one row in
 * {@link #getItemView(int, View, ViewHolder)} through the row's {@link ViewHolder}, which caches the
 * child views it has looked up.
 * <p>
 * The adapter keeps the list it was given (not a copy), so changes the caller makes to that list
 * show after {@link #notifyDataSetChanged()}. A null list is replaced by an empty one.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the row from {@link #getItemResource()} when there is no view to reuse, keeps its
     * ViewHolder in the view's tag, then lets the subclass bind it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    /**
     * Replaces every item with those of elements (the adapter's own list object is kept, so a
     * caller holding it sees the new items) and redraws. Null counts as an empty list.
     */
    public void replaceAll(List<T> elements) {
        List<T> copy = elements == null ? new ArrayList<T>() : new ArrayList<T>(elements);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Removes the first occurrence of element (compared with equals) and redraws; does nothing
     * when it is not in the list.
     */
    public void remove(T element) {
        if (data.remove(element)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every item and redraws.
     */
    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 行布局资源id
     */
    public abstract int getItemResource();

    /**
     * Binds the row at position. convertView is the row root that holder belongs to; the
     * implementation returns it (or another view to show instead).
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    /**
     * Caches the child views of one row by id, so each id is looked up with findViewById only
     * once per row view.
     */
    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * The child view with the given id, or null when the row has no such view.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                if (view != null) {
                    views.put(id, view);
                }
            }
            return (V) view;
        }

        /**
         * Sets the text of the TextView with the given id.
         */
        public void setText(int id, CharSequence text) {
            TextView textView = getView(id);
            textView.setText(text);
        }

        /**
         * Shows the drawable resId in the ImageView with the given id.
         */
        public void setImageResource(int id, int resId) {
            ImageView imageView = getView(id);
            imageView.setImageResource(resId);
        }
    }
}

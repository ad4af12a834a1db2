/*
 * Shows NotifyDetail items as rows of item_notify_list with title, importance and send date.
 * getCount and getItem treat a null list as empty. getView inflates each row once and keeps its
 * three TextViews in a ViewHolder set as the row tag. It reuses that holder when the list hands
 * back a recycled view.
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
import com.zendetra.landlordmanage.bean.NotifyDetail;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class NotifyListAdapter extends BaseAdapter {

    // 填充数据的list
    private List<NotifyDetail> list;
    // 布局装载器对象
    private LayoutInflater listContainer;
    /**
     * Reassigned on every getView call to the holder of the row being bound; the holders for each
     * row live in the view tags.
     */
    private ViewHolder mviewholder;

    public NotifyListAdapter(Context context, List<NotifyDetail> list) {
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_notify_list, null);
            mviewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mviewholder.tv_importance = (TextView) convertView.findViewById(R.id.tv_importance);
            mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        NotifyDetail model = list.get(position);
        String sendtime = model.getSendTime();
        mviewholder.tv_title.setText(model.getTitle());
        // The importance name is prefixed with a fixed label; by Java string concatenation, a null
        // name appears as the text null.
        mviewholder.tv_importance.setText("重要性："+model.getImportanceName());
        // Reduces the send time from the full timestamp pattern to year-month-day.
        String time = DateUtil.stringToStr(sendtime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        mviewholder.tv_time.setText(time);

        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_title;
        public TextView tv_importance;
        public TextView tv_time;
    }
}

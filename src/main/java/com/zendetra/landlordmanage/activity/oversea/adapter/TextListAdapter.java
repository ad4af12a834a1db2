package com.zendetra.landlordmanage.activity.oversea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.crj.CountryDetail;

import java.util.List;

/**
 * Rows of country / region codes: the name with its code beside it. Each row's clickable area
 * (ll_item) carries the row position as its tag and calls the activity's handler_select(View)
 * through android:onClick in item_text_list, so the context given here must be that activity.
 */
public class TextListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;// 视图容器
    private List<CountryDetail> list;// 列表项
    private ViewHolder mviewholder;

    public TextListAdapter(Context context, List<CountryDetail> list) {
        this.listContainer = LayoutInflater.from(context);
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
            convertView = listContainer.inflate(R.layout.item_text_list, parent, false);
            mviewholder.ll_item = convertView.findViewById(R.id.ll_item);
            mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mviewholder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        CountryDetail model = list.get(position);
        // Blank values are cleared explicitly, because a reused row still shows the old text.
        mviewholder.tv_name.setText(StringUtils.isNotBlank(model.getName()) ? model.getName() : "");
        mviewholder.tv_code.setText(StringUtils.isNotBlank(model.getCode()) ? model.getCode() : "");
        // The position is reset on every bind: handler_select reads it as an index into the
        // list currently shown.
        mviewholder.ll_item.setTag(position);
        return convertView;
    }

    public final class ViewHolder {
        public View ll_item;    //点击区域
        public TextView tv_name;    //名称
        public TextView tv_code;    //代码
    }
}

package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

import java.util.List;

/**
 * Rows of the drop-down menu in MenuPopWindow: one text entry per operation name. Row positions
 * follow the order of the list, which the callers' click handlers rely on.
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private ViewHolder mviewholder;

	public MenuAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty menu.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_pop, parent, false);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_name);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		mviewholder.tv_name.setText(list.get(position));
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_name;
	}
}

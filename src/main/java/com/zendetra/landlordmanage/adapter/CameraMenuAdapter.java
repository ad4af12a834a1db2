/*
 * Shows each OrganizeCameras name in a one-text row of item_menu_camera, caching the TextView in a
 * ViewHolder held as the recycled view's tag. getItem always returns null and getItemId returns 0,
 * so code that handles a tapped row must use the position against its own list.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.OrganizeCameras;

import java.util.List;

public class CameraMenuAdapter extends BaseAdapter {

	private Context context;
	private List<OrganizeCameras> list;
	private ViewHolder mviewholder;


	public CameraMenuAdapter (Context context, List<OrganizeCameras> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called on it unchecked.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_camera, null);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.menu_camera_address);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}

		// The empty-string prefix turns a null name into the text "null".
		mviewholder.tv_address.setText("" + list.get(position).getName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_address;
	}
}

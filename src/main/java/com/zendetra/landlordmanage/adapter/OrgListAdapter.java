/*
 * Lists organisations followed by users in one flat list, with each row showing a single name in
 * item_text_image. Positions below orgList.size() map to orgList, and the rest map to userList
 * shifted by that size. getItem returns null for every position, so callers look records up in the
 * two lists by position themselves.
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
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;

import java.util.List;

/*选择接收人列表适配器*/
public class OrgListAdapter extends BaseAdapter {

	// 填充数据的list
	private List<Userdata> userList;
	private List<OrgDetail> orgList;
	// 布局装载器对象
	private LayoutInflater listContainer;
	private ViewHolder mviewholder;

	public OrgListAdapter(Context context, List<OrgDetail> orgList, List<Userdata> userList) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.orgList = orgList;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// A null orgList counts as empty; otherwise both lists must be non-null. For example, 3
		// orgs and 2 users give 5 rows.
		return orgList == null ? 0 : orgList.size()+userList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = listContainer.inflate(R.layout.item_text_image, null);
			mviewholder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		if(position<orgList.size()) {
			OrgDetail model = orgList.get(position);
			mviewholder.tv_text.setText(model.getName());
		}else{
			// For example, with 3 orgs, position 4 reads userList index 1.
			Userdata model =  userList.get(position-orgList.size());
			mviewholder.tv_text.setText(model.getName());
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_text;
	}
}

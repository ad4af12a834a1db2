/*
 * Binds StarsCheckResult records to ListView rows showing address, owner name, mobile, add date
 * and score. Each inflated row keeps its ViewHolder in its tag, so a reused row skips the
 * findViewById lookups.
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
import com.zendetra.landlordmanage.bean.StarsCheckResult;

import java.util.List;

public class StarsListAdapter extends BaseAdapter{

	/**
	 * Held by reference as passed in; a null list is shown as an empty list.
	 */
	private List<StarsCheckResult> list;
	public final class ViewHolder{
		public TextView tv_address;
		public TextView tv_name;
		public TextView tv_mobile;
		public TextView tv_time;
		public TextView tv_point;
    } 
	private LayoutInflater listContainer;//视图容器 
	/**
	 * Overwritten on every getView call, so it only points at the holder of the row bound last.
	 */
	private ViewHolder mviewholder;//自定义控件集合 
	
	public StarsListAdapter(Context context,List<StarsCheckResult> list){
		listContainer=LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// The list is only indexed for positions below this count, so a null list is never
		// indexed.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its item when the list changes.
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // No view to reuse: inflate one with no parent, look up its five text views once and keep
		 // them in the tag.
		 if(convertView==null){
			 mviewholder = new ViewHolder();
			 //获取list_item布局文件的视图
			 convertView = listContainer.inflate(R.layout.item_stars_recode_list, null);
			 //获取控件对象
			 mviewholder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
			 mviewholder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			 mviewholder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			 mviewholder.tv_mobile = (TextView)convertView.findViewById(R.id.tv_mobile);
			 mviewholder.tv_point =  (TextView)convertView.findViewById(R.id.tv_point);
			 //设置控件集到convertView
			 convertView.setTag(mviewholder);
		 }else{
			 mviewholder = (ViewHolder) convertView.getTag();
		 }
		 StarsCheckResult model = list.get(position);
		 String time = model.getAddDate();
		
		 mviewholder.tv_address.setText(model.getAddress());
		 mviewholder.tv_name.setText(model.getHouseOwnerName());
		 mviewholder.tv_time.setText(time);
		 mviewholder.tv_mobile.setText(model.getMobile());
		 // Concatenation turns the score into text, so setText takes a CharSequence rather than a
		 // resource id.
		 mviewholder.tv_point.setText("" + model.getScore());
		 return convertView;
	}

}

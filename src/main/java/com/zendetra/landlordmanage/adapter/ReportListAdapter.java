/*
 * Binds a list of ProblemReport items to rows of R.layout.item_report_list for an AdapterView. The
 * list is held by reference, so changes to it appear once the view refreshes. getView inflates a
 * row only once and caches its four TextViews in a ViewHolder stored as the row's tag. On recycled
 * rows it reads that holder back, then fills in address, status, content and date.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ProblemReport;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {
	private List<ProblemReport> list;
	private LayoutInflater listContainer;
	/**
	 * Holds the holder of the row bound most recently. getView reassigns it at the start of every
	 * call, so nothing carries over between rows.
	 */
	private ViewHolder mviewholder;

	public ReportListAdapter(Context ctx, List<ProblemReport> list) {
		listContainer = LayoutInflater.from(ctx); // 初始化视图容器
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
		// The id is just the position, so it does not stay with an item when items are inserted or
		// removed.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_report_list, null);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mviewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		// getView is only asked for positions below getCount, so a null list never reaches this
		// get.
		ProblemReport mail = list.get(position);
		// Falls back to the location when the address is null, empty or whitespace only.
		if (StringUtils.isNotBlank(mail.getAddress())) {
			mviewholder.tv_address.setText(mail.getAddress());
		} else {
			mviewholder.tv_address.setText(mail.getLocation());
		}
		mviewholder.tv_status.setText(mail.getStatusName());
		mviewholder.tv_content.setText(mail.getContent());
		String time = DateUtil.stringToStr(mail.getAddDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		mviewholder.tv_time.setText(time);
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_address;
		public TextView tv_status;
		public TextView tv_content;
		public TextView tv_time;
	}
}

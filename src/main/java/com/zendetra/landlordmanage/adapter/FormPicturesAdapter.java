/*
 * Backs a picture grid of at most nine cells for a form. Each FileDetail shows with a delete
 * badge, and one trailing add-picture cell appears while fewer than nine exist. Server pictures,
 * those with an id, load through ImageLoader and prefer the thumbnail path; local pictures are
 * decoded from their path. The delete badge only receives its position as a tag, and this adapter
 * attaches no listener to it.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.IOException;
import java.util.List;

public class FormPicturesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	private List<FileDetail> mList;
	private Context mContext;
	/**
	 * Built from the context, which DisplayImage also needs cast to Activity, so the adapter must
	 * be constructed with an Activity.
	 */
	private ImageLoader	mImageLoader;

	public FormPicturesAdapter(Context context, List<FileDetail> list) {
		this.mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		// No pictures gives one add cell, and 4 pictures give 5 cells with the add cell last. Nine
		// or more give 9 cells and no add cell.
		if(ObjectUtil.isEmpty(mList)){
			return 1;
		}else if(mList.size()<9){
			return mList.size() + 1;
		}else{
			return 9;
		}
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_picture_delete, null);
			mViewHolder = new ViewHolder();
			mViewHolder.showView = (ImageView) convertView.findViewById(R.id.iv_item_pic_show);
			mViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_item_pic_del);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (mList != null && position < mList.size()) {
			FileDetail model = mList.get(position);
			
			if(StringUtils.isNotBlank(model.getId())){
				String imgPath;
				// The thumbnail path is used when it holds text, and the full url otherwise; both
				// are appended to the HTTP file base URL.
				if(StringUtils.isNotBlank(model.getThumbnailPath())){
					imgPath = model.getThumbnailPath();
				}else{
					imgPath = model.getUrl();
				}
				mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + imgPath, mViewHolder.showView,(Activity) mContext,true,false);
			}else{
				try {
					mViewHolder.showView.setImageBitmap(ReadImgToBinary.revitionImageSize(model.getUrl()));
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the image on failure stops a recycled cell from showing the
					// previous picture.
					mViewHolder.showView.setImageBitmap(null);
				}
			}
			
			mViewHolder.deleteView.setVisibility(View.VISIBLE);
			// The tag is rewritten on every bind so a recycled cell reports its current position.
			mViewHolder.deleteView.setTag(position);
		} else {
			// Positions at or beyond the list size, and every position when the list is null, show
			// the add icon with the badge hidden.
			mViewHolder.showView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_addpic_unfocused));
			mViewHolder.deleteView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView showView;
		private ImageView deleteView;
	}
}

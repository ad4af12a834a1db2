/*
 * Shows FileDetail pictures in item_picture_delete rows and always hides the delete icon. Records
 * with an id are loaded from the server through ImageLoader. The path is the thumbnail path, or
 * the url when no thumbnail exists, appended to Constant.getHTTP_FILE_URL(). Records without an id
 * are decoded from their url by ReadImgToBinary. The context given to the constructor must be an
 * Activity, because getView casts it for the loader.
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

import java.io.IOException;
import java.util.List;

public class PicturesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FileDetail> mList;	
	private ViewHolder mViewHolder;
	private Context mContext;
	/**
	 * One loader per adapter, built from the same context that getView later casts to Activity.
	 */
	private ImageLoader mImageLoader;

	public PicturesAdapter(Context context, List<FileDetail> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static class ViewHolder {
		private ImageView showView;
		private ImageView deleteView;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView( int position, View convertView,  ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_picture_delete, null);
			mViewHolder=new ViewHolder();
			mViewHolder.showView=(ImageView) convertView.findViewById(R.id.iv_item_pic_show);
			mViewHolder.deleteView=(ImageView) convertView.findViewById(R.id.iv_item_pic_del);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		FileDetail model = mList.get(position);
		// Whether an id is present, not the form of the url, chooses between the remote and local
		// paths.
		if(StringUtils.isNotBlank(model.getId())){
			String url;
			// The thumbnail path is used whenever it is non-blank; the full url serves only as the
			// fallback.
			if(StringUtils.isNotBlank(model.getThumbnailPath())){
				url = model.getThumbnailPath();
			}else{
				url = model.getUrl();
			}
			mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+url,mViewHolder.showView,(Activity) mContext, true, false);
		}else{
			// Without an id, getUrl is read as a local image through ReadImgToBinary. On
			// IOException the view is cleared.
			try {
				mViewHolder.showView.setImageBitmap(ReadImgToBinary.revitionImageSize(model.getUrl()));
			} catch (IOException e) {
				e.printStackTrace();
				mViewHolder.showView.setImageBitmap(null);
			}
		}
		// Hidden on every bind, so the delete control never appears through this adapter.
		mViewHolder.deleteView.setVisibility(View.GONE);
		return convertView;
	}

}

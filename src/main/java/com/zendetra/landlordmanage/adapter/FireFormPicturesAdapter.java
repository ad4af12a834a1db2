/*
 * Backs a picture grid of at most nine cells for a form. Each FileDetail shows its image with a
 * delete badge, and one trailing cell shows the add-picture icon while fewer than nine pictures
 * exist. Pictures with an id load from the file server through ImageLoader; others are decoded
 * from a local path. Tapping a delete badge removes that entry from the list passed in, changing
 * it in place, and refreshes the grid.
 */
package com.zendetra.landlordmanage.adapter;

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

public class FireFormPicturesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ViewHolder mViewHolder;
    private List<FileDetail> mList;
    private Context mContext;
    /**
     * Built from the context, which getView also casts to Activity for DisplayImage, so the
     * adapter must be constructed with an Activity.
     */
    private ImageLoader mImageLoader;

    public FireFormPicturesAdapter(Context context, List<FileDetail> list) {
        this.mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        // The extra cell is the add slot. An empty list gives 1 cell, and 3 pictures give 4 cells
        // with the add slot last. Nine or more give exactly 9 cells, with no add slot, and entries
        // past the ninth are not shown.
        if (ObjectUtil.isEmpty(mList)) {
            return 1;
        } else if (mList.size() < 9) {
            return mList.size() + 1;
        } else {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_picture_delete, null);
            mViewHolder = new ViewHolder();
            mViewHolder.showView = (ImageView) convertView.findViewById(R.id.iv_item_pic_show);
            mViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_item_pic_del);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past the list size are the add slot; this check also covers a null list.
        if (mList != null && position < mList.size()) {
            FileDetail model = mList.get(position);

            // A non-blank id marks a picture already on the server, shown from the HTTP file base
            // URL plus its relative url. Without an id, url is used as a local file path and
            // decoded through ReadImgToBinary.
            if (StringUtils.isNotBlank(model.getId())) {
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + model.getUrl(), mViewHolder.showView, (Activity) mContext, true, false);
            } else {
                try {
                    mViewHolder.showView.setImageBitmap(ReadImgToBinary.revitionImageSize(model.getUrl()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed local decode clears the image so the recycled cell does not keep
                    // the previous picture.
                    mViewHolder.showView.setImageBitmap(null);
                }
            }

            mViewHolder.deleteView.setVisibility(View.VISIBLE);
            mViewHolder.deleteView.setTag(position);
            mViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The captured position is the one bound when this listener was set.
                    // notifyDataSetChanged rebinds every visible cell, so each badge gets a fresh
                    // listener for its shifted position.
                    mList.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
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

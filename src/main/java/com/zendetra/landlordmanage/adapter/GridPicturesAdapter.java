/*
 * Shows a grid of FileDetail pictures, one item_picture_delete cell per entry. An entry with a
 * non-blank id is fetched through ImageLoader from Constant.getHTTP_FILE_URL() plus a path. An
 * entry without an id has its getUrl() value passed to ReadImgToBinary.revitionImageSize, and the
 * returned bitmap is shown directly. Each cell's delete icon is hidden and tagged with its
 * position. The constructor's context must be an Activity, because it is cast to one whenever an
 * image is loaded.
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

/**
 * 网格图片适配器.
 * 
 */
public class GridPicturesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FileDetail> mList;
    private Context mContext;
    // ViewHolder
    private ViewHolder mViewHolder;
    // ImageLoader
    private ImageLoader mImageLoader;

    /**
     * 构造方法.
     * 
     * @param context
     * @param pList 图片集合
     */
    public GridPicturesAdapter(Context context, List<FileDetail> pList) {
        mInflater = LayoutInflater.from(context);
        mList = pList;
        mContext = context;
        // One loader per adapter, shared by every cell this adapter binds.
        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mList == null ? null : mList.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // Recycled cells keep their ViewHolder in the view tag, so only a freshly inflated cell
        // needs the findViewById lookups; mViewHolder holds only the holder of the cell being
        // bound at the moment.
        if (pConvertView == null) {
            // 实例化ConvertView
            pConvertView = mInflater.inflate(R.layout.item_picture_delete, null);
            // 实例化ViewHolder
            mViewHolder = new ViewHolder();
            // 实例化每一个控件
            mViewHolder.showView = (ImageView) pConvertView.findViewById(R.id.iv_item_pic_show);
            mViewHolder.deleteView = (ImageView) pConvertView.findViewById(R.id.iv_item_pic_del);
            // 设置缓存
            pConvertView.setTag(mViewHolder);
        } else {
            // 如果有了缓存,直接从缓存获取控件对象
            mViewHolder = (ViewHolder) pConvertView.getTag();
        }
        final FileDetail model = mList.get(pPosition);
        // The thumbnail is preferred. With thumbnailPath "a_s.jpg" and url "a.jpg", base +
        // "a_s.jpg" is loaded; with a blank thumbnailPath, base + "a.jpg" is loaded.
        if (StringUtils.isNotBlank(model.getId())) {
            String url = "";
            if (StringUtils.isNotBlank(model.getThumbnailPath())) {
                url = model.getThumbnailPath();
            } else {
                url = model.getUrl();
            }
            mImageLoader
                    .DisplayImage(Constant.getHTTP_FILE_URL() + url, mViewHolder.showView, (Activity) mContext,
                            true, false);
        } else {
            try {
                mViewHolder.showView.setImageBitmap(ReadImgToBinary.revitionImageSize(model.getUrl()));
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure the image is cleared, so a recycled cell does not keep showing
                // the previous entry's picture.
                mViewHolder.showView.setImageDrawable(null);
            }
        }
        // The delete icon is always hidden here; its tag carries the position so a handler that
        // shows it can tell which entry to remove.
        mViewHolder.deleteView.setVisibility(View.GONE);
        mViewHolder.deleteView.setTag(pPosition);
        return pConvertView;
    }

    /**
     * 图片ViewHolder.
     * 
     */
    public static class ViewHolder {
        private ImageView showView, deleteView;
    }
}

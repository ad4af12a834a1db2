/*
 * Shows a single image named by the url argument. onCreateView inflates the layout, creates an
 * ImageLoader and calls init, which chooses network loading or local decoding from the string.
 */
package com.zendetra.landlordmanage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;

/**********************************************************
 * 文件名称: @PictureBrowseFragment
 * 摘		要: 图片预览
 **********************************************************/
public class PictureBrowseFragment extends Fragment {
    private ImageLoader mImageLoader;

    private ImageView mImageView;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_picture_browse,
                container, false);
        mImageLoader = new ImageLoader(getActivity());
        mImageView = (ImageView) rootView.findViewById(R.id.iv_image);
        init();
        return rootView;
    }

    private void init() {
        // Arguments must be set before the fragment is shown. A blank or missing url leaves the
        // image empty.
        String url = getArguments().getString("url");
        if (StringUtils.isNotBlank(url)) {
            int isUrl = url.indexOf("http://");
            if (isUrl >= 0 || url.indexOf("https://") >= 0) {
                mImageLoader.DisplayImage(url, mImageView, getActivity(), true, false);
            } else {

                try {
                    Bitmap bitmap = ReadImgToBinary.readBitmap(url);
                    mImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}

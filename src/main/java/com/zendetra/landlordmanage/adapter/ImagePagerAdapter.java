package com.zendetra.landlordmanage.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.fragment.PictureBrowseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of pictures (a house's or room's photos) for a ViewPager, one PictureBrowseFragment per
 * picture. A picture stored on the file server (it has an id) is shown from
 * Constant.getHTTP_FILE_URL() + its url (a url that already is an http address is used as it
 * is); one picked on the device (no id) from its local path.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /** The pictures' addresses, copied when made: later changes to the caller's list are not seen. */
    private final List<String> urls = new ArrayList<String>();

    public ImagePagerAdapter(FragmentManager fm, List<FileDetail> fileList) {
        super(fm);
        if (fileList != null) {
            for (FileDetail file : fileList) {
                urls.add(pictureAddress(file));
            }
        }
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        PictureBrowseFragment fragment = new PictureBrowseFragment();
        Bundle data = new Bundle();
        data.putString("url", urls.get(position));
        fragment.setArguments(data);
        return fragment;
    }

    /** Where the picture is read from; "" for a null file or one without a url. */
    static String pictureAddress(FileDetail file) {
        if (file == null || StringUtils.isBlank(file.getUrl())) {
            return "";
        }
        String url = file.getUrl();
        if (url.startsWith("http://") || url.startsWith("https://") || StringUtils.isBlank(file.getId())) {
            return url;
        }
        return Constant.getHTTP_FILE_URL() + url;
    }
}

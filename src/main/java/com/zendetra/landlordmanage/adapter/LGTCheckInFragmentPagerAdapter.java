package com.zendetra.landlordmanage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of the 流管通登记 form: one page per fragment of the given list, in list order. The
 * fragments are kept (the screen reaches into them while filling and saving the form).
 */
public class LGTCheckInFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public LGTCheckInFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }
}

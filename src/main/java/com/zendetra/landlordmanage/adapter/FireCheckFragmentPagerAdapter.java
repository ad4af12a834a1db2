/*
 * Supplies one FireCheckFragment page per status string in a ViewPager. When a page is first
 * created, its arguments get the status key, the current address and the fixed code.
 * instantiateItem also pushes the latest address into the fragment on every instantiation,
 * including fragments the FragmentManager reuses. Because getItemPosition returns POSITION_NONE,
 * calling setAddress and then notifyDataSetChanged brings the new address to every page.
 */
package com.zendetra.landlordmanage.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zendetra.landlordmanage.enums.FireFightInspectionStatusEnums;
import com.zendetra.landlordmanage.fragment.FireCheckFragment;

public class FireCheckFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] statusArray;
    /**
     * Address shared by all pages; it stays null until setAddress is called.
     */
    private String address;
    private String code;

    public FireCheckFragmentPagerAdapter(FragmentManager fm, String[] statusArray, String code) {
        super(fm);
        this.statusArray = statusArray;
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Returns null when the array is empty or the status string is unknown to
        // FireFightInspectionStatusEnums; the stored key is taken from the enum rather than the
        // raw string.
        if (statusArray != null && statusArray.length > 0) {
            String status = statusArray[position];
            FireFightInspectionStatusEnums statusEnums = FireFightInspectionStatusEnums.getByKey(status);
            if (statusEnums != null) {
                fragment = new FireCheckFragment();
                Bundle bundle = new Bundle();
                bundle.putString("status", statusEnums.getKey());
                bundle.putString("address", address);
                bundle.putString("code",code);
                fragment.setArguments(bundle);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (statusArray == null) return 0;
        return statusArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists under this position's
        // tag, so a reused fragment still holds the address from its original arguments; setting
        // it here keeps it current.
        FireCheckFragment fragment = (FireCheckFragment) super.instantiateItem(container, position);
        fragment.setAddress(address);
        return fragment;
    }

    // Always report pages as changed so they are rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

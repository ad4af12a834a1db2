/*
 * Lets the user choose which access-control devices and cameras are bound to one tenant record or
 * one other-apply record, and saves that choice. onCreate reads the record from the intent and
 * seeds three comma-separated id strings. queryDetail then fetches the record's detail, and only
 * its first successful reply builds the pager, the two device fragments and their tabs through
 * initView. The public initStatus marks a device as used against the current page's id string, and
 * statusChange drives the select-all button. onBindEvent posts the current page's selection, and
 * after a successful save queryDetail runs again so that page reloads.
 */
package com.zendetra.landlordmanage.activity.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.face.BaseSelectDeviceFragment;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.OtherApply;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddOrDelAuthActivity extends BaseActivity {

    ViewPager mViewPager;
    FragmentAdapter mViewPagerAdapter;
    /**
     * Shared with the adapter as the same list object, so the fragments that instantiateItem
     * writes back are also what this field returns.
     */
    List<BaseSelectDeviceFragment> mFragments;
    TabLayout mTabLayout;
    TextView mBtnAll;
    RoomTenantInfoBean tenantInfoBean;
    OtherApply otherApply;
    /**
     * Comma-separated camera ids bound to the record, matched piece by piece in containsId.
     */
    String bindCameraId;
    //门锁id
    String bindEntranceId;
    /**
     * Bound ids for the page at index 2, read from getEntranceId1 of either record kind.
     */
    String ycDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_del_auth);
        initTitle("设备选择");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mBtnAll = (TextView) findViewById(R.id.btn_all);
        // The tenant extra wins: when both extras are present only tenantInfoBean supplies the
        // ids, and every later branch checks it first.
        tenantInfoBean = (RoomTenantInfoBean) getIntent().getSerializableExtra("data");
        otherApply = (OtherApply) getIntent().getSerializableExtra("data2");
        if (tenantInfoBean != null) {
            bindEntranceId = tenantInfoBean.getEntranceId();
            ycDeviceId = tenantInfoBean.getEntranceId1();
            bindCameraId = tenantInfoBean.getCameraId();
        } else if (otherApply != null) {
            bindEntranceId = otherApply.getEntranceId();
            ycDeviceId = otherApply.getEntranceId1();
            bindCameraId = otherApply.getCameraId();
        }
        // The pager is built only when this request answers 200, so a failing first request leaves
        // the screen without pages.
        queryDetail();
    }

    private void initView() {
        mFragments = new ArrayList<>();
        ViewGroup.LayoutParams vlp = null;
        ViewGroup.LayoutParams cvlp = null;
        // Both record kinds get the same two pages in the same order: access devices with type
        // "1", then cameras with type "2". The tenant's house id or the other-apply ExId is passed
        // to each fragment.
        if (tenantInfoBean != null) {
            vlp = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp140), getResources().getDimensionPixelSize(R.dimen.dp30));
            cvlp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp140), getResources().getDimensionPixelSize(R.dimen.dp30));
            mFragments.add(BaseSelectDeviceFragment.newInstance("门禁设备", tenantInfoBean.getHouseId(), "1", false));
            mFragments.add(BaseSelectDeviceFragment.newInstance("摄像头", tenantInfoBean.getHouseId(), "2", true));
        } else if (otherApply != null) {
            vlp = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp140), getResources().getDimensionPixelSize(R.dimen.dp30));
            cvlp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp140), getResources().getDimensionPixelSize(R.dimen.dp30));
            mFragments.add(BaseSelectDeviceFragment.newInstance("门禁设备", otherApply.getExId(), "1", false));
            mFragments.add(BaseSelectDeviceFragment.newInstance("摄像头", otherApply.getExId(), "2", true));
        }
        // The adapter keeps mFragments itself, not a copy, which queryDetail relies on when it
        // fetches the current fragment by index.
        mViewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragments.size(); i++) {
            BaseSelectDeviceFragment fragment = mFragments.get(i);
            // Each tab gets a custom view whose title comes from the fragment.
            View view = LayoutInflater.from(this).inflate(R.layout.tab_apart_item2, null);
            view.setLayoutParams(vlp);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setLayoutParams(cvlp);
            textView.setText(fragment.getTitle());
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
            // The background shape is chosen by position: a lone tab gets the single shape, the
            // first tab left, the last tab right, and any tab between them middle. With the two
            // pages here, tab 0 is left and tab 1 is right.
            if (mFragments.size() == 1) {
                layout.setBackgroundResource(R.drawable.tab_item_count_one_selector_color_0d8eb8);
            } else if (i == 0) {
                layout.setBackgroundResource(R.drawable.tab_back_left_selector_color_0d8eb8);
            } else if (i == mFragments.size() - 1) {
                layout.setBackgroundResource(R.drawable.tab_back_right_selector_color_0d8eb8);
            } else {
                layout.setBackgroundResource(R.drawable.tab_back_middle_selector_color_0d8eb8);
            }
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        }

        // Tabs and pages drive each other. A tab tap moves the pager, and a page change selects
        // the matching tab. Selecting a tab that is already selected only reaches onTabReselected,
        // so the two listeners do not call each other in a loop.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.getTabAt(position).select();
                BaseSelectDeviceFragment fragment = (BaseSelectDeviceFragment) mViewPagerAdapter.getItem(position);
                // Each page change lets the newly shown fragment update its own state.
                fragment.changeStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the device's isUse flag to "1" when its id is in the bound id string for the current
     * page, else "0". Page 0 uses bindEntranceId, page 2 ycDeviceId, and any other page
     * bindCameraId. For example, on page 1 with bindCameraId "3,9," a device with id "9" becomes
     * "1".
     */
    public void initStatus(DeviceInfo deviceInfo) {
        if (mViewPager.getCurrentItem() == 0) {
            if (bindEntranceId != null && containsId(bindEntranceId, deviceInfo.getId())) {
                deviceInfo.setIsUse("1");
            } else {
                deviceInfo.setIsUse("0");
            }
        } else if (mViewPager.getCurrentItem() == 2) {
            if (ycDeviceId != null && containsId(ycDeviceId, deviceInfo.getId())) {
                deviceInfo.setIsUse("1");
            } else {
                deviceInfo.setIsUse("0");
            }
        } else {
            if (bindCameraId != null && containsId(bindCameraId, deviceInfo.getId())) {
                deviceInfo.setIsUse("1");
            } else {
                deviceInfo.setIsUse("0");
            }
        }
    }

    /**
     * Matches each comma-separated piece exactly, so "12" is not found in "1,2," but "2" is.
     * String.split drops trailing empty pieces, so the trailing comma that onBindEvent leaves adds
     * no entry.
     */
    private static boolean containsId(String ids, String id) {
        for (String s : ids.split(",")) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the current page's selection. The selected device ids are each followed by a comma, so
     * devices 4 and 8 give "4,8,". The record id goes into both id and personId. The page index
     * picks the request code and whether the ids are sent as entranceId or cameraId.
     */
    public void onBindEvent(View view) {
        BaseSelectDeviceFragment fragment = (BaseSelectDeviceFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        StringBuilder stringBuilder = new StringBuilder();
        for (DeviceInfo staff : fragment.getSelectedStaffs()) {
            stringBuilder.append(staff.getId()).append(",");
        }
        String appid;
        Map<String, Object> map = new HashMap<>();
        if (tenantInfoBean != null) {
            map.put("id", tenantInfoBean.getId());
            map.put("personId", tenantInfoBean.getId());
        } else if (otherApply != null) {
            map.put("id", otherApply.getId());
            map.put("personId", otherApply.getId());
        }
        if (mViewPager.getCurrentItem() == 0) {
            appid = "410004";
            map.put("entranceId", stringBuilder.toString());
        } else if (mViewPager.getCurrentItem() == 2) {
            appid = "600506";
            map.put("entranceId", stringBuilder.toString());
        } else {
            appid = "600024";
            map.put("cameraId", stringBuilder.toString());
        }
        // The page index and id string are captured now because the user may switch pages before
        // the reply arrives; the 200 branch uses them to update the matching field.
        final int item = mViewPager.getCurrentItem();
        final String ids = stringBuilder.toString();
        // The loading dialog is closed on whichever reply code arrives.
        LoadDialog.show(this);
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        // After a successful save, reload the bound ids so the current page
                        // redraws its used flags. RESULT_OK tells the caller that something
                        // changed. An other-apply record has no detail of its own to reload
                        // (its caller passes no "id"), so the ids just saved are kept instead.
                        if (tenantInfoBean == null) {
                            if (item == 0) bindEntranceId = ids;
                            else if (item == 2) ycDeviceId = ids;
                            else bindCameraId = ids;
                        }
                        queryDetail();
                        toast(bundle.getString("msg"));
                        setResult(RESULT_OK);
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Fetches the record detail by the intent's "id" extra. For a tenant record, the parsed reply
     * replaces tenantInfoBean and the three id strings are re-read from it; an other-apply record
     * keeps its ids unchanged here. The first success builds the view, and later ones ask only the
     * current fragment to reload, which then sees the fresh ids.
     */
    private void queryDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        startNetworkRequest("400016", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        if (tenantInfoBean != null) {
                            RoomTenantInfoBean infoBean = (RoomTenantInfoBean) stringToJsonObject(result, new TypeToken<RoomTenantInfoBean>() {
                            }.getType());
                            // A reply that does not parse keeps the previous bean, so the ids are
                            // re-read from the old data rather than cleared.
                            if (infoBean != null)
                                tenantInfoBean = infoBean;
                            bindEntranceId = tenantInfoBean.getEntranceId();
                            ycDeviceId = tenantInfoBean.getEntranceId1();
                            bindCameraId = tenantInfoBean.getCameraId();
                        }
                        if (mViewPagerAdapter == null) {
                            initView();
                        } else {
                            BaseSelectDeviceFragment fragment = mFragments.get(mViewPager.getCurrentItem());
                            fragment.refreshData();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Toggles select-all on the current fragment and flips the label between 全选 (select all) and
     * 反选 (invert) to match.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseSelectDeviceFragment fragment =
                    (BaseSelectDeviceFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment.getIsAllSelected()) {
                fragment.setAllSelected(false);
                mBtnAll.setText("全选");
            } else {
                fragment.setAllSelected(true);
                mBtnAll.setText("反选");
            }
        }
    };

    /**
     * A status of -1 shows the button as select all, 1 shows it as invert, and 0 hides it and
     * removes its listener. Any other value only makes it visible and leaves its text and listener
     * as they were.
     */
    public void statusChange(int status) {
        mBtnAll.setVisibility(View.VISIBLE);
        switch (status) {
            case -1:
                // 全选
                mBtnAll.setText("全选");
                mBtnAll.setOnClickListener(clickListener);
                break;
            case 0:
                // 无
                mBtnAll.setVisibility(View.INVISIBLE);
                mBtnAll.setOnClickListener(null);
                break;
            case 1:
                // 反选
                mBtnAll.setText("反选");
                mBtnAll.setOnClickListener(clickListener);
                break;
        }
    }

    /**
     * Pager adapter over the list shared with mFragments; the title and count both come from that
     * list.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        List<BaseSelectDeviceFragment> fragments;

        public FragmentAdapter(FragmentManager fm, @NonNull List<BaseSelectDeviceFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The fragment returned here may be one the FragmentManager restored rather than the
            // one created in initView. Writing it back into the list keeps getItem and mFragments
            // pointing at the attached instance.
            BaseSelectDeviceFragment fragment = (BaseSelectDeviceFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }
}

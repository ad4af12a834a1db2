/*
 * Lets the user pick staff on two pages, unbound and bound, for the "entranceId" intent extra,
 * then bind or unbind the picked staff. A ViewPager of BaseSelectStaffFragment pages and a
 * TabLayout of custom tab views are kept in step by listeners in both directions. The action
 * button's label follows the current page. onBindEvent sends the current page's selected ids to
 * request 410006 on page 0 and to 410005 otherwise; on success it sets RESULT_OK and reloads both
 * pages. statusChange controls the select-all button, whose listener toggles selection on the
 * current page.
 */
package com.zendetra.landlordmanage.activity.devices.face;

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

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.StaffQueryBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaoQinStaffListActivity2 extends BaseActivity {

    TextView btn_bind_unBind;
    TextView mBtnAll;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    /**
     * This same list object is handed to FragmentAdapter, which overwrites its entries in
     * instantiateItem, so the loops below reach the fragments the pager actually shows.
     */
    List<BaseSelectStaffFragment> mFragments;
    FragmentAdapter mViewPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_staff2);
        initView();
    }

    /**
     * Index 0 is the unbound page, so it binds; any other index unbinds.
     */
    public void onBindEvent(View view) {
        int index = mViewPager.getCurrentItem();
        if (index == 0) {
            toBindKQ();
        } else {
            toUnbindKQ();
        }
    }

    protected void initView() {

        initTitle("人员选择");
        btn_bind_unBind = (TextView) findViewById(R.id.tv_bind);
        btn_bind_unBind.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mBtnAll = (TextView) findViewById(R.id.btn_all);

        mFragments = new ArrayList<>();
        // The order matters: onBindEvent and onPageSelected treat index 0 as the unbound page and
        // index 1 as the bound one.
        mFragments.add(BaseSelectStaffFragment.newInstance("未绑定", getIntent().getStringExtra("entranceId"), "1", false));
        mFragments.add(BaseSelectStaffFragment.newInstance("已绑定", getIntent().getStringExtra("entranceId"), "2", true));

        mViewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        for (int i = 0; i < mFragments.size(); i++) {
            BaseSelectStaffFragment fragment = mFragments.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_apart_item2, null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(fragment.getTitle());
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
            // A single tab gets the one-item background; otherwise the first tab gets the left
            // shape, the last the right shape and any others the middle shape, so two tabs use
            // left and right.
            if (mFragments.size() == 1) {
                layout.setBackgroundResource(R.drawable.tab_item_count_one_selector_color_0d8eb8);
            } else {
                if (i == 0) {
                    layout.setBackgroundResource(R.drawable.tab_back_left_selector_color_0d8eb8);
                } else if (i == mFragments.size() - 1) {
                    layout.setBackgroundResource(R.drawable.tab_back_right_selector_color_0d8eb8);
                } else {
                    layout.setBackgroundResource(R.drawable.tab_back_middle_selector_color_0d8eb8);
                }
            }
            // Tabs are added in fragment order, so a tab's position equals its page index for the
            // two listeners below.
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        }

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
                // Keeps the tab in step when the page is swiped. changeStatus runs on each page
                // change, letting the newly shown fragment update its own status.
                mTabLayout.getTabAt(position).select();
                if (position == 0) {
                    btn_bind_unBind.setText("绑定");
                } else {
                    btn_bind_unBind.setText("解绑");
                }
                BaseSelectStaffFragment fragment = (BaseSelectStaffFragment) mViewPagerAdapter.getItem(position);
                fragment.changeStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Toggles select-all on whichever page is showing and flips the label to match the new state.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseSelectStaffFragment fragment = (BaseSelectStaffFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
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
     * -1 shows the select-all label with the toggle listener, 0 hides the button and removes the
     * listener, and 1 shows the reverse label with the listener. Any other value leaves the button
     * visible with its previous text and listener.
     */
    public void statusChange(int status) {
        mBtnAll.setVisibility(View.VISIBLE);
        switch (status) {
            case -1:
                mBtnAll.setText("全选");
                mBtnAll.setOnClickListener(clickListener);
                break;
            case 0:
                mBtnAll.setVisibility(View.INVISIBLE);
                mBtnAll.setOnClickListener(null);
                break;
            case 1:
                mBtnAll.setText("反选");
                mBtnAll.setOnClickListener(clickListener);
                break;

        }
    }

    private void toUnbindKQ() {
        BaseSelectStaffFragment fragment = (BaseSelectStaffFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        StringBuilder stringBuilder = new StringBuilder();
        // Ids are joined with a trailing comma: ids 5 and 9 give "5,9,", and an empty selection
        // sends "".
        for (StaffQueryBean staff : fragment.getSelectedStaffs()) {
            stringBuilder.append(staff.getId()).append(",");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("id", stringBuilder.toString());
        map.put("entranceId", getIntent().getStringExtra("entranceId"));

        LoadDialog.show(this);
        startNetworkRequest("410005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The dialog is dismissed before the status check, so it closes on both outcomes.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200: {
                        toast(bundle.getString("msg"));
                        setResult(RESULT_OK);

                        // Both pages reload after a change, not just the current one.
                        for (BaseSelectStaffFragment fragment : mFragments) {
                            fragment.refreshData();
                        }


                        break;
                    }
                    case 300: {
                        toast(bundle.getString("msg"));
                        break;
                    }
                }
            }
        });

    }

    private void toBindKQ(){
        BaseSelectStaffFragment fragment = (BaseSelectStaffFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        StringBuilder stringBuilder = new StringBuilder();
        for (StaffQueryBean staff : fragment.getSelectedStaffs()) {
            stringBuilder.append(staff.getId()).append(",");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("id", stringBuilder.toString());
        map.put("entranceId", getIntent().getStringExtra("entranceId"));

        LoadDialog.show(this);
        startNetworkRequest("410006", map, new Handler() {
            // The handler's status checks, result code and reload of both pages follow the same
            // pattern as toUnbindKQ, here for request 410006.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200: {

                        toast(bundle.getString("msg"));

                        setResult(RESULT_OK);

                        for (BaseSelectStaffFragment fragment : mFragments) {
                            fragment.refreshData();
                        }

                        break;
                    }
                    case 300: {
                        toast(bundle.getString("msg"));
                        break;
                    }
                }
            }
        });

    }

    /**
     * Serves pages from the shared list instead of creating new fragments.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        List<BaseSelectStaffFragment> fragments;

        public FragmentAdapter(FragmentManager fm, @NonNull List<BaseSelectStaffFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the list entry, so the activity's getItem calls get the live fragment
            // rather than a new one.
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The manager may return a fragment it restored instead of the listed one, so that
            // instance is stored back into the shared list.
            BaseSelectStaffFragment fragment = (BaseSelectStaffFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are never destroyed; the fragments in the list stay alive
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

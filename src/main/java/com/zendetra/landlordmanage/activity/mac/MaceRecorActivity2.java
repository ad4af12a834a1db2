/*
 * Shows two record fragments for one device as swipeable pages under a row of custom tabs. The
 * device id comes from the launching intent. initView builds the fragment list and hands that same
 * list to a state pager adapter. It then inflates one tab view per fragment, with a background
 * chosen by the tab's position. Two listeners keep the selected tab and the visible page in step
 * in both directions. onSearchEvent refreshes whichever fragment is on screen, which works because
 * the adapter writes the live fragment instances back into the shared list.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.os.Bundle;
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
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MaceRecorActivity2 extends BaseActivity {

    TabLayout mTabLayout;
    ViewPager mViewPager;

    List<BaseFragment> mFragments;
    FragmentAdapter mViewPagerAdapter;
    /**
     * Read from the "id" extra, so it is null when the extra is absent. It is passed unchanged to
     * both fragments.
     */
    String curDeciceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison_results);
        curDeciceId = getIntent().getStringExtra("id");
        initView();
    }

    public void onSearchEvent(View view) {
        // The pager index matches the list index because both fragments are added in tab order.
        // instantiateItem replaces list entries with the instances actually attached, so
        // autoRefresh reaches the fragment on screen.
        BaseFragment cur = mFragments.get(mViewPager.getCurrentItem());
        cur.autoRefresh();
    }


    private void initView() {

        initTitle("记录");
        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tablayout);
        mFragments = new ArrayList<>();

        // vlp sizes the whole tab view and cvlp sizes the text inside its FrameLayout. Both use
        // the dp145 width and dp30 height dimension resources.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dp145),
                getResources().getDimensionPixelSize(R.dimen.dp30));

        FrameLayout.LayoutParams cvlp = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dp145),
                getResources().getDimensionPixelSize(R.dimen.dp30));

        mFragments.add(MacRecordFragment.newInstance("当前记录",curDeciceId, false));
        mFragments.add(MacHistoryRecordFragment.newInstance("历史记录",curDeciceId, true));

        mViewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // With only two pages, a limit of 1 keeps both pages created while either one is shown.
        mViewPager.setOffscreenPageLimit(1);

        // Clearing first keeps tab indices equal to fragment indices, which both listeners below
        // rely on.
        mTabLayout.removeAllTabs();

        for (int i = 0; i < mFragments.size(); i++) {
            BaseFragment fragment = mFragments.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_apart_item2 , null);
            view.setLayoutParams(vlp);
            TextView textView = view.findViewById(R.id.name);
            textView.setLayoutParams(cvlp);
            textView.setText(fragment.getTitle());

            FrameLayout layout = view.findViewById(R.id.layout);

            // A single fragment gets the one-tab drawable. Otherwise the first tab gets the left
            // drawable, the last gets the right one, and any others get the middle one. With the
            // two fragments here, index 0 is left and index 1 is right.
            if (mFragments.size() == 1) {
                layout.setBackgroundResource(R.drawable.tab_item_count_one_selector_color_0d8eb8);
            } else if (i == 0) {
                layout.setBackgroundResource(R.drawable.tab_back_left_selector_color_0d8eb8);
            } else if (i == (mFragments.size() - 1)) {
                layout.setBackgroundResource(R.drawable.tab_back_right_selector_color_0d8eb8);
            } else {
                layout.setBackgroundResource(R.drawable.tab_back_middle_selector_color_0d8eb8);
            }

            mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab to page. When the page already shows that position, the pager does not
                // report a new selection, so the two listeners do not loop.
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
                // Page to tab, after a swipe. getTabAt(position) is non-null only while the tab
                // count equals the page count.
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holds the activity's own list object rather than a copy, so the writes in instantiateItem
     * are visible to onSearchEvent.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        List<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, @NonNull List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The tabs use custom views built in initView, so this title only matters to callers
            // that ask the adapter directly.
            return fragments.get(position).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super either adds the fragment from getItem or returns one the FragmentManager
            // already holds for this position. Storing it keeps the list pointing at the attached
            // instance.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        // Pages are kept alive: fragments are never removed when scrolled away
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

    }

}

/*
 * Hosts two ComparisonResultsFragment pages, match success and match failure, for the device and
 * house given in the intent extras. The pages sit in a ViewPager with custom TabLayout tabs. Two
 * listeners keep tabs and pager in step: choosing a tab moves the pager, and a page change selects
 * its tab. FragmentAdapter writes each fragment it instantiates back into the shared mFragments
 * list, so onSearchEvent's lookup by current index reaches the fragment that is actually shown.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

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

import java.util.ArrayList;
import java.util.List;

public class ComparisonResultsActivity extends BaseActivity {
    ViewPager mViewPager;
    TabLayout mTabLayout;
    List<ComparisonResultsFragment> mFragments;
    FragmentAdapter mViewPagerAdapter;

    /**
     * curDeciceId and houseId come from the "id" and "house_id" extras and are passed to both
     * fragments.
     */
    String curDeciceId;
    String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison_results);
        curDeciceId = getIntent().getStringExtra("id");
        houseId = getIntent().getStringExtra("house_id");
        initView();
    }


    /**
     * Takes a View so it can act as a click handler; it refreshes the fragment at the pager's
     * current index.
     */
    public void onSearchEvent(View view) {
        ComparisonResultsFragment cur = mFragments.get(mViewPager.getCurrentItem());
        cur.autoRefresh();
    }


    private void initView() {
        initTitle("抓拍记录");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mFragments = new ArrayList<>();


        // Both layout params use the same dp145 by dp30 size: the plain one for each tab's root
        // view and the FrameLayout one for its title text.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp145), getResources().getDimensionPixelSize(R.dimen.dp30));
        ViewGroup.LayoutParams cvlp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp145), getResources().getDimensionPixelSize(R.dimen.dp30));

        // List order sets tab order: index 0 is the success page and index 1 the failure page.
        mFragments.add(ComparisonResultsFragment.newInstance("比对成功",houseId,curDeciceId,"1",false));
        mFragments.add(ComparisonResultsFragment.newInstance("比对失败",houseId,curDeciceId,"2",true));

        mViewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 1 keeps the one neighbouring page, so with two pages both stay created.
        mViewPager.setOffscreenPageLimit(1);

        // Clears any existing tabs before the custom tabs are added in list order.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragments.size(); i++) {
            ComparisonResultsFragment fragment = mFragments.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_apart_item2, null);
            view.setLayoutParams(vlp);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setLayoutParams(cvlp);
            textView.setText(fragment.getTitle());
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
            // The background follows the tab's position (single, first, last or middle), so with
            // two pages index 0 gets the left shape and index 1 the right.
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

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the page that is already current does not fire onPageSelected again,
                // which stops the tab and page listeners from calling each other in a loop.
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
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a tab that is already selected counts as a reselect, not a new
                // selection, so this does not move the pager again.
                mTabLayout.getTabAt(i).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Wraps the activity's own mFragments list rather than a copy, so changes made in
     * instantiateItem are seen by the activity.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        List<ComparisonResultsFragment> fragments;

        public FragmentAdapter(FragmentManager fm, @NonNull List<ComparisonResultsFragment> fragments) {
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
            return fragments.get(position).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After the activity is recreated, super may return a restored fragment instead of the
            // one built in initView; storing it keeps titles and onSearchEvent pointed at the
            // shown instance.
            ComparisonResultsFragment fragment = (ComparisonResultsFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * Does not call super, so a page scrolled away keeps its fragment attached and its state
         * is not removed.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}

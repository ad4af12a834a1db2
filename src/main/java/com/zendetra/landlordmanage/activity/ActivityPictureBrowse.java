/*
 * Shows a list of pictures full screen, one per page, in a swipeable pager. init reads a
 * serialized list of picture strings under "data" and a start index under CURRENT from the extras.
 * It hands the list to PictureBrowseAdapter, which builds one PictureBrowseFragment per page with
 * the string under "url", then jumps to the start page. An empty or null list leaves the pager
 * with no adapter, so nothing is shown.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.fragment.PictureBrowseFragment;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPictureBrowse extends BaseActivity {

    /**
     * Extras key for the zero-based page to open first; callers store an int under it.
     */
    public static final String CURRENT = "CURRENT";
    private ViewPager mViewPager;
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_browse);
        BaseApplication.getInstance().addActivity(this);

        mViewPager = (ViewPager) findViewById(R.id.image_pager);

        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        List<String> list = (List<String>) bundle.getSerializable("data");
        // getInt returns 0 when the key is missing, so the pager then opens on the first picture.
        currentItem = bundle.getInt(CURRENT);

        if (ObjectUtil.isNotEmpty(list)) {
            PictureBrowseAdapter adapter = new PictureBrowseAdapter(getSupportFragmentManager(), list);
            mViewPager.setAdapter(adapter);
            // ViewPager clamps an index beyond the list to the last page; a negative one goes to
            // the first.
            mViewPager.setCurrentItem(currentItem);
        }

    }

    /**
     * Click handler that closes the browser and returns to the calling screen.
     */
    public void onCloseEvent(View view) {
        finish();
    }

    /**
     * The state-saving pager adapter keeps only saved state for pages off screen, so a long
     * picture list does not keep every fragment alive.
     */
    class PictureBrowseAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> list = new ArrayList<String>();

        public PictureBrowseAdapter(FragmentManager fm, List<String> picturePathList) {
            super(fm);
            // Copies the paths into the adapter's own list, so later changes to the caller's list
            // do not change the pages.
            list.addAll(picturePathList);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is made per page, and the string travels in its arguments so it
            // survives the fragment being recreated.
            String url = list.get(position);
            PictureBrowseFragment imageFragment = new PictureBrowseFragment();
            Bundle data = new Bundle();
            data.putString("url", url);
            imageFragment.setArguments(data);
            return imageFragment;
        }
    }
}

/*
 * Hosts a three-tab tenant screen built from child activities under a LocalActivityManager: home,
 * an icon-only open-door tab, and the personal center. Lifecycle calls are forwarded to the
 * children, and the tab-change listener runs updateTabHost to recolour titles and record the
 * selected tag in currentTab. onActivityResult and onRequestPermissionsResult use that tag to
 * reach the child activity of the open tab. The back key exits the app only when pressed twice
 * within two seconds.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;

public class TenantTabActivity2 extends BaseActivity {

    public static final String TAB_MAIN = "TAB_MAIN";
    public static final String TAB_PERSONAL = "TAB_PERSONAL";
    public static final String TAB_APPLICATION = "TAB_APPLICATION";

    TenantTabActivity2 mContext;
    private TabHost mTabHost;
    /**
     * Owns the child activities shown as tab contents; it needs the same lifecycle calls as this
     * host, which the overrides below supply.
     */
    private LocalActivityManager lam;
    /**
     * Tag of the selected tab, updated on every switch and read when results must be passed to a
     * child.
     */
    private String currentTab;
    /**
     * Milliseconds of the back press that last showed the prompt; the initial 0 guarantees the
     * first press prompts rather than exits.
     */
    private long firstBackPressedTime = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        mContext = this;
        BaseApplication.getInstance().addActivity(this);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        lam = new LocalActivityManager(mContext, false);
        // dispatchCreate has to run before init, since setup(lam) and addTab start child
        // activities through this manager.
        lam.dispatchCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onPause() {
        lam.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    protected void onResume() {
        lam.dispatchResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lam.dispatchDestroy(isFinishing());
    }

    private void init() {
        mTabHost.setup(lam);
        String which_TAB = TAB_MAIN;
        currentTab = TAB_MAIN;
        Intent mainIntent = new Intent(this, TenantMainActivity.class);
        Intent application = new Intent(this, TenantOpenDoorActivity.class);
        Intent personalIntent = new Intent(this, TenantPersonalActivity.class);

        // The middle tab, tagged TAB_APPLICATION, shows the open-door activity with an icon-only
        // indicator; the adding order gives the indices 0, 1 and 2 that updateTabHost turns back
        // into tags.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN)
                .setIndicator(getMenuItem("首页", R.drawable.tab_main_t
                )).setContent(mainIntent));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_APPLICATION)
                .setIndicator(getMenuItem2(R.drawable.tab_open_door
                )).setContent(application));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_PERSONAL)
                .setIndicator(getMenuItem("个人中心", R.drawable.tab_personal_t
                )).setContent(personalIntent));
        mTabHost.setCurrentTabByTag(which_TAB);
        // Highlighted by hand because the change listener is attached only below and so does not
        // fire for this initial selection.
        TextView tab_title = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_title);
        tab_title.setTextColor(getResources().getColor(R.color.tab_text_color));
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mTabHost.setCurrentTabByTag(tabId);
                updateTabHost(mTabHost);
            }
        });
    }

    /**
     * TabHost更新
     *
     * @param tabHost
     */
    private void updateTabHost(TabHost tabHost) {
        // Sets every title to the disable colour and then gives the current one tab_text_color, so
        // exactly the selected tab stands out; the null checks skip indicators without a tab_title
        // view. Index 2, for example, sets currentTab to TAB_PERSONAL.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tab_title = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_title);
            if (tab_title != null) {
                tab_title.setTextColor(getResources().getColor(R.color.disable));
            }
            if (tabHost.getCurrentTab() == i) {
                if (tab_title != null) {
                    tab_title.setTextColor(getResources().getColor(R.color.tab_text_color));
                }
                if (i == 0) {
                    currentTab = TAB_MAIN;
                }
                if (i == 1) {
                    currentTab = TAB_APPLICATION;
                }
                if (i == 2) {
                    currentTab = TAB_PERSONAL;
                }
            }
        }
    }

    /**
     * 自定义TabHost
     */
    @SuppressLint("InflateParams")
    public View getMenuItem(String text, int imgID) {
        // Uses tab_item3, and the titles start in the disable colour until updateTabHost marks one
        // selected.
        RelativeLayout ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tab_item3, null);
        ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
        TextView tab_title = (TextView) ll.findViewById(R.id.tab_title);
        tab_title.setText(text);
        tab_title.setTextColor(getResources().getColor(R.color.disable));
        imgView.setImageResource(imgID);
        return ll;
    }

    /**
     * 自定义开门TabHost
     */
    @SuppressLint("InflateParams")
    public View getMenuItem2(int imgID) {
        // Sets only the icon, with no title text or colour.
        RelativeLayout ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tab_item2, null);
        ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
        imgView.setImageResource(imgID);
        return ll;
    }


    // Back must be pressed twice within 2 seconds to exit the app
    @SuppressLint("ShowToast")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondBackPressedTime = System.currentTimeMillis();
            // Presses more than 2000 ms apart only prompt and restart the window; pressing at 5000
            // ms and then at 6200 ms is 1200 ms apart and exits.
            if (secondBackPressedTime - firstBackPressedTime > 2000) {
                Toast.makeText(this, "再按一次退出！", Toast.LENGTH_LONG).show();
                firstBackPressedTime = secondBackPressedTime;
            } else {
                BaseApplication.getInstance().exitApp();
            }
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host receives results for the whole tab set, so they go to the child registered
        // under currentTab; that child must implement OnTabActivityResultListener or the cast
        // fails.
        Activity liveActivity = lam.getActivity(currentTab);
        OnTabActivityResultListener listener = (OnTabActivityResultListener) liveActivity;
        listener.onTabActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers follow the same path to the open tab's child.
        Activity liveActivity = lam.getActivity(currentTab);
        OnTabActivityResultListener listener = (OnTabActivityResultListener) liveActivity;
        listener.onTabRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

/*
 * Hosts three screens (main, application centre, personal centre) as TabHost tabs, each an
 * embedded activity run by a LocalActivityManager. The host forwards its create, pause, resume and
 * destroy calls to the manager so the embedded activities follow its lifecycle. A tab-change
 * listener recolours the titles and records the selected tag in currentTab. That tag routes
 * activity results and permission results to the live embedded activity. Exiting takes two back
 * presses within 2000 ms.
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

public class LandlordTabActivity extends BaseActivity {

	public final static String TAB_MAIN ="TAB_MAIN"; //主界面
	public final static String TAB_APPLICATION ="TAB_APPLICATION"; //应用
	public final static String TAB_PERSONAL ="TAB_PERSONAL"; //个人中心


	private TabHost mTabHost;
	private LocalActivityManager lam; //各TAB页面的Activity管理器

	/**
	 * Kept in step with the selected index by updateTabHost. Result forwarding looks up the
	 * embedded activity by this tag.
	 */
	private String currentTab; //当前界面的TAB
	private long firstBackPressedTime = 0L; //首次按下返回键的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab2);

		BaseApplication.getInstance().addActivity(this);//添加到应用的ACTIVITY管理

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Passing false turns off single mode, so all three tab activities stay alive together.
		// dispatchCreate restores their saved state and must run before setup.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);

		init();
	}

	@Override
	protected void onPause() {
		// isFinishing tells the manager whether the embedded activities are pausing for good.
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
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}


	private void init() {
		// setup must receive the manager, because tab content given as an Intent can only be
		// launched through a LocalActivityManager.
		mTabHost.setup(lam);
		String which_TAB = TAB_MAIN;
		currentTab =  TAB_MAIN;


		Intent intent_homeMainActivity = new Intent(LandlordTabActivity.this,MainActivity.class);
		Intent intent_applictionActivity = new Intent(LandlordTabActivity.this,AppCenter.class);
		Intent intent_MeActivity = new Intent(LandlordTabActivity.this,LandlordPersonalActivity.class);



		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(getMenuItem("首页",R.drawable.tab_main)).setContent(intent_homeMainActivity));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_APPLICATION).setIndicator(getMenuItem("应用中心",R.drawable.tab_application)).setContent(intent_applictionActivity));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PERSONAL).setIndicator(getMenuItem("个人中心",R.drawable.tab_personal)).setContent(intent_MeActivity));


		// The change listener is attached only after this call, so the first tab's title is
		// highlighted here directly rather than by updateTabHost.
		mTabHost.setCurrentTabByTag(which_TAB);
		TextView tab_title = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_title);
		tab_title.setTextColor(getResources().getColor(R.color.enable));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mTabHost.setCurrentTabByTag(tabId);
				updateTabHost(mTabHost);
			}
		});

	}

	private void updateTabHost(TabHost tabHost) {
		// Every title is first reset to the disabled colour, then the current one is recoloured.
		// Indexes 0, 1 and 2 map to tags in addTab order, so adding or reordering tabs requires
		// changing this mapping.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
			TextView tab_title  = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_title);
			tab_title.setTextColor(getResources().getColor(R.color.disable));
			if(tabHost.getCurrentTab() == i){
				tab_title.setTextColor(getResources().getColor(R.color.enable));
				if(i==0) currentTab = TAB_MAIN;
				if(i==1) currentTab = TAB_APPLICATION;
				if(i==2) currentTab = TAB_PERSONAL;
			}
		}
	}

	@SuppressLint("InflateParams")
	public View getMenuItem(String text , int imgID){
		// Inflated with a null parent because the view becomes a tab indicator; that is the reason
		// for the InflateParams suppression.
		RelativeLayout ll = (RelativeLayout) LayoutInflater.from(LandlordTabActivity.this).inflate(R.layout.tab_item, null);

		ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
		TextView tab_title = (TextView) ll.findViewById(R.id.tab_title);
		tab_title.setText(text);
		tab_title.setTextColor(getResources().getColor(R.color.disable));
		imgView.setImageResource(imgID);
		return ll;
	}

	//======== 自定义点击BACK返回键操作：两次返回退出应用 ========
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			long secondBackPressedTime = System.currentTimeMillis();
			// Worked example: the first press at t=10000 with a stored time of 0 gives a gap of
			// 10000 > 2000, so it toasts and stores 10000. A press at 11500 gives a gap of 1500,
			// so the app exits. The back event is consumed in both branches.
			if(secondBackPressedTime - firstBackPressedTime > 2000){
				Toast.makeText(LandlordTabActivity.this, "再按一次退出！", Toast.LENGTH_LONG).show();
				firstBackPressedTime = secondBackPressedTime;
			}else{
				BaseApplication.getInstance().exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//======== 转发给当前TAB的Activity ==========
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each embedded tab activity must implement OnTabActivityResultListener; otherwise this
		// cast throws ClassCastException.
		Activity liveActivity = lam.getActivity(currentTab);
		OnTabActivityResultListener listener = (OnTabActivityResultListener) liveActivity;
		listener.onTabActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded the same way, to whichever tab currentTab names.
		Activity liveActivity = lam.getActivity(currentTab);
		OnTabActivityResultListener listener = (OnTabActivityResultListener) liveActivity;
		listener.onTabRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

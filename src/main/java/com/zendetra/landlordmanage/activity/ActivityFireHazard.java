/*
 * Shows fire-hazard rectification items as swipeable pages, one for each status key in
 * statusArray, with a row of radio-button tabs above them and a keyword box whose text is passed
 * to the pager adapter as an address filter. onCreate binds the views and sizes the top banner. It
 * then calls getIntentData before init, because init hands the intent's code and starting page to
 * the adapter. Tabs and pages stay in step because each radio button's id equals its page index. A
 * separate button opens the inspection record list for the logged-in user's organisation.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckFragmentPagerAdapter;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.FireFightInspectionStatusEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

/**
 * Description : 消防隐患整改
 */
@SuppressWarnings("deprecation")
public class ActivityFireHazard extends BaseActivity {
	/**
	 * Used as the Context in handler_record.
	 */
	ActivityFireHazard mContext = this;
	/*专题Tab头的容器*/
	private RadioGroup rg_nav_content;
	/*切换专题的ViewPager*/
	private ViewPager mViewPager;
	/*导航栏的滚动条*/
	private HorizontalScrollView mHsv;
	/*当前选中的专题id*/
	private int mCheckedId;
	/*指示条的起始横坐标*/
	private int currentIndicatorLeft = 0;
	/*导航栏下面的指示条宽度,即屏幕宽度/2*/
	private int indicatorWidth;
	/*页卡适配器*/
	private FireCheckFragmentPagerAdapter mAdapter;

	public final static String TITLE="TITLE";
	public final static String TYPE = "TYPE";//进入当前activity的type
	public final static String CODE = "code";

	/*布局器，用于动态添加RadioButton到RadioGroup中*/
	private LayoutInflater mInflater;

	/**
	 * Doubles as the initial radio-button id and the initial ViewPager index.
	 */
	private int currentPage;//默认第一页
	private String title;
	private String code;
	private EditText ed_keyword;


	//消防人员巡查状态数组
	private String[] statusArray = {"2", "3"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fire_hazard);
		//添加Activity到堆栈
		BaseApplication.getInstance().addActivity(this);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		ed_keyword = (EditText) findViewById(R.id.et_keyword);

		RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		//动态设置广告栏高度
		//拿到屏幕的宽度
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		ViewGroup.LayoutParams lp = rl_top.getLayoutParams();
		// Height keeps a 524:1920 ratio to screen width, multiplying before dividing to limit
		// integer truncation; for a 1080px screen, 1080*524/1920 truncates to 294px.
		lp.height = (screenWidth * 524) / 1920;
		rl_top.setLayoutParams(lp);


		initTitle("隐患整改");

		getIntentData();
		init();
	}

	private void getIntentData(){
		// A missing TYPE extra falls back to 0, which selects the first tab.
		currentPage = getIntent().getIntExtra(TYPE, 0);
		title = getIntent().getStringExtra(TITLE);
		code = getIntent().getStringExtra(CODE);
		// A blank or missing title leaves the default title set in onCreate.
		if(StringUtils.isNotBlank(title)){
			initTitle(title);
		}
	}

    /**
     * Does the same thing as the keyboard search action, so typing and clicking filter
     * identically; the null check covers calls made before init has created the adapter.
     */
    public void handler_search(View view) {
        String address = ed_keyword.getText().toString();
        if (mAdapter != null) {
            mAdapter.setAddress(address);
            mAdapter.notifyDataSetChanged();
        }
    }

	private void init() {
		//添加软键盘点击事件
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the search action is consumed; any other action returns false and gets the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String address = ed_keyword.getText().toString();
					if (mAdapter != null) {
						mAdapter.setAddress(address);
						mAdapter.notifyDataSetChanged();
					}
					result = true;
				}
				return result;
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is half the screen wide, so the two statuses fill the width exactly; for
		// example, 1080px gives two 540px tabs.
		indicatorWidth = dm.widthPixels / 2;

		//实例化布局器
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		/*设置ViewPager滑动监听*/
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int postion) {
				//没有对应的导航项时不处理
				if (rg_nav_content == null || rg_nav_content.getChildCount() <= postion) {
					return;
				}
				mCheckedId = postion;
				// Clicking the tab routes the swipe through the RadioGroup listener, so the check
				// state and currentIndicatorLeft follow the page.
				rg_nav_content.getChildAt(postion).performClick();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});


		//RadioGroup选中状态改变监听
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				//checkedId没有对应的子项时不处理
				if (rg_nav_content.getChildAt(checkedId) != null) {
					// Moves from the last recorded left edge to the new tab's left edge; going
					// from tab 0 to tab 1 on a 1080px screen gives 0 to 540.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							rg_nav_content.getChildAt(checkedId).getLeft(),
							0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);

					mViewPager.setCurrentItem(checkedId);

					//将此时的位置作为当前位置,便于下一次的位移
					currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
				}
			}
		});

		/*初始化标题*/
		initNavigationHSV();
		/*初始化页卡内容区,使用ViewPager*/
		FragmentManager manager = getSupportFragmentManager();
		// Drops the back stack entry and the fragments the manager reports, so the fresh adapter
		// starts from an empty manager.
		manager.popBackStack();
		if(manager.getFragments() != null && manager.getFragments().size() > 0){
			manager.getFragments().clear();
		}
		// Creates one page per status key, each scoped by the code read from the intent.
		mAdapter = new FireCheckFragmentPagerAdapter(manager, statusArray, code);
		if(mViewPager != null) {
			mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mCheckedId = currentPage;
			// Checking the button fires onCheckedChanged, which also moves the pager; the explicit
			// setCurrentItem then sets the same page directly.
			rg_nav_content.check(mCheckedId);
			mViewPager.setCurrentItem(currentPage);
		}

	}
	/**
	 * @Description: 初始化HVS相关
	 */
	@SuppressLint("InflateParams")
	private void initNavigationHSV(){
		// Clearing first stops repeated calls from adding duplicate tabs.
		rg_nav_content.removeAllViews();
		mViewPager.removeAllViews();
		for (int i = 0; i < statusArray.length; i++){
			/*实例化RadioButton并添加到RadioGroup中*/
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// With two statuses, the ids are 0 and 1, matching the page positions.
			rb.setId(i);

			// A status key with no matching enum entry gets an empty label instead of failing.
			FireFightInspectionStatusEnums company = FireFightInspectionStatusEnums.getByKey(statusArray[i]);
			if(company != null){
				rb.setText(company.getValue());
			}else {
				rb.setText("");
			}

			/*调整RadioButton宽度*/
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(layoutParams);
			rg_nav_content.addView(rb);
		}
	}

	/* 处理查询记录 */
	public void handler_record(View view) {
		// Nothing happens unless saved user data exists and has a non-blank organisation code.
		Userdata loginResp = getUserDataForSharedPreferences(mContext);
		if (loginResp != null && StringUtils.isNotBlank(loginResp.getOrgCode()) ) {
			Bundle bundle=new Bundle();
			//传递管理的是哪一项数据
			bundle.putString("status", "4");
			bundle.putString("departmentCode", loginResp.getOrgCode());
			ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionRecordList.class, bundle);
		}
	}
}

/*
 * Lists declarations waiting for the landlord's confirmation in a pull-to-refresh list and sends
 * each agree or disagree decision back to the server. onCreate reads the current user, sizes the
 * header, binds mList to the adapter and fetches the first batch through request 400004. A pull in
 * either direction waits one second and then reaches onLoad, which advances page and fetches again
 * unless maxPage is set. onConfirmEvent asks for a decision on the tapped row's bean, and
 * postTenantConfirm sends it as request 400005 and drops that row once the server accepts it.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DeclareConfirmInfoAdapter;
import com.zendetra.landlordmanage.bean.DeclareConfirmInfoBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 待确认信息
 * 
 */
public class DeclareConfirmActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{

	private Activity mContext;
	private UserBean user;
	/**
	 * Shared by reference with the adapter, so it must be changed in place (clear, addAll, remove)
	 * and followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private List<DeclareConfirmInfoBean> mList=new ArrayList<DeclareConfirmInfoBean>();
	private DeclareConfirmInfoAdapter confirmInfoAdapter;
	private PullToRefreshSwipeMenuListView confirmInfoView;
	/**
	 * Created on the main thread, so the delayed runnables in onRefresh and onLoadMore run on the
	 * UI thread, where touching the list view is allowed.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declare_confirm);
		BaseApplication.getInstance().addActivity(this);
		mContext=this;
		getIntentData();
		initView();
	}

	private void getIntentData() {
		getIntent().getExtras();
		user=BaseApplication.getInstance().getUser_2();
	}
	private void initView() {
		initTitle("自主申报");
		RelativeLayout topPicView=(RelativeLayout)findViewById(R.id.rl_top);
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		int width_screen=display.getWidth();
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topPicView.getLayoutParams();
		// Keeps the header at a 524:1920 ratio to the screen width; a 1080-pixel-wide screen gives
		// 1080*524/1920 = 294.75, which integer division cuts to 294.
		params.height=width_screen*524/1920;
		topPicView.setLayoutParams(params);
		confirmInfoView=(PullToRefreshSwipeMenuListView)findViewById(R.id.prl_people);
		findViewById(R.id.iv_menu).setVisibility(View.GONE);
		confirmInfoView=(PullToRefreshSwipeMenuListView)findViewById(R.id.prl_people);
		confirmInfoView.setPullRefreshEnable(true);
		confirmInfoView.setPullLoadEnable(true);
		confirmInfoView.setXListViewListener(this);
		confirmInfoAdapter=new DeclareConfirmInfoAdapter(mContext, mList);
		confirmInfoView.setAdapter(confirmInfoAdapter);
		confirmInfoAdapter.notifyDataSetChanged();
		// Loads the first batch at once; unlike onLoad, this path does not advance page.
		requestConfirmInfoData();
	}

	
	 /*----------------------------------------下拉刷新上拉加载开始-----------------------------------------*/
	@Override
	public void onRefresh() {
		mHandler.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
					RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
					// Page goes to 0 and the old rows are cleared, so the page++ in onLoad makes
					// the reload start at page 1. Load-more is turned back on because an earlier
					// last page may have turned it off.
					page = 0;
					mList.clear();
					confirmInfoAdapter.notifyDataSetChanged();
					maxPage = false;
					confirmInfoView.setPullLoadEnable(true);
					onLoad();
				}
			}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 1000);
	}
	
	private void onLoad() {
		confirmInfoView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		// Both indicators are stopped whichever gesture started the call, so neither stays
		// spinning.
		confirmInfoView.stopRefresh();
		confirmInfoView.stopLoadMore();
		// While maxPage is true, no further request is sent, however often the user pulls.
		if(!maxPage){
			page++;
			requestConfirmInfoData();
		}
	}	
	
	 /*----------------------------------------下拉刷新上拉加载结束-----------------------------------------*/

	 /**拉取数据**/
	@SuppressLint("HandlerLeak")
	private void requestConfirmInfoData() {
		LoadDialog.show(mContext);
		Map<String,String> map=new HashMap<String,String>();
		startNetworkRequest("400004", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						String result = bundle.getString("result");
						List<DeclareConfirmInfoBean> confirmInfoList = (List<DeclareConfirmInfoBean>) stringToJsonObject(result, new TypeToken<List<DeclareConfirmInfoBean>>() {}.getType());
						// An empty or unparsable result turns off load-more and leaves mList
						// unchanged.
						if(confirmInfoList==null||confirmInfoList.size()==0){
							confirmInfoView.setPullLoadEnable(false);
							LoadDialog.dismiss();
							return;
						}
						// A result smaller than pagesize is taken as the last page.
						if(confirmInfoList.size()<pagesize){
							confirmInfoView.setPullLoadEnable(false);
						}
						mList.addAll(confirmInfoList);
						confirmInfoAdapter.notifyDataSetChanged();
						LoadDialog.dismiss();
						break;
					case 300: // 接口访问失败
						LoadDialog.dismiss();
						String msgs = bundle.getString("msg");
						toast(msgs);
						// Rolls page back so the next pull asks for the same page again, but never
						// below 1; a failed page 3 leaves page at 2, and the next onLoad asks for
						// 3 again.
						if (page > 1) {
							page--;
						}
						break;
					default:
						if (page > 1) {
							page--;
						}
						break;
				}
			}
		});
	}
	
	/**
	 * 同意 不同意
	 * @param view
	 */
	public void onConfirmEvent(View view){
		// The tapped view's tag must hold the DeclareConfirmInfoBean for its row; it is final so
		// the dialog listeners can still use it after this method returns.
		final DeclareConfirmInfoBean confirmInfoBean=(DeclareConfirmInfoBean) view.getTag();
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("同意该申报？")
		.setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Agree sends status "1" and disagree sends "2"; the neutral button has no
					// listener, so cancelling sends nothing.
					postTenantConfirm(confirmInfoBean,"1");
				}
			}
		).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postTenantConfirm(confirmInfoBean,"2");
				}
			}
		).setNeutralButton("取消",null).show();
	}
	
	/**
	 * 上送申报确认结果
	 * @param confirmInfoBean
	 * @param confirmStatus
	 */
	@SuppressLint("HandlerLeak")
	private void postTenantConfirm(final DeclareConfirmInfoBean confirmInfoBean,final String confirmStatus) {
		LoadDialog.show(mContext);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(calendar.getTime());
		Map<String,String> map=new HashMap<>();
		map.put("confirmStatus", confirmStatus);
		map.put("id", confirmInfoBean.getId());
		startNetworkRequest("400005", map, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
					case 200:
						toast("处理成功");
						// List.remove(Object) finds the row through equals on the bean, so the
						// handled row disappears without a reload.
						mList.remove(confirmInfoBean);
						confirmInfoAdapter.notifyDataSetChanged();
						break;
					case 300: // 接口访问失败
						LoadDialog.dismiss();
						String msgs = bundle.getString("msg");
						toast(msgs);
						break;
					default:
						break;
				}
				// Returning false lets the Handler also run its own handleMessage, which is empty
				// by default.
				return false;
			}
		}));
	}
}

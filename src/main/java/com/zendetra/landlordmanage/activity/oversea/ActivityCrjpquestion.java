/*
 * Shows the common-questions list with pull-to-refresh and load-more. Every load runs on a new
 * thread that posts an empty JSON body to get_crjpquestion. The reply is passed to
 * crjpquestionListHandler through handlerCallback. What 200 appends the parsed items, and what 300
 * shows an error and steps the page back. page, maxPage and pagesize are not declared here, and
 * this activity only reads and writes them.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.oversea.adapter.CrjpquestionListAdapter;
import com.zendetra.landlordmanage.bean.crj.Crjpquestion;

import java.util.ArrayList;
import java.util.List;

public class ActivityCrjpquestion extends BaseActivity {
	ActivityCrjpquestion mContext = this;
	
	private TextView tv_title;
	private PullToRefreshListView mPullToRefreshListView;
	
	private CrjpquestionListAdapter mCrjpquestionListAdapter;
	/**
	 * The adapter is built on this same list object, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<Crjpquestion> mList = new ArrayList<Crjpquestion>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crjpquestion_list);
        initTitle("常见问题列表");
        
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.crjpquestion_list);
        init();
    }
	
	private void init() {		
		mCrjpquestionListAdapter = new CrjpquestionListAdapter(mContext,mList);
		mPullToRefreshListView.setAdapter(mCrjpquestionListAdapter);
		mCrjpquestionListAdapter.notifyDataSetChanged();
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(). setLastUpdatedLabel(label);
				
				// Resets paging and empties the list before reloading, so a refresh does not
				// append onto the old rows.
				maxPage = false;
				page = 1;
				mList.clear();
				mCrjpquestionListAdapter.notifyDataSetChanged();
				new Thread( new CrjpquestionListThread()).start();
            }
        });
        
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Once a short page has set maxPage, reaching the end starts no further load.
				// Until then, each call advances page by one.
				if(!maxPage){
					page++;
					new Thread( new CrjpquestionListThread()).start();
				}
			}
		});
        
        new Thread( new CrjpquestionListThread()).start();
	}
	
	class CrjpquestionListThread implements Runnable {
		@Override
		public void run() {
			try {
				String resultStr = post("{}", "get_crjpquestion");

				handlerCallback(crjpquestionListHandler, resultStr);
			} catch (Exception e) {
				e.printStackTrace();
				// Turns any exception into a what 300 message carrying the http_exception text, so
				// the handler still stops the refresh indicator and shows the error.
				Message message = crjpquestionListHandler.obtainMessage(300);
				message.getData().putString("msg", getString(R.string.http_exception));
				crjpquestionListHandler.sendMessage(message);
			}
		}
	}
	
	Handler crjpquestionListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so the refresh indicator ends on both success and
			// failure.
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
				case 200:
					List<Crjpquestion> list = stringToJsonObject(msg.getData().getString("result"), new TypeToken<List<Crjpquestion>>(){}.getType());
					if (list != null) {
						mList.addAll(list);
						mCrjpquestionListAdapter.notifyDataSetChanged();
					}
					// A page shorter than pagesize is the last one.
					if (list == null || list.size() < pagesize) {
						maxPage = true;
					}
					break;
				case 300:
					toast(msg.getData().getString("msg"));
					// Undoes the page++ of a failed load-more, so the next attempt asks for the
					// same page. For example, page 3 failing returns it to 2, and page never drops
					// below 1.
					if(page>1){
						page--;
					}
					break;
			}
		}
	};
}

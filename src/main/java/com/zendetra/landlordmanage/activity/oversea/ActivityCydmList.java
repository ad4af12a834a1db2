/*
 * A picker that lists CountryDetail entries (code and name), filters them from a search box and
 * returns the tapped one. The intent's "title" extra sets the heading. A non-blank "sort" extra
 * starts CydmThread, which posts it to get_cydm. cydmHandler keeps the full set in countryList and
 * the displayed rows in mList. Each text change rebuilds mList from countryList and then filters
 * it in place. handler_select returns the chosen code and name with result code 96.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.oversea.adapter.TextListAdapter;
import com.zendetra.landlordmanage.bean.crj.CountryDetail;
import com.zendetra.landlordmanage.bean.crj.RequestPapply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 国家地区类
 *
 */
public class ActivityCydmList extends BaseActivity {
	ActivityCydmList mContext = this;
	
	private TextView tv_title;
	private ListView mListView;
	private EditText et_search;
	
	private TextListAdapter mTextListAdapter;
	/**
	 * countryList is the full set from the last non-empty load, and mList is the subset the
	 * adapter shows. Filtering always starts again from countryList, so deleting characters brings
	 * entries back.
	 */
	private List<CountryDetail> countryList = new ArrayList<CountryDetail>();
	private List<CountryDetail> mList = new ArrayList<CountryDetail>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_country_list);
        initTitle(R.string.titleview_country);
        tv_title = (TextView)findViewById(R.id.tv_title);
        mListView = (ListView)findViewById(R.id.list_country);
        et_search = (EditText)findViewById(R.id.et_search);
        init();
    }
	
	private void init() {
		mTextListAdapter = new TextListAdapter(mContext,mList);
		mListView.setAdapter(mTextListAdapter);
		
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			String sort = bundle.getString("sort");
			String title = bundle.getString("title");
			tv_title.setText(title);
			// With a missing or blank sort, no request is made and the list stays empty.
			if(StringUtils.isNotBlank(sort)) {
				CydmThread cydmThread = new CydmThread();
				cydmThread.sort = sort;
				new Thread(cydmThread).start();
			}
		}
		
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Refills mList with every entry first, so blank search text shows the whole list.
				mList.clear();
				mList.addAll(countryList);
				if(StringUtils.isNotBlank(text)) {
					etChange(text);
				}				
				mTextListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void etChange(String text) {
		List<CountryDetail> list = new ArrayList<CountryDetail>();
		// Only the query is upper-cased, and the data is matched as stored. Typing "cn" becomes
		// "CN", which matches code "CN" but not a name that contains only "cn". Entries whose code
		// or name is blank are dropped whenever a filter applies.
		text = text.toUpperCase();
		for (CountryDetail areaDetail : this.mList) {
			String code = areaDetail.getCode();
			String address = areaDetail.getName();
			if(StringUtils.isNotBlank(code) && StringUtils.isNotBlank(address)) {
				if(code.indexOf(text) != -1 || address.indexOf(text) != -1){
					list.add(areaDetail);
				}
			}
		 }
		// Replaces the contents in place, so the adapter keeps the same list object.
		this.mList.clear();
		this.mList.addAll(list);		
	}
	
    public void handler_select(View v) {
    	// The clicked view must carry an Integer tag holding its row index. An index at or beyond
    	// the filtered size is ignored.
    	int index = (Integer)v.getTag();		
		int size = (mList == null) ? 0 : mList.size();
		
		if(index < size){
			CountryDetail model = mList.get(index);
			Intent data = new Intent();
	        Bundle bundle = new Bundle();
			bundle.putString("code", model.getCode());
			bundle.putString("name", model.getName());
			data.putExtras(bundle);
			
			// The result code is 96, not RESULT_OK, so the caller has to test for that value.
			setResult(96 , data);
			finish();
		}
	}
    
    class CydmThread implements Runnable {
    	public String sort;
		@Override
		public void run() {
			try {
				RequestPapply model = new RequestPapply();
				model.setSort(sort);
				Gson gson = new Gson();
				String param = gson.toJson(model);
				
				String resultStr = post(param,"get_cydm");
				
				httpRespTextNew(mContext, cydmHandler, 1, resultStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Handler cydmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("MESSAGE_DATA");
			
			if (msg.what == 1) {
				List<CountryDetail> list = (List<CountryDetail>) stringToJsonObject(result, new TypeToken<List<CountryDetail>>(){}.getType());
		    	// A null or empty reply leaves the current lists unchanged. A non-empty one
		    	// replaces countryList and is added to mList.
		    	if(list != null && list.size() > 0) {
		    		countryList.clear();
		    		countryList.addAll(list);
		    		mList.addAll(countryList);
		    		mTextListAdapter.notifyDataSetChanged();
		    	}
			}
		}
	};
	
    /**
     * Loads through startNetworkRequest instead of post. A sort without a comma is sent as "type"
     * with appid 300014. With a comma, appid 300015 is used and the first two parts go out as
     * type1 and type2, so "A,B" gives type1 A and type2 B. Any part after a second comma is
     * ignored.
     */
    private void queryCydm(String sort) {
    	Map<String, Object> map = new HashMap<String, Object>();  		
		String appid = "300014";
		
		if(sort.contains(",")){
			appid = "300015";
			String gjdq = sort.split(",")[0];
			String xzqh = sort.split(",")[1];
	    	map.put("type1", gjdq);
	    	map.put("type2", xzqh);
		} else {
			map.put("type", sort);
		}
				
	    startNetworkRequest(appid, map, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
					// What 200 fills the lists the same way as cydmHandler, and what 300 shows the
					// error text.
					case 200:
						String result = bundle.getString("result");
						
				    	List<CountryDetail> list = (List<CountryDetail>) stringToJsonObject(result, new TypeToken<List<CountryDetail>>(){}.getType());
				    	if(list != null && list.size() > 0) {
				    		countryList.clear();
				    		countryList.addAll(list);
				    		mList.addAll(countryList);
				    		mTextListAdapter.notifyDataSetChanged();
				    	}
				    	break;
				    case 300:
				    	toast(bundle.getString("msg"));
				    	break;
				}
			}
		});
	}
}

/*
 * Lists houses near a coordinate. lat and lng come from the starting intent's extras and are sent
 * as a request from initView. A 200 reply is parsed into HouseDetailBean items that are appended
 * to mList, the list behind the adapter; a 300 reply shows the server message. Tapping a row opens
 * the detail screen with that bean as a serializable extra. handler_mobile opens the dialer for
 * the row whose index is in the tapped view's tag.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.TenantHouseListAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatlngHouseListActivity extends BaseActivity {

	private Activity mContext;
	/**
	 * Shared by the adapter, the row clicks and handler_mobile. Results are only ever appended, so
	 * indexes stay aligned with adapter rows.
	 */
	private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();
	private TenantHouseListAdapter mHouseListAdapter;
	private ListView houseView;
	private String lat;
	private String lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latlng_house_list);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		getIntentData();
		initView();
	}

	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		// Without extras, lat and lng stay null and are still put into the request map.
		if(bundle != null) {
			lat = bundle.getString("lat");
			lng = bundle.getString("lng");
		}
	}

	@SuppressLint("HandlerLeak")
	private void initView(){
		initTitle("房屋列表");
		houseView = (ListView)findViewById(R.id.lv_house);
		mHouseListAdapter = new TenantHouseListAdapter(mContext, mList);
		houseView.setAdapter(mHouseListAdapter);
		mHouseListAdapter.notifyDataSetChanged();
		houseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				HouseDetailBean model = mList.get(position);
				bundle.putSerializable("HOUSE_DETAIL", model);
				Intent intent = new Intent(mContext,TenantHouseDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The request fires once, during setup; the list stays empty until the reply arrives.
		LoadDialog.show(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("lat", lat);
		map.put("lng", lng);
		startNetworkRequest("120013", map, new  Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle  = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what){
					case 200:
						String result = bundle.getString("result");
						// The result is parsed as a JSON array. A null or empty list leaves mList
						// and the adapter unchanged.
						List<HouseDetailBean> list = (List<HouseDetailBean>) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>(){}.getType());
						if(ObjectUtil.isNotEmpty(list)) {
							mList.addAll(list);
							mHouseListAdapter.notifyDataSetChanged();
							LoadDialog.dismiss();
						}else{
							LoadDialog.dismiss();
						}
						break;
					case 300:
						toast(bundle.getString("msg"));
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * 拨打房屋的联系电话
	 * @param v
	 */
	public void handler_mobile(View v){
		// The view's tag must hold an Integer row index into mList; any other tag fails this cast.
		int index = (Integer) v.getTag();

		HouseDetailBean model = mList.get(index);
		// ACTION_DIAL only opens the dialer with the number filled in, and a blank number opens
		// nothing.
		if(StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+model.getMobile()));
			startActivity(intent);
		}
	}
}

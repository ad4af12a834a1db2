/*
 * Manages the list of accompanying children handed in under KID_LIST and returns the edited list
 * to the caller. Adding opens LGTKidAddActivity under request 1 and appends the result; tapping a
 * row reopens it in edit mode under request 3 and replaces that row in place. Deleting a locally
 * added row just removes it, while a row that came from the server needs a confirmation, a
 * cancellation reason picked under request 2, and a network request; the row is removed only when
 * that request succeeds. selectPosition ties each result back to the row it started from. Relation
 * names are resolved from cached or fetched type data.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.baidu.mapapi.BMapManager;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.LGTKidAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LGTKidListActivity extends BaseActivity{
	
	/**
	 * Extra key for the incoming serializable list of child records.
	 */
	public final static String KID_LIST = "KID_LIST";
	/**
	 * Extra key for a boolean that opens the screen read-only.
	 */
	public final static String OPERATION_LOOK = "OPERATION_LOOK";
	private Activity mContext;
	private ListView kidsView;
	private List<LgtPeopelTogether> kidList;
	private LGTKidAdapter adapter;
	/**
	 * Index of the row being edited or cancelled, set before request 3 or the confirm dialog
	 * starts. onActivityResult and deleteKidData read it later, so it must still point at the same
	 * row when the result arrives.
	 */
	private int selectPosition;
	private boolean isLookOperation;//是否为查看操作
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is a new record from LGTKidAddActivity, appended to the end of the list.
		if(requestCode == 1 && resultCode == 1){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				LgtPeopelTogether addBean = (LgtPeopelTogether) bundle.getSerializable("data");
				kidList.add(addBean);
				adapter.notifyDataSetChanged();
			}
		}
		// Request 2 returns the chosen cancellation reason, which starts the server-side cancel of
		// the row at selectPosition.
		if(requestCode == 2 && resultCode == 1){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				LGTTypeDataBean model = (LGTTypeDataBean) bundle.get("data");
				deleteKidData(model);
			}
		}
		
		// Request 3 returns the edited record, which replaces the old one at the same index so the
		// list order is kept.
		if(requestCode == 3 && resultCode == 1){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				LgtPeopelTogether model = (LgtPeopelTogether) bundle.get("data");
				kidList.remove(selectPosition);
				kidList.add(selectPosition,model);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lgt_kid_list);
		BaseApplication.getInstance().addActivity(LGTKidListActivity.this);
		
		mContext = LGTKidListActivity.this;
		
		getIntentData();
		
		initView();
	}

	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			kidList = (List<LgtPeopelTogether>) bundle.getSerializable(KID_LIST);
			isLookOperation = bundle.getBoolean(OPERATION_LOOK);
			
			// A missing or empty list is replaced with a new ArrayList so that add and remove work
			// on it.
			if(kidList == null || kidList.size() == 0){
				kidList = new ArrayList<LgtPeopelTogether>();
			}
		}
	}
	private void initView(){
		initTitle("携带儿童列表");
		
		// Read-only mode hides the save and add buttons, and the adapter is told about it as well.
		if(isLookOperation){
			/** 查看操作时隐藏保存与新增按钮 */
			findViewById(R.id.tv_save).setVisibility(View.GONE);
			findViewById(R.id.tv_add_kid).setVisibility(View.GONE);
		}
		
		kidsView = (ListView) findViewById(R.id.lv_kid);
		adapter = new LGTKidAdapter(mContext, kidList);
		adapter.setLookOperation(isLookOperation);
		
		kidsView.setAdapter(adapter);
		kidsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any row tap opens the editor with that record under KID_BEAN, which puts it in
				// edit mode, and its result is handled as request 3.
				selectPosition = position;
				LgtPeopelTogether kidBean = kidList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, LGTKidAddActivity.class);
				intent.putExtra(LGTKidAddActivity.KID_BEAN, kidBean);
				mContext.startActivityForResult(intent, 3);
			}
		});
		
		// Fills in relation names for the rows already in the list.
		getRelationData("xdgx");
	}
	
	public void onAddKidEvent(View view){
		
		Intent intent = new Intent();
		intent.setClass(mContext, LGTKidAddActivity.class);
		startActivityForResult(intent, 1);
	}
	
	public void onDeleteOrCancelEvent(View view){
		// The delete button's tag is read as the index of its row.
		int position = (Integer) view.getTag();
		LgtPeopelTogether kidBean = kidList.get(position);
		// Locally added rows were never sent to the server, so they are removed at once with no
		// request.
		if(kidBean.isLocalAdd()){
			//本地添加数据
			kidList.remove(position);
			adapter.notifyDataSetChanged();
		}else{
			//非本地添加的数据需要选择原因注销
			selectPosition = position;
			// Remembers the row; handler_enter continues the flow if the user confirms.
			enter_cancel_dialog(mContext, "是否注销该儿童信息");
		}
		
	}
	
	public void handler_cancel(View v){
		dialog_enter_cancel.dismiss();
	}
	/**
	 * Confirming opens the reason picker, whose result comes back as request 2.
	 */
	public void handler_enter(View v){
		dialog_enter_cancel.dismiss();
		Intent intent = new Intent();
		intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
		intent.putExtra("TYPE","zxyy");
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void handler_back(View view){
		Intent intent = new Intent();
		intent.putExtra("data", (Serializable)kidList);
		setResult(1, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", (Serializable)kidList);
		setResult(1, intent);
		finish();
	}

	public void onSaveEvent(View view){
		Intent intent = new Intent();
		intent.putExtra("data", (Serializable)kidList);
		setResult(1, intent);
		finish();
	}

	
	/**
	 * 按所选注销原因注销儿童信息
	 */
	private void deleteKidData(LGTTypeDataBean bean){
		GSONBean requestBean = new GSONBean();
		requestBean.setEtzxyy(bean.getCode());
		// The server request carries the selected row's id together with the chosen reason code.
		requestBean.setId(kidList.get(selectPosition).getId());
		
		startNetworkRequest("007009", requestBean,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				// Status 300 shows the server's message and leaves the list unchanged; only status
				// 200 removes the row.
				switch (msg.what) {
				// 请求失败，提示返回的消息
				case 300:
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
				// 注销成功
				case 200:
					toast("注销成功");
					
					kidList.remove(selectPosition);
					adapter.notifyDataSetChanged();
					
					break;
				}
			}
		});
	}

	
	/**
	 * 获取关系数据
	 */
	private void getRelationData(final String type){
		
		// Relation names are cached per type under "lgt_item_type_data". On an empty cache they
		// are fetched, and the raw result is stored once it parses.
		String result = SharedPreferenceUtils.getString(BMapManager.getContext(), "lgt_item_type_data", type, "");
		// A blank cache entry triggers a fetch on a background thread. The Handler is created here
		// on the calling thread, so handleMessage runs there.
		if(StringUtils.isBlank(result)){
			GSONBean requestBean = new GSONBean();
			requestBean.setType(type);
			
			Thread requestThread = new Thread(new RequestThread("007001",requestBean,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					switch (msg.what) {
					// 请求失败，提示返回的消息
					case 300:
						LoadDialog.dismiss();
						String msgs = bundle.getString("msg");
						Toast.makeText(BMapManager.getContext(), msgs,
								0).show();
						break;
					// 请求成功，缓存并设置关系名称
					case 200:
						String result = bundle.getString("result");
						// The response is cached only when it parses into a non-null list, so a
						// bad response is fetched again next time.
						List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>(){}.getType());
						if(dataList != null){
							SharedPreferenceUtils.saveString(BMapManager.getContext(), "lgt_item_type_data", type, result);
						}
						
						if(kidList != null && dataList != null){
							// Each row's relation code is compared with every type entry's code; a
							// match copies that entry's name onto the row.
							for (int i = 0; i < kidList.size(); i++) {
								for(LGTTypeDataBean data:dataList){
									if(data.getCode().equals(kidList.get(i).getGx())){
										kidList.get(i).setRelationName(data.getName());
									}
								}
							}
						}
						// The response arrives after the adapter was attached, so the list is
						// redrawn to show the new names.
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}));
			
			requestThread.start();
			
		}else{
			// The cached path parses and assigns names right away, using the same matching as the
			// fetched path.
			List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>(){}.getType());
			
			if(kidList != null && dataList != null){
				for (int i = 0; i < kidList.size(); i++) {
					for(LGTTypeDataBean data:dataList){
						if(data.getCode().equals(kidList.get(i).getGx())){
							kidList.get(i).setRelationName(data.getName());
						}
					}
				}
			}
		}
	}
}

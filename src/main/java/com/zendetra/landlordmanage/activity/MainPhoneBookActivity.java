/*
 * Shows one organization's phone book as a single list, with its child organizations first and
 * then its users. init finds the organization id from the stored user, wires the adapter and tap
 * handling, then starts PhonebookThread. That thread posts the id from a worker thread and hands
 * the reply to phonebookHandler. The handler parses the reply and appends both lists, which the
 * shared OrgListAdapter displays. Taps are routed by position to a child phone book, a workload
 * screen or a contact detail screen, depending on the IS_WORK_COUNT extra.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.OrgListAdapter;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Phonebook;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;

import java.util.ArrayList;
import java.util.List;

public class MainPhoneBookActivity extends BaseActivity implements
		OnTabActivityResultListener {
	/**
	 * Intent extra key; when it is true, tapping a user opens WorkloadCountActivity instead of the
	 * contact detail screen.
	 */
	public static final String IS_WORK_COUNT = "IS_WORK_COUNT";
	MainPhoneBookActivity mContext = this;
	private ListView orgListView;
	private OrgListAdapter mOrgListAdapter;
	/**
	 * Both lists are owned here and shared with mOrgListAdapter, so they are changed in place
	 * rather than reassigned. The adapter receives organizations and users as separate lists, and
	 * tap positions treat organizations as coming before users.
	 */
	private List<OrgDetail> orgList = new ArrayList<OrgDetail>();
	private List<Userdata> userList = new ArrayList<Userdata>();
	private String id;
	private String orgName;
    private boolean isWorkCount;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_phonebook);
		BaseApplication.getInstance().addActivity(this);
		orgListView = (ListView) findViewById(R.id.org_listview);
		initTitle("通讯录");
		init();
	}

	private void init() {
		// id is only assigned here, so on the first call it falls back to the organization id of
		// the stored user.
		if (StringUtils.isBlank(id)) {
			Userdata userdata = getUserDataForSharedPreferences(mContext);
			id = userdata.getOrgId();
		}
		isWorkCount = getIntent().getBooleanExtra(IS_WORK_COUNT, false);

		mOrgListAdapter = new OrgListAdapter(mContext, orgList, userList);
		orgListView.setAdapter(mOrgListAdapter);
		ViewStub stub = new ViewStub(this);
		orgListView.addFooterView(stub);
		orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions below the organization count pick an organization; the rest index into
				// userList after subtracting that count. With 3 organizations, position 3 maps to
				// userList.get(0).
				if (arg2 < orgList.size()) {
					OrgDetail org = orgList.get(arg2);
					Bundle bundle = new Bundle();
					bundle.putString("id", org.getId());
					bundle.putString("orgName", org.getName());
					ChangeActivityFunc.enter_activity_slide(mContext,
							PhoneBookActivity.class, bundle);
				} else {
					Userdata userdata = userList.get(arg2 - orgList.size());
					if(isWorkCount){
						Bundle bundle = new Bundle();
						bundle.putSerializable(WorkloadCountActivity.USER_DATA, userdata);
						ChangeActivityFunc.enter_activity_slide(mContext,
								WorkloadCountActivity.class, bundle);
					}else{
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", userdata);
						bundle.putString("orgName", orgName);

						ChangeActivityFunc.enter_activity_slide(mContext,
								ActivityPhonebookDetial.class, bundle);
					}
				}
			}
		});
		// The network call runs off the main thread, and its results come back through
		// phonebookHandler, which updates the lists and the adapter.
		new Thread(new PhonebookThread()).start();
	}

	/**
	 * Does nothing when there is no stored user or the user id is blank. Any exception is printed
	 * and reported to phonebookHandler as a 300 message.
	 */
	class PhonebookThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata == null || StringUtils.isBlank(userdata.getUserid()))
					return;
				// The request body carries only the organization id, wrapped in an OrgDetail and
				// sent with request code 0000002 through createRequestParameter.
				OrgDetail model = new OrgDetail();
				model.setId(id);
				StringBuilder parameter = createRequestParameter(
						"0000002",
						model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
						parameter);
				handlerCallback(phonebookHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = phonebookHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "网络异常，请稍后重试");
				msg.setData(data);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. A
	 * 200 message carries the reply under result, and a 300 message carries text to toast.
	 */
	Handler phonebookHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200: {
				String result = bundle.getString("result");

				Phonebook phonebook = (Phonebook) stringToJsonObject(result,
						new TypeToken<Phonebook>() {
						}.getType());
				if (phonebook != null) {
					if (ObjectUtil.isNotEmpty(phonebook.getOrgList())) {
						// Results are appended rather than replacing earlier entries, and each
						// non-empty list triggers its own adapter refresh.
						orgList.addAll(phonebook.getOrgList());
						mOrgListAdapter.notifyDataSetChanged();
					}
					if (ObjectUtil.isNotEmpty(phonebook.getUserList())) {
						userList.addAll(phonebook.getUserList());
						mOrgListAdapter.notifyDataSetChanged();
					}
				}

				break;
			}

			case 300: {
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onTabRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

	}
}

/*
 * Shows one level of an organization tree as a single list: child organizations first, then that
 * organization's users, both fetched from the server for the organization id passed in the launch
 * extras. A background PhonebookThread posts the HTTP response to phonebookHandler, which runs on
 * the main thread and appends to orgList and userList. These are the same list objects the adapter
 * was built with, so notifyDataSetChanged is enough to redraw. Tapping an organization opens a new
 * instance of this screen for that id, so the tree is walked one screen per level; tapping a user
 * opens a detail screen or, in workload mode, a workload screen.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构通讯录
 */
public class PhoneBookActivity extends BaseActivity {

    PhoneBookActivity mContext = this;
    private OrgListAdapter mOrgListAdapter;
    private ListView orgListView;

    /**
     * Both lists are handed to mOrgListAdapter by reference and start empty; they are filled only
     * on the main thread by phonebookHandler once the response arrives.
     */
    private List<OrgDetail> orgList = new ArrayList<OrgDetail>(); //组织列表
    private List<Userdata> userList = new ArrayList<Userdata>(); //用户列表

    /**
     * Extra key for the workload-query mode flag; it is forwarded unchanged to every deeper level,
     * so the whole drill-down stays in one mode.
     */
    public static final String IS_WORK_COUNT = "IS_WORK_COUNT";
    private String id;
    private String orgName;
    private boolean isWorkCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phonebook);
        BaseApplication.getInstance().addActivity(this);

        orgListView = (ListView) this.findViewById(R.id.org_listview);

        initTitle("通讯录");

        init();
    }

    /**
     * 方法: init
     * 功能: 初始化数据
     */
    private void init() {

        // Missing extras leave id and orgName null and isWorkCount false, which gives a screen in
        // contacts mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            orgName = bundle.getString("orgName");
            isWorkCount = bundle.getBoolean(IS_WORK_COUNT, false);
        }
        if (isWorkCount) { //工作量查询
            initTitle("工作量查询");
        }

        // A blank or absent id falls back to this fixed organization id, which the request then
        // uses as the starting node.
        if (StringUtils.isBlank(id)) { //未传入组织ID时使用根组织
            id = "2fac953c77c44a01b313c83f364c75e9";
        }
        mOrgListAdapter = new OrgListAdapter(mContext, orgList, userList);
        orgListView.setAdapter(mOrgListAdapter);
        orgListView.addFooterView(new ViewStub(this));

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are organizations first, then users: with 3 organizations and 2 users,
                // position 1 opens organization index 1, while position 4 maps to userList index 4
                // - 3 = 1.
                if (position < orgList.size()) { //跳转至下级
                    OrgDetail org = orgList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", org.getId());
                    bundle.putString("orgName", org.getName());
                    bundle.putBoolean(IS_WORK_COUNT, isWorkCount);
                    ChangeActivityFunc.enter_activity_slide(mContext,
                            PhoneBookActivity.class, bundle);
                } else { //用户详情
                    Userdata userdata = userList.get(position - orgList.size());
                    // Workload mode hands the user to WorkloadCountActivity under USER_DATA;
                    // otherwise the detail screen also gets this level's orgName, which is null
                    // when the screen was opened without extras.
                    if (isWorkCount) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("USER_DATA", userdata);
                        ChangeActivityFunc.enter_activity_slide(mContext, WorkloadCountActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", userdata);
                        bundle.putString("orgName", orgName);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPhonebookDetial.class, bundle);
                    }
                }
            }
        });

        // doPost returns the response synchronously inside run, so the request is made on a
        // separate thread and its outcome reaches the UI only through phonebookHandler.
        new Thread(new PhonebookThread()).start();
    }

    /**
     * @ClassName: PhonebookThread
     * @Description: 加载通讯录
     */
    class PhonebookThread implements Runnable {

        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a stored user that has a non-blank user id, the thread returns without
                // posting anything, so the list stays empty and no message is shown.
                if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                OrgDetail model = new OrgDetail();
                model.setId(id);
                // The request body is built from the request code and an OrgDetail that carries
                // only the current id.
                StringBuilder parameter = createRequestParameter("0000002", model);
                String result    = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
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
     * @Title: phonebookHandler
     * @Description: Msg消息队列处理器
     */
    Handler phonebookHandler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so the
        // no-argument Handler binds to the main looper and handleMessage may touch the adapter and
        // lists directly.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 200: //请求返回200
                    String result = bundle.getString("result");
                    Type jsonType = new TypeToken<Phonebook>() {
                    }.getType();
                    // A null parse result leaves the lists untouched. Each reply appends rather
                    // than replaces, and the lists hold a single response because init starts the
                    // thread once per screen.
                    Phonebook phonebook = (Phonebook) stringToJsonObject(result, jsonType);
                    if (phonebook != null) {
                        if (ObjectUtil.isNotEmpty(phonebook.getOrgList())) {
                            orgList.addAll(phonebook.getOrgList());
                            mOrgListAdapter.notifyDataSetChanged();
                        }
                        if (ObjectUtil.isNotEmpty(phonebook.getUserList())) {
                            userList.addAll(phonebook.getUserList());
                            mOrgListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 300: //请求返回300
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

    };

}

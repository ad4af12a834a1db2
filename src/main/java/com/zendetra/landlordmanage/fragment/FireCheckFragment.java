package com.zendetra.landlordmanage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckListAdapter;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.RequestStatusEnums;
import com.zendetra.landlordmanage.tools.DeviceUuidFactory;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.RSAUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消防检查列表 of one status: one page of the FireCheckFragmentPagerAdapter. Its arguments are
 * "status" (a FireFightInspectionStatusEnums key), "address" (a search text, may be null) and
 * "code" (the organisation to search in; blank means the logged-in user's own organisation).
 * <p>
 * The records come from request 500004, ten to a page; scrolling to the end of the list loads the
 * next page until a short page arrives. setAddress searches again from the first page.
 */
public class FireCheckFragment extends Fragment {
    private static final int PAGE_SIZE = 10;

    private String status;
    private String address;
    private String code;

    private ListView mListView;
    private FireCheckListAdapter mAdapter;
    private final List<InvestigationDetail> mList = new ArrayList<>();

    private int page = 1;
    private boolean maxPage = false;
    private boolean loading = false;
    /** Bumped on each new search, so replies to an older search are dropped. */
    private int generation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getString("status");
            address = bundle.getString("address");
            code = bundle.getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mAdapter = new FireCheckListAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen: fetch the next page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && !maxPage) {
                    page++;
                    requestList();
                }
            }
        });
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        research();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        generation++;
        loading = false;
        mListView = null;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Sets the search text; when it differs from the current one and the list is showing, the
     * list is loaded again from the first page.
     */
    public void setAddress(String address) {
        boolean changed = !TextUtils.equals(this.address, address);
        this.address = address;
        if (changed && mListView != null) {
            research();
        }
    }

    private void research() {
        generation++;
        page = 1;
        maxPage = false;
        loading = false;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestList();
    }

    @SuppressLint("HandlerLeak")
    private void requestList() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Userdata userdata = User.getUserDataForSharedPreferences(activity);
        // Without a logged-in user nothing is asked for.
        if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
            return;
        }
        final InvestigationDetail model = new InvestigationDetail();
        model.setStatus(status);
        model.setDepartmentCode(StringUtils.isNotBlank(code) ? code : userdata.getOrgCode());
        if (StringUtils.isNotBlank(address)) {
            model.setAddress(address);
        }
        final int requestGeneration = generation;
        final int requestPage = page;
        loading = true;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (requestGeneration != generation || getActivity() == null) {
                    return;
                }
                loading = false;
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        List<InvestigationDetail> data = parseData(bundle.getString("result"));
                        if (data != null) {
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                        // A page shorter than the page size is the last one.
                        maxPage = data == null || data.size() < PAGE_SIZE;
                        break;
                    case 300:
                        // A later page is tried again on the next scroll to the end; the first
                        // (an empty list has no end to scroll to) on the host's next search.
                        page = Math.max(1, requestPage - 1);
                        String msgs = bundle.getString("msg");
                        if (msgs != null) {
                            Toast.makeText(getActivity(), msgs, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder parameter = createRequestParameter(activity, userdata, "500004", model, requestPage);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(activity, handler, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 300;
                    Bundle bu = new Bundle();
                    bu.putString("msg", activity.getString(R.string.http_exception));
                    message.setData(bu);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * The answer's result is an object whose "data" holds the page's records. Null when it cannot
     * be read.
     */
    private static List<InvestigationDetail> parseData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.has("data") || jsonObject.isNull("data")) {
                return null;
            }
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(jsonObject.getString("data"), new TypeToken<List<InvestigationDetail>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body "cipher=…&sign=…" as BaseActivity builds it: the RequestBase JSON encrypted with the
     * private key, and the signature of that cipher text.
     */
    private static StringBuilder createRequestParameter(Activity activity, Userdata userdata, String appId,
                                                        Object object, int page) throws Exception {
        RequestBase baseJson = new RequestBase();
        baseJson.setData(new Gson().toJson(object));
        baseJson.setAppid(appId);
        baseJson.setOnlyid("android:" + new DeviceUuidFactory(activity).getDeviceUuid().toString());
        baseJson.setPersonid(userdata.getUserid());
        baseJson.setDeviceToken(DeviceUtils.getUniqueId(activity));
        baseJson.setDeviceType("android");
        baseJson.setPage(page);
        baseJson.setPagesize(PAGE_SIZE);
        String cipher = RSAUtil.encryptByPrivateKey(new Gson().toJson(baseJson), Constant.getRSA_PRIVATE_KEY());
        String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
        StringBuilder parameter = new StringBuilder();
        parameter.append("cipher=").append(cipher);
        parameter.append("&sign=").append(sign);
        return parameter;
    }

    /**
     * Maps the server's answer onto handler like BaseActivity.handlerCallback: OK gives what=200
     * with result, ERROR or an unreadable answer what=300 with msg; RELOGIN asks the user to log
     * in again and sends nothing.
     */
    private void handlerCallback(Activity activity, Handler handler, String resultStr) {
        Message message = new Message();
        Bundle bu = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String result = jsonObject.optString("result");
            String msg = jsonObject.getString("msg");
            RequestStatusEnums rse = RequestStatusEnums.getByKey(jsonObject.getString("status"));
            if (rse == RequestStatusEnums.OK) {
                message.what = 200;
                bu.putString("result", result);
                bu.putString("msg", msg);
            } else if (rse == RequestStatusEnums.ERROR) {
                message.what = 300;
                bu.putString("msg", msg);
            } else if (rse == RequestStatusEnums.RELOGIN) {
                reLoginHandler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 300;
            bu.putString("msg", activity.getString(R.string.http_exception));
        }
        message.setData(bu);
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private final Handler reLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()
                    || BaseApplication.getInstance().isHadShowReLoginDialog()) {
                return;
            }
            new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("请重新登录!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored user is cleared and every screen closes.
                            SharedPreferenceUtils.saveString(activity, "data", "user", "");
                            BaseApplication.getInstance().finishAllActivity();
                        }
                    }).setCancelable(false).show();
        }
    };
}

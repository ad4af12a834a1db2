/*
 * Shows a paged, searchable list of face comparison records for one entrance inside a titled
 * fragment. newInstance packs the title, house, entrance, search type and a lazy-load flag into
 * the arguments, and the later steps read them back from there. The search key, pull-to-refresh
 * and load more all lead to queryData. It sends request 600018, and its handler replaces or
 * appends rows in the shared FaceAdapter, depending on the inherited page counter. Tapping a photo
 * opens a picture browser, and tapping a row opens FaceList2Activity with that row's countId. The
 * first load runs when the view is created, or on the first lazy-load callback when lazy loading
 * was requested.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.bean.SXTFaceBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparisonResultsFragment extends BaseFragment {

    /**
     * Puts every input into the arguments Bundle, so the framework keeps them when it re-creates
     * the fragment. getTitle, the click handler, onLazyLoad and queryData read them back through
     * getArguments().
     */
    public static ComparisonResultsFragment newInstance(String title,String houseId,String entranceId,String searchType,boolean isLazyLoad)
    {
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("houseId", houseId);
        args.putString("entranceId", entranceId);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad",isLazyLoad);
        ComparisonResultsFragment f = new ComparisonResultsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is reset on each creation, so onLazyLoad triggers its automatic refresh only once
        // per fragment instance.
        isFirstLoad = true;
    }

    boolean isFirstLoad;
    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout parameters are not applied.
        // The layout must contain et_keyword, smartrefreshlayout and recyclerview.
        return inflater.inflate(R.layout.fragment_kaoqin_staff_list,null);
    }

    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    FaceAdapter mAdapter;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKeyEdit = view.findViewById(R.id.et_keyword);

        // The keyboard's search action starts a refresh, which goes back to page 1 and reads the
        // current key. Returning false lets the keyboard's default handling still run.
        // mSmartRefreshLayout is assigned below, before any such event can arrive.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });

        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The inherited page counter moves forward before the request. queryData's handler
                // steps it back on a failure, so a retry asks for the same page again.
                page++;
                searchKey=mKeyEdit.getText().toString();
                queryData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, which makes the handler replace the list
                // rather than append to it.
                page=1;
                searchKey=mKeyEdit.getText().toString();
                queryData(searchKey);
            }
        });
        mAdapter = new FaceAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);

        // Only views registered in FaceAdapter.convert reach this listener. The photo is always
        // registered; the whole row is registered only when the hosting context is
        // ComparisonResultsActivity.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SXTFaceBean gzryBean= (SXTFaceBean) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        // An empty URL only shows an error toast and opens nothing.
                        if(TextUtils.isEmpty(gzryBean.getUrl()))
                        {
                            toast("图片地址错误，无法查看");
                            return;
                        }
                        // A value containing http is used as it is. Anything else gets the file
                        // server base in front, so a stored a/b.jpg becomes base plus a/b.jpg.
                        if(gzryBean.getUrl().contains("http")) {
                            picList.add(gzryBean.getUrl());
                        }else{
                            picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getUrl());
                        }
                        Bundle bundle = new Bundle();
                        // The picture list goes under the key data as a Serializable; the cast
                        // holds because ArrayList implements Serializable.
                        bundle.putSerializable("data", (Serializable) picList);
                        ChangeActivityFunc.enter_activity_slide(getActivity(), ActivityPictureBrowse.class, bundle);
                        break;
                    case R.id.itemview:
                        // Rows without a countId open nothing. Otherwise the detail screen gets
                        // the entrance id as id, the house id and the countId, and it is started
                        // for a result with request code 12.
                        if(!TextUtils.isEmpty(gzryBean.getCountId())) {
                            Intent intent = new Intent(getActivity(), FaceList2Activity.class);
                            intent.putExtra("id", getArguments().getString("entranceId"));
                            intent.putExtra("house_id", getArguments().getString("houseId"));
                            intent.putExtra("countId", gzryBean.getCountId());
                            startActivityForResult(intent, 12);
                        }
                        break;
                }
            }
        });

        // Without lazy loading the first page is fetched at once; with it, onLazyLoad does the
        // first fetch.
        if(!getArguments().getBoolean("isLazyLoad"))
            mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The null check skips calls that arrive before onViewCreated has bound the refresh
        // layout. isFirstLoad then limits the automatic refresh to the first call that qualifies.
        if(mSmartRefreshLayout!=null){
            if(isFirstLoad&&getArguments().getBoolean("isLazyLoad")) {
                isFirstLoad=false;
                mSmartRefreshLayout.autoRefresh();
            }
        }
    }

    String searchKey;
    /**
     * The parameter shadows the searchKey field; both hold the text read from the keyword box just
     * before the call. Every request filters by entrance and search type, and by name through the
     * key, which may be an empty string.
     */
    private void queryData(String searchKey){
        Map<String, Object> map = new HashMap<>();
        map.put("infoId", getArguments().getString("entranceId"));
        map.put("result", getArguments().getString("searchType"));
        map.put("name", searchKey);

        startNetworkRequest("600018",map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The indicator that started the request is closed first, chosen by page: page 1
                // came from a refresh, higher pages from load more.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // On the 300 response the server message is toasted and a load-more page is
                    // rolled back. For example, page 3 returns to 2, so the next load more asks
                    // for 3 again.
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) {
                            page--;
                        }
                        break;
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            // Gson needs a TypeToken to keep the element type of the generic list
                            // when it parses the data array.
                            Type listType = new TypeToken<List<SXTFaceBean>>() {
                            }.getType();
                            List<SXTFaceBean> list = (List<SXTFaceBean>) stringToJsonObject(data, listType);
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load more is switched only when all three paging keys are present.
                            // With pageCount 3 it is turned off on page 3 and stays on at page 2.
                            // If any key is missing, the previous setting stays.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void autoRefresh() {
        if (mSmartRefreshLayout != null&&!mSmartRefreshLayout.isRefreshing()&&!mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }
}

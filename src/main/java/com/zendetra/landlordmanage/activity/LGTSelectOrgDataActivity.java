/*
 * Lets the user pick one LGTTypeDataBean fetched for the "TYPE" and "DOOR_ID" extras, and returns
 * it with the type under result code 1. Unlike the other two pickers here, it keeps no cache.
 * initView always ends by calling requestTypeData, which sends request "007002" with both values
 * and fills dataList from the response. Search text switches between the full list and a filtered
 * copy from getSearchData, and a tap in either list ends in finishActivity. It reuses the
 * item-type layout and LGTItemTypeDataAdapter.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.LGTItemTypeDataAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.KeybordUtils;

import java.util.ArrayList;
import java.util.List;

public class LGTSelectOrgDataActivity extends BaseActivity {

    private Activity mContext;

    /**
     * Category from the extras; it is sent with the request and echoed back in the result.
     */
    private String type;
    public static final String TYPE = "TYPE";

    /**
     * Value sent as the GSONBean's id; it stays null when the activity starts without extras.
     */
    private String id;
    /**
     * Callers must put the id under this constant, whose value is "DOOR_ID", not "ID".
     */
    public static final String ID = "DOOR_ID";

    private EditText searchView;
    private ListView typeDataView;
    private LGTItemTypeDataAdapter adapter;
    private List<LGTTypeDataBean> dataList;

    private ListView searchTypeDataView;
    private LGTItemTypeDataAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgt_item_type_data);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(TYPE);
            id = bundle.getString(ID);
        }
    }

    private void initView() {
        // The dialog opens before the views are set up and is closed only by the response handler,
        // on what 200 or 300.
        LoadDialog.show(mContext);
        searchView = findViewById(R.id.et_search);
        searchView.clearFocus();
        typeDataView = findViewById(R.id.lv_type_data);
        typeDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // The click parameter is named itemId, which keeps the field id visible inside
                // this listener.
                finishActivity(dataList.get(position));
            }
        });

        searchTypeDataView = findViewById(R.id.lv_search);
        searchTypeDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                finishActivity((LGTTypeDataBean) searchTypeDataView.getAdapter().getItem(position));
            }
        });

        searchView.setVisibility(View.VISIBLE);
        searchTypeDataView.setVisibility(View.GONE);
        searchAdapter = new LGTItemTypeDataAdapter(mContext, null);
        searchTypeDataView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) { // 当没有数据的时候显示所有数据
                    typeDataView.setVisibility(View.VISIBLE);
                    searchTypeDataView.setVisibility(View.GONE);
                } else {
                    typeDataView.setVisibility(View.GONE);
                    searchTypeDataView.setVisibility(View.VISIBLE);
                    String searchKey = charSequence.toString();
                    // Each change filters the whole dataList afresh, so shortening the text widens
                    // the matches.
                    searchAdapter.refreshData(getSearchData(searchKey));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The fetch starts after the listeners are in place. A search typed before the response
        // arrives finds a null dataList and shows nothing.
        requestTypeData();
    }

    /**
     * Returns, in order, the beans whose name contains searchKey, case-sensitive; for example,
     * "Gate" matches "East Gate" but not "gate 1". A null dataList gives an empty list.
     */
    private List<LGTTypeDataBean> getSearchData(String searchKey) {
        LoadDialog.show(mContext);
        List<LGTTypeDataBean> searchDataList = new ArrayList<>();
        if (dataList == null) {
            LoadDialog.dismiss();
            return searchDataList;
        }
        for (LGTTypeDataBean typeDataBean : dataList) {
            if (typeDataBean.getName().contains(searchKey)) {
                searchDataList.add(typeDataBean);
            }
        }
        LoadDialog.dismiss();
        return searchDataList;
    }

    /**
     * 关闭
     */
    private void finishActivity(LGTTypeDataBean typeDataBean) {
        KeybordUtils.closeKeybord(mContext);
        Intent data = new Intent();
        data.putExtra("data", typeDataBean);
        // The category goes back with the bean under "type".
        data.putExtra("type", type);
        setResult(1, data);
        finish();
    }

    /**
     * Sends request "007002" with both type and id on a new GSONBean. The Handler is created on
     * the UI thread, so handleMessage may update the views.
     */
    private void requestTypeData() {
        GSONBean gsonBean = new GSONBean();
        gsonBean.setType(type);
        gsonBean.setId(id);
        startNetworkRequest("007002", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        dataList = (List<LGTTypeDataBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
                        }.getType());
                        // Nothing is saved after parsing, so every opening of this screen repeats
                        // the request.
                        adapter = new LGTItemTypeDataAdapter(mContext, dataList);
                        typeDataView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        LoadDialog.dismiss();
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        // On what 300 the current list is kept and the server's "msg" text is
                        // toasted.
                        toast(msgs);
                        break;
                }
            }
        });
    }

}

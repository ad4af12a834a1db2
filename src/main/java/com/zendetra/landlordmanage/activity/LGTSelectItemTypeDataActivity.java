/*
 * Lets the user pick one LGTTypeDataBean for the category passed in the "TYPE" extra, and returns
 * it together with that type under result code 1. The list is read from shared preferences
 * "lgt_item_type_data", keyed by the type. Only when that entry is blank does requestTypeData
 * fetch it with request "000002" and store it. Typing in the search box swaps the full list for a
 * filtered one from getSearchData, and a tap in either list goes to finishActivity. The loading
 * dialog opened at the start of initView is closed either on the cache path or by the response
 * handler.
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

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.LGTItemTypeDataAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.KeybordUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LGTSelectItemTypeDataActivity extends BaseActivity {

    private Activity mContext;

    /**
     * Category read from the extras. It picks the cache entry, is sent with the request, and is
     * returned in the result; it stays null when no extras are supplied.
     */
    private String type;
    /**
     * Extra key under which callers pass the category.
     */
    public static final String TYPE = "TYPE";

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
        }
    }

    private void initView() {
        // The dialog opens before the cache check so that it also covers a network fetch; each
        // path that fills the list dismisses it.
        LoadDialog.show(mContext);
        searchView = findViewById(R.id.et_search);
        searchView.clearFocus();
        typeDataView = findViewById(R.id.lv_type_data);
        typeDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // dataList and the adapter's rows share positions because adapter was built from
                // dataList.
                finishActivity(dataList.get(position));
            }
        });

        searchTypeDataView = findViewById(R.id.lv_search);
        searchTypeDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Filtered rows are held only by searchAdapter, so the bean is fetched through the
                // view's adapter.
                finishActivity((LGTTypeDataBean) searchTypeDataView.getAdapter().getItem(position));
            }
        });

        searchView.setVisibility(View.VISIBLE);
        searchTypeDataView.setVisibility(View.GONE);
        // Empty at first; each search result replaces its rows through refreshData.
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
                    // Matching always runs over the full dataList, so removing characters brings
                    // earlier rows back.
                    String searchKey = charSequence.toString();
                    searchAdapter.refreshData(getSearchData(searchKey));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Each type has its own entry in the same preference store that the account picker uses
        // under "hksx", so two types never overwrite each other.
        String result = SharedPreferenceUtils.getString(mContext, "lgt_item_type_data", type, "");
        if (StringUtils.isBlank(result)) {
            requestTypeData();
        } else {
            // The cached path fills the list and dismisses the dialog without any request.
            dataList = (List<LGTTypeDataBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
            }.getType());
            adapter = new LGTItemTypeDataAdapter(mContext, dataList);
            typeDataView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            LoadDialog.dismiss();
        }
    }

    /**
     * Keeps, in order, the beans whose name contains searchKey as a case-sensitive substring. For
     * example, "Room" matches "Room 2" and "Big Room" but not "room 3". A null dataList yields an
     * empty list.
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
        // The type goes back alongside the bean, so the receiver knows which category the choice
        // belongs to.
        data.putExtra("type", type);
        setResult(1, data);
        finish();
    }

    /**
     * Sends request "000002" with the type set on a new GSONBean. The Handler is made on the UI
     * thread, so its callback can update the list. what 200 parses the response, caches it and
     * shows it; what 300 dismisses the dialog and toasts "msg".
     */
    private void requestTypeData() {
        GSONBean gsonBean = new GSONBean();
        gsonBean.setType(type);
        startNetworkRequest("000002", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        dataList = (List<LGTTypeDataBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
                        }.getType());
                        // The raw response is cached under type once it parses, so later opens for
                        // the same type skip this request.
                        if (dataList != null) {
                            SharedPreferenceUtils.saveString(mContext, "lgt_item_type_data", type, result);
                        }
                        adapter = new LGTItemTypeDataAdapter(mContext, dataList);
                        typeDataView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        LoadDialog.dismiss();
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

}

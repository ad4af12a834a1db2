/*
 * Lets the user pick one PeopleAccountBean from a list and hands it back to the caller as the
 * "data" extra under result code 1. initView sets up two list views behind one EditText. The full
 * list shows while the text is empty, and a filtered list from getSearchData shows otherwise. The
 * full list is parsed from shared preferences "lgt_item_type_data" under "hksx" when a non-blank
 * string is stored there; otherwise getAllAccountData fetches it and caches the raw response. A
 * tap in either list ends in finishActivity.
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
import com.zendetra.landlordmanage.adapter.PeopleAccountAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.KeybordUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LGTSelectAccountActivity extends BaseActivity {

    /**
     * The activity itself, passed as the Context to adapters, the loading dialog, preferences and
     * the keyboard helper.
     */
    private Activity mContext;

    private EditText searchView;
    private ListView accountView;
    /**
     * Backs both lists; it stays null until the cached string or a network response has been
     * parsed.
     */
    private List<PeopleAccountBean> accountBeanList;
    private PeopleAccountAdapter adapter;

    private ListView searchAccountView;
    private PeopleAccountAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgt_account);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        getIntent().getExtras();
    }

    private void initView() {
        searchView = findViewById(R.id.et_search);
        searchView.clearFocus();
        accountView = findViewById(R.id.lv_account);
        // Position indexes accountBeanList directly, which lines up with the rows only because
        // adapter was built from this same list.
        accountView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                finishActivity(accountBeanList.get(position));
            }
        });

        searchAccountView = findViewById(R.id.lv_search);
        // The filtered rows exist only inside searchAdapter, so the tapped bean is read back
        // through the view's adapter rather than from a field.
        searchAccountView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                finishActivity((PeopleAccountBean) searchAccountView.getAdapter().getItem(position));
            }
        });

        searchView.setVisibility(View.VISIBLE);
        searchAccountView.setVisibility(View.GONE);
        // Starts with no rows; refreshData replaces them on every keystroke.
        searchAdapter = new PeopleAccountAdapter(mContext, null);
        searchAccountView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) { // 当没有数据的时候显示所有数据
                    accountView.setVisibility(View.VISIBLE);
                    searchAccountView.setVisibility(View.GONE);
                } else {
                    accountView.setVisibility(View.GONE);
                    searchAccountView.setVisibility(View.VISIBLE);
                    // Each change filters the whole accountBeanList again, not the previous
                    // matches, so deleting characters widens the results.
                    String searchKey = charSequence.toString();
                    searchAdapter.refreshData(getSearchData(searchKey));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A non-blank cached string skips the network entirely, and this activity never clears
        // that entry, so later opens keep reading the stored list.
        String result = SharedPreferenceUtils.getString(mContext, "lgt_item_type_data", "hksx", "");
        if (StringUtils.isBlank(result)) {
            getAllAccountData();
        } else {
            // If this yields null, accountBeanList stays null and every search returns an empty
            // list.
            accountBeanList = (List<PeopleAccountBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<PeopleAccountBean>>() {
            }.getType());
            adapter = new PeopleAccountAdapter(mContext, accountBeanList);
            accountView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading dialog and sends request "007003" with an empty GSONBean. The Handler is
     * created on the UI thread, so handleMessage can touch the views. It reads what 200 as success
     * with JSON under "result", and 300 as failure with text under "msg".
     */
    private void getAllAccountData() {
        LoadDialog.show(mContext);
        GSONBean gsonBean = new GSONBean();
        startNetworkRequest("007003", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        accountBeanList = (List<PeopleAccountBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<PeopleAccountBean>>() {
                        }.getType());
                        // The raw response is stored once it parses, so the next open reads it
                        // from the cache instead of the network.
                        if (accountBeanList != null) {
                            SharedPreferenceUtils.saveString(mContext, "lgt_item_type_data", "hksx", result);
                        }
                        adapter = new PeopleAccountAdapter(mContext, accountBeanList);
                        accountView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The dialog closes only after the new adapter is attached, so it stays up
                        // until the list is filled.
                        LoadDialog.dismiss();
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        // On failure the list is left as it was and the server's message is shown
                        // as a toast.
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * Returns, in list order, the beans whose name contains searchKey as a case-sensitive
     * substring. For example, the key "an" keeps "Dan" and "Hank" but not "Ann". A null
     * accountBeanList gives an empty list. The dialog opens and closes within this single
     * synchronous call.
     */
    private List<PeopleAccountBean> getSearchData(String searchKey) {
        LoadDialog.show(mContext);
        List<PeopleAccountBean> searchDataList = new ArrayList<>();
        if (accountBeanList == null) {
            LoadDialog.dismiss();
            return searchDataList;
        }
        for (PeopleAccountBean peopleAccountBean : accountBeanList) {
            if (peopleAccountBean.getName().contains(searchKey)) {
                searchDataList.add(peopleAccountBean);
            }
        }
        LoadDialog.dismiss();
        return searchDataList;
    }

    /**
     * 关闭
     */
    private void finishActivity(PeopleAccountBean peopleAccountBean) {
        // The search box may still hold focus when a row is tapped, so the keyboard is closed
        // before the activity goes away.
        KeybordUtils.closeKeybord(mContext);
        Intent data = new Intent();
        data.putExtra("data", peopleAccountBean);
        // Callers must check for result code 1; the chosen bean travels under the "data" key.
        setResult(1, data);
        finish();
    }

}

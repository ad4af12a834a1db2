/*
 * Shows a pull-to-refresh list of overseas personnel application records read as JSON from shared
 * preferences, marks each record editable when it was applied for within the last 12 hours, and
 * lets the user open a record for change or reuse, or remove it. init wires the adapter and
 * listeners and starts the first load. OverseasPersonnelListThread parses storage on a worker
 * thread and hands results to the main thread through runOnUiThread and
 * overseasPersonnelListHandler. Row buttons store the tapped row's index and TBLNO in location and
 * tblno, which the confirmation dialog, LeavThread and leavHandler read later, so a row must be
 * tapped first. recordList, filled by the load thread, is the list LeavThread edits and writes
 * back to storage.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.oversea.adapter.OverseasPersonnelListAdapter;
import com.zendetra.landlordmanage.bean.crj.OverseasPersonnel;
import com.zendetra.landlordmanage.enums.OverseasPersonnelInfoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityOverseasPersonnelList extends BaseActivity {
    /**
     * Lets anonymous listeners and runnables pass the activity as a Context without qualifying
     * this.
     */
    ActivityOverseasPersonnelList mContext = this;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private TextView tv_title;
    private String type;
    /**
     * Backing list shared with the adapter; every change to it happens on the main thread and is
     * followed by notifyDataSetChanged.
     */
    private List<OverseasPersonnel> mList = new ArrayList<OverseasPersonnel>();
    private OverseasPersonnelListAdapter mOverseasPersonnelListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_overseas_personnel_list);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.overseas_personnel_list);
        tv_title = (TextView) findViewById(R.id.tv_title);

        init();
    }

    /**
     * Kept as a field so a tap while the dialog is already open does not build a second one.
     */
    protected Dialog dialog_prompt_enter;
    /**
     * The tapped view's tag must hold the row index as an Integer; an index at or past the end of
     * mList is ignored and no dialog appears.
     */
    public void handler_info_exit(View v) {
        location = (Integer) v.getTag();

        if(mList.size() > location){
            tblno = mList.get(location).getTBLNO();
            dialog_prompt_enter_show("确定要离开？");
        }
    }
    protected void dialog_prompt_enter_show(String msg) {
        // A new dialog is built only when none exists or the previous one is closed.
        if(dialog_prompt_enter == null || !dialog_prompt_enter.isShowing()){
            RelativeLayout rl_prompt = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_prompt_two_button, null);
            dialog_prompt_enter = new Dialog(mContext, R.style.AlertDialog);
            dialog_prompt_enter.setContentView(rl_prompt);
            ((TextView) rl_prompt.findViewById(R.id.textView_two_prompt_text)).setText(msg);
            ((TextView) rl_prompt.findViewById(R.id.textview_two_prompt_ok)).setText("确定 ");
            ((TextView) rl_prompt.findViewById(R.id.textview_two_prompt_cancel)).setText("取消");
            rl_prompt.findViewById(R.id.textview_two_prompt_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog_prompt_enter.dismiss();
                    // Removal runs off the main thread because it rewrites shared preferences; the
                    // list is refreshed afterwards through runOnUiThread.
                    new Thread(new LeavThread()).start();
                }
            });
            rl_prompt.findViewById(R.id.textview_two_prompt_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog_prompt_enter.dismiss();
                }
            });
            dialog_prompt_enter.show();
        }


    }
    /**
     * Same tag contract as handler_info_exit; this activity's launching intent must carry extras,
     * since houseId and roomId are read from them.
     */
    public void handler_info_change(View v) {
        location = (Integer) v.getTag();
        if(mList.size() > location){
            Bundle bu=new Bundle();
            bu.putString("tblno", mList.get(location).getTBLNO());
            bu.putString("houseId", getIntent().getExtras().getString("houseId"));
            bu.putString("roomId", getIntent().getExtras().getString("roomId"));

            ChangeActivityFunc.enter_activity_slide(mContext, ActivityOverseasPersonnelChange_1.class, bu);
        }
    }
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            // An unknown or missing type gives null here and the title keeps its layout text.
            OverseasPersonnelInfoEnums enums = OverseasPersonnelInfoEnums.getByKey(type);
            if (enums != null) {
                tv_title.setText(enums.getValue());
            }
        }

        mOverseasPersonnelListAdapter = new OverseasPersonnelListAdapter(mContext, mList, type);
        mPullToRefreshListView.setAdapter(mOverseasPersonnelListAdapter);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The empty footer adds one row after the records; the click handler's size check keeps it
        // from being treated as a record.
        mListView.addFooterView(new ViewStub(this));
        mOverseasPersonnelListAdapter.notifyDataSetChanged();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // 更新下拉时的时间显示格式
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新下拉刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh restarts paging from the first page and empties the list before
                // reloading, so old rows are not shown twice.
                maxPage = false;
                pageNum = 1;
                mList.clear();
                mOverseasPersonnelListAdapter.notifyDataSetChanged();
                new Thread(new OverseasPersonnelListThread()).start();
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // 滚动到最后一项时加载下一页
            @Override
            public void onLastItemVisible() {
                // After a load from storage maxPage is true, so reaching the end does not start
                // another load.
                if (!maxPage) {
                    pageNum ++;
                    new Thread(new OverseasPersonnelListThread()).start();
                }

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The refreshable list counts one header row before the records, so tapping the
                // first record gives arg2 = 1 and position 0; tapping the footer gives position =
                // mList.size() and fails the check below.
                int position = arg2 - 1;
                if (position < mList.size() && OverseasPersonnelInfoEnums._1.getKey().equals(type)) {
                    OverseasPersonnel overseasPersonnel = mList.get(position);
                    // Only records marked editable by the load thread open the change screen; taps
                    // on others do nothing.
                    if("1".equals(overseasPersonnel.getCANEDIT())) {
                        Bundle bu = new Bundle();
                        bu.putString("tblno", overseasPersonnel.getTBLNO());
                        bu.putString("houseId", getIntent().getExtras().getString("houseId"));
                        bu.putString("roomId", getIntent().getExtras().getString("roomId"));

                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityOverseasPersonnelChange_1.class, bu);
                    }
                } else if (position < mList.size() && OverseasPersonnelInfoEnums._0.getKey().equals(type)) {
                    final OverseasPersonnel overseasPersonnel = mList.get(position);
                    new AlertDialog.Builder(mContext).setMessage("是否复用该信息").setNegativeButton("取消", null).setPositiveButton("复用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Bundle bu = new Bundle();
                            bu.putString("tblno", overseasPersonnel.getTBLNO());
                            bu.putString("houseId", getIntent().getExtras().getString("houseId"));
                            bu.putString("roomId", getIntent().getExtras().getString("roomId"));
                            // The reuse path forwards the record's CANEDIT value under the key
                            // "type".
                            bu.putString("type", overseasPersonnel.getCANEDIT());

                            ChangeActivityFunc.enter_activity_slide(mContext, ActivityOverseasPersonnelChange_1.class, bu);
                        }
                    }).show();


                }
            }
        });


        new Thread(new OverseasPersonnelListThread()).start();
    }
    /**
     * Last list parsed from storage; LeavThread removes from it and saves it back, and stays null
     * until a load finds stored records.
     */
    List<OverseasPersonnel> recordList;

    // 获取列表数据
    class OverseasPersonnelListThread implements Runnable {

        @Override
        public void run() {


            // The empty default means nothing stored skips parsing and the list stays empty.
            String listJson = SharedPreferenceUtils.getString(ActivityOverseasPersonnelList.this, "outsea", "apply_record",
                    "");
            if (!TextUtils.isEmpty(listJson)) {
                recordList = BaseActivity.stringToJsonObject(listJson,
                        new TypeToken<List<OverseasPersonnel>>() {
                        }.getType());
                if (recordList != null && recordList.size() > 0) {
                    Date curData = new Date();
                    // Each APPLDATE must match this pattern; a value that fails to parse marks the
                    // record not editable.
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                    for (OverseasPersonnel item : recordList) {
                        try {
                            // 申请超过12小时后不可再编辑
                            if (curData.getTime() - simpleDateFormat2.parse(item.getAPPLDATE()).getTime() > 12 * 3600 * 1000) {
                                item.setCANEDIT("0");
                            } else {
                                item.setCANEDIT("1");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            item.setCANEDIT("0");
                        }
                    }

                    // A final reference is needed for the anonymous runnable to capture the parsed
                    // list.
                    final List<OverseasPersonnel> loaded = recordList;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaced, not appended, so overlapping loads show each record once.
                            mList.clear();
                            mList.addAll(loaded);
                            mOverseasPersonnelListAdapter.notifyDataSetChanged();
                            // The whole list comes from storage at once, so there is no further
                            // page to fetch.
                            maxPage = true;
                        }
                    });
                }
            }
            // Sent even when nothing was stored, so the refresh indicator always stops; it is
            // queued on the main looper after the list update posted above.
            overseasPersonnelListHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there; what 0 only ends
     * the refresh, while what 1 appends a parsed page.
     */
    Handler overseasPersonnelListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("MESSAGE_DATA");
            mPullToRefreshListView.onRefreshComplete();
            switch (msg.what) {
                case 1:
                    List<OverseasPersonnel> list = stringToJsonObject(result, new TypeToken<List<OverseasPersonnel>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        mOverseasPersonnelListAdapter.notifyDataSetChanged();
                        // A short page marks the end, for example pSize 10 and 7 records returned.
                        if (list.size() < pSize) {
                            maxPage = true;
                        }
                    } else {
                        maxPage = true;
                    }
                    break;

            }
        }

    };


    // 离开操作
    private int location;
    private String tblno;

    /**
     * Sends request code "300016" with the stored tblno under key "Tblno"; its reply handler only
     * calls the default handling.
     */
    private void post2Leave(String Tblno) {
        Map<String, Object> map = new HashMap<>();
        map.put("Tblno", tblno);
        startNetworkRequest("300016", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        });
    }

    /**
     * On what 1 it drops the row at the saved location and then sends the leave request; the
     * result text is shown as a toast for every message.
     */
    Handler leavHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("MESSAGE_DATA");
            switch (msg.what) {
                case 1:
                    // Relies on location still pointing at the same row as when the button was
                    // tapped.
                    mList.remove(location);
                    mOverseasPersonnelListAdapter.notifyDataSetChanged();
                    post2Leave(tblno);
                    break;
            }
            toast(result);
        }

    };

    /**
     * Does nothing when no records were loaded from storage.
     */
    class LeavThread implements Runnable {

        @Override
        public void run() {

            if (recordList != null) {

                int i = 0;
                // Stops at the first record whose TBLNO matches the selected one, leaving i at its
                // index.
                for(; i < recordList.size(); i ++) {
                    if (TextUtils.equals(recordList.get(i).getTBLNO(), tblno)) {
                        break;
                    }
                }
                recordList.remove(i);
                String applyJson = new Gson().toJson(recordList);
                // Writes the shortened list back under the same keys the load thread reads, so the
                // removal persists across reloads.
                SharedPreferenceUtils.saveString(mContext, "outsea", "apply_record", applyJson);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        // The adapter list is replaced with the saved records, and paging stays
                        // off as after a load.
                        mList.addAll(recordList);
                        mOverseasPersonnelListAdapter.notifyDataSetChanged();
                        maxPage = true;
                    }
                });
            }
        }

    }


}

/*
 * Lets the user browse photos captured by a face device, page by page, filtered by a start and end
 * day, and pick one to crop and return to the caller. Pull-to-refresh resets the inherited page
 * counter to 1 and load-more increments it. Both call queryDevicePhoto, whose handler replaces the
 * grid on page 1, appends on later pages, and steps the counter back on failure. Each chosen day
 * is stored as yyyy-MM-dd text in its date view's tag, which is what the query reads. Tapping a
 * photo opens ImageCropActivity with request code 7, and a successful result is passed back
 * through setResult before this activity finishes.
 */
package com.zendetra.landlordmanage.activity.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.qqtheme.framework.picker.DatePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ImageCropActivity;
import com.zendetra.landlordmanage.bean.PhotoItem;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.DialogUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFromDeciceActivity extends BaseActivity{

    /**
     * Date views whose tags hold the chosen day as text; a tag stays null until a day is picked
     * for that bound.
     */
    TextViewLinearLayoutLeft mStartTime,mEndTime;
    RecyclerView mRecyclerView;
    PhotoAdapter mAdapter;

    /**
     * The date view tapped last; the shared picker listener reads it to know which bound it is
     * setting.
     */
    TextViewLinearLayoutLeft curClickView;
    /**
     * Created on the first tap and reused after that.
     */
    DatePicker datePicker;
    /**
     * Parses the tag strings for the order check; both sides share this format, so comparing their
     * millisecond values orders the days.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop result (code 7) with a non-null intent is forwarded; a cancelled crop or a
        // null intent leaves this screen open.
        if(resultCode==RESULT_OK && requestCode==7){
            if(data!=null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_from_kq_device);
        initView();
    }

    protected void initView() {
        initTitle("从人脸设备选择");
        // pagesize and page are inherited fields; this screen asks for 15 items per page.
        pagesize = 15;
        mStartTime = findViewById(R.id.tll_start_time);
        mEndTime = findViewById(R.id.tll_end_time);
        mSmartRefreshLayout = findViewById(R.id.smartrefreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Load-more moves to the next page; the handler in queryDevicePhoto undoes this if
                // the request fails.
                page++;
                queryDevicePhoto();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, which also tells the handler to replace the list
                // rather than append to it.
                page = 1;
                queryDevicePhoto();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mAdapter = new PhotoAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PhotoItem item = (PhotoItem) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.itemview:
                        // An empty URL cannot be cropped, so the user gets a toast instead.
                        if(TextUtils.isEmpty(item.getUrl())){
                            toast("图片地址错误");
                        }else {
                            Intent cropIn = new Intent(PhotoFromDeciceActivity.this, ImageCropActivity.class);
                            // A URL containing http is used as it is; any other value is a
                            // relative path joined to Constant.getHTTP_FILE_URL(), so "x/y.jpg"
                            // becomes that base followed by "x/y.jpg".
                            if(item.getUrl().contains("http"))
                                cropIn.putExtra("path", item.getUrl());
                            else
                                cropIn.putExtra("path", Constant.getHTTP_FILE_URL()+item.getUrl());
                            // Request code 7 is the one matched in onActivityResult.
                            startActivityForResult(cropIn, 7);
                        }
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Goes through onRefresh, so the first load runs with page 1 and no day tags set.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Takes the tapped date view, records it in curClickView and, on the first call, creates the
     * picker and its listener; later calls show the existing picker.
     */
    public void onTimeEvent(View view){
        curClickView = (TextViewLinearLayoutLeft)view;
        if(datePicker==null) {
            datePicker = DialogUtil.createDateDialog(this, 0, 0, 0, DialogUtil.DATE_MODE_NORMAL);
            datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    StringBuilder sb = new StringBuilder();
                    // Builds year-month-day text in the same shape sdf parses.
                    sb.append(year).append("-").append(month).append("-").append(day);
                    switch (curClickView.getId()){
                        case R.id.tll_start_time:
                            // A start day later than the end day already chosen is rejected with a
                            // toast and the tag stays unchanged. For example, with the end on the
                            // 10th, picking a start on the 12th gives timef < timet and returns.
                            if(mEndTime.getTag()!=null) {
                                try {
                                    long timet = sdf.parse(sb.toString()).getTime();
                                    long timef = sdf.parse((String)mEndTime.getTag()).getTime();
                                    if(timef<timet){
                                        toast("开始时间不能小于结束时间");
                                        return;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case R.id.tll_end_time:
                            // Mirror of the start check: an end day earlier than the chosen start
                            // day is rejected.
                            if(mStartTime.getTag()!=null) {
                                try {
                                    long timet = sdf.parse(sb.toString()).getTime();
                                    long timef = sdf.parse((String)mStartTime.getTag()).getTime();
                                    if(timet<timef){
                                        toast("开始时间不能小于结束时间");
                                        return;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // The tag is the value the query sends; the text is what the user sees.
                    curClickView.setTag(sb.toString());
                    curClickView.setText(sb.toString());
                    // Reloads only once both bounds are set, so a single picked day waits for the
                    // other one.
                    if(mStartTime.getTag()!=null && mEndTime.getTag()!=null)
                    mSmartRefreshLayout.autoRefresh();
                }
            });
        }else{
            datePicker.show();
        }
    }

    /**
     * Sends request 600018 with both day tags and the device id taken from the launching intent's
     * "id" extra, then handles the reply on the handler below.
     */
    public void queryDevicePhoto() {
        Map<String, Object> map = new HashMap<>();
        map.put("startTime", (String) mStartTime.getTag());
        map.put("endTime", (String) mEndTime.getTag());
        map.put("infoId", getIntent().getStringExtra("id"));
        startNetworkRequest("600018", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // page shows which gesture started the request: 1 means refresh, and anything
                // higher means load-more, so the matching spinner is closed.
                if(page==1)
                    mSmartRefreshLayout.finishRefresh();
                else
                    mSmartRefreshLayout.finishLoadmore();

                Bundle bundle = msg.getData();
                String tip = bundle.getString("msg");
                // Code 200 carries a JSON result and code 300 carries an error text in "msg"; any
                // other code only closes the spinner.
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Without a data field nothing changes, and the paging fields are not
                            // read either, because that check sits inside this branch.
                            if(jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<PhotoItem> staffs = (List<PhotoItem>) stringToJsonObject(data, new TypeToken<List<PhotoItem>>() {}.getType());
                                if(page==1)
                                    mAdapter.setNewData(staffs);
                                else
                                    mAdapter.addData(staffs);

                            // Load-more stays on only while pages remain: at page 2 of a pageCount
                            // of 3 it is enabled, and at page 3 it is disabled.
                            if(jsonObject.has("recordCount") && jsonObject.has("pageSize")
                                    && jsonObject.has("pageCount")){
                                int pCount = jsonObject.getInt("pageCount");
                                if(page>=pCount){
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                }else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Takes back the load-more step so the next attempt retries the same
                            // page; page 1 is never decremented.
                            if(page>1){
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(tip);
                        if(page>1){
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Grid adapter for PhotoItem; each cell registers an itemview click that the activity's
     * child-click listener handles.
     */
    public static class PhotoAdapter extends BaseQuickAdapter<PhotoItem, BaseViewHolder>{
        /**
         * A single loader is shared by every cell this adapter binds.
         */
        ImageLoader imageLoader = new ImageLoader(mContext);
        public PhotoAdapter() {
            super(R.layout.item_photo);
        }

        @Override
        protected void convert(BaseViewHolder helper, PhotoItem item) {
            helper.addOnClickListener(R.id.itemview);
            ImageView image = helper.getView(R.id.image);
            // An empty URL shows the default person image; otherwise the address follows the same
            // http-or-relative rule as the click handler.
            if(TextUtils.isEmpty(item.getUrl())){
                helper.setImageResource(R.id.image, R.drawable.default_person_photo);
            }else if(item.getUrl().contains("http")){
                imageLoader.DisplayImage(item.getUrl(), image, (Activity) mContext, true, false);
            }else {
                imageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+item.getUrl(), image, (Activity) mContext, true, false);
            }
        }
    }
}

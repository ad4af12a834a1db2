/*
 * Shows the device's images in a grid for picking several and returns the picked ones to the
 * caller. init reads the selection limit, builds ImageGridViewAdapter over the shared mList and
 * bitmap cache, then loads the image list on a worker thread and passes it to mHandler, which
 * refills mList on the main thread. Scrolling recycles cached bitmaps for rows outside the visible
 * range, onDestroy recycles the rest, and handler_select returns the adapter's selected entries
 * with result code 71.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImageGridViewAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.helper.AlbumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityAlbumSelect extends BaseActivity implements AbsListView.OnScrollListener {

    private GridView gridView;
    private int maxTotal;

    private ImageGridViewAdapter myGridViewAdapter;

    ActivityAlbumSelect mContext = this;

    /**
     * Passed to the adapter by reference, so it is refilled in place and never reassigned.
     */
    private List<FileDetail> mList = new ArrayList<>();
    /**
     * Keyed by FileDetail url and shared with the adapter; onScroll evicts entries and onDestroy
     * sets it to null.
     */
    public Map<String, Bitmap> gridviewBitmapCaches = new HashMap<>();

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // The worker always attaches a Bundle, but omits "data" when the list is empty; the
            // list is then null and the current grid is kept.
            if (b != null) {
                @SuppressWarnings("unchecked")
                List<FileDetail> list = (List<FileDetail>) b.getSerializable("data");
                if (ObjectUtil.isNotEmpty(list)) {
                    mList.clear();
                    mList.addAll(list);
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        BaseApplication.getInstance().addActivity(ActivityAlbumSelect.this);
        gridView = (GridView) findViewById(R.id.gridview);
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // With extras present but no "maxTotal" key, getInt yields 0.
            maxTotal = bundle.getInt("maxTotal");
        }else{
            // Without any extras the limit defaults to 9.
            maxTotal = 9;
        }
        myGridViewAdapter = new ImageGridViewAdapter(mContext, mList, gridviewBitmapCaches, maxTotal);
        myGridViewAdapter.setTextcallback(new ImageGridViewAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                // Warns once the adapter reports a count at or above the limit, e.g. a count of 9
                // with maxTotal 9.
                if(count >= maxTotal){
                    toast("最多选择"+maxTotal+"张");
                }
            }
        });
        gridView.setAdapter(myGridViewAdapter);
        gridView.setOnScrollListener(this);

        // Builds the image list off the UI thread; the result goes back through mHandler because
        // the adapter has to be notified on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                List<FileDetail> list = AlbumHelper.buildImageList(mContext);
                Message m = new Message();
                Bundle b = new Bundle();
                if (ObjectUtil.isNotEmpty(list)) {
                    b.putSerializable("data", (Serializable) list);
                }
                m.setData(b);
                // Sent even when no images were found, with an empty bundle.
                mHandler.sendMessage(m);
            }
        }).start();
    }


    /**
     * 回收指定的列表项空间
     *
     * @param del 从哪里开始
     * @param end 到哪里结束
     */
    private void recycleBitmapCaches(int del, int end) {
        Bitmap delBitmap = null;
        // The range is half-open: del up to end minus one. end must not exceed mList.size() or
        // get(i) throws.
        for (int i = del; i < end; i++) {
            delBitmap = gridviewBitmapCaches.get(mList.get(i).getUrl());
            if (delBitmap != null) {
                gridviewBitmapCaches.remove(mList.get(i).getUrl());
                // The entry is removed before recycling, so the adapter cannot pull a recycled
                // bitmap back from the cache.
                delBitmap.recycle();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 回收掉已经不在显示区域范围的列表项的缓存空间
        recycleBitmapCaches(0, firstVisibleItem);
        // E.g. firstVisibleItem 6, visibleItemCount 12, totalItemCount 40 recycles rows 0 to 5 and
        // 18 to 39.
        recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onDestroy() {
        // The adapter's task is stopped before its cache is recycled and set to null.
        myGridViewAdapter.stopTask();
        if (gridviewBitmapCaches != null) {
            for (Map.Entry<String, Bitmap> entry : gridviewBitmapCaches.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if(bitmap != null){
                    bitmap.recycle();
                }
            }
            gridviewBitmapCaches.clear();
            gridviewBitmapCaches = null;
        }
        // Called last, after every cached bitmap has been recycled.
        super.onDestroy();
    }

    public void handler_select(View v){
        @SuppressWarnings("unchecked")
        TreeMap<String, FileDetail> treeMap = (TreeMap<String, FileDetail>) myGridViewAdapter.getMap();
        // When the adapter returns no map, nothing is returned and the screen stays open.
        if(treeMap != null){
            List<FileDetail> list = new ArrayList<>();
            for (Map.Entry<String, FileDetail> entry : treeMap.entrySet()) {
                FileDetail fileDetail = entry.getValue();
                if(fileDetail != null){
                    list.add(fileDetail);
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) list);
            intent.putExtras(bundle);
            // The chosen FileDetail list goes back under "list" with result code 71; null values
            // in the map are left out.
            setResult(71,intent);
            finish();
        }
    }
}

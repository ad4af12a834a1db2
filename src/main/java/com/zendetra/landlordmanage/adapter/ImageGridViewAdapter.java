package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendetra.landlordmanage.bean.FileDetail;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 相册图片选择适配器: a grid of the device's pictures (FileDetail url = file path) where a tap
 * picks or unpicks a picture, at most maxTotal of them. Thumbnails are decoded off the main
 * thread, scaled down to about the cell size, and kept in the bitmap cache the screen passes in
 * (keyed by url), which the screen may trim and recycle.
 * <p>
 * getMap gives the picks in the order they were made.
 */
public class ImageGridViewAdapter extends BaseAdapter {

    /**
     * Told the number of picked pictures after each tap, also when a tap is refused because
     * maxTotal pictures are already picked.
     */
    public interface TextCallback {
        void onListen(int count);
    }

    /** Longest side of a decoded thumbnail, in pixels. */
    private static final int THUMB_SIZE = 240;

    private final Context mContext;
    private final List<FileDetail> mList;
    private final Map<String, Bitmap> mBitmapCaches;
    private final int maxTotal;
    private TextCallback textcallback;

    /** Picks keyed by a zero-padded pick number, so the TreeMap keeps the order of picking. */
    private final TreeMap<String, FileDetail> selectMap = new TreeMap<>();
    private int pickNumber = 0;

    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> loading = new HashSet<>();
    private volatile boolean stopped = false;
    /** The grid last seen in getView, where a loaded thumbnail looks for its cell. */
    private ViewGroup mParent;

    public ImageGridViewAdapter(Context context, List<FileDetail> list, Map<String, Bitmap> bitmapCaches, int maxTotal) {
        this.mContext = context;
        this.mList = list;
        this.mBitmapCaches = bitmapCaches;
        this.maxTotal = maxTotal;
    }

    public void setTextcallback(TextCallback textcallback) {
        this.textcallback = textcallback;
    }

    /**
     * 已选择的图片, in the order they were picked.
     */
    public Map<String, FileDetail> getMap() {
        return selectMap;
    }

    /**
     * Stops loading thumbnails: queued loads are dropped and loads still running throw their
     * bitmap away. Call it when the screen closes.
     */
    public void stopTask() {
        stopped = true;
        pool.shutdownNow();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mParent = parent;
        Cell cell;
        if (convertView instanceof Cell) {
            cell = (Cell) convertView;
        } else {
            cell = new Cell(mContext);
        }
        final FileDetail fileDetail = mList.get(position);
        final String url = fileDetail.getUrl();
        cell.imageView.setTag(url);

        Bitmap bitmap = mBitmapCaches == null ? null : mBitmapCaches.get(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            cell.imageView.setImageBitmap(bitmap);
        } else {
            cell.imageView.setImageDrawable(null);
            loadThumbnail(url);
        }

        cell.setPicked(isPicked(url));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePick(fileDetail);
                ((Cell) v).setPicked(isPicked(url));
            }
        });
        return cell;
    }

    private boolean isPicked(String url) {
        return findKey(url) != null;
    }

    private String findKey(String url) {
        for (Map.Entry<String, FileDetail> entry : selectMap.entrySet()) {
            String pickedUrl = entry.getValue().getUrl();
            if (pickedUrl == null ? url == null : pickedUrl.equals(url)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void togglePick(FileDetail fileDetail) {
        String key = findKey(fileDetail.getUrl());
        if (key != null) {
            selectMap.remove(key);
        } else if (selectMap.size() < maxTotal) {
            pickNumber++;
            selectMap.put(String.format("%08d", pickNumber), fileDetail);
        }
        if (textcallback != null) {
            textcallback.onListen(selectMap.size());
        }
    }

    private void loadThumbnail(final String url) {
        if (stopped || url == null || !loading.add(url)) {
            return;
        }
        try {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeThumbnail(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.remove(url);
                            if (bitmap == null) {
                                return;
                            }
                            if (stopped || mBitmapCaches == null) {
                                bitmap.recycle();
                                return;
                            }
                            mBitmapCaches.put(url, bitmap);
                            // The cell showing url (if any is still on screen) gets the picture.
                            View view = mParent == null ? null : mParent.findViewWithTag(url);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            loading.remove(url);
        }
    }

    /**
     * Decodes the file at path with a power-of-two sample size that brings its longer side near
     * THUMB_SIZE. Null when the file is missing or not a picture.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        while (longer / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * One square cell: the picture, cropped to fill, with a check mark in the top right corner
     * and a grey veil when picked.
     */
    private static class Cell extends FrameLayout {
        final ImageView imageView;
        final ImageView checkView;

        Cell(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            checkView = new ImageView(context);
            addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }

        void setPicked(boolean picked) {
            checkView.setImageResource(picked ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            if (picked) {
                imageView.setColorFilter(Color.argb(0x66, 0, 0, 0));
            } else {
                imageView.clearColorFilter();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // As tall as wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}

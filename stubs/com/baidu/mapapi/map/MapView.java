// Stand-in for the outside library Baidu Map SDK (class MapView): a small working replacement
// written from this app's callers. The real view renders Baidu map tiles, which cannot run here:
// this one is a plain, empty FrameLayout (usable from XML) that owns a BaiduMap and passes taps
// on it to the map's click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * View holding a {@link BaiduMap}. The activity must pass on its onResume, onPause and onDestroy;
 * taps reach the map only while the view is resumed and not destroyed.
 */
public class MapView extends FrameLayout {
    private BaiduMap mMap = new BaiduMap();
    private boolean mResumed;
    private boolean mDestroyed;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** The map controller, or null after {@link #onDestroy()}. */
    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        if (!mDestroyed) {
            mResumed = true;
        }
    }

    public void onPause() {
        mResumed = false;
    }

    /** Releases the map; afterwards {@link #getMap()} returns null and taps are ignored. */
    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        mMap = null;
    }

    /**
     * The activity passes on its onSaveInstanceState: the map's centre and zoom are put into
     * outState under "standin.map.lat", "standin.map.lng" and "standin.map.zoom". Nothing is put
     * after {@link #onDestroy()}.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null || mMap == null) {
            return;
        }
        MapStatus status = mMap.getMapStatus();
        outState.putDouble("standin.map.lat", status.target.latitude);
        outState.putDouble("standin.map.lng", status.target.longitude);
        outState.putFloat("standin.map.zoom", status.zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop
                        || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mTapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate && mResumed && mMap != null) {
                    mMap.dispatchClick(event.getX(), event.getY(), getWidth(), getHeight());
                }
                mTapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}

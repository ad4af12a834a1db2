// Stand-in for the outside library SmartRefreshLayout (class SmartRefreshLayout): a small working
// replacement written from this app's callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Container around one scrolling content view (declared as its child in XML) that adds
 * pull-to-refresh and load-more.
 * <p>
 * A refresh starts from {@link #autoRefresh()} or when the user drags down while the content is
 * at its top; a load-more starts from {@link #autoLoadmore()} or when the user drags up while the
 * content is at its end. While one runs, the header (top) or footer (bottom) is shown over the
 * content until {@link #finishRefresh()} / {@link #finishLoadmore()}. Only one of the two runs
 * at a time. With auto load-more on ({@link #setEnableAutoLoadmore(boolean)}), a touch that ends
 * with the content scrolled to its end starts a load-more without the drag; unlike the real
 * library, the stand-in has it off until it is turned on.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final float mTriggerDistance;

    private int mState = STATE_IDLE;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mEnableAutoLoadmore;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private View mHeader;
    private View mFooter;

    private float mDownY;
    private boolean mDownAtTop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTriggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    /** Sets the view shown at the top while refreshing (replaces any earlier one). */
    public SmartRefreshLayout setRefreshHeader(View header) {
        mHeader = replaceIndicator(mHeader, header, Gravity.TOP, mState == STATE_REFRESHING);
        return this;
    }

    /** Sets the view shown at the bottom while loading more (replaces any earlier one). */
    public SmartRefreshLayout setRefreshFooter(View footer) {
        mFooter = replaceIndicator(mFooter, footer, Gravity.BOTTOM, mState == STATE_LOADING);
        return this;
    }

    private View replaceIndicator(View old, View view, int gravity, boolean visible) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
            view.setVisibility(visible ? VISIBLE : GONE);
        }
        return view;
    }

    /** Sets the receiver of both the refreshes and the load-mores (replaces both earlier ones). */
    public SmartRefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
        return this;
    }

    /** Sets the receiver of the refreshes only; a refresh without one ends at once. */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Sets the receiver of the load-mores only; a load-more without one ends at once. */
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    /**
     * Whether a touch that ends with the content scrolled to its end (scrolled at all, and unable
     * to scroll further down) starts a load-more by itself; load-more must be enabled as well.
     */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public boolean isEnableLoadmore() {
        return mEnableLoadmore;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != STATE_IDLE) {
            return false;
        }
        setState(STATE_REFRESHING);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REFRESHING) {
                    return;
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    finishRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (!mEnableLoadmore || mState != STATE_IDLE) {
            return false;
        }
        setState(STATE_LOADING);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_LOADING) {
                    return;
                }
                if (mLoadmoreListener != null) {
                    mLoadmoreListener.onLoadmore(SmartRefreshLayout.this);
                } else {
                    finishLoadmore();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            setState(STATE_IDLE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (mState == STATE_LOADING) {
            setState(STATE_IDLE);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    private void setState(int state) {
        mState = state;
        if (mHeader != null) {
            mHeader.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        }
    }

    /** The first child that is neither header nor footer, or null. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        View content = getContentView();
        return content != null && content.canScrollVertically(direction);
    }

    /**
     * Watches (without consuming) each touch sequence: a drag of at least 60dp that ends with
     * the content unable to scroll further starts a refresh (dragging down from the top) or a
     * load-more (dragging up at the end). With auto load-more on, any touch that ends with the
     * content scrolled to its end starts a load-more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownAtTop = !canContentScroll(-1);
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (dy >= mTriggerDistance && mDownAtTop && !canContentScroll(-1)) {
                    autoRefresh();
                } else if (-dy >= mTriggerDistance && !canContentScroll(1)) {
                    autoLoadmore();
                } else if (mEnableAutoLoadmore && canContentScroll(-1) && !canContentScroll(1)) {
                    autoLoadmore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

// Stand-in for the outside library Android-PullToRefresh (class PullToRefreshBase): a small working
// replacement written from this app's callers. It has the pull-down refresh and the listeners the
// app sets; there are no modes, animations or pull-up refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A container around a scrollable view (the "refreshable view", {@link #getRefreshableView()})
 * with a pull-down-to-refresh indicator.
 * <p>
 * Dragging down while the refreshable view is at its top ({@link #isReadyForPull()}) opens the
 * indicator; releasing once it is fully open starts a refresh: the indicator stays open showing
 * "正在刷新..." and the {@link OnRefreshListener} is called, until {@link #onRefreshComplete()}.
 * {@link #setRefreshing()} starts a refresh the same way without a drag.
 *
 * @param <T> the refreshable view's type
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Gets the refresh requests. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told when the user has scrolled to the last item of the refreshable view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    static final String HINT_PULL = "下拉刷新";
    static final String HINT_RELEASE = "松开刷新";
    static final String HINT_REFRESHING = "正在刷新...";

    /** Drag distance is divided by this, so the indicator follows the finger with some resistance. */
    private static final float OFFSET_RATIO = 1.8f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final int mTouchSlop;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addRefreshableView(mRefreshableView, mHeaderLayout);
    }

    /** Makes the refreshable view (called once, from the constructor). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its top, so a drag down pulls the indicator. */
    protected abstract boolean isReadyForPull();

    /**
     * Puts the refreshable view and the indicator into this container: by default the indicator
     * above the view. Subclasses may place the indicator inside the view instead.
     */
    protected void addRefreshableView(T refreshableView, View indicator) {
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The wrapped scrollable view. */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The indicator, e.g. to set the time of the last refresh. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh as a completed pull does: opens the indicator and calls the refresh
     * listener. Does nothing while a refresh is running.
     */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mPulling = false;
        mHeaderLayout.setHint(HINT_REFRESHING);
        mHeaderLayout.setVisibleHeight(mHeaderLayout.getContentHeight());
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Ends the running refresh (or a pull) and closes the indicator. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mHeaderLayout.setHint(HINT_PULL);
        mHeaderLayout.setVisibleHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int offset = (int) Math.max(0, (ev.getY() - mDownY) / OFFSET_RATIO);
                mHeaderLayout.setVisibleHeight(offset);
                mHeaderLayout.setHint(offset >= mHeaderLayout.getContentHeight() ? HINT_RELEASE : HINT_PULL);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean release = mHeaderLayout.getVisibleHeight() >= mHeaderLayout.getContentHeight();
                mPulling = false;
                if (release && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                } else {
                    onRefreshComplete();
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * The indicator: a hint line and a last-updated line in a box whose visible height follows
     * the pull (0 while closed).
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView mHint;
        private final TextView mLastUpdated;
        private final int mContentHeight;
        private int mVisibleHeight;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
            mHint = newLabel(context, 15);
            mHint.setText(HINT_PULL);
            mLastUpdated = newLabel(context, 12);
            mLastUpdated.setVisibility(GONE);
            addView(mHint);
            addView(mLastUpdated);
            setVisibility(GONE);
        }

        private static TextView newLabel(Context context, int sizeSp) {
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            label.setTextColor(Color.GRAY);
            label.setGravity(Gravity.CENTER);
            return label;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        void setHint(CharSequence hint) {
            mHint.setText(hint);
        }

        int getContentHeight() {
            return mContentHeight;
        }

        int getVisibleHeight() {
            return mVisibleHeight;
        }

        /** Shows the top height pixels of the indicator; 0 hides it. */
        void setVisibleHeight(int height) {
            mVisibleHeight = Math.max(0, height);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = mVisibleHeight;
                setLayoutParams(params);
            }
            setVisibility(mVisibleHeight > 0 ? VISIBLE : GONE);
        }
    }
}

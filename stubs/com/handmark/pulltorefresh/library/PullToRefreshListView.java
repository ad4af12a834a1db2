// Stand-in for the outside library Android-PullToRefresh (class PullToRefreshListView): a small working
// replacement written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-down-to-refresh (see {@link PullToRefreshBase}). As in the library, the
 * indicator is the list's first header view, so data rows start at list position 1 (an item-click
 * position is one more than the row's index in the adapter).
 * <p>
 * The {@link PullToRefreshBase.OnLastItemVisibleListener} is told when a scroll of the list comes
 * to rest with its last item visible.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        return listView;
    }

    /** The indicator goes into the list as its first header, not selectable. */
    @Override
    protected void addRefreshableView(ListView refreshableView, View indicator) {
        indicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        refreshableView.addHeaderView(indicator, null, false);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** At the top: no rows, or the first row (the indicator) showing from the list's top edge. */
    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}

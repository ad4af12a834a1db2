// Stand-in for the outside library Android-PullToRefresh (interface ILoadingLayout): a small working
// replacement written from this app's callers.
package com.handmark.pulltorefresh.library;

/**
 * The pull-to-refresh indicator of a {@link PullToRefreshBase}, as
 * {@link PullToRefreshBase#getLoadingLayoutProxy()} gives it.
 */
public interface ILoadingLayout {

    /**
     * Shows label under the indicator's hint (e.g. the time of the last refresh); null or "" hides
     * the line.
     */
    void setLastUpdatedLabel(CharSequence label);
}

// Stand-in for the outside library SmartRefreshLayout (interface RefreshLayout): a small working
// replacement written from this app's callers.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh container as seen by its listeners.
 */
public interface RefreshLayout {

    /** Ends a running refresh; does nothing when no refresh is running. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more; does nothing when none is running. */
    RefreshLayout finishLoadmore();

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    /**
     * Starts a refresh as if the user had pulled down: the header shows at once and the
     * listener's onRefresh runs in a later main-looper message. Returns false (and does nothing)
     * when refresh is disabled or a refresh or load-more is already running.
     */
    boolean autoRefresh();

    /** Same as {@link #autoRefresh()} for load-more (onLoadmore). */
    boolean autoLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}

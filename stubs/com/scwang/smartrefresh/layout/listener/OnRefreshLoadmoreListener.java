// Stand-in for the outside library SmartRefreshLayout (interface OnRefreshLoadmoreListener): a
// small working replacement written from this app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Receives the start of a refresh and of a load-more. The receiver ends them with
 * {@link RefreshLayout#finishRefresh()} / {@link RefreshLayout#finishLoadmore()}.
 */
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {

    @Override
    void onRefresh(RefreshLayout refreshlayout);

    @Override
    void onLoadmore(RefreshLayout refreshlayout);
}

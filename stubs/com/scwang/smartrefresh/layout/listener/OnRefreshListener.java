// Stand-in for the outside library SmartRefreshLayout (interface OnRefreshListener): a small working
// replacement written from this app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Receives the start of a refresh; the receiver ends it with
 * {@link RefreshLayout#finishRefresh()}.
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshlayout);
}

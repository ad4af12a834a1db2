// Stand-in for the outside library SmartRefreshLayout (interface OnLoadmoreListener): a small working
// replacement written from this app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Receives the start of a load-more; the receiver ends it with
 * {@link RefreshLayout#finishLoadmore()}.
 */
public interface OnLoadmoreListener {

    void onLoadmore(RefreshLayout refreshlayout);
}

// Stand-in for SmartRefreshLayout 1.x, which Maven does not serve: the 1.x refresh and load-more
// listener, called on the main thread.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}

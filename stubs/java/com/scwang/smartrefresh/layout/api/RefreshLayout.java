// Stand-in for SmartRefreshLayout 1.x, which Maven does not serve: the 1.x RefreshLayout type the
// app's listeners receive. Its finishRefresh and finishLoadMore come from the served 2.x kernel's
// RefreshLayout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}

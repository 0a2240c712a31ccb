/*
 * Sets Chinese pull, refreshing and release labels on a pull-to-refresh list or scroll view; init
 * and inits differ only in the widget type they accept.
 */
package com.example.administrator.community.View.PullToRefreshListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 给下拉刷新控件设中文提示：顶部下拉刷新，底部上拉加载更多。
 */
public class Tools {

    public void init(PullToRefreshListView listView) {
        // (true, false) selects the header proxy used for pull-down refresh, and (false, true)
        // selects the footer proxy used for pull-up loading.
        setLabels(listView.getLoadingLayoutProxy(true, false), listView.getLoadingLayoutProxy(false, true));
    }

    public void inits(PullToRefreshScrollView scrollView) {
        setLabels(scrollView.getLoadingLayoutProxy(true, false), scrollView.getLoadingLayoutProxy(false, true));
    }

    private void setLabels(ILoadingLayout start, ILoadingLayout end) {
        start.setPullLabel("下拉刷新...");
        start.setRefreshingLabel("正在刷新...");
        start.setReleaseLabel("松开刷新...");
        end.setPullLabel("上拉加载更多...");
        end.setRefreshingLabel("正在加载...");
        end.setReleaseLabel("松开加载更多...");
    }
}

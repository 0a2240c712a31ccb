/*
 * Shows a paged news list with pull-to-refresh in both directions. Pulling down resets page to 1
 * and pulling up advances it, and each change calls getDataList, which issues a GET for that page.
 * newsHandler parses the reply into NewsVO. It replaces mList for page 1 or appends for later
 * pages, refreshes the adapter, and ends the refresh animation.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.community.Adapter.NewsCenterAdapter;
import com.example.administrator.community.Bean.NewsVO;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻中心：新闻列表，点击进入新闻详情。
 */
public class NewsCenterActivity extends Activity {

    private PullToRefreshListView mListView;
    private NewsCenterAdapter newsCenterAdapter;
    /**
     * Owned by the activity and handed to NewsCenterAdapter; each change is followed by
     * notifyDataSetChanged.
     */
    private List<NewsVO.ResultBean> mList = new ArrayList<NewsVO.ResultBean>();
    private Gson gson = new Gson();
    /**
     * 1-based page sent as pageIndex; the handler reads it to decide between replacing and
     * appending.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListView);
        newsCenterAdapter = new NewsCenterAdapter(this, mList);
        mListView.setAdapter(newsCenterAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request. For example, after two pull-ups page is 3 and
                // the query becomes pageIndex=3&pageSize=20.
                page = page + 1;
                getDataList();
            }
        });
        getDataList();
    }

    private void getDataList() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestNormalMore(newsHandler);
            // The final argument 1 is the same code that newsHandler handles as case 1.
            RequestNormalMore.getResult("api/News/GetNewList?pageIndex=" + page + "&pageSize=20", this, null, 1);
        }
    }

    private Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    NewsVO newsVO = gson.fromJson((String) msg.obj, NewsVO.class);
                    // success is compared as the text "true".
                    if (newsVO.success.equals("true")) {
                        // Page 1 clears the old rows, so a pull-down replaces the list instead of
                        // duplicating it.
                        if (page == 1) {
                            mList.clear();
                        }
                        mList.addAll(newsVO.result);
                        newsCenterAdapter.notifyDataSetChanged();
                    } else {
                        WinToast.toast(NewsCenterActivity.this, newsVO.msg);
                    }
                    // Runs on both success and server error, so the refresh indicator stops either
                    // way.
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };
}

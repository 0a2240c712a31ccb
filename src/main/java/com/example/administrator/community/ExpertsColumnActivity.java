/*
 * Lists articles in a pull-to-refresh list, 20 per page. Each page is requested by posting a
 * filter form to the article search endpoint with queryType "1", an empty keyword and typeId "0".
 * Pulling down resets page to 1 and pulling up advances it, and both go through getDataList.
 * readHandler copies each JSON item field by field into a RecommenReadVO and appends it to mList,
 * which RecommenReadAdapter was built with. Page-1 replies replace the rows; later pages extend
 * them.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.community.Adapter.RecommenReadAdapter;
import com.example.administrator.community.Bean.RecommenReadVO;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家专栏：只列专家写的文章（queryType "1"）。
 */
public class ExpertsColumnActivity extends Activity {

    private PullToRefreshListView mListView;
    private RecommenReadAdapter recommenReadAdapter;
    /**
     * Filled only by readHandler, which then notifies the adapter constructed with this list.
     */
    private List<RecommenReadVO> mList = new ArrayList<RecommenReadVO>();
    /**
     * 1-based page number sent as the string pageIndex; when it is 1, the handler clears the
     * existing rows first.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts_column);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // BOTH enables the pull-down reload and the pull-up next-page gestures.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListView);
        recommenReadAdapter = new RecommenReadAdapter(this, mList);
        mListView.setAdapter(recommenReadAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request, so the reply for page 2 lands after the first 20
                // rows.
                page = page + 1;
                getDataList();
            }
        });
        getDataList();
    }

    private void getDataList() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            // Offline, only a toast appears and no request is sent.
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestTokenMore(readHandler);
            HashMap<String, String> map = new HashMap<String, String>();
            // All of these filter values stay the same on every call; only pageIndex changes
            // between pages.
            map.put("queryType", "1");
            map.put("keyWord", "");
            map.put("typeId", "0");
            map.put("pageIndex", "" + page);
            map.put("pageSize", "20");
            // No loading dialog is passed; request code 1 is the case readHandler handles.
            RequestTokenMore.postResult("api/Article/GetRecommendArticlesByWhere", this, null, map, 1);
        }
    }

    private Handler readHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // page is read when the reply arrives, so a pull-down reply replaces
                            // the rows and a pull-up reply appends to them.
                            if (page == 1) {
                                mList.clear();
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The get* accessors require every key with the expected type; if
                                // one is missing, JSONException jumps to the catch, where it is
                                // only logged.
                                JSONObject jo = jsonArray.getJSONObject(i);
                                RecommenReadVO bean = new RecommenReadVO();
                                bean.setId(jo.getInt("id"));
                                bean.setUserId(jo.getInt("userId"));
                                bean.setTypeId(jo.getInt("typeId"));
                                bean.setTitle(jo.getString("title"));
                                bean.setSummary(jo.getString("summary"));
                                bean.setContent(jo.getString("content"));
                                bean.setIsShortSententce(jo.getBoolean("isShortSententce"));
                                bean.setIsRecommend(jo.getBoolean("isRecommend"));
                                bean.setIsVideo(jo.getBoolean("isVideo"));
                                bean.setLikeNumber(jo.getInt("likeNumber"));
                                bean.setHits(jo.getInt("hits"));
                                bean.setImageUrl(jo.getString("imageUrl"));
                                bean.setCreatedDate(jo.getString("createdDate"));
                                mList.add(bean);
                            }
                            recommenReadAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(ExpertsColumnActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, server failure or a parse error, so the refresh
                    // indicator stops whenever a reply is handled.
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };
}

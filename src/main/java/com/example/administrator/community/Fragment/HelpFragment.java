/*
 * Shows help categories in a pull-to-refresh scroll view. The root view is inflated once and
 * reused, and shortly after setup the view refreshes itself, which runs getData. getData sends one
 * Volley GET to the help-type endpoint. gethelpData parses the reply into HelpTypeVO objects that
 * replace the contents of list, the same list the adapter holds, and then stops the refresh
 * indicator. Each pull down repeats the request, and pulling up does nothing.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.HelpTypeAdapter;
import com.example.administrator.community.Bean.HelpTypeVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助分类页面
 */
public class HelpFragment extends Fragment {

    /**
     * Cached root view. It outlives onCreateView calls, so the list and its data survive the
     * fragment being shown again.
     */
    View view;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private HelpTypeAdapter helpAdapter;
    private MyListView mListAllHelp;
    private String GetHelpList = "api/System/GetHelpType";
    /**
     * Shared with helpAdapter by reference, so gethelpData refills this list in place and only
     * needs notifyDataSetChanged to redraw.
     */
    private List<HelpTypeVO> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls reuse the same view, adapter and
        // listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_help, container, false);
            initView(view);
            implementList();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        mListAllHelp = (MyListView) view.findViewById(R.id.list_all_help);

        // The adapter is built before any data arrives, over the still empty list.
        helpAdapter = new HelpTypeAdapter(getActivity(), list);
        mListAllHelp.setAdapter(helpAdapter);
    }

    private void implementList() {
        // Only pull-from-start is enabled, so the pull-down callback below is the one expected to
        // fire.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Tools().inits(pullToRefreshScrollView);
        /**
         *下拉刷新
         */
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Triggers a refresh 100 ms after setup. It goes through the same listener as a manual
        // pull, so the first data loads without user action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshing();
            }
        }, 100);
    }

    private void getData() {
        // When offline, the refresh is ended at once so the indicator does not stay visible.
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            pullToRefreshScrollView.onRefreshComplete();
        } else {

            // A new request queue is created on every refresh.
            RequestQueue mQueue = Volley.newRequestQueue(getActivity());
            StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + GetHelpList, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    gethelpData(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A Volley failure also ends the refresh, so the view can be pulled again.
                    WinToast.toast(getActivity(), "网络错误...");
                    pullToRefreshScrollView.onRefreshComplete();
                }
            });
            mQueue.add(stringRequest);
        }
    }

    private void gethelpData(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getBoolean("success")) {
                JSONArray result = jsonObject.getJSONArray("result");
                // An empty result array leaves the previous entries on screen. The list is cleared
                // only when new items are about to be added.
                if (result.length() > 0) {
                    list.clear();
                    for (int i=0; i<result.length(); i++){
                        // Each array element is taken as its JSON text and mapped by Gson onto
                        // HelpTypeVO field names.
                        String object = result.getString(i);
                        Gson g = new Gson();
                        HelpTypeVO bean = g.fromJson(object, HelpTypeVO.class);
                        list.add(bean);
                    }
                    helpAdapter.notifyDataSetChanged();
                }
            } else {
                WinToast.toast(getActivity(), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success, server error and parse failure alike, so every response ends the
        // refresh.
        pullToRefreshScrollView.onRefreshComplete();
    }
}

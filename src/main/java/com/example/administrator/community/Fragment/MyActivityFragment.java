/*
 * Lists the current user's course activities in a pull-to-refresh list with paging. Loading is
 * lazy: mzhLoad, an override of MzhFragment that is also called from onActivityCreated, starts the
 * list only once the view is prepared, the fragment is visible and no request has been sent yet.
 * Pull down reloads page 1, and pull up fetches the next page of 10. Replies reach courseHandler,
 * which replaces or extends courseList. Tapping a row opens that activity's details. The adapter's
 * comment button opens the comment screen, and an OK result from it marks that row as commented.
 */
package com.example.administrator.community.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.administrator.community.Adapter.CourseAdapter;
import com.example.administrator.community.Bean.CouserVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.activity.CourseCommentsActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动页面
 */
public class MyActivityFragment extends MzhFragment {

    private View view;
    private CourseAdapter courseAdapter;
    private List<CouserVO> courseList = new ArrayList<>();
    private PullToRefreshListView mListAllActivity;
    /**
     * Page to request. A value of 1 means the list is replaced, and higher pages are appended.
     */
    private int pageIndex = 1;
    private String GetMyCourseActivity = "api/Course/GetMyCourseActivity?pageindex=";
    /**
     * Index into courseList of the row whose comment button was last tapped. It is read back in
     * onActivityResult.
     */
    private int pos;
    /*标志位，标志已经初始化完成。*/
    private boolean isPrepared;
    /*是否已被加载过一次，第二次就不再去请求数据了*/
    private boolean mHasLoadedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_activity, container, false);
            initView(view);
            initListener();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        mzhLoad();
    }

    @Override
    protected void mzhLoad() {
        // isVisible comes from MzhFragment. Once the first request has been sent, later calls
        // return here and set nothing up again.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        implementList();
    }

    private void initView(View view) {
        mListAllActivity = (PullToRefreshListView) view.findViewById(R.id.list_all_activity);
    }

    private void initListener() {
        mListAllActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 maps the clicked row to its courseList index, because the
                // pull-to-refresh list counts one row ahead of the data.
                startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", courseList.get(position-1).getId()));
            }
        });
    }

    private void implementList() {
        mListAllActivity.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListAllActivity);
        // The adapter, and with it the comment-button listener, exists only after implementList
        // has run.
        courseAdapter = new CourseAdapter(getActivity(), courseList, 1);
        mListAllActivity.setAdapter(courseAdapter);
        courseAdapter.setmItemOnClickListener(new CourseAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View v, int position) {
                pos = position;
                // Unlike the row click, the adapter's position indexes courseList directly.
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(getActivity(), CourseCommentsActivity.class).putExtra("oid", courseList.get(position).getOid()), 1);
            }
        });
        /**
         * 刷新加载
         */
        mListAllActivity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                getData();
            }
        });
        // Starts a refresh 100 ms later. This runs the pull-down callback and so loads page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAllActivity.setRefreshing();
            }
        }, 100);


    }

    private Handler courseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {

                            // Page 1 clears old entries only after a successful reply, so a failed
                            // refresh keeps the previous list.
                            if (pageIndex == 1) {
                                courseList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                for (int i=0; i<result.length(); i++){
                                    String object = result.getString(i);
                                    Gson g = new Gson();
                                    CouserVO bean = g.fromJson(object, CouserVO.class);
                                    courseList.add(bean);
                                }
                            }
                            courseAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(getActivity(),jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached after success, server error and parse failure alike, so each reply
                    // ends the refresh.
                    mListAllActivity.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * 获取数据
     */
    private void getData() {

        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            mListAllActivity.onRefreshComplete();
            // Offline, a pull-up's increment is undone so the next pull-up asks for the same page.
            // For example, at page 2 a failed pull-up goes to 3 and back to 2.
            if (pageIndex > 1) pageIndex--;
        } else {
            RequestTokenMore rq = new RequestTokenMore(courseHandler);
            rq.getResult(GetMyCourseActivity + pageIndex + "&pagesize=10",getActivity(),null,0);
            // Set as soon as the request is queued, before any reply. A failed first request still
            // stops mzhLoad from running setup again.
            mHasLoadedOnce=true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Marks the row whose button was tapped as having a comment by setting fixed text,
            // using the index saved in pos at the click.
            courseList.get(pos).setCommentContent("有内容");
            courseAdapter.notifyDataSetChanged();
        }
    }
}

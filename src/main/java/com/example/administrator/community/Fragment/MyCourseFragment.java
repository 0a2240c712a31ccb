/*
 * Shows the user's own courses (GetMyCourse endpoint) in a pull-to-refresh list that loads pages
 * of ten. Loading is lazy: mzhLoad runs implementList only once the view exists, the fragment is
 * visible and nothing has been loaded yet. implementList wires the adapter and refresh listeners,
 * then starts the first refresh. Pull-down resets pageIndex to 1 and pull-up advances it; getData
 * sends the request, and courseHandler clears courseList on page 1, appends the parsed courses and
 * stops the spinner. Tapping a row opens course details, and the adapter's comment button opens
 * the comments screen, whose result updates that row.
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
import com.example.administrator.community.activity.CourseDetailActivity;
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

public class MyCourseFragment extends MzhFragment {

    /**
     * Set in onActivityCreated, so mzhLoad never builds the list before the view has been created.
     */
    private boolean isPrepared;

    /**
     * 标志位，标志已经加载过数据
     */
    private boolean mHasLoadedOnce;

    private PullToRefreshListView mListAllCourse;
    private View view;//父布局
    private CourseAdapter courseAdapter;
    /**
     * getData appends the page number and a fixed page size, e.g. page 2 gives
     * "...pageindex=2&pagesize=10".
     */
    private String GetMyCourse = "api/Course/GetMyCourse?pageindex=";
    private List<CouserVO> courseList = new ArrayList<>();
    /**
     * 1-based page to request next; getData undoes a pull-up increment when offline.
     */
    private int pageIndex = 1;
    /**
     * courseList index of the row whose comments screen was opened; onActivityResult reads it
     * back.
     */
    private int pos ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation so the list and its data survive; it
        // is built and wired only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_course, container, false);
            initView(view);
            initListener();
        }
        // A cached view may still be attached to the previous container, and adding a view that
        // already has a parent throws, so it is detached first.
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
        // isVisible comes from MzhFragment. Once mHasLoadedOnce is set every later call returns
        // here, so list setup and the first refresh happen at most once.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        implementList();
    }

    private void initView(View view) {
        mListAllCourse = (PullToRefreshListView) view.findViewById(R.id.list_all_course);
    }

    /**
     * 访问接口
     */
    private void getData() {
        // When offline, a pull-up increment is rolled back so the next pull-up asks for the same
        // page again; e.g. on page 2 a pull-up sets 3 and this returns it to 2.
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            mListAllCourse.onRefreshComplete();
            if (pageIndex > 1) pageIndex--;
            return;
        } else {
            // The reply comes back to courseHandler with what 0. mHasLoadedOnce is set when the
            // request is sent, not when it succeeds.
            RequestTokenMore requestTokenMore = new RequestTokenMore(courseHandler);
            RequestTokenMore.getResult(GetMyCourse + pageIndex + "&pagesize=10", getActivity(), null, 0);
            mHasLoadedOnce = true;
        }
    }

    /**
     * 监听事件
     */
    private void initListener() {
        mListAllCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                // The pull-to-refresh list puts a header row at position 0, so its positions are
                // one ahead of courseList indexes.
                intent.putExtra("id",courseList.get(position-1).getId());
                startActivity(intent);
            }
        });

    }


    /**
     * 刷新控件
     */
    private void implementList() {
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mListAllCourse.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListAllCourse);
        courseAdapter = new CourseAdapter(getActivity(), courseList,1);
        mListAllCourse.setAdapter(courseAdapter);
        courseAdapter.setmItemOnClickListener(new CourseAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View v, int position) {
                // The adapter reports its own position, which already matches courseList, so no
                // offset is subtracted; request code 1 is checked in onActivityResult.
                pos = position ;
                startActivityForResult(new Intent(getActivity(), CourseCommentsActivity.class)
                        .putExtra("oid", courseList.get(position).getOid()),1);
            }
        });
        mListAllCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                getData();
            }
        });

        // Putting the list into refreshing state runs the refresh listener from the start of the
        // list, i.e. onPullDownToRefresh, which loads page 1.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mListAllCourse.setRefreshing();
            }
        }, 100);

    }

    /**
     * 访问接口回写数据
     */
    private Handler courseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 replaces the list; later pages append, e.g. page 2 adds up to
                            // ten rows after the first ten.
                            if (pageIndex == 1) {
                                courseList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    String object = result.getString(i);
                                    Gson g = new Gson();
                                    CouserVO bean = g.fromJson(object, CouserVO.class);
                                    courseList.add(bean);
                                }
                            }
                            courseAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after a successful reply, a failed one and a parse error alike, so the
                    // spinner stops for every what 0 message.
                    mListAllCourse.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // pos was stored when the comments screen was opened; the row gets a fixed comment
            // text and the adapter redraws.
            courseList.get(pos).setCommentContent("有内容");
            courseAdapter.notifyDataSetChanged();
        }
    }
}

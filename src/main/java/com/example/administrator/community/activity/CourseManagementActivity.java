/*
 * Lists the courses returned by the course-list endpoint in a pull-to-refresh list that loads
 * twenty per page: pulling down reloads page one, and pulling up asks for the next page. The
 * refresh listener, getData and cmHandler share pageIndex and courseManagementList; the handler
 * clears the list only when pageIndex is 1, so page one replaces the rows and later pages append.
 * A delayed setRefreshing call starts the first load, and a result of 1 from the release screen
 * reloads from page one. The two header buttons either finish the screen or open the release
 * screen.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.community.Adapter.CourseManagementAdapter;
import com.example.administrator.community.Bean.CourseManageVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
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
 * 课程管理
 */

public class CourseManagementActivity extends Activity implements View.OnClickListener {

    private LinearLayout mLlRegit;
    private LinearLayout mLlReleaseCourse;
    private PullToRefreshListView mListAllCourse;

    private CourseManagementAdapter courseManagementAdapter;
    /**
     * Rows shown by the adapter; cmHandler fills this list and clears it when page one arrives.
     */
    private List<CourseManageVO> courseManagementList = new ArrayList<>();    //课程管理数据
    /**
     * Page to request next: it starts at 0, pull-down or a reload sets it to 1, pull-up raises it,
     * and cmHandler reads it to decide between replacing and appending.
     */
    private int pageIndex;                                                    //页码
    /**
     * The page number is appended at the end, so pageIndex 3 requests
     * api/Course/GetCourseList?pagesize=20&pageindex=3.
     */
    private String GetCourseList = "api/Course/GetCourseList?pagesize=20&pageindex=";  //课程管理接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_management);

        // Order matters: views must be looked up before listeners are attached and before
        // implementList configures the list.
        initView();
        initListener();
        implementList();
    }

    private void initView() {
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        mLlReleaseCourse = (LinearLayout) findViewById(R.id.ll_release_course);
        mListAllCourse = (PullToRefreshListView) findViewById(R.id.list_all_course);
    }

    private void getData() {                               //数据加载
        // Offline, stop the spinner and, for pages past the first, undo the pull-up increment so
        // the same page is asked for next time; at page 3 a pull-up makes 4, and the failure sets
        // it back to 3.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            mListAllCourse.onRefreshComplete();
            if (pageIndex > 1) pageIndex--;
        } else {
            RequestTokenMore requestToKenMore = new RequestTokenMore(cmHandler);
            // The response arrives in cmHandler with what 0, which is the last argument here and
            // the only case the handler parses.
            RequestTokenMore.getResult(GetCourseList + pageIndex, this, null, 0);
        }
    }

    private void initListener() {
        mLlRegit.setOnClickListener(this);
        mLlReleaseCourse.setOnClickListener(this);
    }

    private void implementList() {
        // BOTH enables the pull-down (reload) and pull-up (next page) gestures, which reach the
        // two OnRefreshListener2 methods below.
        mListAllCourse.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListAllCourse);
        courseManagementAdapter = new CourseManagementAdapter(this, courseManagementList);
        mListAllCourse.setAdapter(courseManagementAdapter);
        mListAllCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to page one so cmHandler clears the old rows before adding the new ones.
                pageIndex = 1;
                getData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advance before loading; getData rolls this back if the device is offline.
                pageIndex++;
                getData();

            }
        });
        // Delayed 100 ms so the list is laid out before it is put into its refreshing state, which
        // starts the initial load through the refresh listener.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mListAllCourse.setRefreshing();
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:        //返回
                finish();
                break;
            case R.id.ll_release_course:  //发布课程
                Intent intent = new Intent(this, ReleaseCourseActivity.class);
                // Request code 1 is matched in onActivityResult, where a result code of 1 reloads
                // the list.
                startActivityForResult(intent, 1);
                break;
        }
    }

    private Handler cmHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:              //课程管理数据解析
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A false success flag shows the server's msg text and leaves the list as
                        // it was.
                        if (jsonObject.getBoolean("success")) {
                            // Page one replaces the rows; any other page appends to them.
                            if (pageIndex == 1) {
                                courseManagementList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    CourseManageVO bean = new CourseManageVO();
                                    // getInt and getString throw JSONException when a key is
                                    // missing or has the wrong type, which ends the loop; rows
                                    // already added stay, but notifyDataSetChanged is skipped for
                                    // this response.
                                    bean.setId(object.getInt("id"));
                                    bean.setName(object.getString("name"));
                                    bean.setNickName(object.getString("nickName"));
                                    bean.setPrice(object.getString("price"));
                                    bean.setLesson(object.getInt("lesson"));
                                    bean.setImageUrl(object.getString("imageUrl"));
                                    bean.setBuyNumber(object.getInt("buyNumber"));
                                    courseManagementList.add(bean);
                                }
                            }
                            courseManagementAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(CourseManagementActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the spinner stops on success, server failure and
                    // parse errors alike.
                    mListAllCourse.onRefreshComplete();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload from page one when the matching result code comes back; other
        // results leave the list untouched.
        if (requestCode == 1) {
            if (resultCode == 1) {
                pageIndex = 1;
                getData();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mListAllCourse.setRefreshing();
                    }
                }, 100);
            }
        } else if (requestCode == 2) {
            if (resultCode == 2) {
                pageIndex = 1;
                getData();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mListAllCourse.setRefreshing();
                    }
                }, 100);
            }
        }
    }
}

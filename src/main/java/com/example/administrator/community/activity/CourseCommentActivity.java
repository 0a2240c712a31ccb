/*
 * Shows one course's comments in a pull-to-refresh list, ten per page. The course id comes from
 * the "id" intent extra, or 0 when it is absent, and goes into the request path; pages are fetched
 * through RequestTokenMore, and courseCommentHandler turns each result object into a
 * CourseCommentListBean, clearing the list on page 1 and appending otherwise. onCreate makes no
 * request itself, so loading starts from the delayed setRefreshing in implementList.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.community.Adapter.CommentAdapter;
import com.example.administrator.community.Bean.CourseInfoVO;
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
 * 课程评论页面
 */

public class CourseCommentActivity extends Activity implements View.OnClickListener {

    private LinearLayout mLlRegit;
    private PullToRefreshListView mListAllComment;

    private CommentAdapter commentAdapter;

    private int id;

    private List<CourseInfoVO.CourseCommentListBean> commentList = new ArrayList<>();

    private int pageIndex = 1;

    /**
     * The id and the paging query are appended to this path in getData.
     */
    private String GetCourseComment = "api/Course/GetCourseComment/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_comment);

        id = getIntent().getIntExtra("id", 0);

        initView();

        initListener();

        implementList();
    }

    private void initView() {
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);

        mListAllComment = (PullToRefreshListView) findViewById(R.id.list_all_comment);
    }

    private void initListener() {
        mLlRegit.setOnClickListener(this);
    }

    /**
     * When offline, this stops the spinner and hands back a page that pull-up has advanced, so the
     * next pull-up asks for the same page again.
     */
    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(CourseCommentActivity.this)) {
            WinToast.toast(this, R.string.network_error_info);
            mListAllComment.onRefreshComplete();
            if (pageIndex > 1) pageIndex--;
        } else {
            new RequestTokenMore(courseCommentHandler);

            // Example: course 12, page 3 gives
            // "api/Course/GetCourseComment/12?pageindex=3&pagesize=10"; the final 0 is the message
            // code the handler's switch handles.
            RequestTokenMore.getResult(GetCourseComment + id + "?pageindex=" + pageIndex + "&pagesize=10", this, null, 0);
        }
    }

    private Handler courseCommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 replaces the comments and later pages append to them.
                            if (pageIndex == 1) {
                                commentList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    // Fields are read by name; a missing or mistyped field throws
                                    // JSONException, which ends parsing of the page.
                                    JSONObject object = result.getJSONObject(i);
                                    CourseInfoVO.CourseCommentListBean bean = new CourseInfoVO.CourseCommentListBean();
                                    bean.setCommentId(object.getInt("commentId"));//留言Id
                                    bean.setuId(object.getInt("uId"));//用户Id
                                    bean.setFace(object.getString("face"));//头像
                                    bean.setNickName(object.getString("nickName"));//昵称
                                    bean.setScore(object.getInt("score"));//评分
                                    bean.setContent(object.getString("content"));//内容
                                    bean.setCreatedDate(object.getString("createdDate"));//创建日期
                                    commentList.add(bean);
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(CourseCommentActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, failure and parse errors alike, so the refresh header
                    // always closes.
                    mListAllComment.onRefreshComplete();
                    break;
            }
        }
    };

    private void implementList() {
        mListAllComment.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.init(mListAllComment);
        // The adapter is given commentList itself, so the handler's changes show after
        // notifyDataSetChanged.
        commentAdapter = new CommentAdapter(this, commentList);
        mListAllComment.setAdapter(commentAdapter);
        mListAllComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; getData gives it back if offline.
                pageIndex++;
                getData();
            }
        });
        // The first page load relies on this manual refresh reaching onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAllComment.setRefreshing();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Loads the first page of one user's activity trace and appends it to MyTrajectoryAdapter. The
 * user id comes from the intent, and an empty one leads to login. Unlike the other lists here, the
 * request goes through RequestNormalMore, and the parsed rows are handed to the adapter one by one
 * rather than kept in an activity field.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.MyTrajectoryAdapter;
import com.example.administrator.community.Bean.TrajectoryInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹：一个用户（extra "userid"）发表的文章、回答、话题、评论、提问和赞过的新闻，新的在前。没有 userid（未登录）去登录。
 */
public class MyTrajectoryListActivity extends Activity {
    /**
     * Owns the row list: it gets a fresh empty list in onCreate, and rows only reach it through
     * addLast.
     */
    private MyTrajectoryAdapter adapter;
    private ListView listView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userid = getIntent().getStringExtra("userid");
        // Covers both a missing extra and an empty one; returning skips building the screen.
        if (TextUtils.isEmpty(userid)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("轨迹");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.my_list);
        adapter = new MyTrajectoryAdapter(this, new ArrayList<TrajectoryInfo>());
        listView.setAdapter(adapter);
        dialog = new LoadingDialog(this);

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestNormalMore(traceHandler);
            // Asks only for page 1 with 20 rows; no later page is requested here.
            RequestNormalMore.getResult("api/Users/GetUserTrace?uid=" + userid + "&pageindex=1&pagesize=20", this, dialog, 1);
        }
    }

    private Handler traceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    // Gson maps the result array straight onto TrajectoryInfo, and the TypeToken
                    // keeps the list's element type.
                    List<TrajectoryInfo> rows = new Gson().fromJson(jsonObject.getJSONArray("result").toString(),
                            new TypeToken<List<TrajectoryInfo>>() {
                            }.getType());
                    // Appending in reply order keeps the server's ordering in the list.
                    for (TrajectoryInfo info : rows) {
                        adapter.addLast(info);
                    }
                    adapter.notifyDataSetChanged();
                    // Set after the reply, so the placeholder stays hidden while loading.
                    listView.setEmptyView(findViewById(R.id.my_empty));
                } else {
                    WinToast.toast(MyTrajectoryListActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

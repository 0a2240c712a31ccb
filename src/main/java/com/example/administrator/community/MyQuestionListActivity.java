/*
 * Fetches the first page of a user's questions and shows them through AskQuestionsAdapter. The
 * user id comes from the intent, not from preferences, and an empty one leads to the login screen.
 * The handler copies each reply field by field into AskQuestionsInfo objects in the list the
 * adapter holds.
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

import com.example.administrator.community.Adapter.AskQuestionsAdapter;
import com.example.administrator.community.Bean.AskQuestionsInfo;

import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问记录：用户（extra "userid"）提过的问题，新的在前；点一行打开这个问题。没有 userid（未登录）去登录。
 */
public class MyQuestionListActivity extends Activity {
    /**
     * The adapter's backing list; the handler appends to it and then notifies the adapter.
     */
    private List<AskQuestionsInfo> askQuestionsInfoList = new ArrayList<AskQuestionsInfo>();
    private AskQuestionsAdapter askQuestionsAdapter;
    private ListView listView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userid = getIntent().getStringExtra("userid");
        // Both null and "" fail this check; returning skips setContentView, so no views are set.
        if (TextUtils.isEmpty(userid)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("提问记录");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.my_list);
        askQuestionsAdapter = new AskQuestionsAdapter(this, askQuestionsInfoList);
        listView.setAdapter(askQuestionsAdapter);
        dialog = new LoadingDialog(this);

        // With no network only a toast is shown and no request is sent, so the list stays blank.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(questionHandler);
            // Only page 1 with up to 20 rows is requested, and nothing here asks for later pages.
            // E.g. uid 7 gives "...?uid=7&pageindex=1&pagesize=20".
            RequestTokenMore.getResult("api/Problem/GetUserProblem?uid=" + userid + "&pageindex=1&pagesize=20", this, dialog, 1);
        }
    }

    /**
     * Created on the UI thread as a field, so handleMessage runs there and may update the list
     * directly.
     */
    private Handler questionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    JSONArray result = jsonObject.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        // Every key must be present: getString throws JSONException on a missing
                        // one, which ends the loop, leaves the adapter unrefreshed and is only
                        // logged.
                        AskQuestionsInfo info = new AskQuestionsInfo();
                        info.setId(object.getString("id"));
                        info.setUserId(object.getString("userId"));
                        info.setFace(object.getString("face"));
                        info.setNickName(object.getString("nickName"));
                        info.setGradeName(object.getString("gradeName"));
                        info.setCreatedDate(object.getString("createdDate"));
                        info.setTitle(object.getString("title"));
                        info.setTypeName(object.getString("typeName"));
                        info.setAnswerNumber(object.getString("answerNumber"));
                        // isSolve and answerNumber are kept as the server's text, not parsed.
                        info.setIsSolve(object.getString("isSolve"));
                        askQuestionsInfoList.add(info);
                    }
                    askQuestionsAdapter.notifyDataSetChanged();
                    // Attached after the reply, so the empty placeholder appears only once loading
                    // is done.
                    listView.setEmptyView(findViewById(R.id.my_empty));
                } else {
                    WinToast.toast(MyQuestionListActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

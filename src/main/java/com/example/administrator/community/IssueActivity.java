/*
 * Publishes a topic by first fetching the topic tags into a spinner, then posting the trimmed
 * content with the selected tag's id and the stored user id. Both requests reply through the one
 * mHandler, which tells them apart by msg.what: 1 for the tag list and 2 for the publish result.
 * Submitting is refused until the tag list has arrived, because the spinner position is used as an
 * index into topicLabelVO.result.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.administrator.community.Bean.TopicLabelVO;
import com.google.gson.Gson;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题：选一个标签，写内容，发布后回到社交页
 */
public class IssueActivity extends Activity implements View.OnClickListener {

    private Spinner mSpTag;
    private EditText mEdContent;
    private LoadingDialog mDialog;
    /**
     * Holds the parsed tag response; stays null until request 1 answers, and its result order
     * matches the spinner entries one to one.
     */
    private TopicLabelVO topicLabelVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);
        mSpTag = (Spinner) findViewById(R.id.issue_tag);
        mEdContent = (EditText) findViewById(R.id.issue_content);
        findViewById(R.id.issue_back).setOnClickListener(this);
        findViewById(R.id.issue_submit).setOnClickListener(this);
        // When offline the tags are never requested, so any later submit stops at the tag check
        // with 请选择话题标签.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestNormalMore(mHandler);
            RequestNormalMore.getResult("api/Topic/GetTopicTagList", this, null, 1);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 标签
                    topicLabelVO = new Gson().fromJson((String) msg.obj, TopicLabelVO.class);
                    // With a null result the spinner keeps no adapter, and the submit check
                    // refuses to send.
                    if (topicLabelVO.result != null) {
                        List<String> names = new ArrayList<String>();
                        for (int i = 0; i < topicLabelVO.result.size(); i++) {
                            // Names are added in the same order as result, which is what lets a
                            // spinner position map straight back to a tag id.
                            names.add(topicLabelVO.result.get(i).name);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(IssueActivity.this,
                                android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpTag.setAdapter(adapter);
                    }
                    break;
                case 2: // 发布
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getBoolean("success")) {
                            WinToast.toast(IssueActivity.this, "发布成功!");
                            finish();
                        } else {
                            WinToast.toast(IssueActivity.this, jb.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed publish reply is only logged, and the screen stays open.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issue_back:
                finish();
                break;
            case R.id.issue_submit:
                String content = mEdContent.getText().toString().trim();
                if (content.equals("")) {
                    WinToast.toast(this, "话题内容不能为空!");
                } else if (topicLabelVO == null || topicLabelVO.result == null || topicLabelVO.result.size() == 0) {
                    WinToast.toast(this, "请选择话题标签!");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                    // The selected spinner position is the index into result, so position 2 sends
                    // the id of the third tag.
                    map.put("tagId", topicLabelVO.result.get(mSpTag.getSelectedItemPosition()).id);
                    map.put("content", content);
                    // A new LoadingDialog is made for each submit and handed to the request
                    // together with code 2.
                    mDialog = new LoadingDialog(this);
                    mDialog.show();
                    new RequestTokenMore(mHandler);
                    RequestTokenMore.postResult("api/Topic/AddTopic", this, mDialog, map, 2);
                }
                break;
        }
    }
}

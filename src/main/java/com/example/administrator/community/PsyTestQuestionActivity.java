/*
 * Runs a test one question at a time. getData fetches the question array for the test id; the
 * handler stores it and shows the question at index 0. Each next click appends
 * "questionId:optionId" to logs and advances index. It then shows the next question, or after the
 * last one opens PsyTestResultActivity with mark "1", testId, logs and name, and finishes.
 * questions, index and logs are the state shared by these steps.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题：逐题选择答案，答完后把答题记录 logs（"题目id:选项id"，逗号分隔）交给结果页评分。
 */
public class PsyTestQuestionActivity extends Activity {
    private String id;
    private String name;
    private JSONArray questions;
    /**
     * Position in questions of the question on screen; it goes up by one only after an answer is
     * logged.
     */
    private int index = 0;
    /**
     * Grows as answers are given; for example, two answers give "q1:o3,q2:o1".
     */
    private StringBuilder logs = new StringBuilder();
    private TextView tv_progress;
    private TextView tv_question;
    private RadioGroup rg_options;
    private Button btn_next;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_test_question);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        dialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.tv_title)).setText(name == null ? "心理测试" : name);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_question = (TextView) findViewById(R.id.tv_question);
        rg_options = (RadioGroup) findViewById(R.id.rg_options);
        btn_next = (Button) findViewById(R.id.btn_next);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        getData();
    }

    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestNormalMore(questionHandler);
            // The dialog is passed along with the request; questionHandler dismisses it.
            RequestNormalMore.getResult("api/Test/GetTestQuestion/" + id, this, dialog, 1);
        }
    }

    private Handler questionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            questions = jsonObject.getJSONArray("result");
                            showQuestion();
                        } else {
                            WinToast.toast(PsyTestQuestionActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after success, server error or a parse failure alike.
                    dialog.dismiss();
                    break;
            }
        }
    };

    private void showQuestion() throws JSONException {
        JSONObject question = questions.getJSONObject(index);
        tv_progress.setText((index + 1) + "/" + questions.length());
        tv_question.setText(question.getString("title"));
        // Clearing before removing the buttons keeps the previous selection from carrying over,
        // since the new buttons reuse the same ids.
        rg_options.clearCheck();
        rg_options.removeAllViews();
        JSONArray options = question.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // Ids start at 1, so none equals -1, which getCheckedRadioButtonId returns when
            // nothing is chosen. The tag keeps the option id written to logs.
            radioButton.setId(i + 1);
            radioButton.setTag(options.getJSONObject(i).getString("id"));
            radioButton.setText(options.getJSONObject(i).getString("content"));
            rg_options.addView(radioButton);
        }
        // On the last question, for example the third of three, the button reads submit instead of
        // next.
        btn_next.setText(index == questions.length() - 1 ? "提交" : "下一题");
    }

    private void next() {
        // Clicks are ignored until questions have loaded, and also when the array is empty.
        if (questions == null || questions.length() == 0) {
            return;
        }
        int checked = rg_options.getCheckedRadioButtonId();
        if (checked == -1) {
            WinToast.toast(this, "请选择一个答案!");
            return;
        }
        try {
            if (logs.length() > 0) {
                logs.append(",");
            }
            // The checked id, 1 to n, is used to find the button so its tag supplies the option id
            // for this question.
            logs.append(questions.getJSONObject(index).getString("id")).append(":").append(findViewById(checked).getTag());
            index++;
            if (index < questions.length()) {
                showQuestion();
            } else {
                startActivity(new Intent(this, PsyTestResultActivity.class).putExtra("mark", "1").putExtra("testId", id)
                        .putExtra("logs", logs.toString()).putExtra("name", name));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity is destroyed, so it does not outlive its
        // window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

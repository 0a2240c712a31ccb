/*
 * Lets a user ask a question by choosing a type from a spinner and entering a title and content.
 * onCreate loads the question types, and the login check waits until submit, so anyone can fill in
 * the form first. askHandler handles both replies by message code: 1 fills the parallel typeNames
 * and typeIds lists behind the spinner, and 2 opens the new question and closes this screen. The
 * spinner's selected position is the shared index into both lists.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要提问：选类型、写标题和内容，提交后打开这个问题
 */
public class AskQuestionsActivity extends Activity {
    private ImageView ask_questions_return;
    private Spinner ask_questions_type;
    private EditText ask_questions_title;
    private EditText ask_questions_content;
    private TextView ask_questions_submit;
    private LoadingDialog dialog;
    /**
     * Display names for the spinner, index-aligned with typeIds.
     */
    private List<String> typeNames = new ArrayList<String>();
    /**
     * Type ids sent to the server; entry i belongs to the name at typeNames index i.
     */
    private List<String> typeIds = new ArrayList<String>();
    /**
     * Wraps the typeNames list itself, so refilling that list and notifying the adapter updates
     * the spinner.
     */
    private ArrayAdapter<String> typeAdapter;
    /**
     * Relative endpoint paths that the request helper sends.
     */
    private String GetProblemType = "api/Problem/GetProblemType";
    private String AddProblem = "api/Problem/AddProblem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_questions);
        dialog = new LoadingDialog(this);
        ask_questions_return = (ImageView) findViewById(R.id.ask_questions_return);
        ask_questions_type = (Spinner) findViewById(R.id.ask_questions_type);
        ask_questions_title = (EditText) findViewById(R.id.ask_questions_title);
        ask_questions_content = (EditText) findViewById(R.id.ask_questions_content);
        ask_questions_submit = (TextView) findViewById(R.id.ask_questions_submit);
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ask_questions_type.setAdapter(typeAdapter);

        ask_questions_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ask_questions_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProblem();
            }
        });
        getTypeList();
    }

    private void getTypeList() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestTokenMore(askHandler);
            // The trailing 1 is the code that case 1 in askHandler handles.
            RequestTokenMore.getResult(GetProblemType, this, null, 1);
        }
    }

    private void addProblem() {
        // 提交时才要求登录，未登录先去登录，填写的内容保留
        if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (TextUtils.isEmpty(ask_questions_title.getText().toString().trim())) {
            WinToast.toast(this, "请输入问题标题!");
        } else if (TextUtils.isEmpty(ask_questions_content.getText().toString().trim())) {
            WinToast.toast(this, "请输入问题内容!");
        } else if (typeIds.isEmpty()) {
            WinToast.toast(this, "请选择问题类型!");
            getTypeList();
        } else if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            Map<String, String> map = new Hashtable<String, String>();
            map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
            // The spinner position indexes typeIds; for example with types [A id "5", B id "8"]
            // and B selected at position 1, typeId is "8".
            map.put("typeId", typeIds.get(ask_questions_type.getSelectedItemPosition()));
            map.put("title", ask_questions_title.getText().toString().trim());
            map.put("content", ask_questions_content.getText().toString().trim());
            new RequestTokenMore(askHandler);
            // The trailing 2 routes the reply to case 2 in askHandler, which dismisses the dialog
            // shown above.
            RequestTokenMore.postResult(AddProblem, this, null, map, 2);
        }
    }

    /**
     * 1 问题类型，2 提交问题（result 为新问题的 id）
     */
    private Handler askHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // Both lists are cleared together so they stay index-aligned when the
                            // types are loaded again.
                            typeNames.clear();
                            typeIds.clear();
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                typeIds.add(result.getJSONObject(i).getString("id"));
                                typeNames.add(result.getJSONObject(i).getString("name"));
                            }
                            typeAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(AskQuestionsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Dismissed before parsing so the dialog closes even when the reply is an
                    // error or cannot be parsed.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(AskQuestionsActivity.this, "提问成功");
                            // The result field is the new question's id, and the type name is read
                            // from the current spinner selection using the same index as typeIds.
                            startActivity(new Intent(AskQuestionsActivity.this, AskForDetailsActivity.class)
                                    .putExtra("id", jsonObject.getString("result"))
                                    .putExtra("typeName", typeNames.get(ask_questions_type.getSelectedItemPosition())));
                            // Finishing removes the form, so going back from the new question does
                            // not return to it.
                            finish();
                        } else {
                            WinToast.toast(AskQuestionsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}

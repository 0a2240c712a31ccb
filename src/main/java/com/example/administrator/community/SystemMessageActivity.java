/*
 * Shows the logged-in user's system messages as a list of title, content and date. onCreate
 * redirects to login unless ISLOGIN is "true", then builds a SimpleAdapter over the shared list.
 * If the network is up, it requests the first page of up to 20 messages while showing the dialog.
 * messageHandler appends one map per message to that list and refreshes the adapter.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息：我的消息，新的在前；打开即为已读（我的页的红点随之消失）。
 */
public class SystemMessageActivity extends Activity {
    /**
     * Backing list of the SimpleAdapter. Each row is a map keyed by title, content and
     * createdDate, the keys bound to the row views in onCreate.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private ListView listView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves listView, adapter and dialog unset. No request is
        // made on this path either, so messageHandler does not run against them.
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("系统消息");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.my_list);
        // The from-keys and to-ids pair by position: title goes to my_record_title, content to
        // my_record_content and createdDate to my_record_value.
        adapter = new SimpleAdapter(this, list, R.layout.item_my_record, new String[]{"title", "content", "createdDate"},
                new int[]{R.id.my_record_title, R.id.my_record_content, R.id.my_record_value});
        listView.setAdapter(adapter);
        dialog = new LoadingDialog(this);

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(messageHandler);
            // The uid from preferences is concatenated into the query string. Only pageindex 1
            // with pagesize 20 is requested.
            RequestTokenMore.getResult("api/Users/GetSystemMessage?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", "")
                    + "&pageindex=1&pagesize=20", this, dialog, 1);
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    JSONArray result = jsonObject.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", object.getString("title"));
                        map.put("content", object.getString("content"));
                        // Only the first ten characters of createdDate are kept, so a value that
                        // carries a time part shows just its leading date portion.
                        map.put("createdDate", object.getString("createdDate").substring(0, 10));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so the empty notice
                    // does not appear while the request is pending.
                    listView.setEmptyView(findViewById(R.id.my_empty));
                } else {
                    WinToast.toast(SystemMessageActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

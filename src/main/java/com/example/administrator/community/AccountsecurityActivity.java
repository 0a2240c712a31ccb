/*
 * Shows two account-security rows, the bound phone and whether a pay password is set, and opens
 * PaypwdActivity when the second row is tapped. The phone comes straight from stored preferences
 * in onCreate. The pay-password status is fetched in onResume, so it is queried again each time
 * the screen comes back to the front. The handler writes the status into the second row's map and
 * redraws the list.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全：绑定的手机和支付密码是否已设置；点支付密码去设置（PaypwdActivity，验证码后在 PaypwdagainActivity 填写）。
 */
public class AccountsecurityActivity extends Activity {
    /**
     * Backs the SimpleAdapter: index 0 holds the phone row and index 1 the pay-password row, and
     * the handler edits index 1 in place, so the row order here must not change.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    /**
     * Read once in onCreate and reused by both the row click and the status query in onResume.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("账户安全");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
        String phone = DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", "绑定手机");
        // An empty or missing USER_PHONE shows "未绑定" in place of a number.
        map.put("value", TextUtils.isEmpty(phone) ? "未绑定" : phone);
        list.add(map);
        map = new HashMap<String, String>();
        map.put("title", "支付密码");
        // Starts blank and is filled in only when the status query in onResume answers.
        map.put("value", "");
        list.add(map);
        ListView listView = (ListView) findViewById(R.id.my_list);
        adapter = new SimpleAdapter(this, list, R.layout.item_my_record, new String[]{"title", "value"},
                new int[]{R.id.my_record_title, R.id.my_record_value});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the pay-password row at position 1 reacts; tapping the phone row does
                // nothing.
                if (position == 1) {
                    startActivity(new Intent(AccountsecurityActivity.this, PaypwdActivity.class).putExtra("uid", uid));
                }
            }
        });
    }

    /**
     * 从设置支付密码回来时重新查询。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this single query covers the first display
        // as well as every return to the screen.
        new RequestTokenMore(moreHandler);
        RequestTokenMore.postResult("api/Users/TestUserPayPassoword?uid=" + uid, this, null, null, 1);
    }

    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    // The "is" field is compared as text: "true" shows "已设置" and any other value
                    // shows "未设置". The map is the same object the SimpleAdapter reads, so
                    // notifyDataSetChanged redraws the row with the new value.
                    list.get(1).put("value", jsonObject.getJSONObject("result").getString("is").equals("true") ? "已设置" : "未设置");
                    adapter.notifyDataSetChanged();
                } else {
                    WinToast.toast(AccountsecurityActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

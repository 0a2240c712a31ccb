/*
 * Lists the people the logged-in user follows and opens a profile screen for a tapped row.
 * onCreate sends anyone not logged in to the login screen. Otherwise it builds the list around the
 * shared list field and requests path plus the stored user id, and the handler parses the reply
 * into that same list. title and path are the only settings a subclass changes.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.MyFollowAdapter;
import com.example.administrator.community.Bean.MyFollowInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：我关注的人；点一行看他的资料，点咨询按钮去预约。MyFansListActivity 以同样的行列出关注我的人。
 */
public class MyFollowListActivity extends Activity {
    /**
     * Read in onCreate, so a subclass must set it in a field or instance initializer, both of
     * which run before onCreate.
     */
    protected String title = "我的关注";
    protected String path = "api/Users/GetMyAttention?uid=";
    /**
     * Shared by the adapter and the handler: rows are appended to it, and tapped rows are read
     * back from it by position.
     */
    private List<MyFollowInfo> list = new ArrayList<MyFollowInfo>();
    private MyFollowAdapter adapter;
    private ListView listView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything other than the text "true", including no stored value, counts as logged out.
        // Returning here skips setContentView, so no view fields are set.
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText(title);
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.my_list);
        adapter = new MyFollowAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyFollowInfo info = list.get(position);
                if (info.getUserType().equals("0")) {
                    startActivity(new Intent(MyFollowListActivity.this, UserInformationActivity.class).putExtra("id", info.getUserid()));
                } else {
                    startActivity(new Intent(MyFollowListActivity.this, ConsultingInformationActivity.class).putExtra("id", info.getUserid()));
                }
            }
        });
        dialog = new LoadingDialog(this);

        // Without a network only a toast is shown and no request is sent, so the list stays empty
        // and no empty view is set.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(followHandler);
            // The handler does not check msg.what, since this is the only request it receives.
            RequestTokenMore.getResult(path + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), this, dialog, 1);
        }
    }

    private Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    // The TypeToken keeps the element type, so Gson builds MyFollowInfo objects
                    // rather than generic maps.
                    List<MyFollowInfo> rows = new Gson().fromJson(jsonObject.getJSONArray("result").toString(),
                            new TypeToken<List<MyFollowInfo>>() {
                            }.getType());
                    list.addAll(rows);
                    adapter.notifyDataSetChanged();
                    // Set only after a reply, so the placeholder cannot show while the request is
                    // still loading.
                    listView.setEmptyView(findViewById(R.id.my_empty));
                } else {
                    WinToast.toast(MyFollowListActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

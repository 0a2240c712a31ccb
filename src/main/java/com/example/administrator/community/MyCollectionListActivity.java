/*
 * Lists the user's favourites from a single request and opens the matching detail screen when a
 * row is tapped. Each JSON item becomes a string map in list; the SimpleAdapter shows its title,
 * content and value keys, while type, id, imageUrl and userId are kept only for routing the tap.
 * Login is checked first, and without it the screen hands over to LoginActivity.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.administrator.community.activity.CourseDetailActivity;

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
 * 我的收藏：我收藏的文章、回答、话题和课程，新的在前；点一行打开它。
 */
public class MyCollectionListActivity extends Activity {
    /**
     * Backing data for adapter, changed only by appends in listHandler that are followed by
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private ListView listView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("我的收藏");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.my_list);
        // Shows title in my_record_title, the createdDate stored under content in
        // my_record_content, and the typeName stored under value in my_record_value.
        adapter = new SimpleAdapter(this, list, R.layout.item_my_record, new String[]{"title", "content", "value"},
                new int[]{R.id.my_record_title, R.id.my_record_content, R.id.my_record_value});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> row = list.get(position);
                // type picks the target: "0" goes to the recommend detail with id and imageUrl,
                // "1" to the answer detail with id and userId, "2" to the topic with topicId, and
                // "3" to the course detail. Any other type does nothing.
                if (row.get("type").equals("0")) {
                    startActivity(new Intent(MyCollectionListActivity.this, RecommendDetailActivity.class)
                            .putExtra("id", row.get("id")).putExtra("imageUrl", row.get("imageUrl")));
                } else if (row.get("type").equals("1")) {
                    startActivity(new Intent(MyCollectionListActivity.this, AnswerTheDetailsActivity.class)
                            .putExtra("id", row.get("id")).putExtra("userid", row.get("userId")));
                } else if (row.get("type").equals("2")) {
                    startActivity(new Intent(MyCollectionListActivity.this, TopicActivity.class).putExtra("topicId", row.get("id")));
                } else if (row.get("type").equals("3")) {
                    // The course screen takes its id as an int, so the stored string is parsed
                    // here.
                    startActivity(new Intent(MyCollectionListActivity.this, CourseDetailActivity.class)
                            .putExtra("id", Integer.parseInt(row.get("id"))));
                }
            }
        });
        // Created even when offline; it is shown only when the request starts and is then handed
        // to that request.
        dialog = new LoadingDialog(this);

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(listHandler);
            // uid is the stored USERID, or an empty string if none is stored.
            RequestTokenMore.getResult("api/Users/GetUserFavorite?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), this, dialog, 1);
        }
    }

    private Handler listHandler = new Handler() {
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
                        // Every item must carry all seven keys, because getString throws
                        // JSONException for a missing one, which jumps to the catch before
                        // notifyDataSetChanged.
                        map.put("type", object.getString("type"));
                        map.put("id", object.getString("id"));
                        map.put("imageUrl", object.getString("imageUrl"));
                        map.put("userId", object.getString("userId"));
                        map.put("title", object.getString("title"));
                        map.put("content", object.getString("createdDate"));
                        map.put("value", object.getString("typeName"));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // Attached only after a successful load, so the empty view does not appear
                    // while the request is pending or after a failed one.
                    listView.setEmptyView(findViewById(R.id.my_empty));
                } else {
                    WinToast.toast(MyCollectionListActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

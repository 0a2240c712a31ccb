/*
 * Shows a paged list of psychological tests with pull-to-refresh in both directions. Pulling down
 * resets page to 1 and pulling up advances it, and getDataList requests that page. testHandler
 * parses each "result" element with Gson into TestVO.Result, replacing mList on page 1 and
 * appending otherwise. Tapping a row opens PsyTestDetailActivity with the test id. The inner
 * TestAdapter reads mList directly.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Bean.TestVO;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心理测试列表，点击进入测试介绍。
 */
public class PsychologicalTestActivity extends Activity {

    private PullToRefreshListView mListView;
    /**
     * Built when the field is initialised; it reads mList only when the list asks for rows.
     */
    private TestAdapter testAdapter = new TestAdapter();
    private List<TestVO.Result> mList = new ArrayList<TestVO.Result>();
    private Gson gson = new Gson();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological_test);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListView);
        mListView.setAdapter(testAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through the list's own adapter, so header rows added by the pull-to-refresh
                // list are counted in position.
                TestVO.Result bean = (TestVO.Result) parent.getItemAtPosition(position);
                startActivity(new Intent(PsychologicalTestActivity.this, PsyTestDetailActivity.class).putExtra("id", bean.id));
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, the second pull-up makes page 3 and requests
                // pageIndex=3&pageSize=20.
                page = page + 1;
                getDataList();
            }
        });
        getDataList();
    }

    private void getDataList() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestNormalMore(testHandler);
            RequestNormalMore.getResult("api/Test/GetTestList?pageIndex=" + page + "&pageSize=20", this, null, 1);
        }
    }

    private Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // getBoolean accepts either a JSON boolean or the text "true".
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 clears the list so a pull-down replaces the rows rather than
                            // appending duplicates.
                            if (page == 1) {
                                mList.clear();
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString returns each element as JSON text, which Gson parses
                                // again into a TestVO.Result.
                                mList.add(gson.fromJson(jsonArray.getString(i), TestVO.Result.class));
                            }
                            testAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(PsychologicalTestActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, server error or a JSONException, so the refresh
                    // indicator always stops once a reply arrives.
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };

    private class TestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when given one and inflates a new row only otherwise.
            if (view == null) {
                view = LayoutInflater.from(PsychologicalTestActivity.this).inflate(R.layout.adapter_psy_test, null);
            }
            TestVO.Result bean = mList.get(i);
            RoundImageView image = (RoundImageView) view.findViewById(R.id.psychological_test_image);
            // For a URL longer than three characters the first three are dropped before joining.
            // For example, "../up/a.jpg" loads HTTP_IMAGE_URL + "up/a.jpg". Null or shorter values
            // show the placeholder, which also clears an image left on a recycled row.
            if (bean.imageUrl != null && bean.imageUrl.length() > 3) {
                ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL + bean.imageUrl.substring(3), image);
            } else {
                image.setImageResource(R.mipmap.icon_normal_image);
            }
            ((TextView) view.findViewById(R.id.psychological_test_title_text)).setText(bean.name);
            ((TextView) view.findViewById(R.id.psychological_test_description_text)).setText(bean.summary);
            return view;
        }
    }
}

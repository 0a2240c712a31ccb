/*
 * Shows a paged, pull-to-refresh list of consultation orders for the user whose id is stored under
 * "USERID" in shared preferences. onCreate builds the views, wires the back button and the refresh
 * listener, then requests page 1. Each request goes through RequestToken, which is handed the
 * handler; the handler parses a reply with what == 2 into UserAppointmentVO rows in the static
 * list behind the static adapter. Pulling down resets page to 1 and replaces the rows; pulling up
 * moves to the next page and appends. A separate one-second task ends the refresh animation on its
 * own timer.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.UserAppointmentAdapter;
import com.example.administrator.community.Bean.UserAppointmentVO;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAppointmentListActivity extends Activity {
    private LoadingDialog mDialog;
    private TextView top_title;
    private LinearLayout top_back;

    /**
     * Static, so its rows outlive this activity; onCreate clears it so a new screen never starts
     * with a previous screen's rows.
     */
    public static List<UserAppointmentVO> list = new ArrayList<UserAppointmentVO>();
    private List<UserAppointmentVO> listDan;
    private PullToRefreshListView lv_my_topic;
    /**
     * Static so code outside this class can refresh the same adapter that wraps list.
     */
    public static UserAppointmentAdapter myAdapter;

    private String url = "/api/Orders/GetConsultOrders";
    /**
     * One-based page index sent as pageindex; both refresh callbacks and the handler read it, and
     * page 1 means replace rather than append.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic_list);
        // Must run before initList builds the adapter on the shared list, or stale rows would show
        // until the first reply.
        list.clear();
        initView();
        initEvent();
        initList();
        getDataList();
    }

    private void initView() {
        mDialog = new LoadingDialog(this);
        top_back = (LinearLayout) findViewById(R.id.ll_top_left);
        top_title = (TextView) findViewById(R.id.tv_top_title);
        top_title.setText("用户预约");

        lv_my_topic = (PullToRefreshListView) findViewById(R.id.lv_my_topic);
    }

    private void initEvent() {
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAppointmentListActivity.this.finish();
            }
        });
    }

    private void initList() {
        // BOTH enables pulling down to reload and pulling up to load more.
        lv_my_topic.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.init(lv_my_topic);
        myAdapter = new UserAppointmentAdapter(this, list);
        lv_my_topic.setAdapter(myAdapter);
        lv_my_topic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getDataList();
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page of 20; e.g. after two pull-ups page is 3 and the query
                // asks for pageindex=3.
                page++;
                getDataList();
                new FinishRefresh().execute();
            }
        });

    }


    /**
     * Shows a toast instead of requesting when there is no network, so page keeps whatever value
     * the caller set.
     */
    private void getDataList() {
        // 更新
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // The blocking dialog appears only for the first page; later pages load behind the
            // pull-up indicator.
            if (page == 1) {
                mDialog.show();
            }
            new RequestToken(handler);
            // Builds the query from the stored user id, the current page and a fixed page size,
            // e.g. "?consultId=42&pageindex=2&pagesize=20".
            RequestToken.postResult(url+ "?consultId="
                                    + DemoContext.getInstance()
                                    .getSharedPreferences().getString("USERID", "")
                                    + "&pageindex="+page+"&pagesize="+20, this, mDialog, null);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Dismissed for every message, so the dialog shown for page 1 closes whatever the
            // outcome.
            mDialog.dismiss();
            switch (msg.what) {
                case 2: {
                    String result = (String) msg.obj;
                    try {
                        // A first-page reply empties the list before adding rows, which is how
                        // pull-down replaces the old data instead of duplicating it.
                        if(page == 1){
                            list.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("result");
                        // An empty result array on a later page changes nothing, so the last page's
                        // rows stay visible.
                        if (jsonArray.length() != 0) {
                            listDan = new ArrayList<UserAppointmentVO>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsObject = jsonArray.getJSONObject(i);
                                UserAppointmentVO info = new UserAppointmentVO();
                                info.setId(jsObject.getInt("id"));
                                info.setOrderNo(jsObject.getString("orderNo"));
                                info.setUserId(jsObject.getInt("userId"));
                                info.setFace(jsObject.getString("face"));
                                info.setNickName(jsObject.getString("nickName"));
                                info.setGradeName(jsObject.getString("gradeName"));
                                info.setOrderType(jsObject.getInt("orderType"));
                                // Wraps the raw price in currency marks, so a price of "200" is
                                // stored as "¥200元".
                                info.setPrice("¥" + jsObject.getString("price") + "元");
                                info.setAmount(jsObject.getDouble("amount"));
                                info.setEndTime(jsObject.getString("endTime"));
                                info.setBeginTime(jsObject.getString("beginTime"));
                                info.setSex(jsObject.getInt("sex"));
                                info.setStatus(jsObject.getInt("status"));
                                info.setIsEap(jsObject.getBoolean("isEap"));
                                info.setEapName(jsObject.getString("eapName"));
                                info.setIsChange(jsObject.getBoolean("isChange"));
                                info.setCustomerServiceId(jsObject.getString("customerServiceId"));
                                info.setCustomerServiceName(jsObject.getString("customerServiceName"));
                                info.setOrderSource(jsObject.getInt("orderSource"));
                                listDan.add(info);
                            }
                            // Rows are added only after the whole array parses; a JSONException on
                            // any row leaves list as it was before this batch.
                            list.addAll(listDan);
                            myAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    /**
     * Ends the pull indicator after a fixed one-second wait, not when the reply arrives, so the
     * indicator can stop before the data shows.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, where the refresh view may be changed.
            lv_my_topic.onRefreshComplete();
        }
    }
}

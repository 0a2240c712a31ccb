/*
 * Shows the signed-in user's appointment orders in a pull-to-refresh list that is fetched page by
 * page from a server endpoint. onCreate sets up the views, the back button and the list, then
 * requests page 1. Pull-down resets to page 1, pull-up moves to the next page, and onRestart
 * reloads page 1. The handler parses each response with what 2 into AppointmentInfo objects and
 * appends them to the list the adapter shows. The page field is shared by the requests and the
 * handler, which clears the list only when page is 1.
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

import com.example.administrator.community.Adapter.MyAppointmentAdapter;
import com.example.administrator.community.Bean.AppointmentInfo;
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

public class MyAppointmentListActivity extends Activity {
	private LinearLayout top_back;
	private TextView top_title;
	private PullToRefreshListView lv_my_topic;
	private MyAppointmentAdapter myAdapter;
	private List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
	private List<AppointmentInfo> listDan;
	private String url = "/api/Orders/GetUserOrders";
	private LoadingDialog mDialog;
	/**
	 * Pages start at 1. A request sends pageindex=page with pagesize=20, so page 3 asks for items
	 * 41 to 60.
	 */
	private int page = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic_list);
		initView();
		initEvent();
		initList();
		getDataList();
	}

	private void initView() {
		mDialog = new LoadingDialog(this);
		top_back = (LinearLayout) findViewById(R.id.ll_top_left);
		top_title = (TextView) findViewById(R.id.tv_top_title);
		top_title.setText("我的预约");
		lv_my_topic = (PullToRefreshListView) findViewById(R.id.lv_my_topic);
	}

	private void initEvent() {
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initList() {
		// BOTH turns on the pull-down gesture and the pull-up gesture.
		lv_my_topic.setMode(PullToRefreshBase.Mode.BOTH);
		new Tools().init(lv_my_topic);
		myAdapter = new MyAppointmentAdapter(this, list);
		lv_my_topic.setAdapter(myAdapter);
		lv_my_topic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page=1;
				getDataList();
				// The refresh spinner stops after a fixed delay, not when the response arrives.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page advances before the request, so it stays advanced even when the request
                // fails or returns nothing.
                page++;
                getDataList();
				new FinishRefresh().execute();
			}
		});
	}

	private void getDataList() {
		// With no network, a toast is the only result: no request is sent and no dialog is shown.
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(this, R.string.network_error_info);
		} else {
			// Only the first page shows the blocking dialog, and later pages rely on the pull
			// indicator.
			if (page == 1) {
				mDialog.show();
			}
			RequestToken getListToken = new RequestToken(handler);
			// With a stored USERID of abc and page 2, the path becomes
			// /api/Orders/GetUserOrders?uid=abc&pageindex=2&pagesize=20. A missing USERID sends an
			// empty uid.
			RequestToken.postResult(url
					+ "?uid="
					+ DemoContext.getInstance().getSharedPreferences()
							.getString("USERID", "") + "&pageindex=" + page
							+ "&pagesize=20", MyAppointmentListActivity.this,
					mDialog, null);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		page=1;
     	getDataList();
    	new FinishRefresh().execute();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The dialog is dismissed for every message, whatever its what value.
			mDialog.dismiss();
			switch (msg.what) {
			case 2:
				String result = (String) (msg.obj);
				JSONObject jsonObject;
				try {
					// The list is cleared before the JSON is parsed, so a malformed page-1
					// response leaves the list empty.
					if (page == 1) {
						list.clear();
						myAdapter.notifyDataSetChanged();
					}
					jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					// An empty "result" array on a later page leaves the list and adapter untouched, so
					// pulling up past the last page shows nothing new while page stays advanced.
					if (jsonArray.length()!=0) {
						// Items go into a separate list first, so a parse failure partway through
						// adds none of this page's items.
						listDan = new ArrayList<AppointmentInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsObject = jsonArray.getJSONObject(i);
							AppointmentInfo appointment = new AppointmentInfo();
							appointment.setId(jsObject.getString("id"));
							appointment.setOrderNo(jsObject.getString("orderNo"));
							appointment.setName(jsObject.getString("nickName"));
							appointment.setClassic(jsObject.getString("gradeName"));
							// The price is wrapped in currency text. For example, a price of 50
							// becomes ¥50元.
							appointment.setPrice("¥"+jsObject.getString("price") + "元");
							// Each getter throws JSONException when its key is missing or of the
							// wrong type, and the catch below then skips the whole page.
							appointment.setAmount(jsObject.getDouble("amount"));
							appointment.setEndTime(jsObject.getString("endTime"));
							appointment.setBeginTime(jsObject.getString("beginTime"));
							appointment.setSex(jsObject.getString("sex"));
							appointment.setPath(jsObject.getString("face"));
							appointment.setType(jsObject.getString("status"));
							appointment.setIschange(jsObject.getBoolean("isChange"));
							appointment.setUserid(jsObject.getString("consultId"));
							appointment.setOrderSource(jsObject.getInt("orderSource"));
							listDan.add(appointment);
						}
						list.addAll(listDan);
						myAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	// Ends the pull-to-refresh animation after a short delay
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread. An interruption only ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the view can be touched here.
			lv_my_topic.onRefreshComplete();
		}
	}
}

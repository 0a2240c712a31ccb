/*
 * Shows one consultant's profile from the fragment arguments and lets the hosting
 * ConsultingInformationActivity reload it with a pull gesture on the activity's scroll view.
 * onCreateView inflates the layout and looks up its views only once, but it binds every argument
 * again on each call, so the texts always follow the latest arguments. The pull handling is wired
 * in onStart, after the views exist. Each pull calls the activity's getData and then starts a
 * one-second GetDataTask that ends the refresh animation.
 */
package com.example.administrator.community.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;

public class ConsultingInformationFragment extends Fragment {

	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and its children are
	 * looked up only once.
	 */
	private View veiw;
	private TextView consulting_information_trueName;
	private TextView consulting_information_gradeName;
	private TextView consulting_information_graphicPrice;
	private TextView consulting_information_phonePrice;
	private TextView consulting_information_dataTime;
	private TextView consulting_information_category;
	private TextView consulting_information_summary;
	private TextView tv_education;

	private TextView consulting_offline_booking;//当面约价格

	//Activity中的控件
	private ConsultingInformationActivity activity;
	/**
	 * This scroll view belongs to the activity's layout, not to this fragment's, so it is found
	 * through the activity.
	 */
	private PullToRefreshScrollView consulting_information_scroll;

	/**
	 * Education labels, indexed by the numeric code in the "education" argument; index 0 means
	 * nothing was chosen.
	 */
	public static ArrayList<String> educationList = new ArrayList<String>(Arrays.asList(
			"未选择", "初中及以下", "高中", "中技", "中专", "大专", "本科", "硕士", "MBA", "博士"
	));

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (veiw == null) {
			veiw = inflater.inflate(R.layout.consulting_information_fragment, container, false);

			consulting_information_trueName = (TextView) veiw.findViewById(R.id.consulting_information_trueName);
			tv_education = (TextView) veiw.findViewById(R.id.tv_education);
			consulting_information_gradeName = (TextView) veiw.findViewById(R.id.consulting_information_gradeName);
			consulting_information_graphicPrice = (TextView) veiw.findViewById(R.id.consulting_information_graphicPrice);
			consulting_information_phonePrice = (TextView) veiw.findViewById(R.id.consulting_information_phonePrice);
			consulting_information_dataTime = (TextView) veiw.findViewById(R.id.consulting_information_dataTime);
			consulting_information_category = (TextView) veiw.findViewById(R.id.consulting_information_category);
			consulting_information_summary = (TextView) veiw.findViewById(R.id.consulting_information_summary);
			consulting_offline_booking = (TextView) veiw.findViewById(R.id.consulting_offline_booking);

			//Activity中的控件
			activity = (ConsultingInformationActivity)getActivity();
			consulting_information_scroll = (PullToRefreshScrollView)activity. findViewById(R.id.consulting_information_scroll);
		}
		
		//资讯信息
		Bundle bundle = getArguments();
		// Every key read here must be present with a non-null string, because each value is
		// compared with equals below. The literal text "null" marks an absent value and clears the
		// matching field.
		String trueName = bundle.getString("trueName");
		String gradeName = bundle.getString("gradeName");
		String graphicPrice = bundle.getString("graphicPrice");
		String phonePrice = bundle.getString("phonePrice");
		String linePrice = bundle.getString("linePrice");
		String dataTime = bundle.getString("dataTime");
		String category = bundle.getString("category");
		String summary = bundle.getString("summary");
		String education = bundle.getString("education");
		if (trueName.equals("null")) {
			consulting_information_trueName.setText("");
		}else {
			consulting_information_trueName.setText(trueName);
		}

		if (education.equals("null")) {
			tv_education.setText("");
		}else {
			// The argument must be a decimal index from 0 to 9, or parseInt or get throws; for
			// example, "6" shows 本科.
			tv_education.setText(educationList.get(Integer.parseInt(education)));
		}

		if (gradeName.equals("null")) {
			consulting_information_gradeName.setText("");
		}else {
			consulting_information_gradeName.setText(gradeName);
		}
		if (graphicPrice.equals("null")) {
			consulting_information_graphicPrice.setText("");
		}else {
			// Prices get a per-hour suffix, so "50" shows as 50元/小时. The phone price and the
			// face-to-face price below follow the same rule.
			consulting_information_graphicPrice.setText(graphicPrice+"元/小时");
		}
		if (phonePrice.equals("null")) {
			consulting_information_phonePrice.setText("");
		}else {
			consulting_information_phonePrice.setText(phonePrice+"元/小时");
		}
		if (linePrice.equals("null")) {
			consulting_offline_booking.setText("");
		}else {
			consulting_offline_booking.setText(linePrice+"元/小时");
		}
		if (dataTime.equals("null")) {
			consulting_information_dataTime.setText("");
		}else {
			consulting_information_dataTime.setText(dataTime);
		}

		if (category.equals("null")) {
			consulting_information_category.setText("");
		}else {
			consulting_information_category.setText(category);
		}
		if (summary.equals("null")) {
			consulting_information_summary.setText("");
		}else {
			Log.e("=========category====","==========category---"+category);
			consulting_information_summary.setText(summary);
		}

		return veiw;
	}

	/**
	 * Waits one second off the main thread, then ends the pull-to-refresh state on the main
	 * thread; the result is always null and is not used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Without this call the scroll view would stay in its refreshing state after a pull.
			consulting_information_scroll.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Enables both pull directions, and each direction does the same thing: it asks the activity
	 * for fresh data and then schedules the end of the refresh animation.
	 */
	private void initScroll() {
		// 设置标签刷新列表,并设置刷新的方式，是下拉就刷新或者上拉就刷新还是两者兼有
		consulting_information_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置标签
		new Tools().inits(consulting_information_scroll);
		// 设置监听
		consulting_information_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
							activity.getData();
							new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
							activity.getData();
							new GetDataTask().execute();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView has looked up consulting_information_scroll, which initScroll
		// needs, and runs again on every start.
		initScroll();
	}

}

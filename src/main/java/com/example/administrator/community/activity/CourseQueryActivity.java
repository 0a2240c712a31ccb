/*
 * Searches courses or training activities: a one-tab dropdown picks the type, and a keyword box
 * with a search button triggers the request. Choosing a type updates typeId, which getData reads
 * to choose the endpoint and the filter keys it posts, always asking for page 1 with up to 100
 * items. moreHandler parses the reply with Gson, rebuilds the adapter, and switches between the
 * list and the no-data view. Tapping a row opens the course or activity detail screen for
 * logged-in users and the login screen otherwise.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.CourseAdapter;
import com.example.administrator.community.Bean.CouserVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.google.gson.Gson;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseQueryActivity extends Activity {

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft; // 多级展开菜单
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ListView list;
	private CourseAdapter courseAdapter;

	private EditText search_edit;
	private Button search_btn;
	private TextView no_data;

	// 获取服务类型的id和名字
	private List<String> typeNames = new ArrayList<>(Arrays.asList("课程", "活动"));
	/**
	 * Parallel to typeNames: the name at index i maps to the id at the same index, so "活动" at
	 * index 1 maps to "2".
	 */
	private List<String> typeIds = new ArrayList<>(Arrays.asList("1", "2"));

	/**
	 * Starts as "1" (course search); only onRefresh changes it, and getData treats any value other
	 * than "1" as an activity search.
	 */
	private String typeId = "1"; // 服务类型ID
	private String GetCourse = "api/Course/GetCourse"; // 课程
	private String GetCourseActivity = "api/Course/GetCourseActivity"; // 培训活动

	private List<CouserVO> courseList = new ArrayList<CouserVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_query);

		initView();
		getExpandView();
	}

	private void initView() {

		expandTabView = (ExpandTabView) findViewById(R.id.category_text);
		list = (ListView) findViewById(R.id.list);
		no_data = (TextView) findViewById(R.id.no_data);

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button requires a non-empty keyword, but the dropdown path through onRefresh
				// can still search without one.
				if (search_edit.getText().toString() != null && !search_edit.getText().toString().equals("")) {
					getData();
				} else {
					WinToast.toast(CourseQueryActivity.this, "输入内容不能为空...");
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The login flag is stored as the text "true" or "false" and defaults to "false"
				// when unset, so anything but "true" sends the user to login.
				if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
					// Type 0 rows open the course detail screen; any other type opens the training
					// activity screen. Both receive the row's id.
					if (courseList.get(position).getType() == 0) {
						Intent intent = new Intent(CourseQueryActivity.this, CourseDetailActivity.class);
						intent.putExtra("id", courseList.get(position).getId());
						startActivity(intent);
					} else {
						startActivity(new Intent(CourseQueryActivity.this, TrainingActivitiesActivity.class)
								.putExtra("id", courseList.get(position).getId()));
					}
				} else {
					startActivity(new Intent(CourseQueryActivity.this, LoginActivity.class));
				}
			}
		});
	}

	private void getExpandView() {

		// The menu is built from the same two parallel lists that onRefresh uses to map a chosen
		// name back to its id.
		viewLeft = new ViewLeft(this, typeNames, typeIds);
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("课程");
		// One title for one view; viewLeft sits at index 0 in mViewArray, which is the position
		// getPositon finds later.
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Finishes only when onPressBack returns false; otherwise the press is taken by the expand
		// tab view.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	// 加载页面更新
	private void onRefresh(View view, String showText) {
		// Close the dropdown before reading and changing titles.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// Title and type change only when the selection differs from the current title; getData
		// runs either way, so reselecting the same type repeats the search.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);

			// 一级菜单的选项改变时更新服务类型
			if (position == 0) {
				// Tab 0 holds the type menu; choosing "活动", for example, gives index 1, typeId "2"
				// and the activity endpoint.
				typeId = typeIds.get(typeNames.indexOf(showText));
			}
		}

		getData();

	}

	/**
	 * Matches by reference and returns -1 for a view that was never added, which onRefresh skips.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 请求服务（POST方式）
	 */
	private void getData() {
		// Falls back to course search if typeId is null.
		if (typeId == null) {
			typeId = "1";
		}

		String url;
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(this, R.string.network_error_info);
		} else {
			// Hashtable rejects null keys and values; every value put here is a literal or a
			// string concatenation, so none is null.
			Map<String, String> map = new Hashtable<String, String>();
			// Course search adds the allType, lesson and level filters, while activity search adds
			// activityType instead; all are "0".
			if (typeId.equals("1")) {
				url = GetCourse;
				map.put("allType", "0");
				map.put("lesson", "0");
				map.put("level", "0");
			} else {
				url = GetCourseActivity;
				map.put("activityType", "0");
			}
			map.put("sqenceType", "0");
			map.put("price", "0");
			map.put("joinNumber", "0");
			map.put("publishTime", "0");
			if (search_edit.getText().toString() != null && !search_edit.getText().toString().equals("")) {
				map.put("keyWord", "" + search_edit.getText().toString());
			}

			// Only the first 100 matches are requested; this screen has no paging.
			map.put("pageindex", "1");
			map.put("pagesize", "100");

			RequestNormalMore requestNormalMore = new RequestNormalMore(moreHandler);
			// The reply comes back to moreHandler with what 2, which is the last argument here.
			RequestNormalMore.postResult(url, this, null, map, 2);
		}
	}

	private Handler moreHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				String json = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success")) {
						JSONArray result = jsonObject.getJSONArray("result");
						// A non-empty result replaces courseList and creates a new adapter. An
						// empty one shows the no-data text and hides the list, leaving courseList
						// as it was.
						if (result.length() > 0) {
							no_data.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							courseList.clear();
							for (int i = 0; i < result.length(); i++) {
								String object = result.getString(i);
								// Each element is read as raw JSON text and mapped to CouserVO by
								// Gson, using field names.
								Gson g = new Gson();
								CouserVO bean = g.fromJson(object, CouserVO.class);
								courseList.add(bean);
							}
							courseAdapter = new CourseAdapter(CourseQueryActivity.this, courseList, 0);
							list.setAdapter(courseAdapter);
						} else {
							no_data.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						}
					} else {
						// A false success flag shows the server's msg, and the views keep their
						// previous state.
						WinToast.toast(CourseQueryActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};
}

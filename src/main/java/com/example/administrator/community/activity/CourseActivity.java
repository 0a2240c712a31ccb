/*
 * Shows a paged, pull-to-refresh list that switches between courses and activities, filtered
 * through a three-tab expandable header (type, sort, multi-criteria selection). onCreate builds
 * the views, the tab panels, the listeners and the list, then fetches both type lists with Volley;
 * the first page comes from the delayed setRefreshing, which reaches the pull-down listener. Every
 * filter change stores ids in string fields, resets pageIndex to 1 and calls getData, which posts
 * them through RequestNormalMore; courseHandler parses the reply into courseList. isCourse selects
 * the endpoint, the parameters, the type lists and the tab titles used by all of these steps.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.CourseAdapter;
import com.example.administrator.community.Bean.CouserVO;
import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.example.administrator.community.View.ExView.ViewRight;
import com.example.administrator.community.View.ExView.ViewSelection;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有课程的页面
 */

public class CourseActivity extends Activity implements View.OnClickListener {

    private LinearLayout linearLayout;

    private LinearLayout mLlRegit;
    private TextView mTvCourse;
    private TextView mTvActivity;
    private LinearLayout mSeniorConsultantQuery;
    private ExpandTabView mTab;
    private PullToRefreshListView mListAllCourse;

    /**
     * Filter ids sent with each request; "0" is the value every reset returns to and matches the
     * id the type lists prepend for their "all" entry and the first sort entry.
     */
    private String typeId = "0";
    private String sortId = "0";
    private String priceId = "0";
    private String joinNumberId = "0";
    private String publishTimeId = "0";
    private String lessonId = "0";
    private String levelId = "0";

    private ViewLeft viewLeft;
    private ViewRight viewRight;
    private ViewSelection viewSelection;

    /**
     * Tab order is fixed by insertion: 0 is the type panel, 1 the sort panel, 2 the selection
     * panel, and getPositon maps a panel back to that index.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ArrayList<String> mTextArray = new ArrayList<String>();
    /**
     * typeNames/typeIds and activityTypeNames/activityTypeIds are parallel lists: the name at
     * index i belongs to the id at index i, and onRefresh depends on that pairing.
     */
    private List<String> typeNames = new ArrayList<>();
    private List<String> typeIds = new ArrayList<>();
    private List<String> activityTypeNames = new ArrayList<>();
    private List<String> activityTypeIds = new ArrayList<>();
    /**
     * Parallel to sortIds, so choosing "人气最高" (index 2) gives sortId "2".
     */
    private List<String> sortNames = new ArrayList<>(Arrays.asList("不限", "时间最新", "人气最高", "报名人数最多"));
    private List<String> sortIds = new ArrayList<>(Arrays.asList("0", "1", "2", "3"));

    private RequestQueue mQueue;

    /**
     * The first two paths are handed to RequestNormalMore as they are, while the two type-list
     * URLs are prefixed with HTTP_MAIN_URL for the Volley requests.
     */
    private String GetCourse = "api/Course/GetCourse";
    private String GetCourseActivity = "api/Course/GetCourseActivity";
    private String GetCourseTypeList = XlzxUtil.HTTP_MAIN_URL + "api/Course/GetCourseTypeList";
    private String GetActivityTypeList = XlzxUtil.HTTP_MAIN_URL + "api/Activity/GetActivityTypeList";

    private CourseAdapter courseAdapter;
    private List<CouserVO> courseList = new ArrayList<>();

    /**
     * One-based page number, sent with a page size of 20; page 1 makes courseHandler replace the
     * list instead of appending.
     */
    private int pageIndex = 1;

    /**
     * True shows courses, false shows activities; read by getExpandView, getData, onRefresh, the
     * selection listener and both type-list replies.
     */
    private boolean isCourse = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        // The queue must exist before getAllData adds its requests.
        mQueue = Volley.newRequestQueue(this);

        initView();

        // Must run before getAllData, because the type-list replies call viewLeft.setViewLeft, and
        // viewLeft is null until this call creates it.
        getExpandView(0);

        initListener();

        // Creates courseAdapter, which courseHandler notifies, and schedules the first refresh.
        implementList();

        getAllData();
    }

    private void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        mTvCourse = (TextView) findViewById(R.id.tv_course);
        mTvActivity = (TextView) findViewById(R.id.tv_activity);
        mSeniorConsultantQuery = (LinearLayout) findViewById(R.id.senior_consultant_query);
        mTab = (ExpandTabView) findViewById(R.id.etab);
        mListAllCourse = (PullToRefreshListView) findViewById(R.id.list_all_course);
    }

    /**
     * A type of 1 reuses the existing panels, refilling the left panel with the current mode's
     * type list and switching the selection panel's mode; any other value creates the panels, adds
     * them to mViewArray and wires their listeners, so the reuse path assumes that has already run
     * once.
     */
    private void getExpandView(int type) {
        mTextArray.clear();

        if (type == 1) {
            if (isCourse) {
                viewLeft.setViewLeft(CourseActivity.this, typeNames, typeIds);
                viewSelection.setViewSelection(CourseActivity.this, true, 1);
            } else {
                viewLeft.setViewLeft(CourseActivity.this, activityTypeNames, activityTypeIds);
                viewSelection.setViewSelection(CourseActivity.this, false, 1);
            }
            // The tab titles go back to the defaults of the current mode, which also clears any
            // title left from an earlier choice.
            if (isCourse) {
                mTextArray.add("全部课程");
            } else {
                mTextArray.add("全部活动");
            }
            mTextArray.add("排序");
            mTextArray.add("筛选");
        } else {
            viewLeft = new ViewLeft(this, typeNames, typeIds);
            viewRight = new ViewRight(this, sortNames, sortIds);
            viewSelection = new ViewSelection(this, "筛选", true, 0);

            mViewArray.add(viewLeft);
            mViewArray.add(viewRight);
            mViewArray.add(viewSelection);

            mTextArray.add("全部课程");
            mTextArray.add("排序");
            mTextArray.add("筛选");

            // setValue receives the titles and panels in the same order, giving each panel its
            // tab.
            mTab.setValue(mTextArray, mViewArray);
            viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

                @Override
                public void getValue(String distance, String showText) {
                    onRefresh(viewLeft, showText);
                }
            });
            viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

                @Override
                public void getValue(String distance, String showText) {
                    onRefresh(viewRight, showText);
                }
            });
            // The selection panel sits at tab 2, so onRefresh only updates its title; this
            // listener then rebuilds the option ids itself.
            viewSelection.setOnSelectListener(new ViewSelection.OnSelectListener() {
                @Override
                public void getValue(String showText, List<ViewAllInfo> checkList) {
                    onRefresh(viewSelection, showText);
                    // Every option id is reset first, so any group with no checked item falls back
                    // to "0".
                    priceId = "0";
                    joinNumberId = "0";
                    publishTimeId = "0";
                    lessonId = "0";
                    levelId = "0";
                    // Group codes mean different things per mode: in course mode 1 is price, 2
                    // lesson count, 3 publish time, 4 level and 5 join number; in activity mode 1
                    // is price, 2 publish time and 3 join number. If two checked items share a
                    // group, the later one wins. Example: course mode with items (parent "1", id
                    // "2") and (parent "4", id "3") gives priceId "2", levelId "3", and the rest
                    // "0".
                    if (checkList.size() != 0) {
                        for (int i = 0; i < checkList.size(); i++) {
                            if (isCourse) {
                                if (checkList.get(i).getParentld().equals("1")) {
                                    priceId = checkList.get(i).getId();//价格
                                } else if (checkList.get(i).getParentld().equals("2")) {
                                    lessonId = checkList.get(i).getId();//课程数量
                                } else if (checkList.get(i).getParentld().equals("3")) {
                                    publishTimeId = checkList.get(i).getId();//发布时间
                                } else if (checkList.get(i).getParentld().equals("4")) {
                                    levelId = checkList.get(i).getId();//级别
                                } else if (checkList.get(i).getParentld().equals("5")) {
                                    joinNumberId = checkList.get(i).getId();//人数人气
                                }
                            } else {
                                if (checkList.get(i).getParentld().equals("1")) {
                                    priceId = checkList.get(i).getId();//价格
                                } else if (checkList.get(i).getParentld().equals("2")) {
                                    publishTimeId = checkList.get(i).getId();//发布时间
                                } else if (checkList.get(i).getParentld().equals("3")) {
                                    joinNumberId = checkList.get(i).getId();//人数人气
                                }
                            }
                        }
                    }
                    // Page 1 makes the reply replace the current list rather than append to it.
                    pageIndex = 1;
                    getData();
                    // The refresh header is shown a moment later, after the panel has closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListAllCourse.setRefreshing();
                        }
                    }, 100);
                }
            });
        }
        // Both branches leave exactly three titles in mTextArray, so indexes 0 to 2 are always
        // present here.
        mTab.setTitle(mTextArray.get(0), 0);
        mTab.setTitle(mTextArray.get(1), 1);
        mTab.setTitle(mTextArray.get(2), 2);
    }

    private void getData() {
        // When offline, no request is made, so the spinner started by setRefreshing is stopped
        // here and a pull-up's page is given back.
        if (!ActivityUtil.isNetWorkAvailable(CourseActivity.this)) {
            WinToast.toast(this, R.string.network_error_info);
            mListAllCourse.onRefreshComplete();
            if (pageIndex > 1) pageIndex--;
        } else {
            // Course mode sends courseType, lesson and level; activity mode sends only
            // activityType. Both modes share the sort, price, join-number and publish-time fields.
            String url;
            // Hashtable rejects null keys and values, and every value put here is a non-null
            // string.
            Map<String, String> map = new Hashtable<>();
            if (isCourse) {
                url = GetCourse;
                map.put("courseType", typeId);//课程分类
                map.put("lesson", lessonId);
                map.put("level", levelId);
            } else {
                url = GetCourseActivity;
                map.put("activityType", typeId);//活动分类
            }
            map.put("sqenceType", sortId);//排序
            map.put("price", priceId);//价格
            map.put("joinNumber", joinNumberId);//人数人气
            map.put("publishTime", publishTimeId);//发布时间
            map.put("keyWord", "");
            // The page number goes out as a string; the page size is fixed at 20 and the keyword
            // is always empty.
            map.put("pageindex", "" + pageIndex);
            map.put("pagesize", "20");

            new RequestNormalMore(courseHandler);

            // The final 0 is the message code that courseHandler's switch handles.
            RequestNormalMore.postResult(url, this, null, map, 0);
        }
    }

    /**
     * Created in a field initializer on the main thread, so replies are handled on the UI thread,
     * where courseList and the adapter can be touched.
     */
    private Handler courseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://课程信息
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 replaces the list and later pages append; for example, a
                            // second page of 20 items grows the list from 20 to 40.
                            if (pageIndex == 1) {
                                courseList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    // Each element is read back as a JSON string and mapped by
                                    // Gson onto CouserVO.
                                    String object = result.getString(i);
                                    Gson g = new Gson();
                                    CouserVO bean = g.fromJson(object, CouserVO.class);
                                    courseList.add(bean);
                                }
                            }
                            courseAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(CourseActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mListAllCourse.onRefreshComplete();
                    break;
            }
        }
    };

    private void initListener() {
        mLlRegit.setOnClickListener(this);
        mTvCourse.setOnClickListener(this);
        mTvActivity.setOnClickListener(this);
        mSeniorConsultantQuery.setOnClickListener(this);

        // Items whose getType() is 0 open CourseDetailActivity; all others open
        // TrainingActivitiesActivity. Both pass the item id as the "id" extra.
        mListAllCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头部占一个位置
                if (courseList.get(position - 1).getType() == 0) {
                    Intent intent = new Intent(CourseActivity.this, CourseDetailActivity.class);
                    intent.putExtra("id", courseList.get(position - 1).getId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CourseActivity.this, TrainingActivitiesActivity.class).putExtra("id", courseList.get(position - 1).getId()));
                }
            }
        });
    }

    /**
     * Mode.BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
     */
    private void implementList() {
        mListAllCourse.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.init(mListAllCourse);
        courseAdapter = new CourseAdapter(this, courseList, 0);
        mListAllCourse.setAdapter(courseAdapter);
        mListAllCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; getData steps it back if there is no
                // network.
                pageIndex++;
                getData();
            }
        });
        // Nothing else in onCreate requests data, so the first page load depends on this manual
        // refresh reaching onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAllCourse.setRefreshing();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            case R.id.tv_course:
                // isCourse is set first because getExpandView(1) and getData both read it.
                isCourse = true;
                // Closes any open panel before the panels are refilled.
                mTab.onPressBack();
                getExpandView(1);
                mTvCourse.setBackgroundResource(R.drawable.gv_head_left);
                mTvCourse.setTextColor(getResources().getColor(R.color.white));
                mTvActivity.setBackground(null);
                mTvActivity.setTextColor(getResources().getColor(R.color.wire));
                // Every filter is cleared, so no choice made in one mode carries over into the
                // other; page 1 makes the reply replace the list.
                typeId = "0";
                sortId = "0";
                priceId = "0";
                joinNumberId = "0";
                publishTimeId = "0";
                lessonId = "0";
                levelId = "0";
                pageIndex = 1;
                getData();
                break;
            case R.id.tv_activity:
                isCourse = false;
                // Same sequence as the course tab, mirrored for activities.
                mTab.onPressBack();
                getExpandView(1);
                mTvCourse.setBackground(null);
                mTvCourse.setTextColor(getResources().getColor(R.color.wire));
                mTvActivity.setBackgroundResource(R.drawable.gv_head);
                mTvActivity.setTextColor(getResources().getColor(R.color.white));
                typeId = "0";
                sortId = "0";
                priceId = "0";
                joinNumberId = "0";
                publishTimeId = "0";
                lessonId = "0";
                levelId = "0";
                pageIndex = 1;
                getData();
                break;
            case R.id.senior_consultant_query:
                startActivity(new Intent(this, CourseQueryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Closes the open panel, then acts only if the chosen text differs from the tab's current
     * title, so choosing the current entry again reloads nothing. Tab 0 maps the name to a type id
     * and tab 1 maps it to a sort id; tab 2 only gets its title here.
     */
    private void onRefresh(View view, String showText) {
        mTab.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !mTab.getTitle(position).equals(showText)) {
            mTab.setTitle(showText, position);
            if (position == 0) {
                pageIndex = 1;
                if (isCourse) {
                    // The id is found by looking up the display name, so names must be unique and
                    // the panel must hold the current mode's types (the type-list replies only
                    // refill it in their own mode).
                    typeId = typeIds.get(typeNames.indexOf(showText));
                } else {
                    typeId = activityTypeIds.get(activityTypeNames.indexOf(showText));
                }
                getData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListAllCourse.setRefreshing();
                    }
                }, 100);
            } else if (position == 1) {
                pageIndex = 1;
                // Example: choosing "报名人数最多" finds index 3 in sortNames and sets sortId to "3".
                sortId = sortIds.get(sortNames.indexOf(showText));
                getData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListAllCourse.setRefreshing();
                    }
                }, 100);
            }
        }
    }

    /**
     * Matches by reference against the panels in mViewArray and returns -1 for any other view,
     * which onRefresh ignores.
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
     * Sends two independent GET requests whose replies can arrive in either order; each reply
     * fills its own lists and refreshes the left panel only if its mode is current.
     */
    private void getAllData() {
        StringRequest stringRequest1 = new StringRequest(GetCourseTypeList, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("======", "allUrl -> " + s);
                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    JSONArray jsonArray = jsonObject1.getJSONArray("result");
                    // An empty result leaves the lists untouched; otherwise the "0"/"全部课程" entry
                    // goes first, so index 0 always means all courses.
                    if (jsonArray.length() != 0) {
                        typeIds.add("0");
                        typeNames.add("全部课程");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                            String id = jsonObjectData.getString("id");
                            typeIds.add(id);
                            String typeName = jsonObjectData.getString("name");
                            typeNames.add(typeName);
                        }
                        // In activity mode the course types wait until getExpandView(1) runs in
                        // course mode.
                        if (isCourse) {
                            viewLeft.setViewLeft(CourseActivity.this, typeNames, typeIds);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the error is only logged, and the course type list stays
                // empty.
                Log.e("====", error.getMessage(), error);
            }
        }) {
        };
        mQueue.add(stringRequest1);

        StringRequest stringRequest = new StringRequest(GetActivityTypeList, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("======", "allUrl -> " + s);
                AllData(s);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("====", error.getMessage(), error);
            }
        }) {
        };
        mQueue.add(stringRequest);
    }

    /**
     * This parses the activity type list into the parallel activityTypeIds and activityTypeNames
     * lists, with "0" standing for all activities. The left panel is refreshed here only in
     * activity mode; otherwise it picks this data up when getExpandView(1) runs in activity mode.
     */
    private void AllData(String s) {
        try {
            JSONObject jsonObject1 = new JSONObject(s);
            JSONArray jsonArray = jsonObject1.getJSONArray("result");
            // As with course types, the "all" entry is added only when the server returns at least
            // one type.
            if (jsonArray.length() != 0) {
                activityTypeIds.add("0");
                activityTypeNames.add("全部活动");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                    String id = jsonObjectData.getString("id");
                    activityTypeIds.add(id);
                    String typeName = jsonObjectData.getString("name");
                    activityTypeNames.add(typeName);
                }
                if (!isCourse) {
                    viewLeft.setViewLeft(CourseActivity.this, activityTypeNames, activityTypeIds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

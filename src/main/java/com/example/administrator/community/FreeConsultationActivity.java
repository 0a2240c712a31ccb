/*
 * Shows a paged, pull-to-refresh list of consultants that can be filtered by five dropdown tabs:
 * recommendation, category, price order, area and organization. Each filter change or pull-down
 * resets to page 1 and requests that page again, and each pull-up asks for the next page. The
 * request's filter and paging values are kept in fields. The request posts its reply to
 * freeConsultationHandler, which turns the JSON into FreeConsultationInfo rows and adds them to
 * the list shown by the adapter. A separate request at start fills the organization names and ids
 * that the last tab offers.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.community.Adapter.FreeConsultationAdapter;
import com.example.administrator.community.Bean.FreeConsultationInfo;
import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewAll;
import com.example.administrator.community.View.ExView.ViewArea;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.example.administrator.community.View.ExView.ViewPrice;
import com.example.administrator.community.View.ExView.ViewRight;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeConsultationActivity extends Activity {
    private PullToRefreshListView free_consultation_list;
    private ImageView free_consultation_return;
    private LinearLayout free_consultation_query;
    private FreeConsultationAdapter freeConsultationAdapter;
    /**
     * Backing list given to the adapter; every reload clears or appends to this same instance and
     * then calls notifyDataSetChanged, so it must never be reassigned.
     */
    private List<FreeConsultationInfo> loadingList = new ArrayList<>();
    /**
     * Scratch list rebuilt for each non-empty reply and then appended to loadingList as a whole.
     */
    private List<FreeConsultationInfo> freeConsultationInfoList;

    private ExpandTabView expandtab_free_consultation;
    private ViewAll viewAll;
    private ViewPrice viewPrice;
    private ViewArea viewArea;
    private ViewLeft viewLeft;
    private ViewRight viewRight;
    /**
     * Dropdown views in tab order; the index of a view here is the tab index used by setTitle and
     * getPositon.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Parallel to recommendIds: the name at index i maps to the id at index i, e.g. the second
     * name maps to "1".
     */
    private List<String> recommendName = new ArrayList<String>(Arrays.asList("全部", "推荐", "不推荐"));
    private List<String> recommendIds = new ArrayList<String>(Arrays.asList("0", "1", "2"));
    /**
     * Current recommendation filter; "0" is the id paired with the first name.
     */
    private String recommendId = "0";

    /**
     * Parallel name and id lists for the organization tab, empty until the case 2 reply adds the
     * first entry 全部 with id 0 and then the server's entries.
     */
    private List<String> organizationName = new ArrayList<String>();
    private List<String> organizationIds = new ArrayList<String>();
    private String organizationId = "0";

    /**
     * Relative endpoint paths handed to the request helpers.
     */
    private String GetQueryConsultsTwo = "api/Advisory/GetQueryConsultsTwo";
    private String GetOrganization = "api/Advisory/GetOrganization";
    /**
     * Filter values sent with every page request; an empty categoryId and "0" ids are the
     * unfiltered defaults.
     */
    private String categoryId = "";
    private String cityId = "0";
    private int priceOrder = 0;
    /**
     * One-based page index, sent as pageindex together with pageSize rows per page.
     */
    private int page = 1;
    private int pageSize = 20;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_consultation);
        initView();
        getTypeList();
        getExpandView();
        initListener();
        implementEventListView();
        getData();
    }

    private void getTypeList() {
        // The helper is built with the handler, and the trailing 2 matches the handler's case that
        // parses the organization list.
        new RequestTokenMore(freeConsultationHandler);
        RequestTokenMore.getResult(GetOrganization, this, null, 2);
    }

    /**
     * Builds the five dropdown views and hands them to the tab bar with empty texts, then sets
     * each tab's title by index; the add order below must match those indices.
     */
    private void getExpandView() {
        viewAll = new ViewAll(this, "咨询领域");
        viewPrice = new ViewPrice(this);
        viewArea = new ViewArea(this);
        viewLeft = new ViewLeft(this, recommendName, recommendIds);
        viewRight = new ViewRight(this, organizationName, organizationIds);

        mViewArray.add(viewLeft);
        mViewArray.add(viewAll);
        mViewArray.add(viewPrice);
        mViewArray.add(viewArea);
        mViewArray.add(viewRight);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");
        expandtab_free_consultation.setValue(mTextArray, mViewArray);
        expandtab_free_consultation.setTitle("推荐", 0);
        expandtab_free_consultation.setTitle("咨询领域", 1);
        expandtab_free_consultation.setTitle("价格", 2);
        expandtab_free_consultation.setTitle("地域", 3);
        expandtab_free_consultation.setTitle("机构", 4);
    }

    private void initListener() {
        viewAll.setOnSelectListener(new ViewAll.OnSelectListener() {

            @Override
            public void getValue(String showText, List<ViewAllInfo> checkList) {
                // Closes the dropdown and shows the chosen text as the tab title before the list
                // is reset.
                FreeConsultationActivity.this.onRefresh(viewAll, showText);
                StringBuffer stringBuffer = new StringBuffer();
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                // Joins the checked ids with commas, e.g. ids 3 and 7 give "3,7," and dropping the
                // last character leaves "3,7"; no checks means no category filter.
                if (checkList.size() != 0) {
                    for (int i = 0; i < checkList.size(); i++) {
                        stringBuffer.append(checkList.get(i).getId()).append(",");
                    }
                    categoryId = stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString();
                } else {
                    categoryId = "";
                }
                // A new filter starts over at page 1, so the handler clears the list again when
                // the reply comes.
                page = 1;
                getData();
            }
        });

        viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {

            @Override
            public void getValue(String showText, String cid) {
                onRefresh(viewArea, showText);
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                cityId = cid;
                page = 1;
                getData();
            }
        });

        viewPrice.setOnSelectListener(new ViewPrice.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewPrice, showText);
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                // Only these two labels change the order; any other text keeps the previous
                // priceOrder value.
                if (showText.equals("从低到高")) {
                    priceOrder = 1;
                } else if (showText.equals("从高到低")) {
                    priceOrder = 2;
                }
                page = 1;
                getData();
            }
        });

        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewLeft, showText);
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                // Maps the chosen label back to its id through the parallel lists by position.
                recommendId = recommendIds.get(recommendName.indexOf(showText));
                page = 1;
                getData();
            }
        });

        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewRight, showText);
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                // Same lookup by position as the recommendation tab, against the lists filled by
                // the case 2 reply.
                organizationId = organizationIds.get(organizationName.indexOf(showText));
                page = 1;
                getData();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        free_consultation_list = (PullToRefreshListView) findViewById(R.id.free_consultation_list);
        free_consultation_return = (ImageView) findViewById(R.id.free_consultation_return);
        free_consultation_query = (LinearLayout) findViewById(R.id.free_consultation_query);
        expandtab_free_consultation = (ExpandTabView) findViewById(R.id.expandtab_free_consultation);
        implementEvent();
    }

    /**
     * Back arrow closes the screen; the query area opens the query screen with an int extra
     * "points" of 1.
     */
    private void implementEvent() {
        free_consultation_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        free_consultation_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FreeConsultationActivity.this, QueryConsultingActivity.class).putExtra("points", 1));
            }
        });
    }

    /**
     * BOTH enables pull-down (reload from page 1) and pull-up (next page) on the list.
     */
    private void implementEventListView() {
        free_consultation_list.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(free_consultation_list);
        freeConsultationAdapter = new FreeConsultationAdapter(this, loadingList);
        free_consultation_list.setAdapter(freeConsultationAdapter);
        free_consultation_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Clears rows at once so stale results are not shown while page 1 reloads.
                loadingList.clear();
                freeConsultationAdapter.notifyDataSetChanged();
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Moves to the next page; getData steps this back if there is no network, and the
                // handler appends rather than clears since page is above 1.
                page++;
                getData();
            }
        });


        // Puts the list in its refreshing state 100 ms later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                free_consultation_list.setRefreshing();
            }
        }, 100);
    }

    /**
     * Sends one page request with the current filter, price order, keyword and page values. With
     * no network it shows a toast, sends nothing, stops the spinner and puts back a page raised by
     * a pull-up.
     */
    public void getData() {

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(FreeConsultationActivity.this, R.string.network_error_info);
            free_consultation_list.onRefreshComplete();
            if (page > 1) {
                page--;
            }
        } else {
            // Hashtable does not accept null keys or values, so every filter field must hold a
            // non-null string here.
            final Map<String, String> map = new Hashtable<String, String>();
            map.put("categoryId", categoryId);
            map.put("cityId", cityId);
            map.put("recommend", recommendId);
            map.put("organization", organizationId);
            map.put("priceOrder", priceOrder + "");
            map.put("keyWord", keyword);
            map.put("pageindex", page + "");
            map.put("pagesize", pageSize + "");
            // The trailing 1 matches the handler's case that parses consultant pages.
            new RequestNormalMore(freeConsultationHandler);
            RequestNormalMore.postResult(GetQueryConsultsTwo, this, null, map, 1);
        }
    }


    /**
     * Runs on the main thread's looper, so it can touch views directly; what selects the page
     * reply (1) or the organization reply (2).
     */
    private Handler freeConsultationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    Log.e("========", "=====result-" + data);
                    try {
                        JSONObject jsonObject1 = new JSONObject(data);
                        JSONArray jsonArray = jsonObject1.getJSONArray("result");

                        // Page 1 replaces the list and later pages append, e.g. pull-up to page 3
                        // adds up to 20 more rows after the 40 already shown.
                        if (page == 1) {
                            loadingList.clear();
                        }

                        // An empty result adds nothing, but the adapter is still notified and the
                        // spinner stopped below.
                        if (jsonArray.length() > 0) {
                            freeConsultationInfoList = new ArrayList<FreeConsultationInfo>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FreeConsultationInfo freeConsultationInfo = new FreeConsultationInfo();
                                // Every listed key is read with getString, so a row missing any of
                                // them throws and ends parsing at that row; rows parsed so far are
                                // dropped with it because they were not yet appended.
                                freeConsultationInfo.setIsFree(jsonObject.getString("isFree"));
                                freeConsultationInfo.setId(jsonObject.getString("id"));
                                freeConsultationInfo.setFace(jsonObject.getString("face"));
                                freeConsultationInfo.setNickName(jsonObject.getString("nickName"));
                                freeConsultationInfo.setSex(jsonObject.getString("sex"));
                                freeConsultationInfo.setCategoryName(jsonObject.getString("categoryName"));
                                freeConsultationInfo.setPraiseRate(jsonObject.getString("praiseRate"));
                                freeConsultationInfo.setOrderNum(jsonObject.getString("orderNum"));
                                freeConsultationInfo.setAge(jsonObject.getString("age"));
                                freeConsultationInfo.setBlood(jsonObject.getString("blood"));
                                freeConsultationInfo.setConstellation(jsonObject.getString("constellation"));
                                freeConsultationInfo.setUsertype(jsonObject.getString("usertype"));
                                freeConsultationInfo.setGradeName(jsonObject.getString("gradeName"));
                                freeConsultationInfo.setStatus(jsonObject.getString("status"));
                                freeConsultationInfo.setCityId(jsonObject.getString("cityId"));
                                freeConsultationInfo.setCityName(jsonObject.getString("cityName"));
                                freeConsultationInfo.setGraphicPrice(jsonObject.getString("graphicPrice"));
                                freeConsultationInfo.setCommentNum(jsonObject.getString("commentNum"));
                                freeConsultationInfoList.add(freeConsultationInfo);
                            }
                            loadingList.addAll(freeConsultationInfoList);
                        }

                        freeConsultationAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try so the spinner stops even when the reply fails to parse.
                    free_consultation_list.onRefreshComplete();
                    break;

                case 2:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            // The first entry, name 全部 with id 0, is added only on success, placed
                            // ahead of the server's entries so id "0" stands for no organization
                            // filter.
                            organizationIds.add("0");
                            organizationName.add("全部");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    organizationName.add(object.getString("name"));
                                    organizationIds.add(object.getString("id"));
                                }
                            }
                        } else {
                            // On failure the server's msg text is shown, and the organization
                            // lists stay empty.
                            WinToast.toast(FreeConsultationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Waits about one second off the main thread, then stops the list's refreshing state on the
     * main thread.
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
            free_consultation_list.onRefreshComplete();
        }
    }


    /**
     * Closes the open dropdown, then updates the tab title when the chosen text differs and the
     * view is found in mViewArray.
     */
    private void onRefresh(View view, String showText) {
        expandtab_free_consultation.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandtab_free_consultation.getTitle(position).equals(showText)) {
            expandtab_free_consultation.setTitle(showText, position);
        }
    }

    /**
     * Matches by reference, not equals, and returns -1 when the view is not one of the tabs.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Lets the tab bar handle back first; the activity finishes only when onPressBack returns
        // false.
        if (!expandtab_free_consultation.onPressBack()) {
            finish();
        }

    }
}

/*
 * Shows a paged, filterable list of senior consultants fetched from the server. onCreate binds the
 * views, asks for the organization list, builds five filter dropdowns in the ExpandTabView,
 * attaches their selection listeners, sets up the pull-to-refresh list and requests the first
 * page. Both requests report back to seniorConsultantHandler, keyed by msg.what: 1 parses
 * consultants into loadingList, which the adapter displays, and 2 fills the parallel organization
 * name and id lists. Every filter change stores its value in a field, resets page to 1, clears the
 * list and calls getData, which sends all current filter fields together.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.community.Adapter.AllSeniorAdapter;
import com.example.administrator.community.Bean.SeniorInfo;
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

public class SeniorConsultantActivity extends FragmentActivity{
    private PullToRefreshListView list_all_senior;
    private ImageView senior_consultant_return;
    private LinearLayout senior_consultant_query;
    private ExpandTabView expandtab_senior_consultant;
    private ViewAll viewAll;
    private ViewPrice viewPrice;
    private ViewArea viewArea;
    private ViewLeft viewLeft;
    private ViewRight viewRight;
    /**
     * Holds only the batch parsed from the latest list response; it is rebuilt each time and then
     * appended to loadingList.
     */
    private List<SeniorInfo> seniorInfoList;
    private AllSeniorAdapter allSeniorAdapter;
    /**
     * The single list the adapter was built with in initList; it is only cleared and appended to,
     * never reassigned, so notifyDataSetChanged always refers to what is shown.
     */
    private List<SeniorInfo> loadingList = new ArrayList<>();
    private ArrayList<View> mViewArray = new ArrayList<View>();

    /**
     * recommendName and recommendIds are parallel: the index of a name gives its id, so "推荐" at
     * index 1 maps to "1".
     */
    private List<String> recommendName = new ArrayList<String>(Arrays.asList("全部","推荐","不推荐"));
    private List<String> recommendIds = new ArrayList<String>(Arrays.asList("0","1","2"));
    private String recommendId = "0";
    /**
     * Parallel name and id lists for the organization filter; they stay empty until the what=2
     * response fills them.
     */
    private List<String> organizationName = new ArrayList<String>();
    private List<String> organizationIds = new ArrayList<String>();
    private String organizationId = "0";

    private String GetConsults = "api/Advisory/GetConsults";//高级咨询师列表
    private String GetOrganization = "api/Advisory/GetOrganization";//获取高级咨询师所在机构列表

    /**
     * Comma-joined ids of the checked categories, or empty when none are checked.
     */
    private String categoryId = "";//领域分类id
    private String cityId = "0";//地区id
    /**
     * Stays 0 until a price order is chosen.
     */
    private int priceOrder = 0;//价格orderBy 1 从低到高 2从高到低
    /**
     * One-based page number; a pull-up raises it and a filter change or pull-down puts it back to
     * 1.
     */
    private int page = 1;
    private int pageSize = 20;
    private String keyword = "";//关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senior_consultant);

        // getExpandView must run before initListener because the listeners attach to the views it
        // creates, and initList must create allSeniorAdapter before any list response or selection
        // uses it.
        initView();
        getTypeList();
        getExpandView();
        initListener();
        initList();
        getData();
    }

    private void initView() {
        list_all_senior = (PullToRefreshListView) findViewById(R.id.list_all_senior);
        senior_consultant_return = (ImageView) findViewById(R.id.senior_consultant_return);
        senior_consultant_query = (LinearLayout) findViewById(R.id.senior_consultant_query);
        expandtab_senior_consultant = (ExpandTabView) findViewById(R.id.expandtab_senior_consultant);

        implementedToMonitor();
    }

    //获取机构列表
    private void getTypeList() {
        // The what value 2 routes the reply to the organization case of the handler; the reply
        // arrives later, so ViewRight is constructed before the lists it receives have any
        // entries.
        RequestTokenMore requestTokenMore = new RequestTokenMore(seniorConsultantHandler);
        requestTokenMore.getResult(GetOrganization, this, null, 2);
    }

    //展开项
    private void getExpandView() {
        // The order these views are added to mViewArray fixes their tab positions 0 to 4, which
        // the setTitle calls below and getPositon rely on.
        viewAll = new ViewAll(this,"咨询领域");
        viewPrice = new ViewPrice(this);
        viewArea = new ViewArea(this);
        viewLeft = new ViewLeft(this,recommendName,recommendIds);
        viewRight = new ViewRight(this,organizationName,organizationIds);

        mViewArray.add(viewLeft);
        mViewArray.add(viewAll);
        mViewArray.add(viewPrice);
        mViewArray.add(viewArea);
        mViewArray.add(viewRight);

        // One placeholder text per view; the real tab titles are set right after.
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");
        mTextArray.add("");

        expandtab_senior_consultant.setValue(mTextArray, mViewArray);
        expandtab_senior_consultant.setTitle("推荐", 0);
        expandtab_senior_consultant.setTitle("咨询领域", 1);
        expandtab_senior_consultant.setTitle("价格", 2);
        expandtab_senior_consultant.setTitle("地域", 3);
        expandtab_senior_consultant.setTitle("机构", 4);
    }

    private void implementedToMonitor() {
        senior_consultant_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        senior_consultant_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the query screen with the extra "points" set to 0.
                startActivity(new Intent(SeniorConsultantActivity.this,QueryConsultingActivity.class).putExtra("points",0));
            }
        });
    }

    private void initListener() {
        viewAll.setOnSelectListener(new ViewAll.OnSelectListener() {
            @Override
            public void getValue(String showText, List<ViewAllInfo> checkList) {
                // Closes the dropdown and shows the chosen text as this tab's title.
                onRefresh(viewAll, showText);

                // Joins the checked ids: ids 3 and 7 build "3,7," and deleteCharAt drops the
                // trailing comma to give "3,7".
                StringBuffer stringBuffer = new StringBuffer();
                // Clearing before the request keeps rows from the previous filter off screen while
                // the new page 1 loads.
                loadingList.clear();
                allSeniorAdapter.notifyDataSetChanged();
                if (checkList.size() != 0){
                    for (int i = 0; i < checkList.size(); i++){
                        stringBuffer.append(checkList.get(i).getId()).append(",");
                    }
                    categoryId = stringBuffer.deleteCharAt(stringBuffer.length()-1).toString();
                }else {
                    categoryId = "";
                }
                page = 1;
                getData();
            }
        });

        viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {
            @Override
            public void getValue(String showText, String cid) {
                onRefresh(viewArea, showText);

                loadingList.clear();
                allSeniorAdapter.notifyDataSetChanged();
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
                allSeniorAdapter.notifyDataSetChanged();
                // Any other text leaves priceOrder at its previous value.
                if (showText.equals("从低到高")){
                    priceOrder = 1;
                }else if (showText.equals("从高到低")){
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
                allSeniorAdapter.notifyDataSetChanged();
                // showText must be one of recommendName for indexOf to find the matching id.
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
                allSeniorAdapter.notifyDataSetChanged();
                // showText must be an organization name received in the what=2 response.
                organizationId = organizationIds.get(organizationName.indexOf(showText));
                page = 1;
                getData();
            }
        });
    }

    private void initList() {
        // BOTH allows pull-down, which reloads page 1, and pull-up, which loads the next page.
        list_all_senior.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.init(list_all_senior);

        // The adapter shares loadingList, so the handler only has to change that list and notify.
        allSeniorAdapter = new AllSeniorAdapter(this,loadingList);
        list_all_senior.setAdapter(allSeniorAdapter);

        list_all_senior.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingList.clear();
                allSeniorAdapter.notifyDataSetChanged();
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; getData lowers it again if there is no
                // network.
                page = page + 1;
                getData();
            }
        });

        // Shows the refresh indicator shortly after layout; it is stopped by onRefreshComplete
        // when the list response is handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list_all_senior.setRefreshing();
            }
        }, 100);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so replies are handled
     * on that thread's looper and can touch the views directly.
     */
    private Handler seniorConsultantHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://高级咨询师列表
                    // msg.obj carries the raw JSON response text.
                    String result = (String) msg.obj;
                    Log.e("========","=====result-"+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // A first page replaces the list, later pages append: with 40 rows shown,
                        // page 3 adds up to 20 more after them.
                        if (page == 1){
                            loadingList.clear();
                        }
                        // An empty result adds nothing and page keeps its raised value, so the
                        // next pull-up asks for the page after it.
                        if (jsonArray.length() > 0){
                            seniorInfoList = new ArrayList<SeniorInfo>();
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                SeniorInfo seniorInfo = new SeniorInfo();
                                seniorInfo.setIsFree(object.getString("isFree"));
                                seniorInfo.setId(object.getString("id"));
                                seniorInfo.setFace(object.getString("face"));
                                seniorInfo.setNickName(object.getString("nickName"));
                                seniorInfo.setSex(object.getString("sex"));
                                seniorInfo.setCategoryName(object.getString("categoryName"));
                                seniorInfo.setPraiseRate(object.getString("praiseRate"));
                                seniorInfo.setOrderNum(object.getString("orderNum"));
                                seniorInfo.setAge(object.getString("age"));
                                seniorInfo.setBlood(object.getString("blood"));
                                seniorInfo.setConstellation(object.getString("constellation"));
                                seniorInfo.setUsertype(object.getString("usertype"));
                                seniorInfo.setGradeName(object.getString("gradeName"));
                                seniorInfo.setStatus(object.getString("status"));
                                seniorInfo.setCityId(object.getString("cityId"));
                                seniorInfo.setCityName(object.getString("cityName"));
                                seniorInfo.setGraphicPrice(object.getString("graphicPrice"));
                                seniorInfo.setCommentNum(object.getString("commentNum"));
                                seniorInfoList.add(seniorInfo);
                            }
                            // Rows are added only after the whole array has parsed, so a missing
                            // field in any entry leaves the list without any of this batch.
                            loadingList.addAll(seniorInfoList);
                        }
                        allSeniorAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try block so the refresh indicator stops even when the JSON
                    // cannot be parsed.
                    list_all_senior.onRefreshComplete();
                    break;
                case 2://获取高级咨询师所在机构列表
                    String result2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result2);
                        // On failure the server's msg text is shown and the organization lists
                        // stay empty.
                        if (jsonObject.getBoolean("success")){
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // "全部" with id "0" goes first, matching the default organizationId of
                            // "0".
                            organizationIds.add("0");
                            organizationName.add("全部");
                            if (jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject organization = jsonArray.getJSONObject(i);
                                    organizationName.add(organization.getString("name"));
                                    organizationIds.add(organization.getString("id"));
                                }
                            }
                        }else {
                            WinToast.toast(SeniorConsultantActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //高级咨询师列表
    public void getData() {
        // With no network, nothing is sent and the list keeps its current contents; the indicator
        // stops and a page raised by a pull-up is put back.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this,R.string.network_error_info);
            list_all_senior.onRefreshComplete();
            if (page > 1){
                page--;
            }
        } else {
            // Hashtable rejects null values, so every filter field put here must be non-null when
            // getData runs.
            Map<String,String> maps = new Hashtable<String,String>();
            maps.put("categoryId", categoryId);
            maps.put("cityId", cityId);
            maps.put("recommend", recommendId);
            maps.put("organization", organizationId);
            maps.put("priceOrder", ""+priceOrder);
            maps.put("keyWord", keyword);
            // Numbers are sent as decimal strings, e.g. page 2 becomes "2".
            maps.put("pageindex", ""+page);
            maps.put("pagesize", ""+pageSize);
            RequestNormalMore request = new RequestNormalMore(seniorConsultantHandler);
            // The what value 1 routes the reply to the list case of the handler.
            request.postResult(GetConsults, this, null, maps, 1);
        }
    }
    //更改tab的显示内容
    private void onRefresh(View view, String showText) {
        // Closes any open dropdown before the tab title is updated.
        expandtab_senior_consultant.onPressBack();
        int position = getPositon(view);
        // The position is -1 when the view is not one of the five tabs; the title is rewritten
        // only when it differs.
        if (position >= 0 && !expandtab_senior_consultant.getTitle(position).equals(showText)) {
            expandtab_senior_consultant.setTitle(showText, position);
        }
    }
    /**
     * Matches by reference, so only the exact view instances added in getExpandView are found.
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
        // Back first closes an open dropdown; only when onPressBack returns false does the
        // activity finish.
        if(!expandtab_senior_consultant.onPressBack()) {
            finish();
        }
    }
}

/*
 * Searches consultants by keyword. The points extra, default 1, picks the free search:
 * GetQueryConsultsTwo with freeList and FreeConsultationAdapter. Any other value picks GetConsults
 * with seniorList and AllSeniorAdapter. Nothing loads until the user taps search or pulls the
 * list. getData posts fixed filters plus the stored keyword and page. queryHandler copies each
 * result object field by field into the matching bean, replacing the list on page 1 and appending
 * otherwise. It then refreshes the adapter and shows the empty notice when the list has no rows.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.AllSeniorAdapter;
import com.example.administrator.community.Adapter.FreeConsultationAdapter;
import com.example.administrator.community.Bean.FreeConsultationInfo;
import com.example.administrator.community.Bean.SeniorInfo;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索咨询师：points 1 搜免费咨询师，0 搜高级咨询师
 */
public class QueryConsultingActivity extends Activity {
    private ImageView query_consulting_return;
    private EditText query_consulting_edit;
    private TextView query_consulting_search;
    private TextView query_consulting_empty;
    private PullToRefreshListView query_consulting_list;
    /**
     * Read once in onCreate; getData, the handler and the adapter setup all branch on it the same
     * way, so only one adapter is ever created.
     */
    private int points;
    private List<FreeConsultationInfo> freeList = new ArrayList<FreeConsultationInfo>();
    private List<SeniorInfo> seniorList = new ArrayList<SeniorInfo>();
    private FreeConsultationAdapter freeConsultationAdapter;
    private AllSeniorAdapter allSeniorAdapter;
    /**
     * Endpoint used when points is 1.
     */
    private String GetQueryConsultsTwo = "api/Advisory/GetQueryConsultsTwo";
    /**
     * Endpoint used for any other points value.
     */
    private String GetConsults = "api/Advisory/GetConsults";
    /**
     * Captured only when search is tapped; pulls reuse it, so edited text has no effect until
     * search is tapped again.
     */
    private String keyword = "";
    private int page = 1;
    /**
     * Rows asked for per page, sent as pagesize.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_consulting);
        points = getIntent().getIntExtra("points", 1);
        query_consulting_return = (ImageView) findViewById(R.id.query_consulting_return);
        query_consulting_edit = (EditText) findViewById(R.id.query_consulting_edit);
        query_consulting_search = (TextView) findViewById(R.id.query_consulting_search);
        query_consulting_empty = (TextView) findViewById(R.id.query_consulting_empty);
        query_consulting_list = (PullToRefreshListView) findViewById(R.id.query_consulting_list);

        query_consulting_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        query_consulting_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so spaces alone search with an empty keyword; page resets so the
                // results replace the old list.
                keyword = query_consulting_edit.getText().toString().trim();
                page = 1;
                getData();
            }
        });

        query_consulting_list.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(query_consulting_list);
        if (points == 1) {
            freeConsultationAdapter = new FreeConsultationAdapter(this, freeList);
            query_consulting_list.setAdapter(freeConsultationAdapter);
        } else {
            allSeniorAdapter = new AllSeniorAdapter(this, seniorList);
            query_consulting_list.setAdapter(allSeniorAdapter);
        }
        query_consulting_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after a search, two pull-ups request pageindex 3.
                page++;
                getData();
            }
        });
    }

    /**
     * 与列表页相同的参数，只带上输入的关键字
     */
    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // Ends the refresh animation even though no request is sent.
            query_consulting_list.onRefreshComplete();
        } else {
            // Hashtable rejects null values; keyword is always a string here because it starts as
            // "" and comes from trim.
            Map<String, String> map = new Hashtable<String, String>();
            // Fixed filters: no category, and 0 for city, recommend, organization and price order.
            map.put("categoryId", "");
            map.put("cityId", "0");
            map.put("recommend", "0");
            map.put("organization", "0");
            map.put("priceOrder", "0");
            map.put("keyWord", keyword);
            map.put("pageindex", page + "");
            map.put("pagesize", pageSize + "");
            new RequestNormalMore(queryHandler);
            // Both endpoints get the same map; only the path differs, chosen by points.
            RequestNormalMore.postResult(points == 1 ? GetQueryConsultsTwo : GetConsults, this, null, map, 1);
        }
    }

    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // The success flag is not read. A reply without "result" throws
                        // JSONException, which skips straight to onRefreshComplete.
                        JSONArray jsonArray = new JSONObject((String) msg.obj).getJSONArray("result");
                        // Both lists are cleared on page 1, although only the one chosen by points
                        // is shown.
                        if (page == 1) {
                            freeList.clear();
                            seniorList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each field uses getString, which turns numbers into text and throws
                            // on a missing key. Rows added before the throw stay in the list, but
                            // the adapter refresh and empty-notice update below are skipped.
                            if (points == 1) {
                                FreeConsultationInfo info = new FreeConsultationInfo();
                                info.setIsFree(object.getString("isFree"));
                                info.setId(object.getString("id"));
                                info.setFace(object.getString("face"));
                                info.setNickName(object.getString("nickName"));
                                info.setSex(object.getString("sex"));
                                info.setCategoryName(object.getString("categoryName"));
                                info.setPraiseRate(object.getString("praiseRate"));
                                info.setOrderNum(object.getString("orderNum"));
                                info.setAge(object.getString("age"));
                                info.setBlood(object.getString("blood"));
                                info.setConstellation(object.getString("constellation"));
                                info.setUsertype(object.getString("usertype"));
                                info.setGradeName(object.getString("gradeName"));
                                info.setStatus(object.getString("status"));
                                info.setCityId(object.getString("cityId"));
                                info.setCityName(object.getString("cityName"));
                                info.setGraphicPrice(object.getString("graphicPrice"));
                                info.setCommentNum(object.getString("commentNum"));
                                freeList.add(info);
                            } else {
                                // Same field mapping as the free branch, into a SeniorInfo.
                                SeniorInfo info = new SeniorInfo();
                                info.setIsFree(object.getString("isFree"));
                                info.setId(object.getString("id"));
                                info.setFace(object.getString("face"));
                                info.setNickName(object.getString("nickName"));
                                info.setSex(object.getString("sex"));
                                info.setCategoryName(object.getString("categoryName"));
                                info.setPraiseRate(object.getString("praiseRate"));
                                info.setOrderNum(object.getString("orderNum"));
                                info.setAge(object.getString("age"));
                                info.setBlood(object.getString("blood"));
                                info.setConstellation(object.getString("constellation"));
                                info.setUsertype(object.getString("usertype"));
                                info.setGradeName(object.getString("gradeName"));
                                info.setStatus(object.getString("status"));
                                info.setCityId(object.getString("cityId"));
                                info.setCityName(object.getString("cityName"));
                                info.setGraphicPrice(object.getString("graphicPrice"));
                                info.setCommentNum(object.getString("commentNum"));
                                seniorList.add(info);
                            }
                        }
                        if (points == 1) {
                            freeConsultationAdapter.notifyDataSetChanged();
                        } else {
                            allSeniorAdapter.notifyDataSetChanged();
                        }
                        // Tested on the whole accumulated list, so the notice appears only when,
                        // for example, page 1 returns no rows, not when a later page is empty.
                        boolean empty = points == 1 ? freeList.isEmpty() : seniorList.isEmpty();
                        query_consulting_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing succeeded or threw, so the pull indicator always stops
                    // once a reply arrives.
                    query_consulting_list.onRefreshComplete();
                    break;
            }
        }
    };
}

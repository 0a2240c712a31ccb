/*
 * Lists recommended articles in pages of 20, filtered by two tabs: an article category loaded from
 * the server and a fixed author group. typeId and rightID hold the current filter ids and page
 * holds the current page, and each list request reads all three. Changing a tab resets to page 1,
 * pulling down reloads page 1 and pulling up asks for the next page; readHandler clears mList on
 * page 1 and appends otherwise. Category names and ids arrive through moreHandler into two
 * parallel lists that are shared with the left tab.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.community.Adapter.RecommenReadAdapter;
import com.example.administrator.community.Bean.PsyTestTypeVO;
import com.example.administrator.community.Bean.RecommenReadVO;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.example.administrator.community.View.ExView.ViewRight;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendReadActivity extends Activity {

    private LoadingDialog dialog;
    private Gson gson = new Gson();
    private PullToRefreshListView mListView;
    private RecommenReadAdapter recommenReadAdapter;

    private ExpandTabView expandTabView;
    private ViewLeft viewLeft;
    private ViewRight viewRight;
    /**
     * Current category filter id; "0" is the 全部 entry that moreHandler puts first.
     */
    private String typeId = "0";
    /**
     * Author-group labels and their ids are parallel lists: the label at index i maps to the id at
     * i, so 咨询师 at index 3 gives "3".
     */
    private List<String> rightList = new ArrayList<String>(Arrays.asList("全部","专家专栏","普通用户","咨询师"));
    private List<String> rightListid = new ArrayList<String>(Arrays.asList("0","1","2","3"));
    /**
     * Current author-group filter id, starting at "0" for 全部.
     */
    private String rightID = "0";
    /**
     * Tab views in tab order; a view's index here is its tab position, 0 for category and 1 for
     * author group.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Parallel category names and ids, empty until the type reply arrives; these same list objects
     * are handed to ViewLeft before they are filled.
     */
    private List<String> typeNames = new ArrayList<String>();
    private List<String> typeIds = new ArrayList<String>();
    private List<RecommenReadVO> mList = new ArrayList<RecommenReadVO>();
    private String GetRecommendArticlesByWhere="api/Article/GetRecommendArticlesByWhere";
    /**
     * 1-based page index, sent as pageIndex.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_read);
        dialog = new LoadingDialog(this);
        initView();
        findViewById(R.id.search_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RecommendReadActivity.this,RecommendSearchActivity.class));
            }
        });
        getTypeList();
        getExpandView();
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first page is requested before implementList sets the adapter; readHandler uses that
        // adapter, so this relies on the reply being handled as a later message, after onCreate
        // returns.
        getDataList();
        implementList();
    }

    private void initView(){
        mListView = (PullToRefreshListView)findViewById(R.id.list);
        expandTabView = (ExpandTabView)findViewById(R.id.etab);
    }

    private void getTypeList(){
        new RequestNormalMore(moreHandler);
        RequestNormalMore.getResult("api/Article/GetArticleType",this,null,2);
    }

    private void implementList(){
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListView);
        recommenReadAdapter = new RecommenReadAdapter(this,mList);
        mListView.setAdapter(recommenReadAdapter);
        // Pull down restarts at page 1, which makes readHandler replace the list; pull up moves on
        // one page, so after pages 1 and 2 the next request asks for 3 and its rows are appended.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=page+1;
                getDataList();
            }
        });
    }

    private void getExpandView(){
        viewLeft = new ViewLeft(this, typeNames,typeIds);
        viewRight = new ViewRight(this, rightList, rightListid);

        //add to the view array
        mViewArray.add(viewLeft);
        mViewArray.add(viewRight);

        //init expandTabView
        ArrayList<String> mTextArray = new ArrayList<String>();
        // Starting titles; onRefresh compares the current title with a picked label to decide
        // whether the filter changed.
        mTextArray.add("分类");
        mTextArray.add("全部");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(mTextArray.get(0), 0);
        expandTabView.setTitle(mTextArray.get(1), 1);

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
    }

    /**
     * Closes the open tab and, if the picked label differs from that tab's title, makes it the
     * title and maps it back to its id through the parallel lists, e.g. 普通用户 on tab 1 sets rightID
     * to "2"; indexOf takes the first match if names repeat. The list reloads from page 1 even
     * when the label is unchanged, and 100 ms later the refresh indicator is shown.
     */
    private void onRefresh(View view, String showText) {

        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            if(position==0){
                typeId=typeIds.get(typeNames.indexOf(showText));
            }else if(position==1){
                rightID = rightListid.get(rightList.indexOf(showText));
            }
        }
        page = 1;
        getDataList();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
            }
        },100);
    }

    /**
     * Finds a tab's index by identity, not equals; a view not in mViewArray gives -1, which
     * onRefresh treats as no title change.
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

        // Back first goes to the tab view; the activity finishes only when onPressBack returns
        // false.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    /**
     * Requests the current page with the current filters; keyWord is always sent empty here and
     * each page asks for up to 20 articles.
     */
    private void getDataList(){
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // A pull ends here, and a pull-up's page is given back so that page is asked for again.
            mListView.onRefreshComplete();
            if (page > 1) page--;
        } else {
            // The last argument, 1, matches readHandler's only case.
            new RequestTokenMore(readHandler);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("queryType", rightID);
            map.put("keyWord","");
            map.put("typeId", typeId);
            map.put("pageIndex",""+page);
            map.put("pageSize","20");
            RequestTokenMore.postResult(GetRecommendArticlesByWhere, this, null,map,1);
        }
    }

    private Handler readHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean success = jsonObject.getBoolean("success");
                        if(success){
                            // Page 1 replaces the list, which covers pull-down and filter changes;
                            // later pages append to it.
                            if(page==1){
                                mList.clear();
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if(jsonArray.length()>0){
                                for(int i=0;i<jsonArray.length();i++){
                                    // Every field is read with a strict getter, so a missing key
                                    // throws JSONException, ending the loop and skipping the
                                    // adapter notification while keeping the rows already added.
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    RecommenReadVO bean = new RecommenReadVO();
                                    bean.setId(jo.getInt("id"));
                                    bean.setUserId(jo.getInt("userId"));
                                    bean.setTypeId(jo.getInt("typeId"));
                                    bean.setTitle(jo.getString("title"));
                                    bean.setSummary(jo.getString("summary"));
                                    bean.setContent(jo.getString("content"));
                                    bean.setIsShortSententce(jo.getBoolean("isShortSententce"));
                                    bean.setIsRecommend(jo.getBoolean("isRecommend"));
                                    bean.setIsVideo(jo.getBoolean("isVideo"));
                                    bean.setLikeNumber(jo.getInt("likeNumber"));
                                    bean.setHits(jo.getInt("hits"));
                                    bean.setImageUrl(jo.getString("imageUrl"));
                                    bean.setCreatedDate(jo.getString("createdDate"));
                                    mList.add(bean);
                                }
                            }
                            recommenReadAdapter.notifyDataSetChanged();
                        }else{
                            WinToast.toast(RecommendReadActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ends the pull indicator after every reply, whether it succeeded, failed or
                    // held bad JSON, because it sits outside the try.
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };

    private Handler moreHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Category reply: on success with entries, a 全部 entry with id "0" goes first, then
                // each server type in order, keeping names and ids index-aligned; an empty result
                // adds nothing and only shows a toast.
                case 2:
                    String result = (String) msg.obj;
                    PsyTestTypeVO psyTestTypeVO = gson.fromJson(result, PsyTestTypeVO.class);
                    if(psyTestTypeVO.success.equals("true")){
                        if(psyTestTypeVO.result.size()==0){
                            WinToast.toast(RecommendReadActivity.this, "未获取到数据...");
                        }else{
                            typeIds.add("0");
                            typeNames.add("全部");
                            for(int i=0;i<psyTestTypeVO.result.size();i++){
                                typeIds.add(psyTestTypeVO.result.get(i).id);
                                typeNames.add(psyTestTypeVO.result.get(i).typeName);
                            }
                        }
                    }else{
                        WinToast.toast(RecommendReadActivity.this,psyTestTypeVO.msg);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}

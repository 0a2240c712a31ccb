/*
 * Shows a paged list of the people registered for one course, whose id comes from the intent's id
 * extra, or 0 if that is absent. Pull-down reloads page 1 and pull-up asks for the next page. Both
 * go through getData, which sends the request through RequestTokenMore with 20 items per page.
 * Replies come back to roHandler, which parses each entry by hand into a RegistrationOfficerVO,
 * replaces the list on page 1 or appends to it otherwise, and stops the refresh indicator.
 * pageIndex is the state shared between the gestures, getData and the handler.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.community.Adapter.RegistrationOfficerAdapter;
import com.example.administrator.community.Bean.RegistrationOfficerVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名专员信息
 */
public class RegistrationOfficerActivity extends Activity{

    private LinearLayout mLlRegit;
    private PullToRefreshListView mListAllRegistrationOfficer;
    private RegistrationOfficerAdapter registrationOfficerAdapter;
    private String GetCourseUserById="api/Course/GetCourseUserById?courseId=";
    private List<RegistrationOfficerVO> list=new ArrayList<>();
    private int id;
    /**
     * 1-based number of the page being requested; the handler clears the list only when it is 1.
     */
    private int pageIndex=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_officer);

        id=getIntent().getIntExtra("id",0);
        initView();
        implementList();
    }

    private void initView(){
        mLlRegit= (LinearLayout) findViewById(R.id.ll_regit);
        mListAllRegistrationOfficer= (PullToRefreshListView) findViewById(R.id.list_all_registration_officer);
        mLlRegit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getData(){
        if (!ActivityUtil.isNetWorkAvailable(RegistrationOfficerActivity.this)) {
            WinToast.toast(RegistrationOfficerActivity.this, R.string.network_error_info);
            mListAllRegistrationOfficer.onRefreshComplete();
            // Undoes a pull-up increment so the next pull-up asks for the same page again; page 1
            // is left as it is.
            if (pageIndex > 1) pageIndex--;
        }else {
            new RequestTokenMore(roHandler);
            // For example, id 5 on the second page requests courseId=5&pagesize=20&pageindex=2.
            RequestTokenMore.getResult(GetCourseUserById+id+"&pagesize=20&pageindex="+pageIndex,RegistrationOfficerActivity.this,null,0);
        }
    }

    /**
     * Only messages with what 0 are handled, and their obj is taken to be the JSON reply string.
     */
    private Handler roHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String json= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        if(jsonObject.getBoolean("success")){
                            // A first-page reply replaces the list; later pages are appended after
                            // the existing items.
                            if(pageIndex==1){
                                list.clear();
                            }
                            JSONArray array=jsonObject.getJSONArray("result");
                            if(array.length()>0){
                                for (int i=0;i<array.length();i++){
                                    JSONObject object=array.getJSONObject(i);
                                    RegistrationOfficerVO bean=new RegistrationOfficerVO();
                                    // getInt and getString throw JSONException when a field is
                                    // missing, so one bad entry stops the loop. Earlier entries
                                    // stay added and the adapter is not notified.
                                    bean.setId(object.getInt("id"));
                                    bean.setFace(object.getString("face"));
                                    bean.setNickName(object.getString("nickName"));
                                    bean.setCreatedDate(object.getString("createdDate"));
                                    list.add(bean);
                                }
                            }
                            registrationOfficerAdapter.notifyDataSetChanged();
                        }else{
                            WinToast.toast(RegistrationOfficerActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called after a parse error too, so the refresh indicator always stops; with
                    // no network getData stops it instead.
                    mListAllRegistrationOfficer.onRefreshComplete();
                    break;
            }
        }
    };

    private void implementList(){
        // BOTH enables the pull-down and pull-up gestures handled by the listener below.
        mListAllRegistrationOfficer.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListAllRegistrationOfficer);
        // The adapter is created here rather than in initView, and it must exist before roHandler
        // can receive a reply.
        registrationOfficerAdapter=new RegistrationOfficerAdapter(this,list);
        mListAllRegistrationOfficer.setAdapter(registrationOfficerAdapter);
        mListAllRegistrationOfficer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex=1;
                getData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                getData();
            }
        });
        // Triggers the first load: shortly after setup the list is put into refreshing state,
        // which runs the pull-down path and so loads page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAllRegistrationOfficer.setRefreshing();
            }
        }, 100);
    }


}

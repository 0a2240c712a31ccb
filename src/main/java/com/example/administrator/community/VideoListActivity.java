/*
 * Shows a paged video list in a pull-to-refresh list, either for an EAP item or for a course, as
 * chosen by the "type" extra, with the id taken from the "eapid" extra. getDataList requests the
 * current page through RequestTokenMore, and eapvidHandler handles the replies under code 1 for
 * EAP and code 2 for courses. The handler parses the JSON, replaces or appends items, and ends the
 * refresh in both cases. Pulling down reloads page 1, and pulling up asks for the next page, 20
 * items at a time.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.CourseVideoAdapter;
import com.example.administrator.community.Adapter.EAPVideoAdapter;
import com.example.administrator.community.Bean.CourseVideoVO;
import com.example.administrator.community.Bean.EAPVideoVO;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.google.gson.Gson;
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

public class VideoListActivity extends Activity implements View.OnClickListener {
    /**
     * Backing list of the EAP adapter, shared by reference; it is cleared only when a non-empty
     * page 1 arrives.
     */
    private List<EAPVideoVO.EAPVideoMessage> mList = new ArrayList<EAPVideoVO.EAPVideoMessage>();
    private EAPVideoAdapter eapVideoAdapter;
    private EAPVideoVO eapVideoVO;
    private PullToRefreshListView eap_video_list;
    private String eapid;
    private String url = "api/EAP/GetGetEapVideo";
    private String GetCourseVideos="api/Course/GetCourseVideos/";
    private ImageView emp_video_return;
    private List<EAPVideoVO.EAPVideoMessage> listDan;
    private TextView mTvTitle;
    private int type;  //0是eap视频   1是课程视频
    /**
     * A 1-based index sent as pageindex: pull-down resets it to 1 and pull-up raises it by one.
     */
    private int page = 1;
   private List<CourseVideoVO> courseVideoList = new ArrayList<CourseVideoVO>();
   private CourseVideoAdapter courseVideoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empvideo);
        eapid = getIntent().getStringExtra("eapid");
        // Without the extra, type falls back to 0.
        type = getIntent().getIntExtra("type",0);
        initView();
        // The first request goes out here, before implementList creates the adapters that the
        // handler notifies.
        getDataList();
        implementList();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        eap_video_list = (PullToRefreshListView) findViewById(R.id.eap_video_list);
        emp_video_return = (ImageView) findViewById(R.id.emp_video_return);
        emp_video_return.setOnClickListener(this);
        if (type == 0){
            mTvTitle.setText(R.string.emp_video);
        } else {
            mTvTitle.setText("课程视频");
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener, so any click here closes
        // the screen.
        finish();
    }

    private void implementList() {
        // Mode BOTH enables pull-down and pull-up, so both callbacks below can fire.
        eap_video_list.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(eap_video_list);
        if (type == 0){
            eapVideoAdapter = new EAPVideoAdapter(this, mList);
            eap_video_list.setAdapter(eapVideoAdapter);
        }else {
            courseVideoAdapter = new CourseVideoAdapter(this,courseVideoList);
            eap_video_list.setAdapter(courseVideoAdapter);
        }
        eap_video_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Page 1 makes the handler clear the list before it adds the reply.
                        page=1;
                        getDataList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = page + 1;
                        getDataList();

                    }
                });

        // 进入界面就刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                eap_video_list.setRefreshing();
            }
        }, 100);
    }

    private void getDataList() {

        // When the network is down, only a toast is shown, no request is sent, a pull ends and a
        // pull-up's page is given back.
        if (!ActivityUtil.isNetWorkAvailable(this)){
            WinToast.toast(this,R.string.network_error_info);
            eap_video_list.onRefreshComplete();
            if (page > 1) page--;
        }else if(type == 0) {
            new RequestTokenMore(eapvidHandler);
            // With eapid "7" and page 2 this requests
            // api/EAP/GetGetEapVideo?eapid=7&pageindex=2&pagesize=20; the final 1 matches the
            // handler case that parses EAP replies.
            RequestTokenMore.getResult(url+"?eapid="+eapid+"&pageindex="+page+"&pagesize=20",this  , null, 1);
        }else{
            new RequestTokenMore(eapvidHandler);
            // Here the id goes into the path, so eapid "7" and page 2 give
            // api/Course/GetCourseVideos/7?&pageindex=2&pagesize=20, and the final 2 matches the
            // course case.
            RequestTokenMore.getResult(GetCourseVideos+eapid+"?&pageindex="+page+"&pagesize=20"   , this  , null, 2);
        }
    }

    private Handler eapvidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    eapVideoVO = gson.fromJson(json, EAPVideoVO.class);
                    // The whole reply is mapped to EAPVideoVO at once; an empty result leaves the
                    // list untouched, even on page 1.
                    if (eapVideoVO.result.size() != 0) {
                        if (page == 1) {
                            mList.clear();
                        }
                        listDan = new ArrayList<EAPVideoVO.EAPVideoMessage>();
                        listDan.addAll(eapVideoVO.result);
                        mList.addAll(listDan);
                        eapVideoAdapter.notifyDataSetChanged();
                    }
                    // The pull ends whether or not any items arrived.
                    eap_video_list.onRefreshComplete();
                      break;
                case 2:
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        // When the success flag is false, the msg field is shown as a toast and
                        // the list is not changed.
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 clears the list as soon as success is true, before the result
                            // array is checked.
                            if (page ==1){
                                courseVideoList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            if(result.length()>0){
                                for (int i = 0;i<result.length();i++){
                                    // Each element is read back as a JSON string and mapped with
                                    // Gson to one CourseVideoVO.
                                    String object = result.getString(i);
                                    Gson g = new Gson();
                                    CourseVideoVO bean = g.fromJson(object,CourseVideoVO.class);
                                    courseVideoList.add(bean);
                                }
                                courseVideoAdapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(VideoListActivity.this, jsonObject.getString("msg"));

                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the pull is still ended below.
                        e.printStackTrace();
                    }
                    eap_video_list.onRefreshComplete();
                    break;
            }
        }
    };

}

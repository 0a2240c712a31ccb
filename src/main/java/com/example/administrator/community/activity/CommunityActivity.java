/*
 * Shows the social page: a tab strip and pager with two fixed tabs ("全部" all, "热门" hot), followed
 * by one tab per topic tag fetched from the server. onCreate binds the views and listeners, then
 * initData requests the tag list. mHandler case 1 parses the response into topicLabelVO and builds
 * the pager from it. The post button opens IssueActivity for a logged-in user and LoginActivity
 * otherwise.
 */
package com.example.administrator.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.administrator.community.Bean.TopicLabelVO;
import com.example.administrator.community.Fragment.AllTopicFragment;
import com.example.administrator.community.Fragment.EmotionFragment;
import com.example.administrator.community.Fragment.ListFragment;
import com.example.administrator.community.FragmentAdapter;
import com.example.administrator.community.IssueActivity;
import com.example.administrator.community.R;
import com.google.gson.Gson;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

/**
 * 社交页
 */
public class CommunityActivity extends FragmentActivity {

    private TabLayout mTabLayout;

    private ViewPager mViewPager;
    private LinearLayout ll_topic,mLlRegit;
    private LoadingDialog mDialog;

    /**
     * Relative path of the topic tag list request.
     */
    private String url = "/api/Topic/GetTopicTagList";

    private TopicLabelVO topicLabelVO;
    /**
     * Tag ids in server order; each ListFragment gets the whole list along with its own index.
     */
    private List<String> contentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mLlRegit  = (LinearLayout)findViewById(R.id.ll_regit);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        ll_topic  = (LinearLayout)findViewById(R.id. ll_topic);
    }
    private void initListener() {
        mLlRegit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored "true" under ISLOGIN counts as logged in; a missing key reads as
                // "false".
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) { // 用户已经登录
                    startActivity(new Intent(CommunityActivity.this, IssueActivity.class));
                } else {
                    startActivity(new Intent(CommunityActivity.this, LoginActivity.class));

                }
            }
        });
    }
    /**
     * With no network only a toast is shown, no request is made and mDialog is not created.
     */
    private void initData() {
        // 没有网络
        if (!ActivityUtil.isNetWorkAvailable(this)){
            WinToast.toast(this, R.string.network_error_info);
        }else {
            mDialog = new LoadingDialog(this);
            mDialog.show();
            // The handler is registered before the static getResult call, and the trailing 1
            // matches handler case 1.
            new RequestNormalMore(mHandler);
            RequestNormalMore.getResult(url,this, mDialog,1);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 获取话题列表
                    String json1 = (String) msg.obj;
                    Gson gson1 = new Gson();
                    // The raw response is parsed straight into TopicLabelVO; the pager is built
                    // only when its result list is present, otherwise the tabs stay empty.
                    topicLabelVO = gson1.fromJson(json1, TopicLabelVO.class);
                    if (topicLabelVO.result != null){
                        initViewPager();
                    }

                    break;
            }
        }
    };

    /**
     * Builds titles, ids and fragments in the same order so tab i, title i and fragment i line up;
     * e.g. tags [A, B] give titles 全部, 热门, A, B and fragments AllTopic, Emotion, List(0), List(1).
     */
    private void initViewPager() {

        List<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("热门");
        for (int i = 0;i<topicLabelVO.result.size();i++){
            titles.add(topicLabelVO.result.get(i).name);
        }
        for (int i = 0; i < titles.size(); i++) {//添加tab选项卡
           mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }
        for (int i = 0;i<topicLabelVO.result.size();i++){
            contentList.add(topicLabelVO.result.get(i).id);
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new AllTopicFragment());
        fragments.add(new EmotionFragment());
        for (int i = 0;i<topicLabelVO.result.size();i++){
            ListFragment testFm=new ListFragment();
            // Gets the full id list and its tag index i, while its tab sits at position i + 2.
            testFm= ListFragment.newInstance(contentList,i);
            fragments.add(testFm);
        }
        FragmentAdapter mFragmentAdapteradapter = new FragmentAdapter(this, getSupportFragmentManager(), fragments, titles);

        mViewPager.setAdapter(mFragmentAdapteradapter);
        //bindind mViewPager and TabLayout
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);//给Tabs设置适配器
        // Gives each tab the adapter's custom view for its position, one per title.
        for (int i = 0;i<titles.size();i++){
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(mFragmentAdapteradapter.getTabView(i));
        }
    }

}

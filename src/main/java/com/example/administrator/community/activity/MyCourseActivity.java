/*
 * Hosts two fragments in a ViewPager, a course list at index 0 and an activity list at index 1,
 * with two header buttons to switch between them. Each page has a matching indicator TextView
 * whose background marks the selected page. initView must run before initFragment, because the
 * indicator list is built from the views it finds. The page listener set afterwards recolours the
 * indicators by index through that list.
 */
package com.example.administrator.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.community.Adapter.FpAdapter;
import com.example.administrator.community.Fragment.MyActivityFragment;
import com.example.administrator.community.Fragment.MyCourseFragment;
import com.example.administrator.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心我的课程Activity
 */
public class MyCourseActivity extends FragmentActivity implements View.OnClickListener{

    private ViewPager vpFragment;
    private TextView huiyuanTextView, zixunshiTextView;
    /**
     * Index of the page whose indicator is currently highlighted, so onPageSelected can reset it;
     * it starts at 0 to match the initial page.
     */
    private int preposition = 0;/*判断回退切换*/
    private List<TextView> list;/*用来获得viewpager所对应的切换按钮*/
    private TextView yesTextView,noTextView;//我能上的课程
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        initView();
        initFragment();
        setListener();
    }

    private void initView() {
        vpFragment = (ViewPager) findViewById(R.id.vp_fragment);
        huiyuanTextView = (TextView) findViewById(R.id.regist_huiyuan);
        zixunshiTextView = (TextView) findViewById(R.id.regist_zixunshi);
        findViewById(R.id.back).setOnClickListener(this);//返回
        yesTextView= (TextView) findViewById(R.id.yes_tv);
        noTextView= (TextView) findViewById(R.id.no_tv);
    }

    private void setListener() {
        huiyuanTextView.setOnClickListener(this);
        zixunshiTextView.setOnClickListener(this);

        vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Unhighlights the previous page and highlights the new one. For example, swiping
                // from 0 to 1 gives index 0 the background colour and index 1 the wire colour.
                list.get(preposition).setBackgroundResource(R.color.background);
                list.get(i).setBackgroundResource(R.color.wire);
                preposition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initFragment() {
        list = new ArrayList<>();
        // Insertion order must match fragmentList below, since both are indexed by page position.
        list.add(yesTextView);
        list.add(noTextView);
        //创建fragmentList
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MyCourseFragment());
        fragmentList.add(new MyActivityFragment());
        //创建适配器
        FpAdapter mAdapter = new FpAdapter(getSupportFragmentManager(),fragmentList);
        //设置适配器
        vpFragment.setAdapter(mAdapter);
        vpFragment.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 返回
            case R.id.back:
                finish();
                break;
            // Both buttons set the indicator colours directly as well as moving the pager, using
            // the same mapping as onPageSelected: the first button goes to page 0 and yesTextView,
            // the second to page 1 and noTextView.
            case R.id.regist_huiyuan:
                vpFragment.setCurrentItem(0);
                yesTextView.setBackgroundResource(R.color.wire);
                noTextView.setBackgroundResource(R.color.background);
                break;
            case R.id.regist_zixunshi:
                vpFragment.setCurrentItem(1);
                yesTextView.setBackgroundResource(R.color.background);
                noTextView.setBackgroundResource(R.color.wire);
                break;
        }
    }
}

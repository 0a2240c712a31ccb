/*
 * Shows a detail panel for one course's teacher, built once from a CourseInfoVO passed in the
 * arguments under "bean". The inflated view is cached in a field and detached from any old parent
 * before being returned again.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeacherFragment extends MzhFragment {

    private View view;
    private TextView mTvTrueName, mTvEducation, mTvAptitude, mTvTraining, mTvSummary;
    private Bundle bundle;
    private CourseInfoVO bean;
    private List<String> educationList = new ArrayList<>(Arrays.asList("未选择", "初中及以下", "高中", "中技", "中专", "大专", "本科", "硕士", "MBA", "博士"));
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and reads the arguments. The bundle must carry a
        // CourseInfoVO under "bean", or initData fails on a null bean.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_teacher, container, false);
            bundle = getArguments();
            bean = (CourseInfoVO) bundle.getSerializable("bean");
            initView(view);
            initData();
        }

        // A View can have only one parent, so the cached view is removed from its previous
        // container before the fragment manager attaches it again.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }

        return view;
    }

    /**
     * Left empty: all content is filled once from the arguments in onCreateView.
     */
    @Override
    protected void mzhLoad() {

    }

    private void initView(View view) {
        mTvTrueName = (TextView) view.findViewById(R.id.tv_trueName);
        mTvEducation = (TextView) view.findViewById(R.id.tv_education);
        mTvAptitude = (TextView) view.findViewById(R.id.tv_aptitude);
        mTvTraining = (TextView) view.findViewById(R.id.tv_training);
        mTvSummary = (TextView) view.findViewById(R.id.tv_summary);
    }

    private void initData() {
        mTvTrueName.setText(bean.getNickName());
    }

}

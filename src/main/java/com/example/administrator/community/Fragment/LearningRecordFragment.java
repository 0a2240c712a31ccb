/*
 * Shows the course-learning entries held by the CourseInfoVO passed as the serializable "bean"
 * argument, making no network request. The argument must be set before the view is created,
 * because a null arguments bundle or a null bean would throw in onCreateView.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.administrator.community.Adapter.LearnRecordAdapter;
import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;

/**
 * 学习记录: the course videos the user has studied, from the "bean" argument.
 */
public class LearningRecordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_record, container, false);
        CourseInfoVO bean = (CourseInfoVO) getArguments().getSerializable("bean");
        ListView mLvLearnRecord = (ListView) view.findViewById(R.id.lv_learn_record);
        mLvLearnRecord.setAdapter(new LearnRecordAdapter(getActivity(), bean.getCourseLearnList()));
        return view;
    }
}

/*
 * Builds the consultant's menu: a cached layout whose four rows open screens through one click
 * handler keyed on view id. Each onCreateView call shows or hides a badge from the "consultnumber"
 * count in shared preferences. Tapping the appointments row resets that count to 0 and hides the
 * badge.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.community.BankpayActivity;
import com.example.administrator.community.MyWithDrawalsActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserAppointmentListActivity;
import com.example.administrator.community.activity.CourseManagementActivity;

import io.rong.app.DemoContext;

public class ZixunshiFragment extends Fragment implements View.OnClickListener{
    private View view;
    private TextView mDeNumZixunshi;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view = inflater.inflate(R.layout.zixunshi_fragment_layout,
                    container,false);
            // Listeners are attached only when the view is first inflated; the cached view keeps
            // them on later calls.
            view.findViewById(R.id.user_yuyue).setOnClickListener(this);
            view.findViewById(R.id.my_yinhangka).setOnClickListener(this);
            view.findViewById(R.id.my_tixian).setOnClickListener(this);
            view.findViewById(R.id.course_management).setOnClickListener(this);
        }
        // Looked up on every call, which is harmless since the cached view always returns the same
        // TextView; the count is reread so the badge reflects the latest stored value.
        mDeNumZixunshi = (TextView) view.findViewById(R.id.de_num_zixunshi);
        int number = DemoContext.getInstance().getSharedPreferences().getInt("consultnumber",0);
        if(number>0){
            mDeNumZixunshi.setVisibility(View.VISIBLE);
            mDeNumZixunshi.setText("" + number);
        }else{
            mDeNumZixunshi.setVisibility(View.GONE);
        }

        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_yuyue:
                // Zeroes the count with apply and hides the badge at once, so it disappears before
                // the appointment list opens.
                SharedPreferences settings = DemoContext.getInstance().getSharedPreferences();
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("consultnumber",0);
                editor.apply();
                mDeNumZixunshi.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), UserAppointmentListActivity.class));
                break;
            case R.id.my_yinhangka:
                startActivity(new Intent(getActivity(), BankpayActivity.class));
                break;
            case R.id.my_tixian:
                startActivity(new Intent(getActivity(), MyWithDrawalsActivity.class));
                break;
            // Clicks from any other id fall through the switch and do nothing.
            case R.id.course_management://课程管理
                startActivity(new Intent(getActivity(), CourseManagementActivity.class));
                break;
        }

    }
}

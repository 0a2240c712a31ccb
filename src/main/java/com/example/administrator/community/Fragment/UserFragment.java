/*
 * Builds the user's personal menu: a layout of clickable rows, inflated once and cached, each
 * opening a screen through one shared click handler keyed on view id. Every onCreateView call
 * rereads shared preferences to hide the consultant-application row for user type "1" and to show
 * or hide the appointment badge from the stored "number" count. Tapping the appointments row
 * resets that count to 0 and hides the badge. Applying as a consultant is blocked until a phone
 * number is stored.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.AccountbalanceActivity;
import com.example.administrator.community.AccountsecurityActivity;
import com.example.administrator.community.MyAgreementActivity;
import com.example.administrator.community.MyAppointmentListActivity;
import com.example.administrator.community.MyCollectionListActivity;
import com.example.administrator.community.MyConsumptionListActivity;
import com.example.administrator.community.MyQuestionListActivity;
import com.example.administrator.community.MyTestListActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.RechargeActivity;
import com.example.administrator.community.SetActivity;
import com.example.administrator.community.activity.MyCourseActivity;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.WinToast;

public class UserFragment extends Fragment implements View.OnClickListener{
    private LinearLayout yuyue;
    private LinearLayout tiwen_jilu;
    private LinearLayout soucang;
    private LinearLayout ceshi;
    private LinearLayout yue;
    private LinearLayout chongzhi;
    private LinearLayout anquan;
    private LinearLayout xiaofei_jilu;
    private LinearLayout shezhi;
    private LinearLayout shenqing_zixunshi;
    private LinearLayout mLlMyCourse;
    private TextView mDeNumMy;

    private View view;


    /**
     * The view and the row fields are created only on the first call; later calls reuse them but
     * still refresh the preference-driven parts below.
     */
    @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view = inflater.inflate(R.layout.user_fragment_layout,
                    container,false);
            initView(view);
            initListener();
        }
        // A missing USER_TYPE reads as "", so only an explicit "1" hides the row. Nothing here
        // makes it visible again, so on the cached view it stays hidden once hidden.
        if(DemoContext.getInstance().getSharedPreferences().getString("USER_TYPE", "").equals("1")){
            shenqing_zixunshi.setVisibility(View.GONE);

        }
        // The badge shows only for a positive count; 0, a missing key or a negative value hides
        // it.
        int number = DemoContext.getInstance().getSharedPreferences().getInt("number",0);
        if(number>0){
            mDeNumMy.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into text; passing the int alone to setText
            // would treat it as a string resource id.
            mDeNumMy.setText(""+number);
        }else{
            mDeNumMy.setVisibility(View.GONE);
        }



            // The cached view may still be attached to the container from an earlier call, and a
            // View cannot have two parents.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
            return view;
        }


    /**
     * Runs once per cached view, so the fields stay bound to that one layout for the fragment's
     * lifetime.
     */
    private void initView(View view) {



        yuyue= (LinearLayout)view.findViewById(R.id.ll_my_yuyue);
        tiwen_jilu= (LinearLayout) view.findViewById(R.id.ll_my_tiwen_jilu);
        soucang= (LinearLayout) view.findViewById(R.id.ll_my_soucang);
        ceshi= (LinearLayout) view.findViewById(R.id.ll_my_ceshi);
        yue= (LinearLayout) view.findViewById(R.id.ll_my_yue);
        chongzhi= (LinearLayout) view.findViewById(R.id.ll_my_chongzhi);
        anquan= (LinearLayout) view.findViewById(R.id.ll_my_anquan);
        xiaofei_jilu= (LinearLayout) view.findViewById(R.id.ll_my_xiaofei_jilu);
        shezhi= (LinearLayout) view.findViewById(R.id.ll_my_shezhi);
        shenqing_zixunshi= (LinearLayout) view.findViewById(R.id.ll_my_shenqing_zixunshi);
        mLlMyCourse = (LinearLayout) view.findViewById(R.id.ll_my_course);
        mDeNumMy = (TextView) view.findViewById(R.id.de_num_my);
    }
    /**
     * All eleven rows share this fragment as listener, so onClick tells them apart by id; initView
     * must run first or these fields are null.
     */
    private void initListener() {
        yuyue.setOnClickListener(this);
        tiwen_jilu.setOnClickListener(this);
        soucang.setOnClickListener(this);
        ceshi.setOnClickListener(this);
        yue.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        anquan.setOnClickListener(this);
        xiaofei_jilu.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        shenqing_zixunshi.setOnClickListener(this);
        mLlMyCourse.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        SharedPreferences settings;
        switch (v.getId()){
            // The count is zeroed with apply, which writes in the background, and the badge is
            // hidden right away rather than waiting for the next onCreateView.
            case R.id.ll_my_yuyue:
                settings = DemoContext.getInstance().getSharedPreferences();
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("number",0);
                editor.apply();
                mDeNumMy.setVisibility(View.GONE);
                Intent intentYuyue = new Intent(getActivity(), MyAppointmentListActivity.class);
                startActivity(intentYuyue);
                break;
            case R.id.ll_my_tiwen_jilu:
                Intent intentTiwen = new Intent(getActivity(), MyQuestionListActivity.class);
                // Passes the stored user id as an extra, or "" when none is stored.
                intentTiwen.putExtra("userid",DemoContext.getInstance().getSharedPreferences().getString("USERID",""));
                startActivity(intentTiwen);
                break;
            case R.id.ll_my_soucang:
                Intent intentSoucang = new Intent(getActivity(), MyCollectionListActivity.class);
                startActivity(intentSoucang);
                break;
            case R.id.ll_my_ceshi:
                Intent intentCeshi = new Intent(getActivity(), MyTestListActivity.class);
                startActivity(intentCeshi);
                break;
            case R.id.ll_my_course:
                startActivity(new Intent(getActivity(), MyCourseActivity.class));
                break;
            case R.id.ll_my_yue:
                startActivity(new Intent(getActivity(), AccountbalanceActivity.class));
                break;
            case R.id.ll_my_chongzhi:
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;
            case R.id.ll_my_anquan:
                startActivity(new Intent(getActivity(), AccountsecurityActivity.class));
                break;
            case R.id.ll_my_xiaofei_jilu:
                Intent intentXiaofei = new Intent(getActivity(), MyConsumptionListActivity.class);
                // The consumption list is opened with type "1" as an extra.
                intentXiaofei.putExtra("type","1");
                startActivity(intentXiaofei);
                break;
            case R.id.ll_my_shezhi:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.ll_my_shenqing_zixunshi:
                // getString returns "" for a missing key, so an unset phone also shows the toast
                // instead of opening MyAgreementActivity.
                if(DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE", "").equals("") || DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE", "") == null){
                    WinToast.toast(getActivity(),"请先在修改资料中绑定手机号");
                }else{
                    Intent intentShenqing = new Intent(getActivity(), MyAgreementActivity.class);
                    startActivity(intentShenqing);
                }
                break;
            default:
                break;
        }

    }
}

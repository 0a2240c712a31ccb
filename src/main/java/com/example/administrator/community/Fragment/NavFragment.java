/*
 * Shows a draggable grid of feature tiles and sends each tap to a screen. The tile lists come from
 * AppManage over the app-wide SQL helper. The user list fills the grid and is indexed by tap
 * position; the other list is only handed to DragAdapter. onCreateView, onResume and changeData
 * each build a fresh adapter from freshly assigned lists. While isMove is set, taps do not
 * navigate; tapping the last tile, or pausing the fragment, runs changeData to write both lists
 * back and then stops the grid's edit mode.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.example.administrator.community.ArroundActivity;
import com.example.administrator.community.AskQuestionsActivity;
import com.example.administrator.community.ConsultancyActivity;
import com.example.administrator.community.ConsultingTheAuctionActivity;
import com.example.administrator.community.EAPDetailsActivity;
import com.example.administrator.community.ExpertsColumnActivity;
import com.example.administrator.community.FreeConsultationActivity;
import com.example.administrator.community.NewsCenterActivity;
import com.example.administrator.community.PsychologicalTestActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.RecommendReadActivity;
import com.example.administrator.community.SeniorConsultantActivity;
import com.example.administrator.community.View.draggridview.activity.DIYMenuActivity;
import com.example.administrator.community.View.draggridview.adapter.DragAdapter;
import com.example.administrator.community.View.draggridview.bean.App;
import com.example.administrator.community.View.draggridview.bean.AppManage;
import com.example.administrator.community.View.draggridview.view.DragGrid;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;

import java.util.ArrayList;

public class NavFragment extends Fragment {
    DragGrid nav_gv;
    DragAdapter dragAdapter;
    /**
     * These flags are static, so every instance of this fragment and any other class in the
     * process share one value that outlives the fragment. Here isDelete makes changeData reload
     * from the store before saving, isMove suppresses navigation, and isItemShake is only ever set
     * to false, in onDestroy.
     */
    public static boolean isDelete = false;
    public static boolean isMove = false;
    public static boolean isItemShake = false;

    /**
     * Grid positions index into appsList, so it must be the list the current adapter was built
     * from; every rebuild reassigns the lists and creates the adapter together.
     */
    private ArrayList<App> appsList;
    private ArrayList<App> otherAppList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_fragment, container, false);

        findView(view);


        appsList = new ArrayList<App>();
        // Both lists are read from the store on each creation, so the grid reflects whatever was
        // last saved, for example by changeData in onPause.
        appsList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getUserChannel();
        otherAppList = new ArrayList<App>();
        otherAppList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getOtherChannel();
        dragAdapter = new DragAdapter(getActivity(), appsList,otherAppList);
        nav_gv.setAdapter(dragAdapter);
        nav_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isMove) {// 如果是在编辑状态不能点击条目
                    if (appsList.get(position).getId() == 13) {// 添加频道图标

                        Intent intent = new Intent(getActivity(),
                                DIYMenuActivity.class);

                        startActivity(intent);

                    } else {
                        // Dispatch is by tile id, not position, so a tile keeps its destination
                        // after being dragged elsewhere. The id 13 case is handled above and never
                        // reaches this switch; ids outside 1 to 12 hit default and do nothing.
                        switch (appsList.get(position).id) {
                            case 1://推荐必读
                                Intent intent = new Intent(getActivity(), RecommendReadActivity.class);
                                startActivity(intent);
                                break;
                            case 2://免费咨询
                                Intent questionConsul = new Intent(getActivity(), FreeConsultationActivity.class);
                                startActivity(questionConsul);
                                break;
                            case 3://新闻中心
                                Intent newsCenter = new Intent(getActivity(), NewsCenterActivity.class);
                                startActivity(newsCenter);
                                break;
                            case 4://我要提问
                                Intent askquestions = new Intent(getActivity(), AskQuestionsActivity.class);
                                startActivity(askquestions);
                                break;
                            case 5://心里测试
                                Intent psychologicaltest = new Intent(getActivity(), PsychologicalTestActivity.class);
                                startActivity(psychologicaltest);
                                break;
                            case 6:
                                // Instead of starting an activity, this checks a radio button in
                                // the hosting activity's layout, so that layout must contain
                                // navbar_community or rb is null here.
                                RadioButton rb = (RadioButton)getActivity().findViewById(R.id.navbar_community);
                                rb.setChecked(true);
                                break;
                            case 7://附近的人
                                startActivity(new Intent(getActivity(),
                                        ArroundActivity.class));
                                break;
                            case 8://高级咨询师
                                startActivity(new Intent(getActivity(),
                                        SeniorConsultantActivity.class));
                                break;
                            case 9://专家专栏
                                startActivity(new Intent(getActivity(),
                                        ExpertsColumnActivity.class));
                                break;
                            case 10://会诊
                                startActivity(new Intent(getActivity(),
                                        ConsultancyActivity.class));
                                break;
                            case 11://EAP介绍
                                // Only the exact string "true" counts as logged in; a missing key
                                // yields "false", which sends the user to LoginActivity instead.
                                if ("true".equals(DemoContext.getInstance()
                                        .getSharedPreferences().getString(
                                                "ISLOGIN", "false"))) {
                                    String COMPANYID= DemoContext.getInstance().getSharedPreferences().getString("USER_COMPANYID", "0");
                                    Log.i("","" + COMPANYID);
                                    // A company id of "0", empty or missing means the user is not an EAP user.
                                    if("0".equals(COMPANYID) || "".equals(COMPANYID)){
                                        WinToast.toast(getActivity(),"你不是EAP用户");
                                    }else{
                                        startActivity(new Intent(getActivity(),
                                                EAPDetailsActivity.class));
                                    }

                                }else{
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }

                                break;
                            case 12:
                                startActivity(new Intent(getActivity(),
                                        ConsultingTheAuctionActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // In edit mode only the last tile reacts. With 8 tiles, position 7 saves the
                    // order through changeData and leaves edit mode; positions 0 to 6 do nothing.
                    if(position == appsList.size()-1){
                        changeData();
                        nav_gv.stopEditMode();
                        nav_gv.setWobbleInEditMode(false);
                    }
                }
            }
        });
        return view;
    }
    /**
     * Must run before the grid is used in onCreateView, since nav_gv is null until then.
     */
    private void findView(View view) {
        nav_gv = (DragGrid)view.findViewById(R.id.nav_gv);
    }

    @Override
    public void onResume() {
        super.onResume();
        appsList = new ArrayList<App>();
        appsList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getUserChannel();
        otherAppList = new ArrayList<App>();
        otherAppList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getOtherChannel();
        dragAdapter = new DragAdapter(getActivity(), appsList,otherAppList);
        dragAdapter.notifyDataSetChanged();
        nav_gv.setAdapter(dragAdapter);
    }
    /**
     * Persists the current tile order and rebuilds the grid. If isDelete is set, the in-memory
     * lists are first replaced by what the store holds, and the flag is cleared so the reload
     * happens once per deletion.
     */
    private void changeData() {
        if (isDelete){
            appsList = new ArrayList<App>();
            appsList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getUserChannel();
            otherAppList = new ArrayList<App>();
            otherAppList = (ArrayList<App>) AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).getOtherChannel();
            isDelete = false;
        }

        // Clearing isMove here lets the next tap navigate again, whether changeData was reached
        // from the last tile or from onPause.
        isMove = false;
        // The delete-all runs before both saves, so the store is rewritten from the two lists held
        // here rather than added to.
        AppManage
                .getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity()).deleteAllChannel();
        AppManage
                .getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity())
                .saveUserChannel(appsList);
        AppManage
                .getManage(io.rong.app.App.getApp().getSQLHelper(), getActivity())
                .saveOtherChannel(otherAppList);
        // A new adapter is needed because the fields may now point at reloaded lists that the old
        // adapter never saw.
        dragAdapter = new DragAdapter(getActivity(), appsList,otherAppList);
        dragAdapter.notifyDataSetChanged();
        nav_gv.setAdapter(dragAdapter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("nav_debug","onDestroy");
        // Because the flag is static it would otherwise keep its value into the next instance of
        // this fragment.
        isItemShake = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("nav_debug","onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("nav_debug","onPause");
        changeData();
        nav_gv.stopEditMode();
        nav_gv.setWobbleInEditMode(false);
    }
}

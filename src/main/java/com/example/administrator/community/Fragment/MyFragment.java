/*
 * Builds the profile page: it fills the header from a user-info request, shows an unread-message
 * dot, lets a consultant pick an idle or away status from a popup, and switches a child container
 * between UserFragment and ZixunshiFragment. Every onCreateView call sends the user-info request
 * (what 1) and the unread check (what 2) to moreHandler. moreHandler updates the views and writes
 * the role flags, expert flag and company id to shared preferences, and keeps the status in state.
 * The status popup's row index doubles as the status code POSTed to the server (what 3). Taps on
 * the counters and rows open other screens through one onClick switch.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.administrator.community.ModifyDataActivity;
import com.example.administrator.community.MyFansListActivity;
import com.example.administrator.community.MyFollowListActivity;
import com.example.administrator.community.MyIntegralActivity;
import com.example.administrator.community.MyTrajectoryListActivity;
import com.example.administrator.community.NavbarActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.SystemMessageActivity;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.model.UserDetail;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Kept between taps so a second tap on the status row closes the open popup instead of
     * building another one.
     */
    private PopupWindow popState ;
    private Gson gson = new Gson();
    private UserDetail userDetail;
    /**
     * The stored USERID is appended as a path segment, e.g. "42" gives "api/Users/GetUserInfo/42".
     */
    private String url = "api/Users/GetUserInfo/";
    /**
     * The stored USERID is appended as the uid query value; this one is sent with postResult.
     */
    private String messageReadUrl = "api/Users/TestSystemMessageIsRead?uid=";
    private TextView personNameTextView;
    private LinearLayout userorzixunshiLayout;
    private RelativeLayout mRlNews;
    private RelativeLayout mRlState;
    private ImageView mIvState;
    private TextView jobTextView;
    private TextView attentionTextView;
    private TextView fansTextView;
    private TextView jifenTextView;
    private TextView guijiTextView;
    private TextView red_dot;
    private RoundImageView iv_login;
    private LinearLayout mLlLogin;

    private LinearLayout guanzhu;
    private LinearLayout fensi;
    private LinearLayout jifen;
    private LinearLayout guiji;

    UserFragment userFragment;
    ZixunshiFragment zixunshiFragment;

    private LinearLayout zixunshiLayout;
    private LinearLayout userLayout;

    private TextView zixunshiTextView;
    private TextView userTextView;
    private RelativeLayout mRlTopBar;
    private ListView menulistState;
    private View layoutState;
    /**
     * Entries shown in the status popup; their positions 0 and 1 are used directly as the status
     * codes sent to the server.
     */
    private List<Map<String, String>> stateList ;

    //专家状态 0:空闲, 1:离开, 4:忙碌
    private String state ="";
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, bound and wired only once, but the two requests below run on every
        // call, so returning to this page refreshes the counters and the dot.
        if (view == null) {
            view = inflater.inflate(R.layout.my_item, container, false);
            personNameTextView = (TextView) view.findViewById(R.id.person_tv_name);
            jobTextView = (TextView) view.findViewById(R.id.person_tv_job);
            attentionTextView = (TextView) view.findViewById(R.id.tv_attention);
            fansTextView = (TextView) view.findViewById(R.id.tv_fans);
            jifenTextView = (TextView) view.findViewById(R.id.tv_jifen);
            guijiTextView = (TextView) view.findViewById(R.id.tv_guiji);
            userorzixunshiLayout = (LinearLayout) view.findViewById(R.id.ll_userorzixunshi);
            mRlNews = (RelativeLayout)view.findViewById(R.id.rl_news);
            mRlNews.setOnClickListener(this);
            userTextView = (TextView) view.findViewById(R.id.user_tv);
            zixunshiTextView = (TextView) view.findViewById(R.id.zixunshi_tv);
            zixunshiLayout = (LinearLayout) view.findViewById(R.id.zixunshi_layout_btn);
            zixunshiLayout.setOnClickListener(this);
            userLayout = (LinearLayout) view.findViewById(R.id.user_layout_btn);
            userLayout.setOnClickListener(this);
            red_dot = (TextView)view.findViewById(R.id.red_dot);
            iv_login = (RoundImageView)view.findViewById(R.id.iv_login);

            guanzhu = (LinearLayout)view.findViewById(R.id.ll_my_guanzhu);
            guanzhu.setOnClickListener(this);
            fensi = (LinearLayout)view.findViewById(R.id.ll_my_fensi);
            fensi.setOnClickListener(this);
            jifen = (LinearLayout)view.findViewById(R.id.ll_my_jifen);
            jifen.setOnClickListener(this);
            guiji = (LinearLayout)view.findViewById(R.id.ll_my_guiji);
            guiji.setOnClickListener(this);

            mLlLogin = (LinearLayout)view.findViewById(R.id.ll_login);
            mLlLogin.setOnClickListener(this);
            mRlTopBar = (RelativeLayout)view.findViewById(R.id.top_bar);
            mRlState = (RelativeLayout)view.findViewById(R.id.rl_state);
            mRlState.setOnClickListener(this);
            mIvState = (ImageView)view.findViewById(R.id.iv_state);

            stateList = new ArrayList<Map<String, String>>();
            Map<String, String> mapTemp = new HashMap<String, String>();
            mapTemp.put("item", "空闲");
            stateList.add(mapTemp);
            mapTemp = new HashMap<String, String>();
            mapTemp.put("item", "离开");
            stateList.add(mapTemp);

            // Default styling highlights the user tab; the branch below either repeats it or
            // overrides it.
            zixunshiLayout.setBackgroundResource(R.drawable.shape_user_zixunshi_background);
            userLayout.setBackgroundResource(R.drawable.shape_user_zixunshi);
            zixunshiTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
            userTextView.setTextColor(getResources().getColor(R.color.main_regist));

            NavbarActivity navbarActivity = (NavbarActivity) getActivity();
            // Only USER_TYPE "0" shows UserFragment. Any other value, including a missing one read
            // as the empty default, shows ZixunshiFragment with that tab highlighted.
            if (DemoContext.getInstance().getSharedPreferences().getString("USER_TYPE","").equals("0")){
                zixunshiLayout.setBackgroundResource(R.drawable.shape_user_zixunshi_background);
                userLayout.setBackgroundResource(R.drawable.shape_user_zixunshi);
                zixunshiTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                userTextView.setTextColor(getResources().getColor(R.color.main_regist));
                userFragment = new UserFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.fl, userFragment).commit();
            }else{
                zixunshiLayout.setBackgroundResource(R.drawable.shape_user_zixunshi);
                userLayout.setBackgroundResource(R.drawable.shape_user_zixunshi_background);
                zixunshiTextView.setTextColor(getResources().getColor(R.color.main_regist));
                userTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                zixunshiFragment = new ZixunshiFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.fl, zixunshiFragment).commit();
            }
        }

        RequestTokenMore requestTokenMore = new RequestTokenMore(moreHandler);
        // The last argument is the what code moreHandler switches on: 1 for user info here, 2 for
        // the unread check below.
        requestTokenMore.getResult(url+DemoContext.getInstance().getSharedPreferences().getString("USERID",""),getActivity(),null,1);

        requestTokenMore.postResult(messageReadUrl+DemoContext.getInstance().getSharedPreferences().getString("USERID",""),getActivity(),null,null,2);
        // A cached view can still be attached to its old container, and adding a view that has a
        // parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    private Handler moreHandler = new Handler() {
        // Shared by all cases; each case overwrites it with msg.obj before reading it.
        String result;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (String) msg.obj;
                    Log.i("zzyzze", "" + result);

                    JSONObject jsonObject = null;
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // getJSONObject throws JSONException when "result" is absent or not an
                        // object, which skips to the catch; an empty result object leaves the
                        // views unchanged.
                        jsonObject1 = jsonObject.getJSONObject("result");
                        if (jsonObject1.length() != 0) {
                            // The whole response is mapped with Gson, so user fields are reached
                            // through userDetail.result.
                            userDetail = gson.fromJson(result, UserDetail.class);
                            if(userDetail != null){
                                // A null nickname shows a prompt to edit the name instead of a
                                // greeting with the name.
                                if (userDetail.result.nickName != null){
                                    personNameTextView.setText("你好,"+userDetail.result.nickName);
                                }else{
                                    personNameTextView.setText("你好,请编辑姓名");
                                }
                                if (!userDetail.result.face.isEmpty()){
                                    ImageLoader.getInstance().displayImage(userDetail.result.face, iv_login);
                                }else{
                                    iv_login.setImageResource(R.mipmap.icon_normal);
                                }
                                jobTextView.setText(userDetail.result.gradeName);
                                attentionTextView.setText(userDetail.result.attentionNumber);
                                fansTextView.setText(userDetail.result.fansNumber);
                                jifenTextView.setText(userDetail.result.point);
                                guijiTextView.setText(userDetail.result.userTraceNumber);
                                // All preference edits below are collected and saved once, without
                                // blocking, by apply at the end.
                                SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                                // userType "0" hides the tab switcher and status row, and "1"
                                // shows them; any other value leaves their visibility and
                                // IS_ZIXUNSHI unchanged.
                                if (userDetail.result.userType.equals("0")) {
                                    edit.putBoolean("IS_ZIXUNSHI", false);
                                    userorzixunshiLayout.setVisibility(View.GONE);
                                    mRlState.setVisibility(View.GONE);
                                }else if (userDetail.result.userType.equals("1")){
                                    edit.putBoolean("IS_ZIXUNSHI", true);
                                    userorzixunshiLayout.setVisibility(View.VISIBLE);
                                    mRlState.setVisibility(View.VISIBLE);
                                    //专家状态 0:空闲, 1:离开, 4:忙碌
                                    if (userDetail.result.status.equals("0")){
                                        mIvState.setImageResource(R.mipmap.icon_free_green);
                                        mRlState.setClickable(true);
                                    }else if (userDetail.result.status.equals("1")){
                                        mIvState.setImageResource(R.mipmap.icon_leave_organge);
                                        mRlState.setClickable(true);
                                    }else if (userDetail.result.status.equals("4")){
                                        mIvState.setImageResource(R.mipmap.icon_consulting_greed);
                                        // Status 4 makes the status row unclickable, so the popup
                                        // cannot open while busy; the popup itself only offers
                                        // idle and away.
                                        mRlState.setClickable(false);
                                    }
                                    // state is refreshed only for userType "1"; for other types it
                                    // keeps its earlier value.
                                    state = userDetail.result.status;
                                }
                                // isExpert is compared as a string, so only the exact text "true"
                                // stores true.
                                if (userDetail.result.isExpert.equals("true")){
                                    edit.putBoolean("ISEXPERT", true);
                                }else{
                                    edit.putBoolean("ISEXPERT", false);
                                }

                                // A null company id is stored as "0", so the stored value is never
                                // null.
                                edit.putString("USER_COMPANYID",userDetail.result.companyId == null ? "0" : userDetail.result.companyId);
                                edit.apply();
                            }else{
                                WinToast.toast(getActivity(), R.string.no_data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:
                    result = (String) msg.obj;
                    JSONObject jsonObject2 = null;
                    try {
                        jsonObject2 = new JSONObject(result);
                        // success is read with getString, so a JSON boolean true still matches
                        // "true".
                        if (jsonObject2.getString("success").equals("true")){
                            JSONObject resultObject = jsonObject2.getJSONObject("result");
                            if (resultObject.getString("isNoRead").equals("true")){
                                red_dot.setVisibility(View.VISIBLE);
                            }else{
                                red_dot.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    result = (String) msg.obj;
                    JSONObject jsonObject3 = null;
                    try {
                        jsonObject3 = new JSONObject(result);
                        // Reply to the status update sent from the popup; only a failure is shown,
                        // and the icon already changed locally is left as it is.
                        if (!jsonObject3.getString("success").equals("true")){
                            WinToast.toast(getActivity(), jsonObject3.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_news://消息
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            case R.id.rl_state:
                // Tapping while the popup is open closes it; otherwise a new popup is built from
                // stateList each time.
                if (popState != null && popState.isShowing()) {
                    popState.dismiss();
                } else {
                    layoutState = getActivity().getLayoutInflater().inflate(R.layout.pop_menulist,null);
                    menulistState = (ListView) layoutState.findViewById(R.id.menulist);
                    SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), stateList,
                            R.layout.pop_menuitem, new String[] { "item"}, new int[] { R.id.menuitem });
                    menulistState.setAdapter(listAdapter);
                    // Fixed width of 120 pixels, height wrapping the two entries.
                    popState = new PopupWindow(layoutState, 120, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The background follows the current status; for any value other than "0" or
                    // "1" no background is set.
                    if (state.equals("0")){
                        popState.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_state_free));
                    }else if (state.equals("1")){
                        popState.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_state_leave));
                    }
                    popState.setAnimationStyle(R.style.PopupAnimation);
                    popState.update();
                    popState.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popState.setTouchable(true);
                    popState.setOutsideTouchable(true);

                    popState.setFocusable(true);
                    // Vertical offset is half the gap between the top bar's bottom and the row's
                    // height, e.g. bottom 150 and height 50 give (150 - 50) / 2 = 50 pixels below
                    // the row; horizontal offset is 100 pixels.
                    int yPixel = mRlTopBar.getBottom();
                    popState.showAsDropDown(mRlState,100, (yPixel - mRlState.getHeight())/2);
                    // A touch outside the popup closes it and is consumed; every other touch
                    // returns false and reaches the popup as usual.
                    popState.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popState.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    menulistState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 shows the idle icon and 1 the away icon; state becomes
                            // "0" or "1", matching the codes the server reports.
                            if (i==0){
                                mIvState.setImageResource(R.mipmap.icon_free_green);
                            }else if (i==1){
                                mIvState.setImageResource(R.mipmap.icon_leave_organge);
                            }
                            state = i+"";
                            RequestTokenMore requestTokenMore = new RequestTokenMore(moreHandler);
                            // The chosen position is sent as the status with the user id; the
                            // reply arrives in moreHandler as what 3.
                            requestTokenMore.postResult("/api/Users/UpdateUserStatus?uid="+DemoContext.getInstance().getSharedPreferences().getString("USERID","")+"&status="+i,getActivity(),null,null,3);
                            if (popState != null && popState.isShowing()) {
                                popState.dismiss();
                            }

                        }
                    });
                }
                break;
            case R.id.ll_login://个人资料
                startActivity(new Intent(getActivity(),ModifyDataActivity.class));
                break;
            case R.id.ll_my_guanzhu://关注
                Intent intentGuanzhu = new Intent(getActivity(),MyFollowListActivity.class);
                startActivity(intentGuanzhu);

                break;
            case R.id.ll_my_fensi://粉丝
                Intent intentFeisi = new Intent(getActivity(),MyFansListActivity.class);
                startActivity(intentFeisi);
                break;
            case R.id.ll_my_jifen://积分
                Intent intentJifen = new Intent(getActivity(),MyIntegralActivity.class);
                // The points value passed on is the trimmed text currently displayed, so it
                // reflects the last user-info response.
                intentJifen.putExtra("jifen",jifenTextView.getText().toString().trim());
                startActivity(intentJifen);
                break;
            case R.id.ll_my_guiji://轨迹
                Intent intentGuiji = new Intent(getActivity(),MyTrajectoryListActivity.class);
                // The user's own stored id is passed, so the trajectory screen lists this user's
                // entries.
                intentGuiji.putExtra("userid",DemoContext.getInstance().getSharedPreferences().getString("USERID",""));
                startActivity(intentGuiji);
                break;
            // Moves the highlight to this tab and replaces the child container with a new
            // ZixunshiFragment on every tap; the instance is held in a local, so the
            // zixunshiFragment field keeps any instance made in onCreateView.
            case R.id.zixunshi_layout_btn:
                zixunshiLayout.setBackgroundResource(R.drawable.shape_user_zixunshi);
                userLayout.setBackgroundResource(R.drawable.shape_user_zixunshi_background);
                zixunshiTextView.setTextColor(getResources().getColor(R.color.main_regist));
                userTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                ZixunshiFragment zixunshiFragment = new ZixunshiFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.fl, zixunshiFragment).commit();
                break;
            // Mirrors the case above for the user tab: restores its highlight and puts a new
            // UserFragment in the container, leaving the userFragment field unchanged.
            case R.id.user_layout_btn:
                zixunshiLayout.setBackgroundResource(R.drawable.shape_user_zixunshi_background);
                userLayout.setBackgroundResource(R.drawable.shape_user_zixunshi);
                zixunshiTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                userTextView.setTextColor(getResources().getColor(R.color.main_regist));
                UserFragment userFragment = new UserFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.fl, userFragment).commit();
                break;
        }
    }


}

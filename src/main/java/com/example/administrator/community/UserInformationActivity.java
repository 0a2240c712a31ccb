/*
 * Shows another user's profile, identified by the "id" intent extra. From it the signed-in user
 * can follow or unfollow, send a friend request, open a private chat, view the avatar full screen
 * or open that user's trajectory list. onCreate binds the views and then getData requests the
 * profile. Replies come back as Messages whose what value matches the request code passed with
 * each call, and moreHandler's case 1 fills the header, builds the shared tab arguments and then
 * asks whether the two users are friends. Follow state is not cached: each tap on the follow
 * button queries it first (case 8), then calls getAddData or getDeleteData, whose replies go to
 * AddHandler and DeleteHandler.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.administrator.community.Fragment.ConsultingAnswerFragment;
import com.example.administrator.community.Fragment.ConsultingArticleFragment;
import com.example.administrator.community.Fragment.UserInformationFragment;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.photo.ImagePagerActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.model.UserDetail;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenDelete;
import io.rong.app.utils.RequestTokenMore;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationActivity extends FragmentActivity implements View.OnClickListener {
    private RoundImageView user_information_head;
    private ImageView user_information_sex;
    private TextView user_information_nick;
    private TextView user_information_tag;
    private TextView user_information_site;
    private TextView user_information_design;
    private ImageView send_friend_request;
    private TextView user_attention;
    private TextView user_information_the_trajectory;
    private TextView user_chat;

    private RequestTokenMore requestTokenMore;
    private Gson gson = new Gson();
    private UserDetail userDetail;
    /**
     * User id of the profile being shown, taken from the launching intent; it goes into every
     * request URL and is compared with the signed-in id to block following, befriending or
     * chatting with oneself.
     */
    private String id;
    private LoadingDialog dialog;
    /**
     * Signed-in user's id, copied from preferences only when the follow button is tapped; until
     * then it stays "0", so getAddData and getDeleteData depend on that tap having run first.
     */
    private String uid = "0";

    /**
     * Relative paths for following and unfollowing; the add call sends the two ids as a form map,
     * while the delete call appends them as query parameters.
     */
    private String addUrl = "api/Users/AddAttention";
    private String deleteUrl = "api/Users/DeleteAttention";


    private UserInformationFragment userInformationFragment;
    private ConsultingAnswerFragment consultingAnswerFragment;
    private ConsultingArticleFragment consultingArticleFragment;
    /**
     * Arguments shared by every tab fragment; it is created only when the profile reply succeeds,
     * so a tab switch before that hands the fragment null arguments.
     */
    private Bundle bundle;
    private RadioGroup navbar_bg;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_user_information);
    dialog = new LoadingDialog(this);

    Intent intent = getIntent();
    id = intent.getStringExtra("id");
    // Created with moreHandler, whose switch cases match the request codes used by getData and the
    // friend-check request.
    requestTokenMore = new RequestTokenMore(moreHandler);

    // The user type is only logged; no view visibility changes depend on it here.
    String userType = DemoContext.getInstance().getSharedPreferences().getString("USER_TYPE","");
    if(userType.equals("1")){
        Log.i("zze","=======>已经隐藏");
    }else {
        Log.i("zze","=======>已经显示");
    }

    // initView must run before getData so that the views the reply handler writes to are already
    // bound.
    initView();
    getData();
}

public void getData() {
    if (dialog != null) {
        dialog.show();
    }
    // Request code 1 routes the reply to case 1 of moreHandler; the dialog is handed to the helper
    // along with the request.
    RequestTokenMore.getResult("api/Users/GetUserInfo/" + id, UserInformationActivity.this, dialog, 1);
}


/**
 * Created during activity construction with the no-argument Handler constructor, so it is bound to
 * the main looper and may touch views directly.
 */
private Handler moreHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            //获取用户信息
            case 1:
                String result = (String) msg.obj;
                // The whole reply is mapped by Gson onto UserDetail, and success is compared as
                // the string "true" rather than a boolean.
                userDetail = gson.fromJson(result, UserDetail.class);
                if (userDetail.success.equals("true")) {
                    if (userDetail.result != null) {
                        // A missing or empty avatar URL falls back to the bundled default icon
                        // instead of calling the image loader.
                        if (userDetail.result.face == null || userDetail.result.face.isEmpty()){
                            user_information_head.setImageResource(R.mipmap.icon_normal);
                        }else {
                            ImageLoader.getInstance().displayImage(userDetail.result.face, user_information_head);
                        }
                        //性别（0未赋值,1:男,其他:女）
                        if (userDetail.result.sex.equals("0")){
                            user_information_sex.setVisibility(View.GONE);
                        }else if (userDetail.result.sex.equals("1")){
                            user_information_sex.setImageResource(R.mipmap.icon_male);
                        }else {
                            user_information_sex.setImageResource(R.mipmap.icon_female);
                        }

                        // Concatenating with "" turns a null field into the literal text "null"
                        // rather than throwing.
                        user_information_nick.setText("" + userDetail.result.nickName);
                        //设计
                        user_information_design.setText("" + userDetail.result.gradeName);
                        // A null or empty city shows a fixed placeholder text instead of a blank
                        // line.
                        if (userDetail.result.cityName != null && !userDetail.result.cityName.equals("")) {
                            user_information_site.setText("" + userDetail.result.cityName);
                        } else {
                            user_information_site.setText("未知");
                        }
                        if (userDetail.result.tag != null && !userDetail.result.tag.equals("")) {
                            user_information_tag.setText("" + userDetail.result.tag);
                        } else {
                            // The tag text and its separate icon are hidden together so no orphan
                            // icon remains.
                            user_information_tag.setVisibility(View.GONE);
                            findViewById(R.id.icon_tag).setVisibility(View.GONE);
                        }


                        // The first tab is shown directly here; note the bundle stores trueName
                        // under the key "nickName", along with id, sex and marriage.
                        userInformationFragment = new UserInformationFragment();
                        bundle = new Bundle();
                        bundle.putString("id", userDetail.result.id);
                        bundle.putString("nickName", userDetail.result.trueName);
                        bundle.putString("sex",userDetail.result.sex);
                        bundle.putString("marriage", userDetail.result.marriage);
                        userInformationFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the replace go through even if the reply
                        // arrives after the activity has saved its state, where commit would throw
                        // IllegalStateException.
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, userInformationFragment).commitAllowingStateLoss();
                        new RequestTokenMore(moreHandler);
                        // The friend check (code 6) is only sent after a successful profile load,
                        // so isFriend stays null if the profile request fails.
                        RequestTokenMore.postResult("api/Users/TestIsFriend?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", "") + "&friendId=" + id, UserInformationActivity.this, null, null, 6);
                    }
                } else {
                    WinToast.toast(UserInformationActivity.this, "" + userDetail.msg);
                }

                break;
            //获取关注信息
            case 8:
                // The button text is set to the current state and then the opposite request is
                // sent. Example: isattention "false", id "42", uid "7" shows 关注 and getAddData
                // posts fromUserId 7, toUserId 42; on success AddHandler switches the text to
                // 取消关注.
                result = (String) msg.obj;
                Log.e("========", "=====result-" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getString("isattention").equals("false")) {
                            user_attention.setText("关注");
                            // id equals uid when the signed-in user is viewing their own profile;
                            // in that case no follow request is sent.
                            if(id.equals(uid)){
                                WinToast.toast(UserInformationActivity.this,"不能关注自己");
                            }else {
                                getAddData();    //关注
                            }
                        } else {
                            user_attention.setText("取消关注");
                            getDeleteData();   //取消关注
                        }
                    } else {
                        WinToast.toast(UserInformationActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                result = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("success").equals("true")) {
                        // The button was disabled when tapped to stop repeat sends; it is
                        // re-enabled on both the success and the failure reply.
                        send_friend_request.setEnabled(true);
                        WinToast.toast(UserInformationActivity.this, "好友请求发送成功");

                    } else {
                        send_friend_request.setEnabled(true);
                        WinToast.toast(UserInformationActivity.this, "好友请求发送失败");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            //查询和此人是不是好友关系
            case 6:
                result = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        // isFriend keeps the raw string; the chat branch of onClick acts only on
                        // exactly "true" or "false".
                        isFriend = object.getString("isFriend");
                    } else {
                        WinToast.toast(UserInformationActivity.this, "网络错误...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
};

/**
 * Null until the case 6 reply arrives; written only by moreHandler and read only when the chat
 * button is tapped.
 */
private String isFriend;

private void initView() {
    user_information_head = (RoundImageView) findViewById(R.id.user_information_head);
    user_information_head.setOnClickListener(this);
    user_information_sex = (ImageView) findViewById(R.id.user_information_sex);
    user_information_nick = (TextView) findViewById(R.id.user_information_nick);
    user_information_tag = (TextView)findViewById(R.id.user_information_tag);
    user_information_design = (TextView) findViewById(R.id.user_information_design);
    user_information_site = (TextView) findViewById(R.id.user_information_site);

    user_attention = (TextView) findViewById(R.id.user_attention);
    user_attention.setOnClickListener(this);
    //轨迹
    user_information_the_trajectory = (TextView) findViewById(R.id.user_information_the_trajectory);
    user_information_the_trajectory.setOnClickListener(this);

    user_chat = (TextView) findViewById(R.id.user_chat);
    user_chat.setOnClickListener(this);

    send_friend_request = (ImageView) findViewById(R.id.send_friend_request);
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });

    send_friend_request.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled first so double taps can't send twice; every local branch below re-enables
            // it, and the network branch leaves that to case 2.
            send_friend_request.setEnabled(false);
            if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                startActivity(new Intent(UserInformationActivity.this, LoginActivity.class));
                send_friend_request.setEnabled(true);

            } else {
                // Compares the profile id with the stored USERID so a user cannot send a friend
                // request to themselves.
                if (id.equals(DemoContext.getInstance().getSharedPreferences().getString("USERID", ""))) {
                    WinToast.toast(UserInformationActivity.this, "不能添加自己为好友");
                    send_friend_request.setEnabled(true);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("fromUserId", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                    map.put("toUserId", id);
                    new RequestTokenMore(moreHandler);
                    // Request code 2 routes the reply to the friend-request case in moreHandler,
                    // and the ids travel as a form map.
                    RequestTokenMore.postResult("api/Users/RequestFriendsMessage", UserInformationActivity.this, null, map, 2);
                }
            }
        }
    });

    navbar_bg = (RadioGroup) findViewById(R.id.navbar_bg);
    // Each selection builds a new fragment with the shared bundle and replaces main_content, so no
    // tab keeps its state across switches.
    navbar_bg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.user_Information:
                    userInformationFragment = new UserInformationFragment();
                    userInformationFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, userInformationFragment).commit();
                    break;
                case R.id.user_answer:
                    consultingAnswerFragment = new ConsultingAnswerFragment();
                    consultingAnswerFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingAnswerFragment).commit();
                    break;
                case R.id.user_article:
                    consultingArticleFragment = new ConsultingArticleFragment();
                    consultingArticleFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingArticleFragment).commit();
                    break;
            }
        }
    });
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Dismissing here keeps the loading dialog from outliving the activity's window.
    if (dialog != null) {
        dialog.dismiss();
    }
}

@Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.user_information_head:
            // Taps that arrive before the profile has loaded are ignored rather than failing on
            // missing data.
            if (userDetail == null || userDetail.result == null) {
                break;
            }
            if (userDetail.result.face != null && !userDetail.result.face.equals("")) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(userDetail.result.face);
                Intent intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", 0);
                startActivity(intent);
            }
            break;
        case R.id.user_attention:
            if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                startActivity(new Intent(UserInformationActivity.this, LoginActivity.class));
            } else {
                //点关注时先获取关注信息
                uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                // uid is refreshed on every tap, so the follow calls that follow always use the
                // currently stored user id.
                getAttentionData();
            }
            break;
        case R.id.user_information_the_trajectory:
            // Without loaded profile data there is no id to pass, so the trajectory screen is not
            // opened.
            if (userDetail == null || userDetail.result == null) {
                break;
            }
            startActivity(new Intent(UserInformationActivity.this, MyTrajectoryListActivity.class)
                    .putExtra("userid",userDetail.result.id));
            break;
        //点私聊按钮时
        case R.id.user_chat:
            if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                if (userDetail == null || userDetail.result == null) {
                    break;
                }
                // Chat with oneself is refused by comparing the stored USERID with the loaded
                // profile id.
                if (DemoContext.getInstance().getSharedPreferences().getString("USERID", "").equals(userDetail.result.id)) {
                    WinToast.toast(UserInformationActivity.this, "不能和自己聊天...");
                } else {

                    Log.i("", "" + isFriend);
                    // If isFriend is still null, because the check has not returned or has failed,
                    // the tap does nothing: no chat opens and no toast is shown.
                    if ("true".equals(isFriend)) {

                        // startPrivateChat is only called when the IM instance exists and both the
                        // target id and display name are non-null.
                        if (RongIM.getInstance() != null && DemoContext.getInstance() != null &&
                                userDetail.result.id != null && userDetail.result.nickName != null) {
                            RongIM.getInstance().startPrivateChat(UserInformationActivity.this, userDetail.result.id, userDetail.result.nickName);
                        }
                    } else if ("false".equals(isFriend)) {
                        WinToast.toast(UserInformationActivity.this, "请添加对方为好友");
                    }
                }
            } else {
                startActivity(new Intent(UserInformationActivity.this, LoginActivity.class));
            }

            break;
    }
}

//获取关注信息
private void getAttentionData() {
    // Checks connectivity before sending, so an offline tap only shows a toast.
    if (!ActivityUtil.isNetWorkAvailable(this)) {
        WinToast.toast(this, R.string.network_error_info);
    } else {

        new RequestTokenMore(moreHandler);
        // Request code 8 sends the profile id as uid and the signed-in id as nowuid; the reply
        // decides whether to follow or unfollow.
        RequestTokenMore.postResult("api/Users/TestIsAttention?uid=" + id + "&nowuid=" + uid, UserInformationActivity.this, null, null, 8);
    }
}

public void getAddData() {
    if (!ActivityUtil.isNetWorkAvailable(this)) {
        WinToast.toast(this, R.string.network_error_info);
    } else {
        // Hashtable rejects null values, so a null id or uid throws NullPointerException here
        // before any request is made.
        Map<String, String> map = new Hashtable<>();
        map.put("fromUserId", uid);
        map.put("toUserId", id);
        // AddHandler, not moreHandler, receives this reply under code 5.
        new RequestTokenMore(AddHandler);
        RequestTokenMore.postResult(addUrl, UserInformationActivity.this, null, map, 5);
    }
}

/**
 * Only changes the button text on success; a failure shows the server's msg and leaves the text at
 * 关注, as set by case 8.
 */
private Handler AddHandler = new Handler() {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 5:
                String addResult = (String) msg.obj;
                Log.e("========", "=====result-" + addResult);
                try {
                    JSONObject jsonObject = new JSONObject(addResult);
                    if (jsonObject.getString("success").equals("true")) {
                        user_attention.setText("取消关注");
                    } else {
                        WinToast.toast(UserInformationActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }
};


public void getDeleteData() {
    if (!ActivityUtil.isNetWorkAvailable(this)) {
        WinToast.toast(this, R.string.network_error_info);
    } else {

        // Unfollowing goes through RequestTokenDelete with DeleteHandler and code 3, and the ids
        // are appended as query parameters.
        new RequestTokenDelete(DeleteHandler);
        RequestTokenDelete.deleteResult(deleteUrl + "?uid=" + id + "&nowuid=" + uid, UserInformationActivity.this, null, null, 3);
    }
}

/**
 * On success the text reverts to 关注; otherwise the server's msg is shown and the text stays 取消关注.
 */
private Handler DeleteHandler = new Handler() {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 3:
                String deleteResult = (String) msg.obj;
                Log.e("========", "=====result-" + deleteResult);
                try {
                    JSONObject jsonObject = new JSONObject(deleteResult);
                    if (jsonObject.getString("success").equals("true")) {
                        user_attention.setText("关注");
                    } else {
                        WinToast.toast(UserInformationActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
};
}

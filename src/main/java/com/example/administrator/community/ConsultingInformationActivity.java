/*
 * Shows a consultant's profile screen for the id passed in the "id" extra. getData fetches the
 * profile with Volley, and jsonData fills the header views, stores usersInfo and builds the bundle
 * that each tab fragment receives as arguments. If the user is logged in, getTextData asks the
 * server whether they follow this consultant; TextHandler stores the answer in isattention, and
 * the follow button reads it to choose between the add and delete requests. A successful add or
 * delete queries the follow state again, and the remaining buttons open the trajectory list, a
 * private chat, a reservation screen or send a friend request, sending logged-out users to
 * LoginActivity instead.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Bean.UsersInfo;
import com.example.administrator.community.Fragment.ConsultingAnswerFragment;
import com.example.administrator.community.Fragment.ConsultingArticleFragment;
import com.example.administrator.community.Fragment.ConsultingEvaluateFragment;
import com.example.administrator.community.Fragment.ConsultingInformationFragment;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenDelete;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面
 */

public class ConsultingInformationActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tab bar whose checked button decides which of the three fragments fills main_content.
     */
    private RadioGroup consulting_bg;
    private ImageView consulting_information_return, consulting_information_sex,
            consulting_information_status, consulting_information_add;
    private TextView consulting_information_the_trajectory, consulting_information_consulting,
            consulting_information_nick, consulting_information_site,
            consulting_information_level, consulting_information_focus_on,
            consulting_information_direct_messages,consulting_information_label;
    private RoundImageView consulting_information_head;
    private ConsultingInformationFragment consultingInformationFragment;
    private ConsultingAnswerFragment consultingAnswerFragment;
    private ConsultingEvaluateFragment consultingEvaluateFragment;
    private ConsultingArticleFragment consultingArticleFragment;
    /**
     * Only this URL carries the XlzxUtil base prefix because it goes straight to Volley; the three
     * relative paths below are handed to the RequestTokenMore and RequestTokenDelete helpers
     * instead.
     */
    private String url = XlzxUtil.HTTP_MAIN_URL + "api/Advisory/GetConsultInfo";
    private String textUrl = "api/Users/TestIsAttention";
    private String addUrl = "api/Users/AddAttention";
    private String deleteUrl = "api/Users/DeleteAttention";
    /**
     * cid is the profile owner's id from the intent, uid is the logged-in user's id from shared
     * preferences, and isattention stays null until TextHandler gets a successful reply.
     */
    private String cid,isattention, uid;
    /**
     * Null until jsonData parses a profile, so a tab picked before that hands its fragment null
     * arguments.
     */
    private Bundle bundle;
    /**
     * Null until the profile loads; the chat, consulting and head-image handlers check it before
     * using it.
     */
    private UsersInfo usersInfo = null;
    /**
     * Kept as a string and only forwarded to ReservationConsultationActivity; a missing extra
     * becomes "false".
     */
    private String isEap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_information);
        cid = getIntent().getStringExtra("id");
        isEap = getIntent().getStringExtra("isEap");
        if(null == isEap) {
            isEap = "false";
        }
        // The request is sent before initView, but Volley delivers onResponse on the main thread
        // after onCreate returns, so the views jsonData touches are bound by then.
        getData();
        initView();
        initListener();
        ImplementGrid();
        // Only logged-in users have a follow state; otherwise uid stays null and isattention stays
        // null, so the follow button does nothing until they log in.
        if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN" , "").equals("true")){
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID" , "");
            getTextData();
        }

    }

    private void ImplementGrid() {

        // Each selection builds a fresh fragment and replaces the previous one, passing whatever
        // bundle the last profile load left behind.
        consulting_bg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //资讯
                    case R.id.consulting_Information:
                        consultingInformationFragment = new ConsultingInformationFragment();
                        consultingInformationFragment.setArguments(bundle);
                        // A plain commit fits here because the change comes from a user tap while
                        // the activity is running.
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingInformationFragment).commit();
                        break;
                    //回答
                    case R.id.consulting_answer:
                        consultingAnswerFragment = new ConsultingAnswerFragment();
                        consultingAnswerFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingAnswerFragment).commit();
                        break;
                    //评价
                    case R.id.consulting_evaluate:
                        consultingEvaluateFragment = new ConsultingEvaluateFragment();
                        consultingEvaluateFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingEvaluateFragment).commit();
                        break;
                }
            }
        });


    }

    /**
     * Binds every view field first and then calls ImplementEvent, so the listeners attached there
     * never see an unassigned view.
     */
    private void initView() {
        consulting_bg = (RadioGroup) findViewById(R.id.consulting_bg);
        consulting_information_return = (ImageView) findViewById(R.id.consulting_information_return);
        consulting_information_the_trajectory = (TextView) findViewById(R.id.consulting_information_the_trajectory);
        consulting_information_consulting = (TextView) findViewById(R.id.consulting_information_consulting);
        consulting_information_head = (RoundImageView) findViewById(R.id.consulting_information_head);
        consulting_information_sex = (ImageView) findViewById(R.id.consulting_information_sex);
        consulting_information_nick = (TextView) findViewById(R.id.consulting_information_nick);
        consulting_information_status = (ImageView) findViewById(R.id.consulting_information_status);
        consulting_information_site = (TextView) findViewById(R.id.consulting_information_site);
        consulting_information_level = (TextView) findViewById(R.id.consulting_information_level);
        consulting_information_focus_on = (TextView) findViewById(R.id.consulting_information_focus_on);
        consulting_information_direct_messages = (TextView) findViewById(R.id.consulting_information_direct_messages);
        consulting_information_add = (ImageView) findViewById(R.id.consulting_information_add);
        consulting_information_label = (TextView)findViewById(R.id.consulting_information_label);
        // The head image is wired separately in initListener, through this activity's own onClick.
        ImplementEvent();

    }

    /**
     * 复杂事件ID绑定
     */
    private void ImplementEvent() {
        consulting_information_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The follow button toggles the follow state. getTextData refreshes the state
        // asynchronously, so the decision below uses the value from the previous reply; before any
        // reply has arrived, the click is ignored.
        consulting_information_focus_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    getTextData();
                    if (isattention == null) {
                        return;
                    }
                    // Example: isattention "false" and cid differing from uid sends the add
                    // request; any other value, such as "true", sends the delete request.
                    if (isattention.equals("false")) {
                        // When the profile shown is the user's own, a "can't follow yourself"
                        // toast replaces the request.
                        if (cid.equals(uid)) {
                            WinToast.toast(ConsultingInformationActivity.this, "不能关注自己");
                        } else {
                            getAddData();
                        }
                    } else {
                        getDeleteData();
                    }
                } else {
                    startActivity(new Intent(ConsultingInformationActivity.this, LoginActivity.class));
                }
            }
        });

        consulting_information_the_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile owner's id is forwarded under the key "userid" so the trajectory
                // list shows this consultant's entries.
                startActivity(new Intent(ConsultingInformationActivity.this, MyTrajectoryListActivity.class).putExtra("userid" , cid));
            }
        });
        consulting_information_direct_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    // Chatting is refused when the stored user id matches the profile id.
                    if(DemoContext.getInstance().getSharedPreferences().getString("USERID", "").equals(cid)) {
                        WinToast.toast(ConsultingInformationActivity.this,"不能和自己聊天...");
                    } else {
                        // The chat opens only after the profile has loaded with an id and a
                        // nickname; before that, the tap is silently ignored.
                        if (RongIM.getInstance() != null && DemoContext.getInstance() != null && usersInfo != null && usersInfo.getId() != null && usersInfo.getNickName() != null) {
                            RongIM.getInstance().startPrivateChat(ConsultingInformationActivity.this, usersInfo.getId(), usersInfo.getNickName());
                        }
                    }
                } else {
                    startActivity(new Intent(ConsultingInformationActivity.this, LoginActivity.class));
                }
            }
        });
        consulting_information_consulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    // A "can't consult yourself" toast stops users from booking themselves;
                    // otherwise the reservation screen needs the loaded profile id.
                    if (cid.equals(uid)) {
                        WinToast.toast(ConsultingInformationActivity.this, "自己不能咨询自己");
                    } else if (usersInfo != null) {
                        startActivity(new Intent(ConsultingInformationActivity.this, ReservationConsultationActivity.class).putExtra("id", usersInfo.getId()).putExtra("isEap" , isEap));
                    }
                } else {
                    startActivity(new Intent(ConsultingInformationActivity.this, LoginActivity.class));
                }
            }
        });
        consulting_information_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the button is disabled until moreHandler gets a reply with code 5
                // and success either "true" or something else. If the reply is not valid JSON, the
                // catch block runs and the button is not enabled again.
                if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    // Disabling the button stops repeated taps from sending duplicate friend
                    // requests while one is in flight.
                    consulting_information_add.setEnabled(false);


                    Map<String, String> map = new HashMap<>();
                    // The request body names the sender (the stored user id) and the receiver (the
                    // profile owner).
                    map.put("fromUserId", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                    map.put("toUserId", cid);
                    // The handler is given to the helper's constructor before the static post, and
                    // the last argument, 5, is the what code moreHandler switches on.
                    new RequestTokenMore(moreHandler);
                    RequestTokenMore.postResult("api/Users/RequestFriendsMessage", ConsultingInformationActivity.this, null, map, 5);
                } else {
                    startActivity(new Intent(ConsultingInformationActivity.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Receives the friend-request reply as a raw JSON string in msg.obj.
     */
    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    String friendResult = (String) msg.obj;
                    try {
                        JSONObject friendJson = new JSONObject(friendResult);
                        // getString throws JSONException when "success" is absent, which the catch
                        // below absorbs.
                        String success = friendJson.getString("success");
                        if (success.equals("true")) {
                            consulting_information_add.setEnabled(true);
                            WinToast.toast(ConsultingInformationActivity.this,"好友请求发送成功");
                        } else {
                            consulting_information_add.setEnabled(true);
                            WinToast.toast(ConsultingInformationActivity.this,"好友请求发送失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void initListener() {
        // Only the head image is routed through this activity's onClick; every other button has
        // its own anonymous listener.
        consulting_information_head.setOnClickListener(this);
    }

    /**
     * Loads the consultant profile for cid and passes the response text to jsonData.
     */
    public void getData() {
        Log.e("=========ID====", "==========cid---" + cid);
        // With no network the user gets a toast and nothing is retried, so the header stays at its
        // layout defaults.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            RequestQueue mQueue = Volley.newRequestQueue(this);
            // The id goes into the query string as ?id=cid. The empty error listener means a
            // failed request also leaves the screen unfilled.
            StringRequest stringRequest = new StringRequest(url + "?id=" + cid, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("=========s====", "==========s---" + s);
                    jsonData(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            mQueue.add(stringRequest);
        }
    }

    /**
     * Parses the profile reply. It fills usersInfo and the header, builds the shared bundle and
     * shows the information tab.
     */
    private void jsonData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A false "success" shows the server's "msg" text instead of any profile data.
            if (jsonObject.getBoolean("success")) {
                JSONObject result = jsonObject.optJSONObject("result");
                // An empty result object, {}, means no profile, and nothing is changed.
                if (result.length() != 0) {

                    // usersInfo is assigned before the fields are read, so a missing key throws
                    // partway and leaves a partly filled object while the views stay unchanged.
                    usersInfo = new UsersInfo();
                    // With org.json on Android, getString turns a JSON null into the text "null",
                    // which is why the checks below compare against that string.
                    usersInfo.setId(result.getString("id"));
                    usersInfo.setFace(result.getString("face"));
                    usersInfo.setTrueName(result.getString("trueName"));
                    usersInfo.setNickName(result.getString("nickName"));
                    usersInfo.setSex(result.getString("sex"));
                    usersInfo.setSummary(result.getString("summary"));
                    usersInfo.setGradeName(result.getString("gradeName"));
                    usersInfo.setStatus(result.getString("status"));
                    usersInfo.setCityId(result.getString("cityId"));
                    usersInfo.setCityName(result.getString("cityName"));
                    usersInfo.setEducation(result.getString("education"));
                    usersInfo.setGraphicPrice(result.getString("graphicPrice"));
                    usersInfo.setPhonePrice(result.getString("phonePrice"));
                    usersInfo.setLinePrice(result.getString("linePrice"));
                    usersInfo.setDataTime(result.getString("dataTime"));
                    usersInfo.setCategory(result.getString("category"));
                    usersInfo.setTag(result.getString("tag"));

                    // An empty or absent face URL falls back to the bundled default head image.
                    if (usersInfo.getFace() != null && !usersInfo.getFace().equals("")) {
                        String imageUrl = usersInfo.getFace();
                        ImageLoader.getInstance().displayImage(imageUrl, consulting_information_head);
                    } else {
                        consulting_information_head.setImageResource(R.mipmap.default_head);
                    }
                    // Sex code "1" shows the male icon and "2" the female icon; any other value
                    // hides the icon entirely.
                    if (usersInfo.getSex().equals("1")) {
                        consulting_information_sex.setImageResource(R.mipmap.icon_male);
                    } else if (usersInfo.getSex().equals("2")) {
                        consulting_information_sex.setImageResource(R.mipmap.icon_female);
                    } else {
                        consulting_information_sex.setVisibility(View.GONE);
                    }
                    if (usersInfo.getNickName().equals("null")) {
                        consulting_information_nick.setText("");
                    } else {
                        consulting_information_nick.setText(usersInfo.getNickName());
                    }
                    // Status codes "0" to "4" each pick a coloured icon; "4" sets the background
                    // rather than the image. Any other code leaves the layout's default.
                    if (usersInfo.getStatus().equals("0")) {
                        consulting_information_status.setImageResource(R.mipmap.icon_free_green);
                    } else if (usersInfo.getStatus().equals("1")) {
                        consulting_information_status.setImageResource(R.mipmap.icon_leave_organge);
                    } else if (usersInfo.getStatus().equals("2")) {
                        consulting_information_status.setImageResource(R.mipmap.icon_consulting_red);
                    } else if (usersInfo.getStatus().equals("3")) {
                        consulting_information_status.setImageResource(R.mipmap.icon_off_line_gray);
                    } else if (usersInfo.getStatus().equals("4")) {
                        consulting_information_status.setBackgroundResource(R.mipmap.icon_consulting_greed);
                    }
                    // A null city is shown as "未知" (unknown).
                    if (usersInfo.getCityName().equals("null")) {
                        consulting_information_site.setText("未知");
                    } else {
                        consulting_information_site.setText(usersInfo.getCityName());
                    }
                    if (usersInfo.getGradeName().equals("null")) {
                        consulting_information_level.setText("");
                    } else {
                        consulting_information_level.setText(usersInfo.getGradeName());
                    }
                    // The label is made visible only when the tag has real text; otherwise it
                    // keeps the layout's visibility with empty text.
                    if(usersInfo.getTag().equals("null") || usersInfo.getTag().isEmpty()) {
                        consulting_information_label.setText("");
                    } else {
                        consulting_information_label.setText(usersInfo.getTag());
                        consulting_information_label.setVisibility(View.VISIBLE);
                    }
                        // The bundle built here is kept in the field, so tabs chosen later receive
                        // the same profile fields.
                        consultingInformationFragment = new ConsultingInformationFragment();
                        bundle = new Bundle();
                        bundle.putString("id", usersInfo.getId());
                        bundle.putString("trueName", usersInfo.getTrueName());
                        bundle.putString("gradeName", usersInfo.getGradeName());
                        bundle.putString("graphicPrice", usersInfo.getGraphicPrice());
                        bundle.putString("phonePrice", usersInfo.getPhonePrice());
                        bundle.putString("linePrice", usersInfo.getLinePrice());
                        bundle.putString("dataTime", usersInfo.getDataTime());
                        bundle.putString("category", usersInfo.getCategory());
                        bundle.putString("summary", usersInfo.getSummary());
                        bundle.putString("education", usersInfo.getEducation());
                        consultingInformationFragment.setArguments(bundle);
                        // commitAllowingStateLoss is used because this network callback can arrive
                        // after the activity has saved its state, when a plain commit would throw.
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, consultingInformationFragment).commitAllowingStateLoss();


                }
            } else {
                // Shows the server's "msg" text when the profile request reports failure.
                WinToast.toast(this,jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Asks whether uid follows cid; the reply arrives on TextHandler with what code 1.
     */
    public void getTextData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestTokenMore(TextHandler);
            // The profile owner goes in as uid and the current user as nowuid, and no body map is
            // sent.
            RequestTokenMore.postResult(textUrl + "?uid=" + cid + "&nowuid=" + uid, this, null, null, 1);
        }
    }

    /**
     * Stores isattention and sets the button text to "关注" (follow) when it is "false", or "已关注"
     * (followed) for any other value.
     */
    private Handler TextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    Log.e("========", "=====result-" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // On a false "success", isattention keeps its previous value and only the
                        // server message is shown.
                        if (jsonObject.getString("success").equals("true")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                            isattention = jsonObjectData.getString("isattention");
                            if (isattention.equals("false")) {
                                consulting_information_focus_on.setText("关注");
                            } else {
                                consulting_information_focus_on.setText("已关注");
                            }
                        } else {
                            WinToast.toast(ConsultingInformationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the server to make uid follow cid; the reply arrives on AddHandler with what code 2.
     */
    public void getAddData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // A Hashtable rejects null keys and values, so both ids must be non-null when this
            // runs.
            Map<String, String> map = new Hashtable<String, String>();
            map.put("fromUserId", uid);
            map.put("toUserId", cid);
            new RequestTokenMore(AddHandler);
            RequestTokenMore.postResult(addUrl, this, null, map, 2);
        }
    }

    /**
     * On success, it calls getTextData again so the button text and isattention match the server,
     * rather than flipping them locally.
     */
    private Handler AddHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    String data = (String) msg.obj;
                    Log.e("========", "=====result-" + data);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(data);
                        if (object.getString("success").equals("true")) {
                            getTextData();
                        } else {
                            WinToast.toast(ConsultingInformationActivity.this, object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Removes the follow relation using the same uid and nowuid query as getTextData; the reply
     * arrives on DeleteHandler with what code 3.
     */
    public void getDeleteData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestTokenDelete(DeleteHandler);
            RequestTokenDelete.deleteResult(deleteUrl + "?uid=" + cid + "&nowuid=" + uid, this, null, null, 3);
        }
    }

    /**
     * Mirrors AddHandler: a successful delete re-queries the follow state, and a failure shows the
     * server message.
     */
    private Handler DeleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    String data = (String) msg.obj;
                    Log.e("========", "=====result-" + data);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(data);
                        if (object.getString("success").equals("true")) {
                            getTextData();
                        } else {
                            WinToast.toast(ConsultingInformationActivity.this, object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Tapping the head opens ImagePagerActivity with a one-element list holding the face URL,
     * starting at index 0, but only once a non-empty face URL has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consulting_information_head:
                if (usersInfo != null && usersInfo.getFace() != null && !usersInfo.getFace().equals("")) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(usersInfo.getFace());
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
                break;

        }
    }
}

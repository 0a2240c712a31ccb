/*
 * Shows a counselor's profile and prices, lets the user pick one of three consultation modes, and
 * forwards the choice to ConfirmAnAppointmentActivity. onCreate reads the counselor id and EAP
 * flag from the Intent. For non-EAP entries it also posts a server check whose reply reaches
 * isHandler as message 0. initView then binds the views and starts a Volley GET whose reply
 * zGetData turns into usersInfo, isFree and the price labels. Pressing the booking button sends
 * message 1 to isHandler, which needs usersInfo, isFree and the chosen mode in text before it
 * builds the Intent; initData re-checks the cached user's profile and phone on create and on each
 * restart.
 */
package com.example.administrator.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Bean.UsersInfo;
import com.example.administrator.community.Fragment.ReservationConsultationFragment;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.model.UserDetail;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.VollyUtil;
import io.rong.app.utils.XlzxUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：预约咨询问题
 */

public class ReservationConsultationActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Booking button; its click goes through onClick and then isHandler message 1 instead of
     * starting the next screen directly.
     */
    private TextView to_make_an_appointment_immediately;

    private ImageView reservation_consultation_return;//返回

//顾问信息
    private RoundImageView reservation_consultation_face;//头像
    private TextView reservation_consultation_nickName; //昵称
    private ImageView reservation_consultation_sex;//性别
    private TextView reservation_consultation_gradeName;//等级
    private TextView reservation_consultation_graphicPrice;//图文价格
    private TextView reservation_consultation_phonePrice;//语音价格
    private TextView reservation_consultation_linePrice;//线下价格

    //选择框
    private LinearLayout mLlByVoice, mLlVoip, mLlOfflineBooking;
    /**
     * The three mode options act as one selector: onClick copies the label of the tapped view into
     * text and moves the highlighted background onto it.
     */
    private TextView rb_t, rb_w, rb_x;

    /**
     * Preferences file holding a counter that initView raises by one on every onCreate.
     */
    private SharedPreferences preferences;


    /**
     * Base URL for the counselor profile request; implementedToMonitor appends cid to it.
     */
    private String url = XlzxUtil.HTTP_MAIN_URL + "api/Users/GetUserInfo/";

    private ReservationConsultationFragment reservationConsultationFragment;

    /**
     * Both stay null until zGetData parses a successful profile, and onClick ignores the booking
     * button while either is null.
     */
    private UsersInfo usersInfo = null;
    private String isFree;


    /**
     * These labels must equal the text of rb_t, rb_w and rb_x exactly, because handler case 1
     * matches text against them with equals; a label that matches none of them makes the booking
     * button do nothing after login.
     */
    private String voice = "图文语音";
    private String voip = "网络电话";
    private String offline_booking = "线下预约";
    private String cid; //咨询师ID
    /**
     * Holds the "isEap" Intent extra, passed on unchanged to the confirmation screen.
     */
    private String isEap = "false"; //是否是eap用户  true是 false否

    /**
     * Label of the selected consultation mode, null until the user taps one of the three options.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_consultation);

        // Counselor id from the "id" extra, used in both the EAP check and the profile URL.
        cid = getIntent().getStringExtra("id");

        isEap = getIntent().getStringExtra("isEap");

        // A missing extra becomes "false", so the equals calls here and in initView have a value
        // to compare against.
        if (isEap == null) {
            isEap = "false";
        }
        Log.i("", "" + isEap);
        // Only a non-EAP entry asks the server whether this counselor serves the current user
        // through EAP; USERID falls back to an empty string when none is stored, and isHandler
        // case 0 handles the reply.
        if (isEap.equals("false")) {
            Map<String, String> map = new HashMap<String, String>();
            VollyUtil vollyUtil = new VollyUtil(isHandler);
            vollyUtil.VollyPost("api/Orders/TestIsEapUserOrConsult?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", "") + "&consultId=" + cid + "", this, 0, map);
        }
        // initView must follow the isEap setup because it hides the mode rows for EAP entries and
        // starts the profile request that uses cid.
        initView();
        initData();

    }


    /**
     * Binds the views, registers the click listeners, raises the launch counter, and starts the
     * profile request through implementedToMonitor.
     */
    private void initView() {

        to_make_an_appointment_immediately = (TextView) findViewById(R.id.to_make_an_appointment_immediately);
        to_make_an_appointment_immediately.setOnClickListener(this);

        reservation_consultation_return = (ImageView) findViewById(R.id.reservation_consultation_return);

        reservation_consultation_face = (RoundImageView) findViewById(R.id.reservation_consultation_face);
        reservation_consultation_nickName = (TextView) findViewById(R.id.reservation_consultation_nickName);
        reservation_consultation_sex = (ImageView) findViewById(R.id.reservation_consultation_sex);
        reservation_consultation_gradeName = (TextView) findViewById(R.id.reservation_consultation_gradeName);

        reservation_consultation_graphicPrice = (TextView) findViewById(R.id.reservation_consultation_graphicPrice);
        reservation_consultation_phonePrice = (TextView) findViewById(R.id.reservation_consultation_phonePrice);
        reservation_consultation_linePrice = (TextView) findViewById(R.id.reservation_consultation_linePrice);

        mLlByVoice = (LinearLayout) findViewById(R.id.ll_by_voice);
        mLlVoip = (LinearLayout) findViewById(R.id.ll_voip);
        mLlOfflineBooking = (LinearLayout) findViewById(R.id.ll_offline_booking);
        rb_t = (TextView) findViewById(R.id.rb_t);
        rb_w = (TextView) findViewById(R.id.rb_w);
        rb_x = (TextView) findViewById(R.id.rb_x);
        rb_t.setOnClickListener(this);
        rb_w.setOnClickListener(this);
        rb_x.setOnClickListener(this);

        // Reads the counter with a default of 0, so the first launch stores 1, the second 2, and
        // so on.
        preferences = getSharedPreferences("guidec", MODE_WORLD_READABLE);
        int guidec = preferences.getInt("guidec", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("guidec", guidec + 1);
        editor.commit();

        implementedToMonitor();
        // An EAP entry hides all three mode rows.
        if (isEap.equals("true")) {
            mLlByVoice.setVisibility(View.GONE);
            mLlVoip.setVisibility(View.GONE);
            mLlOfflineBooking.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the cached "USER" JSON and blocks booking with a non-cancelable dialog when the
     * profile is incomplete or has no phone; it runs from onCreate and again from onRestart, so
     * the checks repeat when the user comes back from the editing screens.
     */
    private void initData() {

        Gson gson = new Gson();
        String string = DemoContext.getInstance().getSharedPreferences().getString("USER", "");
        // Gson returns null for an empty string, so a user with nothing cached skips both checks.
        final UserDetail userDetail = gson.fromJson(string, UserDetail.class);

        if (userDetail != null && userDetail.success.equals("true")) {


            // A profile counts as incomplete when userName, summary or birthdate is empty or the
            // literal text "null", or when cityid is null; this check runs before the phone check.
            if (userDetail.result.userName.equals("") || userDetail.result.userName.equals("null") || userDetail.result.cityid == null
                    || userDetail.result.summary.equals("") || userDetail.result.summary.equals("null") ||
                    userDetail.result.birthdate.equals("") || userDetail.result.birthdate.equals("null")) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("您的信息不完善,请去完善!");
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // one of the two buttons.
                dialog.setCancelable(false);
                dialog.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 完善个人信息


                        if (userDetail.result.userType.equals("0")) {
                            Intent intent2 = new Intent(ReservationConsultationActivity.this, MemberAddActivity.class);
                            intent2.putExtra("userName", userDetail.result.userName);
                            intent2.putExtra("userId", userDetail.result.id);
                            intent2.putExtra("type", 1);
                            startActivity(intent2);
                        } else {
                            Intent intent1 = new Intent(ReservationConsultationActivity.this, MyCounselorAddActivity.class);
                            intent1.putExtra("userId", userDetail.result.id);
                            startActivity(intent1);
                        }

                        dialog.dismiss();

                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining closes this screen, so an incomplete profile cannot reach
                        // booking.
                        finish();

                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            } else {
                // Reached only when the profile is complete; an empty or null phone opens a second
                // dialog of the same kind.
                if (TextUtils.isEmpty(userDetail.result.phone)) {
                    final AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
                    dialog1.setTitle("提示");
                    dialog1.setMessage("您未绑定手机号,请去绑定!");
                    dialog1.setCancelable(false);
                    dialog1.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent2 = new Intent(ReservationConsultationActivity.this, BoundPhoneActivity.class);
                            intent2.putExtra("id", userDetail.result.id);

                            startActivity(intent2);
                            dialog.dismiss();
                        }
                    });
                    dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            finish();
                        }
                    });
                    AlertDialog alertDialog1 = dialog1.create();
                    alertDialog1.show();
                }
            }
        }


    }


    /**
     * Handles the booking button and the three mode options; the return button has its own
     * listener in implementedToMonitor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_make_an_appointment_immediately:
                //立即预约
                if (usersInfo == null || isFree == null) {
                    break;
                }
                // Booking is posted to isHandler as message 1, which holds all of the validation
                // and navigation.
                Message message = Message.obtain();
                message.what = 1;
                isHandler.sendMessage(message);

                break;
            case R.id.rb_t://图文语音


                // The tapped option gets shape_corner_white1 and the other two
                // shape_corner_whiteh; text then takes the tapped label.
                rb_t.setBackgroundResource(R.drawable.shape_corner_white1);
                rb_w.setBackgroundResource(R.drawable.shape_corner_whiteh);
                rb_x.setBackgroundResource(R.drawable.shape_corner_whiteh);
                text = rb_t.getText().toString();
                Log.e("=========text1====", "==========text1---" + text);
                break;
            case R.id.rb_w://网络电话
                rb_t.setBackgroundResource(R.drawable.shape_corner_whiteh);
                rb_w.setBackgroundResource(R.drawable.shape_corner_white1);
                rb_x.setBackgroundResource(R.drawable.shape_corner_whiteh);
                text = rb_w.getText().toString();
                Log.e("=========text2====", "==========text2---" + text);
                break;
            case R.id.rb_x://线下预约
                // The offline option first shows an informational dialog with an OK button only,
                // then selects itself the same way as the other two.
                AlertDialog.Builder dia = new AlertDialog.Builder(this);

                dia.setTitle("温馨提醒");
                dia.setMessage("预约成功后，请至系统消息中查看咨询地址，或者拨打客服电话：021-55501234");
                dia.setCancelable(false);
                dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                AlertDialog alert = dia.create();
                alert.show();
                rb_t.setBackgroundResource(R.drawable.shape_corner_whiteh);
                rb_w.setBackgroundResource(R.drawable.shape_corner_whiteh);
                rb_x.setBackgroundResource(R.drawable.shape_corner_white1);
                text = rb_x.getText().toString();
                Log.e("=========text3====", "==========text3---" + text);

                break;
        }
    }

    /**
     * Handles both kinds of message in this activity: what 0 carries the EAP check reply as a
     * String in obj, and what 1 is the booking request from onClick.
     */
    private Handler isHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Expects JSON such as
                    // {"success":"true","result":{"isEapUserConsult":"true"}}; when success is
                    // anything other than "true", the server's msg is shown as a toast.
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            JSONObject result1 = jsonObject.getJSONObject("result");
                            String code = result1.getString("isEapUserConsult");
                            // Only "true" offers a choice between the EAP center and paid booking;
                            // the paid option just closes the dialog and leaves this screen as it
                            // is.
                            if (code.equals("true")) {  //弹出用户选择
                                AlertDialog.Builder dia = new AlertDialog.Builder(ReservationConsultationActivity.this);
                                dia.setMessage("该咨询师是您所在企业采购的EAP服务咨询师，您可以前往EAP中心向其预约免费服务，或继续在此付费咨询。");
                                dia.setCancelable(false);
                                dia.setPositiveButton("前往EAP中心", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens EAPDetailsActivity without extras and does not
                                        // finish this screen.
                                        Intent intent = new Intent(ReservationConsultationActivity.this, EAPDetailsActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                                dia.setNegativeButton("付费咨询", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = dia.create();
                                alert.show();
                            }


                        } else {
                            WinToast.toast(ReservationConsultationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Runs only when onClick has confirmed that usersInfo and isFree are set.
                case 1:
                    if (text == null) {
                        WinToast.toast(ReservationConsultationActivity.this, "请选择咨询方式");

                    } else {
                        String isLogin = DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "");//是否登录

                        // A user who is not logged in goes to LoginActivity and this screen stays
                        // open, keeping the selected mode.
                        if (!isLogin.equals("true")) {
                            startActivity(new Intent(ReservationConsultationActivity.this, LoginActivity.class));

                        } else {
                            // Each mode sends the same extras except price, k and orderType; for
                            // example, voice gives orderType "0" and k "0", with price taken from
                            // getGraphicPrice.
                            if (text.equals(voice)) {
                                Intent intent = new Intent(ReservationConsultationActivity.this,
                                        ConfirmAnAppointmentActivity.class);
                                intent.putExtra("text", text);//预约方式
                                intent.putExtra("isEap", isEap);//是否是免费(Eap)预约
                                // A free counselor always sends "0.00"; otherwise the raw price
                                // string from the profile goes on, for example "50" when
                                // graphicPrice is "50".
                                if (isFree.equals("true")) {
                                    intent.putExtra("price", "0.00");//价格
                                } else {
                                    intent.putExtra("price", usersInfo.getGraphicPrice());//价格
                                }

                                intent.putExtra("k", "0");
                                intent.putExtra("orderType", "0");
                                intent.putExtra("id", usersInfo.getId());//咨询师ID
                                startActivity(intent);
                                finish();
                            } else if (text.equals(voip)) {
                                Intent intent = new Intent(ReservationConsultationActivity.this,
                                        ConfirmAnAppointmentActivity.class);
                                intent.putExtra("text", text);//预约方式
                                intent.putExtra("isEap", isEap);//是否是免费(Eap)预约
                                if (isFree.equals("true")) {
                                    intent.putExtra("price", "0.00");//价格
                                } else {
                                    intent.putExtra("price", usersInfo.getPhonePrice());//价格
                                }

                                intent.putExtra("k", "0");
                                // The network-call mode sends orderType "1" and takes its price
                                // from getPhonePrice.
                                intent.putExtra("orderType", "1");
                                intent.putExtra("id", usersInfo.getId());//咨询师ID
                                startActivity(intent);
                                finish();

                            } else if (text.equals(offline_booking)) {
                                Intent intent = new Intent(ReservationConsultationActivity.this,
                                        ConfirmAnAppointmentActivity.class);
                                intent.putExtra("text", text);// 预约方式
                                intent.putExtra("isEap", isEap);//是否是免费(Eap)预约
                                if (isFree.equals("true")) {
                                    intent.putExtra("price", "0.00");//价格
                                } else {
                                    intent.putExtra("price", usersInfo.getLinePrice());//价格
                                }

                                // Offline booking is the only mode that sends k "1"; it sends
                                // orderType "2" and takes its price from getLinePrice.
                                intent.putExtra("k", "1");
                                intent.putExtra("orderType", "2");
                                intent.putExtra("id", usersInfo.getId());//咨询师ID
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
            }
        }
    };


    /**
     * Sets the return button to finish the screen and requests the counselor profile, whose
     * response string goes to zGetData.
     */
    private void implementedToMonitor() {
        reservation_consultation_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds a new queue for this one GET; for example, cid "12" requests
        // XlzxUtil.HTTP_MAIN_URL + "api/Users/GetUserInfo/12".
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(url + cid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("=========s====", "==========s---" + s);
                zGetData(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        mQueue.add(stringRequest);


    }

    /**
     * Fills usersInfo and isFree from the profile JSON and renders the face, nickname, sex, grade
     * and the three price labels.
     */
    private void zGetData(String s) {
        Log.i("====", "====" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            String success = jsonObject.getString("success");
            if (success.equals("true")) {
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                // An empty result object leaves usersInfo null, so the booking button stays
                // inactive.
                if (jsonResult.length() != 0) {
                    usersInfo = new UsersInfo();

                    // getString throws JSONException when a key is missing; this happens before
                    // isFree is assigned, so the catch below leaves isFree null and onClick keeps
                    // refusing to book.
                    usersInfo.setId(jsonResult.getString("id"));//id
                    usersInfo.setFace(jsonResult.getString("face"));//face
                    usersInfo.setNickName(jsonResult.getString("nickName"));
                    usersInfo.setSex(jsonResult.getString("sex"));
                    usersInfo.setGradeName(jsonResult.getString("gradeName"));
                    usersInfo.setGraphicPrice(jsonResult.getString("graphicPrice"));
                    usersInfo.setPhonePrice(jsonResult.getString("phonePrice"));
                    usersInfo.setLinePrice(jsonResult.getString("linePrice"));
                    usersInfo.setIsFree(jsonResult.getString("isFree"));

                    isFree = usersInfo.getIsFree();

                    // A null or empty face URL shows the default head image; otherwise ImageLoader
                    // loads the URL into the round image view.
                    if (usersInfo.getFace() != null && !usersInfo.getFace().equals("")) {
                        String imageUrl = usersInfo.getFace();
                        ImageLoader.getInstance().displayImage(imageUrl, reservation_consultation_face);

                    } else {
                        reservation_consultation_face.setImageResource(R.mipmap.default_head);
                    }

                    if (usersInfo.getNickName() == "null") {
                        reservation_consultation_nickName.setText("");
                    } else {
                        reservation_consultation_nickName.setText(usersInfo.getNickName());
                    }

                    // Sex "1" shows the male icon and "2" the female icon; any other value hides
                    // the icon.
                    if (usersInfo.getSex().equals("1")) {
                        reservation_consultation_sex.setImageResource(R.mipmap.icon_male);
                    } else if (usersInfo.getSex().equals("2")) {
                        reservation_consultation_sex.setImageResource(R.mipmap.icon_female);
                    } else {
                        reservation_consultation_sex.setVisibility(View.GONE);
                    }

                    if (usersInfo.getGradeName() == "null") {
                        reservation_consultation_gradeName.setText("");
                    } else {
                        reservation_consultation_gradeName.setText(usersInfo.getGradeName());

                    }
                    // When isFree is "false" each label shows the server price, for example "¥50
                    // 元/小时" for "50"; any other isFree value shows "¥0.00 元/小时" on all three
                    // labels, which matches the "0.00" price that handler case 1 sends.
                    if (isFree.equals("false")) {
                        if (usersInfo.getGraphicPrice() == "null") {
                            reservation_consultation_graphicPrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_graphicPrice.setText("¥" + usersInfo.getGraphicPrice() + " 元/小时");
                        }

                        if (usersInfo.getPhonePrice() == "null") {
                            reservation_consultation_phonePrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_phonePrice.setText("¥" + usersInfo.getPhonePrice() + " 元/小时");
                        }

                        if (usersInfo.getLinePrice() == "null") {
                            reservation_consultation_linePrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_linePrice.setText("¥" + usersInfo.getLinePrice() + " 元/小时");
                        }
                    } else {//0元
                        if (usersInfo.getGraphicPrice() == "null") {
                            reservation_consultation_graphicPrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_graphicPrice.setText("\u00a50.00" + " 元/小时");
                        }

                        if (usersInfo.getPhonePrice() == "null") {
                            reservation_consultation_phonePrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_phonePrice.setText("\u00a50.00" + " 元/小时");
                        }

                        if (usersInfo.getLinePrice() == "null") {
                            reservation_consultation_linePrice.setText("\u00a50.00" + " 元/小时");

                        } else {
                            reservation_consultation_linePrice.setText("\u00a50.00" + " 元/小时");
                        }
                    }
                }
            } else {
                // On a failed profile request, the server's msg is shown and usersInfo stays null.
                WinToast.toast(this, jsonObject.getString("msg") + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the profile and phone checks again when the user returns from another screen, for
     * example after editing the profile or binding a phone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }
}

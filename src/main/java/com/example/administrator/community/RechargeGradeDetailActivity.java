/*
 * Shows the point-purchase order named by the "id" extra and pays for it by one of three methods.
 * Each onResume reloads the order into rechargeOrderVO through moreHandler, and the pay button
 * reads that field, so paying does nothing until a reply has arrived. mark holds the chosen
 * method: 1 WeChat, 2 Alipay, 3 account balance. Balance payment is a chain of three requests:
 * check that the user has a pay password, verify the typed password through yueHandler, then
 * charge the order. uid is set when balance payment starts and is reused by the later steps.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.Bean.RechargeOrderVO;
import com.example.administrator.community.alipay.Alipay;
import com.example.administrator.community.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeGradeDetailActivity extends Activity implements View.OnClickListener {
    /**
     * These three icons act as one radio group: onClick sets mark and moves the selected image
     * onto the tapped icon while resetting the other two.
     */
    private ImageView zhifubao_pay,weichat_pay,yue_pay;
    private Button btn_pay;
    private Gson gson = new Gson();
    /**
     * Last parsed order reply, null until the first one arrives; the pay button checks both it and
     * its result before starting any payment.
     */
    private RechargeOrderVO rechargeOrderVO;
    /**
     * Order id from the intent; used both to load the order and as oid when the balance is
     * charged.
     */
    private String id;
    private LoadingDialog dialog;
    /**
     * Chosen payment method: 1 WeChat (the starting value, so paying without tapping an icon uses
     * WeChat), 2 Alipay, 3 balance.
     */
    private int mark = 1;
    private TextView recharge_cash,buy;
    /**
     * User id read in yuepay; the password check and the pay-password screen reuse it, so it stays
     * null until balance payment is first tried.
     */
    private String uid;
    /**
     * Password prompt built in moreHandler case 2; yueHandler and the cancel button dismiss it, so
     * those paths assume the prompt was created first.
     */
    private AlertDialog alertDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_grade_layout);
        dialog = new LoadingDialog(this);
        id = getIntent().getStringExtra("id");
        initView();
    }

    /**
     * Shows the loading dialog and requests the order, passing the dialog to the request; the last
     * argument, 1, matches the moreHandler case that parses this reply.
     */
    private void getData(){
        if (dialog != null) {
            dialog.show();
        }
        new RequestTokenMore(moreHandler);
        RequestTokenMore.getResult("api/Orders/GetCouponOrder/" + id, this, dialog, 1);
    }

    private void initView(){
        findViewById(R.id.back).setOnClickListener(this);
        zhifubao_pay = (ImageView)findViewById(R.id.zhifubao_pay);
        zhifubao_pay.setOnClickListener(this);
        weichat_pay = (ImageView)findViewById(R.id.weichat_pay);
        weichat_pay.setOnClickListener(this);
        yue_pay = (ImageView)findViewById(R.id.yue_pay);
        yue_pay.setOnClickListener(this);
        recharge_cash = (TextView)findViewById(R.id.recharge_cash);
        buy = (TextView)findViewById(R.id.buy);
        btn_pay = (Button)findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.zhifubao_pay:
                mark = 2;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.weichat_pay:
                mark = 1;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.yue_pay:
                mark = 3;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn);
                break;
            case R.id.btn_pay:
                // Ignores a tap that comes before the order reply is parsed, or after a reply
                // whose result is missing.
                if(rechargeOrderVO==null||rechargeOrderVO.result==null){
                    break;
                }
                if(mark==1){
                    weixin();
                    // The activity closes right after starting the WeChat screen, so that screen's
                    // outcome is not awaited here.
                    finish();
                }else if(mark==2){
                    // Alipay is given the order number rather than the id, plus this button and
                    // the flag 0, and pays the order amount with the same subject and body text.
                    new Alipay(rechargeOrderVO.result.orderNo,RechargeGradeDetailActivity.this,btn_pay,0).pay("积分充值","积分充值",rechargeOrderVO.result.amount);
                }else{
                    yuepay();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Handler moreHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Order reply: success arrives as the string "true"; for example pointNumber 100
                // and amount 10 are shown as "100积分" and "10元". On failure the server msg is shown
                // instead.
                case 1:
                    String result = (String) msg.obj;
                    rechargeOrderVO = gson.fromJson(result, RechargeOrderVO.class);
                    if(rechargeOrderVO.success.equals("true")){
                        recharge_cash.setText(rechargeOrderVO.result.pointNumber+"积分");
                        buy.setText(rechargeOrderVO.result.amount+"元");
                    }else{
                        WinToast.toast(RechargeGradeDetailActivity.this,""+rechargeOrderVO.msg);
                    }
                    break;
                // Reply to the pay-password existence check: result.is equal to the string "true"
                // means a password is set and a masked password prompt opens; otherwise the user
                // is sent to PaypwdActivity with uid to create one.
                case 2:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jo = jsonObject.getJSONObject("result");
                        String is = jo.getString("is");
                        if(is.equals("true")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeGradeDetailActivity.this);
                            builder.setTitle("请输入支付密码");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            final EditText editText = new EditText(RechargeGradeDetailActivity.this);
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            builder.setView(editText);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty entry only shows a toast and sends nothing.
                                    if (TextUtils.isEmpty(editText.getText().toString())) {
                                        WinToast.toast(RechargeGradeDetailActivity.this, "请输入支付密码");
                                    } else {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("paypassword", editText.getText().toString());
                                        // Verification goes to yueHandler with code 1, uid in the
                                        // query string and the password in the posted map.
                                        new RequestTokenMore(yueHandler);
                                        RequestTokenMore.postResult("api/Orders/TestPayPassword?uid="+uid,RechargeGradeDetailActivity.this,null,map,1);
                                    }
                                }
                            });
                            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WinToast.toast(RechargeGradeDetailActivity.this,"支付失败...");
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = builder.create();
                            alertDialog.show();
                        }else{
                            WinToast.toast(RechargeGradeDetailActivity.this,"你还没有支付密码，请先设置支付密码");
                            startActivity(new Intent(RechargeGradeDetailActivity.this, PaypwdActivity.class).putExtra("uid",uid));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    private Handler yueHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Password verified: the order is charged by its intent id with code 5 and the
                // prompt is closed; a failed check shows the server msg and leaves the activity
                // open.
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean success = jsonObject.getBoolean("success");
                        if(success){
                            new RequestTokenMore(yueHandler);
                            RequestTokenMore.postResult("api/Orders/UserPayPointAmount?oid="+id,RechargeGradeDetailActivity.this,null,null,5);
                            alertDialog.dismiss();
                        }else{
                            WinToast.toast(RechargeGradeDetailActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Charge reply: here success is read as a string, and only "true" shows success
                // and finishes the activity.
                case 5:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String success = jsonObject.getString("success");
                        String message = jsonObject.getString("msg");
                        if(success.equals("true")){
                            WinToast.toast(RechargeGradeDetailActivity.this,"支付成功...");
                            finish();
                        }else{
                            WinToast.toast(RechargeGradeDetailActivity.this,""+message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the WeChat pay screen with the order's result id and the mark extra "1".
     */
    private void weixin(){
        startActivity(new Intent(this, WXPayEntryActivity.class).putExtra("id",rechargeOrderVO.result.id).putExtra("mark","1"));
    }

    /**
     * Starts balance payment only for a logged-in user, meaning the ISLOGIN preference equals
     * "true"; anyone else is sent to LoginActivity and nothing is charged.
     */
    private void yuepay(){
        if(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")){
            new RequestTokenMore(moreHandler);
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            RequestTokenMore.postResult("api/Users/TestUserPayPassoword?uid="+uid,RechargeGradeDetailActivity.this,null,null,2);
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}

/*
 * Runs a course sign-up screen. It collects the buyer's name, phone and email, creates a course
 * order on the server, then pays for it by the chosen method. onCreate reads the course id, name
 * and price from the launching Intent, prefills the form from shared preferences, and shows
 * payment choices only for a positive price. Every server reply comes back to signUpHandler, keyed
 * by the request code passed to postResult. The codes chain in this order: order created (0), then
 * for balance payment a pay-password check (1), password verification (3) and order payment (2).
 * Fields orderId, uid and dialog are set by earlier steps and read by later ones, so the steps
 * must run in that order.
 */
package com.example.administrator.community.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.PaypwdActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.CheckPhone;
import com.example.administrator.community.alipay.Alipay;
import com.example.administrator.community.wxapi.WXPayEntryActivity;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {
    private int id;
    private String name;
    private String price;
    private LinearLayout mLlRegit;
    private TextView mTvCourseName;
    private TextView mTvPrice;
    private EditText mEdUserName;
    private EditText mEdEmail;
    private EditText mEdPhone;
    private LinearLayout mLlPay;
    private ImageView mZhifubaoPay;
    private ImageView mWeichatPay;
    private ImageView mYuePay;
    private Button mBtnPay;
    private LoadingDialog mDialog;
    /**
     * Selected payment code, read in handler case 0. Zhifubao_pay sets 0 (also the default),
     * weichat_pay sets 1 and yue_pay (account balance) sets 2.
     */
    private int payTyde = 0;
    /**
     * Endpoint path relative to whatever base RequestTokenMore applies; used only by pay().
     */
    private String AddCourseOrders = "api/Course/AddCourseOrders";
    /**
     * Set from a successful order reply in case 0. It is later sent to WXPayEntryActivity and used
     * in the case 3 order-payment URL, while Alipay receives orderNo instead.
     */
    private String orderId;
    private String orderNo;
    /**
     * Pay-password dialog built in case 1. Case 3 dismisses it, which is safe because case 3 is
     * only requested from this dialog's button.
     */
    private AlertDialog dialog;
    /**
     * Cached by yuepay() so the password-verification URL built inside the dialog can reuse it.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // A missing "id" extra becomes 0, while a missing "price" stays null and makes initData
        // throw when it parses the price.
        id = getIntent().getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        mDialog = new LoadingDialog(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mEdUserName = (EditText) findViewById(R.id.ed_user_name);
        mEdEmail = (EditText) findViewById(R.id.ed_email);
        mEdPhone = (EditText) findViewById(R.id.ed_phone);
        mLlPay = (LinearLayout) findViewById(R.id.ll_pay);
        mZhifubaoPay = (ImageView) findViewById(R.id.zhifubao_pay);
        mWeichatPay = (ImageView) findViewById(R.id.weichat_pay);
        mYuePay = (ImageView) findViewById(R.id.yue_pay);
        mBtnPay = (Button) findViewById(R.id.btn_pay);
    }

    private void initData() {
        mTvCourseName.setText(name);
        mTvPrice.setText(price + "元");
        // The price must parse as a double: null throws NullPointerException and non-numeric text
        // throws NumberFormatException. A value such as "0" or "0.00" hides the payment section,
        // and case 0 then treats the sign-up as complete without payment.
        if (Double.valueOf(price) > 0) {
            mLlPay.setVisibility(View.VISIBLE);
        } else {
            mLlPay.setVisibility(View.GONE);
        }
        // Prefers the stored true name and falls back to the nickname. Both default to "", so the
        // field stays empty when neither is stored.
        if (TextUtils.isEmpty(DemoContext.getInstance().getSharedPreferences().getString("USER_TRUENAME", ""))) {
            mEdUserName.setText(DemoContext.getInstance().getSharedPreferences().getString("USER_NICKNAME", ""));
        } else {
            mEdUserName.setText(DemoContext.getInstance().getSharedPreferences().getString("USER_TRUENAME", ""));
        }
        mEdEmail.setText(DemoContext.getInstance().getSharedPreferences().getString("EMAIL", ""));
        mEdPhone.setText(DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE", ""));
    }

    private void initListener() {
        mLlRegit.setOnClickListener(this);
        mZhifubaoPay.setOnClickListener(this);
        mWeichatPay.setOnClickListener(this);
        mYuePay.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            case R.id.zhifubao_pay:
                // Each option sets the code and swaps the backgrounds so only the tapped icon
                // shows as selected. No background is set at start-up, so the initial look comes
                // from the layout while payTyde starts at 0.
                payTyde = 0;
                mZhifubaoPay.setBackgroundResource(R.mipmap.icon_selectbtn);
                mWeichatPay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                mYuePay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.weichat_pay:
                payTyde = 1;
                mZhifubaoPay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                mWeichatPay.setBackgroundResource(R.mipmap.icon_selectbtn);
                mYuePay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.yue_pay:
                payTyde = 2;
                mZhifubaoPay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                mWeichatPay.setBackgroundResource(R.mipmap.icon_selectbtn_normal);
                mYuePay.setBackgroundResource(R.mipmap.icon_selectbtn);
                break;
            case R.id.btn_pay:
                // Checks run in order: name empty, phone empty, phone format, email empty, email
                // format. The first failure shows a toast and break skips pay(), so no request is
                // sent.
                if (TextUtils.isEmpty(mEdUserName.getText().toString())) {
                    WinToast.toast(this, "请填写用户名称");
                    break;
                }
                if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
                    WinToast.toast(this, "请填写联系电话");
                    break;
                }
                CheckPhone phone = new CheckPhone();
                boolean checkPhone = phone.checkPhone(mEdPhone.getText().toString());
                if (!checkPhone) {
                    WinToast.toast(this, "手机号码格式不正确");
                    break;
                }
                if (TextUtils.isEmpty(mEdEmail.getText().toString())) {
                    WinToast.toast(this, "请填写邮箱地址");
                    break;
                }
                String malReg = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}";
                boolean isEmail = mEdEmail.getText().toString().matches(malReg);
                if (!isEmail) {
                    WinToast.toast(this, "邮箱格式不正确!");
                    break;
                }
                pay();
                break;
            default:
                break;
        }
    }

    private void pay() {
        // The loading dialog stays up until case 0 finishes handling the reply.
        mDialog.show();
        RequestTokenMore http = new RequestTokenMore(signUpHandler);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id + "");
        map.put("trueName", mEdUserName.getText().toString());
        map.put("email", mEdEmail.getText().toString());
        map.put("phone", mEdPhone.getText().toString());
        // Request code 0 routes the reply to case 0; the int id is sent as its decimal string.
        http.postResult(AddCourseOrders, this, null, map, 0);
    }

    /**
     * Reached only from case 0 after an order exists and balance payment was chosen. If ISLOGIN is
     * not "true", it opens LoginActivity and nothing further happens for this order.
     */
    private void yuepay() {
        if (DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
            RequestTokenMore http = new RequestTokenMore(signUpHandler);
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            // Request code 1 routes the reply to case 1, which decides whether a pay password
            // exists.
            http.postResult("api/Users/TestUserPayPassoword?uid=" + uid, this, null, null, 1);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the activity (the main
     * thread), so its cases may touch views. Every case expects msg.obj to be the response body as
     * a JSON string.
     */
    private Handler signUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getBoolean throws JSONException when "success" is absent or not boolean;
                        // the catch skips all toasts but still falls through to the dismiss below.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            orderId = result.getString("orderId");
                            orderNo = result.getString("orderNo");
                            // Price is parsed again here; for a free course the order alone
                            // completes the sign-up.
                            if (Double.valueOf(price) > 0) {
                                if (payTyde == 0) {
                                    // Alipay gets the server's orderNo, with the course name used
                                    // for both text arguments and the price string as the amount.
                                    Alipay alipay = new Alipay(orderNo, SignUpActivity.this, mBtnPay, 1);
                                    alipay.pay(name, name, price);
                                } else if (payTyde == 1) {
                                    // WXPayEntryActivity receives the orderId with mark "3" under
                                    // request code 1, and this activity then finishes straight
                                    // away.
                                    startActivityForResult(new Intent(SignUpActivity.this, WXPayEntryActivity.class).putExtra("id", orderId).putExtra("mark", "3"), 1);
                                    finish();
                                } else if (payTyde == 2) {
                                    yuepay();
                                }
                            } else {
                                WinToast.toast(SignUpActivity.this, "报名成功...");
                                finish();
                            }
                        } else {
                            String msg1 = jsonObject.getString("msg");
                            WinToast.toast(SignUpActivity.this, msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, server failure and parse errors alike. In the balance
                    // path a new request is already in flight, and the loading dialog reappears
                    // once a password is submitted.
                    mDialog.dismiss();
                    break;
                case 1:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject2 = new JSONObject(json2);
                        JSONObject result2 = jsonObject2.getJSONObject("result");
                        // Compared as text, so any value other than "true" (including "false")
                        // sends the user to PaypwdActivity with the cached uid.
                        String is = result2.getString("is");
                        if (is.equals("true")) {

                            AlertDialog.Builder customizeDialog = new AlertDialog.Builder(SignUpActivity.this);
                            customizeDialog.setTitle("请输入支付密码");
                            customizeDialog.setIcon(android.R.drawable.ic_dialog_info);
                            final EditText editText = new EditText(SignUpActivity.this);
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            customizeDialog.setView(editText);
                            customizeDialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Empty input only shows a toast and sends nothing.
                                            if (TextUtils.isEmpty(editText
                                                    .getText().toString())) {
                                                WinToast.toast(
                                                        SignUpActivity.this,
                                                        "请输入支付密码");

                                            } else {
                                                mDialog.show();
                                                RequestTokenMore http = new RequestTokenMore(
                                                        signUpHandler);
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("paypassword", editText.getText().toString());
                                                // Request code 3 routes the verification reply to
                                                // case 3.
                                                http.postResult(
                                                        "api/Orders/TestPayPassword?uid="
                                                                + uid, SignUpActivity.this, null, map, 3
                                                );
                                            }

                                        }

                                    });
                            customizeDialog.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Cancelling leaves the order created in case 0
                                            // unpaid.
                                            WinToast.toast(SignUpActivity.this, "支付失败...");
                                            dialog.dismiss();
                                        }
                                    });
                            dialog = customizeDialog.create();
                            dialog.show();

                        } else {
                            WinToast.toast(SignUpActivity.this, "你还没有支付密码，请先设置支付密码");
                            startActivity(new Intent(SignUpActivity.this, PaypwdActivity.class).putExtra("uid", uid));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String mJson = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(mJson);
                        // Android's getString converts a boolean true to "true", so a boolean or
                        // string success both match below.
                        String mSuccess = jsonObject.getString("success");
                        String mMsg = jsonObject.getString("msg");
                        if (mSuccess.equals("true")) {
                            WinToast.toast(SignUpActivity.this, "支付成功...");
                            finish();
                        } else {
                            // Concatenating with "" keeps the toast argument a String even if the
                            // message is JSON null.
                            WinToast.toast(SignUpActivity.this, "" + mMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the loading dialog that stayed open from password submission through
                    // order payment.
                    mDialog.dismiss();
                    break;
                case 3:
                    String json3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json3);
                        String success = jsonObject.getString("success");
                        String msg2 = jsonObject.getString("msg");
                        if (success.equals("true")) {
                            RequestTokenMore http = new RequestTokenMore(
                                    signUpHandler);
                            // Once the password is accepted, pays the order by orderId with
                            // request code 2; the loading dialog stays up until case 2.
                            http.postResult(
                                    "api/Course/UserPayCourseOrder?"
                                            + "oid=" + orderId, SignUpActivity.this, null, null, 2
                            );
                            dialog.dismiss();
                        } else {
                            WinToast.toast(SignUpActivity.this, msg2);
                            // On a rejected password only the loading dialog needs closing,
                            // because the AlertDialog already closed when its button was tapped.
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the child started with request code 1 reports result code 1; any
        // other result leaves this screen open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

}

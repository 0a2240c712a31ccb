/*
 * Shows one order's details and takes its payment by WeChat, Alipay or account balance. The order
 * id comes from the intent, and onResume refetches the order into orderVO each time the screen
 * comes to the foreground. Before each RequestTokenMore call the code builds a RequestTokenMore
 * with the handler that should get the reply, and that handler's switch picks the reply out by the
 * request code passed last. Tapping pay asks the server whether the order can be paid (code 23),
 * then branches on mark. The balance path chains several replies: login check and pay-password
 * check (2), password dialog, password verification (1), then the actual charge (5).
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.Bean.OrderVO;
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

/**
 * 支付详情
 */
public class PayDetailActivity extends Activity implements View.OnClickListener {

    //支付方式按钮
    private ImageView zhifubao_pay, weichat_pay, yue_pay;
    //确认支付按钮
    private Button btn_pay;
    //订单信息控件
    //订单类型
    private TextView type_tv;
    //数量
    private TextView num_tv;
    //预约时间
    private TextView yuyue_time_tv;
    //订单编号
    private TextView dingdan_num_tv;
    //总价
    private TextView all_price_tv;
    //订单号 用户id
    private String id, uid;
    //订单支付方式标识符（1是微信，2是支付宝，3是余额）
    private int mark = 1;

    /**
     * Shared by the handlers below; only the order reply (code 3) is mapped to a bean, the other
     * replies are read with JSONObject.
     */
    private Gson gson = new Gson();
    //订单实体
    private OrderVO orderVO;
    //充值记录实体
    private RechargeOrderVO rechargeOrderVO;

    /**
     * The order is not loaded here but in onResume, which also runs right after onCreate, so the
     * id read below must be set before the first getData call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        dialog = new LoadingDialog(this);
        //获取订单号
        id = getIntent().getStringExtra("id");
        initView();
    }

    /**
     * Loading indicator for the order query; it is handed to getResult with the request and
     * dismissed in onDestroy.
     */
    private LoadingDialog dialog;

    /**
     * Queries the order whose id came from the intent; the reply arrives in moreHandler as code 3
     * and fills orderVO and the text views.
     */
    private void getData() {
        if (null != dialog) {
            dialog.show();
        }
        // Registers moreHandler as the receiver of the reply before the static request call.
        new RequestTokenMore(moreHandler);
        //查询订单
        RequestTokenMore.getResult("api/Orders/GetOrder?oid=" + id,
                PayDetailActivity.this, dialog, 3);
    }

    /**
     * Asks the server whether this order may be paid now; no loading dialog or parameters are
     * passed, and the reply is code 23 in moreHandler.
     */
    private void getCan() {
        new RequestTokenMore(moreHandler);
        //查询是否可支付
        RequestTokenMore.postResult("api/Orders/TestCanPay?oid=" + id,
                PayDetailActivity.this, null, null, 23);
    }


    /**
     * Binds the views once from onCreate; mark starts at 1 (WeChat) whatever the icons show
     * initially in the layout.
     */
    private void initView() {
        //返回
        findViewById(R.id.back).setOnClickListener(this);

        //支付方式
        zhifubao_pay = (ImageView) findViewById(R.id.zhifubao_pay);
        zhifubao_pay.setOnClickListener(this);
        weichat_pay = (ImageView) findViewById(R.id.weichat_pay);
        weichat_pay.setOnClickListener(this);
        yue_pay = (ImageView) findViewById(R.id.yue_pay);
        yue_pay.setOnClickListener(this);
        //确认支付按钮
        btn_pay = (Button) findViewById(R.id.btn_pay);
        // The pay button is forced enabled with its label and background here.
        btn_pay.setEnabled(true);
        btn_pay.setText("确认支付");
        btn_pay.setBackgroundResource(R.drawable.shape_login);
        btn_pay.setOnClickListener(this);

        //提示文字
        type_tv = (TextView) findViewById(R.id.type_tv);
        num_tv = (TextView) findViewById(R.id.num_tv);
        yuyue_time_tv = (TextView) findViewById(R.id.yuyue_time_tv);
        dingdan_num_tv = (TextView) findViewById(R.id.dingdan_num_tv);
        all_price_tv = (TextView) findViewById(R.id.all_price_tv);
    }


    @Override
    public void onClick(View v) {
        // The three payment icons act as a radio group: each case sets mark and shows only its own
        // icon as selected. The pay button does not pay directly; it only starts the payability
        // check, and the chosen method runs when that reply arrives.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // mark 2 selects Alipay.
            case R.id.zhifubao_pay:
                mark = 2;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.weichat_pay:
                // mark 1 selects WeChat.
                mark = 1;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.yue_pay:
                // mark 3 selects account balance.
                mark = 3;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                yue_pay.setImageResource(R.mipmap.icon_selectbtn);
                break;
            case R.id.btn_pay:
                getCan();
                break;
        }

    }

    /**
     * Kept in a field so the cancel button and the later password-verified reply in yueHandler can
     * dismiss the password dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Receives three replies: code 3 (order details), code 23 (can this order be paid) and code 2
     * (does the user have a pay password).
     */
    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    String json3 = (String) msg.obj;
                    // success is compared as the string "true", so the text views are filled only
                    // on that exact value; otherwise the server's msg is toasted.
                    orderVO = gson.fromJson(json3, OrderVO.class);
                    if (orderVO.success.equals("true")) {
                        // orderType "0" and "1" have their own labels; any other value, including
                        // unknown ones, is shown as an offline appointment.
                        if (orderVO.result.orderType.equals("0")) {
                            type_tv.setText("图文语音");
                        } else if (orderVO.result.orderType.equals("1")) {
                            type_tv.setText("网络电话");
                        } else {
                            type_tv.setText("线下预约");
                            // For offline appointments a status other than "2" is only logged; the
                            // screen still allows paying.
                            if (!orderVO.result.status.equals("2")) {
                                Log.i("zzezzy", "线下预约未支付成功,请重新支付");
                            }
                        }
                        // price is shown as a per-hour rate, e.g. price "50" displays as "50元/小时",
                        // while amount below is the total.
                        num_tv.setText(orderVO.result.price + "元/小时");
                        yuyue_time_tv.setText(orderVO.result.orderDate);
                        dingdan_num_tv.setText(orderVO.result.orderNo);
                        all_price_tv.setText(orderVO.result.amount);
                    } else {
                        WinToast.toast(PayDetailActivity.this, "" + orderVO.msg);
                    }
                    break;
                // Reply to the pay-password check from yuepay: result.is equal to "true" means a
                // password exists and the user is prompted for it; anything else sends the user to
                // PaypwdActivity with uid.
                case 2:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(json2);
                        //未设置支付密码需要先设置支付密码
                        String result = js.getJSONObject("result").getString("is");
                        if (result.equals("true")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayDetailActivity.this);
                            builder.setTitle("请输入支付密码");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            // Masked input field built in code and placed into the dialog.
                            final EditText editText = new EditText(PayDetailActivity.this);
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置为密码框
                            builder.setView(editText);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty entry only shows a toast; the dialog still closes
                                    // after the button press, so the user starts again from the
                                    // pay button.
                                    if (TextUtils.isEmpty(editText.getText().toString())) {
                                        WinToast.toast(PayDetailActivity.this, "请输入支付密码");
                                    } else {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("paypassword", editText.getText().toString());
                                        // The password is verified first, with uid from yuepay;
                                        // the reply goes to yueHandler as code 1, which then
                                        // charges the balance.
                                        new RequestTokenMore(yueHandler);
                                        RequestTokenMore.postResult("api/Orders/TestPayPassword?uid=" + uid,
                                                PayDetailActivity.this, null, map, 1);
                                    }

                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WinToast.toast(PayDetailActivity.this, "支付失败...");
                                    alertDialog.dismiss();
                                }
                            });
                            // The dialog is stored before it is shown so the cancel listener and
                            // yueHandler can dismiss it.
                            alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            WinToast.toast(PayDetailActivity.this, "你还没有支付密码，请先设置支付密码");
                            startActivity(new Intent(PayDetailActivity.this, PaypwdActivity.class).putExtra("uid", uid));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                // Reply to the payability check; on success the stored mark chooses the payment
                // method. The WeChat and Alipay branches read orderVO, so they rely on the order
                // reply (code 3) having arrived first.
                case 23:
                    String json23 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json23);
                        if (jsonObject.getString("success").equals("true")) {
                            if (mark == 1) {
                                weixin();
                                // This screen closes right after the WeChat screen is started, so
                                // it is not shown again when that screen returns.
                                finish();
                            } else if (mark == 2) {
                                // Alipay gets the order number, this activity, the pay button and
                                // 0; orderName is passed twice and amount last.
                                new Alipay(orderVO.result.orderNo, PayDetailActivity.this, btn_pay, 0).pay(orderVO.result.orderName, orderVO.result.orderName, orderVO.result.amount);
                            } else {
                                // The balance path keeps going asynchronously through the code 2
                                // reply above.
                                yuepay();
                            }
                        } else {
                            // The server refused payment; its msg is shown as is.
                            WinToast.toast(PayDetailActivity.this, "" + jsonObject.getString("msg"));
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

    //余额支付
    private Handler yueHandler = new Handler() {
        // Handles the balance-payment chain: code 1 is the password verification and code 5 is the
        // charge itself.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String rs = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(rs);
                        // Here success is read as a JSON boolean, unlike the string comparisons
                        // elsewhere.
                        boolean result = jsonObject.getBoolean("success");
                        if (result) {
                            //去支付
                            new RequestTokenMore(yueHandler);
                            RequestTokenMore.postResult("api/Orders/UserPayOrderAmount?oid=" + id,
                                    PayDetailActivity.this, null, null, 5);
                            alertDialog.dismiss();
                        } else {
                            WinToast.toast(PayDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On success the user is told and the screen closes; otherwise the server message
                // is shown and the user stays on the screen.
                case 5:
                    String json5 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json5);
                        // Both fields are read before the check, so a reply without msg throws
                        // JSONException and shows no toast at all.
                        String money_bs = jsonObject.getString("success");
                        String money_msg = jsonObject.getString("msg");
                        if (money_bs.equals("true")) {
                            WinToast.toast(PayDetailActivity.this, "支付成功...");
                            finish();
                        } else {
                            WinToast.toast(PayDetailActivity.this, "" + money_msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Balance payment requires the stored ISLOGIN flag to be "true"; otherwise LoginActivity is
     * opened and nothing is charged. The password-exists check replies to moreHandler as code 2.
     */
    private void yuepay() {
        SharedPreferences mySharedPreferences =
                DemoContext.getInstance().getSharedPreferences();

        String isLogin = mySharedPreferences.getString("ISLOGIN", "");
        if (isLogin.equals("true")) {
            new RequestTokenMore(moreHandler);
            // uid is stored in the field because the password verification and PaypwdActivity both
            // read it later; a missing entry yields an empty string.
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            //验证用户是否设置支付密码
            RequestTokenMore.postResult("api/Users/TestUserPayPassoword?uid=" +
                            uid,
                    PayDetailActivity.this, null, null, 2);
        } else {
            startActivity(new Intent(PayDetailActivity.this, LoginActivity.class));
        }
    }

    /**
     * 微信支付
     */
    private void weixin() {
        // Passes the order's id field (not its order number) and a mark of "2" to the WeChat
        // payment screen.
        startActivity(new Intent(PayDetailActivity.this, WXPayEntryActivity.class).putExtra("id", orderVO.result.id).putExtra("mark", "2"));
    }


    /**
     * Dismisses the loading dialog so it is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Refetching here refreshes the order after returning from the login, password or payment
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("zzezzy", "onresume");
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("zzezzy", "onstart");
    }
}

/*
 * Collects the details of a consultation booking and posts them as an order. onCreate reads the
 * Intent extras, builds two time pickers, then binds views, fills them from the extras and stored
 * preferences, and attaches listeners, in that order because each step uses fields the previous
 * one set. When serviceType is "1" the counsellor's address is fetched and shown. Replies to the
 * address request and to the order post both arrive on ForTheTimeHandler, told apart by message
 * code. The confirm button validates the form and login state before getData sends the order; on
 * success the appointment list opens and this screen closes.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Utils.TimePopupWindow;
import com.example.administrator.community.Utils.Utils;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//确定下单
public class ConfirmAnAppointmentActivity extends Activity implements View.OnClickListener {
    private ImageView confirm_an_appointment_return;//返回按钮
    private TextView confirm_an_appointment_lx;//联系类型
    private TextView confirm_an_appointment_jg;//价格
    private EditText confirm_an_appointment_yy;//预约原因
    private Button confirm_an_appointment_qr;//确定按钮
    /**
     * text, price, serviceType and isEap are copied from the launching Intent in onCreate and only
     * read afterwards.
     */
    private String text;//联系方式
    private String price;//价格
    private String serviceType;//0是电话咨询咯 1 是上门服务
    private String isEap;//是否是eap咨询
    private LinearLayout confirm_an_appointment_dz;//地址显示布局
    private TextView confirm_an_appointment_dzc;//数据
    private LoadingDialog dialog;
    /**
     * Both paths are relative and handed to RequestTokenMore as they stand; dzUrl has the
     * counsellor id appended in getDzData.
     */
    private String url = "api/Orders/AddOrder";
    private String dzUrl = "api/Organization/GetOrganizationAddress?consultid=";

    //开始预约时间选择
    private TimePopupWindow pwStratTime;
    //下单开始时间
    private Date startDate;
    private TextView mTvStartTime;
    private LinearLayout mLlStartTime;
    //下单结束时间
    private TimePopupWindow pwEndTime;
    private TextView mTvEndTime;
    private LinearLayout mLlEndTime;
    private EditText mEdName;
    private EditText mEdPhone;
    private LinearLayout mLlType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_an_appointment);
        // The same dialog instance is shown in getData and passed into postResult along with the
        // order.
        dialog = new LoadingDialog(ConfirmAnAppointmentActivity.this);
        text = getIntent().getStringExtra("text");
        price = getIntent().getStringExtra("price");
        serviceType = getIntent().getStringExtra("k");
        isEap = getIntent().getStringExtra("isEap");
        //初始化开始预约时间
        pwStratTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL,1);
        //初始化结束预约时间
        pwEndTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL,1);

        // initData writes into views that initView looks up, and initListener attaches handlers to
        // the pickers built just above, so these calls cannot be reordered.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEdName = ((EditText) findViewById(R.id.ed_name));
        mEdPhone = ((EditText) findViewById(R.id.ed_phone));
        mLlType = ((LinearLayout) findViewById(R.id.ll_type));
        confirm_an_appointment_return = (ImageView) findViewById(R.id.confirm_an_appointment_return);
        confirm_an_appointment_lx = (TextView) findViewById(R.id.confirm_an_appointment_lx);
        confirm_an_appointment_jg = (TextView) findViewById(R.id.confirm_an_appointment_jg);
        confirm_an_appointment_yy = (EditText) findViewById(R.id.confirm_an_appointment_yy);
        confirm_an_appointment_qr = (Button) findViewById(R.id.confirm_an_appointment_qr);
        confirm_an_appointment_dz = (LinearLayout) findViewById(R.id.confirm_an_appointment_dz);//地址显示布局
        confirm_an_appointment_dzc = (TextView) findViewById(R.id.confirm_an_appointment_dzc);//地址显示
        mLlStartTime = ((LinearLayout) findViewById(R.id.ll_start_time));
        mTvStartTime = ((TextView) findViewById(R.id.tv_start_time));
        mLlEndTime = ((LinearLayout) findViewById(R.id.ll_end_time));
        mTvEndTime = ((TextView) findViewById(R.id.tv_end_time));
    }

    private void initData() {
        // isEap, serviceType (extra "k") and text come straight from the launching Intent; if isEap
        // or serviceType is missing this equals call throws, so every caller must pass both extras
        // as strings.
        if(isEap.equals("true")){
            mLlType.setVisibility(View.GONE);
        }
        confirm_an_appointment_lx.setText(text);
        // The label wraps the raw price string, so an extra of "200" shows as "¥200元/小时".
        confirm_an_appointment_jg.setText("¥" + price + "元/小时");
        confirm_an_appointment_qr.setEnabled(true);
        // Only serviceType equal to "1" shows the address row and fetches the address; any other
        // value, including "0", leaves the address empty and getData sends an empty string.
        if (serviceType.equals("1")) {
            confirm_an_appointment_dz.setVisibility(View.VISIBLE);
            // When not logged in, the login screen opens and this screen stays underneath without
            // an address; onRestart fetches it on return once logged in.
            if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                startActivity(new Intent(ConfirmAnAppointmentActivity.this, LoginActivity.class));
            } else {
                getDzData();
            }

        }
        // The contact name prefers the stored real name and falls back to the nickname when the
        // real name is empty; both stay editable before submitting.
        if(TextUtils.isEmpty(DemoContext.getInstance().getSharedPreferences().getString("USER_TRUENAME",""))){
            mEdName.setText( DemoContext.getInstance().getSharedPreferences().getString("USER_NICKNAME",""));
        }else{
            mEdName.setText( DemoContext.getInstance().getSharedPreferences().getString("USER_TRUENAME",""));
        }
        mEdPhone.setText( DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE",""));
    }

    private void initListener() {
        confirm_an_appointment_return.setOnClickListener(this);
        confirm_an_appointment_qr.setOnClickListener(this);
        mLlStartTime.setOnClickListener(this);
        mLlEndTime.setOnClickListener(this);

        // Choosing a start time sets startDate and the start label together, so a non-empty start
        // label always means startDate is set.
        pwStratTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String format1 = sdf1.format(date);
                System.out.println("时间:" + format1);
                Date nowTime = Calendar.getInstance().getTime();
                // A start earlier than the current moment is rejected with a toast, and the
                // previous start and end stay as they were.
                if (date.before(nowTime)) {//开始时间小于当前时间
                    WinToast.toast(ConfirmAnAppointmentActivity.this, "开始时间不能小于当前时间!");
                } else {
                    startDate = date;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String format = sdf.format(date);
                    mTvStartTime.setText(format);
                    // An end no longer after the new start is cleared, to be picked again (the
                    // labels share one pattern, so they compare as text).
                    if (mTvEndTime.getText().toString().compareTo(format) <= 0) {
                        // An empty end label compares below any formatted start, so this branch
                        // also runs when no end was chosen yet and simply leaves it empty.
                        mTvEndTime.setText("");
                    }
                }
            }
        });
        // This listener reads startDate without a null check; it is safe only because onClick
        // opens the end picker after a start label, and with it startDate, has been set.
        pwEndTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Date.equals compares exact milliseconds, so an end at the same picked minute as
                // the start hits this branch rather than the before check.
                if (date.equals(startDate)) {//相等
                    WinToast.toast(ConfirmAnAppointmentActivity.this, "结束时间不能等于开始时间!");
                } else if (date.before(startDate)) {//结束时间小于开始时间
                    WinToast.toast(ConfirmAnAppointmentActivity.this, "结束时间不能小于开始时间!");
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String format = sdf.format(date);
                    mTvEndTime.setText(format);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches the address only for home visits whose address is still empty and only once
        // logged in, which covers the return from the login screen opened in initData or onClick.
        if (serviceType.equals("1") && TextUtils.isEmpty(confirm_an_appointment_dzc.getText())
                && DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
            getDzData();
        }
    }

    /**
     * 地址获取咯
     */
    public void getDzData() {
        // The counsellor id comes from the "id" extra and is appended unencoded to dzUrl; a
        // missing extra would append "null".
        String id = getIntent().getStringExtra("id");//咨询师id
        new RequestTokenMore(ForTheTimeHandler);
        // The trailing 2 pairs with case 2 in ForTheTimeHandler, which parses the address reply;
        // no loading dialog is passed for this request.
        RequestTokenMore.getResult(dzUrl + id, ConfirmAnAppointmentActivity.this, null, 2);
    }

    private int count = 0;

    /**
     * 下单请求
     */
    public void getData() {
        // consultId and orderType come from Intent extras, and address is taken from the fetched
        // address row only for home visits.
        String consultId = getIntent().getStringExtra("id");//咨询师id
        String orderType = getIntent().getStringExtra("orderType");//咨询类型
        Log.e("===============", "===========orderType=" + orderType);
        String address;
        if (serviceType.equals("1")) {
            address = confirm_an_appointment_dzc.getText().toString();
        } else {
            address = "";
        }
        String helpReason = confirm_an_appointment_yy.getText().toString();//求助原因
        String userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");

        // Without a network the request is skipped after a toast, and the button stays enabled so
        // the user can retry.
        if (!ActivityUtil.isNetWorkAvailable(ConfirmAnAppointmentActivity.this)) {
            WinToast.toast(ConfirmAnAppointmentActivity.this, R.string.network_error_info);
        } else {
            if (dialog != null) {
                dialog.show();
            }
            // The button stays disabled until case 1 in ForTheTimeHandler handles the reply, so
            // repeated taps cannot post the same order twice.
            confirm_an_appointment_qr.setEnabled(false);
            // Hashtable throws NullPointerException on a null value, so the isEap, orderType and
            // id extras must all be present or this submit crashes.
            Map<String, String> params = new Hashtable<String, String>();
            params.put("isEap", isEap);
            params.put("orderType", orderType);
            params.put("consultId", consultId);
            params.put("userId", userId);
            params.put("address", address);//地址
            params.put("trueName", mEdName.getText().toString());
            params.put("phone", mEdPhone.getText().toString());
            // Both times go out as the "yyyy-MM-dd HH:mm" text shown on the labels, not as Date
            // values.
            params.put("beginTime", mTvStartTime.getText().toString());
            params.put("endTime", mTvEndTime.getText().toString());
            params.put("helpReason", helpReason);
            params.put("otherProblems", "");
            count++;

            new RequestTokenMore(ForTheTimeHandler);
            // The trailing 1 pairs with case 1 in ForTheTimeHandler, which re-enables the button
            // and reads the order result.
            RequestTokenMore.postResult(url, ConfirmAnAppointmentActivity.this, dialog, params, 1);
        }

    }

    /**
     * The Handler is created while the Activity is constructed, so it binds to that thread's
     * looper and its callbacks can touch views directly.
     */
    private Handler ForTheTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            JSONObject jsonObject;
            switch (msg.what) {
                case 1://下单咯
                    // The button is re-enabled for every order reply, so after a failure the user
                    // can correct the form and submit again.
                    confirm_an_appointment_qr.setEnabled(true);
                    result = (String) msg.obj;
                    Log.e("========", "=====result-" + result);
                    try {
                        jsonObject = new JSONObject(result);
                        // optBoolean returns false when "success" is missing or not a boolean,
                        // which sends the reply down the failure branch.
                        Boolean Success = jsonObject.optBoolean("success");
                        if (Success) {
                            WinToast.toast(ConfirmAnAppointmentActivity.this, "订单提交成功请耐心等待！");
                            Intent intent = new Intent(ConfirmAnAppointmentActivity.this, MyAppointmentListActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // If the failure reply lacks "msg", getString throws a JSONException,
                            // which is caught below; no toast appears, but the button is already
                            // enabled.
                            WinToast.toast(ConfirmAnAppointmentActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://地址加载
                    result = (String) msg.obj;
                    Log.e("==============E=", "=====E-" + result);
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        // Here "success" is read as a string, so only the value "false" counts as
                        // failure; any other value goes on to read result.address.
                        if (jsonobj.getString("success").equals("false")) {
                            WinToast.toast(ConfirmAnAppointmentActivity.this, jsonobj.getString("msg"));
                        } else {
                            JSONObject object = jsonobj.getJSONObject("result");
                            String address = object.getString("address");
                            // Filling this label also stops onRestart from fetching the address
                            // again.
                            confirm_an_appointment_dzc.setText(address);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The return icon only finishes the screen; no order state is kept.
        switch (v.getId()) {
            case R.id.confirm_an_appointment_return:
                finish();
                break;

            case R.id.ll_start_time:
                // Each picker opens with the current time as its initial value, not the previously
                // chosen one.
                pwStratTime.showAtLocation(mTvStartTime, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.ll_end_time:
                // The end picker cannot open before a start is chosen, which keeps startDate
                // non-null inside the end listener.
                if (TextUtils.isEmpty(mTvStartTime.getText().toString())) {
                    WinToast.toast(this, "请选择开始时间");
                } else {
                    pwEndTime.showAtLocation(mTvEndTime, Gravity.BOTTOM, 0, 0, new Date());
                }
                break;

            case R.id.confirm_an_appointment_qr:
                // Checks run in order: start, end, name, phone and reason; only the first failure
                // is reported. Login is checked last, so a logged-out user fills in the form
                // before being sent to log in, and the entered data stays when they return.
                if (TextUtils.isEmpty(mTvStartTime.getText().toString())) {
                    WinToast.toast(this, "请选择开始时间");
                } else if (TextUtils.isEmpty(mTvEndTime.getText().toString())) {
                    WinToast.toast(this, "请选择结束时间");
                } else if (TextUtils.isEmpty(mEdName.getText().toString())) {
                    WinToast.toast(this, "请填写联系人");
                } else if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
                    WinToast.toast(this, "请填写联系方式");
                } else if (Utils.isEmpty(confirm_an_appointment_yy.getText())) {
                    WinToast.toast(this, "求助原因未填写");
                } else if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    startActivity(new Intent(ConfirmAnAppointmentActivity.this, LoginActivity.class));
                } else {
                    getData();
                }
                break;
        }
    }
}

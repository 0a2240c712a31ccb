/*
 * Collects a counselor's profile, submits it, then reads the user record back before closing.
 * onCreate prefills the nickname from preferences and requests the city list. One handler receives
 * every reply and routes it by msg.what: 1 fills the city lists, 2 means the submit succeeded and
 * starts the profile fetch, and 3 stores that profile and finishes. The city, gender and date
 * pickers write cityId, sex and years, which the submit button sends once the required fields are
 * filled.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善咨询师资料：昵称、所在地、性别、出生日期、个人简介，提交后重新读取个人信息存入 USER，再返回。
 */
public class MyCounselorAddActivity extends Activity implements View.OnClickListener {
    private EditText mEtNickname;
    private TextView mTvAddress;
    private TextView mTvGender;
    private TextView mTvDataOfBirth;
    private EditText mEtPersonalIntroduction;
    private LoadingDialog mDialog;

    /**
     * Parallel lists: cityNames at index i labels cityIds at index i. Both are appended together
     * and read with the same dialog index.
     */
    private List<String> cityNames = new ArrayList<String>();
    private List<String> cityIds = new ArrayList<String>();
    /**
     * Empty until a city is picked, and submit refuses to send while it is empty.
     */
    private String cityId = "";
    /**
     * Index of the chosen gender option, as text. "0" matches the first option, so an untouched
     * gender sends "0".
     */
    private String sex = "0";
    private String years = "0";
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_counselor_add);
        userId = getIntent().getStringExtra("userId");
        mDialog = new LoadingDialog(this);
        findViewById(R.id.ll_top_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title)).setText("完善资料");
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvAddress.setOnClickListener(this);
        mTvGender = (TextView) findViewById(R.id.tv_gender);
        mTvGender.setOnClickListener(this);
        mTvDataOfBirth = (TextView) findViewById(R.id.tv_data_of_birth);
        mTvDataOfBirth.setOnClickListener(this);
        mEtPersonalIntroduction = (EditText) findViewById(R.id.et_personal_introduction);
        findViewById(R.id.btn_determine).setOnClickListener(this);
        mEtNickname.setText(DemoContext.getInstance().getSharedPreferences().getString("USER_NICKNAME", ""));

        // The handler is passed to the constructor before the static call. The final 1 is the
        // msg.what the handler's switch treats as the city list reply.
        new RequestNormalMore(mHandler);
        RequestNormalMore.getResult("/api/System/GetCityList", this, null, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_left:
                finish();
                break;
            case R.id.tv_address:
                // Built from whatever cities have arrived so far; before the city reply comes
                // back, the dialog has no items.
                new AlertDialog.Builder(this).setTitle("所在地").setItems(cityNames.toArray(new String[cityNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cityId = cityIds.get(which);
                        mTvAddress.setText(cityNames.get(which));
                    }
                }).show();
                break;
            case R.id.tv_gender:
                final String[] sexes = {"保密", "男", "女"};
                new AlertDialog.Builder(this).setTitle("性别").setItems(sexes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The option index becomes the code, e.g. picking 男 (index 1) sends "1".
                        sex = "" + which;
                        mTvGender.setText(sexes[which]);
                    }
                }).show();
                break;
            case R.id.tv_data_of_birth:
                final Calendar now = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based, so month 0 and day 5 are shown as "-01-05".
                        mTvDataOfBirth.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                        // Only the year parts are compared, e.g. a year 30 before the current one
                        // gives "30".
                        years = "" + (now.get(Calendar.YEAR) - year);
                    }
                }, now.get(Calendar.YEAR) - 30, 0, 1).show();
                break;
            case R.id.btn_determine:
                // Checks run in this order and only the first missing field is reported. Gender is
                // not checked because sex always holds a value.
                if (TextUtils.isEmpty(mEtNickname.getText().toString())) {
                    WinToast.toast(this, "请填写昵称!");
                } else if (TextUtils.isEmpty(cityId)) {
                    WinToast.toast(this, "请选择所在地!");
                } else if (TextUtils.isEmpty(mTvDataOfBirth.getText().toString())) {
                    WinToast.toast(this, "请选择出生日期!");
                } else if (TextUtils.isEmpty(mEtPersonalIntroduction.getText().toString())) {
                    WinToast.toast(this, "请填写个人简介!");
                } else {
                    mDialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", userId);
                    // The portrait comes from preferences, not this form; an empty string is sent
                    // when none is stored.
                    map.put("face", DemoContext.getInstance().getSharedPreferences().getString("USER_PORTRAIT", ""));
                    map.put("nickName", mEtNickname.getText().toString());
                    map.put("cityId", cityId);
                    map.put("sex", sex);
                    map.put("birthDate", mTvDataOfBirth.getText().toString());
                    map.put("age", years);
                    map.put("summary", mEtPersonalIntroduction.getText().toString());
                    new RequestTokenMore(mHandler);
                    RequestTokenMore.postResult("/api/Users/CompleteUserInfo", this, mDialog, map, 2);
                }
                break;
        }
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there and can touch views and
     * start the next request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Applies to every code: a failure stops here, so after a failed submit nothing is
                // fetched and the screen stays open.
                if (!jsonObject.getString("success").equals("true")) {
                    WinToast.toast(MyCounselorAddActivity.this, jsonObject.getString("msg"));
                    return;
                }
                switch (msg.what) {
                    case 1://城市列表（只取城市，不取省份）
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject city = jsonArray.getJSONObject(i);
                            // E.g. an entry with parentId "0" is skipped; one with any other
                            // parentId is appended to both lists.
                            if (!city.getString("parentId").equals("0")) {
                                cityIds.add(city.getString("id"));
                                cityNames.add(city.getString("name"));
                            }
                        }
                        break;
                    case 2://提交成功后重新读取个人信息
                        new RequestNormalMore(mHandler);
                        RequestNormalMore.getResult("/api/Users/GetUserInfo/" + userId, MyCounselorAddActivity.this, null, 3);
                        break;
                    case 3:
                        JSONObject object = jsonObject.getJSONObject("result");
                        SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                        // Stores the whole reply under USER, not just result, and stores the
                        // nickname on its own as well.
                        edit.putString("USER", json);
                        edit.putString("USER_NICKNAME", object.getString("nickName"));
                        edit.apply();
                        WinToast.toast(MyCounselorAddActivity.this, "信息提交成功！");
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

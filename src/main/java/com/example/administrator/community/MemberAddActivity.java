/*
 * Completes the signed-in user's profile in a form. On creation it requests the city list and the
 * current user record; both JSON replies reach mHandlers, which fills the fields and builds the
 * province and city lists for the address picker. Dialogs for gender, birth date and address set
 * the sex, years and cityPre values that are posted later, and the portrait path comes back from
 * HeadPortraitActivity through onActivityResult into face. Confirming validates the fields and
 * posts them. On success it fetches the record again, stores parts of it in shared preferences,
 * then opens NavbarActivity or closes, depending on the type extra.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.administrator.community.Bean.CityInfo;
import com.example.administrator.community.Bean.UserDetail;
import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.Utils.MyOptionsPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.MyAlertDialog;
import io.rong.app.ui.widget.UIActionSheetDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 */
public class MemberAddActivity extends Activity implements View.OnClickListener {

    /**
     * Each code is passed as the last argument of a request and comes back as msg.what in
     * mHandlers. The refresh after a successful submit uses the literal 3, which must stay
     * distinct from these values for the switch to compile.
     */
    private final int REQUEST_GET_CITY = 0;
    private final int SELECT_HEAD = 1;
    private final int SUBMIT_INFORMATION = 2;

    private TextView top_title;       // 标题
    private LinearLayout top_back;

    private RelativeLayout mRlHeadPortrait;     //选择头像
    private CircleImageView mProfileImage;      //头像
    private TextView mTvAccountNumber;          //帐号
    private EditText mEtNickname;               //昵称
    private TextView mTvAddress;                //地址
    private TextView mTvGender;                 //性别
    private TextView mTvDataOfBirth;            //出生年月
    private TextView mTvAge;                    //年龄
    private EditText mEtPersonalIntroduction;   //自我介绍
    private Button mBtnDetermine;               //确定
    private LoadingDialog mDialog;

    private String userName = "";
    private String userId = "";
    /**
     * Read from the launching intent with a default of 0. After a successful submit, 0 opens
     * NavbarActivity and any other value only finishes this screen.
     */
    private int type = 0;

    private String url = "/api/System/GetCityList";
    private String postUrl = "/api/Users/CompleteUserInfo";

    private MyOptionsPopupWindow opWindowCity;     //城市popupWindow
    /**
     * province holds top-level names in reply order. city and cityList are both indexed by
     * parentId - 1: city holds the names shown in the picker and cityList the matching CityInfo
     * objects, so city.get(i).get(j) and cityList.get(i).get(j) describe the same entry.
     */
    private ArrayList<String> province = new ArrayList<String>();
    private ArrayList<ArrayList<String>> city = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<CityInfo>> cityList = new ArrayList<ArrayList<CityInfo>>();
    /**
     * cityPre, sex and years hold the codes that are posted on confirm. The pickers and the loaded
     * record set them together with the visible text.
     */
    private String cityPre = "";                    //地址id
    private String face = "";                       //头像地址
    private String sex = "0";                       //性别 0保密 1男 2女
    private String years = "0";                        //年龄
    /**
     * Remembers the last portrait path shown, so onActivityResult reloads the image only when the
     * returned path differs.
     */
    private String faceString = "";
    /**
     * Stays null until the user record is parsed and is handed to HeadPortraitActivity as the
     * "userinfo" extra, so tapping the portrait before that reply arrives passes null.
     */
    private UserDetail usersInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add);

        userName = getIntent().getStringExtra("userName");
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getIntExtra("type", 0);

        // Views must be found before listeners are attached. initData also creates mDialog, which
        // getData then shows again for its own request.
        initView();
        initEvent();
        initData();
        getData();
    }

    private void initView(){
        top_back = (LinearLayout) findViewById(R.id.ll_top_left);
        top_title = (TextView) findViewById(R.id.tv_top_title);
        top_title.setText("完善个人信息");
        mRlHeadPortrait = (RelativeLayout) findViewById(R.id.rl_head_portrait);
        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        mTvAccountNumber = (TextView) findViewById(R.id.tv_account_number);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvGender = (TextView) findViewById(R.id.tv_gender);
        mTvDataOfBirth = (TextView) findViewById(R.id.tv_data_of_birth);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mEtPersonalIntroduction = (EditText) findViewById(R.id.et_personal_introduction);
        mBtnDetermine = (Button) findViewById(R.id.btn_determine);
        mTvAccountNumber.setText(userName);
    }

    private void initEvent(){
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvGender.setOnClickListener(this);
        mTvDataOfBirth.setOnClickListener(this);
        mRlHeadPortrait.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mBtnDetermine.setOnClickListener(this);
    }

    /**
     * Shows a loading dialog and requests the city list; the reply arrives as REQUEST_GET_CITY and
     * fills province, city and cityList.
     */
    private void initData(){
        mDialog = new LoadingDialog(this);
        mDialog.show();
        new RequestNormalMore(mHandlers);
        RequestNormalMore.getResult(url, MemberAddActivity.this, mDialog, REQUEST_GET_CITY);
    }

    /**
     * 获取个人数据
     */
    private void getData() {
        // Without a network only a toast appears and the fields keep their layout defaults. The
        // request uses the id stored under USERID in shared preferences, not the userId extra.
        if (!ActivityUtil.isNetWorkAvailable(MemberAddActivity.this)) {
            WinToast.toast(MemberAddActivity.this, R.string.network_error_info);
        } else {
            if (mDialog != null) {
                mDialog.show();
            }
            new RequestNormalMore(mHandlers);
            RequestNormalMore.getResult("/api/Users/GetUserInfo/" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), MemberAddActivity.this, mDialog, SELECT_HEAD);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_head_portrait:
                Intent intent = new Intent();
                intent.setClass(this, HeadPortraitActivity.class);
                intent.putExtra("userinfo", usersInfo);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_address:                            //地址
                // A new picker is built on each tap from province and city as they stand at that
                // moment, so before the city reply arrives both lists are empty.
                opWindowCity = new MyOptionsPopupWindow(this);
                opWindowCity.setPicker(province, city, true);
                opWindowCity.showAtLocation(mTvAddress, Gravity.BOTTOM, 0, 0);
                opWindowCity.setOnoptionsSelectListener(new MyOptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {

                        //返回的分别是三个级别的选中位置
                        int id = cityList.get(options1).get(option2).getId();
                        // options1 is a position in province, but cityList is indexed by parentId
                        // - 1. The two line up only when province ids run 1, 2, 3 in the order the
                        // server lists them. The third level is ignored.
                        String cityName = cityList.get(options1).get(option2).getName();
                        // The id is stored as a string because the posted map holds only strings.
                        cityPre = "" + id;
                        mTvAddress.setText(cityName);
                    }
                });
                break;
            case R.id.tv_gender:                             //性别
                UIActionSheetDialog();
                break;
            case R.id.tv_data_of_birth:
                showDateDialog(mTvDataOfBirth);
                break;
            case R.id.btn_determine:                         //确定
                // isExistence toasts the first missing field and returns false, so nothing is
                // posted until all five checked fields have text.
                if (isExistence()) {
                    mDialog = new LoadingDialog(MemberAddActivity.this);
                    mDialog.show();
                    // face, cityPre, sex and years come from fields, while birthDate is read from
                    // the text view. That text is yyyy-MM-dd when chosen here, or the part before
                    // the first space of the server value when loaded.
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                    map.put("face", face);
                    map.put("nickName", mEtNickname.getText().toString());
                    map.put("cityId", cityPre);
                    map.put("sex", sex);
                    map.put("birthDate", mTvDataOfBirth.getText().toString());
                    map.put("age", years);
                    map.put("summary", mEtPersonalIntroduction.getText().toString());
                    // Posting goes through RequestTokenMore; its reply returns as
                    // SUBMIT_INFORMATION.
                    new RequestTokenMore(mHandlers);
                    RequestTokenMore.postResult(postUrl, MemberAddActivity.this, mDialog, map, SUBMIT_INFORMATION);
                }
                break;
        }
    }

    /**
     * Checks nickname, address, gender, birth date and introduction in that order and stops at the
     * first empty one, so each tap shows at most one toast. The age text is not checked, and years
     * stays "0" unless a date or record sets it.
     */
    private boolean isExistence(){
        boolean isExistence = true;
        if (TextUtils.isEmpty(mEtNickname.getText().toString())){
            isExistence = false;
            WinToast.toast(MemberAddActivity.this,"请填写昵称!");
        }else if (TextUtils.isEmpty(mTvAddress.getText().toString())){
            isExistence = false;
            WinToast.toast(MemberAddActivity.this,"请选择所在地!");
        }else if (TextUtils.isEmpty(mTvGender.getText().toString())){
            isExistence = false;
            WinToast.toast(MemberAddActivity.this,"请选择性别!");
        }else if (TextUtils.isEmpty(mTvDataOfBirth.getText().toString())){
            isExistence = false;
            WinToast.toast(MemberAddActivity.this,"请选择出生年月!");
        }else if (TextUtils.isEmpty(mEtPersonalIntroduction.getText().toString())){
            isExistence = false;
            WinToast.toast(MemberAddActivity.this,"请填写个人介绍!");
        }
        return isExistence;
    }
    //选择性别对话框
    private void UIActionSheetDialog() {
        UIActionSheetDialog sheetDialog = new UIActionSheetDialog(this);
        sheetDialog.setTitle("选择性别");
        sheetDialog.addSheetItem("男", Color.BLACK);
        sheetDialog.addSheetItem("女", Color.BLACK);
        sheetDialog.addSheetItem("保密", Color.BLACK);
        sheetDialog.setOnActionSheetClickListener(new UIActionSheetDialog.OnActionSheetClickListener() {
            @Override
            public void onClick(int which) {
                // Cases 1, 2 and 3 follow the order in which the items were added. They map to the
                // sex codes 1, 2 and 0, the same codes decoded from the user record; any other
                // index changes nothing.
                switch (which) {
                    case 1:
                        mTvGender.setText("男");
                        sex = "1";
                        break;
                    case 2:
                        mTvGender.setText("女");
                        sex = "2";
                        break;
                    case 3:
                        mTvGender.setText("保密");
                        sex = "0";
                        break;
                }
            }
        });
        sheetDialog.show();
    }

    /**
     * 出生年月
     */
    private void showDateDialog(final TextView tv) {
        // The time_picker layout holds both a date and a time picker. Only the date is wanted, so
        // the time picker is hidden.
        RelativeLayout dateTimeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.time_picker, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
        final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 系统当前时间
        final String currentTime = sdf.format(new Date());

        datePicker.setSpinnersShown(true);
        timePicker.setVisibility(View.GONE);

        MyAlertDialog dia = new MyAlertDialog(this);
        dia.setTitle("选择日期");
        dia.setView(dateTimeLayout);
        dia.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based, as Calendar.set expects, so the value passes
                // through unchanged.
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Formatting and reparsing both values drops the time of day, so the difference
                // below counts whole days.
                String selectTime = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                try {
                    Date selectDate = new SimpleDateFormat("yyyy-MM-dd").parse(selectTime);
                    Date currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(currentTime);
                    // The age is whole days divided by 365, truncated, with no leap-day
                    // correction. For example, 7305 days gives 20 and 7299 days gives 19. A future
                    // date within a year gives -10 / 365 = 0.
                    long year = (currentDate.getTime() - selectDate.getTime()) / (60 * 60 * 24 * 1000) / 365;

                    tv.setText(selectTime);
                    mTvAge.setText(year + "岁");
                    years = year + "";
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        dia.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, because only the head-portrait screen is started for a
        // result.
        if (resultCode == RESULT_OK) {
            // The returned "face" extra becomes the posted portrait path even when the image is
            // not reloaded.
            face = data.getStringExtra("face");
            if (!face.equals(faceString)) {
                faceString = face;
                ImageViewUtils.displayImageFace(face, mProfileImage);
            }
        }
    }
    /**
     * One handler serves every request this screen makes. Each case parses msg.obj as a JSON
     * string. The no-argument Handler binds to the thread building the activity, so the view
     * updates run on the main thread.
     */
    private Handler mHandlers =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_GET_CITY:  //城市数据
                    String result2 = (String) msg.obj;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result2);
                        boolean success = jsonObject.getBoolean("success");
                        // "result" is read before success is checked, so a reply without a result
                        // array lands in the JSONException catch and shows no message.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (success) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsObject = jsonArray.getJSONObject(i);
                                CityInfo info = new CityInfo();
                                info.setId(jsObject.getInt("id"));
                                info.setName(jsObject.getString("name"));
                                info.setParentId(jsObject.getInt("parentId"));
                                info.setSequence(jsObject.getInt("sequence"));

                                // An entry with parentId 0 is a province; every other entry is
                                // filed as a city under slot parentId - 1.
                                if (info.getParentId() == 0) {
                                    province.add(info.getName());

                                } else {
                                    try {
                                        // city.get throws when the slot does not exist yet, and
                                        // the catch below then builds it. If the slot exists but
                                        // holds the padding "", it is replaced; otherwise the name
                                        // is appended.
                                        if (TextUtils.isEmpty(city.get(info.getParentId() - 1).get(0))) {
                                            ArrayList<String> names = new ArrayList<String>();
                                            ArrayList<CityInfo> infos = new ArrayList<CityInfo>();
                                            ArrayList<String> placeholder = new ArrayList<String>();
                                            placeholder.add(0, "");
                                            names.add(info.getName());
                                            infos.add(info);
                                            int cSize = city.size();
                                            // Slots from the current size up to the target are
                                            // padded so that set can reach the target. With size 2
                                            // and parentId 5, slot is 4, indices 2, 3 and 4 are
                                            // added, and index 4 is then overwritten. Padded city
                                            // slots share one list holding "", which is what the
                                            // isEmpty check detects later.
                                            int slot = info.getParentId() - 1;
                                            if (slot >= cSize) {
                                                for (int j = cSize; j <= slot; j++) {
                                                    city.add(j, placeholder);
                                                    cityList.add(j, infos);
                                                }
                                            }
                                            city.set(slot, names);
                                            cityList.set(slot, infos);
                                        } else {
                                            // Appends to a slot already started, keeping names and
                                            // CityInfo objects in the same order so picker
                                            // positions map back to ids.
                                            city.get(info.getParentId() - 1).add(info.getName());
                                            cityList.get(info.getParentId() - 1).add(info);

                                        }
                                    } catch (Exception e) {
                                        // Reached when city.get fails for a slot beyond the
                                        // current list; builds the slot the same way as the branch
                                        // above.
                                        ArrayList<String> names = new ArrayList<String>();
                                        ArrayList<CityInfo> infos = new ArrayList<CityInfo>();
                                        ArrayList<String> placeholder = new ArrayList<String>();
                                        placeholder.add(0, "");
                                        names.add(info.getName());
                                        infos.add(info);
                                        int cSize = city.size();
                                        int slot = info.getParentId() - 1;
                                        if (slot >= cSize) {
                                            for (int j = cSize; j <= slot; j++) {
                                                city.add(j, placeholder);
                                                cityList.add(j, infos);
                                            }
                                        }
                                        city.set(slot, names);
                                        cityList.set(slot, infos);
                                    }

                                }
                            }

                        } else {
                            // Shows the server's msg text when success is false.
                            String mg = jsonObject.getString("msg");
                            WinToast.toast(MemberAddActivity.this, mg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SELECT_HEAD:                       //设置个人信息
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject2 = new JSONObject(json);
                        // success is compared as text here, so a JSON boolean true and the string
                        // "true" both pass.
                        if (jsonObject2.getString("success").equals("true")) {
                            JSONObject result = jsonObject2.getJSONObject("result");
                            usersInfo = new UserDetail();
                            usersInfo.setId(result.getString("id"));
                            usersInfo.setFace(result.getString("face"));                    //头像
                            usersInfo.setNickName(result.getString("nickName"));            //昵称
                            usersInfo.setEmail(result.getString("email"));
                            usersInfo.setSignature(result.getString("signature"));          //简介
                            usersInfo.setTrueName(result.getString("trueName"));
                            usersInfo.setSex(result.getString("sex"));                      //性别
                            usersInfo.setBirthdate(result.getString("birthdate"));          //出生年月
                            usersInfo.setAge(result.getString("age"));
                            usersInfo.setCityid(result.getString("cityid"));                //城市id
                            usersInfo.setMarriage(result.getString("marriage"));
                            usersInfo.setConstellation(result.getString("constellation"));
                            usersInfo.setBlood(result.getString("blood"));
                            usersInfo.setEducation(result.getString("education"));
                            usersInfo.setProfession(result.getString("profession"));
                            usersInfo.setAnnualIncome(result.getString("annualIncome"));
                            usersInfo.setSummary(result.getString("summary"));

                            // Both fields take the server path, so an unchanged portrait is not
                            // reloaded and is still posted on submit.
                            faceString = result.getString("face");
                            face = result.getString("face");
                            if (result.getString("face")==null || result.getString("face").equals("")){

                            }else{
                                ImageLoader.getInstance().displayImage(result.getString("face"), mProfileImage );
                            }
                            mTvAccountNumber.setText(result.getString("userName"));
                            mEtNickname.setText(result.getString("nickName"));
                            //性别
                            int sexCode = result.getInt("sex");
                            if (sexCode == 1) {
                                mTvGender.setText("男");
                                sex = "1";
                            } else if (sexCode == 2) {
                                mTvGender.setText("女");
                                sex = "2";
                            } else if (sexCode == 0) {
                                mTvGender.setText("保密");
                                sex = "0";
                            }

                            //出生年月
                            if (result.getString("birthdate").equals("null") || result.getString("birthdate") == null) {
                                mTvDataOfBirth.setText("");
                            } else {
                                String[] birthdate = result.getString("birthdate").split(" ");
                                mTvDataOfBirth.setText(birthdate[0]);
                            }
                            //年龄
                            if (result.getString("age").equals("null")) {
                                mTvAge.setText("");
                            } else {
                                mTvAge.setText(result.getString("age") + "岁");
                                years = result.getString("age");
                            }

                            // cityPre takes the raw cityid text. When cityName is null the address
                            // text stays blank, so validation blocks a submit until a city is
                            // picked.
                            cityPre = result.getString("cityid");
                            //地区
                            if (result.getString("cityName").equals("null")) {
                                mTvAddress.setText("");
                            } else {
                                mTvAddress.setText(result.getString("cityName"));
                            }

                            mEtPersonalIntroduction.setText(result.getString("summary"));          //个人简介

                        } else {
                            String msg2 = jsonObject2.getString("msg");
                            WinToast.toast(MemberAddActivity.this, msg2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUBMIT_INFORMATION:    //提交信息
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject3 = new JSONObject(json1);
                        // After a successful save the user record is fetched again with no dialog
                        // and code 3, so the stored copy reflects what the server saved.
                        if (jsonObject3.getString("success").equals("true")) {
                            new RequestNormalMore(mHandlers);
                            RequestNormalMore.getResult("/api/Users/GetUserInfo/" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), MemberAddActivity.this, null, 3);
                        } else {
                            String msg3 = jsonObject3.getString("msg");
                            WinToast.toast(MemberAddActivity.this, msg3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles that refetch. It stores the whole reply under USER plus selected fields,
                // writes them with apply, shows a success toast and leaves by the route that type
                // selects.
                case 3:
                    String json2 = (String) msg.obj;
                    JSONObject jsonObject4;
                    try {
                        jsonObject4 = new JSONObject(json2);
                        if (jsonObject4.getBoolean("success")) {
                            JSONObject object = jsonObject4.getJSONObject("result");

                            SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                            edit.putString("USER", json2);
                            edit.putString("USER_PORTRAIT", object.getString("face"));//头像
                            edit.putString("USER_NICKNAME", object.getString("nickName"));  //昵称
                            edit.putString("USER_TRUENAME", object.getString("trueName"));  //真实姓名
                            edit.putString("USER_PHONE",  object.getString("phone")); //电话号码
                            edit.putString("EMAIL",  object.getString("email")); //邮箱
                            edit.apply();

                            WinToast.toast(MemberAddActivity.this, "信息提交成功！");

                            // With type 0, NavbarActivity is started without finishing this
                            // screen, so pressing back returns here.
                            if(type == 0){
                                Intent intent1 = new Intent(MemberAddActivity.this, NavbarActivity.class);
                                startActivity(intent1);
                            }else{
                                finish();
                            }
                        } else {
                            String msg4 = jsonObject4.getString("msg");
                            WinToast.toast(MemberAddActivity.this, msg4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}

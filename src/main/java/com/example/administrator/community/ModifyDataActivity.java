/*
 * Edits the signed-in user's profile: it loads the profile and a city list from the server, fills
 * the form, lets the user change fields through text boxes and pop-up pickers, and posts the
 * result. onCreate starts two GET requests whose replies arrive in mHandler as message 1 (profile)
 * and message 2 (cities). Pickers write the chosen position into string fields such as genderId,
 * and star() rewrites constellationId. Saving posts those fields as message 3. On success the
 * profile is fetched again as message 4, cached in shared preferences, and the screen closes.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.CityInfo;
import com.example.administrator.community.Bean.UserDetail;
import com.example.administrator.community.Utils.CheckPhone;
import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.Utils.OptionsPopupWindow;
import com.example.administrator.community.Utils.TimePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable row, the save text and the bind-phone button use this class as their click
 * listener, so all taps are handled in onClick by view id.
 */
public class ModifyDataActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the head portrait screen; onActivityResult branches on the result code, not
	 * on this value.
	 */
	public static final int SELECT_HEAD =1; //修改头像

	private LinearLayout mLlReturn, mLlGender, mLlDataOfBirth, mLlAddress, mLlMaritalStatus, mLlBloodType, mLlEducation, mLlOccupation,mLlAnnualIncome;//返回，性别，出生日期，地址，婚姻状况，血型，学历，职业,年收入

	private CircleImageView mProfileImage;//头像
	private TextView mTvDetermine, mTvAccountNumber,mTvGender, mTvDataOfBirth, mTvAge, mTvAddress, mTvMaritalStatus, mTvConstellation, mTvBloodType, mTvEducation, mTvOccupation,mTvAnnualIncome;
	private EditText mEtNickname,mEdElectronicMail,mEdRealName,mEdPersonalizedSignature,mEtPersonalIntroduction;//昵称,邮箱,真实姓名,个性签名,简介
	private RelativeLayout mRlHeadPortrait;//头像
	private Button mBtnDetermine;//手机认证
	/**
	 * Shown while the profile loads and passed to the request helpers; saving replaces it with a
	 * new instance.
	 */
	private LoadingDialog mDialog;

	/**
	 * 修改个人资料URL
	 */
	private String postUrl="/api/Users/UpdateUserInfo";


	/**
	 * Sent as the "face" field on save; set from the loaded profile and replaced by the URL the
	 * head portrait screen returns.
	 */
	private String face;//头像URL
	/**
	 * City id as a decimal string, taken from the profile's "cityid" or from the CityInfo chosen
	 * in the city picker; sent as "cityId".
	 */
	private String cityid;//地址
	private TimePopupWindow pwTime;//出生日期
	/**
	 * Stays null until the profile reply is parsed; the head portrait screen receives it and
	 * onActivityResult updates its face.
	 */
	private UserDetail usersInfo=null;
	/**
	 * User id from the profile, sent as "uid" on save and passed to the bind-phone screen.
	 */
	private String id;
	/**
	 * Last face URL shown, so onActivityResult reloads the image only when a different URL comes
	 * back.
	 */
	private String faceString;

	/**
	 * A list position is the code the server stores and the picker reports, so sex "2" shows 女 and
	 * picking 男 stores "1".
	 */
	public static ArrayList<String> genderList = new ArrayList<String>(Arrays.asList("保密","男","女"));
	public static ArrayList<String> marriageList = new ArrayList<String>(Arrays.asList("保密","已婚","未婚","离异","单身","恋爱中"));
	/**
	 * Position 0 means no sign; star() writes ids 1 to 12 that match this order, for example 白羊座
	 * at 1 and 双鱼座 at 12.
	 */
	public static ArrayList<String> constellationList = new ArrayList<String>(Arrays.asList("未选择","白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天平座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"));
	/**
	 * Seeded from the loaded profile and rewritten by star() when a birth date is picked, so it
	 * holds the sign that is saved.
	 */
	private static String constellationId ;//星座ID
	/**
	 * Like the lists below, position 0 is the unset choice and each position is the code saved for
	 * the field.
	 */
	public static ArrayList<String> bloodList = new ArrayList<String>(Arrays.asList("未选择","A型","B型","O型","AB型"));
	public static ArrayList<String> educationList = new ArrayList<String>(Arrays.asList("未选择","初中及以下","高中","中技","中专","大专","本科","硕士","MBA","博士"));
	public static ArrayList<String> professionList = new ArrayList<String>(Arrays.asList("未选择","计算机","销售","会计","生产","生物","广告","建筑","人事","咨询","服务业","公务员"));
	public static ArrayList<String> annualIncomeList = new ArrayList<String>(Arrays.asList("未选择","五万以下","五至八万","八至十二万","十二万至十五万","十五万以上"));

	/**
	 * Each of these holds the picker index as a decimal string, for example "2". They start from
	 * the loaded profile and change when the matching picker reports a selection.
	 */
	private String genderId,marriageId,bloodId,educationId,occupationId,annualIncomeId;

	/**
	 * First picker column: names of city-list entries whose parentId is 0, in reply order.
	 */
	private ArrayList<String> province=new ArrayList<String>();//省
	/**
	 * Second picker column: slot parentId-1 holds the names of that parent's children, so the
	 * picker pairs province position i with slot i; this relies on top-level ids running 1, 2, 3…
	 * in reply order.
	 */
	private ArrayList<ArrayList<String>> city=new ArrayList<ArrayList<String>>();//市
	/**
	 * Parallel to city but holding the CityInfo objects, so the city listener can read the id at
	 * the same (opt1, opt2) pair.
	 */
	private ArrayList<ArrayList<CityInfo>> cityList=new ArrayList<ArrayList<CityInfo>>();//各省的城市信息


	/**
	 * Every picker is created once in onCreate and has its listener attached in getChoice.
	 */
	private OptionsPopupWindow opWindowSex;     //性别
	private OptionsPopupWindow opWindowCity;      //城市选择
	private OptionsPopupWindow opWindowMarriage;  //婚姻状况
	private OptionsPopupWindow opWindowBlood;    //血型
	private OptionsPopupWindow opWindowEducation;  //学历
	private OptionsPopupWindow opWindowOccupation; //职业
	private OptionsPopupWindow opWindowAnnualIncome; //年收入


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Popups are built before getChoice attaches listeners to them, and views are found before
		// the requests start, because the replies write into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_data);
		mDialog = new LoadingDialog(ModifyDataActivity.this);
		opWindowSex=new OptionsPopupWindow(ModifyDataActivity.this);
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY, 0);
		opWindowCity=new OptionsPopupWindow(ModifyDataActivity.this);
		opWindowMarriage=new OptionsPopupWindow(ModifyDataActivity.this);
		opWindowBlood=new OptionsPopupWindow(ModifyDataActivity.this);
		opWindowEducation=new OptionsPopupWindow(ModifyDataActivity.this);
		opWindowOccupation=new OptionsPopupWindow(ModifyDataActivity.this);
		opWindowAnnualIncome=new OptionsPopupWindow(ModifyDataActivity.this);

		// Both requests run asynchronously; their replies can arrive in either order and are
		// handled independently in mHandler.
		initView();
		getData();
		getCityList();
		initListener();
		getChoice();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Only finds views by id; contents are filled when the profile reply arrives.
		mLlReturn = (LinearLayout) findViewById(R.id.ll_return);
		mTvDetermine = (TextView) findViewById(R.id.tv_determine);

		mRlHeadPortrait = (RelativeLayout) findViewById(R.id.rl_head_portrait);
		mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
		mTvAccountNumber = (TextView) findViewById(R.id.tv_account_number);

		mEtNickname=(EditText)findViewById(R.id.et_nickname);//昵称
		mEdElectronicMail=(EditText)findViewById(R.id.ed_electronic_mail);//邮箱
		mEdPersonalizedSignature=(EditText)findViewById(R.id.ed_personalized_signature);//个性签名
		mEdRealName=(EditText)findViewById(R.id.ed_real_name);//真实姓名


		mLlGender = (LinearLayout) findViewById(R.id.ll_gender);
		mTvGender = (TextView) findViewById(R.id.tv_gender);



		mLlDataOfBirth = (LinearLayout) findViewById(R.id.ll_data_of_birth);
		mTvDataOfBirth = (TextView) findViewById(R.id.tv_data_of_birth);
		mTvAge = (TextView) findViewById(R.id.tv_age);
		mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mLlMaritalStatus = (LinearLayout) findViewById(R.id.ll_marital_status);
		mTvMaritalStatus = (TextView) findViewById(R.id.tv_marital_status);
		mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
		mLlBloodType = (LinearLayout) findViewById(R.id.ll_blood_type);
		mTvBloodType = (TextView) findViewById(R.id.tv_blood_type);
		mLlEducation = (LinearLayout) findViewById(R.id.ll_education);
		mTvEducation = (TextView) findViewById(R.id.tv_education);
		mLlOccupation = (LinearLayout) findViewById(R.id.ll_occupation);
		mTvOccupation = (TextView) findViewById(R.id.tv_occupation);
		mLlAnnualIncome = (LinearLayout) findViewById(R.id.ll_annual_income);
		mTvAnnualIncome=(TextView) findViewById(R.id.tv_annual_income);
		mEtPersonalIntroduction=(EditText)findViewById(R.id.et_personal_introduction);

		mBtnDetermine=(Button)findViewById(R.id.btn_determine);
	}

	/**
	 * 获取用户信息
	 */
	private void getData(){
		// With no network only a toast appears and the form stays empty; otherwise the dialog is
		// shown and the profile for the stored USERID is requested.
		if (!ActivityUtil.isNetWorkAvailable(ModifyDataActivity.this)) {
			WinToast.toast(ModifyDataActivity.this, R.string.network_error_info);
		} else{
			if (mDialog!=null){
				mDialog.show();
			}
			new RequestNormalMore(mHandler);
			// The final argument 1 matches the mHandler case that parses this reply.
			RequestNormalMore.getResult("/api/Users/GetUserInfo/"
					+ DemoContext.getInstance().getSharedPreferences().getString("USERID", "") , ModifyDataActivity.this,mDialog,1);

		}
	}
	/**
	 * 获取省市区列表
	 */
	private void getCityList(){
		// Same network gate as getData; the reply is handled as case 2 and this call shares
		// mDialog.
		if (!ActivityUtil.isNetWorkAvailable(ModifyDataActivity.this) ) {
			WinToast.toast(ModifyDataActivity.this, R.string.network_error_info);
		} else{
			new RequestNormalMore(mHandler);
			RequestNormalMore.getResult("/api/System/GetCityList" , ModifyDataActivity.this, mDialog, 2);

		}
	}
	private Handler mHandler = new Handler(){
		// msg.obj carries the raw JSON reply text, and msg.what selects the step: 1 fills the
		// form, 2 builds the city lists, 3 handles the save reply, 4 caches the refreshed profile
		// and closes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject;

			switch (msg.what){
				case 1:
					String result = (String) msg.obj;
					try {
						jsonObject = new JSONObject(result);

						// "success" is read as text and compared with "true" here, while cases 2
						// and 4 read it as a boolean.
						if (jsonObject.getString("success").equals("true")) {
							JSONObject mjsObject= jsonObject.getJSONObject("result");
							usersInfo=new UserDetail();

							usersInfo.setId(mjsObject.getString("id"));
							usersInfo.setFace(mjsObject.getString("face"));
							usersInfo.setNickName(mjsObject.getString("nickName"));
							usersInfo.setEmail(mjsObject.getString("email"));
							usersInfo.setSignature(mjsObject.getString("signature"));
							usersInfo.setTrueName(mjsObject.getString("trueName"));

							usersInfo.setSex(mjsObject.getString("sex"));
							usersInfo.setBirthdate(mjsObject.getString("birthdate"));
							usersInfo.setAge(mjsObject.getString("age"));
							usersInfo.setCityid(mjsObject.getString("cityid"));
							usersInfo.setMarriage(mjsObject.getString("marriage"));

							usersInfo.setConstellation(mjsObject.getString("constellation"));
							usersInfo.setBlood(mjsObject.getString("blood"));
							usersInfo.setEducation(mjsObject.getString("education"));
							usersInfo.setProfession(mjsObject.getString("profession"));
							usersInfo.setAnnualIncome(mjsObject.getString("annualIncome"));
							
							usersInfo.setSummary(mjsObject.getString("summary"));
							// The id fields are seeded from the reply, so saving without opening a
							// picker sends the stored values back unchanged.
							id=mjsObject.getString("id");
							face=mjsObject.getString("face");
							genderId=mjsObject.getString("sex");
							marriageId=mjsObject.getString("marriage");
							bloodId=mjsObject.getString("blood");
							educationId=mjsObject.getString("education");
							occupationId=mjsObject.getString("profession");
							annualIncomeId=mjsObject.getString("annualIncome");
							constellationId=mjsObject.getString("constellation");
							faceString=mjsObject.getString("face");
							// The image loads only for a non-empty URL; otherwise the layout's
							// default image stays.
							if (mjsObject.getString("face")!=null&&!mjsObject.getString("face").equals("")){
								ImageLoader.getInstance().displayImage(mjsObject.getString("face"),mProfileImage);
							}
							mTvAccountNumber.setText(mjsObject.getString("userName"));

							CheckPhone checkPhone=new CheckPhone();
							// When checkPhone accepts the account name the bind-phone button is
							// hidden, otherwise it is shown.
							if (checkPhone.checkPhone(mjsObject.getString("userName"))){
								mBtnDetermine.setVisibility(View.GONE);
							} else {
								mBtnDetermine.setVisibility(View.VISIBLE);
							}
							mEtNickname.setText(mjsObject.getString("nickName"));

							mEdElectronicMail.setText(mjsObject.getString("email"));
							mEdPersonalizedSignature.setText(mjsObject.getString("signature"));
							mEdRealName.setText(mjsObject.getString("trueName"));
							// The stored code is used as a list position, for example sex 0 shows
							// 保密.
							int genderIndex=mjsObject.getInt("sex");
							mTvGender.setText(genderList.get(genderIndex));

							// A value of 0 means no sign is stored, so below it is derived from
							// the birth date when one exists.
							int constellationIndex=mjsObject.getInt("constellation");


								// org.json's getString turns a JSON null into the text "null", so
								// that text marks a missing birth date.
								if (!mjsObject.getString("birthdate").equals("null")&&mjsObject.getString("birthdate")!=null){

					// A value such as "1990-05-21 00:00:00" splits on the space into "1990-05-21",
					// and that splits on dashes into month 5 and day 21.
					String[]	strData=mjsObject.getString("birthdate").split(" ");
							
							String[] strBirth= strData[0].split("-");
							
							
							int mothBirth = Integer.parseInt(strBirth[1]);
							int dayBirth = Integer.parseInt(strBirth[2]);
							
							mTvDataOfBirth.setText(strData[0]);
							if (constellationIndex==0){
								// Month 5, day 21 gives 双子座, and star() also sets constellationId
								// to "3", so the derived sign is the one saved.
								mTvConstellation.setText(star(mothBirth,dayBirth));
							} else{
								mTvConstellation.setText(constellationList.get(constellationIndex));
							}
							
						} else {
							mTvDataOfBirth.setText("");
							mTvConstellation.setText(constellationList.get(constellationIndex));
							
						}

					
							// A null age is shown blank; the age box is sent on save as it reads.
							if (mjsObject.getString("age").equals("null")){
								mTvAge.setText("");
							} else {
								mTvAge.setText(mjsObject.getString("age"));
							}
							cityid=mjsObject.getString("cityid");
							// The city name is shown, while its id is kept separately in cityid
							// for saving.
							if (mjsObject.getString("cityName").equals("null")) {
								mTvAddress.setText("");
							} else {
								mTvAddress.setText(mjsObject.getString("cityName"));
							}
								
								int maritalIndex=mjsObject.getInt("marriage");
								mTvMaritalStatus.setText(marriageList.get(maritalIndex));
								int bloodIndex=mjsObject.getInt("blood");
								mTvBloodType.setText(bloodList.get(bloodIndex));
								int educationIndex=mjsObject.getInt("education");
								mTvEducation.setText(educationList.get(educationIndex));

							mTvOccupation.setText(professionList.get(mjsObject.getInt("profession")));
							mTvAnnualIncome.setText(annualIncomeList.get(mjsObject.getInt("annualIncome")));
							
							mEtPersonalIntroduction.setText(mjsObject.getString("summary"));

						} else {
							String mg = jsonObject.getString("msg");
							WinToast.toast(ModifyDataActivity.this, mg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2://城市
					// Entries with parentId 0 become provinces; every other entry is appended to
					// slot parentId-1 of city and cityList.
					String cityJson = (String) msg.obj;

					try {
						jsonObject = new JSONObject(cityJson);
						boolean success=jsonObject.getBoolean("success");

						JSONArray jsonArray= jsonObject.getJSONArray("result");

						if (success) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsObject = jsonArray.getJSONObject(i);
								CityInfo	info = new CityInfo();
								info.setId(jsObject.getInt("id"));
								info.setName(jsObject.getString("name"));
								info.setParentId(jsObject.getInt("parentId"));
								info.setSequence(jsObject.getInt("sequence"));
								if (info.getParentId()==0){
									province.add(info.getName());
								} else {
									try{
										// For the first child of a parent whose slot was never
										// filled, city.get throws and the catch below builds the
										// slot; a slot that exists but holds the "" placeholder is
										// replaced here; any other slot is appended to.
										if(TextUtils.isEmpty(city.get(info.getParentId()-1).get(0))){


											ArrayList<String> names=new ArrayList<String>();
											ArrayList<CityInfo> infos=new ArrayList<CityInfo>();
											ArrayList<String> childs = new ArrayList<String>();
											childs.add(0, "");
											names.add(info.getName());
											infos.add(info);
											int cSize = city.size();

											// Example: city is empty and a child has parentId 3,
											// so cSize is 0 and j runs 0 to 2, adding placeholder
											// slots before slot 2 is set to the new lists.
											if (info.getParentId() -1>=cSize) {
												for (int j = cSize; j <= info.getParentId() -1; j++) {
													city.add(j, childs);
													cityList.add(j, infos);
												}
											}

											// Slot parentId-1 gets its own fresh lists, so later
											// children of that parent are appended to them and not
											// to the placeholders.
											city.set(info.getParentId() -1, names);
											cityList.set(info.getParentId() -1, infos);

										} else {
											city.get(info.getParentId()-1).add(info.getName());
											cityList.get(info.getParentId()-1).add(info);
										}
									}catch (Exception e){
										// Reached when city.get is out of range, which is the
										// first child of a parent past the current size; it builds
										// the slot the same way as the branch above.
										ArrayList<String> names=new ArrayList<String>();
										ArrayList<CityInfo> infos=new ArrayList<CityInfo>();
										ArrayList<String> childs = new ArrayList<String>();
										childs.add(0, "");
										names.add(info.getName());
										infos.add(info);
										int cSize = city.size();

										if (info.getParentId() -1>=cSize) {
											for (int j = cSize; j <= info.getParentId() -1; j++) {
												city.add(j, childs);
												cityList.add(j, infos);
											}
										}

										city.set(info.getParentId() -1, names);
										cityList.set(info.getParentId() -1, infos);
									}


								}
							}



						} else {
							String mg = jsonObject.getString("msg");
							WinToast.toast(ModifyDataActivity.this, mg);
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// A successful save does not close the screen; it fetches the profile again as
					// case 4 with no dialog.
					String modifyUserIno=(String)msg.obj;
					try {
						jsonObject = new JSONObject(modifyUserIno);
						if (jsonObject.getString("success").equals("true")){
							new RequestNormalMore(mHandler);
							RequestNormalMore.getResult("/api/Users/GetUserInfo/"
									+ DemoContext.getInstance().getSharedPreferences().getString("USERID", "") , ModifyDataActivity.this,null,4);

						} else {
							WinToast.toast(ModifyDataActivity.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}



					break;
				case 4:
					// The whole reply is kept under "USER" together with selected fields; apply
					// writes in the background, and the screen closes only after this refetch
					// succeeds.
					String userJson = (String) msg.obj;
					try {
						jsonObject = new JSONObject(userJson);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							JSONObject object = jsonObject.getJSONObject("result");
							SharedPreferences.Editor edit=DemoContext.getInstance().getSharedPreferences().edit();
							edit.putString("USER",userJson);
							edit.putString("USER_PORTRAIT",object.getString("face"));//个人头像地址
							edit.putString("USER_NICKNAME",object.getString("nickName"));//个人信息中的昵称
							edit.putString("USER_TRUENAME",object.getString("trueName"));//真实姓名
							edit.putString("USER_PHONE",object.getString("phone"));//绑定手机号码
							edit.putString("EMAIL",object.getString("email"));//绑定邮箱
							edit.apply();
							WinToast.toast( ModifyDataActivity.this,"修改成功!");
							ModifyDataActivity.this.finish();

						} else {

							WinToast.toast(ModifyDataActivity.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


					break;


			}

		}
	};

	/**
	 * Removes every character in the class below and trims the result, for example "张 三!" becomes
	 * "张三" because the space and the "!" are both in the class.
	 */
	public static String stringFilter(String str)throws PatternSyntaxException {
		String regEx="[`~!@#$%^&*()+=|{}':;',<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ _.-]"; //要过滤掉的特殊字符
		Pattern p = Pattern.compile(regEx); Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		mLlReturn.setOnClickListener(this);
		mTvDetermine.setOnClickListener(this);
		mRlHeadPortrait.setOnClickListener(this);
		mLlGender.setOnClickListener(this);
		mLlDataOfBirth.setOnClickListener(this);
		mLlAddress.setOnClickListener(this);
		mLlMaritalStatus.setOnClickListener(this);
		mLlBloodType.setOnClickListener(this);
		mLlEducation.setOnClickListener(this);
		mLlOccupation.setOnClickListener(this);
		mLlAnnualIncome.setOnClickListener(this);

		mBtnDetermine.setOnClickListener(this);
		
		// When filtering changes the text, setText fires onTextChanged again, but the filtered
		// text is unchanged on that pass, so the recursion stops after one step.
		mEdRealName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text= mEdRealName.getText().toString();

				String str= stringFilter(text);if(!text.equals(str)){
					mEdRealName.setText(str);  //重新设置过滤后的数据
					// Moves the cursor to the end, because setText would otherwise leave it at the
					// start.
					mEdRealName.setSelection(str.length()); //设置光标在最后
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_return:
				ModifyDataActivity.this.finish();
				break;
			// Starts the bind-phone screen with request code 2; a result code of 2 in
			// onActivityResult hides this button.
			case R.id.btn_determine:
				Intent intent1=new Intent(ModifyDataActivity.this,BoundPhoneActivity.class);
				intent1.putExtra("id",id);
				startActivityForResult(intent1,2);
				break;
			case R.id.rl_head_portrait:
				Intent intent=new Intent();
				intent.setClass(ModifyDataActivity.this,HeadPortraitActivity.class);
				intent.putExtra("userinfo",usersInfo);
				startActivityForResult(intent,SELECT_HEAD);
				break;
			case R.id.tv_determine:
				// Three checks run in order and the first failure stops the save: nickname
				// required, email optional but matched when present, birth date required.
				if(TextUtils.isEmpty(mEtNickname.getText().toString())){
					WinToast.toast(ModifyDataActivity.this,"请填写昵称!");
					return;
				}
				if (!TextUtils.isEmpty(mEdElectronicMail.getText().toString())){
					String malReg="[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
					boolean validEmail=mEdElectronicMail.getText().toString().matches(malReg);
					if (!validEmail){
						WinToast.toast(ModifyDataActivity.this,"邮箱格式不正确!");
						return;
					}
				}
				if (TextUtils.isEmpty(mTvDataOfBirth.getText().toString())){
					WinToast.toast(ModifyDataActivity.this,"请选择出生年月!");
					return;
				}
				mDialog = new LoadingDialog(ModifyDataActivity.this);
				mDialog.show();
				// Picker fields are sent as their position strings; birthDate and age are taken
				// from the text views, so the date is in "yyyy-MM-dd" form.
				Map<String, String> map=new HashMap<String, String>();
				map.put("uid",id);
				map.put("face", face);
				map.put("nickName",mEtNickname.getText().toString());
				map.put("email",mEdElectronicMail.getText().toString());
				map.put("signature",mEdPersonalizedSignature.getText().toString());
				map.put("trueName",mEdRealName.getText().toString());
				map.put("sex",genderId);
				map.put("birthDate",mTvDataOfBirth.getText().toString());
				map.put("age",mTvAge.getText().toString());
				map.put("cityId",cityid);
				map.put("marriage",marriageId);
				map.put("constellation",constellationId);
				map.put("blood",bloodId);
				map.put("education",educationId);
				map.put("profession",occupationId);
				map.put("annualIncome",annualIncomeId);
				map.put("summary",mEtPersonalIntroduction.getText().toString());
				new RequestTokenMore(mHandler);
				// The reply is handled as case 3 in mHandler.
				RequestTokenMore.postResult(postUrl,ModifyDataActivity.this, mDialog, map, 3);
				break;
			case R.id.ll_gender:
				opWindowSex.setPicker(genderList);
				opWindowSex.showAtLocation(mTvGender, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_data_of_birth:

				// The date picker opens at today's date, not at the stored birth date.
				pwTime.showAtLocation(mTvDataOfBirth, Gravity.BOTTOM, 0, 0, new Date());
				break;
			case R.id.ll_address:
				// Two-level picker of province names and their city names, built from the lists
				// filled in case 2.
				opWindowCity.setPicker(province, city,true);
				opWindowCity.showAtLocation(mTvAddress, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_marital_status:
				opWindowMarriage.setPicker(marriageList);
				opWindowMarriage.showAtLocation(mTvMaritalStatus, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_blood_type:
				opWindowBlood.setPicker(bloodList);
				opWindowBlood.showAtLocation(mTvBloodType, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_education:
				opWindowEducation.setPicker(educationList);
				opWindowEducation.showAtLocation(mTvEducation, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_occupation:
				opWindowOccupation.setPicker(professionList);
				opWindowOccupation.showAtLocation(mTvOccupation, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_annual_income:
				opWindowAnnualIncome.setPicker(annualIncomeList);
				opWindowAnnualIncome.showAtLocation(mTvAnnualIncome, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
 		}

	}
	/**
	 * 对话框选择
	 */
	private void getChoice(){
		// Each listener shows the chosen label and stores its position as a decimal string, for
		// example opt1 2 gives genderId "2".
		opWindowSex.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvGender.setText(genderList.get(opt1));
				genderId=opt1+"";
			}

		});
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {  // 选中事件回调
				Date now = Calendar.getInstance().getTime();
				// A future date shows a toast and leaves the date, age and sign unchanged.
				if (now.before(date)){
					WinToast.toast(ModifyDataActivity.this,"出生日期不能大于当前时间!");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					String str = sdf.format(date);
					mTvDataOfBirth.setText(str);
					String[] strBirth = str.split("-");
					int yearBirth = Integer.parseInt(strBirth[0]);
					int mothBirth = Integer.parseInt(strBirth[1]);
					int dayBirth = Integer.parseInt(strBirth[2]);

					Date dateNow = new Date();
					String strNow = sdf.format(dateNow);
					String[] strNows = strNow.split("-");
					int yearNow = Integer.parseInt(strNows[0]);
					int mothNow = Integer.parseInt(strNows[1]);
					int dayNow = Integer.parseInt(strNows[2]);


					// Years are subtracted, then one is removed if this year's birthday has not
					// come; for example, born on the 15th of month 7 and checked on the 10th of
					// month 7 with a year difference of 30, the age is 29.
					int age = yearNow - yearBirth;
					if (mothNow - mothBirth < 0) {
						age--;
					} else if (mothNow == mothBirth) {
						if (dayNow - dayBirth < 0) {
							age--;
						}
					}
					mTvAge.setText(age + "");
					mTvConstellation.setText(star(mothBirth,dayBirth));
				}
			}

		});
		opWindowCity.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				// opt1 picks the province slot and opt2 the city within it; the same positions
				// index cityList to get the id.
				int id=cityList.get(opt1).get(opt2).getId();
				String cityName= cityList.get(opt1).get(opt2).getName();
				cityid=id+"";
				mTvAddress.setText(cityName);
			}

		});
		opWindowMarriage.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvMaritalStatus.setText(marriageList.get(opt1));
				marriageId=opt1+"";
			}

		});
		opWindowBlood.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvBloodType.setText(bloodList.get(opt1));
				bloodId=opt1+"";
			}

		});
		opWindowEducation.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvEducation.setText(educationList.get(opt1));
				educationId=opt1+"";
			}

		});
		opWindowOccupation.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvOccupation.setText(professionList.get(opt1));
				occupationId=opt1+"";
			}

		});
		opWindowAnnualIncome.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener(){

			@Override
			public void onOptionsSelect(int opt1, int opt2, int opt3) {
				mTvAnnualIncome.setText(annualIncomeList.get(opt1));
				annualIncomeId=opt1+"";
			}

		});
	}

	/**
	 * 根据月，日判断星座
	 */
	public static String star(int month, int day){
		// Ranges are checked one after another and never overlap, so at most one matches; January
		// 20 gives 水瓶座 with id "11". A month or day outside every range returns "" and leaves
		// constellationId unchanged. The id is a static field, so it is shared by every instance
		// of this screen.
		String star= "";
		if((month==1&&day>=20)||(month==2&&day<=18)){
			star="水瓶座";
			constellationId="11";
		}
		if((month==2&&day>=19)||(month==3&&day<=20)){
			star="双鱼座";
			constellationId="12";
		}
		if((month==3&&day>=21)||(month==4&&day<=19)){
			star="白羊座";
			constellationId="1";
		}
		if((month==4&&day>=20)||(month==5&&day<=20)){
			star="金牛座";
			constellationId="2";
		}
		if((month==5&&day>=21)||(month==6&&day<=21)){
			star="双子座";
			constellationId="3";
		}
		if((month==6&&day>=22)||(month==7&&day<=22)){
			star="巨蟹座";
			constellationId="4";
		}
		if((month==7&&day>=23)||(month==8&&day<=22)){
			star="狮子座";
			constellationId="5";
		}
		if((month==8&&day>=23)||(month==9&&day<=22)){
			star="处女座";
			constellationId="6";
		}
		if((month==9&&day>=23)||(month==10&&day<=22)){
			star="天平座";
			constellationId="7";
		}
		if((month==10&&day>=23)||(month==11&&day<=21)){
			star="天蝎座";
			constellationId="8";
		}
		if((month==11&&day>=22)||(month==12&&day<=21)){
			star="射手座";
			constellationId="9";
		}
		if((month==12&&day>=22)||(month==1&&day<=19)){
			star="摩羯座";
			constellationId="10";
		}
		return star;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: RESULT_OK expects a "face" extra, and code 2 comes back
		// from the bind-phone screen.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			 face = data.getStringExtra("face");

			// If the URL has changed it is stored in faceString, usersInfo and the view; because
			// face is also updated, the next save sends the new URL.
			if (!face.equals(faceString)){
				faceString=face;
				usersInfo.setFace(face);
				ImageViewUtils.displayImageFace(face,mProfileImage);
			}

		} else if (resultCode==2) {
			mBtnDetermine.setVisibility(View.GONE);

		}
	}
}

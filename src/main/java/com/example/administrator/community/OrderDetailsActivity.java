/*
 * Shows the details of one order. onCreate reads the order id, the mode flag and the time-window
 * extras from the launching Intent, binds the views, then asks RequestTokenMore to fetch the order
 * with request code 1. Responses arrive on moreHandler: code 1 parses an OrderVO, fills the labels
 * and chains a user-info request with code 2, whose UserDetail decides where an avatar tap leads.
 * The chat icon uses the order status and the booked window either to open a RongIM private chat
 * with the order's user or to offer a customer-service chat through alertDialog. orderVO,
 * userDetail and state are written by the handler and read by the click listeners.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.OrderVO;
import com.example.administrator.community.Utils.lib.WheelTime;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.model.UserDetail;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderDetailsActivity extends Activity{

	private Gson gson = new Gson();
	/**
	 * Set by the code-1 response. The chat icon listener and alertDialog's confirm button read it,
	 * so they rely on that response having arrived.
	 */
	private OrderVO orderVO;
	private UserDetail userDetail;
	private LoadingDialog dialog;
	private TextView date,count,price,ordertype,status,help,order_from,company, namesex, order_num;
	private TextView mTvPhone;
	private int position;
	private RelativeLayout mRlPrice;
	private String id ,beginTime , endTime;
	/**
	 * Holds the "mark" extra. The value "0" fills the labels from the order's own user fields and
	 * wires the chat icon; any other value takes face, sex, name and grade from Intent extras and
	 * hides the icon.
	 */
	private String mark = "";
	/**
	 * Set to "xxx" in onCreate when the current time falls within the b/e extras, and left empty
	 * otherwise.
	 */
	private String inTimeSlot = "";
	private ImageView iv_chat;
	/**
	 * Numeric order status, parsed from orderVO.result.status in the code-1 response; it stays 0
	 * until then.
	 */
	private int state;
	private AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		mark = getIntent().getStringExtra("mark");
		position = getIntent().getIntExtra("position", 0);
		id = getIntent().getStringExtra("id");
		beginTime = getIntent().getStringExtra("b");
		endTime = getIntent().getStringExtra("e");
		// Both sides go through the same pattern, so "now" loses its milliseconds before the
		// compare. A null or malformed "b"/"e" extra throws, and inTimeSlot keeps its empty value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long now = sdf.parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).getTime();
			long begin = sdf.parse(beginTime).getTime();
			long end = sdf.parse(endTime).getTime();
			Log.i("","-----"+now+"----"+begin+"----"+end);
			// Inclusive at both ends: inTimeSlot becomes "xxx" only when now lies within [b, e].
			if (now>=begin && now<=end) {
				inTimeSlot = "xxx";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The loading dialog must exist before getData, which shows it and passes it along with
		// the order request.
		dialog = new LoadingDialog(this);
		initView();
		getData();
	}

	/**
	 * Shared by the back button and the avatar, and dispatched on the clicked view's id.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.back:
					finish();
					break;
				case R.id.order_image:
					// userDetail is set only by the second response (what == 2), so a tap before
					// it arrives, or after it failed, does nothing.
					if (userDetail == null || userDetail.result == null) {
						break;
					}
					// For userType "0", the tap opens UserInformationActivity with the order's
					// consultId. Otherwise it opens ConsultingInformationActivity with the fetched
					// user's id and isFree set to "true".
					if (userDetail.result.userType.equals("0")){
						startActivity(new Intent(OrderDetailsActivity.this,UserInformationActivity.class).putExtra("id",orderVO.result.consultId));
					}else {
						Intent intent = new Intent(OrderDetailsActivity.this,ConsultingInformationActivity.class);
						intent.putExtra("id",userDetail.result.id);
						intent.putExtra("isFree","true");
						startActivity(intent);
					}
					break;
			}
		}
	};
	private RoundImageView order_image;
	/**
	 * Binds the views that moreHandler later fills, so it must run before getData. The chat icon
	 * gets its listener only when mark is "0".
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(listener);
		order_image = (RoundImageView)findViewById(R.id.order_image);
		order_image.setOnClickListener(listener);
		namesex=(TextView)findViewById(R.id.namesex);
		order_from=(TextView)findViewById(R.id.order_from);
		company=(TextView)findViewById(R.id.company);
		mRlPrice=(RelativeLayout)findViewById(R.id.rl_price);
		count=(TextView)findViewById(R.id.count);
		price=(TextView)findViewById(R.id.price);
		ordertype=(TextView)findViewById(R.id.type);
		status=(TextView)findViewById(R.id.status);
		date=(TextView)findViewById(R.id.date);
		help=(TextView)findViewById(R.id.help);

		order_num= (TextView) findViewById(R.id.order_num);
		mTvPhone= (TextView) findViewById(R.id.tv_phone);
		iv_chat= (ImageView) findViewById(R.id.iv_view_appointment_chat);
		if (mark.equals("0")) {
			iv_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// States 0 and 1 always lead to the customer-service prompt. State 2 leads to
					// the prompt for orderType "2" and to the time-window check otherwise. Any
					// other state makes a tap do nothing.
					if(state == 0 || state == 1){
						if(state == 0){
							alertDialog("预约订单尚未同意,是否联系客服?");
						}else {
							alertDialog("预约订单尚未支付,是否联系客服?");
						}
					}else{
						if(state == 2){
							if(orderVO.result.orderType.equals("2")){
								alertDialog("该预约订单类型为线下预约,是否联系客服?");
							}else{

								Date b=null,e=null;
								try {
									b=WheelTime.dateFormat.parse(orderVO.result.beginTime);
									e=WheelTime.dateFormat.parse(orderVO.result.endTime);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								// Unlike the inclusive test in onCreate, before() is strict here,
								// so a tap at exactly the begin or end instant gets the
								// out-of-range prompt. A parse failure that leaves b or e null
								// gets the same prompt.
								Date now=Calendar.getInstance().getTime();
								// chat with the user only inside the booked time slot
								if(b != null && e != null && b.before(now) && now.before(e)){
									if (RongIM.getInstance() != null && orderVO.result.userId != null) {
										RongIM.getInstance().startPrivateChat(OrderDetailsActivity.this, orderVO.result.userId, orderVO.result.userNickName);
									}
								}else {
									alertDialog("当前不在预约范围内,是否联系客服?");
								}

							}
						}
					}
				}
			});
		}else {
			// With any mark other than "0", no listener is set and the icon is hidden.
			iv_chat.setVisibility(View.GONE);
		}


	}

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper. Its cases
	 * match the codes 1 and 2 passed to RequestTokenMore.getResult, and msg.obj carries the
	 * response body as a String.
	 */
	private Handler moreHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String result = ((String) msg.obj);
					orderVO = gson.fromJson(result, OrderVO.class);
					// success is compared as the string "true". On any other value the labels stay
					// untouched and only the message is toasted.
					if (orderVO.success.equals("true")) {
						if (mark.equals("0")) {
							ImageLoader.getInstance().displayImage(orderVO.result.userFace, order_image);
							state = Integer.valueOf(orderVO.result.status);
							// States 0, 1 and 2 show the icon, and other states keep the layout's
							// visibility. The customerServiceId check runs afterwards, so "a0"
							// hides the icon in every state.
							if (state == 0) {
								iv_chat.setVisibility(View.VISIBLE);
							} else if (state == 1) {

								iv_chat.setVisibility(View.VISIBLE);

							} else if (state == 2) {

								iv_chat.setVisibility(View.VISIBLE);
							}
							if (orderVO.result.customerServiceId.equals("a0")) {
								iv_chat.setVisibility(View.GONE);
							}
							order_num.setText("订单号：" + orderVO.result.orderNo);
							mTvPhone.setText("联系方式：" + orderVO.result.phone);
							String sexS = "";
							// Only "0" and "1" have their own labels; every other value, null
							// excepted, falls to the third label.
							if (orderVO.result.userSex.equals("0")) {
								sexS = "保密";
							} else if (orderVO.result.userSex.equals("1")) {
								sexS = "男";
							} else {
								sexS = "女";
							}
							namesex.setText(orderVO.result.userNickName + "  " + sexS);
							// Source "0" hides the price row, and "1" or "2" show it. Any other
							// source leaves the row as it was and the source label unchanged.
							if (orderVO.result.orderSource.equals("0")) {
								order_from.setText("来源：EAP咨询");
								mRlPrice.setVisibility(View.GONE);
							} else if (orderVO.result.orderSource.equals("1")) {
								order_from.setText("来源：高级咨询");
								mRlPrice.setVisibility(View.VISIBLE);
							} else if (orderVO.result.orderSource.equals("2")) {
								order_from.setText("来源：免费咨询");
								mRlPrice.setVisibility(View.VISIBLE);
							}
							// A null or empty eapName falls back to the fixed non-EAP label.
							if (orderVO.result.eapName != null && !orderVO.result.eapName.equals("")) {
								company.setText("用户类型：" + orderVO.result.eapName);
							} else {
								company.setText("用户类型：非EAP用户");
							}
							count.setText("￥" + orderVO.result.amount + "元");
							price.setText("单价：" + orderVO.result.price + "元/小时");
							if (orderVO.result.orderType.equals("0")) {
								ordertype.setText("类型：图文语音");
							} else if (orderVO.result.orderType.equals("1")) {
								ordertype.setText("类型：网络电话");
							} else if (orderVO.result.orderType.equals("2")) {
								ordertype.setText("类型：线下预约");
							}
							if (orderVO.result.status.equals("0")) {
								status.setText("状态：待确认");
							} else if (orderVO.result.status.equals("1")) {
								status.setText("状态：未支付");
							} else if (orderVO.result.status.equals("2")) {
								status.setText("状态：已支付");
							} else if (orderVO.result.status.equals("3")) {
								status.setText("状态：已完成");
							} else if (orderVO.result.status.equals("4")) {
								status.setText("状态：已评论");
							} else if (orderVO.result.status.equals("5")) {
								status.setText("状态：已拒绝");
							} else if (orderVO.result.status.equals("6")) {
								status.setText("状态：取消");
							} else if (orderVO.result.status.equals("7")) {
								status.setText("状态：异常");
							}
							String beginTime = orderVO.result.beginTime;
							String endTime = orderVO.result.endTime;

							// DateFormat.parse(String) stops after the minutes and ignores any
							// trailing seconds. Both parses share one try, so if the begin time
							// fails, the end time is never parsed.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date date1 = null, date2 = null;
							try {
								date1 = sdf.parse(beginTime);
								date2 = sdf.parse(endTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// The begin appears as full date and time, and the end only as its
							// time part after the space split. For example, an end of "… 15:30"
							// contributes just "15:30" after the "~". A side that failed to parse
							// is left empty.
							String time1 = "", time2 = "";
							if (date1 != null) {
								time1 = sdf.format(date1);
							}
							if (date2 != null) {
								time2 = sdf.format(date2).split(" ")[1];
							}
							String cTime = time1 + "~" + time2;
							date.setText(cTime);
							help.setText(orderVO.result.helpReason);
						} else {
							// In this mode the avatar, sex, name and grade come from Intent extras
							// rather than from the order. The order still supplies number, phone,
							// source, price, type, status, window and reason.
							ImageLoader.getInstance().displayImage(getIntent().getStringExtra("face"), order_image);
							order_num.setText("订单号：" + orderVO.result.orderNo);
							mTvPhone.setText("联系方式：" + orderVO.result.phone);
							String sexS = "";
							if (getIntent().getStringExtra("sex").equals("0")) {
								sexS = "保密";
							} else if (getIntent().getStringExtra("sex").equals("1")) {
								sexS = "男";
							} else {
								sexS = "女";
							}
							namesex.setText(getIntent().getStringExtra("name") + "  " + sexS);
							if (orderVO.result.orderSource.equals("0")) {
								order_from.setText("来源：EAP咨询");
								mRlPrice.setVisibility(View.GONE);
							} else if (orderVO.result.orderSource.equals("1")) {
								order_from.setText("来源：高级咨询");
								mRlPrice.setVisibility(View.VISIBLE);
							} else if (orderVO.result.orderSource.equals("2")) {
								order_from.setText("来源：免费咨询");
								mRlPrice.setVisibility(View.VISIBLE);
							}
							// A grade extra holding the literal text "null" yields an empty title
							// label.
							if (getIntent().getStringExtra("grade").equals("null")) {
								company.setText("头衔：");
							} else {
								company.setText("头衔：" + getIntent().getStringExtra("grade"));
							}
							count.setText("￥" + orderVO.result.amount + "元");
							price.setText("单价：" + orderVO.result.price + "元/小时");
							if (orderVO.result.orderType.equals("0")) {
								ordertype.setText("类型：图文语音");
							} else if (orderVO.result.orderType.equals("1")) {
								ordertype.setText("类型：网络电话");
							} else if (orderVO.result.orderType.equals("2")) {
								ordertype.setText("类型：线下预约");
							}
							if (orderVO.result.status.equals("0")) {
								status.setText("状态：待确认");
							} else if (orderVO.result.status.equals("1")) {
								status.setText("状态：未支付");
							} else if (orderVO.result.status.equals("2")) {
								status.setText("状态：已支付");
							} else if (orderVO.result.status.equals("3")) {
								status.setText("状态：已完成");
							} else if (orderVO.result.status.equals("4")) {
								status.setText("状态：已评论");
							} else if (orderVO.result.status.equals("5")) {
								status.setText("状态：已拒绝");
							} else if (orderVO.result.status.equals("6")) {
								status.setText("状态：取消");
							} else if (orderVO.result.status.equals("7")) {
								status.setText("状态：异常");
							}
							String beginTime = orderVO.result.beginTime;
							String endTime = orderVO.result.endTime;

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date date1 = null, date2 = null;
							try {
								date1 = sdf.parse(beginTime);
								date2 = sdf.parse(endTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							String time1 = "", time2 = "";
							if (date1 != null) {
								time1 = sdf.format(date1);
							}
							if (date2 != null) {
								time2 = sdf.format(date2).split(" ")[1];
							}
							String cTime = time1 + "~" + time2;
							date.setText(cTime);
							help.setText(orderVO.result.helpReason);
						}
						// The user-info request is chained only after a successful order response,
						// using the order's consultId. It goes out without a loading dialog and
						// comes back to this same handler as code 2.
						new RequestTokenMore(moreHandler);
						RequestTokenMore.getResult("api/Users/GetUserInfo/" + orderVO.result.consultId, OrderDetailsActivity.this, null, 2);
					} else {
						// Without the chained request, userDetail stays null, so avatar taps do
						// nothing.
						WinToast.toast(OrderDetailsActivity.this, "" + orderVO.msg);
					}
					break;
				case 2:
					String result2 = ((String) msg.obj);
					// userDetail is stored even when success isn't "true". The avatar listener
					// checks only that it and its result are non-null.
					userDetail = gson.fromJson(result2, UserDetail.class);
					if (!userDetail.success.equals("true")) {
						WinToast.toast(OrderDetailsActivity.this, "" + userDetail.msg);
					}
					break;
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void getData() {
		// The dialog is shown first and then handed to the request together with request code 1.
		if (dialog != null) {
			dialog.show();
		}
		new RequestTokenMore(moreHandler);
		RequestTokenMore.getResult("api/Orders/GetOrder?oid=" + id, this, dialog, 1);
	}

	/**
	 * 消息弹窗
	 */
	private void alertDialog(String str) {
		// The dialog can't be cancelled, so the user must pick a button. Cancel only dismisses it.
		// Confirm opens a RongIM chat with the order's customer-service id and name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chat starts only when RongIM is initialised and the order has a
				// customerServiceId. Otherwise confirm just closes the dialog.
				if(RongIM.getInstance() != null && orderVO.result.customerServiceId != null){
					RongIM.getInstance().startPrivateChat(OrderDetailsActivity.this, orderVO.result.customerServiceId, orderVO.result.customerServiceName);
				}
			}
		});

		// The field keeps only the most recently created dialog.
		alertDialog = builder.create();
		alertDialog.show();
	}
}

/*
 * Builds the rows of the user's appointment list and wires each row's buttons to the appointment's
 * status. getView reads one AppointmentInfo, shows photo, sex icon, name, price label, time range
 * and class, then chooses button labels and click actions from the status code: pay, chat, rate,
 * rebook or cancel. A cancel click runs postData, which posts status 6 for the order, with the
 * shared LoadingDialog showing. The handler then reads the JSON reply, shows a toast and closes
 * the hosting Activity on success. Tapping the row itself opens the order details screen.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.AppointmentInfo;
import com.example.administrator.community.MyCommentActivity;
import com.example.administrator.community.OrderDetailsActivity;
import com.example.administrator.community.PayDetailActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.ReservationConsultationActivity;
import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.Utils.lib.WheelTime;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestToken;
import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约适配器
 *
 */

public class MyAppointmentAdapter extends BaseAdapter {
    /**
     * The empty list set here is replaced by the list passed to the constructor, and the adapter
     * then changes that caller's list in place.
     */
    private List<AppointmentInfo> list = new ArrayList<>();
    private Activity context;
    private LoadingDialog mDialog;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call; the click listeners capture final locals, not this field,
     * so a later call cannot redirect an earlier row's clicks.
     */
    private MyAppointmentAdapter.ViewHolder mHolder;

    public MyAppointmentAdapter(Activity context, List<AppointmentInfo> list) {
        this.context = context;
        // One dialog serves every cancel request: postData shows it and the handler dismisses it.
        mDialog = new LoadingDialog(context);
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }


    /**
     * Inserts at the top without redrawing; the caller has to call notifyDataSetChanged for the
     * row to appear.
     */
    public void addFirst(AppointmentInfo bean) {
        list.add(0, bean);
    }

    public void addLast(AppointmentInfo bean) {
        list.add(bean);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppointmentInfo bean = list.get(position);
        if (convertView == null) {
            mHolder = new MyAppointmentAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_appointment, null);
            mHolder.item_auction = (LinearLayout) convertView.findViewById(R.id.item_auction);
            mHolder.iv_item_my_appointment_pic = (RoundImageView) convertView.findViewById(R.id.iv_item_my_appointment_pic);
            mHolder.iv_item_my_appointment_sex = (ImageView) convertView.findViewById(R.id.iv_item_my_appointment_sex);
            mHolder.tv_item_my_appointment_name = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_name);
            mHolder.tv_item_my_appointment_state = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_state);
            mHolder.tv_item_my_appointment_classic = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_classic);
            mHolder.tv_item_my_appointment_time = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_time);
            mHolder.tv_item_my_appointment_price = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_price);
            mHolder.btn_item_my_appointment_cancle = (Button) convertView.findViewById(R.id.btn_item_my_appointment_cancle);
            mHolder.btn_item_my_appointment = (Button) convertView.findViewById(R.id.btn_item_my_appointment);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyAppointmentAdapter.ViewHolder) convertView.getTag();
        }
        // These values are final so the anonymous click listeners created below can capture them.
        final String id = bean.getId();
        final String name = bean.getName();
        String beginTime = bean.getBeginTime();
        String endTime = bean.getEndTime();
        final String price = bean.getPrice();
        final String type = bean.getClassic();
        final String path = bean.getPath();
        final boolean ischange = bean.ischange();
        String userid = bean.getUserid();
        // Minute-precision format used to parse the begin and end times and to rebuild the
        // displayed time range.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date bd = null;
        Date ed = null;
        long bt = 0;
        long et = 0;
        long xt = 0;
        // If either time fails to parse, the exception skips every later assignment, so bt, et and
        // xt all stay 0 (bt is set only after the end time has parsed).
        try {
            bd = sdf.parse(beginTime);
            ed = sdf.parse(endTime);
            bt = sdf.parse(beginTime).getTime();
            et = sdf.parse(endTime).getTime();
            // Now is formatted with seconds and parsed back with the minute pattern, which ignores
            // the trailing text and so cuts the time to the minute, e.g. 10:15:42 becomes 10:15.
            xt = sdf.parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ImageViewUtils.displayImageFace(path, mHolder.iv_item_my_appointment_pic);
        final String sex = bean.getSex();
        // Sex code "2" shows the female icon and "1" the male icon; any other code hides the icon,
        // so a recycled row never keeps an earlier icon.
        if (sex.equals("2")) {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.VISIBLE);
            mHolder.iv_item_my_appointment_sex.setImageResource(R.mipmap.icon_female);
        } else if (sex.equals("1")) {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.VISIBLE);
            mHolder.iv_item_my_appointment_sex.setImageResource(R.mipmap.icon_male);
        } else {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.GONE);
        }

        String btime = "";
        String etime = "";
        if (bd != null) {
            btime = sdf.format(bd);
        }
        if (ed != null) {
            // Only the HH:mm part of the end time is kept, because the range shows the date once.
            etime = sdf.format(ed).split(" ")[1];
        }

        // Begin 09:00 and end 10:00 on the same day give the begin date plus "09:00~10:00"; a time
        // that failed to parse leaves its side empty, e.g. "~10:00".
        final String cTime = btime + "~" + etime;

        mHolder.tv_item_my_appointment_name.setText(name);
        // Order source 0 is labelled as an EAP order before the amount is checked, so such an
        // order shows that label even when its amount is 0; otherwise amount 0 reads free and any
        // other amount gets a ¥ prefix.
        if (bean.getOrderSource() == 0) {
            mHolder.tv_item_my_appointment_price.setText("EAP订单");
        } else if (bean.getAmount() == 0) {
            mHolder.tv_item_my_appointment_price.setText("免费");
        } else {
            mHolder.tv_item_my_appointment_price.setText("¥" + bean.getAmount());
        }
        mHolder.tv_item_my_appointment_time.setText(cTime);
        // A class text of the literal string "null" is shown as empty.
        if (type.equals("null")) {
            mHolder.tv_item_my_appointment_classic.setText("");
        } else {
            mHolder.tv_item_my_appointment_classic.setText(type);
        }
        String state = bean.getType();
        // Both buttons start hidden on every bind, so a recycled row keeps no buttons from its
        // earlier status; each status branch below shows only the buttons it needs.
        mHolder.btn_item_my_appointment.setVisibility(View.GONE);
        mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
        if (state.equals("0")) {
            mHolder.tv_item_my_appointment_state.setText("待确认");
        } else if (state.equals("1")) {
            mHolder.btn_item_my_appointment.setVisibility(View.VISIBLE);
            if(ischange){
                mHolder.btn_item_my_appointment_cancle.setVisibility(View.VISIBLE);
                mHolder.btn_item_my_appointment_cancle.setText("取消");
                mHolder.btn_item_my_appointment_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postData(id);
                    }
                });
            }else{
                mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
            }
            mHolder.btn_item_my_appointment.setText("支付");
            mHolder.tv_item_my_appointment_state.setText("未支付");
            // Opens the payment detail screen for this order id.
            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PayDetailActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            });
        } else if (state.equals("2")) {
            mHolder.btn_item_my_appointment.setVisibility(View.VISIBLE);
            if(ischange){
                mHolder.btn_item_my_appointment_cancle.setVisibility(View.VISIBLE);
                mHolder.btn_item_my_appointment_cancle.setText("取消");
                mHolder.btn_item_my_appointment_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postData(id);
                    }
                });
            }else{
                mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
            }
            mHolder.btn_item_my_appointment.setText("咨询");
            mHolder.tv_item_my_appointment_state.setText("已支付");
            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Date date = null;
                    Date newtime = null;

                    try {
                        date = WheelTime.dateFormat.parse(bean.getBeginTime());
                        newtime = WheelTime.dateFormat.parse(bean.getEndTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date nowdate = Calendar.getInstance().getTime();

                    // Chat opens only strictly between begin and end time; a time that failed to
                    // parse counts as outside it.
                    if (date != null && newtime != null && date.before(nowdate) && nowdate.before(newtime)) {
                        // The private chat needs the RongIM and DemoContext instances and a
                        // non-null user id; if any is missing, the click does nothing.
                        if (RongIM.getInstance() != null && DemoContext.getInstance() != null && userid != null) {
                            RongIM.getInstance().startPrivateChat(context, userid, name);
                        }
                    } else {
                        WinToast.toast(context, "当前时间不在该预约时间段内!");
                    }
                }
            });

        } else if (state.equals("3")) {
            mHolder.btn_item_my_appointment.setVisibility(View.VISIBLE);
            mHolder.btn_item_my_appointment_cancle.setVisibility(View.VISIBLE);
            mHolder.btn_item_my_appointment.setText("评价");
            mHolder.tv_item_my_appointment_state.setText("已完成");

            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the order's display details and its id as extras to the rating
                    // screen.
                    Intent intent = new Intent(context, MyCommentActivity.class);

                    intent.putExtra("name", name);
                    intent.putExtra("price", price);
                    intent.putExtra("path", path);
                    intent.putExtra("ctime", cTime);
                    intent.putExtra("sex", sex);
                    intent.putExtra("type", type);
                    intent.putExtra("orderid", id);

                    context.startActivity(intent);
                }
            });

            // The consult action on the secondary button starts the chat right away, with no
            // time-window check.
            mHolder.btn_item_my_appointment_cancle.setText("咨询");
            mHolder.btn_item_my_appointment_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RongIM.getInstance() != null && DemoContext.getInstance() != null && userid != null) {
                        RongIM.getInstance().startPrivateChat(context, userid, name);
                    }
                }
            });


        } else if (state.equals("4")) {
            mHolder.btn_item_my_appointment_cancle.setVisibility(View.VISIBLE);
            mHolder.tv_item_my_appointment_state.setText("已评论");
            mHolder.btn_item_my_appointment.setText("咨询");
            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RongIM.getInstance() != null && DemoContext.getInstance() != null && userid != null) {
                        RongIM.getInstance().startPrivateChat(context, userid, name);
                    }
                }
            });

            mHolder.btn_item_my_appointment_cancle.setText("咨询");
            mHolder.btn_item_my_appointment_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RongIM.getInstance() != null && DemoContext.getInstance() != null && userid != null) {
                        RongIM.getInstance().startPrivateChat(context, userid, name);
                    }
                }
            });
        } else if (state.equals("5")) {
            mHolder.tv_item_my_appointment_state.setText("已拒绝");
            mHolder.btn_item_my_appointment.setVisibility(View.VISIBLE);
            mHolder.btn_item_my_appointment.setText("重新约");
            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReservationConsultationActivity.class);
                    intent.putExtra("id", userid);
                    context.startActivity(intent);

                }
            });
        }else if(state.equals("6")){
            mHolder.tv_item_my_appointment_state.setText("取消");
            mHolder.btn_item_my_appointment.setVisibility(View.VISIBLE);
            mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
            mHolder.btn_item_my_appointment.setText("重新约");
            mHolder.btn_item_my_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReservationConsultationActivity.class);
                    intent.putExtra("id", userid);
                    context.startActivity(intent);

                }
            });
        }else {
            mHolder.btn_item_my_appointment.setVisibility(View.GONE);
            mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
            mHolder.btn_item_my_appointment.setText("异常");
        }
        // no cancelling while the appointment is in progress
        if (xt >= bt && xt <= et) {
            // When either time failed to parse, all three values are 0, so this test passes and
            // the secondary button is hidden. During the slot it also hides the consult-labelled
            // secondary button of statuses 3 and 4.
            mHolder.btn_item_my_appointment_cancle.setVisibility(View.GONE);
        }

        // Opens the order details screen with this appointment's fields and its list position;
        // mark is always "1" from this list.
        mHolder.item_auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, OrderDetailsActivity.class)
                        .putExtra("id", bean.getId())
                        .putExtra("position", position)
                        .putExtra("b", bean.getBeginTime())
                        .putExtra("e", bean.getEndTime())
                        .putExtra("name", bean.getName())
                        .putExtra("face", bean.getPath())
                        .putExtra("grade", bean.getClassic())
                        .putExtra("mark", "1")
                        .putExtra("sex", bean.getSex())

                );
            }
        });
        return convertView;
    }

    /**
     * Sends a request to set the order to status 6. With no network, it only shows a toast and
     * sends nothing.
     */
    private void postData(final String orderid) {
        if (!ActivityUtil.isNetWorkAvailable(context)) {
            WinToast.toast(context, R.string.network_error_info);
        } else {
            mDialog.show();
            Map<String, String> params = new HashMap<>();
            // The user id comes from shared preferences under USERID, and is an empty string if it
            // was never stored.
            params.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
            params.put("oid", orderid);
            params.put("status", "6");//"status": 0-待确认;1-待支付;2-已支付;3-完成;4-评论;5-拒绝
            // The response is delivered to the handler below, which also dismisses the dialog
            // shown above.
            RequestToken requestToken = new RequestToken(handler);
            requestToken.postResult("/api/Orders/UpdateOrder", context, mDialog, params);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 2 are acted on; msg.obj is read as the server's JSON reply
            // string.
            switch (msg.what) {
                case 2:
                    mDialog.dismiss();
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean flag = jsonObject.getBoolean("success");
                        if (flag) {
                            WinToast.toast(context, "取消成功！");
                            // On success the whole hosting Activity is finished rather than the
                            // rows being refreshed.
                            context.finish();
                        } else {
                            // On failure the server's msg text is shown, followed by a
                            // cancel-failed note.
                            String ms = jsonObject.getString("msg");
                            WinToast.toast(context, ms + ",取消失败！");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the dialog is already dismissed, and the
                        // user sees no message.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Caches the row's child views; both buttons are declared together and reconfigured on every
     * bind.
     */
    private class ViewHolder {
        LinearLayout item_auction;
        RoundImageView iv_item_my_appointment_pic;
        ImageView iv_item_my_appointment_sex;
        TextView tv_item_my_appointment_name;
        TextView tv_item_my_appointment_state;
        TextView tv_item_my_appointment_classic;
        TextView tv_item_my_appointment_time;
        TextView tv_item_my_appointment_price;
        Button btn_item_my_appointment_cancle, btn_item_my_appointment;
    }

}

/*
 * Lists a user's appointment orders, showing the face, sex icon, nickname, status label, grade
 * name, time range and price stored on each order. getView fills a row from one UserAppointmentVO
 * and wires two taps. The row opens OrderDetailsActivity. The "more" icon either starts a RongIM
 * private chat with the order's user or, through alertDialog, offers a chat with the order's
 * customer-service account. Which path it takes depends on the status, the order type and whether
 * the current time lies inside the booked slot.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.UserAppointmentVO;
import com.example.administrator.community.OrderDetailsActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.Utils.lib.WheelTime;

import io.rong.app.DemoContext;
import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserAppointmentAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which is then read by
     * reference.
     */
    private List<UserAppointmentVO> list = new ArrayList<>();

    private Activity context;
    private LayoutInflater inflater;

    //定义消息
    private AlertDialog alertDialog;
    /**
     * Reassigned at the start of every getView call and read only within that call.
     */
    private ViewHolder mHolder;

    public UserAppointmentAdapter(Activity context, List<UserAppointmentVO> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.list = list;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserAppointmentVO info = list.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_appointment, null);
            mHolder.item_order = (LinearLayout) convertView.findViewById(R.id.item_order);
            mHolder.iv_item_my_appointment_pic = (ImageView) convertView.findViewById(R.id.iv_item_my_appointment_pic);
            mHolder.iv_item_my_appointment_sex = (ImageView) convertView.findViewById(R.id.iv_item_my_appointment_sex);
            mHolder.tv_item_my_appointment_name = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_name);
            mHolder.tv_item_my_appointment_state = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_state);
            mHolder.tv_item_my_appointment_classic = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_classic);
            mHolder.tv_item_my_appointment_time = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_time);
            mHolder.tv_item_my_appointment_price = (TextView) convertView.findViewById(R.id.tv_item_my_appointment_price);
            mHolder.iv_item_user_appointment_more = (ImageView) convertView.findViewById(R.id.iv_item_user_appointment_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        ImageViewUtils.displayImageFace(info.getFace(), mHolder.iv_item_my_appointment_pic);
        int sex = info.getSex();

        // Sex 2 shows the female icon and 1 the male icon; any other value hides the icon.
        if (sex == 2) {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.VISIBLE);
            mHolder.iv_item_my_appointment_sex.setImageResource(R.mipmap.icon_female);
        } else if (sex == 1) {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.VISIBLE);
            mHolder.iv_item_my_appointment_sex.setImageResource(R.mipmap.icon_male);
        } else {
            mHolder.iv_item_my_appointment_sex.setVisibility(View.GONE);
        }

        // Statuses 0 (awaiting confirmation), 1 (unpaid), 2 (paid), 3 (completed) and 4 (reviewed)
        // keep the more icon visible. 5 (rejected) and 6 (cancelled) hide it. A value outside 0–6
        // changes neither the label nor the icon.
        final int state = info.getStatus();
        if (state == 0) {//预约中
            mHolder.tv_item_my_appointment_state.setText("待确认");
            mHolder.iv_item_user_appointment_more.setVisibility(View.VISIBLE);
        } else if (state == 1) {//预约中
            mHolder.tv_item_my_appointment_state.setText("未支付");
            mHolder.iv_item_user_appointment_more.setVisibility(View.VISIBLE);
        } else if (state == 2) {//已预约
            mHolder.tv_item_my_appointment_state.setText("已支付");
            mHolder.iv_item_user_appointment_more.setVisibility(View.VISIBLE);
        } else if (state == 3) {//已完成
            mHolder.tv_item_my_appointment_state.setText("已完成");
            mHolder.iv_item_user_appointment_more.setVisibility(View.VISIBLE);
        } else if (state == 4) {//已评论
            mHolder.tv_item_my_appointment_state.setText("已评论");
            mHolder.iv_item_user_appointment_more.setVisibility(View.VISIBLE);
        } else if (state == 5) {//已拒绝
            mHolder.tv_item_my_appointment_state.setText("已拒绝");
            mHolder.iv_item_user_appointment_more.setVisibility(View.GONE);
        } else if (state == 6) {//已取消
            mHolder.tv_item_my_appointment_state.setText("取消");
            mHolder.iv_item_user_appointment_more.setVisibility(View.GONE);
        }
        mHolder.tv_item_my_appointment_name.setText(info.getNickName());

        // An orderSource of 0 is labelled as an EAP order whatever the amount. Otherwise an amount
        // of 0 shows as free, and any other amount as "¥" + amount + "元".
        if (info.getOrderSource() == 0) {
            mHolder.tv_item_my_appointment_price.setText("EAP订单");
        } else if (info.getAmount() == 0) {
            mHolder.tv_item_my_appointment_price.setText("免费");
        } else {
            mHolder.tv_item_my_appointment_price.setText("¥" + info.getAmount() + "元");
        }

        // This check runs after the status branch, so a customer-service id of "a0" hides the more
        // icon even for states 0 to 4. Putting the literal first also handles a null id.
        if ("a0".equals(info.getCustomerServiceId())) {
            mHolder.iv_item_user_appointment_more.setVisibility(View.GONE);
        }

        String beginTime = info.getBeginTime();
        String endTime = info.getEndTime();
        // Both times are parsed and then formatted again, so the label uses "yyyy-MM-dd HH:mm".
        // DateFormat.parse(String) ignores text after the matched pattern, so trailing seconds are
        // dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1 = null;
        Date d2 = null;
        // If beginTime fails to parse, the exception also skips parsing endTime; both dates stay
        // null and the label is just "~". If only endTime fails, the label is the begin time
        // followed by "~".
        try {
            d1 = sdf.parse(beginTime);
            d2 = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String t1 = "";
        String t2 = "";
        if (d1 != null) {
            t1 = sdf.format(d1);
        }
        if (d2 != null) {
            t2 = sdf.format(d2);
            // Only the clock part of the end time is kept: an end value formatted as "… 10:30"
            // contributes "10:30", so the label reads the full begin date-time, "~", then "10:30".
            t2 = t2.split(" ")[1];

        }
        String cTime = t1 + "~" + t2;
        mHolder.tv_item_my_appointment_time.setText(cTime);
        mHolder.tv_item_my_appointment_classic.setText(info.getGradeName());
        mHolder.iv_item_user_appointment_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0 and 1 offer a customer-service chat, with a message saying the order is
                // not yet accepted or not yet paid.
                if (state == 0 || state == 1) {
                    if (state == 0) {
                        alertDialog("预约订单尚未同意,是否联系客服?",info.getCustomerServiceId(),info.getCustomerServiceName());
                    } else {
                        alertDialog("预约订单尚未支付,是否联系客服?",info.getCustomerServiceId(),info.getCustomerServiceName());
                    }
                } else if (state == 2) {

                    // For a paid order, orderType 2 (offline) always goes to the customer-service
                    // dialog. Other types open a direct chat only while the current time lies
                    // inside the slot.
                    if (info.getOrderType() == 2) {//线下
                        alertDialog(("该预约订单类型为线下预约,是否联系客服?"),info.getCustomerServiceId(),info.getCustomerServiceName());
                    }else{                //不是线下
                        Date beginDate = null;
                        Date endDate = null;
                        try {
                            // These times are parsed with WheelTime.dateFormat, not the display
                            // format above; a failed parse leaves the date null, which counts as
                            // outside the time slot below.
                            beginDate = WheelTime.dateFormat.parse(info.getBeginTime());
                            endDate = WheelTime.dateFormat.parse(info.getEndTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Date nowDate = Calendar.getInstance().getTime();
                        // Both bounds are exclusive, so at exactly the begin or end instant the
                        // dialog appears instead of the chat. A user id of 0 or less, or a null
                        // RongIM instance, opens nothing.
                        if (beginDate != null && endDate != null && beginDate.before(nowDate) && nowDate.before(endDate)) {
                            if (RongIM.getInstance() != null && info.getUserId() > 0) {
                                RongIM.getInstance().startPrivateChat(context, info.getUserId()+"" , info.getNickName());
                            }
                        } else {
                            alertDialog("当前不在预约范围内,是否联系客服?", info.getCustomerServiceId(),info.getCustomerServiceName());
                        }
                    }
                } else if (state == 3 || state == 4) {
                    // Completed and reviewed orders open the chat with no time check. States 5, 6
                    // and any other value do nothing on tap.
                    if (RongIM.getInstance() != null && DemoContext.getInstance() != null && info.getUserId() > 0) {
                        RongIM.getInstance().startPrivateChat(context, info.getUserId() + "", info.getNickName());
                    }
                }
            }
        });

        mHolder.item_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns a null begin or end time into the text "null". mark
                // is always "0" from this adapter, and position is the row index in this list.
                context.startActivity(new Intent(context, OrderDetailsActivity.class)
                        .putExtra("id", info.getId() + "")
                        .putExtra("position", position)
                        .putExtra("b", info.getBeginTime() + "")
                        .putExtra("e", info.getEndTime() + "")
                        .putExtra("mark", "0")
                );
            }
        });
        return convertView;
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside or pressing back. Cancel
     * dismisses it; OK starts a RongIM private chat with ueseid under the given name, and a null
     * ueseid makes OK simply close the dialog. Each call stores the new dialog in the alertDialog
     * field, replacing the earlier reference.
     */
    private void alertDialog(String str, final String ueseid, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (RongIM.getInstance() != null&&ueseid!=null) {
                    RongIM.getInstance().startPrivateChat(context, ueseid, name);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Child views of one row, found on first inflation and attached as the row's tag.
     */
    private class ViewHolder {
        LinearLayout item_order;
        ImageView iv_item_my_appointment_pic;
        ImageView iv_item_my_appointment_sex;

        TextView tv_item_my_appointment_name;
        TextView tv_item_my_appointment_state;
        TextView tv_item_my_appointment_classic;
        TextView tv_item_my_appointment_time;
        TextView tv_item_my_appointment_price;
        ImageView iv_item_user_appointment_more;

    }
}

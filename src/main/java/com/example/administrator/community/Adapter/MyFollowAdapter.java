/*
 * Binds each followed person to a row of item_my_follow. A ViewHolder caches the row's child views
 * when a row is first inflated, and getView refills them from the MyFollowInfo at that position on
 * every call, recycled rows included. String codes in the record choose the icons and what is
 * visible, and the score string becomes the rating. Tapping the row's consult icon starts
 * ReservationConsultationActivity with the person's user id as the "id" extra. The adapter reads
 * the caller's list directly, so it shows whatever the caller puts in that list.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.community.Bean.MyFollowInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.ReservationConsultationActivity;
import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.View.RoundImageView;

import java.util.List;

public class MyFollowAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private List<MyFollowInfo> list;
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up on the next getView calls.
     */
    public MyFollowAdapter(Context context, List<MyFollowInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Read before the view branch because both the new-row path and the recycled-row path bind
        // from it.
        final MyFollowInfo info = list.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Inflated with a null parent, so the list does not resolve the root's layout
            // parameters.
            convertView = inflater.inflate(R.layout.item_my_follow, null);
            mHolder.free_consultation_head = (RoundImageView) convertView.findViewById(R.id.free_consultation_head);
            mHolder.free_consultation_sex = (ImageView) convertView.findViewById(R.id.free_consultation_sex);
            mHolder.free_consultation_nick = (TextView) convertView.findViewById(R.id.free_consultation_nick);
            mHolder.free_consultation_state = (ImageView) convertView.findViewById(R.id.free_consultation_state);
            mHolder.free_consultation_location = (TextView) convertView.findViewById(R.id.free_consultation_location);
            mHolder.free_consultation_grade = (TextView) convertView.findViewById(R.id.free_consultation_grade);
            mHolder.free_consultation_score = (RatingBar) convertView.findViewById(R.id.free_consultation_score);
            mHolder.free_consultation_attention = (ImageView) convertView.findViewById(R.id.free_consultation_attention);
            mHolder.tv_item_my_follow_price = (TextView) convertView.findViewById(R.id.tv_item_my_follow_price);
            // The holder is stored as the view's tag so that a recycled view skips the
            // findViewById lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        ImageViewUtils.displayImageFace(info.getFace(), mHolder.free_consultation_head);
        // Sex code "2" shows the female icon, "1" the male icon, and any other value hides the
        // icon; getSex must not be null because equals is called on it.
        if (info.getSex().equals("2")) {
            mHolder.free_consultation_sex.setVisibility(View.VISIBLE);
            mHolder.free_consultation_sex.setImageResource(R.mipmap.icon_female);
        } else if (info.getSex().equals("1")) {
            mHolder.free_consultation_sex.setVisibility(View.VISIBLE);
            mHolder.free_consultation_sex.setImageResource(R.mipmap.icon_male);

        } else {
            mHolder.free_consultation_sex.setVisibility(View.GONE);

        }
        mHolder.free_consultation_nick.setText(info.getName());
        String state = info.getState();
        // State codes "0" to "4" each pick a status icon. Any other code sets nothing, so a
        // recycled row keeps the icon of the record it showed before; getState must not be null.
        if (state.equals("0")) {
            mHolder.free_consultation_state.setImageResource(R.mipmap.icon_free_green);
        } else if (state.equals("1")) {
            mHolder.free_consultation_state.setImageResource(R.mipmap.icon_leave_organge);
        } else if (state.equals("2")) {
            mHolder.free_consultation_state.setImageResource(R.mipmap.icon_consulting_red);
        } else if (state.equals("3")) {
            mHolder.free_consultation_state.setImageResource(R.mipmap.icon_offline_gray);
        } else if (state.equals("4")) {
            mHolder.free_consultation_state.setImageResource(R.mipmap.icon_consulting_greed);
        }
        // The price label is filled from getAttention.
        mHolder.tv_item_my_follow_price.setText(info.getAttention());
        mHolder.free_consultation_location.setText(info.getLocation());
        mHolder.free_consultation_grade.setText(info.getGrade());
        // getScore must hold a decimal number: "4.5" gives a rating of 4.5. Text that is not a
        // number makes parseFloat throw.
        mHolder.free_consultation_score.setRating(Float.parseFloat(info.getScore()));
        // User type "0" (an ordinary user) hides price, state and consult button; other types show
        // them again on a recycled row.
        if (info.getUserType().equals("0")) {
            mHolder.tv_item_my_follow_price.setVisibility(View.GONE);
            mHolder.free_consultation_state.setVisibility(View.GONE);
            mHolder.free_consultation_attention.setVisibility(View.GONE);
        } else {
            mHolder.tv_item_my_follow_price.setVisibility(View.VISIBLE);
            mHolder.free_consultation_state.setVisibility(View.VISIBLE);
            mHolder.free_consultation_attention.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind so that a recycled row opens the consultation for
        // its current record; info is final so the anonymous class can capture it.
        mHolder.free_consultation_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ReservationConsultationActivity.class).putExtra("id", info.getUserid()));
            }
        });
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; one holder lives in each row view's
     * tag.
     */
    private static class ViewHolder {
        RoundImageView free_consultation_head;
        ImageView free_consultation_sex;
        TextView free_consultation_nick;
        ImageView free_consultation_state;
        TextView free_consultation_location;
        RatingBar free_consultation_score;
        TextView free_consultation_grade;
        ImageView free_consultation_attention;
        TextView tv_item_my_follow_price;

    }

}

/*
 * Shows a list of video records as rows with a fixed video icon, a title and a summary, reusing
 * recycled rows through a Holder stored in each row's tag. Tapping a row opens the video details
 * screen, passing that record's video URL and summary as intent extras.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.EAPVideoVO;
import com.example.administrator.community.EAPVideoDetailsActivity;
import com.example.administrator.community.R;

import java.util.List;

public class EAPVideoAdapter extends BaseAdapter {
    List<EAPVideoVO.EAPVideoMessage> eapVideoInfoList;
    private Context context;
    private LayoutInflater inflater;
    private int type;

    /**
     * Keeps the caller's list by reference. The inflater is created once from the same context
     * that later starts the details activity.
     */
    public EAPVideoAdapter(Context context, List<EAPVideoVO.EAPVideoMessage> list) {
        this.context = context;
        this.eapVideoInfoList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return eapVideoInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return eapVideoInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is a final local, so this bind writes to the row's own views. On a recycled
        // row the holder comes from the tag set when the row was first inflated.
        final Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_eap_video_item, null);
            mHolder.eap_video_item = (LinearLayout) convertView.findViewById(R.id.eap_video_item);
            mHolder.eap_video_icon = (ImageView) convertView.findViewById(R.id.eap_video_icon);
            mHolder.eap_video_title = (TextView) convertView.findViewById(R.id.eap_video_title);
            mHolder.eap_video_introduce = (TextView) convertView.findViewById(R.id.eap_video_introduce);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // The record is fetched after the holder is ready and captured by the listener, so on a
        // reused row each bind replaces the previous item's title, summary and click target.
        final EAPVideoVO.EAPVideoMessage eapVideoMessage = eapVideoInfoList.get(position);
        mHolder.eap_video_icon.setImageResource(R.mipmap.icon_video);
        mHolder.eap_video_title.setText(eapVideoMessage.title);
        mHolder.eap_video_introduce.setText(eapVideoMessage.summary);

        mHolder.eap_video_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到视频详情界面，传入视频地址和简介
                context.startActivity(new Intent(context, EAPVideoDetailsActivity.class).putExtra("videoUrl", eapVideoMessage.videoUrl).putExtra("summary",eapVideoMessage.summary));
            }
        });

        return convertView;
    }

    /**
     * As a static nested class, the holder keeps no reference to the adapter, only to one row's
     * views.
     */
    private static class Holder {
        LinearLayout eap_video_item;
        private ImageView eap_video_icon;
        private TextView eap_video_title;
        private TextView eap_video_introduce;
    }
}

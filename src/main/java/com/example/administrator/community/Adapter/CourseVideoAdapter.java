/*
 * Lists course videos as rows, each showing a fixed video icon plus the title and summary from its
 * CourseVideoVO. Rows are recycled through a Holder tag. Tapping a row opens
 * CourseVideoDetailsActivity with the whole bean in the "bean" extra.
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

import com.example.administrator.community.Bean.CourseVideoVO;
import com.example.administrator.community.R;
import com.example.administrator.community.activity.CourseVideoDetailsActivity;

import java.util.List;

public class CourseVideoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int type;
    private List<CourseVideoVO> courseVideoList;

    public CourseVideoAdapter(Context context, List<CourseVideoVO> courseVideoList) {
        this.context = context;
        this.courseVideoList = courseVideoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courseVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids follow list order rather than the video.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        // With no recycled row, adapter_eap_video_item is inflated and its four child views are
        // cached; otherwise the cached holder is reused.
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
        final CourseVideoVO bean = courseVideoList.get(position);

        // Every row gets the same bundled icon; only the title and summary vary per item.
        mHolder.eap_video_icon.setImageResource(R.mipmap.icon_video);
        mHolder.eap_video_title.setText(bean.getTitle());
        mHolder.eap_video_introduce.setText(bean.getSummary());
        mHolder.eap_video_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the bean through putExtra requires CourseVideoVO to be Serializable or
                // Parcelable. The bean is final, so this listener captures this row's item.
                context.startActivity(new Intent(context, CourseVideoDetailsActivity.class).putExtra("bean", bean));
            }
        });

        return convertView;
    }

    private static class Holder {
        LinearLayout eap_video_item;
        ImageView eap_video_icon;
        TextView eap_video_title;
        TextView eap_video_introduce;
    }
}

/*
 * Lists a user's activity trail with one row per TrajectoryInfo, showing title, time, a type label
 * and a picture. A numeric type from 0 to 5 picks the label (article, answer, news, topic,
 * comment, question) and a default icon for records without a picture path. A non-empty path is
 * loaded through ImageViewUtils instead. addFirst and addLast grow the list in place at either
 * end.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.Bean.TrajectoryInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTrajectoryAdapter extends BaseAdapter {
    private List<TrajectoryInfo> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The holder is a field shared across getView calls; each call reassigns it to the holder of
     * the row being bound before using it.
     */
    private ViewHolder mHolder;

    /**
     * The initial empty ArrayList is replaced by the caller's list, so the add methods also change
     * the caller's list, and that list must be modifiable.
     */
    public MyTrajectoryAdapter(Context context, List<TrajectoryInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Inserts at index 0 so the item becomes the first row. Neither add method notifies the list
     * view, so it shows the change only after notifyDataSetChanged is called.
     */
    public void addFirst(TrajectoryInfo bean) {
        list.add(0, bean);

    }

    public void addLast(TrajectoryInfo bean) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrajectoryInfo info = list.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_trajectory, null);
            mHolder.iv_item_my_trajectory_pic = (ImageView) convertView.findViewById(R.id.iv_item_my_trajectory_pic);
            mHolder.tv_my_trajectory_time = (TextView) convertView.findViewById(R.id.tv_my_trajectory_time);
            mHolder.tv_my_trajectory_title = (TextView) convertView.findViewById(R.id.tv_my_trajectory_title);
            mHolder.tv_my_trajectory_type = (TextView) convertView.findViewById(R.id.tv_my_trajectory_type);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.tv_my_trajectory_title.setText(info.getTitle());
        mHolder.tv_my_trajectory_time.setText(info.getTime());

        // Each case sets the label first, then either the remote picture or the type's default
        // icon. A type outside 0 to 5 sets neither, so a recycled row keeps the label and picture
        // of its previous item.
        switch (info.getType()) {
            case 0:
                mHolder.tv_my_trajectory_type.setText("文章");
                // TextUtils.isEmpty treats both null and "" as having no picture.
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_article);

                }
                break;
            case 1:
                mHolder.tv_my_trajectory_type.setText("回答");
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_answer);

                }
                break;
            case 2:
                mHolder.tv_my_trajectory_type.setText("新闻");
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_hd);

                }
                break;
            case 3:
                mHolder.tv_my_trajectory_type.setText("话题");
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_topic);

                }
                break;
            case 4:
                mHolder.tv_my_trajectory_type.setText("评论");
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_discuss);

                }
                break;
            case 5:
                mHolder.tv_my_trajectory_type.setText("提问");
                if (!TextUtils.isEmpty(info.getPath())) {
                    ImageViewUtils.displayImage(info.getPath(), mHolder.iv_item_my_trajectory_pic);
                } else {
                    mHolder.iv_item_my_trajectory_pic.setImageResource(R.mipmap.icon_gj_question);

                }
                break;
        }
        return convertView;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to the adapter.
     */
    private class ViewHolder {
        TextView tv_my_trajectory_title, tv_my_trajectory_type, tv_my_trajectory_time;
        ImageView iv_item_my_trajectory_pic;
    }
}

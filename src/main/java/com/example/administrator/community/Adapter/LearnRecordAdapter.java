/*
 * Feeds a list view with learning-record rows, each showing a course image, title, summary and
 * created date from one CourseLearnListBean. The constructor fetches a LayoutInflater once, and
 * getView uses it only when no recycled row is offered, keeping the found child views in a
 * ViewHolder tag for reuse. Images load asynchronously through the shared Universal Image Loader
 * instance, and the list is read by reference at every call.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

/**
 * 学习记录Adapter
 */

public class LearnRecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CourseInfoVO.CourseLearnListBean> learnRecordList;

    public LearnRecordAdapter(Context context, List<CourseInfoVO.CourseLearnListBean> learnRecordList) {
        mContext = context;
        this.learnRecordList = learnRecordList;
        // The inflater comes from the Context's system service once, and every newly created row
        // reuses it.
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return learnRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return learnRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row takes no layout parameters from the list.
            convertView = mInflater.inflate(R.layout.learn_record_list_item, null);
            holder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
            holder.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.mTvData = (TextView) convertView.findViewById(R.id.tv_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseInfoVO.CourseLearnListBean articleNewVO = learnRecordList.get(position);
        // When the image url is empty the row's default picture is shown, so a recycled row does
        // not keep the previous item's picture.
        if (!TextUtils.isEmpty(articleNewVO.getImagesUrl())){
            // The first three characters of the stored url are dropped before it is joined to the
            // image host, e.g. "abcpic/1.jpg" becomes "pic/1.jpg"; a non-empty url shorter than
            // three characters throws StringIndexOutOfBoundsException.
            String imag = articleNewVO.getImagesUrl().substring(3);
            ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL+imag,holder.mIvPhoto);
        } else {
            // Cancels any load still pending for this recycled ImageView from an earlier item, so
            // that load cannot finish later and replace the default icon set next.
            ImageLoader.getInstance().cancelDisplayTask(holder.mIvPhoto);
            holder.mIvPhoto.setImageResource(R.mipmap.icon_video);
        }
        holder.mTvTitle.setText(articleNewVO.getTitle());
        holder.mTvContent.setText(articleNewVO.getSummary());
        // The created date is shown exactly as the bean holds it, with no parsing or formatting.
        holder.mTvData.setText(articleNewVO.getCreatedDate());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; rl is looked up and stored but
     * getView never binds it.
     */
    private static class ViewHolder {
        RelativeLayout rl;
        ImageView mIvPhoto;
        TextView mTvTitle;
        TextView mTvContent;
        TextView mTvData;
    }
}

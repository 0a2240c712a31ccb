/*
 * Feeds an AdapterView with course photos, one CourseImgListBean per cell, loading each image URL
 * with Glide into the cell's RoundImageView. Cells are recycled through a ViewHolder tag. An empty
 * image path skips loading for that cell.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class CoursePhotoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CourseInfoVO.CourseImgListBean> peripheryImg;
    private Context mContext;

    public CoursePhotoAdapter(Context context, List<CourseInfoVO.CourseImgListBean> peripheryImg) {
        this.mContext = context;
        this.peripheryImg = peripheryImg;
        // The inflater comes from the context's LAYOUT_INFLATER_SERVICE, which is equivalent to
        // LayoutInflater.from.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return peripheryImg.size();
    }

    @Override
    public Object getItem(int position) {
        return peripheryImg.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.course_photo_list_item, null);
            holder.mIvPhoto = (RoundImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses the same URL rule as the other course adapters: drop the first three characters of
        // the stored path and prefix XlzxUtil.HTTP_IMAGE_URL. course_normal_img shows while
        // loading and on failure.
        if (!peripheryImg.get(position).getImagesUrl().equals("")) {
            // Writes the full URL to standard output on every bind.
            System.out.println("图片地址:" + XlzxUtil.HTTP_IMAGE_URL + peripheryImg.get(position).getImagesUrl().substring(3));
            Glide.with(mContext).load(XlzxUtil.HTTP_IMAGE_URL + peripheryImg.get(position).getImagesUrl().substring(3)).placeholder(R.mipmap.course_normal_img).error(R.mipmap.course_normal_img).into(holder.mIvPhoto);
        }
        return convertView;

    }

    private static class ViewHolder {
        private RoundImageView mIvPhoto;
    }


}

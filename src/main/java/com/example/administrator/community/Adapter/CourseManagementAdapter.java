/*
 * Binds a list of courses to management rows, each showing image, name, service name, lesson
 * count, price and buyer count. Every row carries three click targets, and each passes the course
 * id as "id". The row opens CourseDetailActivity, the edit button opens ModifyCourseActivity for a
 * result, and the registration button opens RegistrationOfficerActivity. The context is held as an
 * Activity because startActivityForResult needs one.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.CourseManageVO;
import com.example.administrator.community.R;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.ModifyCourseActivity;
import com.example.administrator.community.activity.RegistrationOfficerActivity;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class CourseManagementAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Must be an Activity rather than any Context, since the edit button calls
     * startActivityForResult on it.
     */
    private Activity context;
    private List<CourseManageVO> list;

    public CourseManagementAdapter(Activity context, List<CourseManageVO> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        // Position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        // With no recycled row, the layout is inflated and its child views are cached in a Holder
        // tag; otherwise the cached holder is reused.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.course_manage_list_item, null);
            mHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
            mHolder.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            mHolder.mTvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.mBtnEdit = (Button) convertView.findViewById(R.id.btn_edit);
            mHolder.mBtnRegistrationOfficer = (Button) convertView.findViewById(R.id.btn_registration_officer);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // Declared final so the three listeners below capture this row's course.
        final CourseManageVO bean = list.get(position);
        //课程图片
        if (!bean.getImageUrl().equals("")) {
            Glide.with(context).load(XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(3)).placeholder(R.mipmap.course_normal_img).error(R.mipmap.course_normal_img).into(mHolder.mIvPhoto);
        }
        //标题
        mHolder.mTvCourseName.setText(bean.getName());
        //昵称
        mHolder.mTvName.setText("服务:" + bean.getNickName());
        //课时
        mHolder.mTvTime.setText(bean.getLesson() + "课时");
        //价格
        mHolder.mTvPrice.setText("价格:\u00A5" + bean.getPrice());
        //购买人数
        mHolder.mTvNumber.setText("购买人数:" + bean.getBuyNumber() + "人");

        // Listeners are replaced on every bind, so a recycled row always acts on the course it
        // currently shows.
        mHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("id", bean.getId());
                context.startActivity(intent);
            }
        });

        //编辑课程
        mHolder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModifyCourseActivity.class);
                intent.putExtra("id", bean.getId());
                // Request code 2 lets the hosting Activity's onActivityResult recognise the return
                // from the edit screen.
                context.startActivityForResult(intent, 2);
            }
        });
        //报名员
        mHolder.mBtnRegistrationOfficer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegistrationOfficerActivity.class);
                intent.putExtra("id", bean.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Static holder, cached as each row's tag.
     */
    private static class Holder {
        LinearLayout item;
        ImageView mIvPhoto;
        TextView mTvCourseName;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvPrice;
        TextView mTvNumber;
        Button mBtnEdit;
        Button mBtnRegistrationOfficer;
    }
}

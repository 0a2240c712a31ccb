/*
 * Binds course and activity summaries to ListView rows, switching labels and click targets on each
 * CouserVO's own type. Each bind fills the image, title, price, host or service name, lesson count
 * or activity date, buyer count, summary and address. It then computes the distance from the
 * location saved in shared preferences to the item's coordinates. The constructor's type flag
 * decides whether the comment button is managed, and its taps are forwarded through
 * ItemOnClickListener, which the caller registers with setmItemOnClickListener.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.administrator.community.Bean.CouserVO;
import com.example.administrator.community.R;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private List<CouserVO> courseList;
    private ItemOnClickListener mItemOnClickListener;
    /**
     * Set once in the constructor. Only the value 1 makes getView show and wire the comment
     * button; any other value leaves the button as the layout defines it.
     */
    private int type = 0;//1：显示评价按钮

    public CourseAdapter(Context context, List<CouserVO> courseList, int type) {
        this.context = context;
        this.courseList = courseList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declared final so the anonymous listeners below can read it. New holders cache child
        // views in the row's tag, and reused rows take them back from it.
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_list_item, null);
            mHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            mHolder.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvNum = (TextView) convertView.findViewById(R.id.tv_num);
            mHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.mLlAddress = (LinearLayout) convertView.findViewById(R.id.ll_address);
            mHolder.mTvAdress = (TextView) convertView.findViewById(R.id.tv_adress);
            mHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            mHolder.mBtnComment = (Button) convertView.findViewById(R.id.btn_comment);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final CouserVO bean = courseList.get(position);

        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            // The stored path's first three characters are dropped before it is appended to
            // XlzxUtil.HTTP_IMAGE_URL, so the path must be at least three characters long or
            // substring throws.
            ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(3), mHolder.mIvPhoto);
        }

        //标题
        mHolder.mTvTitle.setText(bean.getName());
        //价格
        mHolder.mTvMoney.setText("\u00A5" + bean.getPrice());
        //服务
        if (bean.getType() == 0) {
            mHolder.mTvName.setText("服务:" + bean.getNickName());
            //课时
            mHolder.mTvTime.setText(bean.getLesson() + "课时");
        } else {
            mHolder.mTvName.setText("主持:" + bean.getNickName());
            //活动日期
            String[] date = bean.getActivityDate().split(" ");
            mHolder.mTvTime.setText(date[0]);
        }

        //购买人数
        mHolder.mTvNum.setText(bean.getBuyNumber() + "人");
        //介绍内容
        mHolder.mTvContent.setText(bean.getSummary());
        //地址
        if (TextUtils.isEmpty(bean.getAddress())) {
            mHolder.mTvAdress.setText("线上课程");
            mHolder.mTvDistance.setVisibility(View.GONE);
        } else {
            mHolder.mTvAdress.setText(bean.getAddress());
            mHolder.mTvDistance.setVisibility(View.VISIBLE);
        }

        //计算距离
        double Latitude = Double.valueOf(DemoContext.getInstance().getSharedPreferences().getString("LATITUDE", "0"));

        double Longitude = Double.valueOf(DemoContext.getInstance().getSharedPreferences().getString("LONGITUDE", "0"));

        LatLng locationLatLng = new LatLng(Latitude, Longitude);
        LatLng locationLatLng2 = new LatLng(bean.getLat(), bean.getLon());

        // The distance is treated as metres and switches to kilometres above 1000, both with two
        // decimals. For example, 2345.6 becomes "2.35km" while 512.3 stays "512.30m".
        Double distance = DistanceUtil.getDistance(locationLatLng, locationLatLng2);
        if (distance > 1000) {
            distance = distance / 1000;
            mHolder.mTvDistance.setText(String.format("%.2f", distance) + "km");
        } else {
            mHolder.mTvDistance.setText(String.format("%.2f", distance) + "m");
        }


        //课程详情
        mHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same type split picks the detail screen: CourseDetailActivity for courses
                // and TrainingActivitiesActivity otherwise. Each receives the item id as "id".
                if (bean.getType() == 0) {
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("id", bean.getId());
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, TrainingActivitiesActivity.class).putExtra("id", bean.getId()));
                }
            }
        });


        if (type == 1) {
            // The button appears only while the item has no comment text yet.
            if (TextUtils.isEmpty(bean.getCommentContent())) {
                mHolder.mBtnComment.setVisibility(View.VISIBLE);
            } else {
                mHolder.mBtnComment.setVisibility(View.GONE);
            }
            mHolder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItemOnClickListener must be registered before the first tap; it receives
                    // the clicked button and the row position.
                    mItemOnClickListener.itemOnClickListener(v, position);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout linearLayout;
        private ImageView mIvPhoto;
        private TextView mTvTitle;
        private TextView mTvMoney;
        private TextView mTvName;
        private TextView mTvTime;
        private TextView mTvNum;
        private TextView mTvContent;
        private TextView mTvAdress;
        private TextView mTvDistance;
        private LinearLayout mLlAddress;
        private Button mBtnComment;
    }

    public void setmItemOnClickListener(CourseAdapter.ItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    public interface ItemOnClickListener {
        void itemOnClickListener(View view, int position);
    }
}

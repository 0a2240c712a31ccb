/*
 * Shows the details of one course or training session, passed in as a serialized CourseInfoVO,
 * with its images, its comments and its distance from the user's last saved location. onCreateView
 * builds everything once: it copies the non-empty image entries and the comments out of the bean,
 * then initView finds the widgets, initData fills them and initListener wires the clicks. Each of
 * these steps uses fields set by the step before it, so the order matters. Later calls return the
 * same view after detaching it from its old parent. Tapping a thumbnail opens the image pager at
 * that index, and the all-comments row opens CourseCommentActivity for the course id.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.administrator.community.Adapter.CommentAdapter;
import com.example.administrator.community.Adapter.CoursePhotoAdapter;
import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.StringFormatUtil;
import com.example.administrator.community.View.HorizontalListView;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.activity.CourseCommentActivity;
import com.example.administrator.community.photo.ImagePagerActivity;

import io.rong.app.DemoContext;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends MzhFragment implements View.OnClickListener {

    /**
     * Cached root view. The lists below are filled from the bean only when this view is first
     * created, so later onCreateView calls do not add duplicates.
     */
    private View view;
    private TextView mTvTitle;
    private TextView mTvName;
    private TextView mTvCourseData;
    private TextView mTvPrice;
    private TextView mTvBuyNumber;
    private TextView mTvEndTime;
    private TextView mTvContent;
    private RelativeLayout mRlAddress;
    private TextView mTvAddress;
    private TextView mTvDistance;
    private TextView mTvCommentNum;
    private LinearLayout mLlAllComment;
    private TextView mTvAllComment;
    private HorizontalListView mLvHorizontal;
    private MyListView mLvComment;
    private CommentAdapter commentAdapter;
    private CoursePhotoAdapter peripheryAdapter;
    private CourseInfoVO bean;
    private Bundle bundle;
    /**
     * Thumbnail entries for the horizontal adapter, kept index-aligned with listString.
     */
    private List<CourseInfoVO.CourseImgListBean> peripheryImg = new ArrayList<>();
    /**
     * Full image URLs handed to the image pager.
     */
    private ArrayList<String> listString = new ArrayList<>();
    private List<CourseInfoVO.CourseCommentListBean> commentList = new ArrayList<>();
    private LinearLayout mLlPeriphery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, container, false);
            bundle = getArguments();
            // The arguments must hold a CourseInfoVO under "bean" whose image list and comment
            // list are non-null, plus an int "type" that initData reads.
            bean = (CourseInfoVO) bundle.getSerializable("bean");
            if (bean.getCourseImgList().size() > 0) {
                for (int i = 0; i < bean.getCourseImgList().size(); i++) {
                    if (!bean.getCourseImgList().get(i).getImagesUrl().equals("")) {
                        // Empty image paths are skipped in both lists, so a thumbnail's position in
                        // peripheryImg is its position in listString. The first three
                        // characters of each path are dropped before the base URL is prepended; a
                        // path shorter than 3 throws.
                        peripheryImg.add(bean.getCourseImgList().get(i));
                        listString.add(XlzxUtil.HTTP_IMAGE_URL + bean.getCourseImgList().get(i).getImagesUrl().substring(3));
                    }
                }
            }
            if (bean.getCourseCommentList().size() > 0) {
                commentList.addAll(bean.getCourseCommentList());
            }
            initView(view);
            initData();
            initListener();
        }
        // A view can have only one parent, so the cached view is removed from the container it was
        // last attached to before it is returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void mzhLoad() {
    }

    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvCourseData = (TextView) view.findViewById(R.id.tv_course_data);
        mTvPrice = (TextView) view.findViewById(R.id.tv_price);
        mTvBuyNumber = (TextView) view.findViewById(R.id.tv_buyNumber);
        mTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mRlAddress = (RelativeLayout) view.findViewById(R.id.rl_address);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
        mTvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
        mLlAllComment = (LinearLayout) view.findViewById(R.id.ll_all_comment);
        mTvAllComment = (TextView) view.findViewById(R.id.tv_all_comment);
        mLlPeriphery = (LinearLayout) view.findViewById(R.id.ll_periphery);
        mLvHorizontal = (HorizontalListView) view.findViewById(R.id.lv_horizontal);
        mLvComment = (MyListView) view.findViewById(R.id.lv_comment);
    }

    //初始化数据
    private void initData() {
        // Type 0 shows a course with its lesson count; any other value shows a training session
        // with its activity date.
        if (bundle.getInt("type") == 0) {
            mTvTitle.setText("课程名称");
            mTvName.setText("服务:" + bean.getNickName());
            mTvCourseData.setText(bean.getLensson() + "课时");
        } else {
            mTvTitle.setText("培训名称");
            mTvName.setText("主持:" + bean.getNickName());
            mTvCourseData.setText(bean.getActivityDate());
        }
        // The address row is shown by default and is hidden only when the address is null or
        // empty.
        mRlAddress.setVisibility(View.VISIBLE);
        mTvPrice.setText("价格:¥" + bean.getPrice());
        mTvBuyNumber.setText("购买人数:" + bean.getBuyNumber());
        String str = "购买截止时间:" + bean.getEndTime();
        StringFormatUtil span = new StringFormatUtil(getActivity(), str, bean.getEndTime(), R.color.wire).fillColor();
        mTvEndTime.setText(span.getResult());
        mTvContent.setText(bean.getSummary());
        if (TextUtils.isEmpty(bean.getAddress()))
            mRlAddress.setVisibility(View.GONE);
        else {
            mTvAddress.setText(bean.getAddress());
        }
        // The user's position is read from shared preferences as strings, with "0" as the default;
        // a stored value that is not a number makes Double.valueOf throw.
        double Latitude = Double.valueOf(DemoContext.getInstance().getSharedPreferences().getString("LATITUDE", "0"));
        double Longitude = Double.valueOf(DemoContext.getInstance().getSharedPreferences().getString("LONGITUDE", "0"));
        LatLng locationLatLng = new LatLng(Latitude, Longitude);
        LatLng courseLatLng = new LatLng(bean.getLat(),bean.getLon());
        // The distance is in metres. Above 1000 it is shown in kilometres with two decimals:
        // 2345.678 becomes 2.35km, while 850 becomes 850.00m.
        Double distance = DistanceUtil.getDistance(locationLatLng,courseLatLng );
        if (distance>1000){
            distance = distance/1000;
            mTvDistance.setText(String.format("%.2f", distance) + "km");
        }else {
            mTvDistance.setText(String.format("%.2f", distance) + "m");
        }
        // The all-comments row appears only when the bean's comment count is above zero, whatever
        // the number of entries in commentList.
        if (bean.getCommentNumber() > 0)
            mLlAllComment.setVisibility(View.VISIBLE);
        else
            mLlAllComment.setVisibility(View.GONE);
        // The thumbnail section is hidden when every image path was empty or there were no images.
        if (peripheryImg.size() > 0) {
            mLlPeriphery.setVisibility(View.VISIBLE);
        } else {
            mLlPeriphery.setVisibility(View.GONE);
        }
        peripheryAdapter = new CoursePhotoAdapter(getActivity(), peripheryImg);
        mLvHorizontal.setAdapter(peripheryAdapter);
        String wholeStr = "共" + bean.getCommentNumber() + "条评论";
        // With 12 comments the text is 共12条评论; the count "12" and R.color.wire are passed to
        // StringFormatUtil along with the whole string.
        StringFormatUtil spanStr = new StringFormatUtil(getActivity(), wholeStr, bean.getCommentNumber() + "", R.color.wire).fillColor();
        mTvCommentNum.setText(spanStr.getResult());
        commentAdapter = new CommentAdapter(getActivity(), commentList);
        mLvComment.setAdapter(commentAdapter);

    }

    private void initListener() {
        mLlAllComment.setOnClickListener(this);
        mLvHorizontal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A thumbnail's position equals its index in listString, because both lists skip
                // the same empty paths.
                imageBrower(position, listString);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all_comment:
                Intent intent = new Intent(getActivity(), CourseCommentActivity.class);
                // The comment screen receives only the course id.
                intent.putExtra("id", bean.getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens ImagePagerActivity with every URL and the index of the image to start at.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}

/*
 * Binds a list of consultant reviews to ListView rows, with one ConsultingEvaluateInfo per row.
 * getView inflates a row only when no recycled view is offered, caches its child views in a Holder
 * stored as the view's tag, and then refills the row from the item at that position. Each row
 * shows the reviewer's avatar, nickname, formatted date, review text, a star strip cropped in
 * proportion to the score, and a total-comment text. Tapping a row opens
 * ConsultantEvaluationActivity with that review. The adapter reads the caller's list on every
 * call, so the caller must call notifyDataSetChanged after changing it.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.ConsultingEvaluateInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.PoritionView;
import com.example.administrator.community.activity.ConsultantEvaluationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 咨询师评价Adapter
 */

public class ConsultingEvaluateAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<ConsultingEvaluateInfo> consultingEvaluateInfoList;
    //缩放后的屏幕宽高
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Holds the cropped star bitmap from the most recent getView call, so it only ever reflects
     * the last row bound.
     */
    private Bitmap picNewRes;

    public ConsultingEvaluateAdapter(Context context, List<ConsultingEvaluateInfo> consultingEvaluateInfoList) {
        this.context = context;
        this.consultingEvaluateInfoList = consultingEvaluateInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return consultingEvaluateInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return consultingEvaluateInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the review itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child is looked up once. The children are kept in the Holder tag so later reuses
        // skip findViewById.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.consulting_evaluate_adapter_item, null);
            mHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
            mHolder.consulting_evaluate_head = (ImageView) convertView.findViewById(R.id.consulting_evaluate_head);
            mHolder.consulting_evaluate_nick = (TextView) convertView.findViewById(R.id.consulting_evaluate_nick);
            mHolder.consulting_evaluate_data = (TextView) convertView.findViewById(R.id.consulting_evaluate_data);
            mHolder.consulting_evaluate_grade = (ImageView) convertView.findViewById(R.id.consulting_evaluate_grade);
            mHolder.consulting_evaluate_content = (TextView) convertView.findViewById(R.id.consulting_evaluate_content);
            mHolder.mTvTotalComment = (TextView) convertView.findViewById(R.id.tv_totalComment);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // Declared final so the click listener below captures this row's item.
        final ConsultingEvaluateInfo consultingEvaluateInfo = consultingEvaluateInfoList.get(position);

        // A null or empty face URL falls back to the bundled default avatar. Otherwise Universal
        // Image Loader fetches the URL and sets it on the ImageView asynchronously.
        if (consultingEvaluateInfo.getFace() == null || consultingEvaluateInfo.getFace().equals("")) {
            mHolder.consulting_evaluate_head.setImageResource(R.mipmap.default_head);
        } else {
            String imageUrl = consultingEvaluateInfo.getFace();
            Log.i("===================", "====imageUrl=" + imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, mHolder.consulting_evaluate_head);
        }
        //用户昵称
        if (consultingEvaluateInfo.getNickName().equals("null")) {
            mHolder.consulting_evaluate_nick.setText("");
        } else {
            mHolder.consulting_evaluate_nick.setText(consultingEvaluateInfo.getNickName());
        }
        //评论日期
        if (consultingEvaluateInfo.getCommentDate().equals("null")) {
            mHolder.consulting_evaluate_data.setText("");
        } else {
            mHolder.consulting_evaluate_data.setText(ConversionTime.getConversionTime(consultingEvaluateInfo.getCommentDate()));
        }
        //评论内容
        if (consultingEvaluateInfo.getCommentContent().equals("null")) {
            mHolder.consulting_evaluate_content.setText("");
        } else {
            mHolder.consulting_evaluate_content.setText(consultingEvaluateInfo.getCommentContent());
        }

        //评论等级图片
        Bitmap picRes = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_star_color);
        int picHeight = picRes.getHeight();
        int picWidth = picRes.getWidth() * 1;
        // Each half point keeps another tenth of the width, which is score divided by 5. For a
        // strip 200 px wide, "3" keeps 120 px and "0.5" keeps 20 px. Scores are compared as exact
        // strings, so "3.0" matches no branch and keeps the full width, like "5".
        if (consultingEvaluateInfo.getCommentScore().equals("0.5")) {
            picWidth = (int) (picRes.getWidth() * 0.1);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("1")) {
            picWidth = (int) (picRes.getWidth() * 0.2);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("1.5")) {
            picWidth = (int) (picRes.getWidth() * 0.3);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("2")) {
            picWidth = (int) (picRes.getWidth() * 0.4);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("2.5")) {
            picWidth = (int) (picRes.getWidth() * 0.5);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("3")) {
            picWidth = (int) (picRes.getWidth() * 0.6);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("3.5")) {
            picWidth = (int) (picRes.getWidth() * 0.7);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("4")) {
            picWidth = (int) (picRes.getWidth() * 0.8);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("4.5")) {
            picWidth = (int) (picRes.getWidth() * 0.9);
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("5")) {
            mHolder.consulting_evaluate_grade.setVisibility(View.VISIBLE);
        } else if (consultingEvaluateInfo.getCommentScore().equals("0")) {
            // A zero score hides the grade view, but a full-width bitmap is still built and set on
            // it below.
            mHolder.consulting_evaluate_grade.setVisibility(View.GONE);
        }
        // Crops from the top-left corner at full height and picWidth columns, so the visible stars
        // scale with the score.
        picNewRes = Bitmap.createBitmap(picRes, 0, 0, picWidth, picHeight);
        PoritionView poritionView = new PoritionView(context);
        poritionView.setBitmapShow(picNewRes, (screenWidth - picWidth) / 2, (screenHeight - picHeight) / 2);
        mHolder.consulting_evaluate_grade.setImageBitmap(picNewRes);

        mHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole review goes into the "info" extra, and this putExtra overload accepts
                // it only because ConsultingEvaluateInfo is Serializable or Parcelable.
                context.startActivity(new Intent(context, ConsultantEvaluationActivity.class).putExtra("info", consultingEvaluateInfo));
            }
        });
        mHolder.mTvTotalComment.setText(consultingEvaluateInfo.getTotalComment());


        return convertView;

    }

    /**
     * Static, so it holds no reference to the adapter; it only caches one row's child views as
     * that row's tag.
     */
    private static class Holder {
        LinearLayout item;
        ImageView consulting_evaluate_head;//用户头像
        TextView consulting_evaluate_nick;//用户昵称
        TextView consulting_evaluate_data;//评论日期
        ImageView consulting_evaluate_grade;//评论等级
        TextView consulting_evaluate_content;//评论内容
        TextView mTvTotalComment;
    }
}

/*
 * Fills a list with case articles, each row showing an image, a title and a summary, with rows
 * recycled through a Holder kept as the view tag. An image URL containing "http" is loaded as it
 * is. Any other non-empty URL loses its first three characters and is prefixed with
 * XlzxUtil.HTTP_IMAGE_URL. Tapping a row opens RecommendDetailActivity with the article id and the
 * unmodified image URL.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.EnterpriseServiceVO;
import com.example.administrator.community.R;
import com.example.administrator.community.RecommendDetailActivity;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

/**
 * 咨询-- 案例展示 ListView的适配器
 */
public class CaseDisplayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-private and assigned without copying, so it is the caller's own list.
     */
    List<EnterpriseServiceVO.ResultBean.ListArticleBean> list;

    public CaseDisplayAdapter(Context context, List<EnterpriseServiceVO.ResultBean.ListArticleBean> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.case_display_list_item, null);
            mHolder.mRecommendItem = (RelativeLayout) convertView.findViewById(R.id.recommend_item);
            mHolder.mIvPhoto = (RoundImageView) convertView.findViewById(R.id.iv_photo);
            mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        final EnterpriseServiceVO.ResultBean.ListArticleBean bean = list.get(position);
        final String imageUrl = bean.getImageUrl();
        // With a null or empty URL no Glide load is started and the photo view is left unchanged.
        if (imageUrl != null && !imageUrl.equals("")) {
            // For a relative path, the first three characters are dropped: "../img/a.jpg" becomes
            // HTTP_IMAGE_URL + "img/a.jpg". A value shorter than three characters makes substring
            // throw.
            if (imageUrl.contains("http")) {
                Glide.with(context).load(imageUrl)
                        .placeholder(R.mipmap.icon_gj_article)
                        .error(R.mipmap.icon_gj_article)
                        .into(mHolder.mIvPhoto);
            } else {
                Glide.with(context).load(XlzxUtil.HTTP_IMAGE_URL + imageUrl.substring(3))
                        .placeholder(R.mipmap.icon_gj_article)
                        .error(R.mipmap.icon_gj_article)
                        .into(mHolder.mIvPhoto);
            }
        }
        mHolder.mTvTitle.setText(bean.getTitle());
        mHolder.mTvContent.setText(bean.getSummary());
        mHolder.mRecommendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw imageUrl is sent, not the prefixed one, so the detail screen gets the
                // value exactly as the server gave it.
                context.startActivity(
                        new Intent(context, RecommendDetailActivity.class)
                                .putExtra("id",bean.getId()+"")
                                .putExtra("imageUrl",imageUrl)
                );
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so that recycled rows skip the lookups.
     */
    private static class Holder {
        RelativeLayout mRecommendItem;
        RoundImageView mIvPhoto;
        TextView mTvTitle;
        TextView mTvContent;
    }
}

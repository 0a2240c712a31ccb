/*
 * Feeds a list view with article rows, each showing a picture, title, summary, like count and hit
 * count from one ArticleListBean. getView inflates latest_article_list_item only when no recycled
 * row is offered, caches its child views in a ViewHolder set as the row's tag, then binds the bean
 * at that position. The list is kept by reference, so later changes to it appear once the adapter
 * is told its data changed.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.community.Bean.HomeOutPutVO;
import com.example.administrator.community.R;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

/**
 * 最新文章Adapter
 */

public class LatestArticleAdapter extends BaseAdapter {
    private Context context;
    private List<HomeOutPutVO.ArticleListBean> articleListList;

    public LatestArticleAdapter(Context context,List<HomeOutPutVO.ArticleListBean> articleListList){
        this.context = context;
        this.articleListList = articleListList;
    }
    @Override
    public int getCount() {
        return articleListList.size();
    }

    @Override
    public Object getItem(int position) {
        return articleListList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.latest_article_list_item, null);
            mHolder.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.mTvLikeNumber = (TextView) convertView.findViewById(R.id.tv_likeNumber);
            mHolder.mTvHits =  (TextView) convertView.findViewById(R.id.tv_hits);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        HomeOutPutVO.ArticleListBean articleVo = articleListList.get(position);
        // A url that is present is loaded by Glide, with humag_b shown while loading and on error;
        // a null or empty url sets humag directly, so a recycled row never keeps an earlier item's
        // picture.
        if (articleVo.getUrl()!= null&&!articleVo.getUrl().equals("")){
            // Drops the first three characters of the stored url before it is appended to the
            // image host, e.g. "abcpic/1.jpg" becomes "pic/1.jpg"; a url shorter than three
            // characters throws StringIndexOutOfBoundsException.
            String imagUrl = articleVo.getUrl().substring(3);
            Glide.with(context).load(XlzxUtil.HTTP_IMAGE_URL+imagUrl)
                    .placeholder(R.mipmap.humag_b)
                    .error(R.mipmap.humag_b)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mHolder.mIvPhoto);
        }else{
            mHolder.mIvPhoto.setImageResource(R.mipmap.humag);
        }

        mHolder.mTvTitle.setText(articleVo.getTitle().toString());
        mHolder.mTvContent.setText(articleVo.getSummary().toString());
        // Appending "" turns the count into text; an int passed straight to setText would be read
        // as a string resource id.
        mHolder.mTvLikeNumber.setText(articleVo.getLikeNumber()+"");
        mHolder.mTvHits.setText(articleVo.getHits()+"");
        return convertView;
    }

    /**
     * Holds the row's child views so each recycled row is searched with findViewById only once.
     */
    private class ViewHolder {
        ImageView mIvPhoto;
        TextView mTvTitle;
        TextView mTvContent;
        TextView mTvLikeNumber;
        TextView mTvHits;
    }

}

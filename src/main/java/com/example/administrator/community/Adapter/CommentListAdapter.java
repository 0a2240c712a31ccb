/*
 * Lists the replies under a comment, one row per reply with a round avatar, nickname, converted
 * time and text. Rows are recycled through a Holder kept in each view's tag, and every field is
 * rebound on each call so a reused row never shows an earlier reply. The list is held by
 * reference, so the caller's later changes appear once the adapter is notified.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.community.Bean.NewsCommentDetailVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论详情里的回复列表，每行一条回复：头像、昵称、时间、内容。
 */
public class CommentListAdapter extends BaseAdapter {
    private List<NewsCommentDetailVO.CommentListsBean> list;
    private LayoutInflater inflater;

    /**
     * Holds the four child views of a row so a recycled row skips the findViewById lookups.
     */
    private static class Holder {
        RoundImageView mIvHead;
        TextView mTvName, mTvTime, mTvContent;
    }

    public CommentListAdapter(Context context, List<NewsCommentDetailVO.CommentListsBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder mHolder;
        if (view == null) {
            mHolder = new Holder();
            view = inflater.inflate(R.layout.adapter_comment_list, null);
            mHolder.mIvHead = (RoundImageView) view.findViewById(R.id.iv_head);
            mHolder.mTvName = (TextView) view.findViewById(R.id.tv_name);
            mHolder.mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mHolder.mTvContent = (TextView) view.findViewById(R.id.tv_content);
            // The holder is stored in the tag here so the else branch below can fetch it when the
            // row is reused.
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        NewsCommentDetailVO.CommentListsBean bean = list.get(i);
        // ImageLoader loads the reply author's face URL asynchronously into the avatar.
        ImageLoader.getInstance().displayImage(bean.getFace(), mHolder.mIvHead);
        mHolder.mTvName.setText(bean.getNickName());
        // The raw createdDate is turned into display text by ConversionTime before it is shown.
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));
        mHolder.mTvContent.setText(bean.getContent());
        return view;
    }
}

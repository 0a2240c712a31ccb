/*
 * Lists comments on a news item as rows showing avatar, nickname, comment count, converted time
 * and text. A tap anywhere on a row opens CommentListActivity with the adapter's type and that
 * comment's id as extras.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.NewsCommentVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.activity.CommentListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsCommentAdapter extends BaseAdapter {
    private Context context;
    private List<NewsCommentVO> list;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor and sent unchanged as the "type" extra for every row; this
     * adapter does not otherwise read it.
     */
    private int type;

    /**
     * A static holder stored in each row view's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class Holder {
        RoundImageView mIvHead;
        TextView mTvName, mTvCommentNumber, mTvTime,mTvContent;
        LinearLayout mLlComment,item;
    }

    public NewsCommentAdapter(Context context, int type,List<NewsCommentVO> list) {
        this.context = context;
        this.list = list;
        this.type = type;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder mHolder;
        if (view == null) {
            mHolder = new Holder();
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // root.
            view = inflater.inflate(R.layout.news_comment_list_item, null);
            mHolder.item = (LinearLayout) view.findViewById(R.id.item);
            mHolder.mIvHead = (RoundImageView) view.findViewById(R.id.iv_head);
            mHolder.mTvName = (TextView) view.findViewById(R.id.tv_name);
            mHolder.mLlComment = (LinearLayout) view.findViewById(R.id.ll_comment);
            mHolder.mTvCommentNumber = (TextView) view.findViewById(R.id.tv_commentNumber);
            mHolder.mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mHolder.mTvContent = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        // final so that the click listener below can capture this row's comment.
        final NewsCommentVO bean = list.get(i);
        // Universal Image Loader loads the avatar URL asynchronously into the head view; its
        // singleton must already be initialised, or the call throws.
        ImageLoader.getInstance().displayImage(bean.getFace(),mHolder.mIvHead);
        mHolder.mTvName.setText(bean.getNickName());
        mHolder.mTvCommentNumber.setText(bean.getCommentNumber());
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));
        mHolder.mTvContent.setText(bean.getContent());

        // The listener is set again on each bind so that a recycled row opens the comment it now
        // shows.
        mHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CommentListActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("id",bean.getId());
                context.startActivity(intent);
            }
        });

        return view;
    }
}

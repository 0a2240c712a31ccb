/*
 * Adapts consultant evaluations into list rows that show the reviewer's round avatar, nickname, a
 * formatted creation time and the comment text. getView reuses recycled rows through a tag-stored
 * Holder and binds each one from the list entry at that position. Avatars load through Glide, and
 * the time string comes from ConversionTime.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.ConsultantEvaluationVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class ConsultantEvaluationAdapter extends BaseAdapter {
    private Context context;
    private List<ConsultantEvaluationVO> list;
    LayoutInflater inflater;
    private String url = XlzxUtil.HTTP_MAIN_URL+"api/Users/GetUserInfo/";

    public ConsultantEvaluationAdapter(Context context, List<ConsultantEvaluationVO> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0, so the ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            // Rows are inflated with no parent; the ListView gives them layout params when it adds
            // them.
            convertView = inflater.inflate(R.layout.consultant_evaluation_list_item, null);

            mHolder.mIvHead = (RoundImageView) convertView.findViewById(R.id.iv_head);
            mHolder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvComment = (TextView) convertView.findViewById(R.id.tv_comment);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        final ConsultantEvaluationVO bean = list.get(position);

        // Glide shows default_head while the avatar loads and also when the load fails, for
        // example on a bad URL, so the view never keeps a recycled row's picture.
        Glide.with(context).load(bean.getFace()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(mHolder.mIvHead);
        mHolder.mTvNickName.setText(bean.getNickName());
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));
        mHolder.mTvComment.setText(bean.getContent());

        return convertView;
    }

    /**
     * Caches the row's four child views, stored in the row's tag when it is first inflated.
     */
    private static class Holder {
        RoundImageView mIvHead;
        TextView mTvNickName, mTvTime, mTvComment;
    }
}

/*
 * Shows friends grouped by the first character of each friend's pinyin name, with a letter header
 * above the first friend of each group, an avatar loaded through Glide and an unread-message
 * badge. getView calls the SectionIndexer methods to decide whether a row starts a group. Grouping
 * therefore relies on the list already being ordered by pinyin name and on no pinyin name being
 * empty.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.FriendsVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.RoundImageView;

import java.util.List;

public class MyFriendsAdapter extends BaseAdapter implements SectionIndexer {

    private List<FriendsVO> list = null;
    private Context mContext;

    public MyFriendsAdapter(Context mContext, List<FriendsVO> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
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
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final FriendsVO mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.friends_list_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.mIvLogo = (RoundImageView)view.findViewById(R.id.iv_logo);
            viewHolder.mDeNum = (TextView)view.findViewById(R.id.de_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //根据position获取首字母数据
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char首次出现的位置，则标题栏显示
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // The header shows the whole pinyin string, not only its first character.
            viewHolder.tvLetter.setText(mContent.getNamePinyin());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(mContent.getFriendName());
        // Glide shows icon_normal while loading and also when loading fails.
        Glide.with(mContext).load(mContent.getFriendFace()).placeholder(R.mipmap.icon_normal).error(R.mipmap.icon_normal).into(viewHolder.mIvLogo);
        int count = mContent.getUnReadCount();
        // A count of 0 hides the badge, 1 to 99 shows the number (7 shows "7"), and 100 or more
        // shows "...". A negative count matches no branch and leaves the badge as the recycled row
        // had it.
        if(count == 0){
            viewHolder.mDeNum.setVisibility(View.GONE);
        }else if(count > 0 && count < 100){
            viewHolder.mDeNum.setVisibility(View.VISIBLE);
            viewHolder.mDeNum.setText(count+"");
        }else if(count >= 100){
            viewHolder.mDeNum.setVisibility(View.VISIBLE);
            viewHolder.mDeNum.setText("...");
        }
        return view;

    }


    final static class ViewHolder {
        RoundImageView mIvLogo;
        TextView tvLetter;
        TextView tvTitle;
        TextView mDeNum;
    }


    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the first pinyin character exactly as stored: "Li" gives
        // 76, for 'L'.
        return list.get(position).getNamePinyin().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first friend whose upper-cased first pinyin character
        // equals the section, or -1 if none does. Each call costs up to getCount comparisons, and
        // getView makes one call per row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getNamePinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public Object[] getSections() {
        return null;
    }
}

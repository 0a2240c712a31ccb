/*
 * Fills the home screen's navigation grid, pairing an icon resource with a label. typeList and
 * typeImgList are read by the same index, so entry i shows typeImgList.get(i) beside
 * typeList.get(i). Cells are recycled through a ViewHolder kept in the tag.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.R;

import java.util.List;

/**
 * 首页六个导航格子：图标 + 文字，两个列表按下标一一对应。
 */
public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> typeList;
    /**
     * Drawable resource ids, one per label and in the same order as typeList.
     */
    private List<Integer> typeImgList;

    public PhotoGridAdapter(Context context, List<String> typeList, List<Integer> typeImgList) {
        this.context = context;
        this.typeList = typeList;
        this.typeImgList = typeImgList;
    }

    @Override
    public int getCount() {
        // The count comes from typeList alone, so typeImgList needs at least as many entries or
        // binding a cell throws IndexOutOfBoundsException.
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
            mHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // For example position 2 shows the icon at typeImgList.get(2) beside the text
        // typeList.get(2).
        mHolder.mIvIcon.setImageResource(typeImgList.get(position));
        mHolder.mTvName.setText(typeList.get(position));
        return convertView;
    }

    /**
     * Caches the icon and label views of a cell so a recycled cell skips the findViewById lookups.
     */
    private class ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;
    }
}

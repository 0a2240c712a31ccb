/*
 * Fills a grid of recommended counselors, each cell showing a round avatar and a nickname. Cells
 * are recycled through a Holder stored in the view's tag. Each bind sets a click listener that
 * opens ConsultingInformationActivity with that entry's id.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.community.Bean.AgencyForDetailsInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.View.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐咨询师宫格：头像和昵称，点击进入咨询师资料。
 */
public class AgencyForDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<AgencyForDetailsInfo> list;
    private LayoutInflater inflater;

    /**
     * Caches the two child views of a cell so a recycled cell skips the findViewById lookups.
     */
    private static class Holder {
        RoundImageView mIvHead;
        TextView mTvName;
    }

    public AgencyForDetailsAdapter(Context context, List<AgencyForDetailsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The grid shows exactly as many cells as the list has entries; the list is held by
        // reference, so changes made by the caller appear after the adapter is notified.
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
            view = inflater.inflate(R.layout.agency_for_details_item, null);
            mHolder.mIvHead = (RoundImageView) view.findViewById(R.id.iv_head);
            mHolder.mTvName = (TextView) view.findViewById(R.id.tv_name);
            // The holder is stored in the tag here so the else branch below can retrieve it when
            // the cell is reused.
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        final AgencyForDetailsInfo bean = list.get(i);
        // ImageLoader loads the face URL asynchronously into the avatar view.
        ImageLoader.getInstance().displayImage(bean.getFace(), mHolder.mIvHead);
        mHolder.mTvName.setText(bean.getNickName());
        // The listener is replaced on every bind so a recycled cell opens the entry it currently
        // shows, not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's id is passed as the "id" extra; bean is final so this inner listener
                // can capture it.
                context.startActivity(new Intent(context, ConsultingInformationActivity.class).putExtra("id", bean.getId()));
            }
        });
        return view;
    }
}

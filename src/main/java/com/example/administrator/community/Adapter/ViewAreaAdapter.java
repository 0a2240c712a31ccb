/*
 * Supplies rows of area names and highlights at most one of them, the position stored by
 * setSelectione. Row views are reused through a Holder kept in the view's tag. Because of that
 * reuse, both colours are set on every bind so that a reused row does not keep an old highlight. A
 * new selection shows only when the rows are bound again, for example after notifyDataSetChanged.
 * Clicks go to the listener registered through setOnItemClickListener.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.ViewAreaInfo;
import com.example.administrator.community.R;

import java.util.List;

public class ViewAreaAdapter extends BaseAdapter {
    private Context context;
    private List<ViewAreaInfo> lists;
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int clickedpos = -1;

    public ViewAreaAdapter(Context context, List<ViewAreaInfo> lists) {
        this.context = context;
        this.lists = lists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        // A null convertView means there is no row to reuse, so the row is inflated and its views
        // are looked up once and cached in the tag.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_area_item, null);
            mHolder.ll_area = (LinearLayout) convertView.findViewById(R.id.ll_area);
            mHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        mHolder.tv_area.setText(lists.get(position).getName());
        // Both branches set the background and the text colour, so a reused row that was once
        // selected goes back to the normal colours.
        if (clickedpos == position) {
            mHolder.ll_area.setBackgroundColor(context.getResources().getColor(R.color.background));
            mHolder.tv_area.setTextColor(context.getResources().getColor(R.color.wire));
        } else {

            mHolder.ll_area.setBackgroundColor(context.getResources().getColor(R.color.panelC));
            mHolder.tv_area.setTextColor(context.getResources().getColor(R.color.NavbarFont));
        }
        // A new listener is attached on every bind so that it captures this row's position; the
        // view passed on is the clicked layout.
        mHolder.ll_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.OnItemClickListener(v, position);
            }
        });

        return convertView;
    }

    /**
     * Only stores the position; the list shows it when its rows are next bound.
     */
    public void setSelectione(int selectionItem) {
        clickedpos = selectionItem;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the row's views so reused rows skip findViewById.
     */
    public static class Holder {
        TextView tv_area;
        LinearLayout ll_area;
    }
}

/*
 * Supplies rows of second-level area names, highlighting at most one row, the position stored by
 * setSelectioneTwo. The colours are the reverse of ViewAreaAdapter: the selected row gets the
 * panelC background and unselected rows get the background colour. Row views are reused through a
 * Holder in the view's tag, and every bind sets both colours. A new selection appears only when
 * rows are bound again. Clicks go to the listener set through setOnItemClickListener, which must
 * be set before rows are clicked.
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

public class ViewAreaAdapterTwo extends BaseAdapter {
    private Context context;
    private List<ViewAreaInfo> lists;
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, since no position is negative.
     */
    private int clickedposTwo = -1;

    public ViewAreaAdapterTwo(Context context, List<ViewAreaInfo> lists) {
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
        // Inflates and caches the views only when the list has no row to reuse.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_areatwo_item, null);
            mHolder.ll_area_two = (LinearLayout) convertView.findViewById(R.id.ll_area_two);
            mHolder.tv_area_two = (TextView) convertView.findViewById(R.id.tv_area_two);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        mHolder.tv_area_two.setText(lists.get(position).getName());
        // Selected rows use panelC with wire text; all others use background with NavbarFont text.
        // Setting both every time clears any highlight left on a reused row.
        if (clickedposTwo == position) {
            mHolder.ll_area_two.setBackgroundColor(context.getResources().getColor(R.color.panelC));
            mHolder.tv_area_two.setTextColor(context.getResources().getColor(R.color.wire));
        } else {

            mHolder.ll_area_two.setBackgroundColor(context.getResources().getColor(R.color.background));
            mHolder.tv_area_two.setTextColor(context.getResources().getColor(R.color.NavbarFont));
        }
        // Replaced on each bind so that the click reports the position currently shown in this
        // row.
        mHolder.ll_area_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.OnItemClickListener(v, position);
            }
        });
        return convertView;
    }

    /**
     * Stores the position only; the list must rebind its rows to show it.
     */
    public void setSelectioneTwo(int selectionItem) {
        clickedposTwo = selectionItem;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the row's views across reuse.
     */
    public static class Holder {
        TextView tv_area_two;
        LinearLayout ll_area_two;
    }
}

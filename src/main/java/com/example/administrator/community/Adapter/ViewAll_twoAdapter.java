/*
 * Supplies the rows of a list in which each row shows an option's name in a checkbox. A row is
 * checked and highlighted when its option matches an entry of the second list by both id and
 * parent id. Selection is kept in a static map keyed by row position: the constructor fills it
 * with false for every row, and getView sets an entry to true when it finds a match. A click on a
 * row goes to the listener set through setOnItemClickListener, so that listener must be registered
 * before rows can be clicked.
 */
package com.example.administrator.community.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.AllHolder;

import java.util.HashMap;
import java.util.List;

public class ViewAll_twoAdapter extends BaseAdapter {
    /**
     * Because this field is static, building another adapter replaces the map that every instance
     * reads.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private Context context;
    private List<ViewAllInfo> lists;
    private List<ViewAllInfo> ViewAllList;
    private LayoutInflater inflater;

    public ViewAll_twoAdapter(Context context, List<ViewAllInfo> lists, List<ViewAllInfo> checklists) {
        this.context = context;
        this.lists = lists;
        this.ViewAllList = checklists;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        // The map must hold an entry for each position before getView runs, because getView reads
        // the entry back as a boolean.
        initDate();
    }

    /**
     * Puts false at positions 0 through size-1 of lists, so a list of three options gives entries
     * 0, 1 and 2; rows added to lists later get no entry.
     */
    private void initDate() {
        for (int i = 0; i < lists.size(); i++) {
            isSelected.put(i, false);
        }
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AllHolder mHolder = new AllHolder();
        final View view;
        // Each call inflates a fresh row and ignores convertView, so a highlight set for one
        // position can never carry over to another row.
        view = inflater.inflate(R.layout.adapter_all_two_item, null);
        mHolder.ll_tow_all = (LinearLayout) view.findViewById(R.id.ll_tow_all);
        mHolder.tv_tow_all = (CheckBox) view.findViewById(R.id.tv_tow_all);
        mHolder.iv_tow_all = (ImageView) view.findViewById(R.id.iv_tow_all);
        view.setTag(mHolder);
        mHolder.tv_tow_all.setText(lists.get(position).getName());
        // The checkbox starts from the map value; the loop below checks it too when the option
        // is already in the check list.
        mHolder.tv_tow_all.setChecked(isSelected.get(position));
        String idPost = lists.get(position).getId();
        String parentldPost = lists.get(position).getParentld();
        // A match needs both fields equal: id "3" under parent "1" does not match id "3" under
        // parent "2". Rows without a match keep the layout's default colours and no icon.
        if (ViewAllList.size() > 0) {
            for (int j = 0; j < ViewAllList.size(); j++) {
                String idObt = ViewAllList.get(j).getId();
                if (idPost.equals(idObt) && parentldPost.equals(ViewAllList.get(j).getParentld())) {
                    // Once set to true, the map entry is not cleared anywhere in this class.
                    isSelected.put(position, true);
                    mHolder.tv_tow_all.setChecked(true);
                    mHolder.ll_tow_all.setBackgroundColor(context.getResources().getColor(R.color.background));
                    mHolder.tv_tow_all.setTextColor(context.getResources().getColor(R.color.wire));
                    mHolder.iv_tow_all.setVisibility(View.VISIBLE);
                }
            }
        }

        // The click hands the listener the whole inflated row and its position.
        mHolder.ll_tow_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.OnItemClickListener( view, position);
            }
        });
        return view;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

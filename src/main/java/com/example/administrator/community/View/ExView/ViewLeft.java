/*
 * Single-choice ListView panel. Its rows come from a names list, and its callback pairs the
 * clicked row's name with the id at the same index in ids. setViewLeft swaps both lists and builds
 * a new adapter; show() refreshes that adapter each time ExpandTabView opens the panel.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 单选列表面板：names 一行一项，选中一项回调 (ids 中同下标的 id, 该项名称)。
 * 列表用的是调用方的 List 对象，之后填进去的项在下次打开面板时显示。
 */
public class ViewLeft extends ListView implements ViewBaseAction {
    private List<String> names;
    private List<String> ids;
    private ArrayAdapter<String> adapter;
    private OnSelectListener mOnSelectListener;

    public ViewLeft(Context context, List<String> names, List<String> ids) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setViewLeft(context, names, ids);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSelectListener != null) {
                    // position indexes both lists, so ids must be at least as long as names.
                    mOnSelectListener.getValue(ViewLeft.this.ids.get(position), ViewLeft.this.names.get(position));
                }
            }
        });
    }

    /**
     * 换一组选项。
     */
    public void setViewLeft(Context context, List<String> names, List<String> ids) {
        this.names = names;
        this.ids = ids;
        // A new adapter is built on each call, so rows always reflect the lists most recently
        // passed in.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names);
        setAdapter(adapter);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hide() {
    }

    public interface OnSelectListener {
        void getValue(String distance, String showText);
    }
}

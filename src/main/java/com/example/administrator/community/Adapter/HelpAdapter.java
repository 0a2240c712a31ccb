/*
 * Lists the questions and answers of one help category, showing each entry's title and content.
 * Rows are recycled but have no holder, so both text views are looked up on every bind.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.community.Bean.HelpVO;
import com.example.administrator.community.R;

import java.util.List;

/**
 * 一个分类下的帮助问答：问题和回答。
 */
public class HelpAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HelpVO> list;

    public HelpAdapter(Context context, List<HelpVO> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row keep the layout parameters
            // declared in its XML without adding it to the list yet.
            convertView = inflater.inflate(R.layout.item_help, parent, false);
        }
        // HelpVO's title and content fields are read directly, with no getters.
        HelpVO bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.title);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.content);
        return convertView;
    }
}

/*
 * Lists help categories by name, one row each. Each bound row gets a click listener that opens
 * HelpActivity with that category's id as the "id" extra. Rows are recycled without a holder, so
 * the name view is looked up on every bind.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.community.Bean.HelpTypeVO;
import com.example.administrator.community.R;
import com.example.administrator.community.activity.HelpActivity;

import java.util.List;

/**
 * 帮助分类列表；点一行打开该分类的问题（HelpActivity）。
 */
public class HelpTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HelpTypeVO> list;

    public HelpTypeAdapter(Context context, List<HelpTypeVO> list) {
        this.context = context;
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
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // parameters.
            convertView = inflater.inflate(R.layout.item_help_type, parent, false);
        }
        // Declared final so the click listener below can capture this position's category.
        final HelpTypeVO bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.name);
        // The listener is reset on every bind so a recycled row opens the category it now shows,
        // not an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HelpActivity.class).putExtra("id", bean.id));
            }
        });
        return convertView;
    }
}

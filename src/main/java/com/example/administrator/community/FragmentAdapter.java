/*
 * Page adapter that serves a fixed list of fragments with their titles and builds the custom tab
 * view that shows each title.
 */
package com.example.administrator.community;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 社交页的分页：fragments 与 titles 按位置一一对应
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments;
    /**
     * Must hold at least as many entries as fragments, because getPageTitle and getTabView index
     * it by page position.
     */
    private List<String> titles;

    public FragmentAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * 选项卡的自定义视图：显示该页标题，选中时变色
     */
    public View getTabView(int position) {
        // Inflated with a null parent, so the layout params from the item's root element are not
        // applied to the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.community_tab_item, null);
        TextView title = (TextView) view.findViewById(R.id.tab_title);
        title.setText(titles.get(position));
        return view;
    }
}

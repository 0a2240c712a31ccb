/*
 * Backs a ViewPager with a caller-supplied list of fragments, so page i is the fragment at index i
 * and the page count equals the list size.
 */
package com.example.administrator.community.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器
 */
public class FpAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public FpAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the very fragment object stored at index i in the caller's list.
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}

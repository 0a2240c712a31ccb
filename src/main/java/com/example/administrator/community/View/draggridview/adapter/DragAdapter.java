/*
 * Adapter over a list it shares with its caller, so exchange() reorders the very object the caller
 * later saves. getView reads the static NavFragment flags that DragGrid sets to pick the last
 * cell's label and decide whether cells shake. After changing those flags, callers refresh the
 * grid with notifyDataSetChanged.
 */
package com.example.administrator.community.View.draggridview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.community.Fragment.NavFragment;
import com.example.administrator.community.R;
import com.example.administrator.community.View.draggridview.bean.App;

import java.util.ArrayList;

/**
 * 显示 userList 的入口；拖动时就地调整 userList 的顺序（调用者保存的正是这个列表）。
 * 编辑状态下最后一格显示“完成”，其余格子抖动。
 */
public class DragAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<App> userList;

    public DragAdapter(Context context, ArrayList<App> userList, ArrayList<App> otherList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever entries are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drag_grid_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_app_name);
        boolean last = position == userList.size() - 1;
        name.setText(last && NavFragment.isMove ? context.getString(R.string.nav_app_done) : userList.get(position).name);
        // Recycled views can still carry a running animation, so each branch either starts a fresh
        // one or clears it.
        if (NavFragment.isItemShake && !last) {
            // Rotates between -2 and 2 degrees around the cell centre, reversing every 120 ms
            // without end.
            RotateAnimation shake = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shake.setDuration(120);
            shake.setRepeatCount(Animation.INFINITE);
            shake.setRepeatMode(Animation.REVERSE);
            convertView.startAnimation(shake);
        } else {
            convertView.clearAnimation();
        }
        return convertView;
    }

    /**
     * 把 from 位置的入口移到 to 位置
     */
    public void exchange(int from, int to) {
        // Moving from 1 to 3 in [A,B,C,D,E]: removing B gives [A,C,D,E], and inserting at 3 gives
        // [A,C,D,B,E].
        App app = userList.remove(from);
        userList.add(to, app);
        notifyDataSetChanged();
    }
}

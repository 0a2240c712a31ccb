/*
 * Lets the user move home-screen entries between two grids backed by the channel lists that
 * AppManage loads. Each grid's DragAdapter holds the same list objects that the click listeners
 * change. A move is a list edit followed by save(), which rewrites the whole nav_app table and
 * refreshes both grids.
 */
package com.example.administrator.community.View.draggridview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.example.administrator.community.R;
import com.example.administrator.community.View.MyGridView;
import com.example.administrator.community.View.draggridview.adapter.DragAdapter;
import com.example.administrator.community.View.draggridview.bean.App;
import com.example.administrator.community.View.draggridview.bean.AppManage;

import java.util.ArrayList;

/**
 * 编辑首页快捷入口：点“我的频道”中的入口移到“更多频道”，点“更多频道”中的入口加到我的频道（“添加”入口始终在最后）。
 * 每次改动立即保存，返回首页时 NavFragment 重新读取。
 */
public class DIYMenuActivity extends Activity {
    private MyGridView gv_user, gv_other;
    private ArrayList<App> userList;
    private ArrayList<App> otherList;
    private DragAdapter userAdapter, otherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_menu);
        findViewById(R.id.diy_menu_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gv_user = (MyGridView) findViewById(R.id.gv_user);
        gv_other = (MyGridView) findViewById(R.id.gv_other);
        // The casts rely on AppManage building its channel lists as ArrayList, which getChannel
        // does.
        AppManage appManage = AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), this);
        userList = (ArrayList<App>) appManage.getUserChannel();
        otherList = (ArrayList<App>) appManage.getOtherChannel();
        userAdapter = new DragAdapter(this, userList, otherList);
        otherAdapter = new DragAdapter(this, otherList, userList);
        gv_user.setAdapter(userAdapter);
        gv_other.setAdapter(otherAdapter);
        gv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id 13 is the add entry; tapping it in my channels does nothing, so it never
                // leaves that list.
                if (userList.get(position).getId() == 13) {
                    return;
                }
                // The removed entry is appended to the end of more channels.
                otherList.add(userList.remove(position));
                save();
            }
        });
        gv_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserting at size() - 1 puts the entry just before the current last item, so the
                // add entry stays last; with 9 entries the new one lands at index 8 and the add
                // entry moves to 9.
                userList.add(userList.size() - 1, otherList.remove(position));
                save();
            }
        });
    }

    /**
     * Rows are deleted first because the save methods only insert. Writing both lists then
     * renumbers orderId from each list index.
     */
    private void save() {
        AppManage appManage = AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), this);
        appManage.deleteAllChannel();
        appManage.saveUserChannel(userList);
        appManage.saveOtherChannel(otherList);
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }
}

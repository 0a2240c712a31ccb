/*
 * Keeps one shared instance per SQLiteOpenHelper; the constructor creates nav_app if needed and
 * seeds it when empty. Reads return new App objects for one selected value, in orderId order.
 * Writes only insert, so callers replace the table by calling deleteAllChannel() and then both
 * save methods, as the edit screen does.
 */
package com.example.administrator.community.View.draggridview.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.administrator.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷入口的本地存储（表 nav_app）：我的频道与更多频道，各按 orderId 排序。
 * 表为空时写入默认入口：1-8 与“添加”(13) 在我的频道，9-12 在更多频道。
 */
public class AppManage {
    private static AppManage appManage;
    private SQLiteOpenHelper sqlHelper;

    private AppManage(SQLiteOpenHelper sqlHelper, Context context) {
        this.sqlHelper = sqlHelper;
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS nav_app (id INTEGER, name TEXT, orderId INTEGER, selected INTEGER)");
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM nav_app", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // Seeding runs only on an empty table, so a saved layout is never overwritten here. Ids
        // follow the string array order from 1; with 13 names, user gets 1 to 8 then 13 and other
        // gets 9 to 12, which leaves the add entry last in user.
        if (count == 0) {
            String[] names = context.getResources().getStringArray(R.array.nav_app_names);
            ArrayList<App> user = new ArrayList<App>();
            ArrayList<App> other = new ArrayList<App>();
            for (int i = 0; i < names.length; i++) {
                App app = new App();
                app.id = i + 1;
                app.name = names[i];
                if (app.id <= 8 || app.id == 13) {
                    user.add(app);
                } else {
                    other.add(app);
                }
            }
            saveUserChannel(user);
            saveOtherChannel(other);
        }
    }

    public static AppManage getManage(SQLiteOpenHelper sqlHelper, Context context) {
        // A new instance, and with it the table check and seeding, is made on first use or when a
        // different helper is passed; the Context is used only then.
        if (appManage == null || appManage.sqlHelper != sqlHelper) {
            appManage = new AppManage(sqlHelper, context);
        }
        return appManage;
    }

    public List<App> getUserChannel() {
        return getChannel(1);
    }

    public List<App> getOtherChannel() {
        return getChannel(0);
    }

    private ArrayList<App> getChannel(int selected) {
        ArrayList<App> list = new ArrayList<App>();
        // Rows come back sorted by orderId, which is the list index each entry was saved with.
        Cursor cursor = sqlHelper.getReadableDatabase().rawQuery(
                "SELECT id, name, orderId, selected FROM nav_app WHERE selected = ? ORDER BY orderId",
                new String[]{String.valueOf(selected)});
        while (cursor.moveToNext()) {
            App app = new App();
            app.id = cursor.getInt(0);
            app.name = cursor.getString(1);
            app.orderId = cursor.getInt(2);
            app.selected = cursor.getInt(3);
            list.add(app);
        }
        cursor.close();
        return list;
    }

    public void deleteAllChannel() {
        sqlHelper.getWritableDatabase().delete("nav_app", null, null);
    }

    public void saveUserChannel(ArrayList<App> list) {
        saveChannel(list, 1);
    }

    public void saveOtherChannel(ArrayList<App> list) {
        saveChannel(list, 0);
    }

    private void saveChannel(ArrayList<App> list, int selected) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            App app = list.get(i);
            // orderId and selected are written back onto the caller's App objects, so after saving
            // they match the stored rows.
            app.orderId = i;
            app.selected = selected;
            ContentValues values = new ContentValues();
            values.put("id", app.id);
            values.put("name", app.name);
            values.put("orderId", app.orderId);
            values.put("selected", app.selected);
            // Each row is a separate insert with no delete, so saving the same list twice without
            // deleteAllChannel doubles its rows.
            db.insert("nav_app", null, values);
        }
    }
}

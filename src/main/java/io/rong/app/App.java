/*
 * Application class that keeps itself in a static field so any code can reach it through getApp(),
 * along with a lazily created SQLite helper for the app database. onCreate sets up shared helpers
 * and image loading, and starts RongIM only in the main process.
 */
package io.rong.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.administrator.community.Utils.RongIMHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

public class App extends Application {
    private static App app;
    private SQLHelper sqlHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        DemoContext.init(this);
        RongIMHelper.getInstance().init(this);
        // Application.onCreate runs once in each process, and the main process is the one named
        // after the package. If the name is not found, getCurProcessName returns null and RongIM
        // is not started.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getApp() {
        return app;
    }

    /**
     * 应用的本地数据库（community.db），表由使用者建立。
     */
    public SQLiteOpenHelper getSQLHelper() {
        // Created on the first call and then reused, so all callers share one helper; AppManage
        // builds a new instance of itself if it is given a different helper.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(this);
        }
        return sqlHelper;
    }

    /**
     * 当前进程的名字
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    private static class SQLHelper extends SQLiteOpenHelper {

        SQLHelper(Context context) {
            super(context, "community.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

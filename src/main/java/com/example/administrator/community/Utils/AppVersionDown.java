/*
 * Offers an in-app update. start() compares the configured target version code with the installed
 * one and shows either an update prompt or a "latest version" dialog. Choosing update downloads
 * the APK on a background thread into apkSavePath. Progress percentages travel to myHandler, which
 * drives either a ProgressDialog or a custom-layout notification depending on
 * showProgressPosition. At 100 percent the handler launches the package installer and ends the
 * process. setUpdateInfo, setApkDownURL and setApkSaveDirectory should be called before start(),
 * because the URL and save path are read when the user taps the update button.
 */
package com.example.administrator.community.Utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.administrator.community.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Interface:此类用于软件更新.
 * <p/>
 * <p>
 * 供用户使用者使用的方法是:start()启动软件更新任务;
 * 必须方法:
 * setUpdateInfo(),设置更新的目标版本的版本号；
 * setApkDownURL()设置下载更新文件的URL;
 * setApkSaveDirectory,设置文件保存在sdcard下的目录.
 */
@SuppressLint("HandlerLeak")
public class AppVersionDown {

    // 下载进度显示在状态栏，用于setShowProgressPosition().
    public final static int SHOW_JUST_NOTIFICAIOTN = 1;
    // 下载进度显示在对话框，用于setShowProgressPosition().
    public final static int SHOW_JUST_DIALOG = 2;
    // 下载提示的位置，默认 NOTIFICAIOTN 状态栏
    private int showProgressPosition = SHOW_JUST_NOTIFICAIOTN;

    /**
     * One id is reused for the progress, completion and error notifications, so each notify call
     * replaces the previous one.
     */
    private static final int NOTIFY_ID = 0; // Notification的ID

    /**
     * Empty by default; the update button only downloads when this is non-null and non-empty.
     */
    private String apkDownURL = ""; // 服务器上下载更新文件的URL

    private boolean isNotUpdateShowDialog = true; // 当版本不需要更新时是否显示提示,默认true.

    /**
     * Compared against currentVerCode in start() and also used in the APK file name, so downFile,
     * the completion intent and install() all resolve to the same file.
     */
    private int newVerCode = 1; // 目标版本的版本号

    private String currentVerName = ""; // 当前版本名
    /**
     * Stays -1 if the package lookup fails, so any target code of 0 or more then counts as newer.
     */
    private int currentVerCode = -1; // 当前版本号

    private ProgressDialog pBar = null; // 下载更新文件时显示下载状态的对话框

    private Context context; // 调用此类的Activity的Context

    private NotificationManager mNotificationManager;
    Notification mNotification;

    /**
     * Stays empty unless setApkSaveDirectory gets a non-empty directory; with an empty parent,
     * File resolves the APK name by its rule for an empty parent path.
     */
    private String apkSavePath = ""; // 下载文件存放的目录

    /**
     * Message codes for myHandler: sendMsg carries a progress percentage, and connectException
     * carries the percentage reached before a failure.
     */
    private final int sendMsg = 1;
    private final int connectException = 2;

    // 声明接口这是为回调函数，判断
    public interface IUpdateMsg {
        /**
         * 点击取消，调用此函数
         */
        void onNo();
        /**
         * 点击更新，调用此函数
         */
        void onOk();
    }

    /**
     * Set by start(): true only when the target code is greater than the installed one.
     */
    public boolean isUpdate = false;

    // ok和no的接口
    IUpdateMsg iUpdateMsg;

    /**
     * Optional; when it is null the dialog buttons proceed without any callback.
     */
    public void setiUpdateMsg(IUpdateMsg iUpdateMsg) {
        this.iUpdateMsg = iUpdateMsg;
    }

    /**
     * Reads the installed version code and name. The empty-directory call only checks the storage
     * state and shows a toast when none is mounted; it leaves apkSavePath unchanged.
     */
    public AppVersionDown(Context context) {
        this.context = context;
        getCurrentVerCode(context);
        getCurrentVerName(context);

        setApkSaveDirectory("");

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the instance must
     * be created on the main thread for download-thread messages to update dialogs and
     * notifications.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both message kinds carry an Integer percentage in obj, so unboxing before the switch
            // holds for every message this class sends.
            int progress = (Integer) msg.obj;
            switch (msg.what) {
                case sendMsg:
                    if (showProgressPosition == SHOW_JUST_DIALOG) {
                        updateProgressDialog(progress);
                    } else if (showProgressPosition == SHOW_JUST_NOTIFICAIOTN) {
                        updateNotification(progress);
                    }
                    break;
                case connectException:
                    onException(progress);
                    break;
            }
        }

        //更新ProgressDialog
        private void updateProgressDialog(int progress) {
            // Does nothing until createProgressDialog has created pBar.
            if (pBar != null) {
                pBar.setProgress(progress);
                // At 100 or more the dialog closes and install() hands the file to the installer.
                if (progress >= 100) {
                    pBar.dismiss();// 结束掉进度条对话框
                    install();
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    isDowning = false;
                }
            }
        }

        //更新Notification
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void updateNotification(int progress) {
            // Below 100, only the percent text and bar in the existing custom view change; the
            // same notification object is posted again at the end.
            if (progress < 100) {
                RemoteViews contentview = mNotification.contentView;
                contentview.setTextViewText(R.id.tv_progress, progress + "%");
                contentview.setProgressBar(R.id.progressbar, 100, progress, false);
            } else {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotification.icon = R.drawable.icon_version_down;
                mNotification.contentView = null;
                // On completion the notification is rebuilt with Notification.Builder, and its
                // content intent opens the downloaded APK with the package-archive MIME type, so
                // tapping it starts installation.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(apkSavePath, "heyyou_" + newVerCode + ".apk");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mNotification = new Notification.Builder(context)
                        .setContentTitle("下载完成")
                        .setContentText("文件已下载完毕，点击安装")
                        .setContentIntent(contentIntent).build();

                install();
                isDowning = false;
            }
            // Posting under NOTIFY_ID replaces the download notification created in
            // createNotification.
            mNotificationManager.notify(NOTIFY_ID, mNotification);
        }

        //错误
        private void onException(int progress) {

            // In dialog mode the dialog shows the last percentage and closes. In notification mode
            // a fresh custom view shows the error text with the progress widgets hidden, and
            // auto-cancel replaces the ongoing flag so the notification can be dismissed.
            if (showProgressPosition == SHOW_JUST_DIALOG) {
                if (pBar != null) {
                    pBar.setProgress(progress);
                    pBar.dismiss();// 结束掉进度条对话框
                }

            } else if (showProgressPosition == SHOW_JUST_NOTIFICAIOTN) {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
                contentView.setTextViewText(R.id.name, "服务器连接异常，下载失败，滑动移除");
                contentView.setViewVisibility(R.id.progressbar, View.GONE);
                contentView.setViewVisibility(R.id.tv_progress, View.GONE);
                mNotification.contentView = contentView;
                mNotificationManager.notify(NOTIFY_ID, mNotification);
            }

            Toast.makeText(context, "服务器连接异常，下载失败", Toast.LENGTH_SHORT).show();
        }
    };

    // 检查是否可以更新
    public void start() {
        // The comparison is strict, so equal codes count as up to date; for example, the default
        // target 1 against installed code 1 leads to the latest-version dialog when it is enabled.
        if (newVerCode > currentVerCode) {
            isUpdate = true;
            doNewVersionUpdate(); // 更新新版本
        } else {
            isUpdate = false;
            if (isNotUpdateShowDialog) {
                notNewVersionShow(); // 提示当前为最新版本
            }
        }
    }

    // 设置不需更新时显示提示，不设置时系统默认为显示提示
    public void setNotUpdateShowDialog(boolean isNotUpdateShowDialog) {
        this.isNotUpdateShowDialog = isNotUpdateShowDialog;
    }

    // 设置服务器提供的更新的版本号
    public void setUpdateInfo(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    // 设置下载状态栏位置
    public void setShowProgressPosition(int showPosition) {
        showProgressPosition = showPosition;
    }

    // 设置文件在sdcard中保存的路径，路径为：sdcard的根目录/saveDirectory，
    // 说明：只需要设置你程序的存放路径，不要加斜杠；为空时不改变保存路径
    public void setApkSaveDirectory(String saveDirectory) {
        // Without mounted external storage, the system root directory becomes the base and a toast
        // is shown.
        String sdCardPath = "";
        // 判断是否有SD卡,并获得SD卡的路径
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            sdCardPath = Environment.getExternalStorageDirectory().getPath();
        } else {
            sdCardPath = Environment.getRootDirectory().getPath();
            Toast.makeText(context, "没有检测到sdcard", Toast.LENGTH_SHORT).show();
        }

        // 是否设置了特定的保存路径
        if (saveDirectory != null && !saveDirectory.equals("")) {
            // Example: base /storage/emulated/0 with saveDirectory "app" gives
            // /storage/emulated/0/app.
            apkSavePath = sdCardPath + "/" + saveDirectory;
            File file = new File(apkSavePath);
            // 判断文件的目录是否存在，不存在则创建
            if (!file.exists()) {
                // The mkdirs result is not checked; if creation fails, the later FileOutputStream
                // open throws and the download takes the error path.
                file.mkdirs();
            }
        }
    }

    // 获取当前版本的版本号
    public int getCurrentVerCode(Context context) {
        // A failed lookup is swallowed, leaving the previous value (-1 at first).
        try {
            currentVerCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return currentVerCode;
    }

    // 获取当前版本的版本号名
    public String getCurrentVerName(Context context) {
        // Same lookup as getCurrentVerCode; on failure the name stays empty.
        try {
            currentVerName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return currentVerName;
    }

    // 有新版本时提示更新
    private void doNewVersionUpdate() {
        // The prompt shows version codes, not names, e.g. "当前版本:3 , 发现新版本:4 , 是否更新?".
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(currentVerCode);
        sb.append(" , 发现新版本:");
        sb.append(newVerCode);
        sb.append(" , 是否更新?");
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The callback runs before the download starts, even when no URL
                                // has been set.
                                if (iUpdateMsg != null) {
                                    iUpdateMsg.onOk();
                                }

                                // 判断是否设置了下载地址
                                if (apkDownURL != null && !apkDownURL.equals("")) {
                                    // The progress UI must exist before downFile posts its first
                                    // message, because the handler writes into pBar or
                                    // mNotification.
                                    if (showProgressPosition == SHOW_JUST_DIALOG) {
                                        createProgressDialog();
                                    } else if (showProgressPosition == SHOW_JUST_NOTIFICAIOTN) {
                                        createNotification();
                                    }
                                    downFile(); // 下载的动作
                                }
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (iUpdateMsg != null) {
                                    iUpdateMsg.onNo();
                                }

                            }
                        }).create();
        // Non-cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 构建等待提示条
    private void createProgressDialog() {
        // 构造软件下载的等待提示条
        pBar = new ProgressDialog(context);
        // The horizontal style gives a 0–100 bar matching downFile's percentages. Being
        // non-cancelable, the dialog stays until the handler dismisses it at 100 or on error.
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.show();
        pBar.setProgress(0);

        pBar.setCancelable(false);
    }

    private void createNotification() {
        int icon = R.drawable.icon_version_down;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();

        // Uses the legacy Notification constructor with a custom RemoteViews layout; the ongoing
        // flag keeps the notification from being cleared during the download.
        mNotification = new Notification(icon, tickerText, when);
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
        // The displayed file name matches the name that downFile writes.
        contentView.setTextViewText(R.id.name, "heyyou_" + newVerCode + ".apk 正在下载...");
        contentView.setViewVisibility(R.id.progressbar, View.VISIBLE);
        contentView.setProgressBar(R.id.progressbar, 100, 0, false);
        contentView.setTextViewText(R.id.tv_progress, "0%");
        mNotification.contentView = contentView;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    /**
     * Static, so it blocks a second download from any instance in the process until the current
     * one completes or fails.
     */
    private static boolean isDowning = false;

    // 下载更新文件
    private void downFile() {
        if (!isDowning) {
            isDowning = true;
            new Thread() {
                public void run() {
                    // Declared outside the try so the failure message can report how far the
                    // download got.
                    int percent = 0;
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(apkDownURL);
                        HttpResponse response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        // getContentLength is negative when the server sends no length; then no
                        // intermediate progress is reported.
                        long length = entity.getContentLength();
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        // If getContent returns null, nothing is written and neither a completion
                        // nor an error message is sent.
                        if (is != null) {
                            File file = new File(
                                    apkSavePath, "heyyou_" + newVerCode + ".apk");

                            fileOutputStream = new FileOutputStream(file);

                            byte[] b = new byte[512];
                            int ch = -1;
                            long count = 0;

                            while ((ch = is.read(b)) != -1) {
                                fileOutputStream.write(b, 0, ch);
                                count += ch;
                                // 服务器未给出文件长度时(-1)进度保持为0，下载完再报100
                                if (length > 0) {
                                    // Example: 256000 of 1024000 bytes gives 0.25 * 100 = 25 after
                                    // truncation to int.
                                    percent = (int) ((float) ((count + 0.0) / (length + 0.0)) * 100);
                                    // Every 512-byte chunk starts a sender thread, and
                                    // sendDownPercent discards most of them.
                                    sendDownPercent(percent);
                                }
                            }
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            // Unknown length: a single 100 report after the stream ends triggers
                            // completion.
                            if (length <= 0) {
                                sendDownPercent(100);
                            }
                        }
                    } catch (Exception e) {
                        // 提示进度对话框，显示异常
                        isDowning = false;
                        // Any failure, whether from the HTTP client, the stream or the file write,
                        // clears the download flag and sends the last percentage with the error
                        // code.
                        Message msg = new Message();
                        msg.what = connectException;
                        msg.obj = percent;
                        myHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            Toast.makeText(context, "当前正在下载中", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throttle flag shared by the sender threads. While one sleeps, other reports below 100 are
     * discarded, so roughly one progress update per half second reaches the handler.
     */
    private boolean isSendDownPercent = true;

    private void sendDownPercent(final int percent) {

        new Thread() {
            public void run() {
                // Values above 99 skip the throttle, so the completion report is never dropped.
                if (percent > 99) {
                    sendMsg(percent);
                } else if (isSendDownPercent) {
                    try {
                        // Cleared before sleeping. The delivered percentage is the one captured
                        // when this thread started, up to 500 ms old.
                        isSendDownPercent = false;
                        Thread.sleep(500);
                        sendMsg(percent);
                        isSendDownPercent = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void sendMsg(int p) {
                Message msg = new Message();
                msg.what = sendMsg;
                msg.obj = p;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    // 显示当前版本已经是最新版本
    private void notNewVersionShow() {
        // Shows the version name, whereas the update prompt shows codes.
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(currentVerName);
        sb.append(" ,已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the button only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }

                        }).create();
        dialog.show();

    }

    // 设置下载文件的url,如果没有设置文件下载的地址，则放弃下载操作
    public void setApkDownURL(String apkDownURL) {
        // Read only when the update button is tapped, so it may be set at any time before that.
        this.apkDownURL = apkDownURL;
    }

    /**
     * 安装程序.
     */
    private void install() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkSavePath, "heyyou_" + newVerCode + ".apk");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);

        // Ends the app's own process immediately after handing the APK to the installer.
        android.os.Process.killProcess(android.os.Process.myPid());

    }


}

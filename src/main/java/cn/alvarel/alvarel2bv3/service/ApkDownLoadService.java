/*
 * Downloads an APK named by the intent's "url" extra into the app's download directory, shows the
 * progress in a single notification, and opens the system installer when done. onHandleIntent
 * fills the shared fields, then startDownload passes the request to OkHttpRequest. The request's
 * callback sends progress to updateNotification, sends a negative value on failure, and calls
 * installApk on success. updateNotification builds the manager, channel, builder and RemoteViews
 * on its first call and reuses them; startDownload calls it first, so they exist before any
 * callback runs. Nothing starts when write-storage permission is missing.
 */
package cn.alvarel.alvarel2bv3.service;

import android.Manifest;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppStorage;

import java.io.File;

/**
 * 下载APK服务:
 */
public class ApkDownLoadService extends IntentService {

    private String downloadUrl;
    private String saveDirectory;//存储在sd卡中的位置
    private String apkFileName;//Apk文件的名称
    private String appName;
    private RemoteViews remoteViews;

    public ApkDownLoadService() {
        // Names the worker thread after the current time in milliseconds.
        super("" + System.currentTimeMillis());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        saveDirectory = AppStorage.getInstance().getDownloadDir().toString();
        downloadUrl = intent.getStringExtra("url");//下载链接
        appName = intent.getStringExtra("name");//应用程序的显示名称
        // Example: name "apps/Demo" at time 1000 gives "Demo--1000.apk"; a null name gives
        // "null--1000.apk", because string concatenation turns null into "null".
        apkFileName = lastNameComponent(appName) + "--" + System.currentTimeMillis() + ".apk";
        // Without the permission the method returns quietly, with no download and no notification.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }

    }

    private static String lastNameComponent(String name) {
        // File.getName keeps only the part after the last separator, so the saved file name itself
        // holds no directory.
        return name == null ? null : new File(name).getName();
    }

    private void startDownload() {
        // Progress 1 shows the bar at 1% and creates the shared notification objects before any
        // callback needs them.
        updateNotification(1, "");
        new OkHttpRequest.Builder().url(downloadUrl).path(saveDirectory).fileName(apkFileName).downLoad(
                new NormalCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // installApk ignores its argument and rebuilds the path from saveDirectory
                        // and apkFileName.
                        installApk(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Any negative value selects the failure branch in updateNotification.
                        updateNotification(-1, error.getMsg());
                    }

                    @Override
                    public void onProgress(long total) {
                        // The long is narrowed to int and read as a percent; 100 switches the
                        // notification to its finished state.
                        updateNotification((int) total, "");

                    }
                }
        );
    }

    /**
     * Created once in updateNotification and reused, so later calls change the same notification.
     */
    NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;

    private boolean downloading = false;//下载开关
    private void updateNotification(int currentProgress, String msg) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Android 8.0 and later need a channel; earlier releases ignore the "download" channel
            // id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("download", appName, NotificationManager.IMPORTANCE_LOW));
            }
            notificationBuilder = new NotificationCompat.Builder(this, "download");
            notificationBuilder.setAutoCancel(false);
            remoteViews = new RemoteViews(getPackageName(), R.layout.download_layout);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(ApkDownLoadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContent(remoteViews);
            notificationBuilder.setSmallIcon(R.mipmap.launcher_small);
        }
        if (currentProgress < 0) {//下载失败
            // Stopping is requested first, but the method still goes on to post the failure text
            // below.
            stopSelf();
            remoteViews.setTextViewText(R.id.notificationPercent, msg);
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            notificationBuilder.setSubText(msg);
        } else {
            remoteViews.setProgressBar(R.id.notificationProgress, 100, currentProgress, false);
            // Only exactly 100 means complete; progress 0 moves the bar and leaves the texts
            // unchanged.
            if (currentProgress == 100) {
                remoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击安装");
                remoteViews.setTextViewText(R.id.notificationTitle, appName);
                notificationBuilder.setSubText("文件下载完成,点击安装");
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
            } else if (currentProgress > 0) {
                remoteViews.setTextViewText(R.id.notificationPercent, currentProgress + "%");
                remoteViews.setTextViewText(R.id.notificationTitle, appName);
                notificationBuilder.setSubText("文件下载中");
            }
        }
        // The fixed id 101010 makes each update replace the same notification and lets installApk
        // cancel it by that id.
        notificationManager.notify(101010, notificationBuilder.build());
    }


    private void installApk(String filePath) {
        if (notificationManager != null) {
            // The progress notification is removed before the installer opens; the null check
            // covers a manager that was never created.
            notificationManager.cancel(101010);

        }
        if (android.os.Build.VERSION.SDK_INT > 23) {
            Uri uri = FileProvider.getUriForFile(ApkDownLoadService.this, "cn.alvarel.alvarel2bv3.fileprovider", new File(saveDirectory, apkFileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + saveDirectory + "/" + apkFileName);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because a service has no task of its own to start an activity in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

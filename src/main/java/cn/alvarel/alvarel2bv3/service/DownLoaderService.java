/*
 * Downloads any file named in the intent extras into a given directory. It reports progress in a
 * notification and, once finished, makes that notification open the file with a viewer chosen by
 * MIME type. onHandleIntent reads the extras, adds a missing extension taken from the url, and
 * starts OkHttpRequest; the callback calls showNotification on each progress change, on failure,
 * and on success. Image downloads are also added to the media store. Each request overwrites the
 * instance fields, and the callbacks read those fields when they run.
 */
package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.mime.MimeTypes;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class DownLoaderService extends IntentService {
    /**
     * Replaced for each request with Integer.valueOf(Utils.randomDigits(5)), so each download can
     * post under its own id.
     */
    private int notificationId = 1000;
    /**
     * Reset to -1 for each request, so the first progress report, even 0, counts as a change and
     * is shown.
     */
    private int lastProgress = -1;
    private String downloadUrl;
    private String name;
    private String savePath;
    private String displayName;
    /**
     * Static and bound to the main looper, so the delayed completion update runs on the main
     * thread even after the worker thread has finished.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private String fileType;

    public DownLoaderService() {
        super("IntentService1222");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getExtras() returns null when the intent has no extras; the catch below replaces
            // that NullPointerException, and one from a null name or url, with its own message.
            downloadUrl = intent.getExtras().getString("DOWN_URL");
            name = intent.getExtras().getString("DOWN_NAME");
            savePath = intent.getExtras().getString("DOWN_PATH");
            displayName = intent.getExtras().getString("DOWN_FILE_NAME");
            notificationId = Integer.valueOf(Utils.randomDigits(5));
            fileType = intent.getExtras().getString("file_type");
            lastProgress = -1;
            if (!name.contains(".") && downloadUrl.lastIndexOf('.') > downloadUrl.lastIndexOf('/')) {
                String fileHz = downloadUrl.substring(downloadUrl.lastIndexOf('.'), downloadUrl.length());
                name = name + fileHz;
            }
            // Appends "?dl=1" to the request url; the extension step above looked at the url
            // without it.
            new OkHttpRequest.Builder().url(downloadUrl + "?dl=1").path(savePath).fileName(name).downLoad(new DownLoadCallBack<Object>() {
                @Override
                public void onFail(ws_ret error) {
                    Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
                    showNotification(-1, error.getMsg());
                }

                @Override
                public void onSuccess(Object response) {
                    Toast.makeText(getApplicationContext(), displayName + "下载成功:" + savePath + "/" + name, Toast.LENGTH_SHORT).show();
                    // A double negative: the media store insert runs only when the url ends in
                    // .jpg, .jpeg, .png or .gif, in any case.
                    if (!isNotImageFile(downloadUrl)) {
                        addToMediaStore(getApplicationContext());
                    }
                    // The 100% notification is posted 500 ms later on the main thread rather than
                    // right away.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null message is fine here because the progress-100 path never
                            // reads msg.
                            String s = null;
                            showNotification(100, s);
                        }
                    }, 500);
                }

                @Override
                public void onProgress(long total) {
                    // Skips repeated values, so the notification is rebuilt only when the percent
                    // changes.
                    if (total != lastProgress) {
                        lastProgress = (int) total;
                        showNotification(lastProgress, null);
                    }
                }
            });
        } catch (NullPointerException e) {
            // Any null among the extras read above, or a missing extras bundle, ends here with
            // this message.
            throw new NullPointerException("参数路径不能为空");
        }

    }

    public void addToMediaStore(Context context) {
        try {
            // The path is rebuilt from savePath and name, the same pair given to the downloader; a
            // missing file is only logged, and the scan broadcast below still goes out.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(savePath, name).getAbsolutePath(), displayName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(savePath, name).getAbsolutePath())));
    }

    /**
     * 根据Url来判断是否不是图片
     *
     * @param url : 文件链接,为空时返回false
     */
    private boolean isNotImageFile(String url) {
        // Lower-cases with Locale.US so the suffix test does not depend on the device locale; for
        // example "A.PNG" counts as an image and "a.webp" does not.
        return !TextUtils.isEmpty(url) && !url.toLowerCase(Locale.US).endsWith(".jpg") && !url.toLowerCase(Locale.US).endsWith(".jpeg") && !url.toLowerCase(Locale.US).endsWith(".png") && !url.toLowerCase(Locale.US).endsWith(".gif");
    }


    public void showNotification(int progress, String msg) {
        RemoteViews remoteViews;
        Intent intent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fresh builder and RemoteViews are made on each call, so nothing from the previous
        // update carries over; the shared notificationId makes each post replace the last.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Lets a tap on the finished notification dismiss it.
        notificationBuilder.setAutoCancel(true);
        remoteViews = new RemoteViews(getPackageName(), R.layout.download_layout);
        remoteViews.setImageViewResource(R.id.notificationImage, Utils.getFileIconRes(fileType));
        // Negative progress means failure; the bar is reset to 0 and msg is shown.
        if (progress < 0) {
            remoteViews.setTextViewText(R.id.notificationPercent, msg);
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            notificationBuilder.setSubText(msg);
        } else {
            remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
            if (progress == 100) {
                remoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击打开");
                remoteViews.setTextViewText(R.id.notificationTitle, displayName);
                notificationBuilder.setSubText("文件下载完成,点击打开");
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
            } else if (progress > 0) {
                remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
                remoteViews.setTextViewText(R.id.notificationTitle, displayName);
                notificationBuilder.setSubText("文件下载中");
            }
        }

        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setSmallIcon(R.mipmap.launcher_small);
        try {
            // Uses >= rather than ==, so any value at or above 100 gets the open action.
            if (progress >= 100) {
                //完成后,点击打开
                //1 设置intent路径
                final File file = new File(savePath, name);
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                //2 获取文件mime类型
                String mime = MimeTypes.getMimeType(file);

                //3 设置intent的data和Type属性。

                Uri uri;

                // Above API 23, a content uri from "<package>.fileprovider" with a read grant
                // takes the place of the file uri.
                if (Build.VERSION.SDK_INT > 23) {
                    uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }

                intent.setDataAndType(uri, mime);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSubText("下载完成,点击打开");
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
                notificationBuilder.build();
            }
        } catch (Exception e) {
            // Any exception while building the open action ends here; the notification is still
            // posted by finally, just without the open action.
            Toast.makeText(this, "附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
        } finally {
            // getNotification() is the older name for build(), and posting inside finally means
            // the update appears even when the block above failed.
            notificationManager.notify(notificationId, notificationBuilder.getNotification());
        }
    }
}

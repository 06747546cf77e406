package cn.alvarel.alvarel2bv3.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.AppStorage;

import java.io.File;

/**
 * Downloads a new version of the app (LauncherActivity, SetSystemActivity). A mandatory update is
 * downloaded here behind a progress dialog that cannot be closed, and the installer opens when it
 * is done; any other update goes to ApkDownLoadService, which downloads it in the background with a
 * progress notification while the user carries on.
 */
public class UpdateDownloadTask {

    private static final String FILE_PROVIDER = "cn.alvarel.alvarel2bv3.fileprovider";

    private final Context context;
    private final String url;
    private final String appName;
    private final boolean mandatory;
    private ProgressDialog progressDialog;

    /**
     * @param url       the new version's apk
     * @param appName   the app's name, shown while downloading and used for the file name
     * @param mandatory the update must be installed before the app can be used
     */
    public UpdateDownloadTask(Context context, String url, String appName, boolean mandatory) {
        this.context = context;
        this.url = url;
        this.appName = appName;
        this.mandatory = mandatory;
    }

    public void download() {
        if (!mandatory) {
            Intent intent = new Intent(context, ApkDownLoadService.class);
            intent.putExtra("url", url);
            intent.putExtra("name", appName);
            context.startService(intent);
            return;
        }
        String directory = AppStorage.getInstance().getDownloadDir().toString();
        String fileName = new File(appName).getName() + "--" + System.currentTimeMillis() + ".apk";

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(appName);
        progressDialog.setMessage(context.getString(R.string.base_update_downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new OkHttpRequest.Builder().url(url).path(directory).fileName(fileName).downLoad(new DownLoadCallBack<String>() {
            @Override
            public void onProgress(long percent) {
                progressDialog.setProgress((int) percent);
            }

            @Override
            public void onSuccess(String path) {
                progressDialog.dismiss();
                install(new File(path));
            }

            @Override
            public void onFail(ws_ret error) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.base_update_failed) + error.getMsg(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > 23) {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}

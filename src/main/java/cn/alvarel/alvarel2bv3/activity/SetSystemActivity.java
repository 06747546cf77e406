/*
 * Settings screen that shows the installed version name and handles four rows. Feedback only shows
 * a notice, and clear cache empties Fresco's image caches and the contents of the app cache
 * folder. Update asks the server for the latest release, and logout asks for confirmation, calls
 * the server and opens the login screen. The two network paths show a loading indicator before
 * their request and hide it from their callbacks. An update reply is compared with the installed
 * versionCode and, when the two differ, leads to a dialog that is either optional or mandatory.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UpdateVersionModel;
import cn.alvarel.alvarel2bv3.service.UpdateDownloadTask;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_system_set)
public class SetSystemActivity extends BaseActivity {

    @ViewById(R.id.feedback_lt)
    RelativeLayout feedbackLayout;

    @ViewById(R.id.clear_cache_btn)
    TextView clearCacheButton;

    @ViewById(R.id.update_btn)
    TextView updateButton;

    @ViewById(R.id.login_out_btn)
    TextView logoutButton;

    @ViewById(R.id.ic_app_version)
    TextView appVersionView;

    /**
     * Stays at its initial value when the package lookup fails.
     */
    private String currentVersionName = "";

    private String versionFormat="当前版本V%1$s";

    @AfterViews
    void afterViews() {
        setTitleText(getResources().getString(R.string.set_system));
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionView.setText(String.format(versionFormat,currentVersionName));
    }

    @Click({R.id.feedback_lt,
            R.id.clear_cache_btn,
            R.id.update_btn,
            R.id.login_out_btn})
    void onOptionClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_lt:
                ToastUtils.show(appVersionView, "此功能暂未开放");
                break;
            case R.id.clear_cache_btn:
                // Clears Fresco's memory and disk caches before the cache folder is emptied.
                Fresco.getImagePipeline().clearCaches();
                deleteContents(getCacheDir());
                ToastUtils.show(appVersionView, "清除缓存成功");
                break;
            case R.id.update_btn:
                checkUpdate();
                break;
            case R.id.login_out_btn:
                showLogoutDialog();
                break;
        }
    }

    /** Deletes what the folder holds (the image cache, compressed uploads), keeping the folder. */
    private static void deleteContents(File dir) {
        // listFiles returns null for plain files and on I/O errors, which ends the recursion; dir
        // itself is never deleted here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are deleted first, since File.delete fails on a directory that still has
            // entries.
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * logout runs only from the positive button.
     */
    private void showLogoutDialog() {
        ConfirmDialog.create(this)
                .setTitle("确定要退出当前帐号吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton("取消").build().show();
    }

    private void logout() {
        showLoading();
        // The server logout comes first; local login state is cleared only in handleLogout after a
        // successful reply, and hiding the loading indicator is left to onAfter.
        ApiRequest.create(this, "13/", "school_public/logout_app")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleLogout(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    // A failure shows the server's message and an empty reply shows a retry
                    // prompt; neither path calls Utils.logout, so the user stays logged in.
                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(rootView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                        showMessage(rootView, "退出登录失败，请重试");
                    }

                    public void handleLogout(BaseModel<Object> response) {
                        Utils.logout(getApplicationContext());
                        navigateToLogin();
                    }
                });
    }

    /**
     * Closes this screen after starting the login screen.
     */
    void navigateToLogin() {
        LoginActivity_.intentBuilder(this).start();
        finish();
    }

    /**
     * Sends fixed region, app and platform ids plus the installed version name. Both callbacks
     * hide the loading indicator, and only success goes on to handleUpdate.
     */
    private void checkUpdate() {
        showLoading();
        String version = getVersionName(this);
        Logger.debug("versionName:"+version);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url("http://api.school-app.example/v1/public/getLast")
                .addParams("region_id", "9999")
                .addParams("app_id", "2")
                .addParams("platform_id", "1")
                .addParams("version", String.valueOf(version))
                .build()
                .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> response) {
                        handleVersionResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        Logger.debug("failed check version:" + error.getMsg());
                    }

                    public void handleVersionResponse(BaseModel<UpdateVersionModel> response) {
                        hideLoading();
                        Logger.debug("success check version:" + response.toString());
                        handleUpdate(response.getData());
                    }
                });
    }

    /**
     * Any server number that differs from the installed versionCode counts as an update, whether
     * higher or lower. Example: installed 12 and server 12 show a toast; server 13 with a URL
     * starting with http opens the dialog, forced when mandatory is 1. A differing number with an
     * empty or non-http URL shows nothing.
     */
    private void handleUpdate(final UpdateVersionModel data) {
        int versionCode = getVersionCode(this);
        if (data.getNumber() == versionCode) {
            ToastUtils.show(appVersionView, "没有版本可更新");
        } else if (!TextUtils.isEmpty(data.getUrl()) && data.getUrl().startsWith("http")) {
            if (data.getMandatory() == 1) {
                showUpdateDialog(data.getUrl(), true, data.getVersion());
            } else {
                showUpdateDialog(data.getUrl(), false, data.getVersion());
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so the user must pick a
     * button. When the update is forced, the negative button dismisses the dialog and calls
     * Utils.switchAccount. The positive button starts UpdateDownloadTask with the forceUpdate
     * flag.
     */
    private void showUpdateDialog(final String url, final boolean forceUpdate, final String version) {
        final ConfirmDialog dialog = ConfirmDialog.create(this);
        dialog.setTitle(getString(R.string.app_name)).setMessage("发现新版本,版本号:" + version);
        if (!forceUpdate) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Utils.switchAccount(SetSystemActivity.this);
                }
            });
        }
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UpdateDownloadTask(SetSystemActivity.this, url, getString(R.string.app_name), forceUpdate).download();
            }
        }).build();
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns 0 when the package lookup fails, and handleUpdate then treats any nonzero server
     * number as new.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to an empty name when the lookup fails, and checkUpdate then sends that as the
     * version.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}

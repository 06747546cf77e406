/*
 * Splash screen that decides where the app goes after launch. start() first tells a push-scheme
 * launch apart from a normal one. It then asks for storage permission and checks the server for a
 * newer version, which either shows an update dialog or moves on to auto-login. Auto-login is a
 * chain of requests, each started from the previous one's success: login, relation list, school
 * identity, school token, user info, push registration, then home. Results are saved through
 * CacheUtils and K12Application, and a failure at a step opens LoginActivity and finishes. The
 * loading dialog spans the chain and blocks the back key.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.AppManager;
import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.UpdateVersionModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.UpdateDownloadTask;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class LauncherActivity extends BaseActivity {
    /**
     * Also used as the anchor view for the toasts and messages shown on request failures.
     */
    @ViewById(R.id.launcher_iv)
    SimpleDraweeView logoView;
    /**
     * Read from the "bundle" extra only on a non-push launch; enterHome hands it to
     * handleJPushBundle when it is present.
     */
    private Bundle pushBundle;//推送的bundle

    /**
     * 是否为极光推送跳转
     */
    private boolean isPushLaunch;

    /**
     * Runs the delayed jump to the login screen; it is created with the activity, so the posted
     * runnable runs on that thread's looper.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

    }

    @AfterViews
    void start() {
        // A "push" scheme launch carries a data URI whose query parameters handleJPushIntent reads
        // later.
        if ("push".equals(getIntent().getScheme())) {
            isPushLaunch = true;
        } else {
            isPushLaunch = false;
            pushBundle = getIntent().getBundleExtra("bundle");
        }

        // When the index screen is already on top, a push launch skips the version check and login
        // and just routes the push target.
        if (Utils.isIndexActivityOnTop() && isPushLaunch) {
            handleJPushIntent();
            finish();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 104 is matched in onRequestPermissionsResult; the version check
                // waits for the user's answer there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
            } else {
                checkVersion();
            }

        }
    }

    /**
     * 判断是否进行自动登录
     */
    private void autoLogin() {
        // Credentials from an earlier login are stored under these keys; the empty default means
        // nothing was saved.
        String username = CacheUtils.getString(this, "login_username", "");
        String password = CacheUtils.getString(this, "login_password", "");

        if (TextUtils.isEmpty(username)) {//没保存用户名密码
            // Waits 1000 ms so the launcher stays visible before the login screen opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginActivity_.intentBuilder(LauncherActivity.this).start();
                    finish();
                }
            }, 1000);// 1s

        } else {//需要自动登录
            login(username, password);
        }

    }

    /**
     * @return 方法描述:获取版本号 返回值: int
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return 方法描述:获取版本名称 返回值: String
     */
    public static String getVersionName(Context context) {
        // Stays the empty string when the package lookup fails.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void checkVersion() {
        // The loading dialog is hidden in both callbacks before the flow continues.
        showLoading();
        String verName = getVersionName(this);
        Logger.info("versionName:" + verName);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // Sends fixed region, app and platform ids together with the installed version name; the
        // reply describes the latest published version.
        OkHttpRequest okHttpRequest = builder.url("http://api.schoolapp.example/v1/public/getLast")
                .addParams("region_id", "9999")
                .addParams("app_id", "2")
                .addParams("platform_id", "1")
                .addParams("version", verName)
                .build();
        okHttpRequest.execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
            @Override
            public void onSuccess(BaseModel<UpdateVersionModel> data) {
                handleVersionResponse(data);
            }

            @Override
            public void onFail(ws_ret results) {
                hideLoading();
                Logger.info("failed check version:" + results.getMsg());
                // A failed version check does not stop the launch; it goes straight on to
                // auto-login.
                autoLogin();
            }

            public void handleVersionResponse(BaseModel<UpdateVersionModel> ret) {
                hideLoading();
                Logger.info("success check version:" + ret.toString());
                handleVersion(ret.getData());
            }
        });
    }

    /**
     * 重写返回按钮点击事件
     */
    @Override
    public void onBackPressed() {

        // While the loading dialog is showing, back presses are ignored, so the user cannot leave
        // in the middle of a request; with no dialog ever created, back works normally.
        if (loadingDialog == null) {

            super.onBackPressed();
        } else if (!loadingDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    private void handleVersion(UpdateVersionModel data) {
        int currentVersion = getVersionCode(this);
        // Compares the server's number with versionCode, not versionName, and any difference
        // counts as an update. Example: server 12 and installed 12 goes to autoLogin; server 13
        // shows the dialog if the URL is usable.
        if (data.getNumber() == currentVersion) {
            autoLogin();
        } else {
            // An empty URL or one not starting with "http" is treated as no update.
            if (TextUtils.isEmpty(data.getUrl()) || !data.getUrl().startsWith("http")) {
                autoLogin();
                return;
            }
            // Only a mandatory value of 1 makes the update forced; any other value offers it as
            // optional.
            if (data.getMandatory() == 1) {
                showUpdateDialog(data.getUrl(), true, data.getVersion());
            } else {
                showUpdateDialog(data.getUrl(), false, data.getVersion());
            }
        }
    }

    private void showUpdateDialog(final String url, final boolean mandatory, String version) {
        final ConfirmDialog dialog = ConfirmDialog.create(this);
        dialog.setTitle(getString(R.string.app_name))
                .setMessage("发现新版本,版本号:" + version);
        // An optional update's cancel button continues the login; a forced update's button
        // dismisses the dialog and calls Utils.clearServiceContext instead, so login never starts.
        if (!mandatory) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    autoLogin();
                }
            });
        } else {
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Utils.clearServiceContext();
                }
            });
        }

        // The download always starts; only an optional update also goes on to login, so a forced
        // update keeps the user on this screen.
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                new UpdateDownloadTask(LauncherActivity.this, url, getString(R.string.app_name), mandatory).download();
                if (!mandatory) {
                    autoLogin();
                }
            }
        }).build();
        // Back and outside touches cannot close the dialog, so one of its buttons must be chosen.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);

        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void login(String username, String password) {
        // Stays shown through the success path and is hidden on each failure path or when push
        // registration ends.
        showLoading();
        OkHttpRequest.Builder builder = ApiRequest.post(this, "6/", "cloud/member/login").tag(this);
        OkHttpRequest request = builder
                .addParams("username", username)
                .addParams("password", password)
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .build();
        // Both onFail and onNoData drop the user on the login screen and close this one.
        request.execute(new NormalCallBack<BaseModel<User>>() {
            @Override
            public void onSuccess(BaseModel<User> data) {
                handleLoginResponse(data);
            }

            @Override
            public void onFail(ws_ret results) {
                hideLoading();
                ToastUtils.show(logoView, results.getMsg());
                LoginActivity_.intentBuilder(LauncherActivity.this).start();

                finish();
            }

            @Override
            public void onNoData(ws_ret results) {
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }

            public void handleLoginResponse(BaseModel<User> user) {
                // Only a non-null model saves the user and moves on to loadRelation.
                if (user != null) {
                    // Runs before loadRelation, which builds its request from Utils.getUser.
                    saveUser(user.getData());
                    loadRelation();
                }
            }
        });

    }

    private void loadRelation() {
        OkHttpRequest.Builder builder = ApiRequest.get(this, "6/", "cloud/index_relation_list")
                .tag(this);
        // user_type is always sent as 1; the kid comes from the user saved by the login step.
        builder.addParams("kid", String.valueOf(Utils.getUser(this).getKid()))
                .addParams("user_type", String.valueOf(1))
                .addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getCloudToken(this))
                .addHeader("k12code", "cloud");
        OkHttpRequest request = builder.build();
        request.execute(new NormalCallBack<BaseModel<RelationModel>>() {
            @Override
            public void onSuccess(BaseModel<RelationModel> data) {
                handleRelationResponse(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret results) {
                hideLoading();
                showMessage(logoView, results.getMsg());
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();

            }

            public void handleRelationResponse(BaseModel<RelationModel> ret) {
                // The relation cached under "Relation" (the key saveRelation writes) is matched
                // against the fresh list on both school_code and user_id. Example: cached ("A", 7)
                // and list [("A", 5), ("A", 7)] picks the second entry. No match opens the login
                // screen.
                RelationModel.RelationListEntity relation = (RelationModel.RelationListEntity) CacheUtils.readObject(LauncherActivity.this, "Relation");
                for (int i = 0; i < ret.getData().getList().size(); i++) {
                    if ((ret.getData().getList().get(i).getSchool_code().equals(relation.getSchool_code())) && (ret.getData().getList().get(i).getUser_id() == relation.getUser_id())) {
                        // Saved before loadSchoolIdentity because that request reads the relation
                        // through Utils.getRelation.
                        saveRelation(ret.getData().getList().get(i));
                        loadSchoolIdentity();
                        return;
                    }
                }
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }

            @Override
            public void onNoData(ws_ret results) {
                super.onNoData(results);
                showMessage(logoView, "没有找到该用户");
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }
        });

    }

    private void loadSchoolIdentity() {
        // Posts the user id and school code from the relation chosen in the previous step.
        OkHttpRequest.Builder builder = ApiRequest.post(this, "6/", "school/identity/login").tag(this);
        builder.addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))
                .addHeader("k12code", "cloud")
                .addParams("user_id", "" + Utils.getRelation(this).getUser_id())
                .addParams("school_code", Utils.getRelation(this).getSchool_code());
        OkHttpRequest request = builder.build();
        request.execute(new NormalCallBack<BaseModel<JsonObject>>() {
            @Override
            public void onSuccess(BaseModel<JsonObject> data) {
                handleIdentityResponse(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret results) {
                showMessage(logoView, results.getMsg());
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }

            public void handleIdentityResponse(BaseModel<JsonObject> ret) {

                try {
                    // The data is reparsed through its string form into org.json to read
                    // school_token; a missing key throws JSONException and leads to the login
                    // screen.
                    JSONObject jsonObject = new JSONObject(ret.getData().toString());
                    String schoolToken = jsonObject.getString("school_token");
                    RelationModel.RelationListEntity relationListEntity = Utils.getRelation(LauncherActivity.this);
                    // The token is stored on the relation and saved again before loadSchoolToken
                    // runs.
                    relationListEntity.setSchool_token(schoolToken);
                    Utils.saveRelation(LauncherActivity.this, relationListEntity);
                    loadSchoolToken();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(logoView, "解析SchoolToken失败,请重试");
                    hideLoading();
                    LoginActivity_.intentBuilder(LauncherActivity.this).start();
                    finish();
                }


            }

            @Override
            public void onNoData(ws_ret results) {
                super.onNoData(results);
                showMessage(logoView, results.getMsg());
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }
        });

    }

    private void loadSchoolToken() {
        // From this call on, k12code carries the school code instead of "cloud".
        OkHttpRequest.Builder builder = ApiRequest.get(this, "6/", "school_public/login_app")
                .tag(this);
        builder.addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))

                .addHeader("k12code", Utils.getRelation(this).getSchool_code());
        OkHttpRequest request = builder.build();
        request.execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> data) {
                handleTokenResponse(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onFail(ws_ret results) {
                showMessage(logoView, results.getMsg());
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }

            // The response body is not used; success alone moves on to loadUserInfo.
            public void handleTokenResponse(BaseModel<Object> ret) {
                loadUserInfo();
            }

            @Override
            public void onNoData(ws_ret results) {
                super.onNoData(results);
                showMessage(logoView, results.getMsg());
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }
        });

    }

    private void loadUserInfo() {
        OkHttpRequest.Builder builder = ApiRequest.get(this, "6/", "school_public/my_info")
                .tag(this);
        builder.addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code());
        OkHttpRequest request = builder.build();
        request.execute(new NormalCallBack<BaseModel<UserInfo>>() {
            @Override
            public void onSuccess(BaseModel<UserInfo> data) {
                handleUserInfoResponse(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onFail(ws_ret results) {
                showMessage(logoView, results.getMsg());
                hideLoading();
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }

            // Saves the user info, syncs cookies through Utils, then registers for push, in that
            // order.
            public void handleUserInfoResponse(BaseModel<UserInfo> ret) {
                Logger.debug(ret.toString());
                saveUserInfo(ret.getData());
                initUtils();//用户信息获取成功后
                registerJPush();

            }

            @Override
            public void onNoData(ws_ret results) {
                super.onNoData(results);

                showMessage(logoView, results.getMsg());
                LoginActivity_.intentBuilder(LauncherActivity.this).start();
                finish();
            }
        });

    }

    private void initUtils() {
        Utils.syncCookies(this);
    }

    private void saveRelation(RelationModel.RelationListEntity relation) {

        CacheUtils.saveObject(this, "Relation", relation);
        K12Application.getInstance().setRelation(relation);
    }

    private void saveUser(User user) {
        CacheUtils.saveObject(LauncherActivity.this, "Login_Info", user);
        K12Application.getInstance().setLoginUser(user);
    }

    private void saveUserInfo(UserInfo userInfo) {
        CacheUtils.saveObject(LauncherActivity.this, "User_Info", userInfo);
        K12Application.getInstance().setUserInfo(userInfo);
    }

    private void registerJPush() {
        // An empty registration id skips registration and opens IndexActivity directly, without
        // enterHome, so neither Utils.startPush nor push routing runs on that path.
        String registrationId = SettingsPrefs.getInstance(this).getRegistrationId();
        Logger.debug("JPush regidter id: " + registrationId);
        if (!TextUtils.isEmpty(registrationId)) {

            OkHttpRequest.Builder builder = ApiRequest.create(this, "13/", "school_public/reg_jpush")
                    .addHeader("k12av", "1.1")
                    .addParams("registration_id", registrationId)
                    .addParams("platform", "1")
                    .addParams("type", Utils.getPushChannelCode(SettingsPrefs.getInstance(this).getPushType()));
            OkHttpRequest request = builder.build();
            request.execute(new NormalCallBack<BaseModel<Object>>() {

                @Override
                public void onSuccess(BaseModel<Object> data) {
                    handlePushResponse(data);
                }

                // The loading dialog shown since login is hidden here, after any outcome of this
                // request.
                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();

                }

                // A registration failure also sends the user back to the login screen.
                @Override
                public void onFail(ws_ret results) {
                    LoginActivity_.intentBuilder(LauncherActivity.this).start();
                    finish();
                }

                // A reply with no data still counts as success and enters the home screen.
                @Override
                public void onNoData(ws_ret results) {
                    enterHome();
                }

                public void handlePushResponse(BaseModel<Object> ret) {
                    enterHome();
                }



            });

        } else {
            hideLoading();
            IndexActivity_.intentBuilder(this).start();
            finish();
        }
    }

    private void enterHome() {
        // Starts push first, then routes: a normal launch with a push bundle goes to
        // handleJPushBundle, a push-scheme launch to handleJPushIntent, and anything else to
        // IndexActivity.
        Utils.startPush(this);
        if(!isPushLaunch){
            if (pushBundle != null) {
                handleJPushBundle(pushBundle);
            } else {
                IndexActivity_.intentBuilder(this).start();
            }
        } else {
            handleJPushIntent();
        }
        finish();

    }

    private void enterLogin() {
        // Clears the cached user; when the index screen is on top, all activities are finished and
        // the cache is cleared through the application context.
        Utils.clearUserCache(this);
        if (Utils.isIndexActivityOnTop()) {
            if (this != null) {
                AppManager.getInstance().finishAllActivity(this);
                CacheUtils.clear(getApplicationContext());
            }
        } else {
            CacheUtils.clear(this);
        }
        // Starts the login screen as a new task.
        LoginActivity_.intentBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    private void handleJPushIntent() {

        // The jpush parameter picks the target; a missing one becomes -1 and takes the default
        // branch. Example: "jpush=2&id=15" opens JiaXiaoDetailsActivity_ with id 15.
        String jpush = getIntent().getData().getQueryParameter("jpush");
        final int jpushType = TextUtils.isEmpty(jpush) ? -1 : Integer.valueOf(jpush);
        // Slot 0 holds IndexActivity_ when it is not on top, otherwise an empty Intent that is
        // never started; slot 1 receives the detail screen.
        Intent[] intents = new Intent[2];
        if (!Utils.isIndexActivityOnTop()) {
            intents[0] = new Intent(this, IndexActivity_.class);
        } else {
            intents[0] = new Intent();
        }
        // Type 0 means log out and go to the login screen, with no detail screen.
        if (jpushType == 0) { //如果跳转到登录页面

            enterLogin();
        } else {
            switch (jpushType) {
                case 1: //校内详情
                    // Integer.valueOf throws NumberFormatException when id is missing or not a
                    // number.
                    int id_1 = Integer.valueOf(getIntent().getData().getQueryParameter("id"));
                    Intent activity_1 = new Intent(this, XiaoNeiDetailsActivity_.class);
                    activity_1.putExtra("id", id_1);
                    intents[1] = activity_1;
                    break;
                case 2: //家校详情
                    int id_2 = Integer.valueOf(getIntent().getData().getQueryParameter("id"));
                    Intent activity_2 = new Intent(this, JiaXiaoDetailsActivity_.class);
                    activity_2.putExtra("id", id_2);
                    intents[1] = activity_2;
                    break;
                case 3: //互动详情
                    String url_3 = getIntent().getData().getQueryParameter("url");
                    Intent activity_3 = new Intent(this, HudongDetailActivity_.class);
                    activity_3.putExtra("url", url_3);
                    intents[1] = activity_3;
                    break;
                case 4:
                    String url_4 = getIntent().getData().getQueryParameter("url");
                    Intent activity_4 = new Intent(this, KaoshiActivity_.class);
                    activity_4.putExtra("url", url_4);
                    intents[1] = activity_4;
                    break;
                case 5: //练习
                    String exercise_id_5 = getIntent().getData().getQueryParameter("exercise_id");
                    int state_5 = Integer.valueOf(getIntent().getData().getQueryParameter("state"));
                    Intent activity_5 = new Intent(this, LianxiListActivity_.class);
                    activity_5.putExtra("exercise_id", exercise_id_5);
                    activity_5.putExtra("state", state_5);
                    // The exercise list is always opened with an empty class_id.
                    activity_5.putExtra("class_id", "");
                    intents[1] = activity_5;
                    break;
                case 6: //请假

                    // A parse failure here shows a message and returns without starting any
                    // screen.
                    try {
                        Intent activity_6 = new Intent(this, StudentQingJiaListActivity_.class);
                        activity_6.putExtra("type", 1);
                        // The title is the class name followed by a fixed suffix; type 1 and
                        // permission 4 are fixed values.
                        activity_6.putExtra("title", getIntent().getData().getQueryParameter("class_name") + "请假学生");
                        activity_6.putExtra("id", Integer.valueOf(getIntent().getData().getQueryParameter("class_id")));
                        activity_6.putExtra("permission", 4);
                        intents[1] = activity_6;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage(logoView, "参数解析出错");
                        return;
                    }
                    break;
                default:
                    // An unknown type opens only the index screen, and only if it is not already
                    // on top.
                    if (!Utils.isIndexActivityOnTop()) {
                        startActivity(intents[0]);
                    }
                    return;
            }
            // startActivities stacks index below the detail screen so back returns to index; when
            // index is already on top, only the detail screen is started.
            if (!Utils.isIndexActivityOnTop()) {

                startActivities(intents);
            } else {

                this.startActivity(intents[1]);
            }

        }
    }

    private void handleJPushBundle(Bundle bundle) {

        // getInt returns 0 for a missing key; this method has no type-0 login branch, so 0 falls
        // through to default.
        final int jpushType = bundle.getInt("jpush");
        Intent[] intents = new Intent[2];
        if (!Utils.isIndexActivityOnTop()) {
            intents[0] = new Intent(this, IndexActivity_.class);
        } else {
            intents[0] = new Intent();
        }
        switch (jpushType) {
            case 1: //校内详情
                int id_1 = bundle.getInt("id");
                Intent activity_1 = new Intent(this, XiaoNeiDetailsActivity_.class);
                activity_1.putExtra("id", id_1);
                intents[1] = activity_1;
                break;
            case 2: //家校详情
                int id_2 = bundle.getInt("id");
                Intent activity_2 = new Intent(this, JiaXiaoDetailsActivity_.class);
                activity_2.putExtra("id", id_2);
                intents[1] = activity_2;
                break;
            case 3: //互动详情
                String url_3 = bundle.getString("url");
                Intent activity_3 = new Intent(this, HudongDetailActivity_.class);
                activity_3.putExtra("url", url_3);
                intents[1] = activity_3;
                break;
            case 4:
                String url_4 = bundle.getString("url");
                Intent activity_4 = new Intent(this, KaoshiActivity_.class);
                activity_4.putExtra("url", url_4);
                intents[1] = activity_4;
                break;
            case 5: //练习
                String exercise_id_5 = bundle.getString("exercise_id");
                int state_5 = bundle.getInt("state");
                Intent activity_5 = new Intent(this, LianxiListActivity_.class);
                activity_5.putExtra("exercise_id", exercise_id_5);
                activity_5.putExtra("state", state_5);
                activity_5.putExtra("class_id", "");
                intents[1] = activity_5;
                break;
            case 6: //请假

                Intent activity_6 = new Intent(this, StudentQingJiaListActivity_.class);
                activity_6.putExtra("type", 1);
                activity_6.putExtra("title", bundle.getString("class_name") + "请假学生");
                // class_id is read here as an int, whereas the push-intent path parses it from a
                // string.
                activity_6.putExtra("id", bundle.getInt("class_id"));
                activity_6.putExtra("permission", 4);
                intents[1] = activity_6;
                break;
            default:
                if (!Utils.isIndexActivityOnTop()) {
                    startActivity(intents[0]);
                }
                return;
        }
        if (!Utils.isIndexActivityOnTop()) {
            startActivities(intents);

        } else {
            this.startActivity(intents[1]);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 104 matches the permission request made in start.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkVersion();
            } else {
                // A denial still continues to autoLogin but skips the version check; duration 0 is
                // the short toast length.
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", 0);
                autoLogin();
            }
        }

        // The parent is called after this activity has handled the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(final String text, final int duration) {
        Toast.makeText(this, text, duration).show();
    }

}

package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.AccountSafeActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangeEmailActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangePasswdActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangePhoneActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginOutActivity_;
import cn.alvarel.alvarel2bv3.activity.PersonInfoActivity_;
import cn.alvarel.alvarel2bv3.activity.SetSystemActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.service.ApkDownLoadService;
import cn.alvarel.alvarel2bv3.utils.Utils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The update offered at the start, the profile and its avatar, account safety (password, phone,
 * e-mail), settings and logout (also when logged out elsewhere), and push notifications.
 */
public class AccountTest extends AppTestCase {

    private static final byte[] APK = "PK\u0003\u0004 K12 2.0".getBytes();

    // ---------------------------------------------------------------- the screens

    @Test
    public void startOffersMandatoryUpdateThatDownloadsWithProgress() throws Exception {
        publishVersion(true);
        Robolectric.buildActivity(LauncherActivity_.class).setup();
        AlertDialog dialog = updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent install = installer();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertArrayEquals(APK, read(install.getData()));
    }

    @Test
    public void profileShowsTheTeacherAndANewAvatarIsUploadedSavedAndShown() throws Exception {
        installGallery();
        IndexActivity_ home = loginToHome();
        home.findViewById(R.id.index_right_lt_person_info).performClick();
        final PersonInfoActivity_ info = next(PersonInfoActivity_.class);
        StringBuilder groups = new StringBuilder();
        for (JsonElement group : teacher().getAsJsonArray("groups")) {
            groups.append(groups.length() > 0 ? "、" : "").append(group.getAsJsonObject().get("group_name").getAsString());
        }
        waitUntil("the profile", textIs(info, R.id.person_info_job, groups.toString()));
        assertEquals("张老师", text(info, R.id.person_info_name));
        assertEquals("1001", text(info, R.id.person_info_kid));
        assertEquals("13800000001", text(info, R.id.person_info_phone));
        assertEquals("zhang@school.example", text(info, R.id.person_info_email));

        info.findViewById(R.id.person_info_icon_root).performClick();
        PhotoPickerActivity_ picker = next(PhotoPickerActivity_.class);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.photo_picker_rv);
        layout(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_photo).performClick();
        picker.findViewById(R.id.topbar_right_icon).performClick();
        returnResult(info, picker);

        waitUntil("the saved avatar", toastIs("修改头像成功"));
        String avatar = teacher().get("avatar").getAsString();
        assertTrue(avatar.startsWith("files/") && avatar.endsWith(".jpg"));
        assertTrue(info.findViewById(R.id.person_info_icon).isClickable());
        assertEquals(avatar, Utils.getUserInfo(home).getDetails().getAvatar());
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) home.findViewById(R.id.index_right_lt_avatar))
                .getController().toString().contains(avatar));

        info.findViewById(R.id.person_info_icon).performClick();
        PhotoPagerActivity_ pager = next(PhotoPagerActivity_.class);
        assertEquals(avatar, pager.getIntent().getStringArrayListExtra("files").get(0));
    }

    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() {
        AccountSafeActivity_ safe = openAccountSafe(loginToHome());
        safe.findViewById(R.id.account_safe_passwd_lt).performClick();
        ChangePasswdActivity_ change = next(ChangePasswdActivity_.class);
        typePasswords(change, PASSWORD, "newpass8", "newpass8");
        AlertDialog done = dialog("修改密码成功");
        assertEquals("newpass8", account().get("password").getAsString());

        tap(done, AlertDialog.BUTTON_POSITIVE);
        LoginActivity_ login = next(LoginActivity_.class);
        logIn(login, USER, "newpass8");
        next(IndexActivity_.class);
    }

    @Test
    public void phoneAndEmailChangeWithTheCodesTheServerSent() {
        IndexActivity_ home = loginToHome();
        AccountSafeActivity_ safe = openAccountSafe(home);
        safe.findViewById(R.id.account_safe_phone_lt).performClick();
        ChangePhoneActivity_ phone = next(ChangePhoneActivity_.class);
        passStepOne(phone, R.id.change_phone_value, R.id.change_phone_ok, R.id.change_phone_tip, "手机号");
        setText(phone, R.id.change_phone_value, "13912345678");
        phone.findViewById(R.id.change_passwd_count).performClick();
        setText(phone, R.id.change_phone_code, code("sms", "13912345678"));
        phone.findViewById(R.id.change_phone_ok).performClick();
        tap(dialog("修改手机号成功"), AlertDialog.BUTTON_POSITIVE);
        returnResult(safe, phone);
        assertEquals("13912345678", text(safe, R.id.account_safe_phone_tv));
        assertEquals("13912345678", account().get("mobile").getAsString());

        safe.findViewById(R.id.account_safe_email_lt).performClick();
        ChangeEmailActivity_ email = next(ChangeEmailActivity_.class);
        passStepOne(email, R.id.change_email_value, R.id.change_email_ok, R.id.change_email_tip, "邮箱");
        setText(email, R.id.change_email_value, "zhang.new@school.example");
        email.findViewById(R.id.change_passwd_count).performClick();
        setText(email, R.id.change_email_code, code("mail", "zhang.new@school.example"));
        email.findViewById(R.id.change_email_ok).performClick();
        tap(dialog("修改邮箱成功"), AlertDialog.BUTTON_POSITIVE);
        returnResult(safe, email);
        assertEquals("zhang.new@school.example", text(safe, R.id.account_safe_email_tv));
        assertEquals("zhang.new@school.example", account().get("email").getAsString());

        home.findViewById(R.id.index_right_lt_person_info).performClick();
        PersonInfoActivity_ info = next(PersonInfoActivity_.class);
        waitUntil("the profile", textIs(info, R.id.person_info_phone, "13912345678"));
        assertEquals("zhang.new@school.example", text(info, R.id.person_info_email));
    }

    @Test
    public void settingsShowVersionClearCacheUpdateInTheBackgroundAndLogOut() throws Exception {
        IndexActivity_ home = loginToHome();
        home.findViewById(R.id.index_right_lt_system).performClick();
        SetSystemActivity_ settings = next(SetSystemActivity_.class);
        assertEquals("系统设置", text(settings, R.id.topbar_center_title));
        assertEquals("当前版本V1.0", text(settings, R.id.ic_app_version));

        File cached = new File(settings.getCacheDir(), "compress/avatar.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        settings.findViewById(R.id.clear_cache_btn).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        publishVersion(false);
        settings.findViewById(R.id.update_btn).performClick();
        AlertDialog update = updateDialog();
        assertEquals("取消", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        tap(update, AlertDialog.BUTTON_POSITIVE);
        Intent download;
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!download.getComponent().getClassName().equals(ApkDownLoadService.class.getName()));
        Robolectric.buildIntentService(ApkDownLoadService.class, download).handleIntent();
        assertArrayEquals(APK, read(installer().getData()));

        assertTrue(server.state().pushRegistration("501") != null);
        settings.findViewById(R.id.login_out_btn).performClick();
        tap(dialog(null), AlertDialog.BUTTON_POSITIVE);
        next(LoginActivity_.class);
        assertNull(server.state().pushRegistration("501"));
        Robolectric.buildActivity(LauncherActivity_.class).setup();
        tap(updateDialog(), AlertDialog.BUTTON_NEGATIVE);
        next(LoginActivity_.class);
    }

    @Test
    public void passwordChangedElsewhereLeadsThroughLoginOutToLogin() throws Exception {
        IndexActivity_ home = loginToHome();
        otherDeviceChangesPassword("elsewhere9");
        home.findViewById(R.id.index_right_lt_person_info).performClick();
        next(PersonInfoActivity_.class);
        LoginOutActivity_ out = next(LoginOutActivity_.class);
        assertTrue(texts(out).contains("您的账号已在其他地方登录或修改了密码,请重新登录"));
        out.findViewById(R.id.exit_login_ok).performClick();
        LoginActivity_ login = next(LoginActivity_.class);
        logIn(login, USER, "elsewhere9");
        next(IndexActivity_.class);
    }

    @Test
    public void pushedMessagesBecomeNotificationsThatOpenTheScreenOfTheirType() {
        IndexActivity_ home = loginToHome();
        Intent jpush = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(home.getPackageName());
        jpush.putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
        jpush.putExtra(JPushInterface.EXTRA_TITLE, "家校公告");
        jpush.putExtra(JPushInterface.EXTRA_MESSAGE, "明天开家长会");
        jpush.putExtra(JPushInterface.EXTRA_EXTRA, "{\"jpush\":2,\"id\":7}");
        home.sendBroadcast(jpush);
        Notification notice = notification("明天开家长会");
        assertEquals("家校公告", shadowOf(notice).getContentTitle().toString());
        Intent opened = open(notice, JiaXiaoDetailsActivity_.class);
        assertEquals(7, opened.getIntExtra("id", 0));

        MiPushMessage message = new MiPushMessage();
        message.setMessageId("x1");
        message.setTitle("校内通知");
        message.setContent("周五大扫除");
        message.setPassThrough(1);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("jpush", "1");
        extra.put("id", "3");
        message.setExtra(extra);
        home.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(home.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        opened = open(notification("周五大扫除"), XiaoNeiDetailsActivity_.class);
        assertEquals(3, opened.getIntExtra("id", 0));

        View pushSwitch = home.findViewById(R.id.push_switchbtn);
        pushSwitch.performClick();
        assertTrue(SettingsPrefs.isPushOff());
        assertTrue(JPushInterface.isPushStopped(home));
        pushSwitch.performClick();
        assertFalse(SettingsPrefs.isPushOff());
        assertFalse(JPushInterface.isPushStopped(home));
    }

    // ---------------------------------------------------------------- rules and refusals

    @Test
    public void passwordChangeRefusesEmptyMismatchedWrongAndOverlongPasswords() {
        ChangePasswdActivity_ change = openChangePassword();
        int before = server.requestCount();
        typePasswords(change, "", "newpass8", "newpass8");
        assertEquals("原密码不能为空", text(change, R.id.change_passwd_error));
        typePasswords(change, PASSWORD, "newpass8", "");
        assertEquals("确认密码不能为空", text(change, R.id.change_passwd_error));
        typePasswords(change, PASSWORD, "newpass8", "newpass9");
        assertEquals("两次新密码输入不一致", text(change, R.id.change_passwd_error));
        assertEquals(before, server.requestCount());

        typePasswords(change, "wrong", "newpass8", "newpass8");
        waitUntil("the refusal", textIs(change, R.id.change_passwd_error, "原密码错误"));
        typePasswords(change, PASSWORD, "abcdefghij0123456789x", "abcdefghij0123456789x");
        waitUntil("the refusal", textIs(change, R.id.change_passwd_error, "新密码长度应为6-20位"));
        assertEquals(PASSWORD, account().get("password").getAsString());
    }

    @Test
    public void phoneChangeRefusesWrongPasswordBadNumberAndWrongCode() {
        AccountSafeActivity_ safe = openAccountSafe(loginToHome());
        safe.findViewById(R.id.account_safe_phone_lt).performClick();
        ChangePhoneActivity_ phone = next(ChangePhoneActivity_.class);
        setText(phone, R.id.change_phone_value, "wrong");
        phone.findViewById(R.id.change_phone_ok).performClick();
        waitUntil("the refusal", textIs(phone, R.id.change_phone_error, "密码错误"));
        passStepOne(phone, R.id.change_phone_value, R.id.change_phone_ok, R.id.change_phone_tip, "手机号");

        setText(phone, R.id.change_phone_value, "1391234");
        phone.findViewById(R.id.change_passwd_count).performClick();
        waitUntil("the refusal", textIs(phone, R.id.change_phone_error, "手机号格式不正确"));
        setText(phone, R.id.change_phone_value, "13912345678");
        phone.findViewById(R.id.change_passwd_count).performClick();
        String code = code("sms", "13912345678");
        waitUntil("the code sent", textIs(phone, R.id.change_phone_error, "如果您长时间没有收到验证码，您可以重新发送"));
        setText(phone, R.id.change_phone_code, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.change_phone_ok).performClick();
        waitUntil("the refusal", textIs(phone, R.id.change_phone_error, "验证码错误"));
        assertEquals("13800000001", account().get("mobile").getAsString());
    }

    @Test
    public void settingsSayWhenThereIsNoNewerVersion() {
        loginToHome().findViewById(R.id.index_right_lt_system).performClick();
        next(SetSystemActivity_.class).findViewById(R.id.update_btn).performClick();
        waitUntil("the answer", toastIs("没有版本可更新"));
    }

    // ---------------------------------------------------------------- helpers

    /** The school publishes version 2.0 of the app: the apk is uploaded and the version points at it. */
    private void publishVersion(boolean mandatory) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "k12-2.0.apk", RequestBody.create(MediaType.parse("application/octet-stream"), APK))
                    .build();
            String url = call(new Request.Builder().url(server.url() + "/upload").post(body).build())
                    .getAsJsonObject("data").get("url").getAsString();
            JsonObject version = server.state().data().getAsJsonObject("version");
            version.addProperty("number", 2);
            version.addProperty("version", "2.0");
            version.addProperty("url", server.url() + "/" + url);
            version.addProperty("mandatory", mandatory ? 1 : 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another device logs in with the saved password and changes it. */
    private void otherDeviceChangesPassword(String newPassword) throws Exception {
        String token = call(new Request.Builder().url(server.url() + "/cloud/member/login").post(new FormBody.Builder()
                .add("username", USER).add("password", PASSWORD).build()).build())
                .getAsJsonObject("data").get("token").getAsString();
        JsonObject answer = call(new Request.Builder().url(server.url() + "/cloud/edit_password_new").header("k12token", token)
                .post(new FormBody.Builder().add("old_password", PASSWORD).add("new_password", newPassword).build()).build());
        assertEquals(200, answer.get("status").getAsInt());
    }

    private static JsonObject call(Request request) throws Exception {
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private AlertDialog updateDialog() {
        return dialog("发现新版本,版本号:2.0");
    }

    /** The latest dialog that is not a loading dialog, once it shows (with this message, when one is given). */
    private AlertDialog dialog(final String message) {
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil("the dialog " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
                    return false;
                }
                found[0] = dialog;
                return message == null || message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return found[0];
    }

    /** The installer the app opened for the downloaded apk. */
    private Intent installer() {
        return started(new Matcher() {
            @Override
            public boolean matches(Intent intent) {
                return Intent.ACTION_VIEW.equals(intent.getAction())
                        && "application/vnd.android.package-archive".equals(intent.getType());
            }
        });
    }

    private interface Matcher {
        boolean matches(Intent intent);
    }

    /** The next started screen that matches, without creating it; others started before it are skipped. */
    private Intent started(final Matcher matcher) {
        final Intent[] found = new Intent[1];
        waitUntil("a started screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (matcher.matches(intent)) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The bytes of the file the installer got (FileProvider's external-path root is the external storage). */
    private static byte[] read(Uri uri) throws Exception {
        assertEquals("cn.alvarel.alvarel2bv3.fileprovider", uri.getAuthority());
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                uri.getPath().substring("/external/".length())).toPath());
    }

    private Notification notification(final String content) {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        waitUntil("the notification " + content, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Notification notification : shadowOf(manager).getAllNotifications()) {
                    if (content.equals(String.valueOf(shadowOf(notification).getContentText()))) {
                        found[0] = notification;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps the notification: the launcher it opens routes to the screen of the push's type. */
    private Intent open(Notification notification, final Class<? extends Activity> screen) {
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("push", launch.getScheme());
        Robolectric.buildActivity(LauncherActivity_.class, launch).setup();
        return started(new Matcher() {
            @Override
            public boolean matches(Intent intent) {
                return intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
            }
        });
    }

    private AccountSafeActivity_ openAccountSafe(IndexActivity_ home) {
        home.findViewById(R.id.index_right_lt_account).performClick();
        return next(AccountSafeActivity_.class);
    }

    private ChangePasswdActivity_ openChangePassword() {
        AccountSafeActivity_ safe = openAccountSafe(loginToHome());
        safe.findViewById(R.id.account_safe_passwd_lt).performClick();
        return next(ChangePasswdActivity_.class);
    }

    private static void typePasswords(Activity change, String old, String password, String again) {
        setText(change, R.id.change_passwd_passwd, old);
        setText(change, R.id.change_passwd_newpasswd, password);
        setText(change, R.id.change_passwd_newpasswdagain, again);
        change.findViewById(R.id.change_passwd_ok).performClick();
    }

    /** Step one of the phone and e-mail screens: the password, then the screen asks for the new value. */
    private void passStepOne(Activity screen, int value, int ok, int tip, String next) {
        setText(screen, value, PASSWORD);
        screen.findViewById(ok).performClick();
        waitUntil("step two", textIs(screen, tip, next));
    }

    /** The code the server sent (read off the phone or the mailbox). */
    private String code(final String type, final String target) {
        final String[] found = new String[1];
        waitUntil("the " + type + " code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonElement element : server.state().array("vcodes")) {
                    JsonObject code = element.getAsJsonObject();
                    if (code.get("type").getAsString().equals(type) && code.get("target").getAsString().equals(target)) {
                        found[0] = code.get("code").getAsString();
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void logIn(LoginActivity_ login, String user, String password) {
        setText(login, R.id.login_username_edit, user);
        setText(login, R.id.login_password_edit, password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    private JsonObject account() {
        return server.state().array("accounts").get(0).getAsJsonObject();
    }

    private JsonObject teacher() {
        return server.state().array("teachers").get(0).getAsJsonObject();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** One photo on the device, found by the picker through MediaStore. */
    private static void installGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_1.jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Gallery.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The device's image store, holding one photo. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, "1", "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

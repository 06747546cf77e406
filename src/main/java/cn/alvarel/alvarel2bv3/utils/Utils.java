/*
 * Gathers static Android helpers for a school app: unit and screen conversion, cached login state,
 * avatar and URL building, time and label formatting, file upload, logout, image rotation and
 * hashing. The user, user-info and relation getters read the application singleton first and fall
 * back to CacheUtils, and the save methods write to both. Cookie syncing, path building and
 * preview URLs depend on those getters. Uploads start on a worker thread and report through
 * onUploadResult, which updates the shared list under a lock on Utils.class. When every item is
 * flagged as handled, checkAllUploaded posts UploadCallback.onComplete once to the main thread.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.jiang.com.library.utils.HttpUtils;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.AppManager;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.compress.ImageCompressor;
import cn.alvarel.alvarel2bv3.compress.OnCompressListener;
import cn.alvarel.alvarel2bv3.db.DatabaseHelper;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.pu.utils.Target;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.UploadFileModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.WebSocketService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and no instance state, so every method is called on the class itself.
 */
public class Utils {

    /**
     * Converts density-independent pixels to physical pixels using the display density.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.0, 10.3 dp gives 21.1 and so 21, while 10.2 dp gives 20.9 and so 20.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Like dipToPx, but it uses scaledDensity, which also includes the user's font-size setting,
     * so text sizes follow that setting.
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Reads the default display's metrics into a fresh DisplayMetrics, so the width is in pixels
     * for the current orientation.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 得到手机屏幕的高度
     */
    public static int getScreenHeight(Activity context) {
        // Same approach as getScreenWidth, returning the pixel height for the current orientation.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Lazily loads the logged-in user. The application singleton acts as an in-memory cache in
     * front of the CacheUtils entry "Login_Info".
     */
    public static User getUser(Context context) {
        User user;
        // If the cache entry is also missing, null is stored back, so the next call tries
        // CacheUtils again and the caller receives null.
        if (K12Application.getInstance().getLoginUser() == null) {
            user = (User) CacheUtils.readObject(context,
                    "Login_Info");
            K12Application.getInstance().setLoginUser(user);
        } else {
            user = K12Application.getInstance().getLoginUser();
        }
        return user;
    }

    /**
     * Writes to persistent cache first and then to the singleton, so getUser returns the new model
     * at once without reading the cache again.
     */
    public static void saveUser(Context context, User model) {
        CacheUtils.saveObject(context, "Login_Info", model);
        K12Application.getInstance().setLoginUser(model);
    }

    /**
     * Keeps the "User_Info" cache entry and the singleton in step, in the same order as saveUser.
     */
    public static void saveUserInfo(Context context, UserInfo model) {
        CacheUtils.saveObject(context, "User_Info", model);
        K12Application.getInstance().setUserInfo(model);
    }

    /**
     * Same lazy pattern as getUser, using the "User_Info" key. A null result is not cached, so
     * later calls read CacheUtils again.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfo userInfo;
        if (K12Application.getInstance().getUserInfo() == null) {
            userInfo = (UserInfo) CacheUtils.readObject(context,
                    "User_Info");
            K12Application.getInstance().setUserInfo(userInfo);
        } else {
            userInfo = K12Application.getInstance().getUserInfo();
        }
        return userInfo;
    }

    /**
     * Rebuilds the WebView cookie store for the school site. getUserInfo and getRelation must both
     * return non-null objects, or the getter chains on them throw NullPointerException.
     */
    public static void syncCookies(Context context) {
        // createInstance must run before CookieSyncManager.getInstance is used below; without it
        // the later sync calls have no instance to use.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        // Every existing cookie is dropped, so only the three values set below remain for the site
        // afterwards.
        cookieManager.removeAllCookie();
        // The school code comes from the cached user info, while the token on the next setCookie
        // comes from the cached relation. These are two different cached objects.
        cookieManager.setCookie("http://b.edu-cloud.example/", "k12code=" + Utils.getUserInfo(context).getSchool_code());
        CookieSyncManager.getInstance().sync();
        // Each setCookie is followed by sync, so the store is flushed after every value rather
        // than once at the end.
        cookieManager.setCookie("http://b.edu-cloud.example/", "k12token=" + Utils.getRelation(context).getSchool_token());
        CookieSyncManager.getInstance().sync();
        // A fixed version cookie is set alongside the two per-user values.
        cookieManager.setCookie("http://b.edu-cloud.example/", "k12version=v2");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Stores the selected relation entity under the "Relation" key and in the singleton;
     * buildUploadPath and syncCookies read it back through getRelation.
     */
    public static void saveRelation(Context context, RelationModel.RelationListEntity model) {
        CacheUtils.saveObject(context, "Relation", model);
        K12Application.getInstance().setRelation(model);
    }

    /**
     * Lazy lookup with the same fallback rules as getUser, keyed by "Relation".
     */
    public static RelationModel.RelationListEntity getRelation(Context context) {
        RelationModel.RelationListEntity entity;
        if (K12Application.getInstance().getRelation() == null) {
            entity = (RelationModel.RelationListEntity) CacheUtils.readObject(context, "Relation");
            K12Application.getInstance().setRelation(entity);
        } else {
            entity = K12Application.getInstance().getRelation();
        }
        return entity;
    }

    /**
     * Returns an empty string rather than null when no client id was ever stored.
     */
    public static String getClientId(Context context) {
        return CacheUtils.getString(context, "client_id", "");
    }

    /**
     * Shows either a remote avatar or a round letter badge, and always applies circular rounding
     * to the view's hierarchy first.
     */
    public static void setAvatar(Context context, String name, String sex, SimpleDraweeView image, String avatarUrl) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        image.getHierarchy().setRoundingParams(roundingParams);
        // With no URL the view gets a generated drawable instead of an image request.
        if (TextUtils.isEmpty(avatarUrl)) {
            if (TextUtils.isEmpty(name)) {
                name = " ";
            }
            // Only the exact string "0" selects the girl color; null, "1" or any other value
            // selects the other color.
            int color = "0".equals(sex) ? context.getResources().getColor(R.color.grade_color_girl) : context.getResources().getColor(R.color.grade_color_man);
            // An empty or null name was replaced by a single space just above, so substring(0, 1)
            // always has a character to take. The badge shows the first character in white at 21
            // dp.
            Drawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(dipToPx(context, 21)).endConfig().buildRound(name.substring(0, 1), color);
            image.setImageDrawable(drawable);
        } else {
            // Relative avatar paths are turned into full image URLs through getImageUrl before
            // parsing.
            image.setImageURI(Uri.parse(getImageUrl(context, avatarUrl)));
        }
    }

    /**
     * Same as setAvatar except the badge font size comes from textSize, which is treated as dp and
     * converted with dipToPx.
     */
    public static void setAvatarWithSize(Context context, String name, String sex, SimpleDraweeView image, String avatarUrl, int textSize) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        image.getHierarchy().setRoundingParams(roundingParams);
        if (TextUtils.isEmpty(avatarUrl)) {
            if (TextUtils.isEmpty(name)) {
                name = " ";
            }
            int color = "0".equals(sex) ? context.getResources().getColor(R.color.grade_color_girl) : context.getResources().getColor(R.color.grade_color_man);
            // For example, a textSize of 14 at density 3.0 gives a 42-pixel font.
            Drawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(dipToPx(context, textSize)).endConfig().buildRound(name.substring(0, 1), color);
            image.setImageDrawable(drawable);
        } else {
            image.setImageURI(Uri.parse(getImageUrl(context, avatarUrl)));
        }
    }

    /**
     * Builds the same letter badge as setAvatar without touching a view, for callers that need a
     * bare Drawable.
     */
    public static Drawable createAvatarDrawable(Context context, String name, String sex) {
        if (TextUtils.isEmpty(name)) {
            name = " ";
        }
        int color = "0".equals(sex) ? context.getResources().getColor(R.color.grade_color_girl) : context.getResources().getColor(R.color.grade_color_man);
        Drawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(dipToPx(context, 21)).endConfig().buildRound(name.substring(0, 1), color);
        return drawable;
    }

    /**
     * Expects a timestamp in seconds and multiplies it by 1000 for Date, which takes milliseconds.
     * A millisecond value passed here would be multiplied again.
     */
    public static String formatDateTime(long timeStamp) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // SimpleDateFormat is created per call, so concurrent callers never share a formatter
        // instance.
        String result = formater.format(new Date(timeStamp * 1000));
        return result;
    }

    /**
     * Same seconds-to-milliseconds conversion as formatDateTime, with a caller-supplied pattern;
     * an invalid pattern makes the SimpleDateFormat constructor throw.
     */
    public static String formatDateTimeWithPattern(long timeStamp, String pattern) {
        SimpleDateFormat formater = new SimpleDateFormat(pattern);
        String result = formater.format(new Date(timeStamp * 1000));
        return result;
    }

    /**
     * Takes a time in seconds and compares it with the current time in seconds. For example, an
     * interval of 125 gives 2分钟前, an interval of exactly 60 still gives 60秒前, and 86400 gives
     * 24小时前.
     */
    public static String formatRelativeTime(long time) {
        String timeStr = "";
        // Integer division by 1000 truncates, so differences under a second count as zero.
        long current = System.currentTimeMillis() / 1000;
        long interval = current - time;
        // A negative interval, meaning a time in the future, skips every branch and ends in the
        // final else, which also shows 刚刚.
        if (interval <= 10 && interval >= 0) {//10秒内显示刚刚
            timeStr = "刚刚";
        } else if (interval > 10 && interval <= 60) {//大于10秒小于60秒显示xx秒前
            timeStr = interval + "秒前";
        } else if (interval > 60 && interval <= 3600) {//1分钟到1小时显示xx分钟前
            long minute = interval / 60;
            timeStr = minute + "分钟前";
        } else if (interval > 3600 && interval <= 3600 * 24) {//大于1小时小于等于一天显示xx小时前
            long hour = interval / 3600;
            timeStr = hour + "小时前";
        } else if (interval > 3600 * 24) {//超过一天显示日期
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            timeStr = format.format(new Date(time * 1000));
        } else {
            timeStr = "刚刚";
        }

        return timeStr;
    }

    /**
     * Thin wrapper around Uri.parse that adds no validation.
     */
    public static Uri parseUri(String uri) {
        Uri builderUri = Uri.parse(uri);
        return builderUri;
    }

    /**
     * Receives the same list instance that was passed in, with each item's success flag and url
     * updated in place.
     */
    public interface UploadCallback {
        void onComplete(List<QiNiuFileModel> lists);
    }

    /**
     * 文件上传，图片先压缩
     */
    public static void uploadFiles(final List<QiNiuFileModel> lists, String folder, final UploadCallback callback) {
        // Delegates with isClipImg set to true, so images are compressed before upload.
        uploadFiles(lists, folder, true, callback);
    }

    /**
     * 文件上传
     *
     * @param lists     文件列表
     * @param isClipImg 是否先压缩图片
     * @param callback  上传完成
     */
    public static void uploadFiles(final List<QiNiuFileModel> lists, String folder, boolean isClipImg, final UploadCallback callback) {
        // A null list fails fast on the caller's thread, before anything is posted or started.
        if (lists == null) {
            throw new NullPointerException("lists 不能为空");
        }
        // The early-exit branches all deliver onComplete through the main looper after 500 ms, so
        // the callback is never invoked on the caller's stack.
        if (lists.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else if (allUploadSucceeded(lists)) {
            //如果数据已经请求成功
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else if (K12Application.getInstance() == null) {
            // With no application instance there is no context for HttpUtils, so the list is
            // returned unchanged through the callback.
            Logger.error("获取K12Application的Context获取失败了");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else {
            // The application context is used instead of any activity context, because uploads may
            // outlive the screen that started them.
            final Context appContext = K12Application.getInstance().getApplicationContext();
            // Items not yet successful are flagged as not handled, so checkAllUploaded waits for
            // them. Items that already succeeded keep their flags and are skipped by the loop
            // below.
            for (QiNiuFileModel model : lists) {
                if (!model.isSuccessed()) {
                    model.setIsuploaded(false);
                }
            }
            //do in thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker loop only starts each upload; results come back later through the
                    // callbacks and onUploadResult, so the loop does not wait for them.
                    for (int i = 0; i < lists.size(); i++) {
                        // Items already marked successful are not sent again, which lets a caller
                        // retry a partly failed list with the same call.
                        if (!lists.get(i).isSuccessed()) {//未上传的才上传
                            final TYPE type = lists.get(i).getType();
                            final String path = lists.get(i).getPath();
                            // Only images take the compression path, and only when isClipImg is
                            // true; every other type, and images when the flag is false, are
                            // uploaded from their original path.
                            if (type == TYPE.IMG && isClipImg) {//图片
                                // The loop variable is copied into a final local because the
                                // anonymous callbacks capture it to find the item in the list
                                // later.
                                final int index = i;
                                // Compression runs first, and its success callback starts the
                                // upload of the compressed file, not the original.
                                ImageCompressor.with(appContext)
                                        .load(new File(path))
                                        .setCompressListener(new OnCompressListener() {// 设置回调方法
                                            @Override
                                            public void onSuccess(File file) {
                                                //上传七牛
                                                HttpUtils.with(appContext).file(file.getAbsolutePath()).build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                                    @Override
                                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                                        handleResponse(model);
                                                    }

                                                    @Override
                                                    public void onFail(ws_ret result) {
                                                        // Transport failures are logged with the original
                                                        // path and recorded as status 400, the marker
                                                        // onUploadResult treats as failure.
                                                        Logger.info("upload file error msg: " + result.getMsg() + " code: " + result.getState() + " path: " + path);
                                                        onUploadResult(lists, index, 400, null, type, callback);
                                                    }

                                                    // The network call can succeed while the body
                                                    // reports an error, so only a body status of 200
                                                    // counts as a successful upload.
                                                    public void handleResponse(BaseModel<UploadFileModel> model) {
                                                        if (model.getStatus() == 200) {
                                                            //上传七牛成功
                                                            Logger.info("upload file success " + model.getData().toString());
                                                            onUploadResult(lists, index, 200, model.getData(), type, callback);
                                                        } else {
                                                            //上传七牛失败
                                                            onUploadResult(lists, index, 400, null, type, callback);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // A compression error ends that item as failed
                                                // without trying to upload the uncompressed file.
                                                onUploadResult(lists, index, 400, null, type, callback);
                                            }
                                        }).launch();
                            } else {//其他非图片文件
                                // Non-image files, and images when compression is off, are
                                // uploaded straight from their stored path with the same response
                                // handling.
                                final int index = i;
                                HttpUtils.with(appContext).file(path).build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                        handleResponse(model);
                                    }

                                    @Override
                                    public void onFail(ws_ret result) {
                                        Logger.info("upload file error msg: " + result.getMsg() + " code: " + result.getState() + " path: " + path);
                                        onUploadResult(lists, index, 400, null, type, callback);
                                    }

                                    public void handleResponse(BaseModel<UploadFileModel> model) {
                                        if (model.getStatus() == 200) {
                                            //上传七牛成功
                                            Logger.info("upload file success " + model.getData().toString());
                                            onUploadResult(lists, index, 200, model.getData(), type, callback);
                                        } else {
                                            //上传七牛失败
                                            onUploadResult(lists, index, 400, null, type, callback);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Records one item's outcome and then checks whether the whole batch is done. The lock on
     * Utils.class serializes updates arriving from concurrent callbacks.
     */
    private static void onUploadResult(List<QiNiuFileModel> lists, int index, int statusCode, @Nullable UploadFileModel data, TYPE type, UploadCallback callback) {
        synchronized (Utils.class) {
            // The handled flag is set before anything that can throw, so an item still counts as
            // finished even if reading the url fails.
            lists.get(index).setIsuploaded(true);
            // A 200 with null data throws on getUrl; the catch then marks the item failed instead
            // of letting the exception escape the callback.
            try {
                if (statusCode == 200) {
                    //上传七牛成功
                    lists.get(index).setSuccessed(true);
                    lists.get(index).setUrl(data.getUrl());
                } else {
                    //上传七牛失败
                    lists.get(index).setSuccessed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lists.get(index).setSuccessed(false);
            } finally {
                // Running the check in finally makes every outcome, including exceptions, count
                // toward completion. checkAllUploaded takes the same lock again, which Java allows
                // because monitors are reentrant.
                checkAllUploaded(lists, callback);//判断是否已经上传完成
            }
        }
    }

    /**
     * 文件上传，图片不压缩
     *
     * @param lists    文件列表
     * @param callback 上传完成
     */
    public static void uploadFilesPlain(final List<QiNiuFileModel> lists, String folder, final UploadCallback callback) {
        // Same structure as the four-argument uploadFiles, except images are never compressed, so
        // both branches below upload the file at its stored path.
        if (lists == null) {
            throw new NullPointerException("lists 不能为空");
        }
        if (lists.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else if (allUploadSucceeded(lists)) {
            //如果数据已经请求成功
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else if (K12Application.getInstance() == null) {
            Logger.error("获取K12Application的Context获取失败了");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(lists);
                }
            }, 500);
        } else {
            // This version has no loop that resets the handled flags, so items keep whatever flag
            // they arrive with until their upload reports back.
            final Context appContext = K12Application.getInstance().getApplicationContext();
            //do in thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // As in uploadFiles, items already successful are skipped and each result
                    // arrives through onUploadResult.
                    for (int i = 0; i < lists.size(); i++) {
                        if (!lists.get(i).isSuccessed()) {//未上传的才上传
                            final TYPE type = lists.get(i).getType();
                            final String path = lists.get(i).getPath();
                            // The image branch here uploads the path directly, which makes it the
                            // same as the non-image branch below.
                            if (type == TYPE.IMG) {//图片
                                final int index = i;
                                HttpUtils.with(appContext).file(path).build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                        handleResponse(model);
                                    }

                                    @Override
                                    public void onFail(ws_ret result) {
                                        Logger.info("upload file error msg: " + result.getMsg() + " code: " + result.getState() + " path: " + path);
                                        onUploadResult(lists, index, 400, null, type, callback);
                                    }

                                    public void handleResponse(BaseModel<UploadFileModel> model) {
                                        if (model.getStatus() == 200) {
                                            //上传七牛成功
                                            Logger.info("upload file success " + model.getData().toString());
                                            onUploadResult(lists, index, 200, model.getData(), type, callback);
                                        } else {
                                            //上传七牛失败
                                            onUploadResult(lists, index, 400, null, type, callback);
                                        }
                                    }
                                });
                            } else {//其他非图片文件
                                final int index = i;
                                HttpUtils.with(appContext).file(path).build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                        handleResponse(model);
                                    }

                                    @Override
                                    public void onFail(ws_ret result) {
                                        Logger.info("upload file error msg: " + result.getMsg() + " code: " + result.getState() + " path: " + path);
                                        onUploadResult(lists, index, 400, null, type, callback);
                                    }

                                    public void handleResponse(BaseModel<UploadFileModel> model) {
                                        if (model.getStatus() == 200) {
                                            //上传七牛成功
                                            Logger.info("upload file success " + model.getData().toString());
                                            onUploadResult(lists, index, 200, model.getData(), type, callback);
                                        } else {
                                            //上传七牛失败
                                            onUploadResult(lists, index, 400, null, type, callback);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true only when every item is marked successful. An empty list therefore also gives
     * true, though the upload methods check for emptiness first.
     */
    public static boolean allUploadSucceeded(List<QiNiuFileModel> lists) {
        boolean result = false;
        // Stops at the first unsuccessful item and returns false without reading the rest.
        for (int i = 0; i < lists.size(); i++) {
            if (!lists.get(i).isSuccessed()) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * 检查上传是否完成
     */
    private static void checkAllUploaded(final List<QiNiuFileModel> lists, final UploadCallback callback) {
        // A null callback skips the whole check, so no completion is posted.
        if (null != callback) {
            synchronized (Utils.class) {
                // Any item not yet handled ends the check. In practice the call that sets the last
                // flag is the one that posts the callback.
                for (int i = 0; i < lists.size(); i++) {
                    if (!lists.get(i).isuploaded()) {//所有已上传的才结束
                        return;
                    }
                }
                // The callback is posted without delay, unlike the early-exit paths, and always
                // runs on the main thread regardless of which callback thread finished last.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onComplete(lists);
                    }
                });

            }
        }
    }

    /**
     * Builds the attachment folder path under the external storage root but does not create the
     * folder.
     */
    public static String getAttachmentDir(Context context) {
        String state = Environment.getExternalStorageState();
        // If storage is not mounted, the method shows a toast and returns null, so callers must
        // handle a null path.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            return sdcardPath + "/K12Cloud2B/attachment";
        } else {
            // Toast.show needs a thread with a Looper, so this branch is meant for calls from the
            // main thread.
            Toast.makeText(context.getApplicationContext(), "sd卡不存在", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Upload file kinds. IMG selects the compression branch in uploadFiles, and getUploadTypeCode
     * and buildUploadPath map these values to codes and folder names.
     */
    public enum TYPE {
        EMP, OTHER, IMG, AUDIO, VIDEO, TXT
    }

    /**
     * 根据 typeid 获取颜色
     */
    public static int getTypeColorRes(int type) {
        // Unknown type ids, including 0 and negative values, keep the gray default.
        int colorRes = R.color.lianxi_gray;
        switch (type) {
            case 1:
                colorRes = R.color.lainxi_qingse;
                break;
            case 2:
                colorRes = R.color.lianxi_orange;
                break;
        }
        return colorRes;
    }

    /**
     * 状态：1=未开始；2=进行中；3=已结束
     */
    public static String getStatusText(int status) {
        // Values outside 1 to 3 fall back to the same text as 1.
        String text = "未开始";
        switch (status) {
            case 1:
                text = "未开始";
                break;
            case 2:
                text = "进行中";
                break;
            case 3:
                text = "已结束";
                break;
        }
        return text;
    }

    /**
     * 状态：1=已提交；2=已订正；3=未提交；4=未订正；5=已批阅
     */
    public static String getHomeworkStatusText(int status) {
        // Unknown values fall back to the same text as 3. The returned strings are the keys that
        // getStatusBgColorRes and getStatusTextColorRes match on.
        String text = "未提交";
        switch (status) {
            case 1:
                text = "已提交";
                break;
            case 2:
                text = "已订正";
                break;
            case 3:
                text = "未提交";
                break;
            case 4:
                text = "未订正";
                break;
            case 5:
                text = "已批阅";
                break;
        }
        return text;
    }

    /**
     * 根据 typeid 获取颜色
     */
    public static int getTagColorRes(int type) {
        // Type 3 and any other unlisted id fall through to the gray default.
        int colorRes = R.color.lianxi_gray;
        switch (type) {
            case 1:
                colorRes = R.color.lianxi_orange;
                break;
            case 2:
                colorRes = R.color.lianxi_blue;
                break;
            case 4:
                colorRes = R.color.lianxi_pink;
                break;
            case 5:
                colorRes = R.color.lianxi_light_green;
                break;
            default:
                break;
        }
        return colorRes;
    }

    /**
     * 日期区间 Start - end string
     */
    public static String formatTimeRange(long startTime, long endTime) {
        // Both ends are in seconds and formatted with formatDateTime, joined by " - ".
        return formatDateTime(startTime) + " - " + formatDateTime(endTime);
    }

    /**
     * 获取推送方式CODE
     */
    public static String getPushChannelCode(Target target) {
        // Switching on a null enum throws NullPointerException. Any constant not listed keeps the
        // default code "1", the same code as JPUSH.
        String code = "1";
        switch (target) {
            case JPUSH:
                code = "1";
                break;
            case EMUI:
                code = "3";
                break;
            case MIUI:
                code = "2";
                break;
        }
        return code;
    }

    /**
     * 上传格式
     */
    public static String getUploadTypeCode(TYPE type) {
        // EMP and any other unlisted value keep "1", so OTHER, TXT and EMP all share a code.
        String code = "1";
        switch (type) {
            case OTHER:
                code = "1";
                break;
            case TXT:
                code = "1";
                break;
            case IMG:
                code = "2";
                break;
            case AUDIO:
                code = "3";
                break;
            case VIDEO:
                code = "4";
                break;
        }
        return code;
    }

    /**
     * Passed through the image URL helpers alongside width and height; in the code shown, the
     * chosen value does not change the URL that is built.
     */
    public enum IMGTYPE {
        WH,
        MAX_WH,
        MAX_W_SCALE
    }

    /**
     * 上传路径 格式： [类型]/[学校]/[年]/[月]/[日]/[时][分][秒]-random4.[文件后缀]
     */
    public static String buildUploadPath(Context context, TYPE type) {
        // Requires a cached relation; if getRelation returns null, this line throws
        // NullPointerException.
        String schoolCode = Utils.getRelation(context).getSchool_code();
        StringBuffer path = new StringBuffer();
        // Each type gets a folder prefix and extension. For example, IMG gives a path shaped like
        // img/<school code>/yyyy/MM/dd/HHmmss-4821.jpg, where the four digits are random and all
        // different.
        switch (type) {
            case OTHER:
                path.append("file/").append(schoolCode).append("/").append(Utils.generateTimestampName()).append("other");
                break;
            case TXT:
                path.append("file/").append(schoolCode).append("/").append(Utils.generateTimestampName()).append("txt");
                break;
            case IMG://jpg
                path.append("img/").append(schoolCode).append("/").append(Utils.generateTimestampName()).append("jpg");
                break;
            case AUDIO://mp3
                path.append("audio/").append(schoolCode).append("/").append(Utils.generateTimestampName()).append("mp3");
                break;
            case VIDEO://mp4
                path.append("video/").append(schoolCode).append("/").append(Utils.generateTimestampName()).append("mp4");
                break;
            // EMP matches no case, so it returns an empty string.
            default:
                break;
        }
        return path.toString();
    }

    /**
     * The date pattern uses slashes, so the timestamp itself adds year, month and day directory
     * levels. The trailing dot lets callers append the extension directly.
     */
    private static String generateTimestampName() {
        // Uses the device's current local time, so two calls within the same second differ only in
        // their random suffix.
        String timeStamp = new SimpleDateFormat("yyyy/MM/dd/HHmmss").format(new Date());
        return timeStamp + "-" + randomDigits(4) + ".";
    }

    /**
     * Passes zero width and height; dipToPx(0) is 0, so no size query is added to the URL.
     */
    public static String getImageUrl(Context context, String path) {
        return getImageUrlScaled(context, path, 0, 0, IMGTYPE.WH);
    }

    public static String getImageUrlWithSize(Context context, String path, int width, int height, IMGTYPE type) {
        // An empty path becomes a fixed placeholder URL rather than null, so image views receive a
        // request that simply fails to load.
        if (TextUtils.isEmpty(path)) {
            path = "http://error";
        } else if (!(path.startsWith("file://") || path.startsWith("http"))) {//增加http
            String base = Utils.getImageBaseUrl(context);
            StringBuffer buffer = new StringBuffer(base).append(path);
            // A size query is added only when both sizes are positive. For example, a path a/b.jpg
            // with 50 by 50 gives base + a/b.jpg?w=50&h=50.
            if (width > 0 && height > 0) {
                buffer.append("?w=").append(width).append("&h=").append(height);//显示指定宽高的图片
            }
            path = buffer.toString();
        }
        return path;
    }

    /**
     * A path under /storage/ is treated as local and kept. Other relative paths get the default
     * base URL, not the image base URL.
     */
    public static String getFileUrl(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            path = "http://error";
        } else if (!(path.startsWith("/storage/") || path.startsWith("http"))) {//增加http
            path = Utils.getDefaultBaseUrl(context) + path;
        }
        return path;
    }

    /**
     * Takes sizes in dp and converts them to pixels before building the URL. For example, 40 dp at
     * density 3.0 requests ?w=120&h=120.
     */
    public static String getImageUrlScaled(Context context, String path, int width, int height, IMGTYPE type) {
        return getImageUrlWithSize(context, path, dipToPx(context, width), dipToPx(context, height), type);
    }

    /**
     * Same rules as getFileUrl, but relative paths are resolved against the file base URL.
     */
    public static String getStorageUrl(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            path = "http://error";
        } else if (!(path.startsWith("/storage/") || path.startsWith("http"))) {//增加http
            path = Utils.getFileBaseUrl(context) + path;
        }
        return path;
    }

    /**
     * Returns num decimal digits with no digit repeated. The range is capped at 10 because only
     * ten distinct digits exist; more would make the retry loop below run forever.
     */
    public static String randomDigits(int num) {
        if (num < 1 || num > 10) {
            throw new IllegalArgumentException("cannot random " + num + " bit number");
        }
        Random random = new Random();
        // A single digit cannot repeat, so it skips the bit mask.
        if (num == 1) {
            return String.valueOf(random.nextInt(10));
        }
        //已经用过的数字
        int flag = 0;
        // flag is a bit mask in which bit k is set once digit k has been used. For example, after
        // picking 3 and 7, flag is 136.
        char[] cs = new char[num];
        for (int i = 0; i < num; i++) {
            int k;
            do {
                k = random.nextInt(10);
                //重复数字则重新生成
            } while ((flag & (1 << k)) != 0);
            // The do-while above retries until it finds an unused digit, so each later position
            // has fewer candidates to draw from.
            flag |= (1 << k); //在存在的数字的那一位变为1
            // Adding 48 turns 0 to 9 into the ASCII characters '0' to '9'. A leading '0' is
            // possible, so the result is always treated as text, not a number.
            cs[i] = (char) (k + 48);
        }
        return new String(cs);

    }

    /**
     * 生成UUID
     */
    public static String generateUuid() {
        // A random UUID is upper-cased and stripped of its four hyphens, leaving 32 hexadecimal
        // characters.
        String s = UUID.randomUUID().toString();
        s = s.toUpperCase();
        s = s.replaceAll("-", "");
        Logger.debug(s);
        return s;
    }

    /**
     * 是否支持 文档预览
     */
    public static boolean isSupportedPreviewType(String type) {
        // Matching is exact and case-sensitive, so "PDF" returns false. A null type throws
        // NullPointerException from the string switch.
        boolean isSupport = false;
        switch (type) {
            case "doc":
            case "ppt":
            case "pdf":
            case "docx":
            case "pptx":
            case "mp4":
            case "mp3":
                isSupport = true;
                break;

        }
        return isSupport;
    }

    /**
     * 文档预览
     */
    public static void openPreview(Activity activity, String type, String title, String id, String pdfUrl) {
        // The viewer URL carries the file type as key and the file id; neither value is encoded
        // here.
        String convertUrl = "http://b.edu-cloud.example/viewer?key=" + type + "&id=" + id;
        Logger.info("jiaxiao preview url = " + convertUrl);
        // Opens the in-app web view with the built URL and title as intent extras named "url" and
        // "title".
        WebViewActivity_.intent(activity).extra("url", convertUrl).extra("title", title).start();
    }

    /**
     * 根据文件类型，获取对应的图标资源
     */
    public static int getFileIconRes(String fileType) {
        // Starts with the pdf icon so that "pdf" keeps it; the second switch has no default, so
        // unknown types also end with the pdf icon.
        int fileIconRes = R.mipmap.pdf;
        // A null or empty type returns 0, which callers must treat as no icon.
        if (TextUtils.isEmpty(fileType)) {
            fileIconRes = 0;
        } else {
            int status = -1;
            // The first switch maps the extension to a code, and the second groups codes that
            // share an icon, such as doc and docx.
            switch (fileType) {
                case "doc":
                    status = 0;
                    break;
                case "docx":
                    status = 1;
                    break;
                case "xls":
                    status = 2;
                    break;
                case "xlsx":
                    status = 3;
                    break;
                case "ppt":
                    status = 4;
                    break;
                case "pptx":
                    status = 5;
                    break;
                case "pdf":
                    status = 6;
                    break;
                case "pic":
                    status = 7;
                    break;
                case "mp4":
                    status = 8;
                    break;
                case "mp3":
                    status = 9;
                    break;
                default:
                    status = -1;
                    break;
            }
            switch (status) {
                case 0:
                case 1:
                    fileIconRes = R.mipmap.word;
                    break;
                case 2:
                case 3:
                    fileIconRes = R.mipmap.excel;
                    break;
                case 4:
                case 5:
                    fileIconRes = R.mipmap.ppt;
                    break;
                // Code 6 changes nothing, leaving the pdf default in place.
                case 6:
                    break;
                case 7:
                    fileIconRes = R.mipmap.pic;
                    break;
                case 8:
                    fileIconRes = R.mipmap.video;
                    break;
                case 9:
                    fileIconRes = R.mipmap.music;
                    break;

            }

        }
        return fileIconRes;
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        // Push is stopped and the socket service is flagged as stopped before the local database
        // is closed and the user state is cleared.
        stopPush(context);
        WebSocketService.setStopped(true);
        // The shared database helper is closed and then cleared, so the next user of
        // DatabaseHelper.instance finds null instead of a closed helper.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
        }
        DatabaseHelper.instance = null;

        // Broadcasts event code 1000001 with no payload on the default EventBus, so subscribers
        // can react before the activities are finished.
        EventBus.getDefault().post(new EventMessage(1000001, null));
        // Activities are finished before preferences and in-memory user data are cleared.
        AppManager.getInstance().exitApp(context);
        Utils.clearPreferences(context);
        Utils.clearUserCache(context);
    }

    /**
     * 切换账号
     */
    public static void switchAccount(Context context) {
        // Unsent messages are handled first, while DatabaseHelper.instance is still open. Unlike
        // logout, push keeps running and preferences are kept.
        ImDatabaseUtils.resendUnsentMessages(context);
        AppManager.getInstance().exitApp(context);
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
        }
        DatabaseHelper.instance = null;
        Utils.clearUserCache(context);
    }

    public static void clearServiceContext() {
        // Passes null as the context, which this caller relies on exitApp accepting.
        AppManager.getInstance().exitApp(null);
    }

    /**
     * 清除用户缓存
     */
    public static void clearUserCache(Context context) {
        // Clearing the three singleton fields makes the next getUser, getUserInfo or getRelation
        // read CacheUtils again rather than return the old account.
        K12Application.getInstance().setRelation(null);
        K12Application.getInstance().setUserInfo(null);
        K12Application.getInstance().setLoginUser(null);
        // Both data caches are emptied as well, so no cached data from the previous account
        // remains in memory.
        DataCache.getInstance().getPrimaryCache().clear();
        DataCache.getInstance().getSecondaryCache().clear();
    }

    /**
     * 获取文件大小，未记录时按路径重新计算
     */
    public static String getFileSize(QiNiuFileModel model) {
        // Returns the size stored on the model, calculating and saving it when it is missing or
        // "0".
        String fileSize = model.getFileSize();
        // A stored "0" counts as not yet measured, so zero-byte files are measured again on every
        // call.
        if (TextUtils.isEmpty(fileSize) || "0".equals(fileSize)) {
            try {
                // The value from FileSizeUtils, called with precision argument 2, is turned into a
                // string and written back to the model, so later calls skip the measurement.
                fileSize = String.valueOf(FileSizeUtils.getFileSize(model.getPath(), 2));
                model.setFileSize(TextUtils.isEmpty(fileSize) ? "0" : fileSize);
            } catch (Exception e) {
                // Any failure during measurement stores "0", which makes the next call try again.
                model.setFileSize("0");
            }
        }
        return model.getFileSize();
    }

    /**
     * Maps relation codes 1 to 3 to their names and returns an empty string for anything else.
     */
    public static String getRelationName(int relation) {
        String name;
        switch (relation) {
            case 1:
                name = "爸爸";
                break;
            case 2:
                name = "妈妈";
                break;
            case 3:
                name = "亲属";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Matches the exact texts produced by getHomeworkStatusText; for example, status 5 gives 已批阅
     * and so the yipiyue background. A null status throws NullPointerException from the string
     * switch.
     */
    public static int getStatusBgColorRes(String status) {
        int colorRes = R.color.lianxi_weidingzheng;
        // 未订正 and any unknown text share the default color set on the line above.
        switch (status) {
            case "已批阅":
                colorRes = R.color.lianxi_yipiyue;
                break;
            case "已提交":
                colorRes = R.color.lianxi_yitijiao;
                break;
            case "未提交":
                colorRes = R.color.lianxi_weitijiao;
                break;
            case "已订正":
                colorRes = R.color.lianxi_yidingzheng;
                break;
            case "未订正":
            default:
                break;
        }
        return colorRes;
    }

    /**
     * Mirrors getStatusBgColorRes for text colors, using the same keys and the same default
     * behaviour.
     */
    public static int getStatusTextColorRes(String status) {
        int colorRes = R.color.lianxi_weidingzheng_text;
        switch (status) {
            case "已批阅":
                colorRes = R.color.lianxi_yipiyue_text;
                break;
            case "已提交":
                colorRes = R.color.lianxi_yitijiao_text;
                break;
            case "未提交":
                colorRes = R.color.lianxi_weitijiao_text;
                break;
            case "已订正":
                colorRes = R.color.lianxi_yidingzheng_text;
                break;
            case "未订正":
            default:
                break;
        }
        return colorRes;
    }

    /**
     * Delegates to CacheUtils.clear; logout calls it after finishing activities and before
     * clearing in-memory user data.
     */
    public static void clearPreferences(Context context) {
        CacheUtils.clear(context);
    }

    /**
     * Converts 1 to 100 into Chinese numerals and returns an empty string for 0, negatives and
     * anything above 100.
     */
    public static String toChineseNumber(int numIn) {
        String temp;
        String temp_str2 = "";
        int num = numIn;
        String[] sChineseNum = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        // For example, 16 gives 十六, 25 gives 二十五, 40 gives 四十 and 100 gives 一百.
        if (num > 0 && num <= 100) {
            // Only 100 reaches the hundreds branch, because larger values were excluded above.
            if (num / 100 > 0) {
                temp = sChineseNum[(num / 100) - 1] + "百";
                temp_str2 = temp;
            }
            // For 100, num is reduced to 0 here, so the tens and units branches below add nothing
            // after 一百.
            if (num / 10 >= 10) {
                num = num % 100;
            }
            if (num / 10 > 0) {
                // A tens digit of 1 omits its numeral, so 16 becomes 十六 rather than 一十六.
                temp = temp_str2 + (num / 10 > 1 ? sChineseNum[(num / 10) - 1] : "") + "十";//“十六”与“一十六”都可以

                temp_str2 = temp;
            }
            // A zero units digit adds nothing, so 40 stays 四十.
            if (num % 10 != 0) {
                temp = temp_str2 + sChineseNum[(num % 10) - 1];

                temp_str2 = temp;
            }

        } else {
            temp_str2 = "";
        }

        return temp_str2;
    }

    /**
     * 根据图片地址构建加载控制器
     */
    public static DraweeController loadImageInfo(Uri url) {
        // Animated images, such as GIFs, start playing as soon as they load.
        return Fresco.newDraweeControllerBuilder().setUri(url).setAutoPlayAnimations(true).build();
    }

    /**
     * The three base-URL getters delegate to HttpUtils and are the roots that the URL helpers
     * above prepend to relative paths.
     */
    public static String getImageBaseUrl(Context context) {
        return HttpUtils.getImageBaseUrl(context);
    }

    public static String getFileBaseUrl(Context context) {
        return HttpUtils.getFileBaseUrl(context);
    }

    public static String getDefaultBaseUrl(Context context) {
        return HttpUtils.getDefaultBaseUrl(context);
    }

    /**
     * Behaves the same way as randomDigits: 1 to 10 distinct digits, a one-digit shortcut, and the
     * same bit-mask retry loop.
     */
    public static String randomDigitString(int num) {
        if (num < 1 || num > 10) {
            throw new IllegalArgumentException("cannot random " + num + " bit number");
        }
        Random random = new Random();
        if (num == 1) {
            return String.valueOf(random.nextInt(10));
        }
        //已经用过的数字
        int flag = 0;
        char[] cs = new char[num];
        for (int i = 0; i < num; i++) {
            int k;
            do {
                k = random.nextInt(10);
                //重复数字则重新生成
            } while ((flag & (1 << k)) != 0);
            flag |= (1 << k); //在存在的数字的那一位变为1
            cs[i] = (char) (k + 48);
        }
        return new String(cs);
    }

    /**
     * 获取图片旋转角度
     */
    public static float getExifRotation(String path) {
        // Returns 0 when the file has no orientation tag, when it cannot be read, or when the
        // orientation is a mirrored value not listed below.
        float degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; the caller rotates the bitmap by the
            // returned angle to display it upright.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按照给定角度旋转bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        // A zero angle or a null bitmap returns the input unchanged, with no copy made.
        if (rotate != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // The rotation is set around the bitmap's centre; createBitmap then sizes the result
            // to the rotated bounds, so 90 degrees swaps width and height.
            m.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The final true turns on filtering, which smooths pixels during the transform.
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap != null) {
                // The source bitmap is recycled after a real rotation, so callers must use only
                // the returned bitmap from then on.
                bitmap.recycle();
            }
            bitmap = bmp2;
        }
        return bitmap;
    }

    /**
     * compress and save jpg
     */
    public static String compressImage(String path, String cutpath, String filename) {
        // Decodes the whole file at full size and rotates it upright according to its EXIF tag; a
        // file that cannot be decoded returns null.
        Bitmap wraped = rotateBitmap(BitmapFactory.decodeFile(path), getExifRotation(path));
        if (wraped == null) {
            return null;
        }
        File fileB = new File(cutpath, filename);
        // Any existing file with the same name is deleted first, so the output never mixes old and
        // new bytes.
        if (fileB.exists()) {
            fileB.delete();
        }
        FileOutputStream out = null;
        try {
            // The cutpath directory must already exist; otherwise this throws
            // FileNotFoundException and the method returns null.
            out = new FileOutputStream(fileB);
            // Encodes as JPEG at quality 70 whatever the source format was, so filename should
            // carry a .jpg extension.
            wraped.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the joined output path only after the stream has been written, flushed and
        // closed.
        return cutpath + "/" + filename;
    }

    /**
     * Both push helpers ignore a null context instead of passing it on to SettingsPrefs.
     */
    public static void startPush(Context context) {
        if (null != context) {
            SettingsPrefs.startPush(context);
        }
    }

    public static void stopPush(Context context) {
        if (null != context) {
            SettingsPrefs.stopPush(context);
        }
    }

    /**
     * 判断手机格式是否正确
     *
     * @return 验证通过返回true
     */
    public static boolean isValidPhone(String mobiles) {
        // Accepts exactly 11 digits starting with 1 and a second digit of 3, 4, 5, 7 or 8. For
        // example, 13812345678 passes and 16812345678 fails. A null input throws
        // NullPointerException from matcher.
        Pattern p = Pattern.compile("^1[34578][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 生成pdf preview url
     */
    public static String buildPreviewUrl(Context context, String id, String url) {
        // An empty id returns the same placeholder URL the image helpers use.
        if (TextUtils.isEmpty(id)) {
            return "http://error";
        }
        // The base comes from the cached user info, so getUserInfo must return a non-null object
        // here.
        String pdfUrl = Utils.getUserInfo(context).getPreview_url() + "?id=" + id;
        if (!TextUtils.isEmpty(url)) {
            // A source starting with http is appended as is; otherwise the default base URL is put
            // in front.
            pdfUrl += "&source=" + (url.startsWith("http") ? url : (Utils.getDefaultBaseUrl(context) + url));
            Logger.debug("generate pdf url: " + pdfUrl);
        }
        return pdfUrl;
    }

    /**
     * Checks the microphone by actually starting a short recording at 22050 Hz, mono, 16-bit PCM.
     */
    public static boolean isMicrophoneAvailable() {
        int SAMPLE_RATE_IN_HZ = 22050;
        AudioRecord audioRecord = null;
        try {
            // The buffer is the minimum size reported for that format, which is enough for a
            // start-and-stop probe.
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();
            // If the recorder is still stopped after startRecording, recording could not start, so
            // the method returns false.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                //未能开始录音
                audioRecord.release();
                return false;

            }
            // On success the recorder is stopped and released, so the microphone is free again for
            // real recording.
            audioRecord.stop();
            audioRecord.release();
            return true;
        } catch (Exception e) {
            // Any exception, for example from the constructor or startRecording, also releases the
            // recorder if one was created, and reports the microphone as unavailable.
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }

    /**
     * Compares a fully qualified class name with the top activity of the most recent task, and
     * returns false for a null context or an empty name.
     */
    public static boolean isActivityOnTop(Context context, String clazzName) {
        if (context == null || TextUtils.isEmpty(clazzName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only one task, the most recent; since Android 5.0 this list is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // The comparison is an exact match against the full class name, so simple names never
        // match.
        if (taskInfo != null && taskInfo.size() > 0 && clazzName.equals(taskInfo.get(0).topActivity.getClassName())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of the string; both checked exceptions are
     * rethrown as RuntimeException.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero, so each byte gives exactly two characters; for
            // example, byte 0x0a appends "0a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        Logger.debug("md5 = " + hex.toString());
        return hex.toString();
    }

    /**
     * Another MD5 hex helper, which hashes the platform default encoding of the message and
     * returns an empty string if MD5 is unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes() without an argument uses the default charset, so for text that is not
            // ASCII the result can differ from md5.
            md.update(message.getBytes());
            byte[] digest = md.digest();
            // Signum 1 makes the digest read as a positive number, so toString(16) never gives a
            // minus sign.
            BigInteger bigInt = new BigInteger(1, digest);
            String hashtext = bigInt.toString(16);
            // BigInteger drops leading zeros, so the string is padded back to the full 32 hex
            // characters.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true when AppManager tracks an IndexActivity_ anywhere in its list, compared by
     * class name, whether or not it is in front.
     */
    public static boolean isIndexActivityOnTop() {
        return AppManager.getInstance().containsActivity(IndexActivity_.class.getName());
    }

    /**
     * Returns a two-element array holding a label and a hex color string; 1 and 2 get their own
     * pair.
     */
    public static String[] getScoreLabelAndColor(int score) {
        switch (score) {
            case 1://合格
                return new String[]{"合格", "#4A4A4A"};
            case 2://不合格
                return new String[]{"不合格", "#F67592"};
            default:
                // Any other score, including 0, gets a single full-width dash and a third color.
                return new String[]{"\uff0d", "#9B9B9B"};
        }
    }
}

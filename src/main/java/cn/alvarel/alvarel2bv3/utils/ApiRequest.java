package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;

import okhttp3.HttpUrl;

/**
 * Request builders for the K12 API (and the IM server's HTTP part). Every request gets the API
 * version header k12av and, once a school is chosen, the school token and school code that the
 * server checks (k12token, k12code); a caller's own addHeader replaces them.
 * The many names are one builder: each alias calls {@link #request(Context, String, String)};
 * get/getRequest send GET, the others POST.
 */
public class ApiRequest {
    private static final String API_BASE_URL = "http://api.k12.example";
    private static final String IM_BASE_URL = "http://im.k12.example";

    /**
     * POST to path on the API host. prefix is an old version/mock-server prefix and is ignored,
     * except a full URL, whose host is used instead of the API host (the path stays the path).
     */
    public static OkHttpRequest.Builder request(Context ctx, String prefix, String path) {
        String base = API_BASE_URL;
        HttpUrl prefixUrl = prefix == null ? null : HttpUrl.parse(prefix);
        if (prefixUrl != null) {
            base = prefixUrl.scheme() + "://" + prefixUrl.host() + ":" + prefixUrl.port();
        }
        return withAccount(ctx, new OkHttpRequest.Builder().url(join(base, path)));
    }

    /**
     * POST to path on the IM server (offline and history messages).
     */
    public static OkHttpRequest.Builder request(Context ctx, String path) {
        return withAccount(ctx, new OkHttpRequest.Builder().url(join(IM_BASE_URL, path)));
    }

    public static OkHttpRequest.Builder get(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path).method("GET");
    }

    public static OkHttpRequest.Builder getRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path).method("GET");
    }

    public static OkHttpRequest.Builder post(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder postRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder create(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder buildRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder createRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder builder(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder newRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder versionedRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder newBuilder(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder createBuilder(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder buildSchoolRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    public static OkHttpRequest.Builder buildQueryRequest(Context ctx, String prefix, String path) {
        return request(ctx, prefix, path);
    }

    /**
     * Token of the chosen school (the relation's school_token); "" before a school is chosen.
     */
    public static String getSchoolToken(Context ctx) {
        RelationModel.RelationListEntity relation = Utils.getRelation(ctx);
        return relation == null || relation.getSchool_token() == null ? "" : relation.getSchool_token();
    }

    /**
     * Token of the cloud account, saved with the login user; "" before login.
     */
    public static String getCloudToken(Context ctx) {
        User user = Utils.getUser(ctx);
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    private static String join(String base, String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    private static OkHttpRequest.Builder withAccount(Context ctx, OkHttpRequest.Builder builder) {
        builder.addHeader("k12av", "1.1");
        String token = getSchoolToken(ctx);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("k12token", token);
        }
        String schoolCode = getSchoolCode(ctx);
        if (!TextUtils.isEmpty(schoolCode)) {
            builder.addHeader("k12code", schoolCode);
        }
        return builder;
    }

    private static String getSchoolCode(Context ctx) {
        RelationModel.RelationListEntity relation = Utils.getRelation(ctx);
        if (relation != null) {
            return relation.getSchool_code();
        }
        UserInfo userInfo = Utils.getUserInfo(ctx);
        return userInfo == null ? null : userInfo.getSchool_code();
    }
}

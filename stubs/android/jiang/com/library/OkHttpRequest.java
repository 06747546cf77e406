// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * One HTTP request, sent asynchronously through OkHttpTask's client. The response is parsed with
 * OkHttpTask's Gson into the callback's type argument (ws_ret when it has none) and handed to the
 * callback on the main thread.
 * <p>
 * Envelope {"status":200,"msg":"..","data":..}: HTTP 204, or status 200 with data null, [] or an
 * object whose "list" is [] go to onNoData; a non-2xx answer, a network error or a status other
 * than 200 go to onFail (status 403, logged out elsewhere, also posts Integer 403 on EventBus);
 * everything else to onSuccess.
 */
public class OkHttpRequest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Request request;
    private final boolean notConvert;

    public OkHttpRequest(Request request, boolean notConvert) {
        this.request = request;
        this.notConvert = notConvert;
    }

    @SuppressWarnings("unchecked")
    public void execute(HttpCallBack<?> callBack) {
        final HttpCallBack<Object> cb = (HttpCallBack<Object>) callBack;
        final Handler main = OkHttpTask.getInstance().getMainHandler();
        final Type resultType = resultType(callBack.getClass());
        runOnMain(main, new Runnable() {
            @Override
            public void run() {
                cb.onBefore();
            }
        });
        OkHttpTask.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(fail(cb, new ws_ret(-1, "网络连接失败: " + e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                MediaType contentType = body == null ? null : body.contentType();
                byte[] bytes;
                try {
                    bytes = body == null ? new byte[0] : body.bytes();
                } catch (IOException e) {
                    main.post(fail(cb, new ws_ret(-1, "网络连接失败: " + e.getMessage())));
                    return;
                }
                // The callback gets the response with a body it can still read; the library
                // keeps its own copy of the bytes.
                cb.onFinishResponse(response.newBuilder()
                        .body(ResponseBody.create(contentType, bytes)).build());
                Charset charset = contentType == null ? UTF_8 : contentType.charset(UTF_8);
                main.post(outcome(cb, response.code(), new String(bytes, charset), resultType));
            }
        });
    }

    private Runnable outcome(HttpCallBack<Object> cb, int code, String body, Type resultType) {
        JsonObject envelope = parseObject(body);
        String msg = envelope == null ? null : string(envelope.get("msg"));
        if (code == 204) {
            return noData(cb, new ws_ret(code, msg == null ? "暂无数据" : msg));
        }
        if (code < 200 || code >= 300) {
            return fail(cb, new ws_ret(code, msg == null ? "服务器错误(" + code + ")" : msg));
        }
        if (notConvert) {
            return success(cb, body);
        }
        if (envelope == null) {
            return fail(cb, new ws_ret(code, "数据格式错误"));
        }
        JsonElement statusElement = envelope.get("status");
        int status = statusElement != null && statusElement.isJsonPrimitive() ? statusElement.getAsInt() : 0;
        if (status == 403) {
            return signedOut(cb, new ws_ret(status, msg));
        }
        if (status != 200) {
            return fail(cb, new ws_ret(status, msg));
        }
        if (isEmpty(envelope.get("data"))) {
            return noData(cb, new ws_ret(status, msg));
        }
        Object parsed;
        try {
            parsed = OkHttpTask.getInstance().getmGson().fromJson(envelope,
                    resultType == null ? ws_ret.class : resultType);
        } catch (JsonParseException e) {
            return fail(cb, new ws_ret(status, "数据解析失败: " + e.getMessage()));
        }
        return success(cb, parsed);
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * data missing or null, an empty array, or an object whose "list" is an empty array.
     */
    private static boolean isEmpty(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return true;
        }
        if (data.isJsonArray()) {
            return data.getAsJsonArray().size() == 0;
        }
        if (data.isJsonObject()) {
            JsonElement list = data.getAsJsonObject().get("list");
            return list != null && list.isJsonArray() && list.getAsJsonArray().size() == 0;
        }
        return false;
    }

    /**
     * GETs the url into dir/fileName, reporting the percent to onProgress and the absolute path of
     * the file to onSuccess.
     */
    @SuppressWarnings("unchecked")
    void downLoad(HttpCallBack<?> callBack, final String dir, final String fileName) {
        final HttpCallBack<Object> cb = (HttpCallBack<Object>) callBack;
        final Handler main = OkHttpTask.getInstance().getMainHandler();
        runOnMain(main, new Runnable() {
            @Override
            public void run() {
                cb.onBefore();
            }
        });
        OkHttpTask.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(fail(cb, new ws_ret(-1, "网络连接失败: " + e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    main.post(fail(cb, new ws_ret(response.code(), "下载失败(" + response.code() + ")")));
                    return;
                }
                File folder = new File(dir);
                folder.mkdirs();
                File file = new File(folder, fileName);
                ResponseBody body = response.body();
                long length = body.contentLength();
                long lastPercent = -1;
                InputStream in = body.byteStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            long percent = done * 100 / length;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                main.post(progress(cb, percent));
                            }
                        }
                    }
                    out.close();
                    out = null;
                } catch (IOException e) {
                    file.delete();
                    main.post(fail(cb, new ws_ret(-1, "下载失败: " + e.getMessage())));
                    return;
                } finally {
                    closeQuietly(out);
                    response.close();
                }
                if (lastPercent != 100) {
                    main.post(progress(cb, 100));
                }
                main.post(success(cb, file.getAbsolutePath()));
            }
        });
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void runOnMain(Handler main, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    private static Runnable progress(final HttpCallBack<Object> cb, final long percent) {
        return new Runnable() {
            @Override
            public void run() {
                cb.onProgress(percent);
            }
        };
    }

    private static Runnable success(final HttpCallBack<Object> cb, final Object result) {
        return new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(result);
                cb.onAfter();
            }
        };
    }

    private static Runnable fail(final HttpCallBack<Object> cb, final ws_ret error) {
        return new Runnable() {
            @Override
            public void run() {
                cb.onFail(error);
                cb.onAfter();
            }
        };
    }

    /**
     * Status 403: the account was logged out elsewhere. Besides the callback's onFail, the library
     * posts the status as an Integer on the default EventBus (the app's home screen listens for it).
     */
    private static Runnable signedOut(final HttpCallBack<Object> cb, final ws_ret error) {
        return new Runnable() {
            @Override
            public void run() {
                cb.onFail(error);
                cb.onAfter();
                EventBus.getDefault().post(Integer.valueOf(403));
            }
        };
    }

    private static Runnable noData(final HttpCallBack<Object> cb, final ws_ret ret) {
        return new Runnable() {
            @Override
            public void run() {
                cb.onNoData(ret);
                cb.onAfter();
            }
        };
    }

    /**
     * The type HttpCallBack's Z stands for in the callback's class, found by walking the generic
     * superclasses (new NormalCallBack&lt;BaseModel&lt;X&gt;&gt;(){} gives BaseModel&lt;X&gt;). Null when
     * the class carries no type argument (a raw callback) or the argument is Object.
     */
    static Type resultType(Class<?> callbackClass) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
        Class<?> current = callbackClass;
        while (current != null && current != HttpCallBack.class) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    bindings.put(variables[i], resolve(arguments[i], bindings));
                }
                current = raw;
            } else {
                current = (Class<?>) superType;
            }
        }
        if (current == null) {
            return null;
        }
        Type type = bindings.get(HttpCallBack.class.getTypeParameters()[0]);
        if (type == null || type instanceof TypeVariable || type == Object.class) {
            return null;
        }
        return type;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound == null ? type : bound;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Type[] arguments = parameterized.getActualTypeArguments();
            Type[] resolved = new Type[arguments.length];
            boolean changed = false;
            for (int i = 0; i < arguments.length; i++) {
                resolved[i] = resolve(arguments[i], bindings);
                changed |= resolved[i] != arguments[i];
            }
            return changed ? new ResolvedType(parameterized, resolved) : type;
        }
        return type;
    }

    /**
     * A parameterized type whose type variables were replaced by the bound types.
     */
    private static final class ResolvedType implements ParameterizedType {
        private final ParameterizedType original;
        private final Type[] arguments;

        ResolvedType(ParameterizedType original, Type[] arguments) {
            this.original = original;
            this.arguments = arguments;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return arguments.clone();
        }

        @Override
        public Type getRawType() {
            return original.getRawType();
        }

        @Override
        public Type getOwnerType() {
            return original.getOwnerType();
        }

        @Override
        public String toString() {
            return original.getRawType().getTypeName() + Arrays.toString(arguments);
        }
    }

    /**
     * Collects url, method, params, headers and tag of a request. POST with a form body unless
     * method("GET") was chosen; GET sends the params in the query.
     */
    public static class Builder {
        private String url;
        private String method = "POST";
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private Object tag;
        private boolean notConvert;
        private int type;
        private String path;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * "GET" or "POST" (the default).
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Sets the header, replacing an earlier value under the same name.
         */
        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The screen or service the request belongs to; kept as the request's tag.
         */
        public Builder with(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * true hands the body string to onSuccess instead of the parsed type.
         */
        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        /**
         * The kind of request; the app sets 30 on its full-URL version checks. Only recorded.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Folder a download is saved in.
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Name a download is saved under.
         */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public OkHttpRequest build() {
            Request.Builder request = new Request.Builder();
            HttpUrl httpUrl = HttpUrl.get(url);
            if ("GET".equalsIgnoreCase(method)) {
                HttpUrl.Builder query = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        query.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
                request.url(query.build()).get();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                RequestBody body = form.build();
                request.url(httpUrl).method(method.toUpperCase(), body);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            request.tag(tag);
            return new OkHttpRequest(request.build(), notConvert);
        }

        public void execute(HttpCallBack<?> callBack) {
            build().execute(callBack);
        }

        /**
         * GETs url into path/fileName; the callback gets the percent and then the file's path.
         */
        public void downLoad(HttpCallBack<?> callBack) {
            method("GET");
            build().downLoad(callBack, path, fileName);
        }
    }
}

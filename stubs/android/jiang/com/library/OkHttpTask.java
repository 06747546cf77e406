// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The library's shared state: one OkHttpClient, one Gson and the main-thread handler. When the
 * system property {@value #SERVER_PROPERTY} is set (e.g. http://127.0.0.1:8765), every request is
 * sent to that server with its own path and query, whatever scheme, host and port it names.
 */
public class OkHttpTask {
    public static final String SERVER_PROPERTY = "k12.server";

    private static OkHttpTask instance;

    private final Gson mGson = new Gson();
    private final OkHttpClient client;

    private OkHttpTask() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = rewrite(request.url());
                        if (!url.equals(request.url())) {
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // every host the app names goes to one server here: okhttp's five-calls-per-host limit would queue them
        client.dispatcher().setMaxRequestsPerHost(64);
    }

    public static synchronized OkHttpTask getInstance() {
        if (instance == null) {
            instance = new OkHttpTask();
        }
        return instance;
    }

    public Gson getmGson() {
        return mGson;
    }

    OkHttpClient getClient() {
        return client;
    }

    Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Points url at the server named by {@value #SERVER_PROPERTY}, keeping path and query; returns
     * url unchanged when the property is unset.
     */
    public static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }
}

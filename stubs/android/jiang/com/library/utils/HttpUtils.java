// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.callback.HttpCallBack;

import org.jsoup.Jsoup;

import java.io.File;
import java.net.URLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * File upload (multipart POST of field "file" to &lt;default base&gt;upload), the base URLs that
 * stored keys are appended to, and plain text of the server's rich text.
 */
public class HttpUtils {
    private static final String IMAGE_BASE_URL = "http://img.k12.example/";
    private static final String FILE_BASE_URL = "http://file.k12.example/";
    private static final String DEFAULT_BASE_URL = "http://res.k12.example/";

    private final OkHttpRequest request;

    private HttpUtils(OkHttpRequest request) {
        this.request = request;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Uploads the file; the answer is parsed like any request, into the callback's type argument.
     */
    public void upload(HttpCallBack<?> callBack) {
        request.execute(callBack);
    }

    /**
     * Plain text of server rich text (tags dropped, entities decoded); "" for null.
     */
    public static String getAllContent(String html) {
        if (html == null) {
            return "";
        }
        return Jsoup.parse(html).text();
    }

    /**
     * Base that image keys are appended to (ends with "/").
     */
    public static String getImageBaseUrl(Context context) {
        return serverBase(IMAGE_BASE_URL);
    }

    /**
     * Base that stored file keys are appended to (ends with "/").
     */
    public static String getFileBaseUrl(Context context) {
        return serverBase(FILE_BASE_URL);
    }

    /**
     * Base of downloadable resources and of the upload endpoint (ends with "/").
     */
    public static String getDefaultBaseUrl(Context context) {
        return serverBase(DEFAULT_BASE_URL);
    }

    /**
     * The base as the requests see it: URLs built from it are also loaded by other clients
     * (images), so the server setting is applied here too.
     */
    private static String serverBase(String base) {
        return OkHttpTask.rewrite(HttpUrl.get(base)).toString();
    }

    /**
     * Collects the file of an upload.
     */
    public static class Builder {
        private final Context context;
        private String file;

        Builder(Context context) {
            this.context = context;
        }

        public Builder file(String path) {
            this.file = path;
            return this;
        }

        public HttpUtils build() {
            File source = new File(file);
            String type = URLConnection.guessContentTypeFromName(source.getName());
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(type == null ? "application/octet-stream" : type), source);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", source.getName(), fileBody)
                    .build();
            Request request = new Request.Builder()
                    .url(getDefaultBaseUrl(context) + "upload")
                    .post(body)
                    .build();
            return new HttpUtils(new OkHttpRequest(request, false));
        }
    }
}

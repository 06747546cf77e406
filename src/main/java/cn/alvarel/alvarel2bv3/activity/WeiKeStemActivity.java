/*
 * Shows the question-stem HTML held by the lesson detail fragment in a WebView and lets a seek bar
 * resize its text and images. It then turns the rendered page into a JPEG that is handed to a
 * recording screen. Intent extras are read into fields first; then initViews sets up the top bar
 * and web view and starts a load. Each load parses the HTML on a background AsyncTask and rewrites
 * every img width and height, taken from its attributes or from the decoded image (cached by MD5
 * of src), before wrapping it in a page with a viewport and a font size. The right top-bar icon
 * captures and saves the page, then starts the next screen with the saved path and the original
 * extras; an EventBus message with code 100000 closes this screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassDetailFragment;
import cn.alvarel.alvarel2bv3.utils.AppStorage;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@EActivity
public class WeiKeStemActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String logTag = WeiKeStemActivity.class.getSimpleName();
    /**
     * Static, so it outlives each activity instance and is shared by all of them. Keys are MD5 hex
     * strings of img src values, and nothing in this class removes entries.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<>();

    @ViewById(R.id.all_topbar)
    RelativeLayout topBar;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.mStemWebView)
    WebView webView;
    @ViewById(R.id.mSeekBar)
    SeekBar seekBar;
    @ViewById(R.id.bottomView)
    RelativeLayout bottomView;

    /**
     * Pixel font size that wrapHtml applies to every element. The seek bar sets it to progress +
     * 1.
     */
    private int fontSize = 16;
    /**
     * Image size multiplier, equal to progress / 16, so a progress of 16 keeps images at their
     * declared or measured size.
     */
    private double scale = 1;
    private String title;
    private String exerciseId;
    private String number;
    private String classId;
    private String courseId;
    private String knowledge;
    private String knowledgePoint;
    private String grade;
    private String subject;
    private String uuid;

    /**
     * Read with getInt, so it is 0 when the extra is absent. The value 2 selects the video
     * recording screen.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView inflates the WebView, because whole-document drawing must be
        // enabled before any WebView is created. captureWebView relies on it to paint the parts of
        // the page that are off screen.
        enableSlowWebDraw();
        setContentView(R.layout.activity_weike_stem);

        // Asks only above API level 22, and only when write access is not yet granted. The answer
        // arrives in onRequestPermissionsResult with request code 200.
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
            }
        }
    }

    private void enableSlowWebDraw() {
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @SuppressWarnings("unused")
    @AfterViews
    void initViews() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setupTopBar();
        setupWebView();
    }

    private void setupWebView() {

        seekBar.setOnSeekBarChangeListener(this);
        // If this changes the bar's value it fires onProgressChanged, which sets fontSize to 17
        // and scale to 1.0 and starts its own load, in addition to the load below.
        seekBar.setProgress(fontSize);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDrawingCacheEnabled(true);
        loadStemHtml();
    }

    private String wrapHtml(String html) {
        // The * selector gives every element the same font size. max-width keeps scaled-up images
        // inside the viewport width.
        String head = "<head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%;}" +
                "p{word-wrap: break-word;}" +
                "table { width: 100%; border-collapse: collapse; border-spacing: 0;}" +
                "* {font-size:" + fontSize + "px;}" +
                "</style></head>";
        return "<html>" + head + "<body>" + html + "</body></html>";
    }

    private void loadStemHtml() {
        // Reads the static stemHtml at call time, so each load uses whatever was last stored
        // there.
        new HtmlLoadTask().execute(LianxiClassDetailFragment.stemHtml);
    }

    /**
     * Raw-typed task. doInBackground runs off the main thread, where image measuring may read from
     * the network. onPostExecute runs on the main thread, where the WebView is touched.
     */
    class HtmlLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return processHtml(params);
        }

        @Override
        protected void onPostExecute(Object html) {
            showHtml(((String) html));
        }

        /**
         * Returns the unscaled source html when anything in the try throws, e.g. a non-numeric
         * width attribute in Integer.parseInt.
         */
        protected String processHtml(Object... params) {
            String html;
            // The scale field is read while the task runs in the background, not when the task was
            // started.
            String originHtml = (String) params[0];
            try {
                Document document = Jsoup.parse(originHtml);
                Elements imgElements = document.select("img");
                scaleImages(imgElements, scale);
                // Serialises the body element, tags included, after its img attributes were
                // rewritten in place.
                html = document.body().toString();
            } catch (Exception e) {
                e.printStackTrace();
                html = originHtml;
            }
            return html;
        }

        protected void showHtml(String html) {
            webView.loadDataWithBaseURL(null,
                    wrapHtml(html),
                    "text/html",
                    "utf-8",
                    null);
        }
    }

    private void scaleImages(Elements imgElements, double scale) {
        for (Element imgElement : imgElements) {
            double width = 0;
            double height = 0;


            String width0 = imgElement.attr("width");
            String height0 = imgElement.attr("height");
            // Both attributes must be present to be used. With only one set, the image is measured
            // and both attributes are overwritten.
            if (!TextUtils.isEmpty(width0) && !TextUtils.isEmpty(height0)) {
                // Example: width="200" height="100" at progress 24 (scale 1.5) gives 300.0 and
                // 150.0.
                width = Integer.parseInt(width0) * scale;
                height = Integer.parseInt(height0) * scale;
            } else {
                String src = imgElement.attr("src");
                String srcKey = Utils.md5Hex(src);
                // A cache hit skips decoding and downloading, which matters because every seek bar
                // change re-runs this loop for every image.
                Drawable drawable = drawableCache.get(srcKey);
                int[] imgWidthHeight;
                if (drawable != null) {
                    imgWidthHeight = new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
                } else {
                    if (src.startsWith("data:")) {
                        imgWidthHeight = measureDataImage(src, srcKey);
                    } else {
                        imgWidthHeight = measureRemoteImage(src, srcKey);
                    }
                }
                // A zero means measuring failed, so that side stays 0 and is raised to the minimum
                // below.
                if (imgWidthHeight[0] != 0) {
                    width = imgWidthHeight[0] * scale;
                }
                if (imgWidthHeight[1] != 0) {
                    height = imgWidthHeight[1] * scale;
                }
            }
            // Minimum size is 30 wide and 20 high. At progress 0 the scale is 0, so every image
            // ends up 30 by 20.
            if (width <= 30) {
                width = 30;
            }
            if (height <= 20) {
                height = 20;
            }
            // The doubles are written as text, for example "300.0".
            imgElement.attr("width", "" + width);
            imgElement.attr("height", "" + height);

            Log.i("img_width_height", " " + width + "  " + height);
        }
    }

    private int[] measureDataImage(String src, String srcKey) {
        try {
            // Everything after the first comma is taken as the Base64 payload. With no comma,
            // indexOf gives -1 and the whole string is decoded.
            String base64Str = src.substring(src.indexOf(",") + 1);
            byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawableCache.put(srcKey, drawable);
            return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            // On any failure this returns {0, 0} and caches nothing, so the next load tries again.
            return new int[]{0, 0};
        }
    }

    private int[] measureRemoteImage(String src, String srcKey) {
        try {
            URL srcUrl = new URL(src);
            // Opened on the task's background thread. The finally block closes the stream even
            // when decoding throws.
            InputStream in = srcUrl.openStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            drawableCache.put(srcKey, drawable);
            return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            // Malformed or relative URLs and network errors all return {0, 0}.
            return new int[]{0, 0};
        }
    }

    @SuppressWarnings("unused")
    @AfterExtras
    void readIntentExtras() {
        this.exerciseId = getIntent().getStringExtra("exercise_id");
        this.number = getIntent().getStringExtra("number");
        this.classId = getIntent().getStringExtra("class_id");
        this.title = getIntent().getStringExtra("title");
        this.courseId = getIntent().getStringExtra("course_id");
        this.knowledge = getIntent().getStringExtra("knowledge");
        this.knowledgePoint = getIntent().getStringExtra("knowledge_point");
        this.grade = getIntent().getStringExtra("grade");
        this.subject = getIntent().getStringExtra("subject");

        // getExtras() is used without a null check, so the intent must carry extras; the subclass
        // calls this only when it does.
        this.fromType = getIntent().getExtras().getInt("from_type");
        this.uuid = getIntent().getExtras().getString("uuid");
    }

    private void setupTopBar() {
        titleView.setText("添加题干");
        topBar.setBackgroundColor(getResources().getColor(R.color.black));
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextSize(16);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setText("下一步");
        rightIcon.setTextSize(16);
        rightIcon.setTextColor(Color.parseColor("#FF3B30"));
    }

    @Click({R.id.topbar_left_icon, R.id.topbar_right_icon})
    void onTopBarClick(View view) {
        // The left icon closes the screen without saving; the right one captures the page and
        // moves on.
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
            case R.id.topbar_right_icon:
                saveCaptureAndRecord();
                break;
        }
    }

    /**
     * The page's content height is multiplied by the current zoom and rounded to the nearest
     * pixel: 800 at scale 2.0 gives 1600. Returns null while there is no content or the view has
     * no width. The ARGB_8888 bitmap uses 4 bytes per pixel, so a 1080 by 1600 capture takes about
     * 6.9 MB.
     */
    private Bitmap captureWebView() {
        //获取webview缩放率
        float scale = webView.getScale();
        //得到缩放后的Content High
        int webViewHigh = (int) (webView.getContentHeight() * scale + 0.5);
        if (webViewHigh <= 0 || webView.getWidth() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    private void saveCaptureAndRecord() {
        Bitmap capture = captureWebView();
        // With nothing captured, the tap does nothing and shows no message.
        if (capture == null) {
            return;
        }
        String imgPath = "";
        boolean saved = false;
        try {
            // The timestamp has one-second resolution, so two saves in the same second use the
            // same path.
            String fileName = "/webview_capture" +
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            imgPath = AppStorage.getInstance().getStoragePath() + fileName;
            FileOutputStream fos = new FileOutputStream(imgPath);
//        CompressFormat.JPEG 压缩格式可指定为  PNG、JPEG、以及 WEBP
            capture.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            saved = true;
        } catch (Exception e) {
            // The return here still passes through finally, which recycles the bitmap and then
            // stops because saved is false.
            Toast.makeText(this, "图片保存失败，请重试！", Toast.LENGTH_LONG).show();
            Log.d(logTag, e.getMessage());
            return;
        } finally {
            // Recycled before the next screen starts; that screen receives only the file path.
            if (capture != null) {
                capture.recycle();
            }
            if (!saved) {
                return;
            }
            // The next screen is started inside finally, reached only after the file was written
            // and closed.
            Intent intent;
            if (fromType == 2) {
                intent = new Intent(this, BLECoreVideoRecordActivity.class);
            } else {
                intent = new Intent(this, BLERecordWithoutPenActivity.class);
            }
            // Key under which the saved image path is passed to the recording screen.
            intent.putExtra("bleCoreVedioRecordBg", imgPath);

            // Forwards every extra read in readIntentExtras unchanged.
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("number", number);
            intent.putExtra("class_id", classId);
            intent.putExtra("title", title);
            intent.putExtra("course_id", courseId);
            intent.putExtra("knowledge", knowledge);
            intent.putExtra("knowledge_point", knowledgePoint);
            intent.putExtra("grade", grade);
            intent.putExtra("subject", subject);
            intent.putExtra("uuid", uuid);
            startActivity(intent);
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(logTag, "" + progress);
        // Example: progress 32 gives fontSize 33 and scale 2.0. Each call starts a new background
        // load, so dragging the bar issues one load per reported value.
        fontSize = progress + 1;
        scale = (double) progress / 16;
        loadStemHtml();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only logs the result; a denial does not change the screen's behaviour.
                boolean allow = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                Log.d(logTag, " " + allow);
        }
    }


    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the parent's teardown, and EventBus is unregistered
        // last.
        webView.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        // Delivered on the main thread, so finish runs there.
        if (event.getCode() == 100000) {
            finish();
        }
    }
}

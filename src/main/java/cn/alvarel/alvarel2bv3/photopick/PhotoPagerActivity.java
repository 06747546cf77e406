package cn.alvarel.alvarel2bv3.photopick;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_photoview)
public class PhotoPagerActivity extends BaseActivity {

    private ArrayList<String> files;
    private int position;
    @ViewById(R.id.photo_view_pager)
    HackyViewPager viewPager;
    @ViewById(R.id.pic_count_tv)
    TextView picCountText;
    private String picCountFormat;
    private IconTextView saveButton;
    private String currentPath;

    @AfterViews
    void setupViews() {
        setTitleText("");
        picCountFormat = getResources().getString(R.string.pic_count);
        saveButton = getMenuView();
        saveButton.setText("保存");

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)) {
            if (scheme.equals("k12tob")) {
                // query parts: image urls, the last one is the 1-based start position
                String urls = getIntent().getData().getQuery();
                List<String> picUrls = Arrays.asList(urls.split("&"));
                // E.g. the query "a.jpg&b.jpg&2" gives position 1 after converting the 1-based
                // last part, and the loop stops before that part, leaving files [a.jpg, b.jpg].
                position = Integer.parseInt(picUrls.get(picUrls.size() - 1));
                position--;
                files = new ArrayList<>();
                for (int i = 0; i < picUrls.size() - 1; i++)
                    files.add(picUrls.get(i));
            }
        } else {
            // Without intent data, the caller supplies the list and a 0-based index, which
            // defaults to 0.
            files = getIntent().getStringArrayListExtra("files");
            position = getIntent().getIntExtra("position", 0);
        }
        if (files.get(position).startsWith("/storage/") || files.get(position).startsWith("file://")) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(position);
        // The format receives the 1-based page number and the total, e.g. index 1 of two files
        // gives 2 and 2.
        picCountText.setText(String.format(picCountFormat, position + 1, files.size()));
        currentPath = files.get(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                picCountText.setText(String.format(picCountFormat, index + 1, files.size()));
                if (files.get(index).startsWith("/storage/") || files.get(index).startsWith("file://"))
                    saveButton.setVisibility(View.GONE);
                else
                    saveButton.setVisibility(View.VISIBLE);
                // currentPath tracks the selected page because menuClick saves whatever it holds.
                currentPath = files.get(index);
                Logger.log("pic url = " + currentPath);
            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }
        });
    }

    /**
     * Builds each page's view on demand; the returned view is itself the page key, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = files.get(position);
            if (TextUtils.isEmpty(url)) {
                // A placeholder URL replaces an empty entry so the page still gets a view.
                url = "http://error";
            }
            View imageView;
            // GIFs go to a Fresco drawee that plays the animation once it loads; other images go
            // to a zoomable canvas view. Both resolve their source through Utils.getImageUrl and
            // are added to the container at full size before being returned.
            if (url.endsWith(".gif")) {
                SimpleDraweeView draweeView = new SimpleDraweeView(PhotoPagerActivity.this);
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(Utils.getImageUrl(container.getContext(), url)))
                        .build();
                draweeView.setController(draweeController);
                imageView = draweeView;
                container.addView(draweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                PinchZoomCanvasView photoView = new PinchZoomCanvasView(PhotoPagerActivity.this);
                imageView = photoView;
                photoView.setImageUri(Utils.getImageUrl(container.getContext(), url));
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

    }

    @Override
    public void menuClick(View v) {
        // Nothing is saved when there is no attachment directory or no current path.
        String path = Utils.getAttachmentDir(PhotoPagerActivity.this);
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(currentPath)) {
            // The saved name is the text after the last slash, e.g. "dir/b.jpg" gives "b.jpg"; a
            // path with no slash is kept whole, since lastIndexOf returns -1 and the substring
            // starts at 0.
            String filename = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length());
            Logger.log("filename = " + filename + " picurl = " + currentPath);
            downloadImage(Utils.getFileUrl(PhotoPagerActivity.this, currentPath), path, filename);
        }
    }

    private void downloadImage(String url, final String path, final String fileName) {
        // The callbacks only show a toast on failure or success; progress reports are ignored.
        new OkHttpRequest.Builder()
                .url(url)
                .path(path)
                .fileName(fileName)
                .downLoad(new DownLoadCallBack<Object>() {
                    @Override
                    public void onProgress(long total) {
                    }

                    @Override
                    public void onFail(ws_ret errorMsg) {
                        Toast.makeText(PhotoPagerActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Toast.makeText(PhotoPagerActivity.this, "图片下载成功", Toast.LENGTH_SHORT).show();
                        try {
                            // After the download, the file is added to the media store's images
                            // and a scan broadcast is sent for its file URI; insertImage throws
                            // FileNotFoundException when the file is missing, and that case is
                            // only printed.
                            MediaStore.Images.Media.insertImage(getContentResolver(), path + "/" + fileName, fileName, null);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + "/" + fileName)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the activity's teardown.
        System.gc();
    }
}

/*
 * Lets the user pick from the device's JPEG and PNG images, three to a row, or from a new camera
 * shot. AndroidAnnotations calls initViews once views are bound. It sets up the grid adapter over
 * the folders list, then loads the photos at once or after the read permission is granted. The
 * check listener caps picks at maxCount and keeps the menu count current. The camera tile leads
 * through takePhoto to onActivityResult, which adds the shot already picked, and menuClick returns
 * the picks. captureFile is saved and restored so a shot survives the activity being recreated
 * while the camera runs.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片: picks up to the "MAX_COUNT" extra photos from the device's images (MediaStore, newest
 * first, by folder) or from a new camera shot, and returns their file paths as the string array
 * list "SELECTED_PHOTOS" with RESULT_OK.
 */
@EActivity(R.layout.activity_photo_picker)
public class PhotoPickerActivity extends BaseActivity {

    /**
     * Distinct codes, so the permission callback and onActivityResult can tell the requests apart.
     */
    private static final int REQUEST_READ_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CAMERA = 3;

    @ViewById(R.id.photo_picker_rv)
    RecyclerView photoList;

    @ViewById(R.id.photo_picker_folder_tv)
    TextView folderText;

    /**
     * Read from the "MAX_COUNT" extra, 9 when absent.
     */
    private int maxCount;
    /** Folder 0 holds every photo; the others are the MediaStore buckets. */
    private final List<SelectableItem> folders = new ArrayList<>();
    private PhotoGridAdapter adapter;
    /** The file the camera writes the shot being taken to. */
    private File captureFile;

    @AfterViews
    void initViews() {
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        setTitleText("选择图片");
        folders.add(new SelectableItem("所有图片"));
        adapter = new PhotoGridAdapter(this, folders);
        // isCheck and selectedItemCount are the state before the toggle. Picking a new photo with
        // maxCount already picked is refused, e.g. a tenth with max 9. Otherwise the menu shows
        // the count after the toggle, so picking one more when 3 are picked shows 4.
        adapter.setCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, PhotoItem photo, boolean isCheck, int selectedItemCount) {
                if (!isCheck && selectedItemCount >= maxCount) {
                    showMessage(photoList, "最多只能选择" + maxCount + "张图片");
                    return false;
                }
                showSelectedCount(isCheck ? selectedItemCount - 1 : selectedItemCount + 1);
                return true;
            }
        });
        adapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoList.setAdapter(adapter);
        // The menu count and the "所有图片" folder name show before any photo loads, also while the
        // permission request is open.
        showSelectedCount(0);
        showFolder(0);

        String permission = readPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // The answer arrives in onRequestPermissionsResult, which loads the photos when
            // granted.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_PERMISSION);
        }
    }

    private static String readPermission() {
        // From TIRAMISU on, image access needs READ_MEDIA_IMAGES; earlier levels use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Reads the device's JPEG and PNG images, newest first, into "all photos" and their folders. */
    private void loadPhotos() {
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Only JPEG and PNG rows, newest added first, so "all photos" and each folder both list
        // the newest photo first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        SelectableItem all = folders.get(0);
        // Emptied first so calling loadPhotos again does not list photos twice.
        all.getPhotos().clear();
        // Keyed by bucket id; insertion order keeps folders in the order their newest photo was
        // met.
        Map<String, SelectableItem> buckets = new LinkedHashMap<>();
        // A null cursor leaves "all photos" empty and no other folders.
        if (cursor != null) {
            try {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // The same PhotoItem object goes into "all photos" and into its bucket.
                    PhotoItem photo = new PhotoItem(path);
                    all.getPhotos().add(photo);
                    String bucketId = bucketIdColumn < 0 ? null : cursor.getString(bucketIdColumn);
                    // A row without a bucket id is listed only in "all photos".
                    if (bucketId == null) {
                        continue;
                    }
                    SelectableItem bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        String name = bucketNameColumn < 0 ? null : cursor.getString(bucketNameColumn);
                        // A folder without a display name is titled by its bucket id.
                        bucket = new SelectableItem(TextUtils.isEmpty(name) ? bucketId : name);
                        buckets.put(bucketId, bucket);
                    }
                    bucket.getPhotos().add(photo);
                }
            } finally {
                cursor.close();
            }
        }
        Logger.log("PhotoPicker found " + all.getPhotos().size() + " photos in " + buckets.size() + " folders");
        // Drops the previous buckets but keeps folder 0, whose list was just refilled.
        folders.subList(1, folders.size()).clear();
        folders.addAll(buckets.values());
        showFolder(0);
    }

    /**
     * The adapter is told the folder index before notifyDataSetChanged, so the refresh shows that
     * folder.
     */
    private void showFolder(int index) {
        adapter.setCurrentDirectoryIndex(index);
        folderText.setText(folders.get(index).getName());
        adapter.notifyDataSetChanged();
        photoList.scrollToPosition(0);
    }

    private void showSelectedCount(int count) {
        // E.g. 2 picked of 9 reads "完成(2/9)".
        setMenuText("完成(" + count + "/" + maxCount + ")");
    }

    @Click(R.id.photo_picker_folder_tv)
    void onFolderClick(View view) {
        // Each entry is the folder name and its photo count, e.g. "所有图片 (120)"; the chosen entry's
        // index is the folder's index in folders.
        String[] names = new String[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            names[i] = folders.get(i).getName() + " (" + folders.get(i).getPhotos().size() + ")";
        }
        new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFolder(which);
                    }
                })
                .show();
    }

    /** 完成: the picked paths go back to the caller. */
    @Override
    public void menuClick(View view) {
        if (adapter.getSelectedItemCount() == 0) {
            showMessage(photoList, "请选择图片");
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("SELECTED_PHOTOS", adapter.getSelectedPaths());
        setResult(RESULT_OK, data);
        finish();
    }

    private void takePhoto() {
        // Refused when full because the shot comes back already picked.
        if (adapter.getSelectedItemCount() >= maxCount) {
            showMessage(photoList, "最多只能选择" + maxCount + "张图片");
            return;
        }
        // An app that declares the camera permission may start the camera only once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Once granted, onRequestPermissionsResult calls takePhoto again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showMessage(photoList, "没有可用的相机");
            return;
        }
        // The app's own pictures folder on external storage; null when that storage is not
        // available.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            showMessage(photoList, "存储不可用");
            return;
        }
        dir.mkdirs();
        // The time in milliseconds gives each shot a new name.
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        // Above M the camera gets a FileProvider content URI whose authority is the package name
        // plus ".fileprovider"; from N on, handing a file URI to another app throws
        // FileUriExposedException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
        } else {
            uri = Uri.fromFile(captureFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture path; without it onActivityResult would find captureFile
        // null and drop the shot.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("captureFile");
            if (path != null) {
                captureFile = new File(path);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || captureFile == null) {
            return;
        }
        File shot = captureFile;
        // Cleared before the checks so one shot is handled once.
        captureFile = null;
        // A cancelled capture or an empty file is deleted and nothing is added.
        if (resultCode != RESULT_OK || !shot.exists() || shot.length() == 0) {
            shot.delete();
            return;
        }
        String path = shot.getAbsolutePath();
        // Asks the media scanner to index the file so later MediaStore queries include it.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        // The shot goes first in "all photos", picked.
        PhotoItem photo = new PhotoItem(path);
        // Added only to "all photos", not to a bucket.
        folders.get(0).getPhotos().add(0, photo);
        // takePhoto already checked there was room below maxCount.
        adapter.toggleSelection(photo);
        showSelectedCount(adapter.getSelectedItemCount());
        showFolder(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_READ_PERMISSION) {
            if (granted) {
                loadPhotos();
            } else {
                showMessage(photoList, "没有读取图片的权限,可在设置->权限管理中开启");
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) {
                takePhoto();
            } else {
                showMessage(photoList, "没有使用相机的权限,可在设置->权限管理中开启");
            }
        }
    }
}

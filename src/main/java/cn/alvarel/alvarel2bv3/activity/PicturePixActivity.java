/*
 * Shows a photographed answer sheet, runs OpenCVHelper recognition on it in the background, and
 * turns one or two recognized pages into a StudentFinalScoreModel for WorkDetailActivity_. Photo
 * paths, recognizer output paths and JSON results live in the static lists of ImagePaths, where
 * index 0 is the first photo and index 1 the second, so each add and remove here keeps the three
 * lists aligned. A recognition thread and a progress thread run side by side, and progressHandler
 * carries their outcome to the UI thread. onActivityResult appends each new camera photo and calls
 * loadImages again.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.StudentFinalScoreModel;
import cn.alvarel.alvarel2bv3.response.StudentNameModel;
import cn.alvarel.alvarel2bv3.response.StudentScoreModel;
import cn.alvarel.alvarel2bv3.utils.ImagePaths;

import com.google.gson.Gson;
import com.alvarel.blecore.opencv.OpenCVHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 拍照批改页面
 */
@EActivity(R.layout.activity_picture_pix)
public class PicturePixActivity extends BaseActivity {

    @ViewById(R.id.image)
    ImageView imageView;
    @ViewById(R.id.bottom_state)
    RelativeLayout bottomState;
    @ViewById(R.id.linear_speed)
    LinearLayout linearSpeed;
    @ViewById(R.id.my_progress)
    ProgressBar progressBar;
    @ViewById(R.id.tv_progress)
    TextView progressText;

    private OpenCVHelper openCVHelper;
    private String imagePath;
    /**
     * Page capacity passed to recognize; it is 40 when the intent carries no "total".
     */
    private int total;
    private String time;
    private String title;
    private String content;
    private String classId;
    private String studentId;
    /**
     * Written on the recognition thread; it holds a JSON string that contains "Message" when
     * recognition failed.
     */
    private String recognizeResult;//识别结果
    private StudentNameModel studentName;//学生姓名模型
    /**
     * Created only after a successful recognition, so submitResult needs at least one success
     * before it runs.
     */
    private Gson gson;//解析数据
    private ArrayList<StudentNameModel.ListEntity> studentNames = new ArrayList<>();//学生姓名列表
    private ArrayList<StudentScoreModel.ListDataEntity> scoreItems = new ArrayList<>();//每套试卷识别结果
    private StudentFinalScoreModel finalScore;//最终识别结果
    private ArrayList<StudentFinalScoreModel.EntylistEntity.ListEntity> finalEntries = new ArrayList<>();//两套试卷识别结果最终对应的结果
    private StudentScoreModel firstScore;//第一套试卷识别结果
    private StudentScoreModel secondScore;//第二套试卷识别结果
    private StudentFinalScoreModel.EntylistEntity.ListEntity entry;//每一条学生的识别结果
    private String storageDir;
    private String capturePath;
    /**
     * Shared by runProgress, endProgress and progressHandler: it is 0 to 100 while recognition
     * runs, -1 after a failure and 110 after a success, and both out-of-range values stop
     * runProgress.
     */
    private int progress = 0;
    /**
     * Ties the camera request in capturePhoto to the check in onActivityResult.
     */
    private static int REQUEST_CODE = 22;

    @AfterViews
    void initViews() {
        // Extras must be loaded first, because loadImages passes total to the recognizer.
        loadExtras();
        loadImages();
    }

    /**
     * 数据加载
     */
    private void loadExtras() {
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        title = getIntent().getStringExtra("title");
        total = getIntent().getIntExtra("total", 40);
        // classId comes from "id" and studentId from "class_id"; submitResult sends each one back
        // under the same key.
        classId = getIntent().getStringExtra("id");
        studentId = getIntent().getStringExtra("class_id");
        studentName = (StudentNameModel) getIntent().getSerializableExtra("StudentName");
    }

    /**
     * 图片加载
     */
    private void loadImages() {
        FileInputStream inputStream = null;
        // The photo count chooses the page: with one photo it handles index 0, with two it handles
        // index 1; with any other count nothing happens.
        if (ImagePaths.photoPaths.size() == 1) {
            // The output path is added before the thread starts, because the thread reads it from
            // outputPaths by index.
            imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            ImagePaths.outputPaths.add(imagePath);
            progress = 0;
            try {
                inputStream = new FileInputStream(ImagePaths.photoPaths.get(0));
                // Decoding runs on the calling thread; the same bitmap is shown in imageView and
                // handed to the recognition thread.
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                imageView.setImageBitmap(bitmap);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openCVHelper = new OpenCVHelper();
                        recognizeResult = openCVHelper.recognize(ImagePaths.outputPaths.get(0), total, bitmap);
                        if (recognizeResult.contains("Message")) {
                            endProgress(-1);
                            // The message text is the fourth piece when the result is split on
                            // double quotes; for {"Message":"text"} the pieces are {, Message, :,
                            // text and }, so str[3] is text.
                            String str[] = recognizeResult.split("\"");
                            showFailure(str[3]);
                            progressHandler.sendEmptyMessage(2);
                        } else {
                            // 110 lies above the range runProgress works in, so the progress loop
                            // stops even if it has not yet reached 100.
                            endProgress(110);
                            ImagePaths.recognizeResults.add(recognizeResult);
                            gson = new Gson();
                            progressHandler.sendEmptyMessage(3);
                        }
                    }
                }).start();
                // The buttons are hidden while recognition runs; message 3 shows them again on
                // success, message 2 keeps them hidden on failure.
                bottomState.setVisibility(View.GONE);
                linearSpeed.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runProgress();
                    }
                }).start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Undoing both adds keeps outputPaths and photoPaths the same length when the
                // photo file cannot be opened.
                ImagePaths.outputPaths.remove(0);
                ImagePaths.photoPaths.remove(0);
                bottomState.setVisibility(View.GONE);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (ImagePaths.photoPaths.size() == 2) {
            // Same flow as the single-photo branch, but it works on index 1 and leaves the first
            // page's entries alone.
            imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            ImagePaths.outputPaths.add(imagePath);
            progress = 0;
            try {
                inputStream = new FileInputStream(ImagePaths.photoPaths.get(1));
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                imageView.setImageBitmap(bitmap);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openCVHelper = new OpenCVHelper();
                        recognizeResult = openCVHelper.recognize(ImagePaths.outputPaths.get(1), total, bitmap);
                        if (recognizeResult.contains("Message")) {
                            endProgress(-1);
                            String str[] = recognizeResult.split("\"");
                            showFailure(str[3]);
                            progressHandler.sendEmptyMessage(2);
                        } else {
                            endProgress(110);
                            ImagePaths.recognizeResults.add(recognizeResult);
                            gson = new Gson();
                            progressHandler.sendEmptyMessage(3);
                        }
                    }
                }).start();
                bottomState.setVisibility(View.GONE);
                linearSpeed.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runProgress();

                    }
                }).start();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Unlike the single-photo branch, bottomState is not hidden here.
                ImagePaths.outputPaths.remove(1);
                ImagePaths.photoPaths.remove(1);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on the activity, like the block in runProgress, so a final value can't be
     * overwritten by a pending increment.
     */
    private synchronized void endProgress(int value) {
        progress = value;
    }

    /**
     * Shows why the recognition failed; called from the recognition thread.
     */
    private void showFailure(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(imageView, message);
            }
        });
    }

    /**
     * Runs on the main thread: message 1 shows the current progress, 2 hides both panels after a
     * failure, 3 shows the buttons after a success.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    bottomState.setVisibility(View.GONE);
                    linearSpeed.setVisibility(View.GONE);
                    break;
                case 3:
                    bottomState.setVisibility(View.VISIBLE);
                    linearSpeed.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private void runProgress() {
        while (progress < 100 && progress >= 0) {
            // The range is checked again under the lock, because endProgress may have set -1 or
            // 110 between the loop test and this block.
            synchronized (this) {
                if (progress < 100 && progress >= 0) {
                    progress += 10;
                    progressHandler.sendEmptyMessage(1);
                }
            }
            try {
                // Ten steps of 10 every 500 ms reach 100 after about five seconds; the bar then
                // rests at 100% until recognition ends.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结果提交
     */
    private void submitResult() {
        // Single page: every recognized row is paired with a student chosen by the page's order.
        if (ImagePaths.photoPaths.size() == 1) {
            finalScore = new StudentFinalScoreModel();
            firstScore = gson.fromJson(ImagePaths.recognizeResults.get(0), StudentScoreModel.class);
            // The student list comes from the StudentName extra; its order is the order rows are
            // matched against.
            studentNames = (ArrayList) studentName.getList();
            for (int j = 0; j < firstScore.getListData().size(); j++) {
                scoreItems.add(firstScore.getListData().get(j));
            }
            ArrayList<StudentFinalScoreModel.EntylistEntity> entylistEntries = new ArrayList<>();
            StudentFinalScoreModel.EntylistEntity pageEntry = new StudentFinalScoreModel.EntylistEntity();
            // Placeholder values, replaced just below by the recognized page order and the output
            // image path.
            pageEntry.setOrder(1);
            pageEntry.setUrl("www");
            pageEntry.setList(null);
            entylistEntries.add(pageEntry);
            finalScore.setEntylist(entylistEntries);
            finalScore.getEntylist().get(0).setOrder(firstScore.getPageOrder());
            finalScore.getEntylist().get(0).setUrl(ImagePaths.outputPaths.get(0));
            for (int k = 0; k < scoreItems.size(); k++) {
                entry = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                entry.setScore_line(scoreItems.get(k).getScore_line());
                entry.setScore(scoreItems.get(k).getScore());
                entry.setLine_number(scoreItems.get(k).getLine_number());
                entry.setEvaluate(scoreItems.get(k).getEvaluate());
                // Page 1 takes students from the start of the list; pages other than 1 or 2 leave
                // the student fields unset.
                if (firstScore.getPageOrder() == 1) {
                    entry.setSequence_no(studentNames.get(k).getSequence_no());
                    entry.setStudent_id(studentNames.get(k).getStudent_id());
                    entry.setStudent_name(studentNames.get(k).getStudent_name());
                } else if (firstScore.getPageOrder() == 2) {
                    // Page 2 takes the last students: with 40 names and 15 rows, k = 0 to 14 maps
                    // to indexes 25 to 39.
                    entry.setSequence_no(studentNames.get(studentNames.size() - scoreItems.size() + k).getSequence_no());
                    entry.setStudent_id(studentNames.get(studentNames.size() - scoreItems.size() + k).getStudent_id());
                    entry.setStudent_name(studentNames.get(studentNames.size() - scoreItems.size() + k).getStudent_name());
                }
                finalEntries.add(entry);
            }
            finalScore.getEntylist().get(0).setList(finalEntries);
        } else if (ImagePaths.photoPaths.size() == 2) {
            finalScore = new StudentFinalScoreModel();
            firstScore = gson.fromJson(ImagePaths.recognizeResults.get(0), StudentScoreModel.class);
            secondScore = gson.fromJson(ImagePaths.recognizeResults.get(1), StudentScoreModel.class);
            studentNames = (ArrayList) studentName.getList();
            // 第一张为第一页时，按第一张、第二张的顺序合并分数
            if (firstScore.getPageOrder() == 1) {
                for (int j = 0; j < firstScore.getListData().size(); j++) {
                    scoreItems.add(firstScore.getListData().get(j));
                }
                for (int j = 0; j < secondScore.getListData().size(); j++) {
                    scoreItems.add(secondScore.getListData().get(j));
                }
                // 第二张为第一页时，按第二张、第一张的顺序合并分数
            } else if (secondScore.getPageOrder() == 1) {
                for (int j = 0; j < secondScore.getListData().size(); j++) {
                    scoreItems.add(secondScore.getListData().get(j));
                }
                for (int j = 0; j < firstScore.getListData().size(); j++) {
                    scoreItems.add(firstScore.getListData().get(j));
                }
            }
            ArrayList<StudentFinalScoreModel.EntylistEntity> entylistEntries = new ArrayList<>();
            // Two placeholder page entries; the loop below overwrites each one's order, url and
            // list.
            for (int i = 0; i < 2; i++) {
                StudentFinalScoreModel.EntylistEntity pageEntry = new StudentFinalScoreModel.EntylistEntity();
                pageEntry.setOrder(1);
                pageEntry.setUrl("www");
                pageEntry.setList(null);
                entylistEntries.add(pageEntry);
            }
            finalScore.setEntylist(entylistEntries);
            for (int i = 0; i < 2; i++) {
                // Each page gets its own list, so the two pages don't share entries.
                finalEntries = new ArrayList<>();
                // Entry i is page i + 1, with the image of the photo that is that page.
                finalScore.getEntylist().get(i).setOrder(i + 1);
                // When the first photo is page 2, page 1 takes outputPaths[1] and page 2 takes
                // outputPaths[0].
                finalScore.getEntylist().get(i).setUrl(ImagePaths.outputPaths.get(firstScore.getPageOrder() == 1 ? i : 1 - i));
                // With the first photo as page 1, its rows are paired with students from index 0
                // upward.
                if (i == 0 && firstScore.getPageOrder() == 1) {
                    for (int k = 0; k < firstScore.getListData().size(); k++) {
                        entry = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entry.setScore_line(firstScore.getListData().get(k).getScore_line());
                        entry.setScore(firstScore.getListData().get(k).getScore());
                        entry.setLine_number(firstScore.getListData().get(k).getLine_number());
                        entry.setEvaluate(firstScore.getListData().get(k).getEvaluate());
                        entry.setSequence_no(studentNames.get(k).getSequence_no());
                        entry.setStudent_id(studentNames.get(k).getStudent_id());
                        entry.setStudent_name(studentNames.get(k).getStudent_name());
                        finalEntries.add(entry);
                    }
                    finalScore.getEntylist().get(i).setList(finalEntries);
                } else if (i == 1 && firstScore.getPageOrder() == 1) {
                    // The second page covers the remaining students: with 40 names and 25 rows on
                    // page 1, k = 25 to 39 reads second-photo rows 0 to 14, so the second photo
                    // needs at least that many rows.
                    for (int k = firstScore.getListData().size(); k < studentNames.size(); k++) {
                        entry = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entry.setScore_line(secondScore.getListData().get(k - firstScore.getListData().size()).getScore_line());
                        entry.setScore(secondScore.getListData().get(k - firstScore.getListData().size()).getScore());
                        entry.setLine_number(secondScore.getListData().get(k - firstScore.getListData().size()).getLine_number());
                        entry.setEvaluate(secondScore.getListData().get(k - firstScore.getListData().size()).getEvaluate());
                        entry.setSequence_no(studentNames.get(k).getSequence_no());
                        entry.setStudent_id(studentNames.get(k).getStudent_id());
                        entry.setStudent_name(studentNames.get(k).getStudent_name());
                        finalEntries.add(entry);
                    }
                    finalScore.getEntylist().get(i).setList(finalEntries);
                }
                // Mirror of the block above for when the second photo is page 1; with neither
                // photo on page 1, both page lists stay null.
                if (i == 0 && secondScore.getPageOrder() == 1) {
                    for (int k = 0; k < secondScore.getListData().size(); k++) {
                        entry = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entry.setScore_line(secondScore.getListData().get(k).getScore_line());
                        entry.setScore(secondScore.getListData().get(k).getScore());
                        entry.setLine_number(secondScore.getListData().get(k).getLine_number());
                        entry.setEvaluate(secondScore.getListData().get(k).getEvaluate());
                        entry.setSequence_no(studentNames.get(k).getSequence_no());
                        entry.setStudent_id(studentNames.get(k).getStudent_id());
                        entry.setStudent_name(studentNames.get(k).getStudent_name());
                        finalEntries.add(entry);
                    }
                    finalScore.getEntylist().get(i).setList(finalEntries);
                } else if (i == 1 && secondScore.getPageOrder() == 1) {
                    for (int k = secondScore.getListData().size(); k < studentNames.size(); k++) {
                        entry = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entry.setScore_line(firstScore.getListData().get(k - secondScore.getListData().size()).getScore_line());
                        entry.setScore(firstScore.getListData().get(k - secondScore.getListData().size()).getScore());
                        entry.setLine_number(firstScore.getListData().get(k - secondScore.getListData().size()).getLine_number());
                        entry.setEvaluate(firstScore.getListData().get(k - secondScore.getListData().size()).getEvaluate());
                        entry.setSequence_no(studentNames.get(k).getSequence_no());
                        entry.setStudent_id(studentNames.get(k).getStudent_id());
                        entry.setStudent_name(studentNames.get(k).getStudent_name());
                        finalEntries.add(entry);
                    }
                    finalScore.getEntylist().get(i).setList(finalEntries);
                }
            }
        }
        // The assembled score and the values read in loadExtras go to the detail screen, and type
        // is fixed at 1.
        WorkDetailActivity_.intentBuilder(PicturePixActivity.this)
                .extra("StudentFinalScore", finalScore)
                .extra("type", 1)
                .extra("title", title)
                .extra("id", classId)
                .extra("content", content)
                .extra("time", time)
                .extra("content", content)
                .extra("class_id", studentId)
                .start();
        finish();
    }

    /**
     * 按钮的事件监听
     */
    @Click({R.id.finish, R.id.re_photo, R.id.go_photo, R.id.cancel})
    void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel clears all three shared lists, so the next visit starts with no photos.
                ImagePaths.recognizeResults.clear();
                ImagePaths.photoPaths.clear();
                ImagePaths.outputPaths.clear();
                finish();
                break;
            case R.id.finish:
                submitResult();
                finish();
                break;
            case R.id.re_photo:
                // Retake with two photos drops only the second photo, its output path and, if
                // present, its result, keeping page one; otherwise everything is cleared.
                if (ImagePaths.photoPaths.size() == 2) {
                    ImagePaths.photoPaths.remove(1);
                    ImagePaths.outputPaths.remove(1);
                    if (ImagePaths.recognizeResults.size() == 2) {
                        ImagePaths.recognizeResults.remove(1);
                    }
                } else {
                    ImagePaths.recognizeResults.clear();
                    ImagePaths.photoPaths.clear();
                    ImagePaths.outputPaths.clear();
                }
                capturePhoto();
                break;
            case R.id.go_photo:
                // Adds another photo; when it comes back, loadImages sees two paths and handles
                // the second page.
                capturePhoto();
                break;
            default:
                break;
        }

    }

    private void capturePhoto() {
        storageDir = Environment.getExternalStorageDirectory().getPath();
        // The path is kept in a field because the camera writes the file there and
        // onActivityResult later adds this path to photoPaths.
        capturePath = storageDir + "/" + System.currentTimeMillis() + ".png";
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photo = new File(capturePath);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);// 图片存储到sd卡上
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera is in front, so the pending capture path
        // is restored here for onActivityResult.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with this request code adds the photo; loadImages then picks
        // it up by the new count.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ImagePaths.photoPaths.add(capturePath);
            loadImages();
        }
    }
}

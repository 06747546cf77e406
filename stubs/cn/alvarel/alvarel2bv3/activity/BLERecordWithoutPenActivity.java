package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's micro-lesson recording screen without the BLE pen (the blecore
 * library; the app starts it by this name in its own package). It holds only what WeiKeStemActivity
 * needs: it shows the captured stem image (extra "bleCoreVedioRecordBg") under the lesson title
 * (extra "title") and records the teacher's voice over it, through MP3Recorder, into an .mp3 file
 * beside the image. The other extras (exercise_id, number, class_id, course_id, knowledge,
 * knowledge_point, grade, subject, uuid) are kept as received.
 */
public class BLERecordWithoutPenActivity extends Activity {

    private TextView statusView;
    private Button recordButton;
    private MP3Recorder recorder;
    private File recordFile;
    private long recordStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);

        ImageView backgroundView = new ImageView(this);
        backgroundView.setAdjustViewBounds(true);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String backgroundPath = getIntent().getStringExtra("bleCoreVedioRecordBg");
        Bitmap background = decodeBackground(backgroundPath);
        if (background != null) {
            backgroundView.setImageBitmap(background);
        }
        root.addView(backgroundView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        statusView = new TextView(this);
        root.addView(statusView);

        recordButton = new Button(this);
        recordButton.setText("开始录制");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null && recorder.isRecording()) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        root.addView(recordButton);

        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                finish();
            }
        });
        root.addView(doneButton);

        setContentView(root);
        recordFile = newRecordFile(backgroundPath);
    }

    private Bitmap decodeBackground(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1600 || options.outHeight / sample > 1600) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private File newRecordFile(String backgroundPath) {
        File dir = TextUtils.isEmpty(backgroundPath) ? getFilesDir() : new File(backgroundPath).getParentFile();
        if (dir == null) {
            dir = getFilesDir();
        }
        String uuid = getIntent().getStringExtra("uuid");
        String name = "weike_" + (TextUtils.isEmpty(uuid) ? String.valueOf(System.currentTimeMillis()) : uuid) + ".mp3";
        return new File(dir, name);
    }

    private void startRecording() {
        recorder = new MP3Recorder(recordFile);
        try {
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            recordButton.setText("结束录制");
            statusView.setText("正在录制…");
        } catch (IOException e) {
            recorder = null;
            statusView.setText("无法录音：" + e.getMessage());
        }
    }

    private void stopRecording() {
        if (recorder == null || !recorder.isRecording()) {
            return;
        }
        recorder.stop();
        long seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000;
        recordButton.setText("重新录制");
        statusView.setText("已录制 " + seconds + " 秒：" + recordFile.getAbsolutePath());
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
    }
}

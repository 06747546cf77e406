/*
 * Lets the user record up to five voice clips by holding a button, lists them with play and delete
 * controls, and hands the list back to the caller. The list arrives in the "entity" extra, grows
 * by one entry on each kept release, and is returned under the same key when the top-bar menu is
 * pressed. A press starts AudioRecorder, takes a dim-screen wake lock and starts a 500 ms
 * countdown. Releasing inside the button keeps the clip, while releasing outside or a system
 * cancel discards it, and the countdown forces a release at 60 seconds. Playback goes through the
 * shared AudioPlayer, which proximity readings pause and switch between speaker settings.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.utils.AudioRecorder;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 录制音频
 */
@EActivity(R.layout.activity_record_audios)
public class RecordAudiosActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

    /**
     * Request code for the microphone prompt; onRequestPermissionsResult matches it to tell this
     * answer apart from results it passes to super.
     */
    private static final int REQUEST_RECORD_AUDIO = 101;

    @ViewById(R.id.voice_time)
    TextView voiceTimeView;

    @ViewById(R.id.voice_btn)
    ImageView voiceButton;

    @ViewById(R.id.record_audio_left_count)
    TextView leftCountView;

    @ViewById(R.id.voice_msg)
    TextView voiceMsgView;

    @ViewById(R.id.record_audio)
    RecyclerView recordList;

    private PowerManager.WakeLock wakeLock;
    private AudioRecorder recorder;
    /**
     * File path returned by recorder.start on the latest press; read on release to build the new
     * list entry.
     */
    private String audioPath = "";
    /**
     * Length returned by recorder.stop for the last release; only values from 1 to 60 become list
     * entries.
     */
    private int recordSeconds;
    /**
     * The same list object is the adapter's dataList, so additions and removals here appear after
     * notifyDataSetChanged; its size also caps recording at five.
     */
    private List<JiaXiaoPublishModel.AudioEntity> audioList;
    private NormalAdapter adapter;
    private RecordTouchListener touchListener;
    /**
     * Latest proximity reading, compared with the sensor's maximum range to pick the speaker
     * setting.
     */
    float proximityValue;

    SensorManager sensorManager = null;
    Sensor proximitySensor = null;

    /**
     * 麦克风
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for microphone access at creation if it is missing; the answer arrives in
        // onRequestPermissionsResult, and setupRecorder checks availability separately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);

        }
    }


    /**
     * 初始化视图
     */
    @AfterViews
    public void loadData() {
        // Runs once the views are bound; getExtras() must be non-null, but a missing "entity"
        // extra starts an empty list, which must exist before refreshAudioList hands it to the
        // adapter.
        audioList = (List<JiaXiaoPublishModel.AudioEntity>) getIntent().getExtras().getSerializable("entity");
        if (audioList == null) {
            audioList = new ArrayList<>();
        }

        setupTopBar();
        setupRecorder();
        refreshAudioList();
    }


    /**
     * 初始化顶部栏
     */
    private void setupTopBar() {
        setTitleText("音频");
        setMenuText("完成");
        getBackTextView().setText("取消");
        getBackTextView().setTextColor(getResources().getColor(R.color.red1));
        getMenuView().setTextColor(getResources().getColor(R.color.red1));
        getMenuView().setClickable(true);
        // Menu clicks go to onClick, which acts only on the topbar_right_icon id.
        getMenuView().setOnClickListener(this);
        getBackTextView().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        RelativeLayout allTopBar = (RelativeLayout) findViewById(R.id.all_topbar);
        allTopBar.setBackgroundColor(getResources().getColor(R.color.white));
    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_right_icon:
                submitAudios();
                break;
        }
    }


    /**
     * 提交录制结果
     */
    private void submitAudios() {
        // Refuses to return an empty result, so a caller that gets RESULT_OK always receives at
        // least one entry.
        if (audioList.size() == 0) {
            showMessage(recordList, "请至少录制一条");
        } else {
            Intent returnIntent = new Intent();  //Itent就是我们要发送的内容
            // The list the adapter showed, including entries passed in, is returned under the key
            // it arrived on, so the caller reads it back the same way.
            returnIntent.putExtra("entity", (Serializable) audioList);   //把结果封装到Intent中
            setResult(Activity.RESULT_OK, returnIntent);    //设置结果并返回
            finish();
        }
    }

    /**
     * 初始化录音机
     */
    private void setupRecorder() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Acquired on each press and released on every release path, so the screen stays on,
        // dimmed, during recording.
        wakeLock = ((PowerManager) this.getSystemService(this.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AcmeEdu");
        sensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);
        // Looked up once here; the listener is registered in onResume and removed in onPause.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The recorder is given messageHandler, whose handleMessage body is empty, so any messages
        // it posts have no effect.
        recorder = new AudioRecorder(messageHandler);
        // The null check keeps a single listener instance if setupRecorder runs again.
        if (touchListener == null) {
            touchListener = new RecordTouchListener();
        }

        // When the microphone check fails, the touch listener is never attached, so pressing the
        // button starts nothing.
        if (!Utils.isMicrophoneAvailable()) {
            ToastUtils.show(voiceButton, "没有录音权限,请开启权限");
            voiceButton.setClickable(false);
        } else {
            voiceButton.setClickable(true);
            voiceButton.setOnTouchListener(touchListener);
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * 修改录音布局
     *
     * @param isRecording
     */
    private void setRecordingState(boolean isRecording) {
        // Shows the status and countdown while recording; INVISIBLE rather than GONE keeps the
        // layout from shifting.
        if (isRecording) {
            voiceMsgView.setVisibility(View.VISIBLE);
            voiceMsgView.setText("正在录音");
            voiceTimeView.setVisibility(View.VISIBLE);
        } else {
            voiceMsgView.setVisibility(View.INVISIBLE);
            voiceTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 添加录制音频实体
     *
     * @param time
     * @param Url
     */
    private void addAudioEntity(int time, String Url) {
        // Type 0 marks a local file: bindView plays its path directly, while other types are
        // resolved through Utils.getStorageUrl. The entry is appended at the end.
        JiaXiaoPublishModel.AudioEntity audio = new JiaXiaoPublishModel.AudioEntity(time, 0, Url);
        audioList.add(audioList.size(), audio);
        refreshAudioList();
    }


    /**
     * 录音触摸事件
     */
    private class RecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once five entries exist, every event is refused before any recording starts;
            // returning false also stops this gesture's later events from arriving.
            if (audioList.size() >= 5) {
                showMessage(recordList, "最多可以录制5条音频");
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Returning true on DOWN is what makes the view receive the later MOVE and UP
                // events.
                case MotionEvent.ACTION_DOWN:
                    setRecordingState(true);
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        // The returned path is kept until release, when it becomes the entry's
                        // path.
                        audioPath = recorder.start(null, "acme_edu", getApplication());
                        // Starts the countdown right away; the first run shows 60.
                        timerHandler.post(timerRunnable);
                        return true;
                    } catch (Exception e) {
                        // On a failed start the lock and recorder are rolled back and false is
                        // returned, so the rest of the gesture is not delivered.
                        e.printStackTrace();

                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();

                        if (recorder != null) {
                            recorder.cancel();
                        }
                    }
                    return false;

                // MOVE only changes the prompt; whether to keep or discard is decided again from
                // the release coordinates.
                case MotionEvent.ACTION_MOVE: {
                    if (isInsideButton(x, y))
                        voiceMsgView.setText("正在录音");
                    else {
                        voiceMsgView.setText("松开取消录音");

                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // The release point decides between keeping and discarding the clip.
                    return onRecordRelease(v, x, y);
                // A gesture cancelled by the system discards the recording like a release outside.
                case MotionEvent.ACTION_CANCEL:
                    // (-1, -1) fails the strict bounds test in isInsideButton, so a cancel always
                    // takes the discard path.
                    return onRecordRelease(v, -1, -1);
            }
            return false;
        }
    }

    /**
     * 判断触摸释放按压
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    private boolean onRecordRelease(View view, float x, float y) {
        // Shared by UP, CANCEL and the 60-second countdown; each path stops the countdown and
        // frees the wake lock before deciding what to do with the clip.
        view.setPressed(false);
        timerHandler.removeCallbacks(timerRunnable);
        if (wakeLock.isHeld())
            wakeLock.release();

        // Example: for a 200×100 px button, a release at (50, 40) keeps the clip; a release at
        // (250, 40) or (-1, -1) discards it.
        if (isInsideButton(x, y)) {
            // Release Normal
            try {
                // stop returns whole seconds: more than 60 shows the limit message and adds
                // nothing, 1 to 60 adds an entry (12 adds a 12-second clip), and 0 or less asks
                // the user to retry.
                recordSeconds = recorder.stop();
                if (recordSeconds > 60) {
                    showMessage(recordList, "录音时间最多60秒");
                } else if (recordSeconds > 0) {
                    setRecordingState(false);
                    addAudioEntity(recordSeconds, audioPath);

                } else {
                    voiceMsgView.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.toString());
            }
        } else {
            // Release Cancel
            voiceMsgView.setText("取消录音");
            voiceTimeView.setVisibility(View.INVISIBLE);
            recorder.cancel();
        }
        return true;
    }


    /**
     * 判断触摸点是否在按钮区域
     */
    private boolean isInsideButton(float x, float y) {
        // Coordinates are relative to the button, as MotionEvent reports them for the touched
        // view; the bounds are strict, so a point exactly on an edge counts as outside.
        return (x > 0 && x < voiceButton.getWidth()) && (y > 0 && y < voiceButton.getHeight());
    }


    /**
     * 刷新音频列表
     */
    private void refreshAudioList() {
        // The adapter is built once around audioList; later calls only redraw it, and every call
        // updates the remaining-count text.
        if (adapter == null) {
            adapter = new NormalAdapter<JiaXiaoPublishModel.AudioEntity>(audioList, R.layout.item_jiaxiao_publish_audio) {

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    TextView iconView = holder.getView(R.id.item_jiaxiao_publish_audio_icon);
                    final AudioProgressView titleView = holder.getView(R.id.item_jiaxiao_publish_audio_title);
                    IconTextView deleteView = holder.getView(R.id.item_jiaxiao_publish_audio_delete);


                    // Labels count from 1, and rebinding after a delete renumbers them.
                    iconView.setText("音频" + (position + 1));
                    titleView.setAudioLength(dataList.get(position).getLength());
                    titleView.setClickable(true);

                    // The playing flag is set by the player callbacks below, so the animation
                    // follows actual playback.
                    if (dataList.get(position).isPlaying()) {
                        titleView.setStartAnim(true);
                    } else {
                        titleView.setStartAnim(false);
                    }


                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the flag on the entry tapped before; the bounds check is
                            // needed because deletions can shrink the list below that index.
                            if (playingIndex >= 0 && playingIndex < dataList.size()) {
                                dataList.get(playingIndex).setPlaying(false);
                            }

                            playingIndex = position;
                            String path = "";
                            if (dataList.get(position).getType() == 0) {
                                path = dataList.get(position).getPath();
                            } else {
                                path = Utils.getStorageUrl(view.getContext(), dataList.get(position).getUrl());
                            }
                            // The callbacks keep the entry itself, so deletions do not shift them
                            // onto another item. Updates are skipped once the entry is removed.
                            final JiaXiaoPublishModel.AudioEntity entity = dataList.get(position);
                            // Each tap loads the clip into the single shared player; the callbacks
                            // flip the entity's playing flag and redraw the list.
                            AudioPlayer.getInstance().load(view.getContext(), path, true)
                                    .setCallback(new AudioPlayer.AudioPlayCallback() {
                                        @Override
                                        public void onComplete() {
                                            if (dataList.contains(entity)) {
                                                entity.setPlaying(false);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onStart() {
                                            if (dataList.contains(entity)) {
                                                entity.setPlaying(true);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                            if (dataList.contains(entity)) {
                                                entity.setPlaying(false);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }).play();
                        }
                    });

                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops the player only when this entry is the one playing; the
                            // refresh then renumbers the labels and raises the remaining count.
                            if (dataList.get(position).isPlaying()) {
                                AudioPlayer.getInstance().stop();
                            }
                            dataList.remove(position);
                            refreshAudioList();
                        }
                    });
                }
            };
            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layout.setAutoMeasureEnabled(true);
            DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

            recordList.setHasFixedSize(true);
            recordList.setLayoutManager(layout);
            recordList.addItemDecoration(divider);
            recordList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Example: with 2 entries the text reads "还可以发布3条音频".
        leftCountView.setText("还可以发布" + (5 - audioList.size()) + "条音频");
    }


    /**
     * Index of the entry last tapped for playback, or -1 if none; it is not adjusted when entries
     * are deleted.
     */
    private int playingIndex = -1;

    /**
     * Created with the activity, so it runs timerRunnable on the activity's creating thread (the
     * main thread), the same thread as the touch handling.
     */
    private Handler timerHandler = new Handler();
    /**
     * Reposts itself every 500 ms until removeCallbacks or the release at 60 s; shows the seconds
     * left out of 60.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {

                Date nowTime = new Date();
                // startTime and Date.getTime() are both epoch milliseconds; for example, 30,400 ms
                // elapsed gives 30, shown as 30".
                int seconds = (int) (nowTime.getTime() - recorder.startTime) / 1000;
                voiceTimeView.setText((60 - seconds) + "\"");
                if (seconds >= 60) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // (10, 10) counts as inside whenever the button is more than 10 px
                            // wide and tall, so the forced release keeps the clip through the
                            // normal stop path.
                            onRecordRelease(voiceButton, 10, 10);
                        }
                    });
                    // The release ends the countdown; posting again would release it again.
                    return;
                }
            }
            timerHandler.postDelayed(timerRunnable, 500);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The proximity sensor is listened to only while the activity is in the foreground.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground also pauses playback and stops the countdown from reposting.
        sensorManager.unregisterListener(this);
        AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.pause();

        }
        timerHandler.removeCallbacks(timerRunnable);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        proximityValue = event.values[0];
        AudioPlayer player = AudioPlayer.getInstance();
        // Acts only while something is playing; any reading during playback also pauses it.
        if (player.isPlaying() == true) {
            player.pause();
            // A far reading passes true to setSpeakerOn; anything nearer passes false.
            if (proximityValue == proximitySensor.getMaximumRange()) {
                player.setSpeakerOn(true);
            } else {
                player.setSpeakerOn(false);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int type) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so playback does not outlive this screen.
        AudioPlayer.getInstance().stop();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // Request for record audio permission.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showToast(String msg, int gravity) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}

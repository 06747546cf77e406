/*
 * Group-message screen that lets the user send one text, one picture or a held-to-record voice
 * clip to a set of chosen teachers over socketHelper. It reads a teacher list and a checked count
 * from the intent's "bundle", copies the checked teachers into its own list, and shows that list
 * with per-row delete, which also unchecks the teacher in the source list. Pictures and voice are
 * uploaded first through Utils.uploadFiles, and a socket message carrying the resulting URL goes
 * out only for files flagged successful. The touch listener, recordTimer and finishVoiceRecord
 * share the recorder, the voice file, the start time and the elapsed seconds, so a press must
 * start before a release can end it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ImParentAdapter;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.AppStorage;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Also listens for proximity sensor events, and for input focus to swap the send and image
 * buttons.
 */
@EActivity(R.layout.activity_teacher_is_select)
public class TeacherIsSelectActivity extends BaseCommuncationActivity implements
        SensorEventListener, View.OnFocusChangeListener {

    @ViewById(R.id.is_selected_lt)
    RelativeLayout selectedLayout;
    @ViewById(R.id.is_selected_tv)
    TextView selectedText;
    @ViewById(R.id.is_selected_listview)
    ListView selectedListView;
    @ViewById(R.id.imAudio)
    IconTextView audioButton;
    @ViewById(R.id.imImage)
    IconTextView imageButton;
    @ViewById(R.id.imTel)
    IconTextView telButton;
    @ViewById(R.id.chat_send_btn)
    TextView sendButton;
    @ViewById(R.id.imChatInput)
    EditText inputEdit;

    // 收起语音.
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceButton;
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;
    @ViewById(R.id.voice_btn)
    ImageButton voiceButton;
    @ViewById(R.id.voice_msg)
    TextView voiceMsgText;
    @ViewById(R.id.voice_time)
    TextView voiceTimeText;


    /**
     * Last proximity reading, compared with the sensor's maximum range to choose between speaker
     * and earpiece.
     */
    float sensorValue;

    /**
     * The caller's list, passed back with its current check flags when the header is clicked;
     * deletes on this screen clear isChecked on its entries.
     */
    private List<TeacherModel.TeacherEntity> teacherList;
    /**
     * Count shown in the header, starting from the bundle value and lowered by one for each delete
     * that finds a matching user id.
     */
    private int checkNum;
    private String selectedNumFormat;

    /**
     * Copies of the checked teachers, backing the adapter and the source of every message's
     * receiver ids.
     */
    private List<TeacherModel.TeacherEntity> selectedTeachers = new ArrayList<>();
    private ImParentAdapter adapter;


    /**
     * 语音部分变量
     */
    private String voicePath = "";
    /**
     * Length in seconds of the last recording, put into every outgoing message including text and
     * pictures; the empty-file case sets it negative so it fails the send check.
     */
    private int voiceLength = 0;

    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    private PowerManager.WakeLock wakeLock;


    private String messageText;
    private File voiceFile;
    private Map<String, String> pendingPictures = new HashMap<>();
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Created anew on every press and set to null when a recording is cancelled.
     */
    private com.czt.mp3recorder.MP3Recorder recorder;
    private long recordStartTime = 0;
    /**
     * Written by recordTimer and read by ACTION_MOVE to choose between the recording and finished
     * labels.
     */
    private int elapsedSeconds = 0;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 500 ms until finishVoiceRecord removes it. The cast applies before
     * the division: 12,400 ms gives 12 s, so the label shows 48". Once elapsed passes 60, every
     * tick calls recorder.stop() again.
     */
    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds = (int) (new Date().getTime() - recordStartTime)
                    / 1000;
            if (60 - elapsedSeconds > 0) {
                voiceTimeText.setText(60 - elapsedSeconds
                        + "\"");
            } else {
                voiceTimeText.setText("0\"");
            }
            if (elapsedSeconds > 60) {
                voiceMsgText.setText("录音完成,请松开");
                recorder.stop();
            }
            // Reposts itself unconditionally, so only the removeCallbacks calls in
            // finishVoiceRecord and in the ACTION_DOWN failure path stop it.
            handler.postDelayed(recordTimer, 500);
        }
    };
    private String schoolCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made only when the permission is not yet granted, and onCreate goes on
        // without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            // The imAudio click checks again through Utils.isMicrophoneAvailable before it opens the
            // voice panel.
            ActivityCompat.requestPermissions(this, permissions, 101);

        }
    }

    /**
     * Runs once the views are bound; it needs the "bundle" extra with "teacherList", since a
     * missing bundle throws on the first lookup, while checkNum falls back to 0.
     */
    @AfterViews
    void initViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        initTitleBar(false);
        schoolCode = Utils.getUserInfo(this).getSchool_code();
        setTitleText(getResources().getString(R.string.group_send));


        setBackText(getResources().getString(R.string.icon_cancel));

        Bundle bundle = getIntent().getBundleExtra("bundle");

        teacherList = (ArrayList) bundle.getSerializable("teacherList");
        checkNum = bundle.getInt("checkNum", 0);
        selectedNumFormat = getResources().getString(R.string.is_selected_num);

        // The phone action is hidden and made unclickable because this screen targets many
        // receivers.
        telButton.setVisibility(View.GONE);
        telButton.setClickable(false);
        voiceButton.setOnTouchListener(new VoiceTouchListener());

        // The dim lock keeps the screen on while a voice clip is held; it is acquired on press and
        // released on finish or on a failed start.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK, "SchoolChat"
                );
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        inputEdit.setOnFocusChangeListener(this);
        inputEdit.addTextChangedListener(new InputTextWatcher());
        // The adapter is created over selectedTeachers, so the copy must fill it before
        // initAdapter for the first draw to show the selection.
        copySelectedTeachers();
        initAdapter();

    }

    /**
     * Incoming socket messages are ignored on this screen.
     */
    @Override
    protected void onSocketMessage(String messageData) {

    }

    private void initAdapter() {
        selectedText.setText(String.format(selectedNumFormat, checkNum));
        adapter = new ImParentAdapter(this, selectedTeachers);
        selectedListView.setAdapter(adapter);
        adapter.setOnDeleteListener(new ImParentAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // The row's user id is matched against teacherList, and only the first match is
                // unchecked and counted. If no entry matches, the row is still removed but the
                // count stays, so with 3 selected and a matching delete the header goes to 2.
                int userId = selectedTeachers.get(position).getUser_id();
                for (TeacherModel.TeacherEntity entity : teacherList) {
                    if (entity.getUser_id() == userId) {
                        entity.setIsChecked(false);
                        checkNum--;
                        break;
                    }
                }
                selectedTeachers.remove(position);
                adapter.notifyDataSetChanged();
                selectedText.setText(String.format(selectedNumFormat, checkNum));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the photo picker, is handled, and only when the result is
        // RESULT_OK.
        if (resultCode == this.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    final List<String> picFiles = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (pendingPictures.size() != 0) {
                        pendingPictures.clear();
                    }
                    for (int i = 0; i < picFiles.size(); i++) {
                        Logger.log("picFiles_url" + picFiles.get(i));
                        String key = generateMsgId();
                        pendingPictures.put(key, "file://" + picFiles.get(i));
                    }
                    showLoading("发送中...");
                    Handler handler = new Handler();

                    // The upload starts 200 ms after the loading dialog is shown, posted on a
                    // Handler made on the thread running this callback.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            uploadPictures();
                        }
                    }, 200);

                    break;
            }
        }

    }

    @Click({R.id.is_selected_lt, R.id.imImage, R.id.chat_send_btn, R.id.btnHideVoice,
            R.id.imAudio})
    void onClickView(View view) {
        // One handler serves five ids: header, microphone, image, hide-voice and send.
        switch (view.getId()) {
            case R.id.is_selected_lt:
                Bundle bundle = new Bundle();
                // The current check flags and count go back to the selection screen, and
                // FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
                bundle.putSerializable("teacherList", (ArrayList) teacherList);
                bundle.putInt("checkNum", checkNum);
                TeacherSelectActivity_.intentBuilder(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .extra("bundle", bundle).start();
                break;
            case R.id.imAudio:
                // The microphone is checked at each click, independent of the runtime permission
                // request made in onCreate.
                boolean hasRecordPermission = Utils.isMicrophoneAvailable();
                if (!hasRecordPermission) {
                    ToastUtils.show(inputEdit,"没有录音权限,请开启权限");
                    return;
                }
                voiceLayout.setVisibility(View.VISIBLE);
                setRecordingUi(true);
                voiceMsgText.setText("按住说话,移到四周取消");
                voiceTimeText.setText("60\"");
                break;
            case R.id.imImage:
                // The picker is capped at one photo, and request code 1 matches the case handled
                // in onActivityResult.
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 1)
                        .startForResult(1);
                break;
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_send_btn:
                // The text is trimmed before the checks, and the 1024 limit counts bytes in the
                // default charset, not characters: 400 Chinese characters at 3 bytes each in UTF-8
                // make 1200 bytes and are rejected.
                messageText = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(messageText)) {
                    ToastUtils.show(selectedListView, "请输入内容");
                } else if (messageText.getBytes().length > 1024) {
                    ToastUtils.show(selectedListView, "输入内容超过字数限制");
                } else {
                    sendTextMessage(messageText, generateMsgId());
                }

                break;
        }
    }

    /**
     * Builds new entities with six copied fields, so deleting from selectedTeachers does not touch
     * teacherList; that list is updated separately in onDelete.
     */
    private void copySelectedTeachers() {
        for (TeacherModel.TeacherEntity teacherEntity :
                teacherList) {
            if (teacherEntity.isChecked()) {
                TeacherModel.TeacherEntity entity = new TeacherModel.TeacherEntity();
                entity.setIsChecked(teacherEntity.isChecked());
                entity.setFirst_letter(teacherEntity.getFirst_letter());
                entity.setName(teacherEntity.getName());
                entity.setAvatar(teacherEntity.getAvatar());
                entity.setSex(teacherEntity.getSex());
                entity.setUser_id(teacherEntity.getUser_id());
                selectedTeachers.add(entity);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while audio is playing, and stops playback before switching output. A reading
        // equal to the maximum range routes sound to the speaker, and any other reading to the
        // earpiece.
        sensorValue = event.values[0];
        AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.stop();
            if (sensorValue == proximitySensor.getMaximumRange()) {
                player.setSpeakerOn(true);
            } else {
                player.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void uploadPictures() {
        List<QiNiuFileModel> fileModels = new ArrayList<>();
        for (Map.Entry<String, String> entry : pendingPictures.entrySet()) {
            QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
            qiNiuFileModel.setFileHZ(".jpg");
            qiNiuFileModel.setPath(stripFilePrefix(entry.getValue()
                    .toString()));
            qiNiuFileModel.setIsuploaded(false);
            qiNiuFileModel.setSuccessed(false);
            qiNiuFileModel.setFrom(0);
            qiNiuFileModel.setType(Utils.TYPE.IMG);
            qiNiuFileModel.setFileSize("100");
            qiNiuFileModel.setUrl(
                    Utils.buildUploadPath(this,
                            Utils.TYPE.IMG));
            fileModels.add(qiNiuFileModel);
        }
        Utils.uploadFiles(fileModels, null,
                new Utils.UploadCallback() {
                    @Override
                    public void onComplete(List<QiNiuFileModel> completedFiles) {
                        boolean sent = false;
                        for (int i = 0; i < completedFiles.size(); i++) {
                            if (completedFiles.get(i).isSuccessed()) {
                                // Pictures are sent with type "2", each with a fresh id. Failed
                                // files are skipped, and the toast tells whether any was sent.
                                sendVoiceMessage(completedFiles.get(i).getUrl(), generateMsgId(), "2");
                                sent = true;
                            }
                        }
                        hideLoading();
                        ToastUtils.show(selectedListView, sent ? "已发送" : "发送失败");
                    }
                });
    }

    /**
     * The timer, pressed state and wake lock are cleared first on every path. A release inside the
     * button sends, anywhere else cancels; ACTION_CANCEL passes -1,-1, so it always cancels. The
     * length is elapsed milliseconds divided by 1000 after the cast, so 12,700 ms gives 12, 75 s
     * is capped to 60, and under 1 s gives 0, which shows the too-short message.
     */
    private boolean finishVoiceRecord(View view, float touchX, float touchY) {
        view.setPressed(false);
        handler.removeCallbacks(recordTimer);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (isInVoiceButton(touchX, touchY)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
                if (voiceFile != null && voiceFile.exists() && voiceFile.isFile()) {
                    // A zero-byte file is deleted and given a negative length so the check below
                    // treats it as too short.
                    if (voiceFile.length() == 0) {
                        voiceFile.delete();
                        voiceLength = -1011;
                    } else {
                        long seconds = System.currentTimeMillis() - recordStartTime;
                        voiceLength = (int) seconds / 1000;
                    }
                } else {
                    long seconds = System.currentTimeMillis() - recordStartTime;
                    voiceLength = (int) seconds / 1000;
                }
                if (voiceLength > 0) {
                    if (voiceLength >= 60) voiceLength = 60;
                    setRecordingUi(false);
                    String msgId = generateMsgId();
                    showLoading("发送中...");
                    // Sends the file at voicePath under an id fixed now, with the upload delayed
                    // 200 ms after the loading dialog is shown.
                    scheduleVoiceUpload(msgId, voicePath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On cancel the file is deleted only when a recorder exists, which is then stopped and
            // set to null.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (voiceFile != null && voiceFile.exists()
                        && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            }
        }
        return true;
    }


    /**
     * Passing false also hides the whole voice panel, not just the two labels.
     */
    private void setRecordingUi(boolean recording) {
        if (recording) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The coordinates are relative to the view, and the bounds are strict: with a width of 200, x
     * = 200 or x = 0 counts as outside.
     */
    private boolean isInVoiceButton(float touchX, float touchY) {
        return touchX > 0 && touchX < voiceButton.getWidth() && touchY > 0
                && touchY < voiceButton.getHeight();
    }

    /**
     * Uses a new Handler on the calling thread, and the final parameters carry the id and path
     * into the delayed run.
     */
    private void scheduleVoiceUpload(final String msgId, final String filePath) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                uploadVoice(msgId, filePath);
            }
        }, 200);
    }

    /**
     * Success needs exactly one result flagged successful; the clip is then sent as type "3" under
     * the id chosen at release, and loading is hidden first on both outcomes.
     */
    private void uploadVoice(final String msgId, String filePath) {
        List<QiNiuFileModel> models = new ArrayList<QiNiuFileModel>();
        QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
        qiNiuFileModel.setFileHZ("mp3");
        qiNiuFileModel.setPath(filePath);
        qiNiuFileModel.setIsuploaded(false);
        qiNiuFileModel.setSuccessed(false);
        qiNiuFileModel.setFrom(0);
        qiNiuFileModel.setType(Utils.TYPE.AUDIO);
        qiNiuFileModel.setFileSize("100");
        qiNiuFileModel.setUrl(
                Utils.buildUploadPath(this,
                        Utils.TYPE.AUDIO));
        models.add(qiNiuFileModel);
        Utils.uploadFiles(models, null,
                new Utils.UploadCallback() {
                    @Override
                    public void onComplete(List<QiNiuFileModel> completedFiles) {
                        hideLoading();
                        if (completedFiles != null
                                && completedFiles.size() == 1
                                && completedFiles.get(0).isSuccessed()) {
                            sendVoiceMessage(completedFiles.get(0).getUrl(), msgId, "3");
                            ToastUtils.show(selectedListView, "已发送");
                        } else {
                            ToastUtils.show(selectedListView, "发送失败");
                        }
                    }
                });
    }

    /**
     * Sent as type 1 with is_group 0 and rectype 1; the input is cleared only after
     * socketHelper.send returns without throwing.
     */
    private void sendTextMessage(String tMessageData, String msgId) {
        JSONObject message;
        try {
            message = new JSONObject();
            message.put("cmd", "message");
            message.put("client_id", Utils.getClientId(this));
            message.put("data", tMessageData);
            message.put("is_group", 0);
            message.put("type", 1);
            message.put("rectype", 1);
            // With no selected teachers, getReceiverIds calls substring(0, -1) and throws. The
            // catch below then skips the send, keeps the input and shows a failure toast.
            String recIds = getReceiverIds();
            message.put("recid", recIds);
            message.put("msgid", msgId);
            message.put("voice_length", voiceLength);
            socketHelper.send(message.toString());
            inputEdit.setText("");
            ToastUtils.show(selectedListView, "已发送");
        } catch (Exception e1) {
            e1.printStackTrace();
            ToastUtils.show(selectedListView, "发送失败");
        }
    }

    /**
     * Shared by pictures and voice, with the type passed in as a string; failures are only
     * printed, so callers show the toast themselves.
     */
    private void sendVoiceMessage(String messageData, String msgId, String type) {
        JSONObject message;
        try {
            message = new JSONObject();
            message.put("cmd", "message");
            message.put("client_id", Utils.getClientId(this));
            message.put("data", messageData);
            message.put("type", type);
            message.put("rectype", 1);
            String recIds = getReceiverIds();
            message.put("recid", recIds);
            message.put("msgid", msgId);
            message.put("is_group", 0);
            message.put("voice_length",
                    voiceLength);
            socketHelper.send(message.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private String getReceiverIds() {
        // Going through a HashSet means the ids need not follow the list order. Two teachers with
        // ids 7 and 12 build "7,12," or "12,7,", and the final comma is cut off.
        HashSet<TeacherModel.TeacherEntity> h = new HashSet<>(selectedTeachers);
        List<TeacherModel.TeacherEntity> teacherList = new ArrayList<>();
        teacherList.addAll(h);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < teacherList.size(); i++) {
            ids.append(teacherList.get(i).getUser_id()).append(",");
        }
        Logger.log("getRecIds = " + ids.toString());
        return ids.substring(0, ids.length() - 1).toString();
    }

    /**
     * The school code, user id and current time in milliseconds are concatenated: school "A", user
     * 42 and 1000 ms give "A421000", so two calls within the same millisecond return the same id.
     */
    private String generateMsgId() {
        String schoolCode = this.schoolCode;
        return schoolCode + Utils.getUserInfo(this).getUser_id() +
                new Date().getTime();
    }

    private String stripFilePrefix(String url) {
        return url.substring("file://".length(), url.length());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus shows the send button in place of the image button, and afterTextChanged applies
        // the same swap when the text changes.
        if (hasFocus) {
            sendButton.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 由VoiceTouchListener监听voicebutton touch事件，按下开始录音，松开结束录音.
     */
    private class VoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY();

            // Returning true keeps the rest of the gesture coming to this listener, while
            // unhandled actions return false.
            switch (event.getAction()) {

                // Order matters. The start time is set before the recorder is created, and both
                // the countdown and the final length measure from it. Failures in recorder.getVolume() are
                // logged and ignored.
                case MotionEvent.ACTION_DOWN:
                    setRecordingUi(true);
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        voicePath = getVoiceFilePath();
                        voiceFile = new File(voicePath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new com.czt.mp3recorder.MP3Recorder(voiceFile);
                        try {
                            recorder.getVolume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(recordTimer);
                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed start undoes every step already taken: timer, pressed state,
                        // wake lock, recorder and any partial file. Returning false then stops
                        // further events for this gesture.
                        handler.removeCallbacks(recordTimer);
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                                voiceFile.delete();
                            }
                        }
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    return finishVoiceRecord(v, touchX, touchY);

                case MotionEvent.ACTION_CANCEL:
                    return finishVoiceRecord(v, -1, -1);

                case MotionEvent.ACTION_MOVE:
                    // Once 60 seconds have passed, a finger still inside the button sees the
                    // finished label, and one outside still sees the cancel hint.
                    if (60 - elapsedSeconds > 0) {
                        if (isInVoiceButton(touchX, touchY)) {
                            voiceMsgText.setText("正在录音");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    } else {
                        if (isInVoiceButton(touchX, touchY)) {
                            voiceMsgText.setText("录音完成");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    }
                    break;

                default:
                    return false;
            }

            return true;
        }
    }

    private class InputTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input restores the image button and greys out and disables send, and any text
            // enables it in red.
            if (inputEdit.getText().toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);

            }
        }
    }

    /**
     * 构建音频的文件名：前缀加上当前时间字符串，后缀为.mp3.
     *
     * @param prefix 文件名前缀
     */
    public String buildVoiceFileName(String prefix) {
        Time time = new Time();
        time.setToNow();
        // The first 15 characters of Time.toString are the date and the time to the second, so two
        // recordings started within the same second get the same name.
        return prefix + time.toString().substring(0, 15) + ".mp3";
    }

    public String getVoiceFilePath() {
        String WMPath = AppStorage.getInstance().getStoragePath();
        // The file sits directly under the app storage path, with the "school_chat" prefix.
        return WMPath + "/" + this.buildVoiceFileName("school_chat");
    }
}

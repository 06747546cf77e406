/*
 * Sends one group message, chosen as text, picture or voice clip, to the parents of the students
 * checked on the previous screen. The message goes out over the socketHelper inherited from
 * BaseCommuncationActivity. initViews reads the passed list, and collectSelected builds trimmed
 * class copies that feed both the expandable list and sendToParents, which turns them into
 * comma-joined id lists per recipient type. Text goes straight to sendToParents, while pictures
 * and clips first pass through upload, whose callback sends the uploaded url. VoiceTouchListener
 * drives startRecord and finishRecord, which share recorder, voiceFile, recordStartTime and the
 * wake lock with the recordTimer runnable.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ParentGroupAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.AppStorage;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Group-send screen for the parents chosen in ParentSelectActivity (the parent side of
 * TeacherIsSelectActivity): lists the chosen students by class and sends text, a picture or a voice
 * clip of up to 60 s to their parents over the IM socket. Reads the "grouplist" bundle (the whole
 * class list with its checked flags) and "selectNumber"; the "已选" row goes back to the selection
 * with both.
 */
@EActivity(R.layout.activity_parent_is_select)
public class ParentIsSelectedActivity extends BaseCommuncationActivity {

    /** Class type of the moving-class groups; their parents are addressed as rectype 3. */
    private static final String CLASS_TYPE_MOVING = "2";
    /**
     * Caps both the countdown shown in voice_time and the voiceLength put in the frame. A longer
     * press is stopped by recordTimer once more than 60 whole seconds have passed.
     */
    private static final int MAX_VOICE_SECONDS = 60;

    /**
     * Injected by AndroidAnnotations once the layout is set, so these fields are null until
     * initViews runs.
     */
    @ViewById(R.id.imAudio)
    IconTextView audioIcon;
    /**
     * Panel with the hold-to-talk button, countdown and hint. The imAudio tap shows it;
     * btnHideVoice hides it, and so does a clip that goes to upload.
     */
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;
    @ViewById(R.id.imTel)
    IconTextView telIcon;
    @ViewById(R.id.voice_time)
    TextView voiceTimeView;
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceButton;
    @ViewById(R.id.voice_msg)
    TextView voiceMsgView;
    /**
     * Visible and clickable only while the input holds text, as set by the watcher in initViews.
     */
    @ViewById(R.id.chat_send_btn)
    TextView sendView;
    @ViewById(R.id.imChatInput)
    EditText chatInput;
    @ViewById(R.id.is_selected_listview)
    PinnedHeaderExpandableListView selectedListView;
    @ViewById(R.id.is_selected_lt)
    RelativeLayout selectedLayout;
    @ViewById(R.id.voice_btn)
    ImageButton voiceButton;
    @ViewById(R.id.is_selected_tv)
    TextView selectedView;
    @ViewById(R.id.imImage)
    IconTextView imageIcon;

    /** The whole list as passed in, handed back to the selection screen unchanged. */
    private ArrayList<ImParentModel> groupList = new ArrayList<>();
    /** Copies of the classes with only their checked students, for the list. */
    private ArrayList<ImParentModel> selectedGroups = new ArrayList<>();
    /**
     * Count received from the previous screen. It is shown in is_selected_tv and passed back,
     * never recomputed from groupList and never used to pick recipients.
     */
    private int selectNumber;
    /**
     * Read once in initViews and used as the prefix of every msgid.
     */
    private String schoolCode;

    /**
     * Non-null only from startRecord until finishRecord or cancelRecord sets it back to null.
     */
    private com.czt.mp3recorder.MP3Recorder recorder;
    /**
     * Output file of the current clip, named with the current time in ms so each recording gets a
     * new file. cancelRecord deletes it.
     */
    private File voiceFile;
    /**
     * Wall-clock start of the clip; both the countdown and voiceLength are measured from it.
     */
    private long recordStartTime;
    /**
     * Whole seconds elapsed, written only by recordTimer.
     */
    private int elapsedSeconds;
    /**
     * Length in seconds set by finishRecord just before the upload. sendFrame reads it when the
     * upload callback sends a type "3" frame.
     */
    private int voiceLength;
    /**
     * Screen-dim wake lock held from startRecord until the clip ends, so the screen stays on
     * during a long press.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Runs recordTimer on the thread that created the activity, so the timer may touch views.
     */
    private final Handler handler = new Handler();
    /** Counts down the 60 s every 500 ms while recording; stops the recorder past the limit. */
    private final Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            // Integer division truncates: at 2.9 s this gives 2, so the label reads 58" until a
            // full 3 s pass.
            elapsedSeconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            // Math.max keeps the label at 0" rather than -1" during the tick at 61 s, when the
            // stop happens.
            voiceTimeView.setText(Math.max(0, MAX_VOICE_SECONDS - elapsedSeconds) + "\"");
            // Strictly greater, so the recorder stops once 61 whole seconds have passed. The
            // finger still has to lift, and finishRecord then caps voiceLength at 60.
            if (elapsedSeconds > MAX_VOICE_SECONDS) {
                voiceMsgView.setText("录音完成,请松开");
                // The isRecording check keeps a second stop from being issued on later ticks,
                // since the loop keeps rescheduling itself.
                if (recorder != null && recorder.isRecording()) {
                    recorder.stop();
                }
            }
            // Reposts itself every 500 ms, so the label changes within half a second of each whole
            // second. Only removeCallbacks in finishRecord or onDestroy ends the loop.
            handler.postDelayed(recordTimer, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Not waited for: the imAudio click checks the microphone again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        }
    }

    @AfterViews
    void initViews() {
        // ADJUST_RESIZE shrinks the window above the soft keyboard so the input bar stays visible
        // while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initTitleBar(false);
        setTitleText(getString(R.string.group_send));
        setBackText(getString(R.string.icon_cancel));
        schoolCode = Utils.getUserInfo(this).getSchool_code();

        // The list arrives nested in a Bundle extra under the same key "grouplist". If the bundle
        // or list is missing, groupList stays empty, nothing is listed, and any send shows the
        // no-recipient toast.
        Bundle bundle = getIntent().getBundleExtra("grouplist");
        ArrayList<ImParentModel> list = bundle == null ? null : (ArrayList<ImParentModel>) bundle.getSerializable("grouplist");
        if (list != null) {
            groupList = list;
        }
        // Defaults to 0 when absent.
        selectNumber = getIntent().getIntExtra("selectNumber", 0);
        selectedView.setText(String.format(getString(R.string.is_selected_num), selectNumber));
        // Must run before the adapter is built, because the adapter is handed the selectedGroups
        // list itself.
        collectSelected();
        selectedListView.setAdapter(new ParentGroupAdapter(this, selectedGroups));
        // Every class is expanded so all chosen students show at once.
        for (int i = 0; i < selectedGroups.size(); i++) {
            selectedListView.expandGroup(i);
        }

        // The phone icon of the shared input bar is hidden and made unclickable on this screen.
        telIcon.setVisibility(View.GONE);
        telIcon.setClickable(false);
        voiceButton.setOnTouchListener(new VoiceTouchListener());
        // Created once here and acquired anew for each recording; the tag only labels the lock.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SchoolChat");
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button replaces the picture button while there is text.
                boolean empty = s.length() == 0;
                // Typing "a" shows the red, clickable send button and hides imImage. Deleting back
                // to empty reverses all four settings.
                sendView.setVisibility(empty ? View.GONE : View.VISIBLE);
                imageIcon.setVisibility(empty ? View.VISIBLE : View.GONE);
                sendView.setTextColor(Color.parseColor(empty ? "#CCCCCC" : "#D63E3E"));
                sendView.setClickable(!empty);
            }
        });
    }

    /** Each class with checked students, holding only those (and how many of them have a parent bound). */
    private void collectSelected() {
        // Cleared first so a second call rebuilds the list rather than appending to it.
        selectedGroups.clear();
        for (ImParentModel group : groupList) {
            // Classes without a student list are skipped.
            if (group.getParentModels() == null) {
                continue;
            }
            // Only references are copied: the ParentModel objects are shared with groupList, so a
            // change to one shows in both.
            ArrayList<ImParentModel.ParentModel> checked = new ArrayList<>();
            int bound = 0;
            for (ImParentModel.ParentModel student : group.getParentModels()) {
                if (student.isChecked()) {
                    checked.add(student);
                    // isJihuo only feeds jihuoCount for the list. Sending uses every checked
                    // student, bound or not.
                    if (student.isJihuo()) {
                        bound++;
                    }
                }
            }
            // A class of 30 students with 3 checked, 2 of them jihuo, yields a copy holding those
            // 3 with jihuoCount 2. A class with none checked yields no copy.
            if (!checked.isEmpty()) {
                ImParentModel copy = new ImParentModel();
                copy.setClassId(group.getClassId());
                copy.setClassName(group.getClassName());
                copy.setClassType(group.getClassType());
                copy.setJihuoCount(bound);
                copy.setParentModels(checked);
                selectedGroups.add(copy);
            }
        }
    }

    /**
     * One handler for five views, dispatched on the view id.
     */
    @Click({R.id.is_selected_lt, R.id.imAudio, R.id.imImage, R.id.btnHideVoice, R.id.chat_send_btn})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.is_selected_lt:
                // Back to the selection with the list and count as they are.
                Bundle bundle = new Bundle();
                // groupList still holds every student with their checked flag, so the selection
                // screen can restore the ticks.
                bundle.putSerializable("grouplist", groupList);
                // If a selection screen is already in the task, CLEAR_TOP closes the activities
                // above it, including this one.
                ParentSelectActivity_.createIntent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .extra("from", "ParentIsSelectedActivity")
                        .extra("grouplist", bundle)
                        .extra("selectNumber", selectNumber)
                        .start();
                break;
            case R.id.imAudio:
                // The microphone is checked at tap time, so a refused request from onCreate ends
                // here with a toast.
                if (!Utils.isMicrophoneAvailable()) {
                    ToastUtils.show(chatInput, "没有录音权限,请开启权限");
                    return;
                }
                voiceLayout.setVisibility(View.VISIBLE);
                voiceMsgView.setVisibility(View.VISIBLE);
                voiceMsgView.setText("按住说话,移到四周取消");
                voiceTimeView.setVisibility(View.VISIBLE);
                // Resets the countdown label to the full 60" before each recording.
                voiceTimeView.setText(MAX_VOICE_SECONDS + "\"");
                break;
            case R.id.imImage:
                // MAX_COUNT 1 limits the picker to one picture, and request code 1 is matched in
                // onActivityResult.
                PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 1).startForResult(1);
                break;
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_send_btn:
                // Trimmed, so text of only spaces counts as empty.
                String text = chatInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(selectedListView, "请输入内容");
                } else if (text.getBytes().length > 1024) {
                    ToastUtils.show(selectedListView, "输入内容超过字数限制");
                } else if (sendToParents(text, "1")) {
                    chatInput.setText("");
                    ToastUtils.show(selectedListView, "已发送");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's request code 1 with RESULT_OK; cancelling the picker does
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            List<String> pictures = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (pictures != null && !pictures.isEmpty()) {
                // Only the first path is used. Message type "2" marks a picture.
                upload(pictures.get(0), Utils.TYPE.IMG, ".jpg", "2");
            }
        }
    }

    /** Uploads a picture (type "2") or voice clip (type "3") and sends its address. */
    private void upload(String path, Utils.TYPE fileType, String extension, final String msgType) {
        // The loading view stays until the upload callback, which hides it on success and failure
        // alike.
        showLoading("发送中...");
        QiNiuFileModel file = new QiNiuFileModel();
        file.setFileHZ(extension);
        file.setPath(path);
        // A fresh entry marked not uploaded and not successful. The callback reads isSuccessed and
        // getUrl from the list handed back to it.
        file.setIsuploaded(false);
        file.setSuccessed(false);
        file.setFrom(0);
        file.setType(fileType);
        // Size in bytes as a string; File.length gives 0 for a path that does not exist.
        file.setFileSize(String.valueOf(new File(path).length()));
        // The url starts as the upload destination, and on success the callback sends the returned
        // entry's getUrl as the message data.
        file.setUrl(Utils.buildUploadPath(this, fileType));
        List<QiNiuFileModel> files = new ArrayList<>();
        files.add(file);
        Utils.uploadFiles(files, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> completed) {
                hideLoading();
                // Success needs exactly one returned entry, marked successful, and a frame
                // actually sent. If sendToParents itself returns false, its own toast shows before
                // this failure toast.
                if (completed != null && completed.size() == 1 && completed.get(0).isSuccessed()
                        && sendToParents(completed.get(0).getUrl(), msgType)) {
                    ToastUtils.show(selectedListView, "已发送");
                } else {
                    ToastUtils.show(selectedListView, "发送失败");
                }
            }
        });
    }

    /**
     * Sends one frame per kind of class: the parents of administrative-class students as rectype
     * 2, those of moving-class students as rectype 3 (as a parent chat does), recid the student
     * ids joined with commas. False when no student is selected.
     */
    private boolean sendToParents(String data, String msgType) {
        // Two buckets: students of classType "2" go to movingIds, and every other class type, null
        // included, goes to classIds.
        StringBuilder classIds = new StringBuilder();
        StringBuilder movingIds = new StringBuilder();
        for (ImParentModel group : selectedGroups) {
            StringBuilder ids = CLASS_TYPE_MOVING.equals(group.getClassType()) ? movingIds : classIds;
            for (ImParentModel.ParentModel student : group.getParentModels()) {
                // A comma goes before every id except the first in its bucket, across classes. Ids
                // 11 and 12 in one class and 20 in another give "11,12,20".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(student.getId());
            }
        }
        boolean sent = false;
        if (classIds.length() > 0) {
            sent = sendFrame(data, msgType, 2, classIds.toString());
        }
        if (movingIds.length() > 0) {
            // sendFrame is evaluated before || so the second frame goes out even when the first
            // succeeded. The result is true when either frame was handed over.
            sent = sendFrame(data, msgType, 3, movingIds.toString()) || sent;
        }
        // Reached when no ids were collected or when every frame attempt threw; both cases show
        // the same toast.
        if (!sent) {
            ToastUtils.show(selectedListView, "请选择发送对象");
        }
        return sent;
    }

    /**
     * Builds one JSON frame and passes its text to socketHelper. True only means send returned
     * without an exception.
     */
    private boolean sendFrame(String data, String msgType, int recType, String recIds) {
        try {
            JSONObject message = new JSONObject();
            message.put("cmd", "message");
            message.put("client_id", Utils.getClientId(this));
            message.put("data", data);
            message.put("is_group", 1);
            message.put("type", msgType);
            message.put("rectype", recType);
            message.put("recid", recIds);
            message.put("msgid", generateMsgId());
            // voice_length carries the clip's seconds only for type "3"; text and pictures send 0.
            message.put("voice_length", "3".equals(msgType) ? voiceLength : 0);
            socketHelper.send(message.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** School code, user id and the time in ms, as the other chat screens make it. */
    private String generateMsgId() {
        // Concatenated without separators: school code "S1", user id "42" and time 123456 ms give
        // "S142123456".
        return schoolCode + Utils.getUserInfo(this).getUser_id() + new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown loop so it cannot touch views after the activity is gone, and frees
        // the wake lock if a recording was still under way.
        handler.removeCallbacks(recordTimer);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /** Hold voice_btn to record; release inside it to send, outside to cancel. */
    private class VoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Strict bounds in the view's own coordinates: a finger exactly on an edge or anywhere
            // beyond it counts as outside, so releasing there cancels.
            boolean inside = event.getX() > 0 && event.getX() < v.getWidth()
                    && event.getY() > 0 && event.getY() < v.getHeight();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // startRecord's result decides whether this event is reported as handled.
                    return startRecord(v);
                case MotionEvent.ACTION_MOVE:
                    // Only the hint changes while moving; whether the clip is sent is decided from
                    // the position at ACTION_UP.
                    voiceMsgView.setText(inside ? "正在录音" : "松开取消录音");
                    return true;
                case MotionEvent.ACTION_UP:
                    finishRecord(v, inside);
                    return true;
                // A cancelled gesture, such as a parent view taking the touch, never sends.
                case MotionEvent.ACTION_CANCEL:
                    finishRecord(v, false);
                    return true;
                default:
                    return false;
            }
        }
    }

    private boolean startRecord(View v) {
        try {
            v.setPressed(true);
            // Acquired before the recorder starts; the catch below releases it if anything fails.
            wakeLock.acquire();
            // Named from the AppStorage path, "school_chat" and the time in ms, such as
            // school_chat123456.mp3.
            voiceFile = new File(AppStorage.getInstance().getStoragePath(), "school_chat" + System.currentTimeMillis() + ".mp3");
            // Taken before start(), so recorder start-up time counts toward the clip length.
            recordStartTime = System.currentTimeMillis();
            recorder = new com.czt.mp3recorder.MP3Recorder(voiceFile);
            recorder.start();
            voiceMsgView.setText("正在录音");
            // post runs the first tick at once, so 60" shows immediately.
            handler.post(recordTimer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            v.setPressed(false);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Drops the recorder and deletes any file already made, then reports the touch as not
            // handled.
            cancelRecord();
            return false;
        }
    }

    private void finishRecord(View v, boolean send) {
        v.setPressed(false);
        // The timer and wake lock are released on every path, whether the clip is sent, cancelled
        // or never started.
        handler.removeCallbacks(recordTimer);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // A failed start leaves recorder null, so there is nothing to stop or send.
        if (recorder == null) {
            return;
        }
        if (!send) {
            voiceMsgView.setText("取消录音");
            cancelRecord();
            return;
        }
        // recordTimer may already have stopped the recorder at the 60 s limit.
        if (recorder.isRecording()) {
            recorder.stop();
        }
        recorder = null;
        // Releasing after 4.7 s gives 4, and holding for 75 s gives 60. Anything under one second
        // gives 0 and is rejected below.
        voiceLength = Math.min(MAX_VOICE_SECONDS, (int) ((System.currentTimeMillis() - recordStartTime) / 1000));
        // The file is checked as well, since a recorder that wrote nothing leaves it missing or
        // empty.
        if (voiceLength <= 0 || voiceFile == null || !voiceFile.exists() || voiceFile.length() == 0) {
            voiceMsgView.setText("时间过短，请重试");
            return;
        }
        // The panel is hidden only for a clip that goes to upload. Type "3" marks voice, and
        // voiceLength travels in the frame.
        voiceLayout.setVisibility(View.GONE);
        upload(voiceFile.getPath(), Utils.TYPE.AUDIO, "mp3", "3");
    }

    private void cancelRecord() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        // Removes the clip file so a cancelled recording leaves nothing behind.
        if (voiceFile != null && voiceFile.exists()) {
            voiceFile.delete();
        }
    }
}

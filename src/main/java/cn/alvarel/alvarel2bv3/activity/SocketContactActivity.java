/*
 * Runs a one-to-one chat screen over the websocket held by the base activity. On start it reads
 * the current user and the contact from the launching intent and shows the newest stored messages;
 * pulling down pages older ones from the local database, or from the history endpoint when the
 * first local load found nothing. Incoming "fromMsg" frames for this contact are appended to the
 * shared messages list, which ChatAdapter renders. Text goes straight to socketHelper, while
 * picked images and recorded MP3 clips are shown and saved as local placeholders first, uploaded
 * after a 200 ms delay, then sent with their remote URL. Send results come back as EventBus events
 * that set each message's success and resend flags by msgid, and failed items can be resent from
 * the adapter.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ChatAdapter;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImOfflineResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.AppStorage;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM 联系人聊天界面.
 * <p>实现通讯联系人的即时聊天.</p>
 */
@EActivity(R.layout.activity_socket_contact)
public class SocketContactActivity extends BaseCommuncationActivity implements SensorEventListener, ActionSheet.ActionSheetListener {

    /**
     * Request code passed to startForResult for the photo picker and matched again in
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST = 0x0001;
    /**
     * Pull-down container: each pull loads one older page, and loading more at the bottom is
     * switched off in setupRefresh.
     */
    @ViewById(R.id.im_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lvChatMsg)
    ListView chatList;
    @ViewById(R.id.imAudio)
    IconTextView audioBtn;
    @ViewById(R.id.imImage)
    IconTextView imageBtn;
    @ViewById(R.id.imTel)
    IconTextView telBtn;
    @ViewById(R.id.chat_send_btn)
    TextView sendBtn;
    @ViewById(R.id.imChatInput)
    EditText inputEdit;
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceBtn;
    /**
     * Panel holding the press-and-hold record button; the audio icon shows it and the hide button
     * or a finished recording hides it.
     */
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;
    @ViewById(R.id.voice_btn)
    ImageButton voiceBtn;
    @ViewById(R.id.voice_msg)
    TextView voiceMsgText;
    @ViewById(R.id.voice_time)
    TextView voiceTimeText;
    @ViewById(R.id.topbar_center_title)
    TextView titleText;
    @ViewById(R.id.rootView)
    RelativeLayout rootView;

    //当前聊天联系人所有消息
    private List<SocketMsgModel> messages = new ArrayList<>();
    /**
     * Maps a msgid to the image path waiting for upload. It is cleared before each new pick and
     * before each image resend. uploadPendingImages skips any value that already starts with
     * "http".
     */
    private Map<String, String> pendingFiles = new HashMap<>();
    /**
     * Read once from the stored relation in initViews; it is the sender id for outgoing messages
     * and decides in loadHistory which rows are our own.
     */
    private String myUserId;  //发送者ID
    /**
     * Id of the other side taken from the intent; used as recid, as the filter for incoming frames
     * and as the key of the recent-chat row.
     */
    private String otherId;   //接收者ID
    /**
     * Held only while the record button is pressed: acquired on ACTION_DOWN and released in
     * finishRecording or when starting the recorder fails.
     */
    private PowerManager.WakeLock wakeLock;
    private ChatAdapter chatAdapter;
    /**
     * Labels shown in the phone ActionSheet, built from parentNames on the first phone tap and
     * reused after that.
     */
    private String[] phoneItems;
    private List<String> parentNames;//电话列表显示的家长称谓
    private List<String> parentPhones;//家长电话号码
    /**
     * 1 when chatType is 2 or 3, otherwise 0; sent as is_group in the history request.
     */
    private int isGroup;
    private String schoolCode;
    private String inputText;
    /**
     * Whole seconds of the last finished recording, capped at 60. It is also written into every
     * text payload and into every model built by buildOutgoingMessage, so those carry the last
     * recording's length.
     */
    private int voiceLength = 0;
    /**
     * File behind recordPath; finishRecording and the start-failure path delete it when it is
     * empty or the recording is cancelled.
     */
    private File recordFile;
    /**
     * Set true only when the very first local load returns no rows; from then on a pull pages from
     * the server through loadHistory instead of the local database.
     */
    private boolean historyEmpty;
    private String recordPath = "";
    /**
     * Elapsed whole seconds, refreshed by recordTimer every 500 ms; ACTION_MOVE reads it to choose
     * between the recording and the finished prompt.
     */
    private int recordSeconds = 0;
    /**
     * Latest values[0] reported to onSensorChanged; it is compared with the proximity sensor's
     * maximum range.
     */
    float lightValue;
    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    /**
     * Starts at 0 so the first server request asks for the newest page, then takes the offset the
     * server returns; a value of -1 makes the next pull stop with a toast.
     */
    private int historyOffset = 0;   //接口返回的历史消息分页位置
    /**
     * Only ever becomes -1, when a local page comes back with fewer than 10 rows, which ends local
     * paging.
     */
    private int historyOffsetCount = 0;   //记录本地分页是否已无更多
    /**
     * True until the first phone tap puts the contact name in front of each parent label, so later
     * taps don't add the name a second time.
     */
    private boolean namesPrepared = true;
    /**
     * Lets loadLocalMessages tell the initial load (scroll to the newest message) from later pulls
     * (keep the top row).
     */
    private boolean firstLoad = true;
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Position of the voice message that is being resent. It starts at -1, so the bounds check in
     * uploadAudio fails until onResend sets it. sendMediaMessage reads voice_length from this
     * entry when resending a voice clip.
     */
    private int playingIndex = -1;
    /**
     * Values 2 and 3 also switch isGroup to 1 and each chooses its own local query in
     * loadLocalMessages.
     */
    private int chatType; //1.教师，其余为家长
    /**
     * The contact's name, sex and avatar come from the intent and are copied onto every incoming
     * and history model so the adapter can draw the other side.
     */
    private String contactName;
    private String contactSex;
    private String contactAvatar;

    /**
     * 输入框输入内容监听.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        // Holds the sequence from the last onTextChanged, which Android calls before
        // afterTextChanged, so it is set by the time it is read.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input hides the grey, unclickable send button and shows the image button; any
            // text does the reverse, so only one of the two is visible at a time. Clearing the box
            // after a send comes back here and restores the image button.
            if (lastText.toString().length() == 0) {
                sendBtn.setVisibility(View.GONE);
                imageBtn.setVisibility(View.VISIBLE);
                sendBtn.setTextColor(Color.parseColor("#CCCCCC"));
                sendBtn.setClickable(false);
            } else {
                sendBtn.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.GONE);
                sendBtn.setTextColor(Color.parseColor("#D63E3E"));
                sendBtn.setClickable(true);
            }
        }
    };


    /**
     * 权限相关.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If RECORD_AUDIO is missing it is requested with code 101; the audio icon checks the
        // microphone again through Utils.isMicrophoneAvailable before it shows the record panel.
        super.onCreate(savedInstanceState);
        /** *
         * 判断是否拥有权限 int PERMISSION_GRANTED = 0; 授予
         * int PERMISSION_DENIED = -1;  未授予
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    101);

        }

        // 注册 EventBus
        EventBus.getDefault().register(this);
        // 软件盘默认缩紧屏幕内容
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registration with EventBus above lets receiveEventBus get send results; onDestroy undoes
        // it.
        initTitleBar(false);
    }

    /**
     * Runs once the injected views exist, after onCreate. It reads the ids, sets up the title and
     * phone button, loads the first page and prepares the wake lock, sensor and record listener.
     */
    @AfterViews
    void initViews() {
        setupUI(rootView);

        Intent intent = this.getIntent();
        // Both the user id and the school code come from the stored relation; the school code goes
        // into msgids, history requests and upload paths.
        myUserId = String.valueOf(Utils.getRelation(this).getUser_id());
        schoolCode = Utils.getRelation(this).getSchool_code();
        otherId = intent.getStringExtra("otherId");
        //通过chatType分班级教师与随班学生的聊天
        chatType = intent.getIntExtra("type", -1);
        // Stores the open chat's id under "chat_id"; onBackPressed resets it to an empty string.
        CacheUtils.putString(this, "chat_id", otherId);
        if (chatType == 2 || chatType == 3) {
            isGroup = 1;
        } else {
            isGroup = 0;
        }
        //获取聊天人的信息,包括姓名、性别、头像
        contactName = intent.getStringExtra("name");
        contactSex = intent.getStringExtra("sex");
        contactAvatar = intent.getStringExtra("avatar");

        // Teacher chats hide and disable the phone button and leave parentPhones null. Other chats
        // load the parent labels and numbers that the phone sheet uses.
        if (chatType == 1) {
            telBtn.setVisibility(View.GONE);
            telBtn.setClickable(false);
            titleText.setText(contactName + "老师");
        } else {
            telBtn.setVisibility(View.VISIBLE);
            telBtn.setClickable(true);
            parentNames = ImDatabaseUtils.getParentPhoneLabels(this, otherId, 1);
            parentPhones = ImDatabaseUtils.getParentMobiles(this, otherId);
            titleText.setText(contactName + "的家长们");
        }


        //电话列表 ActionSheet 样式
        setTheme(R.style.ActionSheetStyleIOS7);
        // Attaches the input watcher and pull listener before the first load, which already calls
        // refreshLayout.finishRefresh and may create the adapter.
        setupRefresh();
        // Uses the current time as the time bound so the newest stored page is loaded; firstLoad
        // is still true here.
        loadLocalMessages(String.valueOf(System.currentTimeMillis()));

        // A screen-dim wake lock keeps the screen on while recording; the proximity sensor lets
        // onSensorChanged choose speaker or earpiece.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AlvaRel2B");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // 录音设置
        voiceBtn.setOnTouchListener(new RecordTouchListener());
    }

    /**
     * Websocket 消息监听.
     * <p>汇聚在此处</p>
     *
     * @param message .
     */
    @Override
    protected void onSocketMessage(String message) {

        // Only two commands are handled here. Any other cmd is ignored, and a frame that can't be
        // parsed is caught and printed, so one bad frame doesn't end the listener.
        try {
            JSONObject msgObject = new JSONObject(message);
            String cmd = msgObject.optString("cmd");
            if ("fromMsg".equals(cmd)) {
                String msgId = msgObject.optString("msgid");
                int sendType = msgObject.optInt("sendtype");
                String sendId = msgObject.optString("sendid");
                String sid = msgObject.optString("sid");
                SocketMsgModel messageModel = null;
                // For sendtype 1 the frame belongs to this chat when its sender is otherId. For
                // any other sendtype it belongs here when its sid is otherId, whoever sent it.
                // Frames for other chats leave messageModel null.
                if (sendType == 1) {
                    if (otherId.equals(sendId)) {
                        messageModel = new SocketMsgModel();
                        messageModel.setContent(msgObject.optString("data"));
                        messageModel.setIs_frome_me(false);
                        messageModel.setIs_group(msgObject.optInt("is_group"));
                        messageModel.setMsg_id(msgId);
                        messageModel.setIs_resend(0);
                        messageModel.setMsg_send_success(1);
                        // The created time is this device's receive time, not a value from the
                        // frame.
                        messageModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
                        messageModel.setParent_type(msgObject.optInt("ptype"));
                        messageModel.setSend_id(sendId);
                        messageModel.setStudent_id(msgObject.optString("sid"));
                        messageModel.setMsg_type(msgObject.optInt("type"));
                        messageModel.setSend_type(sendType);
                        messageModel.setReceive_id(String.valueOf(Utils.getRelation(this).getUser_id()));
                        messageModel.setSex(contactSex);
                        messageModel.setName(contactName);
                        messageModel.setAvatar(contactAvatar);
                        messageModel.setProgress(100);
                        messageModel.setVoice_length(msgObject.optInt("voice_length"));
                        messageModel.setIs_read(false);
                    }
                } else {
                    if (otherId.equals(sid)) {
                        messageModel = new SocketMsgModel();
                        messageModel.setContent(msgObject.optString("data"));
                        messageModel.setIs_frome_me(false);
                        messageModel.setIs_group(msgObject.optInt("is_group"));
                        messageModel.setMsg_id(msgId);
                        messageModel.setIs_resend(0);
                        messageModel.setMsg_send_success(1);
                        messageModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
                        messageModel.setParent_type(msgObject.optInt("ptype"));
                        messageModel.setSend_id(sendId);
                        messageModel.setStudent_id(msgObject.optString("sid"));
                        messageModel.setMsg_type(msgObject.optInt("type"));
                        messageModel.setSend_type(sendType);
                        messageModel.setReceive_id(String.valueOf(Utils.getRelation(this).getUser_id()));
                        // Only this branch sets other_id, parsing sid as an int, because the frame
                        // is matched by student id.
                        messageModel.setOther_id(msgObject.optInt("sid"));
                        messageModel.setSex(contactSex);
                        messageModel.setName(contactName);
                        messageModel.setAvatar(contactAvatar);
                        messageModel.setProgress(100);
                        messageModel.setVoice_length(msgObject.optInt("voice_length"));
                        messageModel.setIs_read(false);
                    }
                }
                // The new message is added to the end and the list scrolled to it. A recent-chat
                // row is created for this contact if none exists, with the current time.
                if (null != messageModel) {
                    messages.add(messageModel);
                    refreshList(messages.size());
                    if (!ImDatabaseUtils.hasRecent(this, otherId)) {
                        ImDatabaseUtils.insertRecent(this, otherId, chatType, 0, String.valueOf(System.currentTimeMillis()));
                    }
                }
            } else if ("sendStatus".equals(cmd)) {
                try {
                    msgObject.optString("msgid");
                    if (msgObject.optInt("status") == 1) {
                        if (!ImDatabaseUtils.hasRecent(this, otherId)) {
                            ImDatabaseUtils.insertRecent(this, otherId, chatType, 0, String.valueOf(System.currentTimeMillis()));
                        }
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //**********************************sensor 相关************************************

    /**
     * 感应耳机聆听,实现语音播放.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity sensor values[0] is the measured distance, so lightValue holds a
        // distance, not brightness.
        lightValue = event.values[0];
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            // This only acts while audio is playing. Playback is stopped, then the output is
            // chosen: a reading equal to the sensor's maximum range (nothing near) selects the
            // speaker, and any other reading selects the earpiece.
            if (lightValue == proximitySensor.getMaximumRange()) {
                audioPlayer.setSpeakerOn(true);
            } else {
                audioPlayer.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    // 刷新相关
    private void setupRefresh() {
        // 聊天输入框输入字数监听
        inputEdit.addTextChangedListener(inputWatcher);

        // Only the pull-down gesture is active; it always fetches an older page.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                String createTime;
                // Chooses the page source. When the first local load was empty, the server is
                // paged with historyOffset. Otherwise the local database is paged with the created
                // time of the oldest shown message as the bound. In either case, when the matching
                // counter is -1 a toast is shown and the spinner closes after 500 ms.
                if (historyEmpty) {
                    if (historyOffset == -1) {
                        ToastUtils.show(refreshLayout, "没有数据可加载");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    } else {
                        loadHistory(historyOffset);
                    }
                } else {
                    if (historyOffsetCount == -1) {
                        ToastUtils.show(refreshLayout, "没有数据可加载");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    } else {
                        // With an empty list there is no oldest time to page from, so no local
                        // load starts.
                        if (messages.size() > 0) {
                            createTime = messages.get(0).getMsg_created();
                            loadLocalMessages(createTime);
                        }
                    }
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
            }
        });
    }


    /**
     * 接口请求加载历史消息.
     *
     * @param offset
     */
    private void loadHistory(int offset) {

        // POSTs the chat identity and the paging offset; the rows are read in onFinishResponse
        // from the raw body rather than from the parsed model.
        ApiRequest.request(this, "/message/gethistory.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("is_group", String.valueOf(isGroup))
                .addParams("recid", otherId)
                .addParams("school_code", schoolCode)
                .addParams("sendid", String.valueOf(Utils.getRelation(this).getUser_id()))
                .addParams("token", Utils.getRelation(this).getSchool_token())
                .addParams("offset", String.valueOf(offset))
                .addParams("uid", "" + Utils.getRelation(this).getUser_id())
                .build()
                .execute(new NormalCallBack<BaseModel<ImOfflineResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<ImOfflineResponse> respondBean) {
                        onLoaded(respondBean);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        super.onFinishResponse(response);

                        // The spinner is closed before parsing, so it also closes when the body
                        // can't be parsed.
                        refreshLayout.finishRefresh();

                        try {
                            // The body is read once here and logged before the status check.
                            String strResult = response.body().string();
                            Logger.log("im message = " + strResult);
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(strResult);
                                JSONArray listJson = jsonObject.optJSONObject("data").optJSONArray("list");
                                // The server's next offset is kept for the next pull; a returned
                                // -1 makes the next pull stop at the toast.
                                historyOffset = jsonObject.optJSONObject("data").optInt("offset");
                                //保存历史记录,完成后刷新界面
                                final List<SocketMsgModel> loaded = new ArrayList<>();
                                // Each row becomes a read model with progress 100 and the
                                // contact's name, sex and avatar. Rows whose sendid equals
                                // myUserId are marked as our own.
                                for (int i = 0, len = listJson.length(); i < len; i++) {

                                    SocketMsgModel model = new SocketMsgModel();
                                    JSONObject jsonObj = listJson.optJSONObject(i);
                                    model.setContent(jsonObj.optString("data"));
                                    model.setIs_group(isGroup);
                                    model.setMsg_id(jsonObj.optString("msgid"));
                                    model.setIs_resend(0);
                                    model.setMsg_send_success(1);
                                    model.setMsg_created(jsonObj.optString("created"));
                                    model.setParent_type(jsonObj.optInt("ptype"));
                                    model.setMsg_type(jsonObj.optInt("type"));
                                    model.setVoice_length(jsonObj.optInt("voice_length"));
                                    model.setProgress(100);
                                    model.setIsPlay(false);
                                    model.setIs_read(true);
                                    model.setSex(contactSex);
                                    model.setName(contactName);
                                    model.setAvatar(contactAvatar);
                                    if (jsonObj.optString("sendid").equals(myUserId)) {
                                        model.setIs_frome_me(true);
                                        model.setSend_id(myUserId);
                                        model.setReceive_id(otherId);
                                        model.setStudent_id(otherId);
                                        model.setOther_id(Integer.parseInt(myUserId));
                                    } else {
                                        model.setIs_frome_me(false);
                                        model.setSend_id(jsonObj.optString("sendid"));
                                        model.setReceive_id(myUserId);
                                        model.setStudent_id(otherId);
                                        // For incoming rows other_id is set only when chatType is
                                        // 2.
                                        if (chatType == 2) {
                                            model.setOther_id(Integer.parseInt(otherId));
                                        }
                                    }
                                    //将最近消息写入本地数据库中.
                                    loaded.add(0, model);
                                    // Each row is saved to the database so later local paging can
                                    // find it.
                                    ImDatabaseUtils.saveMessage(SocketContactActivity.this, model);

                                }
                                //插入切换主线程更新UI,刷新列表显示到新添加历史消息的最后一条
                                messages.addAll(0, loaded);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshList(loaded.size());
                                    }
                                });
                            } else if (response.code() == 204) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(refreshLayout, "没有数据可加载");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onLoaded(BaseModel<ImOfflineResponse> response) {
                        refreshLayout.finishRefresh();
                    }
                });
    }


    /**
     * 加载本地记录的消息，并写入当前聊天界面.
     *
     * @param currentStartTime
     */
    private void loadLocalMessages(String currentStartTime) {
        // chatType picks the query: 2 students, 1 teachers, 3 the third kind; each query takes
        // currentStartTime as its time bound. Any other chatType runs no query and leaves models
        // null.
        List<SocketMsgModel> models = null;
        if (chatType == 2) {
            models = ImDatabaseUtils.getStudentMessages(this, myUserId, otherId, currentStartTime);
        } else if (chatType == 1) {
            models = ImDatabaseUtils.getTeacherMessages(this, myUserId, otherId, currentStartTime);
        } else if (chatType == 3) {
            models = ImDatabaseUtils.getMovingStudentMessages(this, myUserId, otherId, currentStartTime);
        }
        // The older page is put before what is already shown, keeping the list ordered oldest
        // first.
        if (models != null && models.size() > 0) {
            messages.addAll(0, models);
        }
        // An empty first load sets historyEmpty, so later pulls go to the server. A page under 10
        // rows ends local paging: e.g. 7 rows set historyOffsetCount to -1. The first non-empty
        // load scrolls to the newest message; later loads select index 0 to show the top of the
        // new page.
        if (models.size() == 0 && firstLoad) {
            historyEmpty = true;
            firstLoad = false;
        } else {
            historyEmpty = false;
            if (models.size() < 10) {
                historyOffsetCount = -1;
            }
            if (firstLoad) {
                firstLoad = false;
                refreshList(messages.size());
            } else {
                refreshList(0);
            }
        }
        // Closes the pull spinner whichever branch ran.
        refreshLayout.finishRefresh();
    }

    /**
     * 文本消息发送.
     *
     * @param inputText .
     */
    private void sendMessage(String inputText, String mid, boolean isResend) {
        // Builds the text frame. is_group is 0 only for teacher chats, and voice_length is the
        // voiceLength left from the last recording.
        Logger.log("msgid = " + mid);
        try {
            JSONObject pushObject = new JSONObject();
            pushObject.put("cmd", "message");
            pushObject.put("client_id", Utils.getClientId(SocketContactActivity.this));
            pushObject.put("data", inputText);
            if (chatType == 1) {
                pushObject.put("is_group", 0);
            } else {
                pushObject.put("is_group", 1);
            }
            pushObject.put("type", "1");
            pushObject.put("rectype", chatType);
            pushObject.put("recid", otherId);
            pushObject.put("msgid", mid);
            pushObject.put("voice_length", voiceLength);
            // A resend finds the existing model by msgid and resets its flags in memory and in the
            // database, so no duplicate row appears. A first send builds, saves and shows a new
            // placeholder and marks the id pending.
            if (isResend) {
                //文本消息重发
                for (SocketMsgModel msg : messages) {
                    if (mid.equals(msg.getMsg_id())) {
                        msg.setMsg_send_success(0);
                        msg.setIs_resend(0);
                        ImDatabaseUtils.updateMessageSendSuccess(SocketContactActivity.this, mid, 0);
                        ImDatabaseUtils.updateMessageResend(SocketContactActivity.this, mid, 0);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                SocketMsgModel messageModel = buildOutgoingMessage(inputText, "1", mid);
                messages.add(messageModel);
                ImDatabaseUtils.saveMessage(this, messageModel);
                socketHelper.addPending(mid);
                refreshList(messages.size());
            }
            // The frame goes out in both cases; the result arrives later through receiveEventBus.
            socketHelper.send(pushObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多媒体消息(图片、语音)发送.
     *
     * @param inputText 媒体消息链接
     * @param type      2.图片  3.语音
     * @param isResend  是否是重发消息 true则为onResend的调用,固定msgID
     */
    private void sendMediaMessage(String inputText, String type, String mid, boolean isResend) {
        // Sends an image (type "2") or voice (type "3") frame whose data is already a remote URL;
        // the model was added when the upload started, so nothing is added here.
        try {
            JSONObject pushObject = new JSONObject();
            pushObject.put("cmd", "message");
            pushObject.put("client_id", Utils.getClientId(this));
            if ("3".equals(type)) {
                pushObject.put("data", inputText);
            } else {
                pushObject.put("data", inputText);
            }
            pushObject.put("type", type);
            pushObject.put("rectype", chatType);
            pushObject.put("recid", otherId);
            pushObject.put("msgid", mid);
            // A new voice send uses voiceLength from the recording that just ended. A resend reads
            // the length from the message at playingIndex, which onResend set. Images send 0.
            if ("3".equals(type)) {
                if (!isResend) {
                    pushObject.put("voice_length", voiceLength);
                } else {
                    pushObject.put("voice_length", messages.get(playingIndex).getVoice_length());
                }
            } else {
                pushObject.put("voice_length", 0);
            }
            if (chatType == 1) {
                pushObject.put("is_group", 0);
            } else {
                pushObject.put("is_group", 1);
            }
            // A resend also resets progress to 0, besides the send and resend flags in memory and
            // in the database.
            if (isResend) {
                //多媒体消息重发
                for (SocketMsgModel msg : messages) {
                    if (mid.equals(msg.getMsg_id())) {
                        msg.setMsg_send_success(0);
                        msg.setIs_resend(0);
                        msg.setProgress(0);
                        ImDatabaseUtils.updateMessageSendSuccess(SocketContactActivity.this, mid, 0);
                        ImDatabaseUtils.updateMessageResend(SocketContactActivity.this, mid, 0);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            socketHelper.send(pushObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the local placeholder for one of our own messages: not yet sent, progress 0, created
     * now, with our avatar, name and sex. The type must be a numeric string such as "1", "2" or
     * "3", because it is parsed as an int.
     */
    private SocketMsgModel buildOutgoingMessage(String mediaLink, String type, String mid) {
        SocketMsgModel messageModel = new SocketMsgModel();
        messageModel.setMsg_id(mid);
        messageModel.setIs_frome_me(true);
        messageModel.setIs_resend(0);
        messageModel.setSend_id(myUserId);
        messageModel.setReceive_id(otherId);
        messageModel.setMsg_send_success(0);
        messageModel.setContent(mediaLink);
        messageModel.setMsg_type(Integer.parseInt(type));
        messageModel.setSend_type(1);
        messageModel.setStudent_id(otherId);
        // Here is_group is 1 only for chatType 2, while the isGroup field is also 1 for chatType
        // 3.
        if (chatType == 2) {
            messageModel.setIs_group(1);
        } else {
            messageModel.setIs_group(0);
        }
        // other_id holds our own id parsed as an int, so myUserId must be numeric.
        messageModel.setOther_id(Integer.parseInt(myUserId));
        messageModel.setIsPlay(false);
        messageModel.setParent_type(0);
        messageModel.setProgress(0);
        messageModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
        messageModel.setAvatar(Utils.getUserInfo(this).getDetails().getAvatar());
        messageModel.setName(Utils.getRelation(this).getName());
        messageModel.setSex(Utils.getUserInfo(this).getDetails().getSex() + "");
        messageModel.setVoice_length(voiceLength);
        messageModel.setIs_read(true);
        return messageModel;
    }

    /**
     * The adapter is created on the first call and wraps the messages list itself, so later
     * changes to the list show after notifyDataSetChanged. Later calls only notify. The list is
     * then scrolled to position and the spinner closed.
     */
    private void refreshList(final int position) {
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(messages, SocketContactActivity.this);
            // A failed item's resend resets its flags, marks the id pending again and branches on
            // msg_type. Text is sent again with the same msgid. An image whose content still
            // starts with "file" is uploaded again; otherwise its URL is sent again.
            chatAdapter.setOnResendListener(new ChatAdapter.OnResendListener() {
                @Override
                public void onResend(int posi) {
                    //回掉点击事件
                    String msgid = messages.get(posi).getMsg_id();
                    messages.get(posi).setProgress(0);
                    messages.get(posi).setMsg_send_success(0);
                    messages.get(posi).setIs_resend(0);
                    socketHelper.addPending(msgid);
                    if (String.valueOf(messages.get(posi).getMsg_type()).equals("1")) {
                        sendMessage(messages.get(posi).getContent(), messages.get(posi).getMsg_id(), true);
                    } else if (String.valueOf(messages.get(posi).getMsg_type()).equals("2")) {
                        if (messages.get(posi).getContent().startsWith("file")) {
                            // Only the resent image goes into pendingFiles, so the upload touches
                            // just this one.
                            pendingFiles.clear();
                            pendingFiles.put(messages.get(posi).getMsg_id(), messages.get(posi).getContent());
                            uploadPendingImages(msgid);
                        } else {
                            sendMediaMessage(messages.get(posi).getContent(), "2", messages.get(posi).getMsg_id(), true);
                        }
                    } else if (String.valueOf(messages.get(posi).getMsg_type()).equals("3")) {
                        //本地音频先从七牛上传 再发送
                        playingIndex = posi;
                        messages.get(posi).setMsg_send_success(0);
                        messages.get(posi).setIs_resend(0);
                        // Voice content that is a file path is still the local recording, so it
                        // is uploaded before sending. Otherwise it is already a remote link and is
                        // sent directly.
                        if (messages.get(posi).getContent().startsWith("/")) {
                            sendAudioDelayed(messages.get(posi).getMsg_id(), messages.get(posi).getContent());
                        } else {
                            sendMediaMessage(messages.get(posi).getContent(), "3", messages.get(posi).getMsg_id(), true);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
            chatList.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
        // Position is a list index: messages.size() scrolls to the newest row, and 0 to the top.
        chatList.setSelection((position));
        refreshLayout.finishRefresh();
    }

    /**
     * 图片回调.
     *
     * @param requestCode .
     * @param resultCode  .
     * @param data        .
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    //待上传列表
                    if (pendingFiles.size() != 0) {
                        pendingFiles.clear();
                    }
                    String msgId = generateMsgId();
                    //创建消息并将待上传列表中的图片与msgId对应
                    for (int i = 0; i < photos.size(); i++) {
                        String imgPath = "file://" + photos.get(i);
                        pendingFiles.put(msgId, imgPath);

                        SocketMsgModel model = buildOutgoingMessage(imgPath, "2", msgId);
                        messages.add(model);
                        ImDatabaseUtils.saveMessage(this, model);
                    }
                    refreshList(messages.size());
                    // The id is marked pending before the upload, so a failed upload can clear it
                    // again with removePending.
                    socketHelper.addPending(msgId);
                    uploadPendingImages(msgId);
                }
                break;
        }

    }


    /**
     * 延时后上传待发送图片,上传成功后发送图片消息.
     */
    private void uploadPendingImages(String message) {
        postCallback(new StringCallback() {
            @Override
            public void onResult(String path) {
                for (Map.Entry<String, String> map : pendingFiles.entrySet()) {
                    String imgpath = map.getValue().toString();
                    if (!imgpath.startsWith("http")) {
                        String fileRemotePath = buildRemotePath("2");
                        //需要处理图片链接前面无用部分
                        List<QiNiuFileModel> files = new ArrayList<>();
                        QiNiuFileModel model = new QiNiuFileModel();
                        model.setFileHZ(".jpg");
                        model.setFileSize("100");
                        model.setFrom(0);
                        model.setPath(stripFilePrefix(map.getValue().toString()));
                        model.setType(Utils.TYPE.IMG);
                        model.setUrl(fileRemotePath);//上传路径(包括文件名)

                        files.add(model);
                        Utils.uploadFiles(files, null, new Utils.UploadCallback() {
                            @Override
                            public void onComplete(List<QiNiuFileModel> files) {
                                if (files != null && files.size() == 1 && files.get(0).isSuccessed()) {// 上传成功
                                    ImDatabaseUtils.updateMessageContent(SocketContactActivity.this, files.get(0).getUrl(), map.getKey().toString());
                                    sendMediaMessage(files.get(0).getUrl(), "2", map.getKey().toString(), false);
                                } else {
                                    showMessage(refreshLayout, "图片上传失败,请重试");
                                    for (final SocketMsgModel msg : messages) {
                                        if (msg.getMsg_id().equals(message)) {
                                            msg.setIs_resend(1);
                                            msg.setMsg_send_success(0);
                                            chatAdapter.notifyDataSetChanged();
                                            socketHelper.removePending(message);
                                            ImDatabaseUtils.updateMessageResend(SocketContactActivity.this, message, 1);
                                            ImDatabaseUtils.updateMessageSendSuccess(SocketContactActivity.this, message, 0);
                                            break;
                                        }
                                    }

                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 先上传录音文件,上传成功后再发送语音消息.
     */
    private void uploadAudio(@Nullable String mp3Format, String mp3Name, String mid, String recordPath) {

        // Uploads the recording from its local path to the path from Utils.buildUploadPath. On
        // success the database row gets the URL and the frame is sent. On failure the message is
        // flagged for resend, removed from pending and updated in the database.
        List<QiNiuFileModel> files = new ArrayList<>();
        QiNiuFileModel model = new QiNiuFileModel();
        model.setFileHZ("mp3");
        model.setFileSize("100");
        model.setFrom(0);
        model.setPath(recordPath);
        model.setType(Utils.TYPE.AUDIO);
        model.setUrl(Utils.buildUploadPath(this, Utils.TYPE.AUDIO));
        files.add(model);
        Utils.uploadFiles(files, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> files) {
                if (files != null && files.size() == 1 && files.get(0).isSuccessed()) {
                    ImDatabaseUtils.updateMessageContent(SocketContactActivity.this, files.get(0).getUrl(), mid);
                    // Counts as a resend only when playingIndex is inside the list and points at
                    // this msgid. For a new recording X while playingIndex still points at an
                    // older clip Y, the ids differ, so resend is false.
                    boolean resend = playingIndex >= 0 && playingIndex < messages.size() && mid.equals(messages.get(playingIndex).getMsg_id());
                    sendMediaMessage(files.get(0).getUrl(), "3", mid, resend);
                } else {
                    showMessage(refreshLayout, "音频上传失败,请重试");
                    for (final SocketMsgModel msg : messages) {
                        if (msg.getMsg_id().equals(mid)) {
                            msg.setIs_resend(1);
                            msg.setMsg_send_success(0);
                            chatAdapter.notifyDataSetChanged();
                            socketHelper.removePending(mid);
                            ImDatabaseUtils.updateMessageResend(SocketContactActivity.this, mid, 1);
                            ImDatabaseUtils.updateMessageSendSuccess(SocketContactActivity.this, mid, 0);
                            break;
                        }
                    }

                }
            }
        });
    }

    /**
     * Runs the callback on the main thread after 200 ms, always passing null.
     */
    private void postCallback(final StringCallback callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        }, 200);
    }

    /**
     * mp3Name is built now and the upload runs on the main handler after 200 ms.
     */
    private void sendAudioDelayed(final String mid, final String recordPath) {
        final String mp3Name = buildRemotePath("3");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadAudio(null, mp3Name, mid, recordPath);
            }
        }, 200);

    }

    interface StringCallback {
        void onResult(String result);
    }

    /**
     * IM界面事件处理.
     *
     * @param view .
     */
    @Click({R.id.imAudio, R.id.imImage, R.id.imTel, R.id.chat_send_btn, R.id.btnHideVoice})
    void onViewClicked(View view) {
        // Handles the five clickable controls in the bottom bar and the title bar.
        switch (view.getId()) {
            // Shows the record panel with the countdown reset to 60 seconds, or a toast when the
            // microphone isn't available; the keyboard is closed in both cases.
            case R.id.imAudio:
                // 录音
                if (Utils.isMicrophoneAvailable()) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    showRecordingUi(true);
                    voiceMsgText.setText("按住说话,移到四周取消");
                    voiceTimeText.setText("60\"");
                } else {
                    ToastUtils.show(inputEdit, "没有录音权限,请开启权限");
                }
                hideKeyboard(SocketContactActivity.this);
                break;
            case R.id.imImage:
                // The picker allows one photo; its result comes back to onActivityResult under
                // PHOTO_REQUEST.
                PhotoPickerActivity_.intent(SocketContactActivity.this)
                        .extra("MAX_COUNT", 1)
                        .startForResult(PHOTO_REQUEST);
                break;
            // Reachable only outside teacher chats, where the button is visible and parentPhones
            // was loaded. Without numbers a toast is shown. The first tap puts the contact name in
            // front of each label, e.g. "Li" and "Mom" give "LiMom", then the array is cached.
            case R.id.imTel:
                //展示联系人关系和电话号码，满足条件用户才可查询该联系人下的所有联系电话
                if (parentPhones.size() == 0) {
                    ToastUtils.show(telBtn, contactName + "家长还未绑定电话号码");
                    return;
                }
                if (namesPrepared) {
                    namesPrepared = false;
                    for (int i = 0; i < parentNames.size(); i++) {
                        String newParentName = contactName + parentNames.get(i);
                        parentNames.remove(i);
                        parentNames.add(i, newParentName);
                    }
                    phoneItems = parentNames.toArray(new String[parentNames.size()]);
                }
                //将联系人关系作为标题显示
                showPhoneDialog(phoneItems);
                break;
            case R.id.chat_send_btn:
                // The text is trimmed before the checks. The length limit counts bytes in the
                // default charset, which on Android is UTF-8, so 400 Chinese characters (about
                // 1200 bytes) are rejected.
                inputText = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.show(chatList, "请输入内容");
                } else if (inputText.getBytes().length > 1024) {
                    ToastUtils.show(chatList, "输入内容超过字数限制");
                } else {
                    String msgId = generateMsgId();
                    sendMessage(inputText, msgId, false);
                    // Clearing the box makes the watcher hide the send button again.
                    inputEdit.setText("");
                }
                break;
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 电话联系列表展示
     *
     * @param phoneItems 要拨打的电话列表
     */
    private void showPhoneDialog(String[] phoneItems) {
        // The sheet lists phoneItems; a tap on item i calls onSheetItemSelected with i, and this
        // activity is the listener.
        ActionSheet.create(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .addItems(phoneItems)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onSheetItemSelected(ActionSheet actionSheet, int index) {
        // The sheet index is used directly in parentPhones, so labels and numbers must be in the
        // same order. ACTION_DIAL only opens the dialer with the number filled in.
        String phone = parentPhones.get(index);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    /**
     * Ends a press on the record button. The coordinates decide whether it is kept or cancelled;
     * ACTION_CANCEL passes (-1, -1), which is always outside. The timer is stopped and the wake
     * lock released first. It always returns true.
     */
    private boolean finishRecording(View view, float rawX, float rawY) {
        view.setPressed(false);
        mainHandler.removeCallbacks(recordTimer);
        if (wakeLock.isHeld()) wakeLock.release();
        if (isInsideButton(rawX, rawY)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
                // An empty file is deleted and voiceLength set to a negative value, so the length
                // check below fails and the too-short prompt is shown.
                if (recordFile != null && recordFile.exists() && recordFile.isFile() && recordFile.length() == 0) {
                    recordFile.delete();
                    voiceLength = -1011;
                } else {
                    // Integer division drops the fraction: 2900 ms gives 2 seconds and anything
                    // under 1000 ms gives 0, which counts as too short.
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }
                if (voiceLength > 0) {
                    // Longer clips are recorded as 60 seconds; recordTimer already stops the
                    // recorder after 60 seconds.
                    if (voiceLength >= 60) {
                        voiceLength = 60;
                    }
                    showRecordingUi(false);
                    // The local path becomes the content, so the list shows the clip at once and a
                    // failed upload can be retried from the file.
                    String mid = generateMsgId();
                    SocketMsgModel messageModel = buildOutgoingMessage(recordPath, "3", mid);
                    messages.add(messageModel);
                    ImDatabaseUtils.saveMessage(this, messageModel);
                    refreshList(messages.size());
                    socketHelper.addPending(mid);
                    sendAudioDelayed(mid, recordPath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // Releasing outside the button discards the take: the recorder is stopped and dropped,
            // and its file deleted.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (recordFile != null && recordFile.exists() && !recordFile.isDirectory()) {
                    recordFile.delete();
                }
            }
        }
        return true;
    }


    /**
     * true shows the recording prompt and timer; false hides the whole voice panel and both texts.
     */
    private void showRecordingUi(boolean isRecording) {
        if (isRecording) {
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
     * Main-thread handler shared by recordTimer, postCallback and sendAudioDelayed;
     * finishRecording removes the timer from it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Every 500 ms it recomputes elapsed seconds and shows the time left, never below 0: e.g. 23.4
     * s elapsed shows 37". After 60 seconds it stops the recorder and asks the user to let go. It
     * keeps posting itself until finishRecording removes it.
     */
    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {

            recordSeconds = (int) (new Date().getTime() - recordStartTime) / 1000;
            if (60 - recordSeconds > 0) {
                voiceTimeText.setText((60 - recordSeconds) + "\"");
            } else {
                voiceTimeText.setText("0"+ "\"");
            }
            if (recordSeconds > 60) {
                voiceMsgText.setText("录音完成,请松开");
                recorder.stop();
            }
            mainHandler.postDelayed(this, 500);
        }
    };

    /**
     * Set on ACTION_DOWN; both the timer and finishRecording measure from it.
     */
    private long recordStartTime = 0;

    /**
     * Press-and-hold recording. The coordinates come from getX and getY, which are relative to the
     * pressed view, matching the 0-to-width and 0-to-height test in isInsideButton.
     */
    private class RecordTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent des) {
            boolean returnValue = true;
            float rawX = des.getX();
            float rawY = des.getY();
            switch (des.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any playing clip before recording starts.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().stop();
                    }
                    showRecordingUi(true);
                    try {
                        view.setPressed(true);
                        wakeLock.acquire();
                        // Each press records into a new file named from the time to the second.
                        recordPath = newRecordPath();
                        recordFile = new File(recordPath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new com.czt.mp3recorder.MP3Recorder(recordFile);
                        try {
                            recorder.getVolume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The timer is posted before start, so the countdown runs from the press.
                        mainHandler.post(recordTimer);
                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.setPressed(false);
                        mainHandler.removeCallbacks(recordTimer);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (recordFile != null && recordFile.exists() && !recordFile.isDirectory()) {
                                recordFile.delete();
                            }
                        }
                        returnValue = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    returnValue = finishRecording(view, rawX, rawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While time is left the prompt says recording or release-to-cancel; after 60
                    // seconds it says finished or release-to-cancel. Only the finger's position
                    // changes the choice.
                    if ((60 - recordSeconds) > 0) {
                        if (isInsideButton(rawX, rawY)) {
                            voiceMsgText.setText("正在录音");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    } else {
                        if (isInsideButton(rawX, rawY)) {
                            voiceMsgText.setText("录音完成");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    }
                    break;
                // A cancelled gesture goes through finishRecording with a point outside the
                // button, so the take is dropped.
                case MotionEvent.ACTION_CANCEL:
                    returnValue = finishRecording(view, -1, -1);
                    break;
                default:
                    returnValue = false;
            }

            return returnValue;
        }

    }


    /**
     * 录音相关.
     */
    private com.czt.mp3recorder.MP3Recorder recorder;

    /**
     * The bounds are strict, so 0 and the exact width or height count as outside, as do the (-1,
     * -1) passed for ACTION_CANCEL.
     */
    private boolean isInsideButton(float x, float y) {
        return x > 0 && x < voiceBtn.getWidth() && y > 0 && y < voiceBtn.getHeight();
    }


    /**
     * Joins school code, our id, the other id and the current milliseconds, so two ids made in the
     * same millisecond for the same chat are equal.
     */
    private String generateMsgId() {
        //您的业务需要生成唯一msgid给服务器(需要验证唯一性,自行设计)
        return schoolCode + myUserId + otherId + System.currentTimeMillis();
    }

    /**
     * 剥离图片地址起始剩余文件部分，用于七牛云上传.
     *
     * @param path .
     * @return *.jpg or png.
     */
    private String stripFilePrefix(String path) {
        // Drops the "file://" that onActivityResult put before the picked path.
        return path.substring("file://".length(), path.length());
    }

    /**
     * Math.random() * 9000 + 1000 lies in [1000, 10000). %.0f rounds to the nearest integer, so
     * values of 9999.5 and above print as "10000".
     */
    private String randomSuffix() {
        //4位数随机生成
        return String.format("%.0f", Double.valueOf(Math.random() * 9000 + 1000));
    }


    /**
     * Builds the upload key as folder/school code/yyyy/MM/dd/HHmmss-random number with the
     * matching extension: "img" and .jpg for "2", "audio" and .mp3 for "3". Any other type gives
     * an empty string.
     */
    private String buildRemotePath(String type) {
        String contentYear = "yyyy/MM/dd/HHmmss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(contentYear);
        StringBuffer stringBuffer = new StringBuffer();
        switch (type) {
            //img/学校code/yyyy/MM/dd/HHmmss-随机数.jpg
            case "2":
                stringBuffer.append("img/").append(schoolCode).append("/").append(simpleDateFormat.format(new Date()))
                        .append("-").append(randomSuffix()).append(".jpg");
                break;
            case "3":
                stringBuffer.append("audio/").append(schoolCode).append("/").append(simpleDateFormat.format(new Date()))
                        .append("-").append(randomSuffix()).append(".mp3");
                break;
        }
        return stringBuffer.toString();
    }

    /**
     * Writes the current time into the recent-chat row and clears "chat_id" before leaving.
     */
    @Override
    public void onBackPressed() {
        //更新最近聊天信息
        ImDatabaseUtils.updateRecent(this, otherId, "0", String.valueOf(System.currentTimeMillis()));
        CacheUtils.putString(this, "chat_id", "");
        super.onBackPressed();
    }


    /*************************点空白处，关闭键盘 *********************************/
    public void setupUI(View view) {
        // Walks the view tree and gives every view that is not text a touch listener that hides
        // the keyboard. The listener returns false, so the touch still reaches the view's own
        // handling.
        if (!(view instanceof EditText) && !(view instanceof TextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(SocketContactActivity.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The window token comes from the focused view, so with nothing focused there is no keyboard
     * to close.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // 没有获得焦点的控件时无需关闭键盘
        if (activity.getCurrentFocus() == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Playback stops whenever the screen goes to the background; onDestroy also releases the
     * player and unregisters from EventBus.
     */
    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().release();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 生成录音文件名.
     *
     * @param filePrefix
     * @return
     */
    public String buildAudioFileName(String filePrefix) {
        // Time.toString starts with the compact date, a "T" and the time to the second, and the
        // first 15 characters keep exactly that. Two recordings started in the same second get the
        // same name.
        Time time = new Time();
        time.setToNow();
        String timeStamp = time.toString().substring(0, 15);
        return filePrefix + timeStamp + ".mp3";
    }

    /**
     * The recording goes into the app storage folder under a "k12_2b" prefix with an .mp3
     * extension.
     */
    public String newRecordPath() {
        return AppStorage.getInstance().getStoragePath() + "/" + buildAudioFileName("k12_2b");
    }


    /**
     * EventBus 消息发送结果事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventMessage event) {

        // Only events with code 700001 are handled; their data carries "msg_id" and "is_success".
        // The first message with that id gets its flags set: success 1 and resend 0, or success 0
        // and resend 1 so the adapter offers a resend. Ids not in the list are ignored. The event
        // arrives on the main thread, so the adapter can be notified directly.
        if (event.getCode() == 700001) {
            String msgId = event.getData().getString("msg_id");
            boolean sendSuccess = event.getData().getBoolean("is_success");
            Logger.log("receiveEventBus msgid = " + msgId);
            if (!TextUtils.isEmpty(msgId)) {
                for (SocketMsgModel msg : messages) {
                    if (msg.getMsg_id().equals(msgId)) {
                        if (sendSuccess) {
                            msg.setMsg_send_success(1);
                            msg.setIs_resend(0);
                        } else {
                            msg.setMsg_send_success(0);
                            msg.setIs_resend(1);
                        }
                        chatAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}

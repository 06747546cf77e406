package cn.alvarel.alvarel2bv3.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the one socket to the IM server while it is started (IndexActivity starts and stops it).
 * The address comes from the system property k12.server: http://127.0.0.1:8765 gives
 * ws://127.0.0.1:8765/im?uid=..&amp;school_code=..&amp;token=.. with the signed-in school relation.
 * <p>
 * Frames from the server reach every open BaseCommuncationActivity and BaseCommuncationFragment
 * (onSocketMessage) on the main thread. Before that, a "fromMsg" frame from a known contact is stored
 * as an unread message (and event 102 marks the messages tab), and a "sendStatus" frame
 * {msgid, status: 1 sent} becomes EventMessage 700001 {msg_id, is_success} and the stored
 * message's state. Frames to the server go through {@link Sender}; they wait in a queue while the
 * socket is not open. When the connection fails, the messages still waiting for their status
 * are reported as failed and the service connects again after a while, unless it was stopped.
 */
public class WebSocketService extends Service {

    /** The system property naming the server, e.g. http://127.0.0.1:8765. */
    public static final String SERVER_PROPERTY = "k12.server";

    private static final String TAG = "WebSocketService";
    private static final long RECONNECT_DELAY_MS = 5000;

    /** Receives the frames of the socket, on the main thread. */
    public interface SocketListener {
        void onSocketMessage(String frame);
    }

    /**
     * The one sender of frames. addPending registers the id of a chat message before its frame is
     * sent, so that a lost connection reports it as failed; removePending forgets it (its upload
     * failed, so no frame will be sent).
     */
    public static class Sender {

        public void send(String frame) {
            sendFrame(frame);
        }

        public void addPending(String msgId) {
            synchronized (LOCK) {
                pending.add(msgId);
            }
        }

        public void removePending(String msgId) {
            synchronized (LOCK) {
                pending.remove(msgId);
            }
        }
    }

    private static final Object LOCK = new Object();
    private static final Sender SENDER = new Sender();
    private static final List<SocketListener> listeners = new CopyOnWriteArrayList<SocketListener>();
    /** Frames waiting for the socket to open. */
    private static final List<String> queue = new ArrayList<String>();
    /** Ids of sent chat messages that wait for their sendStatus. */
    private static final Set<String> pending = new LinkedHashSet<String>();
    private static boolean stopped;
    private static WebSocketService running;

    private OkHttpClient client;
    private WebSocket socket;
    private boolean open;
    private Handler mainHandler;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public static Sender getSender() {
        return SENDER;
    }

    public static void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    /**
     * With true the socket is closed and not opened again (logout, leaving the app) until the
     * service is started anew.
     */
    public static void setStopped(boolean value) {
        WebSocketService service;
        synchronized (LOCK) {
            stopped = value;
            service = running;
        }
        if (value && service != null) {
            service.disconnect();
        }
    }

    private static void sendFrame(String frame) {
        synchronized (LOCK) {
            WebSocketService service = running;
            if (service != null && service.open && service.socket != null && service.socket.send(frame)) {
                return;
            }
            queue.add(frame);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        synchronized (LOCK) {
            running = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (LOCK) {
            stopped = false;
        }
        connect();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        synchronized (LOCK) {
            if (running == this) {
                running = null;
            }
        }
        disconnect();
        client.dispatcher().executorService().shutdown();
        super.onDestroy();
    }

    private void connect() {
        synchronized (LOCK) {
            if (stopped || running != this || socket != null) {
                return;
            }
        }
        HttpUrl url = socketUrl();
        if (url == null) {
            Log.w(TAG, "no IM server (" + SERVER_PROPERTY + ") or no signed-in school: not connecting");
            return;
        }
        Log.d(TAG, "connecting to " + url);
        synchronized (LOCK) {
            // under the lock, so that a connection refused at once is not taken for an old socket's
            socket = client.newWebSocket(new Request.Builder().url(url).build(), new FrameListener());
        }
    }

    private void disconnect() {
        mainHandler.removeCallbacks(reconnect);
        WebSocket webSocket;
        synchronized (LOCK) {
            webSocket = socket;
            socket = null;
            open = false;
        }
        if (webSocket != null) {
            webSocket.close(1000, "stopped");
        }
    }

    /** ws://host:port/im (okhttp takes it as http) with the user's id, school code and school token. */
    private HttpUrl socketUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        RelationModel.RelationListEntity relation = Utils.getRelation(this);
        if (base == null || relation == null) {
            return null;
        }
        HttpUrl.Builder builder = base.newBuilder().encodedPath("/im")
                .addQueryParameter("uid", String.valueOf(relation.getUser_id()));
        if (relation.getSchool_code() != null) {
            builder.addQueryParameter("school_code", relation.getSchool_code());
        }
        if (relation.getSchool_token() != null) {
            builder.addQueryParameter("token", relation.getSchool_token());
        }
        return builder.build();
    }

    private class FrameListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (LOCK) {
                if (webSocket != socket) {
                    return;
                }
                open = true;
                Iterator<String> frames = queue.iterator();
                while (frames.hasNext()) {
                    if (!webSocket.send(frames.next())) {
                        break;
                    }
                    frames.remove();
                }
            }
            Log.d(TAG, "connected");
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleFrame(text);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            lost(webSocket, "closed: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket, "failed: " + t);
        }
    }

    /**
     * The socket is gone: the messages waiting for their status (and their queued frames) are
     * reported as failed, and a new connection is tried later unless the service was stopped.
     */
    private void lost(WebSocket webSocket, String why) {
        final List<String> failed;
        synchronized (LOCK) {
            if (webSocket != socket) {
                return;
            }
            socket = null;
            open = false;
            failed = new ArrayList<String>(pending);
            pending.clear();
            Iterator<String> frames = queue.iterator();
            while (frames.hasNext()) {
                if (failed.contains(msgIdOf(frames.next()))) {
                    frames.remove();
                }
            }
        }
        Log.d(TAG, "socket " + why);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String msgId : failed) {
                    reportSendStatus(msgId, false);
                }
            }
        });
        synchronized (LOCK) {
            if (stopped || running != this) {
                return;
            }
        }
        mainHandler.postDelayed(reconnect, RECONNECT_DELAY_MS);
    }

    private static String msgIdOf(String frame) {
        try {
            return new JSONObject(frame).optString("msgid");
        } catch (JSONException e) {
            return "";
        }
    }

    /** On the main thread: stores or reports what the frame says, then hands it to the listeners. */
    private void handleFrame(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            String cmd = frame.optString("cmd");
            if ("sendStatus".equals(cmd)) {
                String msgId = frame.optString("msgid");
                synchronized (LOCK) {
                    pending.remove(msgId);
                }
                reportSendStatus(msgId, frame.optInt("status") == 1);
            } else if ("fromMsg".equals(cmd)) {
                storeMessage(frame);
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON frame: " + text);
        }
        for (SocketListener listener : listeners) {
            listener.onSocketMessage(text);
        }
    }

    private void reportSendStatus(String msgId, boolean success) {
        ImDatabaseUtils.updateMessageSendSuccess(this, msgId, success ? 1 : 0);
        if (!success) {
            ImDatabaseUtils.updateMessageResend(this, msgId, 1);
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg_id", msgId);
        bundle.putBoolean("is_success", success);
        EventBus.getDefault().post(new EventMessage(700001, bundle));
    }

    /**
     * Stores a received message as unread, as GetImOfflineMsgService does for the offline ones:
     * sendtype 1 is a teacher (sendid), otherwise a student's parents' group (sid, role 2 or 3).
     * Messages of contacts not in the contact tables are not stored.
     */
    private void storeMessage(JSONObject frame) {
        int sendType = frame.optInt("sendtype");
        String sendId = frame.optString("sendid");
        String studentId = frame.optString("sid");
        String contactId;
        int role;
        if (sendType == 1) {
            contactId = sendId;
            role = 1;
        } else {
            contactId = studentId;
            role = ImDatabaseUtils.containsUser(this, studentId, "2") ? 2 : 3;
        }
        if (!ImDatabaseUtils.containsUser(this, contactId, String.valueOf(role))) {
            return;
        }
        String now = String.valueOf(System.currentTimeMillis());
        if (ImDatabaseUtils.hasRecent(this, contactId)) {
            int unread = ImDatabaseUtils.getUnreadCount(this, contactId) + 1;
            ImDatabaseUtils.updateRecent(this, contactId, String.valueOf(unread), now);
        } else {
            ImDatabaseUtils.insertRecent(this, contactId, role, 1, now);
        }

        SocketMsgModel message = new SocketMsgModel();
        message.setContent(frame.optString("data"));
        message.setIs_frome_me(false);
        message.setIsPlay(false);
        message.setVoice_length(frame.optInt("voice_length"));
        message.setIs_group(frame.optInt("is_group", sendType == 1 ? 0 : 1));
        message.setMsg_id(frame.optString("msgid"));
        message.setMsg_type(frame.optInt("type"));
        message.setMsg_created(now);
        message.setIs_resend(0);
        message.setMsg_send_success(1);
        message.setParent_type(frame.optInt("ptype"));
        message.setStudent_id(studentId);
        message.setSend_id(sendId);
        message.setSend_type(sendType);
        message.setProgress(100);
        message.setReceive_id(String.valueOf(Utils.getRelation(this).getUser_id()));
        if (sendType != 1) {
            message.setOther_id(frame.optInt("sid"));
        }
        message.setIs_read(false);
        ImDatabaseUtils.saveMessage(this, message);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show", true);
        EventBus.getDefault().post(new EventMessage(102, bundle));
    }
}

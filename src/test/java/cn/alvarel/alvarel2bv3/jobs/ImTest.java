/*
 * Exercises the app's messaging features in Robolectric against the test server that AppTestCase
 * exposes as server, whose JSON state is read and edited under its own lock. Every test starts
 * with openMessages, which logs in, opens the messages tab and runs the services the app queued
 * until the contact lists and offline messages have loaded. Tests then drive screens through small
 * helpers that find rows, tabs and texts in the view tree. A second IM client, opened with OkHttp,
 * plays another teacher. After each test, stopClients closes those sockets and destroys the
 * long-lived services, which are shared between helpers through the services list.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.ParentIsSelectedActivity_;
import cn.alvarel.alvarel2bv3.activity.ParentSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.activity.TeaccherGroupSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherIsSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherSelectActivity_;
import cn.alvarel.alvarel2bv3.service.GetImOfflineMsgService;
import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages tab: contacts and offline messages from the server, chats over the IM socket,
 * group sends to teachers and to parents. Another teacher is a second IM client of the test.
 */
public class ImTest extends AppTestCase {

    /**
     * Long-lived services built by runStartedServices, plus the socket service the resend test
     * starts itself; stopClients destroys each one after the test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    /**
     * One OkHttp client serves both post and connectAs, so the second teacher's login calls and
     * socket share its connection pool.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Sockets opened by connectAs; kept so stopClients can close them even when a test fails
     * midway.
     */
    private final List<WebSocket> others = new ArrayList<WebSocket>();

    /**
     * Sockets are closed with the normal-closure code 1000 before the services are destroyed, so
     * the server sees the second client leave first.
     */
    @After
    public void stopClients() {
        for (WebSocket other : others) {
            other.close(1000, null);
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    /** Runs the services the app started, as the system would (IndexActivity starts the sync and the socket). */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        // Drains the shadow application's queue of started-service intents; each call to
        // getNextStartedService consumes one, so an intent is never run twice.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // An IntentService is run to completion in place: create, handleIntent, destroy. Any
            // other service is created, started once with flags 0 and startId 1, and kept running
            // until stopClients.
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                // The flag is OR-ed, so once the offline-message service has run it stays true
                // through later drains in the same test.
                offlineAsked |= type == GetImOfflineMsgService.class;
            } else {
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            }
        }
    }

    /**
     * Starts false in each test, because JUnit builds a new instance per test method; only
     * runStartedServices sets it.
     */
    private boolean offlineAsked;

    /**
     * Home on the messages tab, once the contacts and the offline messages have come in (the offline answer reloads
     * the parents' classes, whose list the group send to parents starts from).
     */
    private IndexActivity_ openMessages() {
        final IndexActivity_ home = loginToHome();
        // The messages tab is tapped before waiting, so the loads it triggers are among the work
        // the condition below waits out.
        home.findViewById(R.id.index_sixing).performClick();
        // The condition itself runs started services each time it is checked, because the app
        // keeps queuing them while it loads. It holds only once the offline fetch has run, no
        // request is pending and all three state views have left LOADING.
        waitUntil("the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runStartedServices();
                return offlineAsked && requestsEnded() && shown(home, R.id.recent_im_stateview)
                        && shown(home, R.id.im_teacher_stateview) && shown(home, R.id.im_parent_stateview);
            }
        });
        // A final short idle lets layouts posted by the last data change run, so callers can read
        // laid-out rows at once.
        settle();
        return home;
    }

    private static boolean shown(Activity screen, int stateView) {
        // Any state other than LOADING counts as shown, so an empty or error view ends the wait
        // just as content does.
        return ((MultiStateView) screen.findViewById(stateView)).getViewState() != MultiStateView.ViewState.LOADING;
    }

    /** Lets the main looper run what is due (layout after a change). */
    private static void settle() {
        // Advances the paused main looper's clock by 50 ms and runs the tasks that come due in
        // that span, such as layout passes after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static RecyclerView recentList(IndexActivity_ home) {
        return (RecyclerView) home.findViewById(R.id.im_recent_recyclerview);
    }

    /** Taps the tab with this title (the feed page has tabs under the same id). */
    private static boolean tab(View view, String title) {
        // Searches the view tree depth-first for the indicator. Its first child is taken as the
        // tab strip, whose children are read as TextViews. The first tab whose text equals the
        // title is clicked and the looper settled; false means no tab matched.
        if (view.getId() == R.id.indicator) {
            ViewGroup tabs = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                    tabs.getChildAt(i).performClick();
                    settle();
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tab(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of a laid-out list that shows this text. */
    private static View row(ViewGroup list, String text) {
        // Only children the list has laid out are searched, so a row scrolled out of view is not
        // found. A match needs the row's texts to contain the string exactly, not as a substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text of the list, to show what was laid out instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The view that shows exactly this text. */
    private static View textView(View view, String text) {
        // Depth-first, exact match on the whole text; returns the first hit or null when nothing
        // in the tree matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SocketContactActivity_ openTeacherChat(IndexActivity_ home, String name) {
        // Switches to the teachers tab first, because the teacher list only has laid-out rows
        // while its tab is shown.
        assertTrue(tab(home.getWindow().getDecorView(), "老师"));
        ListView teachers = (ListView) home.findViewById(R.id.country_lvcountry);
        View row = row(teachers, name);
        // performItemClick is given the row's own adapter position, so the list's item listener
        // runs as on a real tap, and the chat screen it starts is taken with next.
        teachers.performItemClick(row, teachers.getPositionForView(row), 0);
        return next(SocketContactActivity_.class);
    }

    /** Taps a student of a class on the parents tab. */
    private static void tapStudent(IndexActivity_ home, String className, int child) {
        // The parents tab must be showing before its expandable list is searched for the class
        // row.
        assertTrue(tab(home.getWindow().getDecorView(), "家长"));
        ExpandableListView classes = (ExpandableListView) home.findViewById(R.id.expandable_listview);
        int group = classes.getPositionForView(row(classes, className));
        // The group is expanded before the click, because a child only has a flat list position
        // while its group is open.
        classes.expandGroup(group);
        // The child's packed position is turned into the flat position the list uses. With no
        // header views, child 0 of an open group 0 sits at flat position 1, just under its group
        // row.
        classes.performItemClick(null, classes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The screens started since the last look, leaving out the system's permission prompts. */
    private static List<Intent> started() {
        // Drains the started-activity queue, so a second call returns only screens started after
        // the first.
        List<Intent> out = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Runtime permission requests also arrive as started activities; their action is
            // filtered out so the tests see only the app's own screens.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.imChatInput)).setText(text);
        screen.findViewById(R.id.chat_send_btn).performClick();
    }

    /** The messages the server keeps, each as "from>to:data". */
    private List<String> kept() {
        // Each kept message is rendered as sender id, '>', receiver id, ':', text. For example,
        // user 501 writing to 502 gives "501>502:" followed by the text.
        List<String> out = new ArrayList<String>();
        // The lock on the state object is held while reading, since the array is shared with the
        // server's threads.
        synchronized (server.state()) {
            for (JsonElement element : server.state().array("messages")) {
                JsonObject message = element.getAsJsonObject();
                out.add(message.get("sendid").getAsString() + ">" + message.get("recid").getAsString() + ":"
                        + message.get("data").getAsString());
            }
        }
        return out;
    }

    private void waitForKept(final String... messages) {
        waitUntil("the server to keep the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every given string must be kept; order and the number of copies are not checked
                // here.
                for (String message : messages) {
                    if (!kept().contains(message)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private void waitForText(final Activity screen, final String text) {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches a whole text of the screen, not a substring of one.
                return texts(screen).contains(text);
            }
        });
    }

    /** Another teacher's app: logs in through the server's endpoints and opens its own IM socket. */
    private WebSocket connectAs(String user, final List<String> frames) throws Exception {
        // Logs in with the shared password; the returned token authorises the relation-list call,
        // whose first entry supplies the user id and school token for the socket address.
        JsonObject login = post("cloud/member/login", null, new FormBody.Builder()
                .add("username", user).add("password", PASSWORD).build());
        JsonObject relation = post("cloud/index_relation_list", login.get("token").getAsString(),
                new FormBody.Builder().build()).getAsJsonArray("list").get(0).getAsJsonObject();
        // A one-element array lets the anonymous listener flag the opened socket back to the
        // waiting condition.
        final boolean[] open = new boolean[1];
        WebSocket socket = http.newWebSocket(new Request.Builder().url(server.url() + "/im?uid=" + relation.get("user_id")
                + "&school_code=S1001&token=" + relation.get("school_token").getAsString()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open[0] = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // The listener runs on OkHttp's threads, so callers pass a thread-safe list.
                frames.add(text);
            }
        });
        // The socket is registered before the wait, so stopClients closes it even if the
        // connection never opens.
        others.add(socket);
        waitUntil(user + " connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return open[0];
            }
        });
        return socket;
    }

    private JsonObject post(String path, String token, FormBody form) throws Exception {
        // Requests run synchronously with execute; the k12token header is added only when a token
        // is given, so the login call goes without one.
        Request.Builder request = new Request.Builder().url(server.url() + "/" + path).post(form);
        if (token != null) {
            request.header("k12token", token);
        }
        Response response = http.newCall(request.build()).execute();
        // Only the "data" object of the JSON reply is returned.
        return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
    }

    /** A text message to a teacher, as the app sends it. */
    private static String message(String to, String text) {
        // Builds the socket frame for a text message to one teacher: cmd "message", type 1,
        // is_group 0, rectype 1 and the receiver id.
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "message");
        frame.addProperty("data", text);
        frame.addProperty("type", 1);
        frame.addProperty("is_group", 0);
        frame.addProperty("rectype", 1);
        frame.addProperty("recid", to);
        // The msgid joins a fixed prefix, the receiver id and System.nanoTime(), so two frames
        // sent in one test get different ids.
        frame.addProperty("msgid", "S1001502" + to + System.nanoTime());
        return frame.toString();
    }

    @Test
    public void contactsFillRecentTeachersAndParents() {
        // Checks the recent list, the teacher list and the parents tab after login, then that a
        // recent row opens its conversation.
        IndexActivity_ home = openMessages();

        // 王老师 wrote while the app was not running
        final RecyclerView recent = recentList(home);
        waitUntil("the offline message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be null while the list is built; exactly one row is
                // expected, from the single offline message.
                return recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1;
            }
        });
        // Settling lays out the row, so findViewHolderForAdapterPosition finds a view holder for
        // position 0.
        settle();
        View row = recent.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the sender, the text and an unread count of 1.
        assertTrue(texts(row).containsAll(asList("王老师", "明天上午开教研会", "1")));

        assertTrue(tab(home.getWindow().getDecorView(), "老师"));
        List<String> teachers = texts(home.findViewById(R.id.country_lvcountry));
        // Teachers appear sorted under letter headers, each header above its names.
        assertEquals(asList("L", "李老师", "W", "王老师"), teachers);

        assertTrue(tab(home.getWindow().getDecorView(), "家长"));
        // Each class row carries a pair of counts; the second class shows 0/1, its one student
        // having no parent bound, as the last test but one relies on.
        assertEquals(asList("行政班", "一(1)班", "2/2", "一(2)班", "0/1"),
                texts(home.findViewById(R.id.expandable_listview)));

        assertTrue(tab(home.getWindow().getDecorView(), "最近"));
        // The tap goes to the row's content view, as a user would touch it.
        row.findViewById(R.id.im_recent_content).performClick();
        SocketContactActivity_ chat = next(SocketContactActivity_.class);
        assertTrue(texts(chat).contains("明天上午开教研会"));
    }

    @Test
    public void chatLoadsHistorySendsAndReceives() throws Exception {
        IndexActivity_ home = openMessages();
        final SocketContactActivity_ chat = openTeacherChat(home, "李老师");
        // The chat title is the teacher's name followed by "老师".
        assertTrue(texts(chat).contains("李老师老师"));

        // nothing kept on this phone yet: a pull brings the older messages from the server
        ((MaterialRefreshLayout) chat.findViewById(R.id.im_refresh)).autoRefresh();
        waitForText(chat, "好的，收到");
        assertTrue(texts(chat).contains("周三的数学课调到下午"));

        // Copy-on-write, because OkHttp adds frames on its own thread while the test thread reads
        // the list.
        List<String> frames = new CopyOnWriteArrayList<String>();
        // The second client connects only after the history has loaded, so the first frame it
        // receives is the one typed next.
        WebSocket li = connectAs("lilaoshi", frames);
        type(chat, "下午第三节课可以");
        waitForKept("501>502:下午第三节课可以");
        // The frame is checked through the list's string form, a JSON fragment of the text the app
        // sent.
        assertTrue(frames.toString().contains("\"data\":\"下午第三节课可以\""));

        // The second teacher writes to user 501, the logged-in teacher, so the reply appears in
        // the open chat.
        li.send(message("501", "收到，谢谢"));
        waitForText(chat, "收到，谢谢");

        // After leaving the chat, the next incoming message lands on the recent row as unread.
        chat.onBackPressed();
        li.send(message("501", "明天见"));
        final RecyclerView recent = recentList(home);
        waitUntil("the recent row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(recent).contains("明天见");
            }
        });
        // The row shows unread count 1, the time label "刚刚", the sender, the text and the delete
        // action.
        assertEquals(asList("1", "刚刚", "李老师", "明天见", "删除"),
                texts(recent.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void chatSendsAPictureAndAVoiceClip() throws Exception {
        IndexActivity_ home = openMessages();
        final SocketContactActivity_ chat = openTeacherChat(home, "李老师");

        // A small real JPEG is written to the cache directory for the picker result to point at.
        File photo = new File(chat.getCacheDir(), "blackboard.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        chat.findViewById(R.id.imImage).performClick();
        // Robolectric does not run the picker; the test takes its request and answers with the
        // photo path under the SELECTED_PHOTOS key.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        waitUntil("the picture taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Type 2 is what the test waits for after a picture, type 3 after a voice clip; a
                // text message from message() has type 1.
                return lastKept().get("type").getAsInt() == 2;
            }
        });
        JsonObject picture = lastKept();
        assertEquals("502", picture.get("recid").getAsString());
        assertTrue(picture.get("data").getAsString().endsWith(".jpg"));

        chat.findViewById(R.id.imAudio).performClick();
        // The wait on the button's width makes sure the voice panel has been laid out, so the
        // touch events land on it.
        final View talk = chat.findViewById(R.id.voice_btn);
        waitUntil("the voice panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return talk.getWidth() > 0;
            }
        });
        // Pressing the button starts a recording; the test then fills the file the activity holds
        // in its private recordFile field, read by reflection.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone: sound in the file the recorder writes, for over a second
        Field recording = SocketContactActivity.class.getDeclaredField("recordFile");
        recording.setAccessible(true);
        File clip = (File) recording.get(chat);
        // 2048 zero bytes give the recorded file a size, as a real clip would have.
        Files.write(clip.toPath(), new byte[2048]);
        // Real time passes as well as the event times, so the press lasts over a second by any
        // clock; the kept clip is expected with voice_length 1.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil("the voice clip taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastKept().get("type").getAsInt() == 3;
            }
        });
        JsonObject voice = lastKept();
        assertEquals(1, voice.get("voice_length").getAsInt());
        assertTrue(voice.get("data").getAsString().endsWith(".mp3"));
    }

    private JsonObject lastKept() {
        synchronized (server.state()) {
            JsonArray messages = server.state().array("messages");
            // Reads the newest kept message under the state lock; with no messages kept, the get
            // call throws.
            return messages.get(messages.size() - 1).getAsJsonObject();
        }
    }

    @Test
    public void chatWithParentsSendsToThemAndCallsThem() {
        IndexActivity_ home = openMessages();
        // Child 0 of the first class opens a chat titled with the student's name and "的家长们".
        tapStudent(home, "一(1)班", 0);
        SocketContactActivity_ chat = next(SocketContactActivity_.class);
        assertTrue(texts(chat).contains("刘小明的家长们"));

        type(chat, "明天带上美术工具");
        // The message is kept for receiver 8001, the id the parents of that student receive under.
        waitForKept("501>8001:明天带上美术工具");

        chat.findViewById(R.id.imTel).performClick();
        settle();
        // The call button opens a dialog sheet listing one parent's number and a cancel entry.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(asList("刘小明爸爸：13900000001", "取消"), texts(sheet));
        textView(sheet, "刘小明爸爸：13900000001").performClick();
        // The first non-permission screen started after the tap is expected to be the dialer.
        Intent dial = started().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void aMessageLostWithTheConnectionIsResent() throws Exception {
        IndexActivity_ home = openMessages();
        // the IM host cannot be reached when the socket service starts again
        String reachable = server.url();
        // The first long-lived service is destroyed, and a fresh WebSocketService is started while
        // the k12.server property points at port 1 on the loopback address.
        services.remove(0).destroy();
        System.setProperty("k12.server", "http://127.0.0.1:1");
        services.add(Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1));

        final SocketContactActivity_ chat = openTeacherChat(home, "李老师");
        type(chat, "期中试卷已放在教研室");
        // Six seconds of looper time let the sending attempt give up and report the failure in the
        // chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        final String failed = "可能由网络原因，\"期中试卷已放在教研室\"的消息发送失败";
        waitForText(chat, failed);

        // The address is restored before the looper advances again, so what runs in those six
        // seconds sees the working server.
        System.setProperty("k12.server", reachable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Tapping the send-status mark on the failed row asks for the message to be sent again.
        row((ListView) chat.findViewById(R.id.lvChatMsg), "期中试卷已放在教研室").findViewById(R.id.sendStatus).performClick();
        waitForKept("501>502:期中试卷已放在教研室");
        waitUntil("the failure gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(chat).contains(failed);
            }
        });
        // Exactly one copy must be kept, so the resend replaced the failed attempt and did not add
        // a duplicate.
        assertEquals(1, frequency(kept(), "501>502:期中试卷已放在教研室"));
    }

    @Test
    public void groupSendToTeachersChosenByGroupAndByName() {
        IndexActivity_ home = openMessages();
        home.getTopAdd().performClick();
        // The top button opens a popup; pop_two leads to the teacher selection, pop_one to the
        // parent selection.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_two).performClick();
        TeacherSelectActivity_ select = next(TeacherSelectActivity_.class);
        assertTrue(texts(select).contains("已选择0人"));

        select.findViewById(R.id.teacher_select_group_lt).performClick();
        // The group picker is started for a result, which Robolectric does not run. The test
        // builds it with the same intent, then passes its result code and intent back with
        // receiveResult.
        ShadowActivity.IntentForResult byGroup = shadowOf(select).getNextStartedActivityForResult();
        TeaccherGroupSelectActivity_ groups = Robolectric.buildActivity(TeaccherGroupSelectActivity_.class, byGroup.intent).setup().get();
        row((ListView) groups.findViewById(R.id.teacher_group_listview), "语文组").findViewById(R.id.teacher_group_check).performClick();
        groups.findViewById(R.id.topbar_right_icon).performClick();
        shadowOf(select).receiveResult(byGroup.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        settle();
        assertTrue(texts(select).contains("已选择1人"));
        // Ticking a teacher by name adds to the one chosen through the group, giving two.
        row((ListView) select.findViewById(R.id.country_lvcountry), "李老师").findViewById(R.id.select_checkbox).performClick();
        assertTrue(texts(select).contains("已选择2人"));
        select.findViewById(R.id.topbar_right_icon).performClick();

        TeacherIsSelectActivity_ send = next(TeacherIsSelectActivity_.class);
        ListView chosen = (ListView) send.findViewById(R.id.is_selected_listview);
        assertEquals(asList("李老师", "×", "王老师", "×"), texts(chosen));
        // Removing one chosen teacher leaves a single receiver, user 503, so nothing may be kept
        // for 502.
        row(chosen, "李老师").findViewById(R.id.icon_delete).performClick();
        settle();
        assertTrue(texts(send).contains("已选1人"));
        type(send, "周五教研活动改在三楼");
        waitForKept("501>503:周五教研活动改在三楼");
        assertFalse(kept().contains("501>502:周五教研活动改在三楼"));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextToNoTeacherLeftFailsAndIsKept() {
        // Chooses one teacher, removes it on the send screen and sends to nobody.
        IndexActivity_ home = openMessages();
        home.getTopAdd().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_two).performClick();
        TeacherSelectActivity_ select = next(TeacherSelectActivity_.class);
        row((ListView) select.findViewById(R.id.country_lvcountry), "李老师").findViewById(R.id.select_checkbox).performClick();
        select.findViewById(R.id.topbar_right_icon).performClick();

        TeacherIsSelectActivity_ send = next(TeacherIsSelectActivity_.class);
        row((ListView) send.findViewById(R.id.is_selected_listview), "李老师").findViewById(R.id.icon_delete).performClick();
        settle();
        assertTrue(texts(send).contains("已选0人"));
        int before = kept().size();
        type(send, "周五教研活动改在三楼");
        // The failure toast comes at once, the typed text stays in the input, and after settling
        // the server keeps nothing new.
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals("周五教研活动改在三楼", ((EditText) send.findViewById(R.id.imChatInput)).getText().toString());
        settle();
        assertEquals(before, kept().size());
    }

    @Test
    public void groupSendToParentsOfAllButOneClass() {
        IndexActivity_ home = openMessages();
        home.getTopAdd().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_one).performClick();
        ParentSelectActivity_ select = next(ParentSelectActivity_.class);
        // The select-all header ticks every student with a bound parent, three in all.
        select.findViewById(R.id.select_parent_all_checkbox).performClick();
        settle();
        assertTrue(texts(select).contains("已选择3人"));
        // Unticking the second class's box drops its one selected student, leaving two.
        row((ExpandableListView) select.findViewById(R.id.select_parent_listview), "一(2)班")
                .findViewById(R.id.parent_list_group_checkbox).performClick();
        settle();
        assertTrue(texts(select).contains("已选择2人"));
        select.findViewById(R.id.topbar_right_icon).performClick();

        ParentIsSelectedActivity_ send = next(ParentIsSelectedActivity_.class);
        assertTrue(texts(send).containsAll(asList("已选2人", "一(1)班", "刘小明", "陈小红")));
        type(send, "周五下午家长会");
        // Both parents of the remaining class get the message, one kept copy per receiver id.
        waitForKept("501>8001:周五下午家长会", "501>8002:周五下午家长会");
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSelectAllHeaderSelectsEveryoneAgainAfterAClassWasUnticked() {
        IndexActivity_ home = openMessages();
        home.getTopAdd().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_one).performClick();
        ParentSelectActivity_ select = next(ParentSelectActivity_.class);
        // Same selection as the previous test, then the header is tapped again after a class was
        // unticked.
        select.findViewById(R.id.select_parent_all_checkbox).performClick();
        settle();
        row((ExpandableListView) select.findViewById(R.id.select_parent_listview), "一(2)班")
                .findViewById(R.id.parent_list_group_checkbox).performClick();
        settle();
        assertTrue(texts(select).contains("已选择2人"));
        // the header shows unchecked now: a tap checks it and selects everyone
        select.findViewById(R.id.select_parent_all_checkbox).performClick();
        settle();
        assertTrue(texts(select).contains("已选择3人"));
    }

    @Test
    public void emptyAndOverlongTextsAreNotSent() {
        IndexActivity_ home = openMessages();
        SocketContactActivity_ chat = openTeacherChat(home, "李老师");
        int before = kept().size();
        // Input of only spaces is rejected with a toast asking for content.
        type(chat, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // 342 characters exceed the input limit; the exact boundary is not checked here.
        for (int i = 0; i < 342; i++) {
            longText.append("字");
        }
        type(chat, longText.toString());
        assertEquals("输入内容超过字数限制", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither text reaches the chat list or the server.
        assertEquals(0, ((ListView) chat.findViewById(R.id.lvChatMsg)).getCount());
        assertEquals(before, kept().size());
    }

    @Test
    public void aMessageTheServerRefusesShowsAsFailed() {
        IndexActivity_ home = openMessages();
        // The chat is opened while the teacher still exists, then the teacher is removed from the
        // server's state.
        SocketContactActivity_ chat = openTeacherChat(home, "王老师");
        // 王老师 left the school after the contacts were fetched
        synchronized (server.state()) {
            // The iterator's remove is used because removing from the array inside a for-each
            // would break the iteration.
            Iterator<JsonElement> teachers = server.state().array("teachers").iterator();
            while (teachers.hasNext()) {
                if (teachers.next().getAsJsonObject().get("user_id").getAsInt() == 503) {
                    teachers.remove();
                }
            }
        }
        type(chat, "教案已收到");
        // The refused message shows the same failure text as a lost connection and is not kept.
        waitForText(chat, "可能由网络原因，\"教案已收到\"的消息发送失败");
        assertFalse(kept().contains("501>503:教案已收到"));
    }

    @Test
    public void sendingNeedsSomeoneWhoCanReceive() {
        IndexActivity_ home = openMessages();
        // 赵小刚 has no parent bound to him
        tapStudent(home, "一(2)班", 0);
        assertEquals("此学生未绑定家长，暂时不能聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());

        home.getTopAdd().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_two).performClick();
        TeacherSelectActivity_ teachers = next(TeacherSelectActivity_.class);
        // Finishing either selection with nobody chosen shows a toast instead of moving on.
        teachers.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择再点完成", ShadowToast.getTextOfLatestToast());

        home.getTopAdd().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_one).performClick();
        ParentSelectActivity_ parents = next(ParentSelectActivity_.class);
        parents.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());
        // Neither empty selection may have queued a further screen.
        assertTrue(started().isEmpty());
    }

    @Test
    public void aSchoolWithoutOtherContactsShowsEmptyLists() {
        // The server state is trimmed before the app logs in, because the lists are fetched only
        // when the messages tab opens.
        synchronized (server.state()) {
            Iterator<JsonElement> teachers = server.state().array("teachers").iterator();
            while (teachers.hasNext()) {
                // Only teacher 501, the logged-in user, is kept, so the teacher list has no one
                // else to show.
                if (teachers.next().getAsJsonObject().get("user_id").getAsInt() != 501) {
                    teachers.remove();
                }
            }
            server.state().data().add("students", new JsonArray());
            server.state().data().add("messages", new JsonArray());
        }
        IndexActivity_ home = openMessages();
        // All three lists then show their empty-state texts.
        assertTrue(texts(home).containsAll(asList("暂无最近会话", "暂无老师列表", "暂无家长列表")));
    }
}

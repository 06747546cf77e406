package cn.alvarel.alvarel2bv3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.db.DatabaseHelper;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;
import cn.alvarel.alvarel2bv3.service.WebSocketService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.SchoolServer;

/**
 * The app as the program joins it, against the stand-in school server started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestK12Application.class)
public abstract class AppTestCase {

    public static final String USER = "zhanglaoshi";
    public static final String PASSWORD = "k12pass";

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("k12.server", server.url());
        // what a user grants when the app asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO);
        freshProcess();
    }

    /**
     * A fresh start of the app's process, whose statics Robolectric keeps between tests: no database helper still
     * open on an earlier test's files, no storage roots of earlier folders, a new event bus (the old one holds the
     * earlier screens and sticky events, and its main-thread poster stays busy for ever when Robolectric dropped
     * the message it had queued), and the socket service with no listeners, frames or service of an earlier test.
     */
    private static void freshProcess() throws Exception {
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        staticField(EventBus.class, "defaultInstance").set(null, null);
        for (String kept : new String[]{"listeners", "queue", "pending"}) {
            ((Collection<?>) staticField(WebSocketService.class, kept).get(null)).clear();
        }
        staticField(WebSocketService.class, "running").set(null, null);
        staticField(WebSocketService.class, "stopped").set(null, false);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * What the app has on its way ends in this test, not in the next: its requests answered and their answers
     * handled on the main thread; the socket closed and not opened again.
     */
    @After
    public void stopServer() throws Exception {
        waitUntil("the app's requests to end", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return requestsEnded();
            }
        });
        WebSocketService.setStopped(true);
        server.shutdown();
        System.clearProperty("k12.server");
    }

    /** Whether the app's requests are all answered and their answers handled on the main thread. */
    protected static boolean requestsEnded() throws Exception {
        Method client = OkHttpTask.class.getDeclaredMethod("getClient");
        client.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) client.invoke(OkHttpTask.getInstance())).dispatcher();
        return requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The start as a user takes it: LauncherActivity, LoginActivity with the seed teacher, then the home screen. */
    protected IndexActivity_ loginToHome() {
        Robolectric.buildActivity(LauncherActivity_.class).setup();
        LoginActivity_ login = next(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        return next(IndexActivity_.class);
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // the app's clock moves on with the wait, so its delayed steps run too
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The next screen the app started, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(final Class<T> screen) {
        final Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        assertNotNull(found[0]);
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    /** Every text the screen shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}

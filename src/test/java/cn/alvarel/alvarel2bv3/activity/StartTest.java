/*
 * Runs the start of the program end to end against the in-process server that AppTestCase starts,
 * with fresh static state for each test. Each screen is reached through next(), which waits for
 * the intent the app started and then creates that activity. The tests cover automatic login on a
 * second launch, tab switching and the find-tab mark following the server's data, a wrong
 * password, an empty user name, an empty permission answer with unknown pushes, and the update
 * offer for a newer version.
 */
package cn.alvarel.alvarel2bv3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.ButtomLinearLayout;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The program's start: LauncherActivity checks the version, then logs in with the saved account or opens
 * LoginActivity, which logs in and opens IndexActivity with its tabs. Prints what each screen shows.
 */
public class StartTest extends AppTestCase {

    /**
     * With no saved account, the launcher is expected to start LoginActivity; the texts of both
     * screens are printed for inspection.
     */
    private LoginActivity_ launchToLogin() {
        LauncherActivity_ launcher = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
        System.out.println("LauncherActivity: " + texts(launcher));
        LoginActivity_ login = next(LoginActivity_.class);
        System.out.println("LoginActivity: " + texts(login));
        return login;
    }

    /**
     * This only fills the fields and clicks, without waiting; callers wait afterwards through
     * next() or waitUntil().
     */
    private void typeAndLogin(LoginActivity_ login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void startsLogsInAndReachesHomeThenLogsInByItselfNextTime() {
        IndexActivity_ home = loginToHome();
        System.out.println("IndexActivity: " + texts(home));
        assertEquals("张老师", ((TextView) home.findViewById(R.id.index_right_lt_name)).getText().toString());
        assertEquals("实验小学", ((TextView) home.findViewById(R.id.index_right_lt_school)).getText().toString());
        assertTrue(texts(home).contains("教学"));

        // A second launch without typing anything must reach IndexActivity, which shows that the
        // first login's account was kept and used.
        Robolectric.buildActivity(LauncherActivity_.class).setup();
        next(IndexActivity_.class);
    }

    @Test
    public void homeTabsSwitchAndTheMarkFollowsTheServersCount() {
        final IndexActivity_ home = loginToHome();
        final ButtomLinearLayout findTab = (ButtomLinearLayout) home.findViewById(R.id.index_find);
        // The mark appears only after the server's answer has been handled, so the main looper
        // must run while the request is out.
        waitUntil("the mark for the waiting requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findTab.getNewInfoByBool();
            }
        });
        int[] tabs = {R.id.index_sixing, R.id.index_jiaoxue, R.id.index_find, R.id.index_guanli};
        String[] titles = {"私信", "教学", "发现", "管理"};
        for (int i = 0; i < tabs.length; i++) {
            ((ViewGroup) home.findViewById(R.id.index_guanli).getParent()).findViewById(tabs[i]).performClick();
            // Since the condition is always true, this just idles the main looper once for 20 ms,
            // so the work posted by the click runs before the title is read.
            waitUntil("the tab", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            assertEquals(titles[i], ((TextView) home.findViewById(R.id.index_top_title)).getText().toString());
        }

        // Every request of the four kinds in the server's data is given state 1; after the top add
        // button is clicked, the test expects the mark on the find tab to clear.
        for (String kind : new String[]{"manage_leave", "manage_repair", "manage_car", "manage_out"}) {
            for (JsonElement request : server.state().array(kind)) {
                request.getAsJsonObject().addProperty("state", 1);
            }
        }
        home.findViewById(R.id.index_top_add).performClick();
        waitUntil("the mark to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !findTab.getNewInfoByBool();
            }
        });
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() {
        final LoginActivity_ login = launchToLogin();
        typeAndLogin(login, USER, "wrong");
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        // No screen was started, so the login screen is still the current one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyUserNameIsRefusedBeforeAnyRequest() {
        LoginActivity_ login = launchToLogin();
        // The server's request count stays the same across the click, which shows the empty-name
        // check runs before any request is sent.
        int before = server.requestCount();
        typeAndLogin(login, "", PASSWORD);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
    }

    @Test
    public void anEmptyPermissionAnswerAndPushesOfNoKnownKindDoNotStopTheStart() {
        // the storage permission is asked for and the answer comes back empty, as when the request is cancelled
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity_ launcher = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
        // The result handler is called directly with empty arrays, as a cancelled request delivers
        // them; the launcher must only warn and carry on.
        launcher.onRequestPermissionsResult(104, new String[0], new int[0]);
        assertEquals("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", ShadowToast.getTextOfLatestToast());
        // Granting again lets the rest of the start go through to the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        typeAndLogin(next(LoginActivity_.class), USER, PASSWORD);
        IndexActivity_ home = next(IndexActivity_.class);

        // pushes of an unknown kind, or of none, end the launcher and leave home open
        for (String push : new String[]{"push://open?jpush=9", "push://open"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push));
            // Each launch carrying a push URI must finish the launcher, whether or not the URI has
            // a query.
            assertTrue(push, Robolectric.buildActivity(LauncherActivity_.class, intent).setup().get().isFinishing());
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        // The server's version record is set to number 2, name 2.0 and a download URL on the same
        // server, so the check finds a newer version.
        server.state().data().getAsJsonObject("version").addProperty("number", 2);
        server.state().data().getAsJsonObject("version").addProperty("version", "2.0");
        server.state().data().getAsJsonObject("version").addProperty("url", server.url() + "/files/k12.apk");
        Robolectric.buildActivity(LauncherActivity_.class).setup();
        waitUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the loading dialog of the version check comes first
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,版本号:2.0", shadowOf(dialog).getMessage().toString());
    }
}

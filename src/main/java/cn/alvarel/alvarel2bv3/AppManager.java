package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens: BaseActivity adds each screen in onCreate and removes it in onDestroy,
 * so the app can finish them all (logout, exit) or ask whether one is open.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * True while a screen of this class name (e.g. IndexActivity_.class.getName()) is open.
     */
    public synchronized boolean containsActivity(String className) {
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every open screen.
     */
    public void finishAllActivity() {
        finishAllActivity(null);
    }

    /**
     * Finishes every open screen but the given one (null finishes them all).
     */
    public void finishAllActivity(Activity except) {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<Activity>(activityStack);
        }
        for (Activity activity : open) {
            if (activity != except && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app: every screen is finished. The context may be null (Utils.clearServiceContext);
     * the process itself is left to the system.
     */
    public void exitApp(Context context) {
        finishAllActivity();
    }
}

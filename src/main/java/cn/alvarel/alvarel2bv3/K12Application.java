package cn.alvarel.alvarel2bv3;

import android.app.Application;

import cn.alvarel.alvarel2bv3.pu.PushNotifier;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.pu.jp.JPushReceiver;
import cn.alvarel.alvarel2bv3.pu.miui.MiuiReceiver;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app: starts Fresco and push, and keeps the signed-in account for the screens (Utils reads it
 * from here and falls back to the saved copy).
 */
public class K12Application extends Application {

    private static K12Application instance;

    /** The cloud login (token, kid, contact data). */
    private User user;
    /** The teacher's details at the chosen school. */
    private UserInfo userInfo;
    /** The chosen school relation (school token, user id at that school). */
    private RelationModel.RelationListEntity relation;

    public static K12Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        PushNotifier pushNotifier = new PushNotifier();
        JPushReceiver.setListener(pushNotifier);
        MiuiReceiver.setListener(pushNotifier);
        // The registration id that LauncherActivity sends to the server comes from the push SDK.
        if (!SettingsPrefs.isPushOff()) {
            SettingsPrefs.startPush(this);
        }
    }

    /** The cloud login; named so because Context already has a getUser(). */
    public User getLoginUser() {
        return user;
    }

    public void setLoginUser(User user) {
        this.user = user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public RelationModel.RelationListEntity getRelation() {
        return relation;
    }

    public void setRelation(RelationModel.RelationListEntity relation) {
        this.relation = relation;
    }
}

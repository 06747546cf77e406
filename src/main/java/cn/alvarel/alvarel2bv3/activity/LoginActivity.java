/*
 * Runs the login as a strict chain: each network callback starts the next step only on success,
 * and any failure goes to fail, which hides the loading indicator and shows the server's message
 * or a fallback text. Each step stores its result through Utils (user, chosen relation, school
 * token, user info), and later steps read those back instead of taking arguments, so the order of
 * the calls matters. The entered name and password stay in fields from the first success until
 * enterHome writes them to the cache.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * 登录: signs in with user name and password through the same chain as LauncherActivity's
 * automatic login (cloud login, school relation, school identity, school token, my info, push
 * registration), saves the account so that the next start logs in by itself, and opens the home.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /** The page opened by the privacy-clause link. */
    private static final String PRIVACY_URL = "http://b.edu-cloud.example/privacy";

    @ViewById(R.id.login_password_edit)
    EditText passwordEdit;

    @ViewById(R.id.login_username_edit)
    EditText usernameEdit;

    @ViewById(R.id.loginBtn)
    Button loginButton;

    @ViewById(R.id.privacy_clause)
    TextView privacyText;

    /** The account being signed in; saved for the automatic login once the chain has finished. */
    private String username;
    /**
     * Set only after the cloud login succeeds, so a failed attempt leaves the earlier values in
     * place.
     */
    private String password;

    @AfterViews
    void setupViews() {
        // The last signed-in name is offered again (it is still there when the automatic login
        // failed; a logout clears it).
        String savedName = CacheUtils.getString(this, "login_username", "");
        if (!TextUtils.isEmpty(savedName)) {
            usernameEdit.setText(savedName);
            usernameEdit.setSelection(savedName.length());
        }
    }

    @Click({R.id.loginBtn, R.id.reset_account, R.id.reset_password, R.id.privacy_clause})
    void onFieldClick(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                submit();
                break;
            case R.id.reset_account:
            case R.id.reset_password:
                // Accounts are given out by the school; the app has no reset of its own.
                showMessage(view, "请联系学校管理员重置");
                break;
            case R.id.privacy_clause:
                WebViewActivity_.intent(this).extra("url", PRIVACY_URL)
                        .extra("title", "隐私条款").start();
                break;
        }
    }

    private void submit() {
        // The name is trimmed but the password is not, so spaces in a password count.
        String name = usernameEdit.getText().toString().trim();
        String pass = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMessage(usernameEdit, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            showMessage(passwordEdit, "请输入密码");
            return;
        }
        // The keyboard is closed before the loading indicator shows.
        hideKeyboard();
        login(name, pass);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The password field's window token names the window whose soft keyboard is closed.
            manager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    /** A step of the chain failed: the server's message is shown and the screen stays. */
    private void fail(ws_ret results, String fallback) {
        hideLoading();
        // Local failures pass null, and an empty server message also falls back to the given text.
        String msg = results == null ? null : results.getMsg();
        showMessage(loginButton, TextUtils.isEmpty(msg) ? fallback : msg);
    }

    private void login(final String name, final String pass) {
        showLoading("正在登录...");
        ApiRequest.post(this, "6/", "cloud/member/login").tag(this)
                .addParams("username", name)
                .addParams("password", pass)
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .build()
                .execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> data) {
                        username = name;
                        password = pass;
                        // The user is saved first, because loadRelation reads its kid back through
                        // Utils.getUser.
                        Utils.saveUser(LoginActivity.this, data.getData());
                        loadRelation();
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        fail(results, "登录失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        fail(results, "登录失败,请重试");
                    }
                });
    }

    private void loadRelation() {
        ApiRequest.get(this, "6/", "cloud/index_relation_list").tag(this)
                .addParams("kid", String.valueOf(Utils.getUser(this).getKid()))
                .addParams("user_type", String.valueOf(1))
                .addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getCloudToken(this))
                .addHeader("k12code", "cloud")
                .build()
                .execute(new NormalCallBack<BaseModel<RelationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RelationModel> data) {
                        // A null or empty list is handled in chooseRelation as an unknown user.
                        chooseRelation(data.getData().getList());
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        fail(results, "获取学校失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        // An empty answer is reported as an unknown user, and the server's message
                        // is not shown.
                        fail(null, "没有找到该用户");
                    }
                });
    }

    /** One school is taken at once; with several the teacher picks one. */
    private void chooseRelation(final List<RelationModel.RelationListEntity> relations) {
        if (relations == null || relations.isEmpty()) {
            fail(null, "没有找到该用户");
            return;
        }
        if (relations.size() == 1) {
            useRelation(relations.get(0));
            return;
        }
        String[] names = new String[relations.size()];
        for (int i = 0; i < relations.size(); i++) {
            RelationModel.RelationListEntity relation = relations.get(i);
            // A relation without a name is listed by school name only; otherwise the label is the
            // school name, a space, then the name.
            names[i] = TextUtils.isEmpty(relation.getName())
                    ? relation.getSchool_name() : relation.getSchool_name() + " " + relation.getName();
        }
        // The indicator is hidden while the dialog is open; choosing a school shows it again,
        // while cancelling leaves the screen idle with no step pending.
        hideLoading();
        new AlertDialog.Builder(this)
                .setTitle("请选择学校")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading("正在登录...");
                        useRelation(relations.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void useRelation(RelationModel.RelationListEntity relation) {
        // The relation is saved first, because loadSchoolIdentity reads its user_id and
        // school_code back through Utils.getRelation.
        Utils.saveRelation(this, relation);
        loadSchoolIdentity();
    }

    private void loadSchoolIdentity() {
        ApiRequest.post(this, "6/", "school/identity/login").tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))
                .addHeader("k12code", "cloud")
                .addParams("user_id", "" + Utils.getRelation(this).getUser_id())
                .addParams("school_code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<JsonObject>>() {
                    @Override
                    public void onSuccess(BaseModel<JsonObject> data) {
                        // A missing or JSON-null "school_token" ends the chain here.
                        JsonElement schoolToken = data.getData().get("school_token");
                        if (schoolToken == null || schoolToken.isJsonNull()) {
                            fail(null, "解析SchoolToken失败,请重试");
                            return;
                        }
                        // The stored relation is read back, given the token and saved again, so
                        // the next step finds it on the saved relation.
                        RelationModel.RelationListEntity relation = Utils.getRelation(LoginActivity.this);
                        relation.setSchool_token(schoolToken.getAsString());
                        Utils.saveRelation(LoginActivity.this, relation);
                        loadSchoolToken();
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        fail(results, "登录学校失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        fail(results, "解析SchoolToken失败,请重试");
                    }
                });
    }

    private void loadSchoolToken() {
        ApiRequest.get(this, "6/", "school_public/login_app").tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> data) {
                        // The body is not used; a success alone moves on.
                        loadUserInfo();
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        fail(results, "登录学校失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        fail(results, "登录学校失败,请重试");
                    }
                });
    }

    private void loadUserInfo() {
        ApiRequest.get(this, "6/", "school_public/my_info").tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", ApiRequest.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseModel<UserInfo> data) {
                        Logger.debug(data.toString());
                        Utils.saveUserInfo(LoginActivity.this, data.getData());
                        // Cookies are synced after the user info is saved and before push
                        // registration.
                        Utils.syncCookies(LoginActivity.this);
                        registerJPush();
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        fail(results, "获取用户信息失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        fail(results, "获取用户信息失败,请重试");
                    }
                });
    }

    private void registerJPush() {
        String registrationId = SettingsPrefs.getInstance(this).getRegistrationId();
        Logger.debug("JPush regidter id: " + registrationId);
        // With no registration id the push step is skipped and the login still completes.
        if (TextUtils.isEmpty(registrationId)) {
            enterHome();
            return;
        }
        ApiRequest.create(this, "13/", "school_public/reg_jpush")
                .addHeader("k12av", "1.1")
                .addParams("registration_id", registrationId)
                .addParams("platform", "1")
                .addParams("type", Utils.getPushChannelCode(SettingsPrefs.getInstance(this).getPushType()))
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> data) {
                        Utils.startPush(LoginActivity.this);
                        enterHome();
                    }

                    @Override
                    public void onFail(ws_ret results) {
                        // Here a failed registration stops the login on this screen, unlike a
                        // missing id.
                        fail(results, "注册推送失败,请重试");
                    }

                    @Override
                    public void onNoData(ws_ret results) {
                        // Accepted without a body: the registration stands.
                        Utils.startPush(LoginActivity.this);
                        enterHome();
                    }
                });
    }

    /** The chain has finished: the account is kept for the automatic login and the home opens. */
    private void enterHome() {
        hideLoading();
        // The account is written only when the whole chain has finished, so an interrupted login
        // keeps the earlier saved values.
        CacheUtils.putString(this, "login_username", username);
        CacheUtils.putString(this, "login_password", password);
        IndexActivity_.intentBuilder(this).start();
        // Finishing removes the login screen, so back from the home does not return to it.
        finish();
    }
}

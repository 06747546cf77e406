/*
 * Lets a signed-in user change the password. The three inputs are checked locally, then the old
 * and new passwords are sent to the server. Success shows a dialog whose confirmation logs the
 * user out and opens the login page. initView wires the submit button to submitPasswordChange, and
 * server failures appear in errorText.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改密码页面
 */
@EActivity(R.layout.activity_change_passwd)
public class ChangePasswdActivity extends BaseActivity {

    // 布局相关 ------------------------------------------------------------------------------------

    // 原密码
    @ViewById(R.id.change_passwd_passwd)
    AppCompatEditText oldPasswordInput;

    // 新密码
    @ViewById(R.id.change_passwd_newpasswd)
    AppCompatEditText newPasswordInput;

    // 确认密码
    @ViewById(R.id.change_passwd_newpasswdagain)
    AppCompatEditText confirmPasswordInput;

    // 确认按钮
    @ViewById(R.id.change_passwd_ok)
    Button submitButton;

    // 错误提示
    @ViewById(R.id.change_passwd_error)
    AppCompatTextView errorText;

    // 界面初始化 ----------------------------------------------------------------------------------

    @AfterViews
    void initView() {
        setTitleText("修改密码");

        // Clears any error text left over from the layout.
        showError("");

        submitButton.setClickable(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPasswordChange();
            }
        });
    }

    // 显示错误
    private void showError(String message) {
        // Every error goes to this one text view, so each new message replaces the last.
        errorText.setText(message);
    }

    // 提交修改密码 --------------------------------------------------------------------------------

    // 提交修改密码
    private void submitPasswordChange() {
        // 原密码
        String oldPassword = oldPasswordInput.getText().toString().trim();
        // 新密码
        String newPassword = newPasswordInput.getText().toString().trim();
        // 确认新密码
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty old password, empty new
        // password, empty confirmation, then mismatch. For example "abc" and "abd" pass the empty
        // checks but fail the match, while " abc" and "abc" match because both were trimmed.
        if (TextUtils.isEmpty(oldPassword)) {
            showError("原密码不能为空");
        } else if (TextUtils.isEmpty(newPassword)) {
            showError("新密码不能为空");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showError("确认密码不能为空");
        } else if (!newPassword.equals(confirmPassword)) {
            showError("两次新密码输入不一致");
        } else {
            // The previous error is cleared only once every check passes and the request begins.
            showLoading();
            showError("");
            // Sends the old and new passwords together with the user's token.
            ApiRequest.request(ChangePasswdActivity.this, "13/", "cloud/edit_password_new")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(ChangePasswdActivity.this).getToken())
                    .addParams("old_password", oldPassword)
                    .addHeader("k12code", "cloud")
                    .with(ChangePasswdActivity.this)
                    .addParams("new_password", newPassword)
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Hides the loading state that was shown before the request.
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            // The server's message replaces the error text, and the inputs stay
                            // filled so the user can try again.
                            showError(error.getMsg());
                        }

                        // Any successful response, whatever its content, leads to the success
                        // dialog.
                        public void handleResponse(BaseModel<Object> response) {

                            // 修改密码成功
                            showSuccessDialog();
                        }
                    });
        }
    }

    // 显示成功弹窗
    private void showSuccessDialog() {
        ConfirmDialog.create(ChangePasswdActivity.this).setMessage("修改密码成功")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog is the path that logs the user out.
                        logout();
                    }
                })
                .build().show();
    }

    // 修改密码成功后登出
    private void logout() {
        // The stored session is cleared with the application context before the login page opens.
        Utils.logout(getApplicationContext());

        goToLogin();
    }

    // 跳转到登录界面
    void goToLogin() {
        // This page is finished right after login starts, so it is removed from the back stack.
        LoginActivity_.intentBuilder(ChangePasswdActivity.this).start();
        ChangePasswdActivity.this.finish();
    }

}

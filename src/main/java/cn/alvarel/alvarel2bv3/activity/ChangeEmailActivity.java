/*
 * Lets the user change the account email in two steps: confirm the current password, then enter a
 * new address and a code mailed to it. The step field drives the page: showStep rebuilds the
 * indicator items and switches the one shared input between password and email mode. onClick sends
 * the submit button to password checking when step is 1 and to email submission otherwise. Each
 * server call shows a loading state, hides it in onAfter and writes failures to errorText. A
 * successful change sets step to 3, returns the new email with RESULT_OK and shows a dialog that
 * closes the page.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改邮箱页面
 */
@EActivity(R.layout.activity_change_email)
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {

    // 布局相关 ------------------------------------------------------------------------------------

    @ViewById(R.id.change_email_tip)
    TextView tipText;

    // 输入密码或邮箱
    @ViewById(R.id.change_email_value)
    AppCompatEditText emailInput;

    /**
     * Row holding the code input and the send-code button; it is hidden in the password step and
     * shown in the email step.
     */
    @ViewById(R.id.change_email_root_code)
    RelativeLayout rootCodeLayout;

    // 输入验证码
    @ViewById(R.id.change_email_code)
    AppCompatEditText codeInput;

    // 发送验证码
    @ViewById(R.id.change_passwd_count)
    TextView sendCodeButton;

    // 错误提示
    @ViewById(R.id.change_email_error)
    AppCompatTextView errorText;

    // 确认按钮
    @ViewById(R.id.change_email_ok)
    Button submitButton;

    // 验证进度步骤
    @ViewById(R.id.change_email_state)
    ProgressView stateView;

    // 数据相关 ------------------------------------------------------------------------------------

    // 验证进度步骤
    private int step = 1;
    // 验证码倒计时
    private int countdownSeconds = 10;
    // 进度数据
    private List<ProgressView.StepItem> stepItems = new ArrayList<>();
    // 倒计时器
    private CountDownTimer countDownTimer;
    // 修改成功弹窗
    private ConfirmDialog successDialog;

    // 界面初始化 ----------------------------------------------------------------------------------

    @AfterViews
    void initView() {
        setTitleText("修改邮箱");
        // step starts at 1, so the first screen shown is the password step.
        showStep(step);

        // This activity is the listener for both the submit button and, after showEmailStep, the
        // send-code button; onClick tells them apart by view id.
        submitButton.setClickable(true);
        submitButton.setOnClickListener(this);
    }

    // 构建步骤
    private void buildSteps(int i) {
        // Clearing first makes each call replace the two entries instead of appending to them.
        stepItems.clear();

        // Each case passes a different pair of numbers to the two items: one pair for step 1, one
        // for step 2 and one for any other value, which covers the finished step 3.
        if (i == 1) {
            stepItems.add(new ProgressView.StepItem("确认密码", 143));
            stepItems.add(new ProgressView.StepItem("修改邮箱", 144));
        } else if (i == 2) {
            stepItems.add(new ProgressView.StepItem("确认密码", 142));
            stepItems.add(new ProgressView.StepItem("修改邮箱", 143));
        } else {
            stepItems.add(new ProgressView.StepItem("确认密码", 142));
            stepItems.add(new ProgressView.StepItem("修改邮箱", 142));
        }
    }

    // 显示验证步骤
    private void showStep(int i) {
        buildSteps(i);

        // Any step other than 1 shows the email screen.
        if (i == 1) {
            showPasswordStep();
        } else {
            showEmailStep();
        }
    }

    // 显示验证邮箱界面
    private void showEmailStep() {
        stateView.setData(stepItems);

        tipText.setText("邮箱");
        // The same input held the password in step 1, so it is emptied before it is reused for the
        // email.
        emailInput.setText("");
        emailInput.setHint("请输入邮箱");
        // Sets plain text input for the email; the password step sets no input type, so its input
        // type comes from the layout.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT);

        rootCodeLayout.setVisibility(View.VISIBLE);

        errorText.setText("");

        submitButton.setText("发送验证邮件");
        // The send-code button gets its listener only here, so it does nothing while the password
        // step is shown.
        sendCodeButton.setOnClickListener(this);

        // countdownSeconds is 10 whenever no countdown is running, so this normally shows the
        // enabled send button.
        updateSendButton(countdownSeconds);
    }

    // 更新发送验证码按钮
    private void updateSendButton(int seconds) {
        // 10 marks "no countdown running" and enables the button in red; any other value greys and
        // disables it. startCountdown sets 20 to disable it and onFinish sets 10 to enable it
        // again.
        if (seconds == 10) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextColor(getResources().getColor(R.color.red1));
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else {
            sendCodeButton.setTextColor(getResources().getColor(R.color.divider_color));
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    // 密码界面
    private void showPasswordStep() {
        stateView.setData(stepItems);

        tipText.setText("密码");
        emailInput.setHint("请输入密码");

        // Hiding the code row keeps the code input and send button out of the password step.
        rootCodeLayout.setVisibility(View.GONE);

        errorText.setText("");

        submitButton.setText("下一步");
    }

    // 按钮点击事件 --------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_passwd_count:
                onSendCodeClick();
                break;
            case R.id.change_email_ok:
                // step is 1 before the password is checked and 2 after; every value other than 1
                // goes to submitNewEmail.
                if (step == 1) {
                    verifyPassword();
                }else {
                    submitNewEmail();
                }
                break;
        }
    }

    // 验证密码
    private void verifyPassword() {
        // The password is trimmed, so input of only spaces counts as empty and is rejected before
        // any request is sent.
        final String pwd = emailInput.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            errorText.setText("密码不能为空");
        } else {

            errorText.setText("");

            showLoading();
            // Sends the password with the user's token and kid; success moves on to step 2, while
            // failure leaves step at 1 and shows the server's message.
            ApiRequest.request(this, "13/", "cloud/verify_password")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(this).getToken())
                    .addParams("kid", String.valueOf(Utils.getUser(this).getKid()))
                    .addHeader("k12code", "cloud")
                    .with(this)
                    .addParams("password", pwd)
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
                            errorText.setText(error.getMsg());
                        }

                        public void handleResponse(BaseModel<Object> response) {
                            // 验证成功，显示输入邮箱界面
                            step = 2;
                            // showStep(2) rebuilds the indicator and switches the input to email
                            // mode.
                            showStep(step);
                        }
                    });
        }
    }

    // 发送验证码 ----------------------------------------------------------------------------------

    // 点击发送验证码
    private void onSendCodeClick() {
        sendVerifyCode();
    }

    // 发送验证码
    private void sendVerifyCode() {
        // Read from the shared input, which holds the new address in step 2.
        final String email = emailInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            errorText.setText("邮箱不能为空");
        } else {

            // The old code is cleared so it is not submitted together with a newly mailed one.
            codeInput.setText("");
            errorText.setText("");

            showLoading();
            // Asks the server to mail a code to the given address; the resend countdown starts
            // only on success.
            ApiRequest.request(this, "13/", "cloud/send_vcode_mail_new")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(this).getToken())
                    .addHeader("k12code", "cloud")
                    .with(this)
                    .addParams("email", email)
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            errorText.setText(error.getMsg());
                        }

                        public void handleResponse(BaseModel<Object> response) {
                            // 发送成功
                            errorText.setText("如果您长时间没有收到验证邮件，您可以重新发送");
                            // The message is shown anchored to errorText, while errorText itself
                            // keeps the resend hint.
                            showMessage(errorText, "验证邮件已发送至您的邮箱，请登录邮箱完成验证！");

                            startCountdown();
                        }
                    });
        }
    }

    // 开始读秒
    private void startCountdown() {
        // Any value other than 10 makes updateSendButton disable and grey the button while the
        // countdown runs.
        countdownSeconds = 20;
        updateSendButton(countdownSeconds);

        // Counts down two minutes (2 × 60 × 1000 = 120000 ms) in one-second ticks. The reference
        // is kept so that onDestroy and closePage can cancel it.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the part-second, so 59500 ms left shows as 59 seconds.
                sendCodeButton.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // Back to 10, which updateSendButton treats as ready: the button becomes clickable
                // and shows its original label again.
                countdownSeconds = 10;
                updateSendButton(countdownSeconds);
            }
        }.start();
    }

    // 提交新邮箱 ----------------------------------------------------------------------------------

    // 提交邮箱和验证码
    private void submitNewEmail() {
        // Both fields are trimmed and checked in order, so an empty email is reported before an
        // empty code.
        final String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            errorText.setText("邮箱不能为空");
        } else if (TextUtils.isEmpty(code)) {
            errorText.setText("验证码不能为空");
        } else {

            errorText.setText("");

            showLoading();
            // Sends the new email and the code; on success the page is put into its finished
            // state.
            ApiRequest.request(this, "13/", "cloud/edit_email")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(this).getToken())
                    .addHeader("k12code", "cloud")
                    .with(this)
                    .addParams("email", email)
                    .addParams("vcode", code)
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            errorText.setText(error.getMsg());
                        }

                        public void handleResponse(BaseModel<Object> response) {
                            submitButton.setText("完成");
                            // Disabled and greyed so the change cannot be submitted a second time.
                            submitButton.setClickable(false);
                            submitButton.setBackgroundColor(getResources().getColor(R.color.divider_color));
                            // 修改邮箱成功，状态改为完成
                            step = 3;
                            // buildSteps(3) picks the final pair of item values, and the indicator
                            // is refreshed directly rather than through showStep, which would
                            // switch back to email mode and clear the input.
                            buildSteps(step);
                            stateView.setData(stepItems);

                            Intent intent = new Intent();
                            intent.putExtra("email", email);
                            // The new address goes back to the caller under the "email" extra with
                            // RESULT_OK.
                            setResult(RESULT_OK, intent);

                            showSuccessDialog(email);
                        }
                    });
        }
    }

    // 显示修改邮箱成功弹窗
    private void showSuccessDialog(String email) {
        successDialog = ConfirmDialog.create(this).setMessage("修改邮箱成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePage();
                    }
                })
                .build();
        // The dialog cannot be cancelled, so the page closes only through its confirm button.
        successDialog.getDialog().setCancelable(false);
        successDialog.show();
    }

    // 重写 ----------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back always goes through closePage, which also stops the countdown, instead of the
        // default back handling.
        closePage();
    }

    @Override
    protected void onDestroy() {
        // Stops a running timer so its callbacks no longer update the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    // 关闭页面
    private void closePage() {
        // Cancelling here stops the countdown as soon as the page is asked to close, before finish
        // runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

}

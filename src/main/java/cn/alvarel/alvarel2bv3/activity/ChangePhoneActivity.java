/*
 * Walks a signed-in user through changing their phone number in stages tracked by the step field.
 * Step 1 checks the current password. Step 2 requests an SMS code for the new number and submits
 * the number with that code. Step 3 marks the change as done. One text field is reused for the
 * password in step 1 and the new number in step 2, and the single next button acts according to
 * the current step through onClick. Each stage posts a request through ApiRequest with the user's
 * token from Utils.getUser, shows a loading indicator until the callback's onAfter, and writes any
 * server failure message into the error text.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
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

@EActivity(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Current stage: 1 is the password check, 2 is new-number entry and 3 is done. onClick,
     * showStep and buildSteps all branch on it, and only the success callbacks of the requests
     * move it forward.
     */
    private int step = 1;

    @ViewById(R.id.change_phone_tip)
    TextView tipText;
    @ViewById(R.id.change_phone_value)
    AppCompatEditText phoneInput;
    @ViewById(R.id.change_phone_root_code)
    RelativeLayout codeLayout;
    @ViewById(R.id.change_phone_code)
    AppCompatEditText codeInput;
    @ViewById(R.id.change_passwd_count)
    TextView countButton;
    @ViewById(R.id.change_phone_error)
    AppCompatTextView errorText;
    @ViewById(R.id.change_phone_ok)
    Button nextButton;
    @ViewById(R.id.change_phone_state)
    ProgressView stateView;
    private CountDownTimer countDownTimer;
    // 10: a code can be requested, 20: the countdown is running
    private int countdownSeconds = 10;
    private ConfirmDialog successDialog;
    /**
     * Items handed to the progress header. buildSteps refills this list in place before every
     * setData call, so its contents match the current step.
     */
    private List<ProgressView.StepItem> steps = new ArrayList<>();

    @AfterViews
    void initViews() {
        setTitleText("修改手机号");
        showStep(step);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity, so a running code countdown is cancelled before the
        // screen closes.
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        // The timer stays null until a code has been sent. Cancelling it here stops onTick and
        // onFinish from updating the count button after the activity is destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Fills steps with two header items, the password check and the phone change, each with a
     * status constant that depends on the stage. Any stage other than 1 or 2, which here means 3,
     * takes the last branch. The list is cleared first, so repeated calls never leave duplicate
     * items.
     */
    private void buildSteps(int step) {
        steps.clear();
        if (step == 1) {
            steps.add(new ProgressView.StepItem("确认密码", 0x8f));
            steps.add(new ProgressView.StepItem("修改手机号", 0x90));
        } else if (step == 2) {
            steps.add(new ProgressView.StepItem("确认密码", 0x8e));
            steps.add(new ProgressView.StepItem("修改手机号", 0x8f));
        } else {
            steps.add(new ProgressView.StepItem("确认密码", 0x8e));
            steps.add(new ProgressView.StepItem("修改手机号", 0x8e));
        }
    }

    /**
     * Rebuilds the header items and then switches the form: stage 1 gets the password layout and
     * every other stage gets the phone layout.
     */
    private void showStep(int step) {
        buildSteps(step);
        if (step == 1) {
            showPasswordStep();
        } else {
            showPhoneStep();
        }
    }

    /**
     * Reconfigures the shared field for the new number. It is emptied so the verified password
     * does not stay in it, switched to plain text input, and the code row is shown. The count
     * button's listener is attached only here, since the code row is hidden in stage 1. The
     * button's look is restored from countdownSeconds, so a countdown that is still running keeps
     * it disabled.
     */
    private void showPhoneStep() {
        this.stateView.setData(steps);
        this.tipText.setText("手机号");
        this.phoneInput.setText("");
        this.phoneInput.setHint("请输入新手机号");
        this.phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.codeLayout.setVisibility(View.VISIBLE);
        this.errorText.setText("");
        this.nextButton.setText("下一步");
        this.countButton.setOnClickListener(this);
        updateCountButton(countdownSeconds);
    }

    /**
     * Styles the code button from the countdown state. A value of 10 makes it clickable, with the
     * request label in red. Any other value greys it out and disables it. The disabled branch
     * leaves the text alone because the timer's onTick writes the remaining seconds.
     */
    private void updateCountButton(int state) {
        if (state == 10) {
            countButton.setClickable(true);
            countButton.setText("获取验证码");
            countButton.setTextColor(getResources().getColor(R.color.red1));
            countButton.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else {
            countButton.setTextColor(getResources().getColor(R.color.divider_color));
            countButton.setClickable(false);
            countButton.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    /**
     * Stage 1 layout: the code row is hidden and the shared field is reused for the password.
     */
    private void showPasswordStep() {
        this.stateView.setData(steps);
        this.tipText.setText("密码");
        this.phoneInput.setHint("请输入密码");
        this.codeLayout.setVisibility(View.GONE);
        this.errorText.setText("");
        this.nextButton.setText("下一步");
    }

    @Override
    public void onClick(View v) {
        // The count button and the next button share this listener. The next button's action
        // depends on step, and by stage 3 it is no longer clickable.
        switch (v.getId()) {
            case R.id.change_passwd_count:
                onSendCodeClicked();
                break;
            case R.id.change_phone_ok:
                if (step == 1) {
                    verifyPassword();
                } else {
                    submitNewPhone();
                }
                break;
            default:
                break;
        }
    }

    private void verifyPassword() {
        // In stage 1 the shared field holds the password. Surrounding spaces are trimmed, and an
        // empty value is rejected locally without sending a request.
        String password = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            this.errorText.setText("密码不能为空");
        } else {
            this.errorText.setText("");
            showLoading();
            // Sends the password together with the user's token and kid. Only a successful reply
            // moves the flow to stage 2. A failure leaves step at 1 and shows the server's
            // message.
            ApiRequest.buildRequest(this, "13/", "cloud/verify_password").addHeader("k12av", "1.1").addHeader("k12token",
                    Utils.getUser(this).getToken()).addParams("kid", String.valueOf(Utils.getUser(this).getKid()))
                    .addHeader("k12code", "cloud").with(this).addParams("password", password)
                    .build().execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleSuccess(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Pairs with showLoading above, so the indicator is dismissed once the
                            // callback finishes.
                            ChangePhoneActivity.this.hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            ChangePhoneActivity.this.errorText.setText(error.getMsg());
                        }

                        public void handleSuccess(BaseModel<Object> response) {
                            // Setting step before showStep makes the next button submit the new
                            // number from then on.
                            step = 2;
                            showStep(step);
                        }
                    });
        }
    }

    private void onSendCodeClicked() {
        sendVerifyCode();
    }

    /**
     * Requests an SMS code for the number currently typed in the shared field. Any code entered
     * earlier is cleared first, so it cannot be submitted against a new send.
     */
    private void sendVerifyCode() {
        // The number is captured in a final local, so the success message names exactly the number
        // that was sent, even if the field is edited while the request runs.
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            this.errorText.setText("手机号不能为空");
        } else {
            this.codeInput.setText("");
            this.errorText.setText("");
            showLoading();

            ApiRequest.buildRequest(this, "13/", "cloud/send_vcode").addHeader("k12av", "1.1").addHeader("k12token",
                    Utils.getUser(this).getToken()).addHeader("k12code", "cloud").with(this)
                    .addParams("mobile", phone)
                    .addParams("type", "3").build().execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleSuccess(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            ChangePhoneActivity.this.hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            ChangePhoneActivity.this.errorText.setText(error.getMsg());
                        }

                        public void handleSuccess(BaseModel<Object> response) {
                            // The resend hint stays in the error line while showMessage reports
                            // where the code went. The countdown then disables the button.
                            errorText.setText("如果您长时间没有收到验证码，您可以重新发送");
                            ChangePhoneActivity.this.showMessage(errorText, "验证码已发送到" + phone + "手机上，请查收");
                            startCountdown();
                        }
                    });
        }
    }

    /**
     * Marks the countdown as running (20), disables the button, then counts 120 seconds in
     * one-second ticks. onTick shows the whole seconds left using integer division; for example,
     * 45300 ms remaining shows 45 followed by the seconds suffix. onFinish sets the state back to
     * 10 and re-enables the button.
     */
    private void startCountdown() {
        countdownSeconds = 20;
        updateCountButton(countdownSeconds);
        countDownTimer = new CountDownTimer(120000L, 1000L) {
            public void onTick(long millis) {
                countButton.setText(millis / 1000L + "秒");
            }

            public void onFinish() {
                countdownSeconds = 10;
                updateCountButton(countdownSeconds);
            }
        }.start();
    }

    /**
     * Submits the new number with the SMS code. Both values are trimmed and checked for emptiness
     * in that order, so only the first missing value is reported.
     */
    private void submitNewPhone() {
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            this.errorText.setText("手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            this.errorText.setText("验证码不能为空");
        } else {
            this.errorText.setText("");
            showLoading();

            ApiRequest.buildRequest(this, "13/", "cloud/edit_tel").addHeader("k12av", "1.1").addHeader("k12token",
                    Utils.getUser(this).getToken()).addHeader("k12code", "cloud").with(this)
                    .addParams("tel", phone)
                    .addParams("vcode", code).
                    build().execute(new NormalCallBack<BaseModel<Object>>() {
                @Override
                public void onSuccess(BaseModel<Object> response) {
                    handleSuccess(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    ChangePhoneActivity.this.hideLoading();
                }

                @Override
                public void onFail(ws_ret error) {
                    ChangePhoneActivity.this.errorText.setText(error.getMsg());
                }

                // On success the next button is disabled and greyed so the change cannot be
                // resubmitted. Step becomes 3 and the header is redrawn in its finished state. The
                // new number is returned to the caller as the phone extra with RESULT_OK, and then
                // the confirmation dialog opens.
                public void handleSuccess(BaseModel<Object> response) {
                    Bundle extras = new Bundle();
                    extras.putString("phone", phone);
                    nextButton.setText("完成");
                    nextButton.setClickable(false);
                    nextButton.setBackgroundColor(
                        getResources().getColor(R.color.divider_color));
                    step = 3;
                    buildSteps(step);
                    stateView.setData(steps);
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    ChangePhoneActivity.this.setResult(RESULT_OK, intent);
                    showSuccessDialog(phone);
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the way out, and that button closes
     * the activity through finishActivity.
     */
    private void showSuccessDialog(String phone) {
        successDialog = ConfirmDialog.create(this).setMessage("修改手机号成功").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                }).build();
        successDialog.getDialog().setCancelable(false);
        successDialog.show();
    }

    /**
     * Exit path shared by back and the success dialog: it cancels any running countdown, then
     * finishes.
     */
    private void finishActivity() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        finish();
    }
}

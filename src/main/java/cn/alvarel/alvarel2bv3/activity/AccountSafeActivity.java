/*
 * Shows the account's phone and e-mail from the saved User, with 暂无 in place of any empty value,
 * and refreshes them after a change screen returns. initViews runs once the binding subclass has
 * set the views. onItemClick opens the password, phone or e-mail screen. onActivityResult writes a
 * returned phone or e-mail into the User read from Utils, saves it and redraws through
 * showAccount.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 账号与安全: shows the account's phone and e-mail and leads to changing the password, the phone
 * and the e-mail; a changed phone or e-mail comes back as a result and is kept in the saved account.
 */
@EActivity(R.layout.activity_account_safe)
public class AccountSafeActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult matches to choose which extra to read back, "email" or
     * "phone".
     */
    private static final int REQUEST_EMAIL = 1;
    private static final int REQUEST_PHONE = 2;

    @ViewById(R.id.account_safe_phone_tv)
    TextView phoneText;

    @ViewById(R.id.account_safe_email_tv)
    TextView emailText;

    @AfterViews
    void initViews() {
        setTitleText("账号与安全");
        showAccount();
    }

    /**
     * A missing User leaves both values null, so both rows show 暂无 instead of failing.
     */
    private void showAccount() {
        User user = Utils.getUser(this);
        String phone = user == null ? null : user.getMobile();
        String email = user == null ? null : user.getEmail();
        phoneText.setText(TextUtils.isEmpty(phone) ? "暂无" : phone);
        emailText.setText(TextUtils.isEmpty(email) ? "暂无" : email);
    }

    /**
     * The password screen is started without a request code, so its return never reaches
     * onActivityResult.
     */
    @Click({R.id.account_safe_passwd_lt, R.id.account_safe_phone_lt, R.id.account_safe_email_lt})
    void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.account_safe_passwd_lt:
                ChangePasswdActivity_.intent(this).start();
                break;
            case R.id.account_safe_phone_lt:
                ChangePhoneActivity_.intentBuilder(this).startForResult(REQUEST_PHONE);
                break;
            case R.id.account_safe_email_lt:
                ChangeEmailActivity_.intent(this).startForResult(REQUEST_EMAIL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no intent, leaves the saved account untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        User user = Utils.getUser(this);
        if (user == null) {
            return;
        }
        // A result whose request code and extra don't pair up, say REQUEST_PHONE with only
        // "email", returns before anything is saved.
        if (requestCode == REQUEST_EMAIL && data.hasExtra("email")) {
            user.setEmail(data.getStringExtra("email"));
        } else if (requestCode == REQUEST_PHONE && data.hasExtra("phone")) {
            user.setMobile(data.getStringExtra("phone"));
        } else {
            return;
        }
        // Saved so that the other screens (PersonInfo) and the next start read the new value.
        Utils.saveUser(this, user);
        showAccount();
    }
}

/*
 * Logs the user out when this screen is created through Utils.logout and ignores the Back key.
 * Once views are bound, the exit button opens the login screen and closes this one.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_out)
public class LoginOutActivity extends Activity {

    @ViewById(R.id.exit_login_ok)
    Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logout(this);
    }
    /**
     * Left empty so the device Back key never closes this screen; leaving goes only through the
     * exit button.
     */
    @Override
    public void onBackPressed() {

    }
    /** The plain form that the binding class's HasViews asks for (as in BaseActivity). */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @AfterViews
    public void initViews() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen, then finishes this one so it is removed from the back
                // stack.
                LoginActivity_.intentBuilder(LoginOutActivity.this).start();
                LoginOutActivity.this.finish();
            }
        });
    }

}

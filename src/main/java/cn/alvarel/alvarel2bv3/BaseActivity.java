package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the screens: the top bar (R.layout.include_topbar: back on the left, title, menu on the right)
 * and short messages.
 */
public class BaseActivity extends Activity {

    /** The plain form that the binding classes' HasViews asks for. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.topbar_center_title);
    }

    public TextView getLeftView() {
        return (TextView) findViewById(R.id.topbar_left_icon);
    }

    public TextView getRightView() {
        return (TextView) findViewById(R.id.topbar_right_icon);
    }

    public void setTitleText(String text) {
        getTitleView().setText(text);
    }

    public void setLeftText(String text) {
        getLeftView().setText(text);
    }

    public void setRightText(String text) {
        getRightView().setText(text);
        getRightView().setVisibility(View.VISIBLE);
    }

    /** The top bar's left view: finishes the screen. */
    public void backClick(View view) {
        finish();
    }

    /** The top bar's right view. */
    public void menuClick(View view) {
    }

    public void showTip(View view, String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}

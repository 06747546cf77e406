/*
 * Collects a text reply of at most 200 characters and returns it as the activity result, together
 * with the record id and state it was opened with. The title, hint and whether text is required
 * come from intent extras. The menu button labelled "确定" checks the input and finishes, and a text
 * watcher trims the input and updates the remaining-count label.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_qingjiamanager_deal)
public class QingjiaManagerDealActivity extends BaseActivity{

    private String hint;

    /**
     * Both are read from the launching intent and echoed back unchanged, so the caller can match
     * the reply to its record.
     */
    private int recordId, state;

    private boolean tipsRequired;

    @ViewById(R.id.qingjiamanager_deal_et)
    EditText contentEdit;

    @ViewById(R.id.qingjiamanager_deal_left)
    TextView remainingText;
    @AfterViews
    void initViews(){
        // getExtras() must be non-null, so the launcher has to supply extras; a missing "id" or
        // "state" reads as 0.
        String title = getIntent().getExtras().getString("title");
        recordId = getIntent().getExtras().getInt("id");
        state = getIntent().getExtras().getInt("state");
        tipsRequired = getIntent().getBooleanExtra("tips", false);
        hint = getIntent().getStringExtra("hint");

        setTitleText(title);
        setMenuText("确定");
        setBackText("取消");
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentEdit.setHint(hint);
        contentEdit.addTextChangedListener(new LimitTextWatcher());
    }

    private void finishWithResult(boolean isCancelled) {
        Intent intent = new Intent();
        if (isCancelled) {
            intent.putExtra("result", "");
        } else {
            intent.putExtra("result", contentEdit.getText().toString());
        }
        // id and state are added in every case, including a cancelled result.
        intent.putExtra("id",recordId);
        intent.putExtra("state",state);
        // RESULT_OK is set in both branches; a cancelled result differs only by its empty "result"
        // string.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        // When "tips" is true, an empty reply is refused with a message and the activity stays
        // open. Otherwise even empty text is returned.
        if (tipsRequired && TextUtils.isEmpty(contentEdit.getText().toString())) {
            showMessage(contentEdit, "内容不能为空");
        } else {
            finishWithResult(false);
            finish();
        }
    }

    private class LimitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting 205 characters cuts the text back to 200 and shows 0 left, while
            // 150 characters show 50 left. The delete re-enters this method with exactly 200
            // characters, which takes the else branch and also shows 0.
            final int number = 200;
            if (s.length() > number) {
                //超出字数上限时删去多出的字
                s.delete(number, s.length());
                remainingText.setText("还可以输入0字");
            } else {
                remainingText.setText("还可以输入" + (number-s.length())+"字");
            }
        }
    }

}

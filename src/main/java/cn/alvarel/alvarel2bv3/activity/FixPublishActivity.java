/*
 * Collects a repair request and submits it. initViews sets up the title bar, the
 * remaining-character label, a watcher that caps the text, and the priority picker that writes
 * level. Tapping the approver row opens the person picker for a result, and onActivityResult
 * stores the chosen id and name. menuClick checks content, then priority, then approver, shows
 * loading and submits. On success two events are posted and the screen closes. Back, from the key
 * or the title bar, always goes through a confirmation dialog.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 我要报修: what is broken (200 characters), its priority and the approver (审核人, picked through
 * LeaveManagerActivity with function 16), submitted to manage/repair/add. Posts 600003 and 500001.
 */
@EActivity(R.layout.activity_fix_publish)
public class FixPublishActivity extends BaseActivity {

    /** Priority labels; index i is sent as level i + 1. */
    private static final String[] LEVELS = {"一般", "紧急", "非常紧急"};
    /**
     * Used by both the watcher and the count label; the watcher's toast text spells out 200
     * itself, so a change here must be matched there.
     */
    private static final int MAX_LENGTH = 200;
    /**
     * Matched in onActivityResult to recognise the approver picker's reply.
     */
    private static final int REQUEST_APPROVER = 1;

    @ViewById(R.id.priority_level_tv)
    TextView priorityLevelText;
    @ViewById(R.id.count_tv)
    TextView countText;
    @ViewById(R.id.leave_edit)
    EditText leaveEdit;
    @ViewById(R.id.shenheren_tv)
    TextView approverText;
    @ViewById(R.id.priority_level_lt)
    RelativeLayout priorityLevelLayout;
    @ViewById(R.id.shenheren_lt)
    RelativeLayout approverLayout;

    private OptionsPickerView<String> levelPicker;
    /** 0 until a priority is chosen. */
    private int level;
    /**
     * Null until an approver is picked; menuClick refuses to submit while it is empty.
     */
    private String approverId;
    private String approverName;

    @AfterViews
    void initViews() {
        setTitleText("我要报修");
        setMenuText("提交");
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The label starts at the full allowance, "还可以输入200字".
        countText.setText(formatCount(MAX_LENGTH));
        leaveEdit.addTextChangedListener(new ContentWatcher());

        levelPicker = new OptionsPickerView<>(this);
        // The picker's list is in the same order as LEVELS, so the selected index options1 indexes
        // LEVELS directly.
        levelPicker.setPicker(new ArrayList<>(Arrays.asList(LEVELS)));
        levelPicker.setTitle("选择优先级");
        levelPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Picking 紧急 (index 1) stores level 2 and shows 紧急, which keeps 0 free to mean
                // "not chosen".
                level = options1 + 1;
                priorityLevelText.setText(LEVELS[options1]);
            }
        });
    }

    @Click({R.id.priority_level_lt, R.id.shenheren_lt})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.priority_level_lt:
                levelPicker.show();
                break;
            case R.id.shenheren_lt:
                // The current approver goes along so the list ticks it; 16 is the repair function.
                LeaveManagerActivity_.createIntentBuilder(this)
                        .extra("choosePersonId", approverId)
                        .extra("choosePersonName", approverName)
                        .extra("functionId", String.valueOf(16))
                        .startForResult(REQUEST_APPROVER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data leaves the previous approver
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_APPROVER && data != null) {
            approverId = data.getStringExtra("choosePersonId");
            approverName = data.getStringExtra("choosePersonName");
            approverText.setText(approverName);
        }
    }

    @Override
    public void menuClick(View view) {
        // Trimmed, so text of only spaces counts as empty, and the trimmed text is what gets sent.
        String content = leaveEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(leaveEdit, "请填写报修内容");
        } else if (level == 0) {
            ToastUtils.show(leaveEdit, "请选择优先级");
        } else if (TextUtils.isEmpty(approverId)) {
            ToastUtils.show(leaveEdit, "请选择审核人");
        } else {
            // Loading is shown before the request; onAfter hides it whether the call succeeds or
            // fails.
            showLoading("", "提交中...");
            submit(content);
        }
    }

    private void submit(String content) {
        ApiRequest.post(this, "manage/repair/add", "manage/repair/add")
                .addHeader("k12av", "1.1")
                .addParams("remark", content)
                .addParams("level", String.valueOf(level))
                .addParams("auditor_teacher_id", approverId)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        ToastUtils.show(leaveEdit, "提交成功");
                        // Both events are posted with null payloads before finish().
                        EventBus.getDefault().post(new EventMessage(600003, null));
                        EventBus.getDefault().post(new EventMessage(500001, null));
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the screen stays open with the form filled, so the user can
                        // submit again.
                        ToastUtils.show(leaveEdit, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    private String formatCount(int count) {
        // For a count of 200 this gives "还可以输入200字".
        return String.format("还可以输入%1$s字", count);
    }

    @Override
    public void backClick(View view) {
        // The title-bar back goes through the same confirmation as the back key.
        onBackPressed();
    }

    /** Back asks first; 确定 drops the form. */
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only 确定 calls finish(). 取消 has no handler here,
        // so the form is kept.
        ConfirmDialog.create(this).setMessage("取消本次报修,所有内容将清空")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消").build().show();
    }

    /** Keeps the content within 200 characters and shows how many are left. */
    private class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Pasting 230 characters shows the toast and deletes characters 200 to 229. That edit
            // runs the watcher again, and the second pass sees 200 characters, so it only sets the
            // count to 0.
            if (s.length() > MAX_LENGTH) {
                ToastUtils.show(leaveEdit, "你输入的报修内容超过了200个字数限制");
                s.delete(MAX_LENGTH, s.length());
            }
            // With 150 characters typed the label reads "还可以输入50字".
            countText.setText(formatCount(MAX_LENGTH - s.length()));
        }
    }
}

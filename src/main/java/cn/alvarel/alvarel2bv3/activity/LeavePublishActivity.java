/*
 * Collects a leave request (start and end time, reason, phone number and approver) and posts it,
 * either as a new entry or as an edit of the one passed in the "model" extra. One time picker
 * serves both times, and timeType decides which field a pick writes. The approver comes back from
 * LeaveManagerActivity_ through onActivityResult. A text watcher keeps the reason in the model and
 * caps it at 200 characters. The submit menu validates the form, shows loading and sends it;
 * success posts EventBus messages and closes the screen, while back asks for confirmation first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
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
import cn.alvarel.alvarel2bv3.response.LeavePublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 我要请假
 */
@EActivity(R.layout.ativity_leave_publish)
public class LeavePublishActivity extends BaseActivity {

    @ViewById(R.id.begin_time_lt)
    RelativeLayout beginTimeLayout;
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeText;
    @ViewById(R.id.end_time_tv)
    TextView endTimeText;
    @ViewById(R.id.leave_edit)
    EditText reasonEdit;
    @ViewById(R.id.count_tv)
    TextView countText;
    @ViewById(R.id.phone_number_edittext)
    EditText phoneEdit;
    @ViewById(R.id.shenheren_lt)
    RelativeLayout approverLayout;
    @ViewById(R.id.shenheren_tv)
    TextView approverText;

    /**
     * %1$s takes the remaining character count, so 50 gives 还可以输入50字.
     */
    private String countHintFormat = "还可以输入%1$s字";
    private TimePickerView timePicker;
    /**
     * The only source used for submission. Times are held in milliseconds, and 0 means not chosen
     * yet.
     */
    private LeavePublishModel leaveModel;
    /**
     * Set to "start" or "end" on each time-row click before the picker shows. The picker's
     * callback reads it, and any value other than "start" writes the end time.
     */
    private String timeType;
    /**
     * False only when an existing model arrives in the intent. It selects the edit endpoint, adds
     * the leave id parameter, chooses the event code and sets the back-dialog text.
     */
    private boolean isNew = true;
    private ConfirmDialog dialog;

    @AfterViews
    void init() {
        setTitleText("我要请假");
        setMenuText("提交");
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leaveModel = getIntent().getParcelableExtra("model");
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initTimePicker();
        // The watcher is added before any text is filled in, so the reason set below passes
        // through it and is stored in leaveModel.
        reasonEdit.addTextChangedListener(new LeaveReasonWatcher());

        if (leaveModel == null) {
            leaveModel = new LeavePublishModel();
            countText.setText(formatCount(200));
        } else {
            isNew = false;
            beginTimeText.setText(formatDate(leaveModel.getStartTime()));
            endTimeText.setText(formatDate(leaveModel.getEndTime()));
            reasonEdit.setText(leaveModel.getLeaveReason());
            phoneEdit.setText(leaveModel.getPhoneNumber());
            approverText.setText(leaveModel.getShenHeRenName());
            // The counter starts at 200 minus the existing reason's length, so 30 characters shows
            // 170.
            countText.setText(formatCount(200 - leaveModel.getLeaveReason().length()));
        }
    }

    /**
     * 点击事件
     */
    @Click({R.id.end_time_lt, R.id.shenheren_lt, R.id.begin_time_lt})
    void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.begin_time_lt:  //开始时间
                timeType = "start";
                timePicker.setTitle("选择开始时间");
                // A stored time of 0 means none was chosen, so the picker opens at the current
                // time instead.
                if (leaveModel.getStartTime() != 0) {
                    timePicker.setTime(new Date(leaveModel.getStartTime()));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            case R.id.end_time_lt:  //结束时间
                timeType = "end";
                timePicker.setTitle("选择结束时间");
                if (leaveModel.getEndTime() != 0) {
                    timePicker.setTime(new Date(leaveModel.getEndTime()));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            case R.id.shenheren_lt:
                // Passes the current approver so the list can pre-check it. Request code 1 is the
                // one onActivityResult handles.
                LeaveManagerActivity_.createIntentBuilder(LeavePublishActivity.this)
                        .extra("choosePersonId", leaveModel.getShenHeRenId())
                        .extra("choosePersonName", leaveModel.getShenHeRenName())
                        .extra("functionId", String.valueOf(15))
                        .startForResult(1);
                break;
        }
    }

    private String formatCount(int count) {
        return String.format(countHintFormat, count);
    }

    private String formatDate(long time) {
        // Renders milliseconds as year.month.day hour:minute in the device's default time zone,
        // with a new formatter for each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(new Date(time));
    }

    void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCyclic(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Logger.log("time = " + date.getTime());
                // Depends on onItemClick having set timeType before the picker was shown.
                if (timeType.equals("start")) {
                    leaveModel.setStartTime(date.getTime());
                    beginTimeText.setText(formatDate(date.getTime()));
                } else {
                    leaveModel.setEndTime(date.getTime());
                    endTimeText.setText(formatDate(date.getTime()));
                }
            }
        });
    }

    /**
     * 提交事件
     */
    @Override
    public void menuClick(View view) {
        if (validateForm()) {
            // This loading view is closed by hideLoading in the request's onAfter.
            showLoading("", "提交中...");
            submit();
        }
    }

    /**
     * 表单验证
     */
    private boolean validateForm() {
        boolean result = false;
        // The phone number is copied from its field only here. The reason does not need this
        // because the watcher keeps it current.
        leaveModel.setPhoneNumber(phoneEdit.getText().toString());
        // The checks run in order and only the first failure is shown. The end time must be
        // later than the start time.
        if (leaveModel.getStartTime() == 0) {
            ToastUtils.show(reasonEdit, "请填写开始时间");
        } else if (leaveModel.getEndTime() == 0) {
            ToastUtils.show(reasonEdit, "请填写结束时间");
        } else if (TextUtils.isEmpty(leaveModel.getLeaveReason())) {
            ToastUtils.show(reasonEdit, "请填写请假理由");
        } else if (TextUtils.isEmpty(leaveModel.getPhoneNumber())) {
            ToastUtils.show(reasonEdit, "请填写联系方式");
        } else if (TextUtils.isEmpty(leaveModel.getShenHeRenId())) {
            ToastUtils.show(reasonEdit, "请选择审核人");
        } else if (leaveModel.getStartTime() >= leaveModel.getEndTime()) {
            ToastUtils.show(reasonEdit, "结束时间必须大于开始时间");
        } else if (!Utils.isValidPhone(leaveModel.getPhoneNumber())) {
            ToastUtils.show(reasonEdit, "请填写正确的手机号");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 提交
     */
    private void submit() {
        OkHttpRequest.Builder builder;
        // New requests go to add and edits go to edit. Edits also carry manage_leave_id; the other
        // parameters are the same for both.
        if (isNew) {
            builder = ApiRequest.post(LeavePublishActivity.this, "manage/leave/add", "manage/leave/add");
        } else {
            builder = ApiRequest.post(LeavePublishActivity.this, "manage/leave/edit", "manage/leave/edit");
        }
        builder.addHeader("k12av", "1.1");
        if (!isNew) builder.addParams("manage_leave_id", "" + leaveModel.getId());
        // Times are sent in whole seconds, so 1500000000123 ms becomes "1500000000".
        builder.addParams("remark", leaveModel.getLeaveReason()).addParams("begin_time", String.valueOf(leaveModel.getStartTime() / 1000)).addParams("end_time", String.valueOf(leaveModel.getEndTime() / 1000)).addParams("mobile", leaveModel.getPhoneNumber()).addParams("auditor_teacher_id", leaveModel.getShenHeRenId()).build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret object) {
                handleSubmitResult(object);
            }

            @Override
            public void onFail(ws_ret ret) {
                ToastUtils.show(reasonEdit, ret.getMsg());
            }

            public void handleSubmitResult(ws_ret ret) {
                ToastUtils.show(reasonEdit, "提交成功");
                // One message is posted on every success. A second follows whose code tells a new
                // request from an edit, and then the screen closes.
                EventBus.getDefault().post(new EventMessage(600003, null));
                if (isNew) {
                    EventBus.getDefault().post(new EventMessage(300001, null));
                } else {
                    EventBus.getDefault().post(new EventMessage(300002, null));
                }
                finish();
            }

            @Override
            public void onAfter() {
                // Hides the loading view opened in menuClick.
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the approver. A cancelled pick leaves the earlier choice in both
        // the model and the label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //选择审核人
                    leaveModel.setShenHeRenId(data.getStringExtra("choosePersonId"));
                    leaveModel.setShenHeRenName(data.getStringExtra("choosePersonName"));
                    approverText.setText(data.getStringExtra("choosePersonName"));
                    break;
            }
        }
    }

    /**
     * Keeps leaveModel's reason equal to the edit text and updates the remaining-count label on
     * each change.
     */
    private class LeaveReasonWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // Over 200 characters, the text is cut to its first 200 and the counter shows 0.
            // Otherwise the counter shows 200 minus the length, so 150 characters leaves 50.
            if (s.length() > 200) {
                ToastUtils.show(reasonEdit, "你输入的请假理由超过了200个字数限制");
                // Changing the Editable here calls afterTextChanged again with exactly 200
                // characters. That call takes the else branch, which ends the recursion.
                s.delete(200, s.length());
                countText.setText(formatCount(0));
            } else {
                countText.setText(formatCount(200 - s.length()));
            }
            // Stored after any trim, so text beyond the 200th character is not kept in the model.
            leaveModel.setLeaveReason(s.toString());
        }
    }

    @Override
    public void backClick(View view) {
        // Sends the title-bar back button through the same confirmation as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The hint differs for new and edited requests. Only the positive button finishes the
        // activity; the superclass back handling is not called.
        String hint = isNew ? "取消本次请假,所有内容将清空" : "取消本次编辑,此次请假内容将不变";
        dialog = ConfirmDialog.create(this).setMessage(hint).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消").build();
        dialog.show();
    }
}

/*
 * Lets the user pick a start time, an end time and a reason for going out, then posts them to the
 * manage/out/add endpoint. setupViews runs once the views are bound and creates the single shared
 * TimePickerView. onTimeClick stores in pickerTarget which field the next selection belongs to,
 * and the picker's listener writes into beginTime or endTime to match. LengthLimitWatcher keeps
 * reason in step with the text box and caps it at 200 characters. menuClick checks all three
 * values before submit, whose callback closes the screen on success and hides the loading
 * indicator in onAfter.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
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
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_out_publish)
public class OutPublishActivity extends BaseActivity {

    @ViewById(R.id.begin_time_lt)
    RelativeLayout beginTimeLayout;
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeView;
    @ViewById(R.id.end_time_tv)
    TextView endTimeView;
    @ViewById(R.id.leave_edit)
    EditText leaveEdit;
    @ViewById(R.id.count_tv)
    TextView countView;

    /**
     * One picker reused for both time fields; it is created in setupTimePicker, so onTimeClick
     * relies on setupViews having run first.
     */
    private TimePickerView timePicker;
    /**
     * Either "start" or "end", set by onTimeClick just before the picker is shown.
     */
    private String pickerTarget;
    private ConfirmDialog exitDialog;
    /**
     * %1$s receives the remaining character count from hintText; for example, after 50 characters
     * are typed it shows 150.
     */
    private String hintFormat = "还可以输入%1$s字";

    /**
     * Epoch milliseconds, where 0 means not chosen yet: validateInput rejects 0, and onTimeClick
     * then opens the picker at the current time.
     */
    private long beginTime = 0;
    private long endTime = 0;
    /**
     * Copy of the text box content, refreshed by LengthLimitWatcher after each edit, so it never
     * holds more than 200 characters.
     */
    private String reason = "";

    @AfterViews
    void setupViews() {
        setTitleText("我要外出");
        setMenuText("提交");
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setupTimePicker();
        // Shows the full allowance of 200 before anything is typed; the watcher keeps the counter
        // current from then on.
        countView.setText(hintText(200));
        leaveEdit.addTextChangedListener(new LengthLimitWatcher());
    }

    private String hintText(int count) {
        return String.format(hintFormat, count);
    }

    /**
     * Makes a new formatter on each call, using the default locale and time zone, with minute
     * precision and no seconds.
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(new Date(time));
    }

    @Click({R.id.end_time_lt, R.id.begin_time_lt})
    void onTimeClick(View view) {
        switch (view.getId()) {
            case R.id.end_time_lt:
                pickerTarget = "end";
                timePicker.setTitle("选择结束时间");
                // Reopens the picker at the end time chosen earlier so the user can adjust it,
                // instead of starting again from now.
                if (endTime != 0) {
                    timePicker.setTime(new Date(endTime));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            case R.id.begin_time_lt:
                // This value has to match the equals check in onTimeSelect, or the selection would
                // land in endTime.
                pickerTarget = "start";
                timePicker.setTitle("选择开始时间");
                if (beginTime != 0) {
                    timePicker.setTime(new Date(beginTime));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            default:
        }
    }


    void setupTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCyclic(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Logger.log("time = " + date.getTime());
                // Only "start" is checked, so any other target, including "end", writes endTime.
                if (pickerTarget.equals("start")) {
                    beginTime = date.getTime();
                    beginTimeView.setText(formatTime(date.getTime()));
                } else {
                    endTime = date.getTime();
                    endTimeView.setText(formatTime(date.getTime()));
                }
            }
        });
    }


    @Override
    public void menuClick(View view) {
        // Submits only when all three values are present; the loading indicator shown here is
        // dismissed by the request callback's onAfter.
        if (validateInput()) {
            showLoading("", "提交中...");
            submit();
        }
    }

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Builds a new dialog on each back press, whether from the system key or the title bar's
        // back text, which routes here through backClick; only the positive button finishes the
        // activity and drops the entered data.
        exitDialog = ConfirmDialog.create(this).setMessage("取消本次外出,编辑后的内容将会清空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消").build();
        exitDialog.show();
    }

    /**
     * Checks in a fixed order and shows a toast for the first missing item only: start time, then
     * end time, then reason.
     */
    private boolean validateInput() {
        if (beginTime == 0L) {
            ToastUtils.show(leaveEdit, "请填写开始时间");
        } else if (endTime == 0L) {
            ToastUtils.show(leaveEdit, "请填写结束时间");
        } else if (TextUtils.isEmpty(reason)) {
            ToastUtils.show(leaveEdit, "请填写外出事由");
        } else {
            return true;
        }
        return false;
    }

    // Times are sent to the server in seconds
    private void submit() {
        // Integer division drops the milliseconds, so 90,500 ms is sent as "90".
        ApiRequest.newRequest(this, "manage/out/add", "manage/out/add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("remark", reason)
                .addParams("begin_time", String.valueOf(beginTime / 1000L))
                .addParams("end_time", String.valueOf(endTime / 1000L))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret obj) {
                        handleSubmitSuccess(obj);
                    }

                    @Override
                    public void onFail(ws_ret resp) {
                        // Shows the server's message and leaves the screen open, so the user can
                        // submit again.
                        ToastUtils.show(leaveEdit, resp.getMsg());
                    }

                    public void handleSubmitSuccess(ws_ret res) {
                        ToastUtils.show(leaveEdit, "提交成功");
                        // Posts two events with fixed codes and no payload on the default bus
                        // before closing, for any subscribers registered there.
                        EventBus.getDefault().post(new EventMessage(600003, null));
                        EventBus.getDefault().post(new EventMessage(400001, null));
                        OutPublishActivity.this.finish();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    /**
     * Enforces the 200-character cap and keeps countView and reason current; only afterTextChanged
     * does any work.
     */
    private class LengthLimitWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 200) {
                // Over the limit: cut the text to its first 200 characters
                ToastUtils.show(leaveEdit, "你输入的外出理由超过了200个字数限制");
                // Deleting from the Editable calls afterTextChanged again. On that pass the text
                // is exactly 200 characters long, so the else branch sets the counter to 0. For
                // example, pasting 230 characters leaves the first 200.
                editable.delete(200, editable.length());
                countView.setText(hintText(0));
            } else {
                countView.setText(hintText(200 - editable.length()));
            }
            // Runs on both branches, so after a cut, reason holds the shortened text.
            reason = editable.toString();
        }
    }

}

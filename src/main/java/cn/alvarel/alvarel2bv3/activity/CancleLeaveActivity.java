/*
 * Lets the user set when an agreed leave really ended and sends that to the server. initViews
 * reads the extras, fills both time rows and prepares a picker whose choice replaces endTime. The
 * end row reopens the picker. menuClick, the top bar's right view, checks the order of the two
 * times, sends the request and, on success, broadcasts 600003 and finishes with RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 销假: ends an agreed leave that has begun. Extras "id" (int, the manage_leave_id) and
 * "begin_time" (long, seconds); the user picks the real end time (now by default) and submits it
 * to manage/leave/cancel. Returns RESULT_OK when the leave is ended.
 */
@EActivity(R.layout.activity_cancle_leave)
public class CancleLeaveActivity extends BaseActivity {

    @ViewById(R.id.end_time_tv)
    TextView endTimeText;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeText;
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;

    /**
     * Read from the "id" extra; 0 when the extra is missing.
     */
    private int leaveId;
    /** Milliseconds. */
    private long beginTime;
    /** Milliseconds. */
    private long endTime;
    private TimePickerView timePicker;

    @AfterViews
    void initView() {
        setTitleText("销假");
        setMenuText("提交");
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leaveId = getIntent().getIntExtra("id", 0);
        // The extra is in seconds and is scaled to milliseconds for Date, e.g. 1500000000 becomes
        // 1500000000000; a missing extra gives 0, the epoch.
        beginTime = getIntent().getLongExtra("begin_time", 0) * 1000;
        // The end time starts as the moment the screen opens, so submitting without picking ends
        // the leave now.
        endTime = System.currentTimeMillis();
        beginTimeText.setText(formatDate(beginTime));
        endTimeText.setText(formatDate(endTime));

        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCyclic(true);
        timePicker.setTitle("选择结束时间");
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                endTime = date.getTime();
                endTimeText.setText(formatDate(endTime));
            }
        });
    }

    @Click(R.id.end_time_lt)
    void onEndTimeClick(View view) {
        // The picker is preset to the current endTime, so reopening it shows the last choice
        // rather than the picker's own default.
        timePicker.setTime(new Date(endTime));
        timePicker.show();
    }

    @Override
    public void menuClick(View view) {
        // Equal times pass. Only an end before the start is refused, and that happens before any
        // dialog or request.
        if (endTime < beginTime) {
            ToastUtils.show(endTimeText, "结束时间不能早于开始时间");
            return;
        }
        showLoading("", "提交中...");
        ApiRequest.post(this, "manage/leave/cancel", "manage/leave/cancel")
                .addHeader("k12av", "1.1")
                .addParams("manage_leave_id", String.valueOf(leaveId))
                .addParams("end_time", String.valueOf(endTime / 1000))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        ToastUtils.show(endTimeText, "销假成功");
                        // 600003 reloads the school-affairs badges, like every publisher's post.
                        EventBus.getDefault().post(new EventMessage(600003, null));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(endTimeText, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Dismisses the dialog shown before the request.
                        hideLoading();
                    }
                });
    }

    private String formatDate(long time) {
        // Uses the default locale and time zone; a new formatter is made on each call.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
    }
}

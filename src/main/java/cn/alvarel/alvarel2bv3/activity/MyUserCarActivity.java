/*
 * Creates or edits a car-use request in a form. setupViews reads an optional parcelable "model"
 * extra; without one a blank model is made and the form counts as new, otherwise the fields are
 * filled from it. The chosen trip type (1, 2 or 3) decides which time rows show, which times
 * validateForm checks and which times submit sends. A shared time picker writes the picked time
 * into the model's go or back time according to timeTarget, and the remark watcher keeps the
 * model's remark in step under a 200-character cap. The menu button validates and posts to the add
 * or edit endpoint, and every way back asks for confirmation first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.MyUseCarModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_use_car_publish)
public class MyUserCarActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    /**
     * Parallel arrays: sheet row i maps to trip type value i + 1, and fillForm reverses this with
     * tripType - 1.
     */
    private final static String[] tripTypes   = {"去程", "返程", "往返程"};
    private final static int[]    tripTypeValues = {1, 2, 3};
    @ViewById(R.id.xingcheng_type_lt)
    RelativeLayout    tripTypeLayout;
    @ViewById(R.id.xingcheng_type_tv)
    TextView          tripTypeText;
    @ViewById(R.id.go_time_tv)
    TextView          goTimeText;
    @ViewById(R.id.back_time_tv)
    TextView          backTimeText;
    @ViewById(R.id.view_one)
    View              separatorView;
    @ViewById(R.id.back_time_lt)
    RelativeLayout    backTimeLayout;
    @ViewById(R.id.go_time_lt)
    RelativeLayout    goTimeLayout;
    @ViewById(R.id.time_lt)
    LinearLayout      timeLayout;
    @ViewById(R.id.use_car_edit)
    EditText          remarkEdit;
    @ViewById(R.id.count_tv)
    TextView          countText;
    @ViewById(R.id.phone_number_edittext)
    EditText          phoneEdit;
    private   TimePickerView timePicker;
    /**
     * Which time the picker's result goes to, "go" or "back"; set in onFieldClick just before the
     * picker is shown.
     */
    private   String         timeTarget;
    /**
     * -1 means no trip type chosen yet; validateForm rejects the form in that state.
     */
    private int              tripType      = -1;
    private String      remainHintFormat = "还可以输入%1$s字";
    private MyUseCarModel useCarModel;
    /**
     * Stays true unless a model came in with the intent; it picks the add or edit endpoint, the
     * success event code and the back-dialog message.
     */
    private boolean       isNew          = true;
    private ConfirmDialog confirmDialog;

    @AfterViews
    void setupViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        setTitleText("我要用车");
        setMenuText("提交");
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A missing extra leaves useCarModel null, which fillForm treats as a new request.
        useCarModel = getIntent().getParcelableExtra("model");
        // The picker must exist before any row click can reach onFieldClick.
        initTimePicker();
        fillForm();
    }

    void fillForm() {
        // Added before the edit path's setText, so loading a stored remark goes through the
        // watcher too: it caps the text and writes it back into the model, and the count set below
        // then reads the capped remark. For a stored 250-character remark the text becomes 200
        // characters and the counter shows 0.
        remarkEdit.addTextChangedListener(new RemarkWatcher());
        if (useCarModel == null) {
            useCarModel = new MyUseCarModel();
            countText.setText(formatRemainCount(200));
        } else {
            isNew = false;
            tripType = useCarModel.getType();
            updateTimeVisibility();
            updateTimeTexts();
            remarkEdit.setText(useCarModel.getRemark());
            phoneEdit.setText(useCarModel.getMobile());
            countText.setText(formatRemainCount(200 - useCarModel.getRemark().length()));
            // Type 2 reads tripTypes[1]; the stored type must be 1 to 3 for this lookup.
            tripTypeText.setText(tripTypes[tripType - 1]);
        }
    }

    /**
     * Type 1 shows only the go row, type 2 only the back row, type 3 both rows plus the separator.
     * Any other value still shows timeLayout but leaves the rows as they were.
     */
    private void updateTimeVisibility() {
        timeLayout.setVisibility(View.VISIBLE);
        switch (tripType) {
            case 1:
                goTimeLayout.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.GONE);
                backTimeLayout.setVisibility(View.GONE);

                break;
            case 2:
                goTimeLayout.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                backTimeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                goTimeLayout.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                backTimeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills only the rows the trip type shows, each from the model's stored millisecond time.
     */
    private void updateTimeTexts() {
        switch (tripType) {
            case 1:
                goTimeText.setText(formatTime(useCarModel.getGoTime()));
                break;
            case 2:
                backTimeText.setText(formatTime(useCarModel.getBackTime()));
                break;
            case 3:
                goTimeText.setText(formatTime(useCarModel.getGoTime()));
                backTimeText.setText(formatTime(useCarModel.getBackTime()));
                break;
        }
    }

    @Override
    public void menuClick(View v) {
        // Loading is shown only after validation passes; the request callback's onAfter hides it.
        if (validateForm()) {
            showLoading("", "提交中...");
            submit();
        }
    }

    private String formatRemainCount(int count) {
        return String.format(remainHintFormat, count);
    }

    /**
     * Formats epoch milliseconds as year.month.day hour:minute in the device's default time zone.
     */
    private String formatTime(long time) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
    }

    @Click({R.id.xingcheng_type_lt, R.id.go_time_lt, R.id.back_time_lt})
    void onFieldClick(View v) {
        switch (v.getId()) {
            case R.id.xingcheng_type_lt:
                showTripTypeSheet();
                break;
            case R.id.go_time_lt:
                timeTarget = "go";
                timePicker.setTitle("选择去程时间");
                // A stored time of 0 means none chosen yet, so the picker opens at the current
                // time instead.
                if (useCarModel.getGoTime() == 0) {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                } else {
                    timePicker.setTime(new Date(useCarModel.getGoTime()));
                }

                timePicker.show();
                break;
            case R.id.back_time_lt:
                timeTarget = "back";
                timePicker.setTitle("选择返程时间");
                if (useCarModel.getBackTime() == 0) {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                } else {
                    timePicker.setTime(new Date(useCarModel.getBackTime()));
                }
                timePicker.show();
                break;
        }
    }

    void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCyclic(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Logger.log("time = " + date.getTime());
                // Any target other than "go" is treated as the back time.
                if (timeTarget.equals("go")) {
                    useCarModel.setGoTime(date.getTime());
                    goTimeText.setText(formatTime(date.getTime()));
                } else {
                    useCarModel.setBackTime(date.getTime());
                    backTimeText.setText(formatTime(date.getTime()));
                }
            }
        });
    }

    private void showTripTypeSheet() {
        ActionSheet.create(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .addItems(tripTypes)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onSheetDismiss(ActionSheet actionSheet, boolean byCancelButton) {
    }

    @Override
    public void onSheetItemSelected(ActionSheet actionSheet, int index) {
        // index follows the order given to addItems, so it indexes both arrays directly.
        tripType = tripTypeValues[index];
        // Switching type keeps times picked earlier in the model; for example, going from round
        // trip to type 1 leaves the back time set, but validateForm and submit only use the go
        // time for type 1.
        tripTypeText.setText(tripTypes[index]);
        updateTimeVisibility();
    }

    private boolean validateForm() {
        // The phone has no watcher, unlike the remark, so its text is copied into the model here
        // before it is checked.
        useCarModel.setMobile(phoneEdit.getText().toString());
        if (tripType == -1) {
            ToastUtils.show(remarkEdit, "请选择行程类型");
            return false;
        }

        // Checks run in order and stop at the first failure, each with its own toast. Types 1 and
        // 2 need their time set and not earlier than now; type 3 needs both times and only fails
        // when the back time is before the go time, so equal times pass.
        switch (tripType) {
            case 1:// 去程
                if (useCarModel.getGoTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择去程时间");
                    return false;
                }

                if (useCarModel.getGoTime() < System.currentTimeMillis()) {
                    ToastUtils.show(remarkEdit, "去程时间必须大于当前时间");
                    return false;
                }

                break;
            case 2:// 返程
                if (useCarModel.getBackTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择返程时间");
                    return false;
                }

                if (useCarModel.getBackTime() < System.currentTimeMillis()) {
                    ToastUtils.show(remarkEdit, "返程时间必须大于当前时间");
                    return false;
                }
                break;
            case 3:// 往返程
                if (useCarModel.getGoTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择去程时间");
                    return false;
                }
                if (useCarModel.getBackTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择返程时间");
                    return false;
                }

                if (useCarModel.getBackTime() < useCarModel.getGoTime()) {
                    ToastUtils.show(remarkEdit, "返程时间必须大于去程时间");
                    return false;
                }
                break;
        }

        // The remark is read from the model, which the watcher updates on every edit.
        if (TextUtils.isEmpty(useCarModel.getRemark())) {
            ToastUtils.show(remarkEdit, "请输入用车描述");
            return false;
        }

        if (TextUtils.isEmpty(useCarModel.getMobile())) {
            ToastUtils.show(remarkEdit, "请输入联系方式");
            return false;
        }

        if (!Utils.isValidPhone(useCarModel.getMobile())) {
            ToastUtils.show(remarkEdit, "请填写正确的手机号");
            return false;
        }

        return true;
    }

    private void submit() {
        OkHttpRequest.Builder requestBuilder;
        // Edit requests go to a different path and carry the record's id; all other parameters are
        // the same.
        if (isNew) {
            requestBuilder = ApiRequest.createRequest(MyUserCarActivity.this, "manage/car/add", "manage/car/add");
        } else {
            requestBuilder = ApiRequest.createRequest(MyUserCarActivity.this, "manage/car/edit", "manage/car/edit");
            requestBuilder.addParams("manage_car_id", useCarModel.getId());
        }
        requestBuilder.addHeader("k12av", "1.1");
        requestBuilder.addParams("remark", useCarModel.getRemark());
        requestBuilder.addParams("type", String.valueOf(tripType));
        requestBuilder.addParams("mobile", useCarModel.getMobile());
        switch (tripType) {
            case 1:
                // Times are sent in whole seconds: integer division drops the milliseconds, so
                // 1,234,567 ms becomes "1234".
                requestBuilder.addParams("go_time", String.valueOf(useCarModel.getGoTime() / 1000));
                break;
            case 2:
                requestBuilder.addParams("return_time", String.valueOf(useCarModel.getBackTime() / 1000));
                break;
            case 3:
                requestBuilder.addParams("go_time", String.valueOf(useCarModel.getGoTime() / 1000));
                requestBuilder.addParams("return_time", String.valueOf(useCarModel.getBackTime() / 1000));
                break;
        }


        requestBuilder.build().execute(new NormalCallBack<ws_ret>() {

            @Override
            public void onSuccess(ws_ret response) {
                ws_ret result = response;
                handleSuccess(result);
            }

            @Override
            public void onAfter() {
                // Hides the loading shown in menuClick.
                MyUserCarActivity.this.hideLoading();
            }

            @Override
            public void onFail(ws_ret reponse) {
                ToastUtils.show(remarkEdit, reponse.getMsg());
            }

            // Posts event 600003 on every success, then 600001 for a new request or 600002 for an
            // edit, and closes the form.
            public void handleSuccess(ws_ret reponse) {
                ToastUtils.show(remarkEdit, "提交成功");
                EventBus.getDefault().post(new EventMessage(600003, null));
                if (isNew) {
                    EventBus.getDefault().post(new EventMessage(600001, null));
                } else {
                    EventBus.getDefault().post(new EventMessage(600002, null));
                }
                finish();
            }
        });

    }

    @Override
    public void backClick(View v) {
        // The title's back text goes through the same confirmation as the Back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through the dialog's
        // positive button; the message differs for new and edited requests.
        String message;
        if (isNew) {
            message = "取消本次用车,所有内容将清空";
        } else {
            message = "取消本次编辑,此次用车内容将不变";
        }
        confirmDialog = ConfirmDialog.create(this).setMessage(message).setPositiveButton("确定", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消").build();
        confirmDialog.show();
    }

    private class RemarkWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // On overflow the text is cut to its first 200 characters and the counter is pinned
            // at 0.
            if (s.length() > 200) {
                ToastUtils.show(remarkEdit, "你输入的用车描述超过了200个字数限制");
                // Deleting inside afterTextChanged fires the watcher again; that pass sees exactly
                // 200 characters, so the count stays 0 and the trimmed text is stored. A paste
                // reaching 205 characters keeps the first 200.
                s.delete(200, s.length());
                countText.setText(formatRemainCount(0));
            } else {
                countText.setText(formatRemainCount(200 - s.length()));
            }
            // Runs for every change, so the model's remark always matches the capped text.
            useCarModel.setRemark(s.toString());
        }
    }
}

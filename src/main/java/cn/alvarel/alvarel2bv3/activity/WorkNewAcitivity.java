/*
 * Collects a new homework's title, content, target class and marking mode, then posts it.
 * initViews reads the teaching menu from the intent and shows the default mode. Tapping the target
 * row opens ReleaseObjActivity for a result, which onActivityResult stores as objectName, classId
 * and courseId; tapping the mode row opens an action sheet that sets mode. menuClick checks title,
 * content and classId in that order, posts, and finishes once the post succeeds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 新作业 (the teaching tab's top menu): title, content, the class it goes to (chosen in
 * ReleaseObjActivity from the 作业 entries of the teaching menu passed in "model") and how it is
 * marked (分数 mode 1, 等级 mode 2, as WorkDetailActivity shows them). "发布" posts homework/add.
 */
@EActivity(R.layout.activity_work_new)
public class WorkNewAcitivity extends BaseActivity {

    @ViewById(R.id.work_new_title_et)
    EditText titleEdit;
    @ViewById(R.id.work_new_content_et)
    EditText contentEdit;
    @ViewById(R.id.work_new_obj_tv)
    TextView objectView;
    @ViewById(R.id.work_new_mode_tv)
    TextView modeView;

    /**
     * Matched in onActivityResult to tell ReleaseObjActivity's answer apart from other results.
     */
    private static final int REQUEST_OBJECT = 1;
    /** ReleaseObjActivity lists the items of this menu entry. */
    private static final int WORK_MENU_INDEX = 4;
    /**
     * Index i here is mode i + 1, so "分数" at index 0 is mode 1 and "等级" at index 1 is mode 2;
     * reordering the array changes what is sent.
     */
    private static final String[] MODE_NAMES = {"分数", "等级"};

    private TeaMenuModel menuModel;
    /**
     * Sent back to ReleaseObjActivity under "position" so it can show the previous choice.
     */
    private String objectName = "";
    /**
     * Stays null until a result with a name arrives, and menuClick will not post while it is
     * empty.
     */
    private String classId;
    private String courseId;
    /**
     * Starts at 1, so initViews shows MODE_NAMES[0] until the sheet changes it.
     */
    private int mode = 1;

    @AfterViews
    void initViews() {
        setTitleText("新作业");
        setMenuText("发布");
        // Null when the extra is absent; chooseObject checks for this before using it.
        menuModel = (TeaMenuModel) getIntent().getSerializableExtra("model");
        modeView.setText(MODE_NAMES[mode - 1]);
    }

    @Click({R.id.work_new_obj_lt, R.id.work_new_mode_lt})
    void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.work_new_obj_lt:
                chooseObject();
                break;
            case R.id.work_new_mode_lt:
                chooseMode();
                break;
        }
    }

    /** ReleaseObjActivity needs the menu with its 作业 entry and the name chosen before ("" for none). */
    private void chooseObject() {
        // A menu needs at least WORK_MENU_INDEX + 1 entries and an item list at that index: a menu
        // of 4 entries fails because 4 <= 4, and only a message is shown.
        if (menuModel == null || menuModel.getMenu() == null || menuModel.getMenu().size() <= WORK_MENU_INDEX
                || menuModel.getMenu().get(WORK_MENU_INDEX).getItem_list() == null) {
            showMessage(objectView, "暂无可发布的班级");
            return;
        }
        Intent intent = new Intent(this, ReleaseObjActivity_.class);
        intent.putExtra("model", menuModel);
        intent.putExtra("position", objectName);
        startActivityForResult(intent, REQUEST_OBJECT);
    }

    private void chooseMode() {
        ActionSheet.create(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .addItems(MODE_NAMES)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onSheetItemSelected(ActionSheet actionSheet, int index) {
                        // Picking the second item gives index 1, so mode becomes 2 and the label
                        // "等级"; dismissing or cancelling leaves both unchanged, since
                        // onSheetDismiss does nothing.
                        mode = index + 1;
                        modeView.setText(MODE_NAMES[index]);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With nothing chosen ReleaseObjActivity still answers RESULT_OK, without extras.
        if (requestCode == REQUEST_OBJECT && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("name") != null) {
            // The class and course ids come from the same result as the name; only a non-null name
            // lets the three fields and the label change.
            objectName = data.getStringExtra("name");
            classId = data.getStringExtra("class_id");
            courseId = data.getStringExtra("course_id");
            objectView.setText(objectName);
        }
    }

    @Override
    public void menuClick(View view) {
        // Both values are trimmed first, so text made only of spaces counts as empty.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showMessage(titleEdit, "作业标题不能为空");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showMessage(contentEdit, "作业内容不能为空");
            return;
        }
        if (TextUtils.isEmpty(classId)) {
            showMessage(objectView, "请选择发布对象");
            return;
        }
        showLoading("发布中...");
        // mode is sent as the string "1" or "2".
        ApiRequest.post(this, "/mockjsdata/", "homework/add")
                .with(this)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("title", title)
                .addParams("content", content)
                .addParams("mode", String.valueOf(mode))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        // No result is set before finish, so the caller receives only the activity
                        // closing.
                        hideLoading();
                        showMessage(titleEdit, "发布成功");
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        // On failure the screen stays open with the entered text, so the user can
                        // send again.
                        showMessage(titleEdit, ret.getMsg());
                    }
                });
    }
}

/*
 * Lets the user annotate the image named by the "URL" extra with pen, text and rectangle tools on
 * a zoomable canvas, then saves the result as a JPEG. onToolClick switches the canvas tool and
 * records it in currentMode, while highlightTool and unhighlightTool keep the toolbar in step
 * through previousMode. Text entry is a handshake: the canvas calls onTextInputRequested, and the
 * input box then streams its text to the canvas through InputWatcher until finishTextInput ends
 * it. Saving returns the file path with result code 2; leaving with no changes, or after
 * confirming discard, just goes back.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.AppStorage;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_pizhu)
public class LianxiPiZhuActivity extends BaseActivity implements
        PinchZoomCanvasView.OnKeyboardListener {

    @ViewById(R.id.canvas_view)
    PinchZoomCanvasView canvasView;

    @ViewById(R.id.canvas_layout)
    RelativeLayout canvasLayout;

    @ViewById(R.id.text_pen)
    TextView penTextView;

    @ViewById(R.id.text_text)
    TextView textTextView;

    @ViewById(R.id.text_rectangle)
    TextView rectangleTextView;

    @ViewById(R.id.text_move)
    TextView moveTextView;

    @ViewById(R.id.text_undo)
    TextView undoTextView;

    @ViewById(R.id.text_reset)
    TextView resetTextView;

    @ViewById(R.id.icon_pen)
    IconTextView penIcon;

    @ViewById(R.id.icon_text)
    IconTextView textIcon;

    @ViewById(R.id.icon_rectangle)
    IconTextView rectangleIcon;

    @ViewById(R.id.icon_move)
    IconTextView moveIcon;

    @ViewById(R.id.icon_undo)
    IconTextView undoIcon;

    @ViewById(R.id.icon_reset)
    IconTextView resetIcon;

    @ViewById(R.id.input)
    EditText inputEditText;

    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;

    @ViewById(R.id.confirm)
    TextView confirmButton;

    @ViewById(R.id.edit_layout)
    LinearLayout editLayout;

    @ViewById(R.id.text_layout)
    LinearLayout textLayout;

    // 当前模式
    private int currentMode = 3;
    // 上次选择的模式
    private int previousMode = 3;

    private InputMethodManager inputMethodManager;

    /**
     * A single instance, so finishTextInput removes exactly the listener that onTextInputRequested
     * added.
     */
    private InputWatcher textWatcher;

    @AfterViews
    void initViews() {

        String path = getIntent().getStringExtra("URL");
        int requestCode = getIntent().getIntExtra("REQUEST_CODE", -1);

        if (!TextUtils.isEmpty(path)) {
            canvasView.setImageUri(path);
        }

        // Any request code other than 111, including the -1 default when none is passed, hides the
        // text tool.
        if (requestCode != 111) {
            textLayout.setVisibility(View.GONE);
        }

        // With both modes starting at 3, the move tool is highlighted and nothing is
        // unhighlighted.
        highlightTool(currentMode);

        canvasView.setOnKeyBoardListener(this);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        textWatcher = new InputWatcher();
    }

    /**
     * Tool indices in currentMode: 0 pen, 1 text, 2 rectangle, 3 move, 4 undo, 5 reset. Undo and
     * reset set 4 or 5 but never call highlightTool, so previousMode keeps pointing at the last
     * drawing tool.
     */
    @Click({ R.id.confirm, R.id.cancel, R.id.finish, R.id.pen_layout,
            R.id.text_layout, R.id.rectangle_layout, R.id.move_layout,
            R.id.icon_undo, R.id.icon_reset })
    void onToolClick(View view) {
        switch (view.getId()) {
        case R.id.confirm:
            finishTextInput();
            break;
        case R.id.cancel:
            // A modified canvas gets a confirm dialog before leaving; an untouched one leaves at
            // once.
            if (canvasView.isModified()) {
                ConfirmDialog
                        .create(this)
                        .setMessage(R.string.piyue_back_hint)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                onBackPressed();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel)).build()
                        .show();
            } else {
                onBackPressed();
            }
            break;
        case R.id.finish:
            canvasView.setInteractionMode(1);
            if (canvasView.isModified()) {
                showLoading("正在保存图片...");
                try {
                    String path = saveCanvasImage();
                    Intent intent = new Intent();
                    intent.putExtra("path", "file://" + path);
                    setResult(2, intent);
                    hideLoading();
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage(canvasView, "保存图片失败");
                    hideLoading();
                }
            } else {
                //当前没有任何被改动
                onBackPressed();
            }
            break;
        case R.id.pen_layout:
            currentMode = 0;
            canvasView.setPenMode(4);
            highlightTool(currentMode);
            break;
        case R.id.text_layout:
            currentMode = 1;
            // Choosing text while previousMode is already 1 does nothing, so the hint toast is not
            // repeated. This also holds right after undo or reset, since those leave previousMode
            // unchanged.
            if (previousMode != currentMode) {
                canvasView.setPenMode(6);
                Toast toast = Toast.makeText(getApplicationContext(),
                        "请点击输入的位置", Toast.LENGTH_LONG);
                toast.show();
                highlightTool(currentMode);
            }
            break;
        case R.id.rectangle_layout:
            currentMode = 2;
            canvasView.setPenMode(5);
            highlightTool(currentMode);
            break;
        case R.id.move_layout:
            currentMode = 3;
            canvasView.setInteractionMode(1);
            highlightTool(currentMode);
            break;
        case R.id.icon_undo:
            currentMode = 4;
            canvasView.undo();
            break;
        case R.id.icon_reset:
            currentMode = 5;
            showResetDialog();
            break;
        default:
            break;
        }
    }

    // 将画布图像保存到新建的图片文件
    private String saveCanvasImage() throws IOException {
        // The name has one-second resolution, so two saves within the same second write to the
        // same file, which FileOutputStream replaces.
        String fileName = null;
        // 生成图片名字（使用时间区分）
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = dateFormat.format(new Date());
        fileName = "PIZHU_" + time;

        // 获得存储目录
        File sdCardDir = AppStorage.getInstance().getImageDir();

        // mkdir creates only the last directory level, so a missing parent makes it fail and the
        // save ends with IOException.
        if (!sdCardDir.exists()) {
            // 若不存在该路径，新建目录
            if (!sdCardDir.mkdir()) {
                // 若创建失败，抛出异常
                throw new IOException();
            }
        }
        // 在该路路径中建立图片文件
        File bitmapFile = new File(sdCardDir, fileName + ".jpg");
        FileOutputStream out = new FileOutputStream(bitmapFile);
        // Quality 100 is the highest JPEG setting; the whole bitmap is written before flush and
        // close.
        canvasView.getCanvasBitmap().compress(Bitmap.CompressFormat.JPEG, 100,
                out);
        out.flush();
        out.close();

        // Built from the directory plus the same name given to bitmapFile, so it points at the
        // file just written.
        return sdCardDir + "/" + fileName + ".jpg";
    }

    // 显示重置弹出框
    private void showResetDialog() {
        ConfirmDialog
                .create(this)
                .setTitle(R.string.piyue_reset_title)
                .setMessage(R.string.piyue_reset_hint)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive button; cancel leaves the canvas as it is.
                        canvasView.reset();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel)).build().show();
    }

    // 结束文本输入
    private void finishTextInput() {
        // The watcher is removed before the text is cleared, so setText("") does not push an empty
        // string to the canvas through updateText.
        inputEditText.removeTextChangedListener(textWatcher);
        inputEditText.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        // Turns the canvas flag back on that onTextInputRequested turned off, and restores the
        // toolbar in place of the input row.
        canvasView.setTextExpectTouch(true);
    }

    // 高亮工具选项
    private void highlightTool(int mode) {
        // Reddens the chosen tool, then greys the old one only when it differs. Example: going
        // from move (3) to pen (0) reddens pen, greys move and sets previousMode to 0. Modes 4 and
        // 5 match no case, but they never reach this method.
        switch (mode) {
        case 0:
            penIcon.setBackgroundResource(R.drawable.circle_red);
            penTextView.setTextColor(getResources().getColor(R.color.red1));
            break;
        case 1:
            textIcon.setBackgroundResource(R.drawable.circle_red);
            textTextView.setTextColor(getResources().getColor(R.color.red1));
            break;
        case 2:
            rectangleIcon.setBackgroundResource(R.drawable.circle_red);
            rectangleTextView
                    .setTextColor(getResources().getColor(R.color.red1));
            break;
        case 3:
            moveIcon.setBackgroundResource(R.drawable.circle_red);
            moveTextView.setTextColor(getResources().getColor(R.color.red1));
            break;
        }
        if (previousMode != currentMode) {
            unhighlightTool(previousMode);
        }
    }

    // 撤销高亮工具选项
    private void unhighlightTool(int mode) {
        switch (mode) {
        case 0:
            penIcon.setBackgroundResource(R.drawable.circle_gray);
            penTextView.setTextColor(getResources().getColor(R.color.text_color));
            break;
        case 1:
            textIcon.setBackgroundResource(R.drawable.circle_gray);
            textTextView.setTextColor(getResources().getColor(R.color.text_color));
            break;
        case 2:
            rectangleIcon.setBackgroundResource(R.drawable.circle_gray);
            rectangleTextView
                    .setTextColor(getResources().getColor(R.color.text_color));
            break;
        case 3:
            moveIcon.setBackgroundResource(R.drawable.circle_gray);
            moveTextView.setTextColor(getResources().getColor(R.color.text_color));
            break;
        }
        // Records the new tool as previous once the old one is greyed; when the modes were equal
        // this line is not reached, and previousMode already holds the value.
        previousMode = currentMode;
    }

    // canvas回调接口，输入框获得焦点，弹出键盘
    @Override
    public void onTextInputRequested(float x, float y) {
        // The touch coordinates are not used here. It shows and focuses the input row, opens the
        // keyboard, attaches the watcher, hides the toolbar, and clears the canvas flag until
        // finishTextInput sets it again.
        editLayout.setVisibility(View.VISIBLE);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        inputMethodManager.showSoftInput(inputEditText, 0);
        inputEditText.addTextChangedListener(textWatcher);
        bottomLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(false);
    }

    // 监听输入框文本变化
    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Sends the full current text on every change, not just the changed span, so updateText
         * receives the whole string each time.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 文本变化时，canvas传递改变
            canvasView.updateText(s.toString());
        }
    }
}

/*
 * Builds a vote editor from rows of option inputs in optionsLayout, kept in step with optionEdits,
 * plus a maximum-choices count shown in maxText. initViews fills rows from the incoming vote and
 * pads them to MIN_OPTIONS. The add button appends empty rows, and each row's delete removes it
 * while more than MIN_OPTIONS remain, lowering maxCount if needed. The max text opens a picker
 * bounded by the current row count, and menuClick collects the non-blank texts and returns them
 * with a clamped maximum.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Edits the vote of a notice: its options (at least two) and how many of them one may choose.
 * Reads the current vote from "entity" (a VoteEntity) and returns RESULT_OK with the edited one
 * under "entity".
 */
@EActivity(R.layout.activity_vote)
public class VoteActivity extends BaseActivity {

    /**
     * Floor on both the rows on screen and the filled options that menuClick accepts.
     */
    private static final int MIN_OPTIONS = 2;

    @ViewById(R.id.vote_options_layout)
    LinearLayout optionsLayout;
    @ViewById(R.id.vote_max)
    TextView maxText;

    /** The option inputs, in the order shown. */
    private final List<EditText> optionEdits = new ArrayList<>();
    /**
     * Starts at 1 and is replaced only by a positive incoming value, a picker choice or a clamp
     * after a delete.
     */
    private int maxCount = 1;

    @AfterViews
    void initViews() {
        setTitleText("投票");
        setMenuText("完成");
        JiaXiaoPublishModel.VoteEntity entity = (JiaXiaoPublishModel.VoteEntity) getIntent().getSerializableExtra("entity");
        // Rows are added in the incoming order, blank contents included; a null entity or list
        // leaves only the padded empty rows.
        if (entity != null && entity.getmVoteContents() != null) {
            for (JiaXiaoPublishModel.VoteEntity.VoteContentEntity content : entity.getmVoteContents()) {
                addOption(content.getContent());
            }
            // A zero or negative stored maximum keeps the default of 1; a value above the option
            // count is kept here and clamped in menuClick.
            if (entity.getmMaxCount() > 0) {
                maxCount = entity.getmMaxCount();
            }
        }
        // For example, one incoming option gives one filled row plus one empty row.
        while (optionEdits.size() < MIN_OPTIONS) {
            addOption("");
        }
        showMaxCount();
    }

    @Click({R.id.vote_add, R.id.vote_max})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.vote_add:
                addOption("");
                break;
            case R.id.vote_max:
                chooseMaxCount();
                break;
            default:
                break;
        }
    }

    /** An option row (item_vote_option); its delete leaves at least two rows. */
    private void addOption(String text) {
        // Inflated with attachToRoot false so the row is added explicitly, right after its input
        // is registered in optionEdits.
        final View row = LayoutInflater.from(this).inflate(R.layout.item_vote_option, optionsLayout, false);
        final EditText edit = (EditText) row.findViewById(R.id.vote_option_et);
        TextView delete = (TextView) row.findViewById(R.id.vote_option_delete);
        edit.setText(text);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked against the row count, not the filled rows, so two rows always remain
                // even if both are blank.
                if (optionEdits.size() <= MIN_OPTIONS) {
                    showMessage(optionsLayout, "至少需要两个选项");
                    return;
                }
                // The input and its row are removed together, keeping optionEdits and
                // optionsLayout the same size and order.
                optionEdits.remove(edit);
                optionsLayout.removeView(row);
                // For example, four rows with maxCount 4: deleting one leaves three rows and
                // maxCount 3.
                if (maxCount > optionEdits.size()) {
                    maxCount = optionEdits.size();
                    showMaxCount();
                }
            }
        });
        optionEdits.add(edit);
        optionsLayout.addView(row);
    }

    /** Picks 1 to the number of options. */
    private void chooseMaxCount() {
        // One choice per current row: with three rows the items are 1, 2 and 3, and tapping index
        // 1 sets maxCount to 2.
        final String[] choices = new String[optionEdits.size()];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle("最多可选")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        maxCount = which + 1;
                        showMaxCount();
                    }
                })
                .show();
    }

    private void showMaxCount() {
        maxText.setText("最多选" + maxCount + "项");
    }

    /** 完成: the filled options (at least two) and the maximum, within 1 to their number. */
    @Override
    public void menuClick(View view) {
        JiaXiaoPublishModel.VoteEntity entity = new JiaXiaoPublishModel.VoteEntity();
        for (EditText edit : optionEdits) {
            String text = edit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                JiaXiaoPublishModel.VoteEntity.VoteContentEntity content = new JiaXiaoPublishModel.VoteEntity.VoteContentEntity();
                content.setContent(text);
                entity.getmVoteContents().add(content);
            }
        }
        // Blank or whitespace-only rows were skipped above, so this counts filled options only; on
        // failure the screen stays open with a message.
        if (entity.getmVoteContents().size() < MIN_OPTIONS) {
            showMessage(optionsLayout, "请至少填写两个选项");
            return;
        }
        // For example, five rows with two blank give three options; a maxCount of 4 becomes 3, and
        // the outer max keeps the result at least 1.
        entity.setmMaxCount(Math.max(1, Math.min(maxCount, entity.getmVoteContents().size())));
        Intent intent = new Intent();
        intent.putExtra("entity", entity);
        setResult(RESULT_OK, intent);
        finish();
    }
}

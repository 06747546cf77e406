/*
 * Shows a list of teachers to tick, taken from the "bundle" extra (teacherList, checkNum, type),
 * and hands the selection on. Once views are bound, init reads the bundle and sets the select-all
 * icon. setupList then normalises first letters, sorts with PinyinComparator, attaches the adapter
 * and binds the row, select-all, side bar and scroll listeners. checkedCount, allChecked and each
 * entity's checked flag are shared state that the row listener and the select-all button keep in
 * step. The finish button checks the count and either returns the selection (type 1) or opens
 * TeacherIsSelectActivity. The group row opens group selection, whose result, under request code
 * 2, replaces the list.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.TeacherSelectAdapter;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel.TeacherEntity;
import cn.alvarel.alvarel2bv3.utils.PinyinComparator;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 老师选择
 */
@EActivity(R.layout.activity_teacher_select)
public class TeacherSelectActivity extends BaseActivity {

    /**
     * 选择老师列表
     */
    private List<TeacherEntity> teachers = new ArrayList<>();

    /**
     * Created on the first setupList call and reused afterwards, since it wraps the same teachers
     * list object.
     */
    private TeacherSelectAdapter teacherAdapter;

    /**
     * Built in init and used to sort teachers before the adapter shows them.
     */
    private PinyinComparator sortComparator;

    /**
     * Starts from the caller's checkNum, moves by one per row toggle and is reset to 0 or
     * teachers.size() by select-all.
     */
    private int checkedCount = 0;

    /**
     * The firstVisibleItem seen by the previous onScroll; -1 forces the first scroll event to
     * reset the floating header.
     */
    private int lastScrollPosition = -1;

    /**
     * Mirrors the select-all icon; the select-all click toggles on this flag rather than on the
     * entities' own flags.
     */
    private boolean allChecked = true;

    /**
     * Filled with checkedCount passed as a String, so its placeholder must accept a string
     * argument.
     */
    private String selectCountFormat;

    /**
     * 1 returns the selection to the caller without the 100-person cap; any other value applies
     * the cap and opens the confirmation screen.
     */
    private int type;
    @ViewById(R.id.teacher_select_topbar)
    RelativeLayout topbarLayout;

    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;

    @ViewById(R.id.topbar_center_title)
    TextView titleText;

    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;

    @ViewById(R.id.teacher_select_group_lt)
    RelativeLayout groupLayout;

    @ViewById(R.id.country_lvcountry)
    ListView teacherListView;

    @ViewById(R.id.sidrbar)
    SideBar sideBar;

    @ViewById(R.id.dialog)
    TextView dialogText;

    @ViewById(R.id.top_layout)
    LinearLayout topLayout;

    @ViewById(R.id.top_char)
    TextView topCharText;

    @ViewById(R.id.all_select_btn)
    ImageButton selectAllButton;

    @ViewById(R.id.is_selected_textview)
    TextView selectedCountText;

    /**
     * Empty until the group screen returns; passed forward on each group click and replaced from
     * its result.
     */
    private List<TeacherModel.TeacherEntity.GroupEntity> groups = new ArrayList<>();

    @AfterViews
    void init() {
        selectCountFormat = getResources().getString(R.string.select_number);
        topbarLayout.setBackgroundResource(R.color.white);
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextColor(getResources().getColor(R.color.red1));

        titleText.setText(R.string.select_object);
        titleText.setTextColor(getResources().getColor(R.color.font_color));

        rightIcon.setText(R.string.finish);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));

        // Precondition: the intent must carry a "bundle" extra with a "teacherList" list; either
        // one missing throws here or on addAll.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        checkedCount = bundle.getInt("checkNum", 0);
        teachers.addAll((ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList"));
        type = bundle.getInt("type", 0);
        // Select-all starts checked only when checkNum equals the list size: 5 of 5 gives checked,
        // 3 of 5 unchecked, and an empty list with checkNum 0 also counts as all checked.
        if(checkedCount != teachers.size()){
            allChecked = false;
        }else{
            allChecked = true;
        }
        if (allChecked) {
            selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
        }

        // Hidden by default; only setupList reveals it, so an empty list leaves it hidden.
        sideBar.setVisibility(View.GONE);
        sortComparator = new PinyinComparator();
        sideBar.setTextView(dialogText);
        if (teachers != null && teachers.size() > 0){
            setupList();
        }
    }

    /**
     * Safe to call again after a group result: letters are normalised before sorting so the sort
     * sees the final values, and the existing adapter is only notified.
     */
    private void setupList() {
        if(teachers.size() > 0){
            sideBar.setVisibility(View.VISIBLE);
            assignFirstLetters();
            Collections.sort(teachers, sortComparator);
            selectedCountText.setText(String.format(selectCountFormat, String.valueOf(checkedCount)));
            if (teacherAdapter == null) {
                teacherAdapter = new TeacherSelectAdapter(this, teachers);
                teacherListView.setAdapter(teacherAdapter);
            } else {
                teacherAdapter.notifyDataSetChanged();
            }
            // The listener is set again on each call; position indexes into teachers, the same
            // sorted list the adapter displays.
            teacherAdapter.setOnCheckChangeListener(new TeacherSelectAdapter.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(boolean isChecked, int position) {
                    if (isChecked) {
                        checkedCount++;
                        teachers.get(position).setIsChecked(true);
                        // Scans every entity after each tick; the icon is set to checked only when
                        // none are left unchecked, and otherwise stays unchecked because any
                        // uncheck already set it so.
                        boolean isAllCheck = true;
                        for (TeacherEntity entity : teachers) {
                            if (!entity.isChecked()) {
                                isAllCheck = false;
                            }
                        }
                        if (isAllCheck) {
                            selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
                            allChecked = true;
                        } else {
                            allChecked = false;
                        }
                    } else {
                        // Any single uncheck breaks "all checked", so the flag and icon are
                        // cleared without a scan.
                        checkedCount--;
                        teachers.get(position).setIsChecked(false);
                        allChecked = false;
                        selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }
                    // Redraws rows so checkbox states match the entity flags just changed.
                    teacherAdapter.notifyDataSetChanged();
                    selectedCountText.setText(String.format(selectCountFormat, String.valueOf(checkedCount)));
                }
            });
        }else{
            topLayout.setVisibility(View.GONE);
        }
        bindListeners();
    }

    /**
     * An empty or null first letter becomes "#"; otherwise only its first character is kept,
     * upper-cased in the default locale, e.g. "zhang" becomes "Z".
     */
    private void assignFirstLetters() {
        for (TeacherEntity teacherEntity : teachers) {
            if (TextUtils.isEmpty(teacherEntity.getFirst_letter())) {
                teacherEntity.setFirst_letter("#");
            } else {
                teacherEntity.setFirst_letter(teacherEntity.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    /**
     * Called from every setupList run, so each call replaces the previous listeners instead of
     * stacking them.
     */
    private void bindListeners() {
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling sets every entity and checkedCount together, so the count always equals
                // the number of checked entries after a select-all click.
                if (allChecked) {
                    allChecked = false;
                    selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    checkedCount = 0;
                    for (TeacherEntity teacherEntity : teachers) {
                        teacherEntity.setIsChecked(false);
                    }
                } else {
                    allChecked = true;
                    selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
                    checkedCount = teachers.size();
                    for (TeacherEntity teacherEntity : teachers) {
                        teacherEntity.setIsChecked(true);
                    }
                }
                selectedCountText.setText(String.format(selectCountFormat, String.valueOf(checkedCount)));
                if (teacherAdapter != null) {
                    teacherAdapter.notifyDataSetChanged();
                }

            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = teacherAdapter.getPositionForSection(s.charAt(0));
                // -1 means no entry starts with the touched letter, so the list is not moved.
                if (position != -1) {
                    teacherListView.setSelection(position);
                }
            }
        });

        teacherListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section is a character code, cast back to char for the header text; -1 hides
                // the header for this scroll event.
                final int section = teacherAdapter.getSectionForPosition(firstVisibleItem);
                if(section == -1){
                    topLayout.setVisibility(View.GONE);
                    return;
                }
                // Looks up the first row of the section whose code is one higher, e.g. 'A' (65)
                // looks up 'B' (66).
                final int nextSectionPosition = teacherAdapter.getPositionForSection(section + 1);

                // The header margin and letter are reset only when the top row changed, not on
                // every pixel of scrolling.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topCharText.setText(String.valueOf((char) section));
                }
                // When the next row opens a new section, the header is pushed up by the overlap:
                // header height 40 and first child bottom 25 give topMargin -15.
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(layoutParams);
                        } else {
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                topLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Remembered so the next event can tell whether the top row changed.
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Handles the finish button and the group row; the bindings to these ids are set up in
     * onViewChanged of TeacherSelectActivity_.
     */
    @Click({R.id.topbar_right_icon, R.id.teacher_select_group_lt})
    void onViewClicked(View view) {
        switch (view.getId()) {
            // Hands the current list, groups and type to the group screen; request code 2 is what
            // onActivityResult matches.
            case R.id.teacher_select_group_lt:
                Bundle bundle = new Bundle();
                bundle.putSerializable("teacherList", (ArrayList<TeacherEntity>) teachers);
                bundle.putSerializable("group", (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) groups);
                bundle.putInt("type", type);
                TeaccherGroupSelectActivity_.intentBuilder(this).extra("bundle", bundle).startForResult(2);
                break;
            case R.id.topbar_right_icon :
                // The 100-person cap applies only when type is not 1, e.g. 101 checked with type 0
                // shows a toast and stays on this screen.
                if (type != 1 && checkedCount > 100) {
                    ToastUtils.show(teacherListView, "群发人数最多100人");
                    return;
                } else if (checkedCount == 0) {
                    if (type == 1) {
                        ToastUtils.show(selectedCountText, "请选择发布对象");
                    } else {
                        ToastUtils.show(selectedCountText, "请选择再点完成");
                    }
                    return;
                }
                Bundle isBundle = new Bundle();
                isBundle.putSerializable("teacherList", (ArrayList<TeacherEntity>) teachers);
                isBundle.putInt("checkNum", checkedCount);
                // Type 1 returns teacherList and checkNum to the caller and closes; other types
                // open the confirmation screen and leave this one open.
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("bundle", isBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    TeacherIsSelectActivity_.intentBuilder(this).extra("bundle", isBundle).start();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the group screen are handled; data must carry a "bundle" with
        // "teacherList" or the code below throws.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2 :
                    Bundle bundle = data.getBundleExtra("bundle");
                    checkedCount = bundle.getInt("checkNum", 0);
                    groups = (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) bundle.getSerializable("group");
                    teachers.clear();
                    teachers.addAll((ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList"));
                    type = bundle.getInt("type", 0);
                    // Recomputed from the returned count the same way init does, so the icon
                    // matches the new list.
                    allChecked = checkedCount == teachers.size();
                    selectAllButton.setBackgroundResource(allChecked ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
                    // Rebuilds the list view; if the initial list was empty the adapter is created
                    // here for the first time.
                    setupList();
                    break;
            }
        }
    }

}

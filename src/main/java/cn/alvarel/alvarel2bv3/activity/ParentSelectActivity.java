/*
 * Lets the user pick message recipients from classes of parents shown in an expandable list, and
 * passes the choice on. Each group and child model carries its own checked flag. The child
 * listener, the group listener and the select-all button each change those flags and adjust a
 * running count of checked children, then refresh the count label and the adapter. The finish
 * button sends the groups and the count to ParentIsSelectedActivity_. It does so only when the
 * count is at most 100 and at least one child is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ParentListAdapter;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_parent)
public class ParentSelectActivity extends BaseActivity {
    @ViewById(R.id.topbar)
    RelativeLayout topBar;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.select_parent_listview)
    ExpandableListView listView;
    @ViewById(R.id.select_parent_all_checkbox)
    ImageButton checkAllButton;
    @ViewById(R.id.select_parent_select_number)
    TextView selectNumberView;
    private ParentListAdapter adapter;
    /**
     * Starts empty and is replaced by the incoming list. The adapter, both listeners and the
     * finish button all read and change this same list instance.
     */
    private ArrayList<ImParentModel> groupList = new ArrayList<>();
    /**
     * Running number of checked children. The listeners and the select-all button change it step
     * by step rather than recounting, so each change must match exactly the flags it flips.
     */
    private int selectedCount = 0;
    private String selectNumberFormat;
    /**
     * Mirrors which image the select-all button shows, and decides whether the next press selects
     * everything or clears everything.
     */
    private boolean allChecked = false;

    @AfterViews
    void initViews() {
        Intent intent = getIntent();
        // The list and count come in the "grouplist" bundle and the "selectNumber" extra with
        // from=ParentIsSelectedActivity: ImIndexFragment sends the classes that way, and
        // ParentIsSelectedActivity sends them back with their checks. Any other launch keeps the
        // empty list and a count of 0.
        if (intent != null && "ParentIsSelectedActivity".equals(intent.getStringExtra("from"))) {
            Bundle bundle = intent.getBundleExtra("grouplist");
            // Unchecked cast: the bundle must hold an ArrayList of ImParentModel under the same
            // "grouplist" key that onViewClick writes.
            ArrayList<ImParentModel> list = (ArrayList<ImParentModel>) bundle.getSerializable("grouplist");
            groupList = list;
            selectedCount = getIntent().getIntExtra("selectNumber", 0);
        }
        // Totals the children of every group. For example, groups of 3 and 2 give 5, so select-all
        // starts checked only when the passed count is also 5.
        int group = 0;
        for (int k = 0; k < groupList.size(); k++) {
            group = group + groupList.get(k).getParentModels().size();
        }
        // When neither branch matches (for example 2 of 5 checked), allChecked stays false and the
        // button keeps the image from the layout.
        if (selectedCount == 0 && group == 0) {
            allChecked = false;
            checkAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
        } else if (selectedCount == group && group != 0) {
            allChecked = true;
            checkAllButton.setBackgroundResource(R.mipmap.check_box_check);
        }

        // The format string takes the selected count as its single argument, and the same string
        // is reused by every refresh below.
        selectNumberFormat = getResources().getString(R.string.select_number);
        selectNumberView.setText(String.format(selectNumberFormat, selectedCount));

        topBar.setBackgroundColor(getResources().getColor(R.color.white));
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextColor(getResources().getColor(R.color.red1));
        leftIcon.setTextSize(16);
        titleView.setText(R.string.select_object);
        titleView.setTextColor(getResources().getColor(R.color.font_color));
        titleView.setTextSize(16);
        rightIcon.setText(R.string.finish);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));
        rightIcon.setTextSize(16);

        adapter = new ParentListAdapter(this, groupList);
        adapter.setOnChildCheckListener(new ParentListAdapter.ChildCheckListener() {
            @Override
            public void onChildCheck(boolean isCheck, int groupPosition, int childPosition) {
                // Checking marks the child and sets the group flag only if all its children are
                // now checked. It then sets select-all only if every group flag is set.
                if (isCheck) {
                    selectedCount++;
                    groupList.get(groupPosition).getParentModels().get(childPosition).setIsChecked(true);
                    boolean allCheck = true;
                    for (int i = 0; i < groupList.get(groupPosition).getParentModels().size(); i++) {
                        if (groupList.get(groupPosition).getParentModels().get(i).isChecked() == false) {
                            allCheck = false;
                        }
                    }
                    if (allCheck == true) {
                        groupList.get(groupPosition).setIsChecked(true);
                    } else {
                        groupList.get(groupPosition).setIsChecked(false);
                    }
                    boolean groupAllCheck = true;
                    for (int j = 0; j < groupList.size(); j++) {
                        if (groupList.get(j).isChecked() == false) {
                            groupAllCheck = false;
                        }
                    }
                    allChecked = groupAllCheck;
                    if (groupAllCheck == true) {
                        checkAllButton.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        checkAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }

                } else {
                    // Unchecking one child means neither its group nor the whole list can be full,
                    // so both flags are cleared without scanning.
                    selectedCount--;
                    groupList.get(groupPosition).getParentModels().get(childPosition).setIsChecked(false);
                    groupList.get(groupPosition).setIsChecked(false);
                    allChecked = false;
                    checkAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                }

                // Redraws the label and the rows after every model change, so the checkboxes on
                // screen follow the flags.
                selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnGroupCheckListener(new ParentListAdapter.GroupCheckListener() {
            @Override
            public void onGroupCheck(boolean isCheck, int groupPosition) {
                // The group flag is set first so the scan below already sees the new state when
                // deciding the select-all image.
                groupList.get(groupPosition).setIsChecked(isCheck);
                boolean groupAllCheck = true;
                for (int j = 0; j < groupList.size(); j++) {
                    if (groupList.get(j).isChecked() == false) {
                        groupAllCheck = false;
                    }
                }
                allChecked = groupAllCheck;
                if (groupAllCheck == true) {
                    checkAllButton.setBackgroundResource(R.mipmap.check_box_check);
                } else {
                    checkAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                }

                // When checking, already-checked children are subtracted first so they are not
                // counted twice. For example, a group of 3 with 1 checked and a count of 5 drops
                // to 4, then gains 3, giving 6.
                for (int j = 0; j < groupList.get(groupPosition).getParentModels().size(); j++) {
                    if (isCheck == true && groupList.get(groupPosition).getParentModels().get(j).isChecked() == true) {
                        selectedCount--;
                    }
                }

                for (int i = 0; i < groupList.get(groupPosition).getParentModels().size(); i++) {
                    groupList.get(groupPosition).getParentModels().get(i).setIsChecked(isCheck);
                }

                if (isCheck == true) {
                    selectedCount = selectedCount + groupList.get(groupPosition).getParentModels().size();
                } else {
                    // When unchecking, the full group size is subtracted.
                    selectedCount = selectedCount - groupList.get(groupPosition).getParentModels().size();
                }
                selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter is attached only after both listeners are set on it.
        listView.setAdapter(adapter);
    }

    /**
     * One handler serves cancel, finish and select-all, told apart by view id.
     */
    @Click({R.id.topbar_left_icon, R.id.topbar_right_icon, R.id.select_parent_all_checkbox})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
            case R.id.topbar_right_icon:
                // Counts over 100 are refused before any scan; the toast names that limit.
                if (selectedCount > 100) {
                    ToastUtils.show(listView, "群发人数最多100人");
                } else {
                    // Stops at the first checked child found; the outer break ends the group loop
                    // as well.
                    boolean isSelected = false;
                    for (int i = 0; i < groupList.size(); i++) {
                        for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                            if (groupList.get(i).getParentModels().get(j).isChecked() == true) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected == true) {
                            break;
                        }
                    }

                    if (isSelected == false) {
                        ToastUtils.show(selectNumberView, "请选择发送对象");
                    } else {
                        // Sends the same list, with its check flags, under the "grouplist" key,
                        // plus the count. This activity is not finished here, so it stays on the
                        // back stack.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("grouplist", groupList);
                        ParentIsSelectedActivity_.createIntentBuilder(ParentSelectActivity.this).extra("grouplist", bundle).extra("selectNumber", selectedCount).start();
                    }
                }

                break;
            case R.id.select_parent_all_checkbox:
                // Toggles first, then applies the new state to every model.
                if (allChecked == false) {
                    allChecked = true;
                    checkAllButton.setBackgroundResource(R.mipmap.check_box_check);
                } else {
                    allChecked = false;
                    checkAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                }
                if (allChecked == true) {
                    // Only children that were unchecked are counted, so the total stays exact. For
                    // example, 2 of 5 checked adds 3, giving 5.
                    for (int i = 0; i < groupList.size(); i++) {
                        groupList.get(i).setIsChecked(true);
                        for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                            if (groupList.get(i).getParentModels().get(j).isChecked() == false) {
                                groupList.get(i).getParentModels().get(j).setIsChecked(true);
                                selectedCount++;
                            }
                        }
                    }
                } else {
                    // Clearing subtracts only the children that were checked, bringing the count
                    // to 0.
                    for (int i = 0; i < groupList.size(); i++) {
                        groupList.get(i).setIsChecked(false);
                        for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                            if (groupList.get(i).getParentModels().get(j).isChecked() == true) {
                                groupList.get(i).getParentModels().get(j).setIsChecked(false);
                                selectedCount--;
                            }
                        }
                    }
                }
                // The adapter is created in initViews, so the refresh is skipped if that has not
                // run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
                }
                break;
            default:
                break;
        }
    }

}

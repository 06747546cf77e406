/*
 * Shows the classes a teacher can publish an exercise to, in up to two groups, and returns the
 * checked choices to the caller. init either rebuilds the screen from a list passed in or has
 * loadData fetch the groups from the "exercise/object" endpoint. Both paths end in refreshList,
 * which binds ClassListAdapter and the click listeners once and only notifies on later calls.
 * Every group, the adapter and the click handlers share modelList, and each group's entry 0 is a
 * synthetic select-all entry. menuClick hands the whole list back only when at least one entry is
 * checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeObjectModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.lianxi_beike_object)
public class LianxiBeikeObjectActivity extends BaseActivity {
    @ViewById(R.id.lianxi_beike_object_stateview)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_beike_object_exlv)
    ExpandableListView expandableListView;
    /**
     * Class ids to preselect, as strings, from the "object" extra; init replaces null with an
     * empty list.
     */
    private ArrayList<String> objectIds;
    private ClassListAdapter adapter;
    private String gradeId;
    private String courseId;
    private String gradeName;
    /**
     * Groups in display order; each holds its class entries after a select-all entry at index 0,
     * and the checked flags on those entries are the selection state.
     */
    private List<LianxiBeikeModel> modelList = new ArrayList<>();

    @AfterViews
    void init() {
        setMenuText("确定");
        setTitleText("选择发布对象");
        // A "list" extra from the caller, such as an earlier result of this screen, is shown as it
        // is and the request is skipped. Its grade name then comes with it as "grade_name".
        modelList = (ArrayList<LianxiBeikeModel>) getIntent().getSerializableExtra("list");
        gradeName = getIntent().getStringExtra("grade_name");
        gradeId = getIntent().getStringExtra("grade_id");
        courseId = getIntent().getStringExtra("course_id");
        objectIds = getIntent().getStringArrayListExtra("object");
        // Missing extras become empty values, so the request parameters and the preselection loop
        // never see null.
        if (objectIds == null) {
            objectIds = new ArrayList<>();
        }
        if (gradeId == null) {
            gradeId = "";
        }
        if (courseId == null) {
            courseId = "";
        }

        // Both branches below leave this loading state: refreshList switches to content, and
        // loadData's failure callbacks switch to error or empty.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        if (modelList == null) {
            modelList = new ArrayList<>();
            loadData();
        }else {
            refreshList();
        }
    }

    @Override
    public void menuClick(View v) {
        // Scans every entry of every group for a check; a checked select-all entry counts too,
        // though it is checked only alongside its classes.
        boolean flag = false;
        for (int i = 0; i < modelList.size(); i++) {
            for (int j = 0; j < modelList.get(i).getList().size(); j++) {
                if (modelList.get(i).getList().get(j).isChecked()){
                    flag = true;
                    break;
                }
            }
        }
        // The result carries the full group list with its checked flags rather than a list of ids,
        // in the same form init reads back from the "list" extra.
        if (flag){
            Intent intent=new Intent();
            intent.putExtra("list",(ArrayList<LianxiBeikeModel>) modelList);
            intent.putExtra("grade_name",gradeName);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            ToastUtils.show(expandableListView,"请选择发布对象");
        }
    }

    @Override
    public void loadData() {
        // class_id is always sent empty; course_id and grade_id are empty strings when the caller
        // gave none.
        ApiRequest.request(this, "", "exercise/object")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("grade_id", gradeId)
                .addParams("class_id", "")
                .addParams("group_id", "105")
                .build().execute(new NormalCallBack<BaseModel<LianxiBeikeObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiBeikeObjectModel> model) {
                // The grade name from the response replaces any value taken from the intent, and
                // it is what menuClick returns.
                gradeName = model.getData().getGrade_name();
                // A group is built only for a non-empty list, so there are at most two groups, and
                // each gains an entry with class_id -1 at index 0 as its select-all row.
                if (model.getData().getClass_list().size() > 0) {
                    LianxiBeikeModel beikeModel = new LianxiBeikeModel(model.getData().getClass_list(),"行政班");
                    LianxiBeikeObjectModel.ClassListEntity entity = new LianxiBeikeObjectModel.ClassListEntity();
                    entity.setClass_id(-1);
                    entity.setClass_name("全选");
                    beikeModel.getList().add(0,entity);
                    modelList.add(beikeModel);
                }
                if (model.getData().getLayeredclass_list().size() > 0) {
                    LianxiBeikeModel beikeModel = new LianxiBeikeModel(model.getData().getLayeredclass_list(),"分层走班");
                    LianxiBeikeObjectModel.ClassListEntity entity = new LianxiBeikeObjectModel.ClassListEntity();
                    entity.setClass_id(-1);
                    entity.setClass_name("全选");
                    beikeModel.getList().add(0,entity);
                    modelList.add(beikeModel);
                }
                // Preselection compares the string form of each class_id with objectIds. Example:
                // objectIds ["12","15"] and a group [select-all, 12, 15] gives size 1, then 2,
                // which equals 3 - 1, so select-all is checked too; with only "12" it stays
                // unchecked.
                if (objectIds != null && objectIds.size() > 0) {
                    for (int i = 0; i < modelList.size(); i++) {
                           int size=0;
                        for (int j = 0; j < modelList.get(i).getList().size(); j++) {
                            if (objectIds.contains(modelList.get(i).getList().get(j).getClass_id()+"")){
                                modelList.get(i).getList().get(j).setIsChecked(true);
                                    size++;
                                // all classes of the group preselected: also check the "select all" entry
                                if (size==modelList.get(i).getList().size()-1){
                                      modelList.get(i).getList().get(0).setIsChecked(true);
                                }
                            }
                        }
                    }
                }
                // Called only after both groups are added, so the first refreshList expands all of
                // them.
                refreshList();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                // Failure leaves modelList empty and shows the error view.
                stateView.setViewState(MultiStateView.ViewState.ERROR);

            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                // The empty view is reused with its own icon and message for this screen.
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                IconTextView iconTextView = (IconTextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text);
                iconTextView.setText(R.string.icon_no_jiaxiaogonggao);
                TextView emptyText = (TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text);
                emptyText.setText("暂无发布对象");
            }
        });
    }

    /**
     * Reads modelList directly on every call, so any change to the list or its flags shows up only
     * after notifyDataSetChanged.
     */
    public class ClassListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return modelList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return modelList.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return modelList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return modelList.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Every child reports id 0, and hasStableIds returns false to match.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            // A new row is inflated and its views cached in a tag only when no recycled row is
            // offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                groupViewHolder.indicatorView = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The arrow icon follows the expanded state passed in on each bind.
            if (isExpanded) {
                groupViewHolder.indicatorView.setText(getString(R.string.icon_indicator_up));
            } else {
                groupViewHolder.indicatorView.setText(getString(R.string.icon_indicator_down));
            }
            groupViewHolder.titleView.setText(modelList.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.item_target_check);
                childViewHolder.titleView = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // The check image is set on every bind, since a recycled row may still show another
            // entry's state.
            if (modelList.get(groupPosition).getList().get(childPosition).isChecked()) {
                childViewHolder.checkBox.setImageResource(R.mipmap.check_box_check);
            } else {
                childViewHolder.checkBox.setImageResource(R.mipmap.check_box_uncheck);
            }

            childViewHolder.titleView.setText(modelList.get(groupPosition).getList().get(childPosition).getClass_name());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Unchecks every entry outside the given group, so checked entries can exist in only one group
     * at a time.
     */
    private void clearOtherGroupChecks(int groupPosition) {
        for (int i = 0; i < modelList.size(); i++) {
            if (i != groupPosition) {
                for (int j = 0; j < modelList.get(i).getList().size(); j++) {
                    if (modelList.get(i).getList().get(j).isChecked()) {
                        modelList.get(i).getList().get(j).setIsChecked(false);
                    }
                }
            }
        }
    }

    private void refreshList() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The adapter and listeners are attached only on the first call, when the list has no
        // adapter yet; later calls just redraw from modelList.
        if (expandableListView.getAdapter() == null) {
            adapter = new ClassListAdapter();
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets ExpandableListView carry out its own expand or collapse
                    // after the redraw.
                    refreshList();
                    return false;
                }
            });

            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // flag is the new state: the reverse of the clicked entry's current check.
                    boolean flag = false;
                    if (!modelList.get(groupPosition).getList().get(childPosition).isChecked()) {
                        flag = true;
                    }
                    // child 0 is the "select all" entry of the group
                    if (childPosition==0){
                        for (int i = 1; i < modelList.get(groupPosition).getList().size(); i++) {
                            modelList.get(groupPosition).getList().get(i).setIsChecked(flag);
                        }
                    }
                    // Only checking clears the other groups; unchecking never touches them.
                    if (flag) {
                        clearOtherGroupChecks(groupPosition);
                    }
                    modelList.get(groupPosition).getList().get(childPosition).setIsChecked(flag);
                    // Works out "select all" again from entries 1 onward. It ends up checked only
                    // when every class entry is checked; when entry 0 itself was clicked, this
                    // overwrites its flag set above with the same value.
                    boolean itemFlag = true;
                    for (int i = 1; i < modelList.get(groupPosition).getList().size(); i++) {
                        if (!modelList.get(groupPosition).getList().get(i).isChecked()) {
                            itemFlag = false;
                            break;
                        }
                    }
                    // Example: in [select-all, A, B] with nothing checked, clicking B checks B,
                    // but A is unchecked so select-all stays off; clicking A next makes select-all
                    // on.
                    modelList.get(groupPosition).getList().get(0).setIsChecked(itemFlag);
                    refreshList();

                    // Returning true consumes the click so the list does no default handling of
                    // it.
                    return true;
                }
            });
            expandableListView.setAdapter(adapter);
            expandableListView.setGroupIndicator(null);
            // Each group starts expanded, as this runs only when the adapter is first set.
            for (int i = 0; i < modelList.size(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Cached row views, kept in the row's tag to avoid repeated findViewById calls.
     */
    private class GroupViewHolder {
        public TextView titleView;
        public IconTextView indicatorView;
    }

    private class ChildViewHolder {
        public ImageView checkBox;
        public TextView titleView;
    }
}

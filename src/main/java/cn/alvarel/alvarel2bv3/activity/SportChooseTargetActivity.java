/*
 * Lets the user pick target classes in an ExpandableListView split into at most two groups, then
 * returns the list to the caller. Setup reads a serialized list under the extra "entity" and a
 * course id under "id". A non-empty list is regrouped at once; otherwise the class lists for the
 * course are fetched and converted into the same model. buildGroups sorts entries by xingzhen_type
 * into two groups, and refreshList binds the adapter the first time and refreshes it afterwards.
 * Checking a child clears checks in the other group, and the top-bar menu returns every entry
 * under "entity" with RESULT_OK once at least one is checked.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetModel;
import cn.alvarel.alvarel2bv3.response.SportTargetParentModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_choose_target)
public class SportChooseTargetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by buildGroups, the adapter, the click listeners and submitSelection. Only non-empty
     * groups are added, so index 0 may be either group.
     */
    private List<SportTargetParentModel> groups = new ArrayList<SportTargetParentModel>();

    @ViewById(R.id.sport_publish_target)
    ExpandableListView targetList;

    private ChooseTargetAdapter adapter;
    private List<SportPublishTargetInnerModel> entities;
    private int courseId;

    @AfterViews
    public void initViews() {
        setupTopBar();
        loadExtras();
    }

    private void loadExtras() {
        // Reads the same key that submitSelection writes, so a list returned earlier can be passed
        // back in with its checked flags.
        entities = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        // Falls back to course id 2 when the extra is absent; the id is used only in the server
        // request.
        courseId = getIntent().getExtras().getInt("id", 2);
        // A missing or empty list triggers a server load instead of an empty screen.
        if (entities != null && entities.size() > 0) {
            buildGroups(entities);
            refreshList();
        } else {
            loadData();
        }
    }

    /**
     * Copies each entry (checked flag, name, id, type) into a new model, so the caller's list
     * objects are not modified. Type 0 goes under parent1 (id 0) and any other value under parent2
     * (id 1). For example, types [0, 1, 0] give parent1 two children and parent2 one. If every
     * type is 0, groups holds only parent1.
     */
    private void buildGroups(List<SportPublishTargetInnerModel> entities) {
        // Clearing first makes a repeated call replace the groups instead of appending to them.
        groups.clear();

        SportTargetParentModel parent1 = new SportTargetParentModel();
        parent1.setId(0);
        parent1.setExpanded(false);
        parent1.setTitle("行政班级");
        List<SportPublishTargetInnerModel> innerModelLayer = new ArrayList<SportPublishTargetInnerModel>();

        SportTargetParentModel parent2 = new SportTargetParentModel();
        parent2.setId(1);
        parent2.setExpanded(false);
        parent2.setTitle("分层走班");
        List<SportPublishTargetInnerModel> innerModelXingzheng = new ArrayList<SportPublishTargetInnerModel>();

        for (int i = 0; i < entities.size(); i++) {
            SportPublishTargetInnerModel inner = new SportPublishTargetInnerModel();
            inner.setChecked(entities.get(i).isChecked());
            inner.setName(entities.get(i).getName());
            inner.setId(entities.get(i).getId());
            inner.setXingzhen_type(entities.get(i).getXingzhen_type());
            if (entities.get(i).getXingzhen_type() == 0) {
                innerModelXingzheng.add(inner);
            } else {
                innerModelLayer.add(inner);
            }
        }
        parent1.setChilds(innerModelXingzheng);
        parent2.setChilds(innerModelLayer);
        // An empty group is left out entirely, so the list shows no header without children.
        if (innerModelXingzheng != null && innerModelXingzheng.size() > 0) {
            groups.add(parent1);
        }

        if (innerModelLayer != null && innerModelLayer.size() > 0) {
            groups.add(parent2);
        }
    }

    private void setupTopBar() {
        setTitleText("选择对象");
        setMenuText("完成");
        getMenuView().setTextColor(getResources().getColor(R.color.red1));
        getMenuView().setClickable(true);
        // Menu clicks arrive at onClick, which acts only on the id topbar_right_icon.
        getMenuView().setOnClickListener(this);
        getBackTextView().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void loadData() {

        showLoading();
        // Sends course_id together with the k12av header; success converts the response and fills
        // the list, and failure or no data shows a message on the list.
        ApiRequest.buildRequest(this, "15/", "school_public/renke_course_class_linkage")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", "" + courseId)
                .build()
                .execute(new NormalCallBack<BaseModel<SportPublishTargetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SportPublishTargetModel> simpleResponse) {
                        handleResponse(simpleResponse);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hides the loading indicator that showLoading turned on before the
                        // request.
                        SportChooseTargetActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SportChooseTargetActivity.this.showMessage(targetList, wsRet.getMsg());
                    }

                    // class_list entries become type 0 and layered_class_list entries type 1, in
                    // that order. Each name is the grade name joined to the class name, e.g. "G1"
                    // and "C2" give "G1C2". No checked flag is set on the converted entries.
                    public void handleResponse(BaseModel<SportPublishTargetModel> model) {
                        List<SportPublishTargetInnerModel> entities = new ArrayList<SportPublishTargetInnerModel>();
                        for (int i = 0; i < model.getData().getClass_list().size(); i++) {
                            SportPublishTargetModel.ClassListEntity entity = model.getData().getClass_list().get(i);
                            SportPublishTargetInnerModel inner = new SportPublishTargetInnerModel();
                            inner.setXingzhen_type(0);
                            inner.setId(entity.getClass_id());
                            inner.setName(entity.getGrade_name() + entity.getClass_name());
                            entities.add(inner);
                        }

                        for (int i = 0; i < model.getData().getLayered_class_list().size(); i++) {
                            SportPublishTargetModel.LayeredClassListEntity entity1 = model.getData().getLayered_class_list().get(i);
                            SportPublishTargetInnerModel inner1 = new SportPublishTargetInnerModel();
                            inner1.setXingzhen_type(1);
                            inner1.setId(entity1.getClass_id());
                            inner1.setName(entity1.getGrade_name() + entity1.getClass_name());
                            entities.add(inner1);
                        }

                        buildGroups(entities);
                        refreshList();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        super.onNoData(wsRet);
                        // An empty result shows a fixed message on the list instead of the
                        // choices.
                        SportChooseTargetActivity.this.showMessage(targetList, "暂无数据");
                    }
                });
    }

    /**
     * The first call, when no adapter is set, creates the adapter, attaches both click listeners
     * and expands group 0. Later calls only notifyDataSetChanged, so listeners are never attached
     * twice.
     */
    private void refreshList() {
        if (targetList.getAdapter() == null) {
            adapter = new ChooseTargetAdapter();
            targetList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Flips the model flag for the indicator, then returns false so the list still
                    // does its own expand or collapse. getGroupView later overwrites the flag with
                    // the list's real state.
                    groups.get(groupPosition).setExpanded(!groups.get(groupPosition).isExpanded());
                    refreshList();
                    return false;
                }
            });
            targetList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // Checking a child first unchecks every child of the other groups; unchecking
                    // touches nothing else. For example, with group 0 child 2 checked, tapping
                    // group 1 child 0 clears group 0 and checks that child. Several children in
                    // one group can be checked together.
                    boolean preState = groups.get(groupPosition).getChilds().get(childPosition).isChecked();
                    preState = !preState;
                    if (preState) {
                        clearOtherChecks(groupPosition);
                    }
                    groups.get(groupPosition).getChilds().get(childPosition).setChecked(preState);
                    refreshList();
                    // Returning true consumes the tap so the list does no further click handling.
                    return true;
                }
            });
            targetList.setAdapter(adapter);
            // The default arrow is hidden because getGroupView draws its own up or down indicator.
            targetList.setGroupIndicator(null);
            // Guards expandGroup when both groups were empty and nothing was added.
            if (groups.size() > 0) {
                targetList.expandGroup(0);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Selections are kept within one group: uncheck the children of every other group.
    private void clearOtherChecks(int position) {
        // The group at position keeps its states, so checks inside it are left as they are.
        for (int i = 0; i < groups.size(); i++) {
            if (i != position) {
                for (int j = 0; j < groups.get(i).getChilds().size(); j++) {
                    if (groups.get(i).getChilds().get(j).isChecked()) {
                        groups.get(i).getChilds().get(j).setChecked(false);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }

    /**
     * Flattens the groups in display order: all children of the first group, then those of the
     * second. Unchecked entries are included too, so the caller gets the full list with its flags.
     */
    private void submitSelection() {
        List<SportPublishTargetInnerModel> entities = new ArrayList<SportPublishTargetInnerModel>();
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getChilds().size(); j++) {
                entities.add(groups.get(i).getChilds().get(j));
            }
        }

        if (hasSelection(entities)) {
            Intent intent = new Intent();
            // The cast holds because the list is an ArrayList, which is Serializable.
            intent.putExtra("entity", (Serializable) entities);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns true at the first checked entry. It shows a message and returns false when the list
     * is empty or nothing is checked.
     */
    private boolean hasSelection(List<SportPublishTargetInnerModel> entities) {
        if (entities == null || entities.size() == 0) {
            showMessage(targetList, "暂无选中数据");
            return false;
        }
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).isChecked()) {
                return true;
            }
        }

        showMessage(targetList, "至少选择一项");
        return false;
    }

    public class ChooseTargetAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChilds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChilds().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which change if groups is rebuilt; hasStableIds reports false to
            // match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // Syncs the model flag with the list's actual expanded state before the indicator is
            // chosen.
            groups.get(groupPosition).setExpanded(isExpanded);
            if (convertView == null) {
                // A recycled row keeps its holder in the tag, so inflation and findViewById happen
                // only for new rows.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                holder = new GroupHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                holder.indicator = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            if (groups.get(groupPosition).isExpanded()) {
                holder.indicator.setText(getString(R.string.icon_indicator_up));
            } else {
                holder.indicator.setText(getString(R.string.icon_indicator_down));
            }
            holder.title.setText(groups.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                holder = new ChildHolder();
                holder.checkBox = (ImageView) convertView.findViewById(R.id.item_target_check);
                holder.title = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The checkbox image is set on every call because a recycled row may still show
            // another child's state.
            if (groups.get(groupPosition).getChilds().get(childPosition).isChecked()) {
                holder.checkBox.setImageResource(R.mipmap.check_box_check);
            } else {
                holder.checkBox.setImageResource(R.mipmap.check_box_uncheck);
            }
            holder.title.setText(groups.get(groupPosition).getChilds().get(childPosition).getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps child rows clickable, which the child click listener depends
            // on.
            return true;
        }
    }

    /**
     * Caches a group row's views so recycled rows skip findViewById.
     */
    private class GroupHolder {
        public TextView title;
        public IconTextView indicator;
    }

    private class ChildHolder {
        public TextView title;
        public ImageView checkBox;
    }
}

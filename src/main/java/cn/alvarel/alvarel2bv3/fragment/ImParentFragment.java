/*
 * Shows the teacher's classes as groups in an ExpandableListView, each listing its students and
 * how many have a linked parent. The data is built in loadGroups from ImDatabaseUtils, but only
 * when a sticky EventBus event with code 700002 arrives. The fragment registers in
 * onActivityCreated and unregisters in onDestroyView. Tapping a student with a linked parent
 * updates or inserts the student in the recent-chat table, then posts unread status as event 102
 * and opens SocketContactActivity_. The group list is a static field that ImIndexFragment reads
 * for its parent group-send screen.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.ParentGroupAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ClassModel;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_im_parent)
public class ImParentFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener{
    @ViewById(R.id.expandable_listview)
    ExpandableListView expandableListView;
    @ViewById(R.id.im_parent_stateview)
    MultiStateView stateView;

    private ParentGroupAdapter adapter;
    /**
     * Static, so every instance and ImIndexFragment share one list. Each loadGroups clears and
     * refills it in place.
     */
    private static ArrayList<ImParentModel> parentGroups = new ArrayList<>();

    public static ImParentFragment newInstance() {
        return new ImParentFragment_();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays in the loading state until a 700002 event triggers loadGroups.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The subscriber is sticky, so a 700002 event posted before this point is delivered right
        // after registering. The view fields are already bound by then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Paired with the register in onActivityCreated, so a recreated view does not register
        // twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {//groupPosition表示组的编号，childPosition表示组内子项的编号。
        // The student id is found by the group index and then the child index within that group's
        // parentModels.
        String search_id = parentGroups.get(groupPosition).getParentModels().get(childPosition).getId();
        // A student with no parent phone labels cannot be chatted with. Returning true consumes
        // the click, and the chat screen is not opened.
        if (ImDatabaseUtils.getParentPhoneLabels(getActivity(), search_id, 0).size() == 0) {
            ToastUtils.show(expandableListView, "此学生未绑定家长，暂时不能聊天");
            return true;
        }

        // An existing recent entry only gets its timestamp refreshed with "0". Otherwise a new
        // entry is inserted with type 2 if containsUser matches type "2", and type 3 if not.
        if (ImDatabaseUtils.hasRecent(getActivity(), search_id)) {
            ImDatabaseUtils.updateRecent(getActivity(), search_id, "0", String.valueOf(System.currentTimeMillis()));
        } else if(ImDatabaseUtils.containsUser(getActivity(),search_id,String.valueOf(2))){
            ImDatabaseUtils.insertRecent(getActivity(), search_id, 2,0, String.valueOf(System.currentTimeMillis()));
        } else {
            ImDatabaseUtils.insertRecent(getActivity(), search_id, 3,0, String.valueOf(System.currentTimeMillis()));
        }

        Bundle bundle = new Bundle();
        // Posts is_show=false when there are no unread messages and true otherwise, always under
        // code 102.
        if(ImDatabaseUtils.hasNoUnread(getActivity())){
            bundle.putBoolean("is_show",false);
            EventBus.getDefault().post(new EventMessage(102,bundle));
        }else{
            bundle.putBoolean("is_show",true);
            EventBus.getDefault().post(new EventMessage(102,bundle));
        }

        // The mapping is inverted: a group of class type "2" opens the chat with type 3, and any
        // other class type (for example "1" or "3") uses 2.
        int view_type = 3;
        if(parentGroups.get(groupPosition).getClassType().equals("2")){
            view_type = 3;
        }else{
            view_type = 2;
        }
        SocketContactActivity_.createIntent(getActivity())
                .extra("otherId", search_id)
                .extra("type", view_type)
                .extra("name", parentGroups.get(groupPosition).getParentModels().get(childPosition).getName())
                .extra("sex", parentGroups.get(groupPosition).getParentModels().get(childPosition).getSex())
                .extra("avatar", parentGroups.get(groupPosition).getParentModels().get(childPosition).getAvartar())
                .start();

        // Returns false even after the chat screen has been started.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expansion state is stored on the shared model, so it survives in the static list until
        // the next loadGroups resets it to false.
        parentGroups.get(groupPosition).setIsExpand(true);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        parentGroups.get(groupPosition).setIsExpand(false);
    }
    /**
     * Regular classes get a header entry ("aa", "行政班", type "3") prepended only if there are any.
     * Moving classes get their own header ("bb") and are appended after them. For example, 2
     * classes and 1 moving class give 5 groups: header, c1, c2, header, m1.
     */
    private void loadGroups() {
        List<ClassModel> classModels = ImDatabaseUtils.getClasses(getActivity());
        if (classModels.size() > 0) {
            classModels.add(0, new ClassModel("aa","行政班","3"));
        }
        List<ClassModel> movingClassModels = ImDatabaseUtils.getMovingClasses(getActivity());
        if(movingClassModels.size()>0){
            movingClassModels.add(0, new ClassModel("bb","分层走班","3"));
            classModels.addAll(movingClassModels);
        }
        if (classModels == null || classModels.size() == 0) {
            //显示空数据界面
            updateViewState(true);
        } else {
            //显示数据
            updateViewState(false);

            // Cleared just before refilling, so an empty result keeps the previous groups in the
            // static list.
            parentGroups.clear();
            for (int i = 0; i < classModels.size(); i++) {
                ImParentModel model = new ImParentModel();
                model.setIsChecked(false);
                model.setIsExpand(false);
                model.setClassId(classModels.get(i).getClassId());
                model.setClassName(classModels.get(i).getClassName());
                model.setClassType(classModels.get(i).getClassType());
                // Header entries are queried like real classes, using their ids "aa" and "bb".
                List<ImParentModel.ParentModel> parentModels = ImDatabaseUtils.getStudentsByClassId(getActivity(), classModels.get(i).getClassId(),
                        classModels.get(i).getClassType());
                model.setParentModels((ArrayList<ImParentModel.ParentModel>) parentModels);
                // Counts students with at least one parent phone label. Each student's flag
                // matches the test that onChildClick uses to allow a chat.
                int jihuo_count = 0;
                for (int j = 0; j < parentModels.size(); j++) {
                    String student_id = parentModels.get(j).getId();
                    if (ImDatabaseUtils.getParentPhoneLabels(getActivity(), student_id, 0).size() == 0) {
                        parentModels.get(j).setJihuo(false);
                    } else {
                        parentModels.get(j).setJihuo(true);
                        jihuo_count += 1;
                    }
                }
                model.setJihuoCount(jihuo_count);
                parentGroups.add(model);
            }
            // A new adapter is built on every load, wrapping the same static list object.
            adapter = new ParentGroupAdapter(getActivity(), parentGroups);
            expandableListView.setAdapter(adapter);
            //OnChildClickListener和OnGroupClickListener
            expandableListView.setOnChildClickListener(this);
            expandableListView.setOnGroupClickListener(this);
            //当有数据的时候展开和关闭
            expandableListView.setOnGroupExpandListener(this);
            expandableListView.setOnGroupCollapseListener(this);
            // A single group is opened automatically; with two or more, all start collapsed.
            if (parentGroups.size() == 1) {
                expandableListView.expandGroup(0);
            }

        }
    }

    /**
     * Returns the live shared list, so callers see later reloads and expansion changes.
     */
    public static ArrayList<ImParentModel> getParentGroups() {
        return parentGroups;
    }

    /**
     * Delivered on the main thread because loadGroups touches views. Codes other than 700002 are
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event){
        Logger.log("parent event bus code = " + event.getCode());
        if(event.getCode() == 700002){
            loadGroups();
        }
    }

    /**
     * 显示空数据
     */
    private void updateViewState(boolean isEmpty) {
        // The empty state hides its icon and shows a "no parent list" message; otherwise the list
        // content is shown.
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setVisibility(View.GONE);
            ((TextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无家长列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }
}

package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationFragment;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.ImRecentAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.TouchableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Recent tab: one row per recent contact showing the latest message and unread count. It reloads
 * on resume, on socket "fromMsg" messages, and on events 700001, 700002 and 700003.
 */
@EFragment(R.layout.fragment_im_recent)
public class ImRecentFragment extends BaseCommuncationFragment {
    private String userId;
    @ViewById(R.id.im_recent_recyclerview)
    TouchableRecyclerView recyclerView;
    @ViewById(R.id.recent_im_stateview)
    MultiStateView stateView;

    private ImRecentAdapter adapter;
    /**
     * recentMessages is rebuilt on each load. displayedMessages is the list the adapter holds and
     * is refilled in place, so the adapter's reference stays valid.
     */
    private ArrayList<SocketMsgModel> recentMessages = new ArrayList<>();
    private ArrayList<SocketMsgModel> displayedMessages = new ArrayList<>();

    private List<ImRecentModel> recentList = new ArrayList<>();

    public static ImRecentFragment newInstance() {
        return new ImRecentFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The own user id is needed to query the latest message exchanged with each contact.
        userId = String.valueOf(Utils.getRelation(getActivity()).getUser_id());
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadRecentMessages() {
        recentList = ImDatabaseUtils.getRecentList(getActivity());
        recentMessages.clear();
        SocketMsgModel msgModel = new SocketMsgModel();
        for (int i = 0,size = recentList.size(); i < size; i++) {
            // The role picks the query: 1 for teacher, 2 for student, 3 for moving-class student.
            if (recentList.get(i).getRole() == 1) {
                msgModel = ImDatabaseUtils.getLatestTeacherMessage(getActivity(), userId, recentList.get(i).getId());
            } else if (recentList.get(i).getRole() == 2) {
                msgModel = ImDatabaseUtils.getLatestStudentMessage(getActivity(), userId, recentList.get(i).getId());
            }else if(recentList.get(i).getRole() == 3){
                msgModel = ImDatabaseUtils.getLatestMovingStudentMessage(getActivity(), userId, recentList.get(i).getId());
            }
            msgModel.setUnreadCount(recentList.get(i).getUnReadCount());
            // Entries whose message has no name are also removed from recentList, keeping
            // recentList and recentMessages index-aligned. i and size step back so the shifted
            // item is checked. For example, with size 3, removing index 1 revisits index 1 with
            // size 2.
            if(TextUtils.isEmpty(msgModel.getName())){
                    recentList.remove(i);
                    i--;
                    size--;
            }else{
                recentMessages.add(msgModel);
            }
        }
        refreshList();
    }

    @Override
    protected void initTitleBar() {

    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.log("recent fragment onresume");
        loadRecentMessages();

        Bundle bundle = new Bundle();
        // Event 102 tells listeners whether any unread message remains.
        bundle.putBoolean("is_show",!ImDatabaseUtils.hasNoUnread(getActivity()));
        EventBus.getDefault().post(new EventMessage(102,bundle));
    }

    /**
     * 显示空数据
     */
    private void updateViewState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setVisibility(View.GONE);
            ((TextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无最近会话");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }


    private void refreshList() {
        if (recentMessages == null || recentMessages.size() == 0) {
            //显示空数据界面
            updateViewState(true);
        } else {
            //显示数据
            displayedMessages.clear();
            displayedMessages.addAll(recentMessages);
            updateViewState(false);
            // The adapter and its listeners are set up once. Later loads only notify it.
            if (adapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new ImRecentAdapter(getActivity(), displayedMessages);
                adapter.setOnItemDeleteListener(new ImRecentAdapter.OnItemDeleteListener() {
                    @Override
                    public void onItemDelete(int position) {
                        // The position indexes both recentList and displayedMessages, which relies
                        // on their alignment. Both are removed at the same position.
                        ImDatabaseUtils.deleteRecent(getActivity(), recentList.get(position).getId());
                        displayedMessages.remove(position);
                        recentList.remove(position);
                        adapter.resetState();
                        adapter.notifyDataSetChanged();
                        if (displayedMessages == null || displayedMessages.size() == 0) {
                            updateViewState(true);
                        }
                        Bundle bundle = new Bundle();
                        if(ImDatabaseUtils.hasNoUnread(getActivity())){
                            bundle.putBoolean("is_show",false);
                            EventBus.getDefault().post(new EventMessage(102,bundle));
                        }else{
                            bundle.putBoolean("is_show",true);
                            EventBus.getDefault().post(new EventMessage(102,bundle));
                        }
                    }
                });
                adapter.setOnItemClickListener(new ImRecentAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The recent entry is updated before hasNoUnread is checked, so the badge
                        // reflects this contact.
                        ImDatabaseUtils.updateRecent(getActivity(), recentList.get(position).getId(), "0", String.valueOf(System.currentTimeMillis()));
                        Bundle bundle = new Bundle();
                        if (ImDatabaseUtils.hasNoUnread(getActivity())) {
                            bundle.putBoolean("is_show", false);
                            EventBus.getDefault().post(new EventMessage(102, bundle));
                        } else {
                            bundle.putBoolean("is_show", true);
                            EventBus.getDefault().post(new EventMessage(102, bundle));
                        }
                        // The type is the stored role, matching the role chosen when the entry was
                        // inserted.
                        SocketContactActivity_.createIntent(getActivity())
                                            .extra("otherId", recentList.get(position).getId())
                                            .extra("type", recentList.get(position).getRole())
                                            .extra("name", displayedMessages.get(position).getName())
                                            .extra("sex", displayedMessages.get(position).getSex())
                                            .extra("avatar", displayedMessages.get(position).getAvatar())
                                            .start();
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                Logger.log("im recent adapter notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void handleMessage(String decryptMsg) {
        Logger.log("RecentContactFragment msg = " + decryptMsg);
        try {
            // Non-JSON input is caught and logged. Only cmd "fromMsg" triggers a reload.
            JSONObject o = new JSONObject(decryptMsg);
            String cmd = o.optString("cmd");
            if ("fromMsg".equals(cmd)) {
                loadRecentMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSocketMessage(String msg) {
        handleMessage(msg);
    }

    /**
     * Sticky, so an event posted before registration still triggers a reload. It runs on the main
     * thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage message){

        if(message.getCode() == 700001){
            Logger.log("receiveEventBus");
            loadRecentMessages();
        }else if(message.getCode() == 700003){
            loadRecentMessages();
        }else if(message.getCode() == 700002){
            loadRecentMessages();
        }

    }
}

/*
 * Shows, for one exercise, marking statistics per class and optionally a whole-grade header row.
 * After the views are bound, initViews reads the ids from the intent and triggers a
 * pull-to-refresh, whose listener calls loadStatistic. That call posts to
 * exercise/marking_statistic, and parseResult turns each class's slash-separated count string into
 * labelled StateModel entries in the shared classList. setupAdapter then builds the outer list
 * once and only notifies it later; each row holds a three-column grid of states. EventBus
 * registration in onCreate must be paired with the unregister in onDestroy, and received events
 * either reload the list or close the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiBanjiListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_lianxi_list)
public class LianxiListActivity extends BaseActivity {
    @ViewById(R.id.lianxi_list_index_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.lianxi_list_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lianxi_list_index_mv)
    MultiStateView stateView;
    private BaseAdapter adapter;
    private List<LianxiBanjiListModel.BanJiListEntity> classList = new ArrayList<>();
    /**
     * Display mode from the "state" extra (default 0); when it is 1 every state cell shows "- -"
     * instead of a count. Inside loadStatistic's callbacks this field is hidden by the method
     * parameter of the same name.
     */
    private int state;
    private String exerciseId;
    private String courseId;
    private String classId;
    /**
     * Set from each response's grade_statistic == 1; when true the outer list gains a header row
     * at position 0, so adapter positions are one ahead of classList indexes.
     */
    private boolean isGradeMode = false;
    /**
     * Last response payload, kept to supply grade_id, course name and course id when a row is
     * opened.
     */
    LianxiBanjiListModel listModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setContentView runs in the subclass, so events can arrive as soon as
        // the views are bound and loading starts.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    public void initViews() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        classId = getIntent().getStringExtra("class_id");
        // class_id is optional; when it is empty, loadStatistic sends no class filter.
        courseId = getIntent().getStringExtra("course_id");
        state = getIntent().getIntExtra("state", 0);

        setTitleText("班级列表");
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        setEmptyTip(" ", "此练习不存在或已被删除");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Any mode other than 3 counts as a full reload, so 2 clears the list before new
                // data is added.
                loadStatistic(2);
            }
        });
        refreshData();
    }

    private void refreshData() {
        // autoRefresh fires the refresh listener set in initViews, so the first load and every
        // event-driven reload go through loadStatistic(2) after a 500 ms delay.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Only full reloads exist here, so the mode-3 branches in loadStatistic are never reached
        // from this screen.
        refreshLayout.setLoadMore(false);
    }

    // state 3 means loading more; anything else replaces the list
    public void loadStatistic(final  int state) {
        OkHttpRequest.Builder request = ApiRequest.newBuilder(this, "28/", "exercise/marking_statistic")
              .addParams("exercise_id", "" + exerciseId);
        if (!TextUtils.isEmpty(classId)) {
            request.addParams("class_id", "" + classId);
        }
        request.addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<LianxiBanjiListModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiBanjiListModel> object) {
                parseResult(object);
            }

            @Override
            public void onAfter() {
                // Stops whichever indicator this request started: the load-more footer for mode 3,
                // the pull-to-refresh header otherwise.
                super.onAfter();
                if (state == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFail(ws_ret result) {
                // A failed full reload clears the rows and shows the error state; a failed
                // load-more keeps the rows and only shows the server message.
                if (state != 3) {
                    if (classList != null) {
                        classList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showMessage(recyclerView, result.getMsg());
                }
            }

            public void parseResult(BaseModel<LianxiBanjiListModel> object) {
                // Here state is the method parameter, so a full reload starts from an empty list
                // and load-more appends.
                if (3 != state)
                    classList.clear();
                listModel = object.getData();
                isGradeMode = object.getData().getGrade_statistic()==1;
                int need_correct = object.getData().getNeed_correct();
                try {
                    for (int i = 0; i < object.getData().getList().size(); ++i) {
                        // Each class name is prefixed with the grade name, and that combined name
                        // is what rows and the detail title show.
                        object.getData().getList().get(i).setClass_name(object.getData().getGrade_name() + object.getData().getList().get(i).getClass_name());
                        // counts come as "marked/..." separated by slashes
                        String[] counts = object.getData().getList().get(i).getCount().split("/");
                        LianxiBanjiListModel.StateModel markedState = new LianxiBanjiListModel.StateModel("已批阅",Integer.valueOf(counts[0]));
                        object.getData().getList().get(i).getStateLists().add(markedState);
                        // need_correct selects the layout of the count string, for example
                        // "3/1/2/5/4" gives marked 3, corrected 1, uncorrected 2, submitted 5,
                        // unsubmitted 4, while otherwise "3/5/4" gives marked 3, submitted 5,
                        // unsubmitted 4.
                        if (need_correct == 1) {
                            LianxiBanjiListModel.StateModel correctedState = new LianxiBanjiListModel.StateModel("已订正",Integer.valueOf(counts[1]));
                            object.getData().getList().get(i).getStateLists().add(correctedState);
                            LianxiBanjiListModel.StateModel uncorrectedState = new LianxiBanjiListModel.StateModel("未订正",Integer.valueOf(counts[2]));
                            object.getData().getList().get(i).getStateLists().add(uncorrectedState);
                            LianxiBanjiListModel.StateModel submittedState = new LianxiBanjiListModel.StateModel("已提交",Integer.valueOf(counts[3]));
                            object.getData().getList().get(i).getStateLists().add(submittedState);
                            LianxiBanjiListModel.StateModel unsubmittedState = new LianxiBanjiListModel.StateModel("未提交",Integer.valueOf(counts[4]));
                            object.getData().getList().get(i).getStateLists().add(unsubmittedState);
                        } else {
                            LianxiBanjiListModel.StateModel submittedState = new LianxiBanjiListModel.StateModel("已提交",Integer.valueOf(counts[1]));
                            object.getData().getList().get(i).getStateLists().add(submittedState);
                            LianxiBanjiListModel.StateModel unsubmittedState = new LianxiBanjiListModel.StateModel("未提交",Integer.valueOf(counts[2]));
                            object.getData().getList().get(i).getStateLists().add(unsubmittedState);
                        }
                    }
                }catch (IndexOutOfBoundsException e){
                    showMessage(recyclerView,"解析出错");
                }
                classList.addAll(object.getData().getList());
                updateList();
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                if (state != 3) {
                    if (classList != null) {
                        classList.clear();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
                // Even with no data the adapter is created or notified, so the cleared list is
                // drawn under the empty view.
                updateList();
            }
        });
    }

    private void updateList() {
        setupAdapter();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void setupAdapter() {
        // The adapter and RecyclerView are wired only on the first call; later loads just notify,
        // and isGradeMode is read at bind time, so a mode change takes effect.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    // in grade mode the first row is the grade header
                    if (isGradeMode)
                        --position;
                    // In grade mode the header at position 0 maps to -1 and binds nothing; with 4
                    // classes there are 5 rows, and row 3 shows classList[2].
                    if (position < 0)
                        return;
                    ((TextView) holder.getView(R.id.item_lianxi_banji_list_name)).setText(classList.get(position).getClass_name());
                    RecyclerView view = holder.getView(R.id.item_lianxi_banji_list_rv);
                    bindStateList(view, position);
                }

                @Override
                protected int getLayoutId(int position) {
                    return (isGradeMode && position == 0) ? R.layout.item_lianxi_list_head : R.layout.item_lianxi_banji_list;
                }

                @Override
                public int getItemCount() {
                    return isGradeMode ? classList.size() + 1 : classList.size();
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Header clicks open grade detail; other positions are shifted back to
                    // classList indexes before opening class detail.
                    if (isGradeMode) {
                        if (position == 0)
                            LianxiGradeDetailActivity_.intent(LianxiListActivity.this).extra("exercise_id", exerciseId).extra("course_id",courseId).extra("grade_id",""+listModel.getGrade_id()).start();
                        else openClassDetail(position -1);
                    } else
                        openClassDetail(position);
                }
            });
            setupRecyclerView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindStateList(RecyclerView view, final int position) {
        // Rows without state entries hide their inner grid instead of showing an empty one.
        if (classList.get(position)
                .getStateLists() == null || classList.get(position)
                .getStateLists().size() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setAutoMeasureEnabled(true);
        view.setLayoutManager(manager);
        // A new inner adapter is built on every bind; it captures the outer classList index, so
        // each cell reads that class's states.
        BaseAdapter nicknameAdapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int pos) {
                TextView stateTv = holder.getView(R.id.item_lianxi_state_state);
                TextView countTv = holder.getView(R.id.item_lianxi_state_count);
                TextView ren = holder.getView(R.id.item_lianxi_state_state_ren);
                RelativeLayout root = holder.getView(R.id.item_lianxi_state_state_root);
                String name = classList.get(position).getStateLists().get(pos).getName();
                // Background and text colours are looked up from the state's label, so labels must
                // match what Utils expects.
                int bgColor = getResources().getColor(Utils.getStatusBgColorRes(name));
                int textColor = getResources().getColor(Utils.getStatusTextColorRes(name));
                root.setBackgroundColor(bgColor);
                stateTv.setText(name);
                if (state == 1){
                    countTv.setText("- -") ;
                    ren.setVisibility(View.GONE);
                }else {
                    countTv.setText(""+classList.get(position).getStateLists().get(pos).getCount());
                    ren.setVisibility(View.VISIBLE);
                }
                stateTv.setTextColor(textColor);
                countTv.setTextColor(textColor);
                ren.setTextColor(textColor);
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_lianxi_banji_list_state;
            }

            @Override
            public int getItemCount() {
                return classList.get(position).getStateLists().size();
            }
        };
        nicknameAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                // A tap on any state cell opens the class detail for the whole row, ignoring which
                // cell was tapped.
                openClassDetail(position);
            }
        });
        view.setAdapter(nicknameAdapter);

    }

    /**
     * position is a classList index, already shifted for the header row by the caller.
     */
    private void openClassDetail(int position) {
        LianxiClassDetailActivity_.intentBuilder(this).extra("exercise_id", exerciseId)
                .extra("class_id", "" +classList.get(position).getClass_id())
                .extra("title",classList.get(position).getClass_name() + listModel.getCourse_name() + "练习")
                .extra("course_id",String.valueOf(listModel.getCourse_id())).start();
    }

    // 110 closes this screen, 111 and 112 reload the list
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        final int eventCode = eventMessage.getCode();
        // Handled on the main thread, so finish and refreshData can touch views directly.
        if (eventCode == 110) {
            finish();
        } else if (eventCode == 112)
            refreshData();
        else if (eventCode == 111)
            refreshData();
    }

    @Override
    public void onBackPressed() {
        // Closes directly without calling the superclass handler.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}

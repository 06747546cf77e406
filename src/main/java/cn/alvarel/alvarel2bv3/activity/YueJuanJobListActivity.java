/*
 * Loads, for one exam paper, the questions this teacher must mark along with to-mark and marked
 * counts, and opens the marking screen either for a chosen question or for whatever the server
 * picks next. initViews registers on EventBus, reads the paper id and starts the first loadData.
 * Pull-to-refresh and event 2002 call loadData again. On success the result goes to showTasks, on
 * no data to showEmpty, and on failure to the error state. The questions field is shared by the
 * adapter and the click listener, which both read it by position, so each load swaps it in before
 * the rows are rebound.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MarkQuestionModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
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

/**
 * 阅卷任务: the teacher's marking tasks of one exam paper (int extra exam_paper_id), opened from the
 * marking-task row of the home feed. marking_new/task without a student or question answers the
 * paper's questions assigned to this teacher with the counts to mark and marked. A row opens
 * YueJuanMarkActivity on that question; "开始阅卷" opens it with question 0, which lets the server
 * pick the next task. Commits there (event 2002) reload the counts; when the marking is closed
 * YueJuanMarkActivity finishes this screen through {@link #instance}.
 */
@EActivity(R.layout.activity_yuejuan_job_list)
public class YueJuanJobListActivity extends BaseActivity {

    /** The open task list, so YueJuanMarkActivity can close it when the marking ends; null when none is open. */
    public static YueJuanJobListActivity instance;

    /**
     * Set by showTasks with the 应阅 and 已阅 counts, including when they are zero.
     */
    @ViewById(R.id.yuejuan_job_count)
    TextView countText;

    @ViewById(R.id.yuejuan_job_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.yuejuan_job_mv)
    MultiStateView stateView;

    @ViewById(R.id.yuejuan_job_rv)
    RecyclerView recyclerView;

    /**
     * Taken from the int extra exam_paper_id, or 0 when the extra is absent; sent on every task
     * request and passed to every marking screen.
     */
    private int examPaperId;
    /**
     * Created on the first non-empty result and then kept, so the layout manager and adapter are
     * attached only once.
     */
    private BaseAdapter adapter;
    /**
     * Each showTasks replaces this list rather than changing it; the adapter reads the field at
     * bind time, so it always sees the newest list.
     */
    private List<MarkQuestionModel.ListBean> questions = new ArrayList<>();

    @AfterViews
    void initViews() {
        // The most recently created task list wins: opening a second one replaces the reference.
        instance = this;
        // Pairs with unregister in onDestroy; without it, receiverEventBus never receives event
        // 2002.
        EventBus.getDefault().register(this);
        examPaperId = getIntent().getIntExtra("exam_paper_id", 0);
        setTitleText("阅卷任务");
        bindEmptyView(stateView);
        bindErrorView(stateView);
        // Pull-to-refresh only, since the task list is a single page.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // LOADING stays until the first response sets content, empty or error; later refreshes do
        // not reset it.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cleared only while it still points here, so destroying an older screen does not drop a
        // newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Event 2002: a mark was committed, so the counts changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Any other event code is ignored.
        if (message.getCode() == 2002) {
            loadData();
        }
    }

    /** 开始阅卷: the next task of the paper, whichever question it is. */
    @Override
    public void menuClick(View view) {
        // Both zeros go straight into the question_type and question_id extras.
        startMarking(0, 0);
    }

    @Override
    public void loadData() {
        // One request serves the first load, pull-to-refresh and event 2002 alike.
        ApiRequest.getRequest(this, "", "marking_new/task")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", "")
                .addParams("id", "0")
                .addParams("question_type", "0")
                .addParams("type", "")
                .build()
                .execute(new NormalCallBack<BaseModel<MarkQuestionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MarkQuestionModel> response) {
                        showTasks(response.getData());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // The error state replaces any list already shown, and the server's
                        // message is shown over the list.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Stops the pull-to-refresh spinner once the request is done.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void showTasks(MarkQuestionModel task) {
        // Written before the empty check, so an empty result still shows its counts; for example,
        // is_read 12 and have_read 5 give "应阅 12 份    已阅 5 份".
        countText.setText("应阅 " + task.getIs_read() + " 份    已阅 " + task.getHave_read() + " 份");
        // A null list becomes an empty one, so the checks below and getItemCount never see null.
        questions = task.getList() == null ? new ArrayList<MarkQuestionModel.ListBean>() : task.getList();
        // Both counts 0: this teacher has nothing to mark in this paper.
        if ((task.getIs_read() == 0 && task.getHave_read() == 0) || questions.isEmpty()) {
            // Either condition alone is enough: counts of 3 and 0 with an empty list still end up
            // here.
            showEmpty();
            return;
        }
        setMenuText("开始阅卷");
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_yuejuan_job;
                }

                @Override
                public int getItemCount() {
                    // Reads the field on every call, so a list swapped in by a later load is
                    // counted without needing a new adapter.
                    return questions.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    MarkQuestionModel.ListBean question = questions.get(position);
                    ((TextView) holder.getView(R.id.item_yuejuan_job_name)).setText(question.getName());
                    // For example, a score of 10 gives "满分10分", and with is_choose 1 it becomes
                    // "选做 满分10分".
                    String info = "满分" + question.getScore() + "分";
                    if (question.getIs_choose() == 1) {
                        info = "选做 " + info;
                    }
                    ((TextView) holder.getView(R.id.item_yuejuan_job_info)).setText(info);
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Looks the row up in the current list at click time; its question type and id
                    // become the marking screen's extras.
                    startMarking(questions.get(position).getQuestion_type(), questions.get(position).getId());
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            // The list was already swapped above, so a refresh only needs to rebind.
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmpty() {
        // INVISIBLE keeps the menu's space in the title bar.
        getMenuView().setVisibility(View.INVISIBLE);
        setEmptyTip(getString(R.string.icon_no_yuejuan), "暂无阅卷任务");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void startMarking(int questionType, int questionId) {
        // Each call opens a new marking screen with this one left underneath; event 2002 then
        // reloads the counts here.
        YueJuanMarkActivity_.intent(this)
                .extra("exam_paper_id", examPaperId)
                .extra("question_type", questionType)
                .extra("question_id", questionId)
                .start();
    }
}

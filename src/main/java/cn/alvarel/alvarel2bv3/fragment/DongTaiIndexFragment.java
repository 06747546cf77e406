/*
 * Shows a home feed with pending marking tasks at the top, followed by feed entries of several
 * kinds. Each kind has its own row layout, and exam and quiz rows hold a nested grid of averages
 * or grade counts. loadData fetches a page, and handleData turns each entry's detail JSON into a
 * typed model chosen by function id. setupRecyclerView then attaches or refreshes the single
 * adapter, whose position mapping (getTaskCount, getItemLayoutByPosition, bindItems) splits rows
 * between taskList and dongTaiList. Both lists are restored from cache in onActivityCreated,
 * pull-to-refresh restarts paging from last_id 0, and load-more continues from lastId.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanJobListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.HuodongIndexDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexCeYanDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexKaoShiDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页动态界面
 */
@EFragment(R.layout.dongtai_index_layout)
public class DongTaiIndexFragment extends BaseLazyFragment {

    /**
     * Paging cursor sent as last_id. It is 0 before a first page or after a refresh starts, the
     * server's last_id after each parsed page, and -1 once onNoData reports nothing more, which
     * turns load-more off in onAfter.
     */
    private int lastId;

    @ViewById(R.id.dongtai_index_refresh)
    MaterialRefreshLayout refreshLayout;

    /**
     * Switches between content, empty and error states; onActivityCreated fills in the icon and
     * text of the empty state.
     */
    @ViewById(R.id.dongtai_index_mv)
    MultiStateView stateView;

    /**
     * Outer feed list holding the one adapter from setupRecyclerView; it is also the anchor view
     * for every showMessage call.
     */
    @ViewById(R.id.dongtai_index_rv)
    RecyclerView recyclerView;

    /**
     * Single outer adapter, created lazily by the first setupRecyclerView call and null before
     * that, which is why onFail and onNoData check it before notifying.
     */
    private BaseAdapter adapter;

    /**
     * Feed entries shown after the tasks. handleData sets each entry's detail model according to
     * its function id, and the bind methods and openDetail cast it back by the same id, so an
     * entry's id and model type must agree.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> dongTaiList;

    /**
     * Marking tasks shown above the feed. Their detail model is the raw detail string, which
     * bindTaskItem parses as JSON. The list is replaced on every refresh and left alone on
     * load-more.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> taskList;

    /**
     * Read back in onActivityCreated from the argument that newInstance writes under "model".
     */
    private PageModel pageModel;

    public static DongTaiIndexFragment_ newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        DongTaiIndexFragment_ indexFragment_ = new DongTaiIndexFragment_();
        indexFragment_.setArguments(bundle);
        return indexFragment_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so receiverEventBus only gets events between
        // these two lifecycle calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the arguments bundle that newInstance sets; getArguments() has no bundle for a
        // fragment created without one.
        pageModel = (PageModel) getArguments().getSerializable("model");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        // Fills the empty-state view held by the state view with this feed's own icon and text.
        IconTextView textView = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        textView.setText(getString(R.string.icon_dongtai));

        TextView textView_ = (TextView) stateView.findViewById(R.id.empty_text);
        textView_.setText("暂无动态");

        // Restores the lists that onAfter saved, so earlier entries can show before the network
        // answers. The finally block runs even if reading throws, so both fields hold non-null
        // lists afterwards. A missing cache entry also ends up as an empty list, and the adapter's
        // size and get calls rely on this.
        try {
            dongTaiList = (List<DongTaiIndexModel.DongTaiListEntity>) CacheUtils.readObject(getActivity(), "dongtai_list");
            taskList = (List<DongTaiIndexModel.DongTaiListEntity>) CacheUtils.readObject(getActivity(), "dongtai_task");
        } finally {
            if (dongTaiList == null) {
                dongTaiList = new ArrayList<>();
            }
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
        }
        // Forcing the content state shows the cached entries, or an empty list, until a request
        // switches the state to empty or error.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    /**
     * Called by the lazy base class. The list and the refresh listener are set up only at this
     * point, and setupRefresh also schedules the first automatic refresh.
     */
    @Override
    protected void onFirstVisible() {
        setupRecyclerView();
        setupRefresh();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    private void setupRecyclerView() {
        // The adapter is created once. Later calls, after data changes, only notify it, or attach
        // it to a new view.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    // Rows are tasks plus feed entries. With 2 tasks and 5 entries there are 7
                    // rows: rows 0–1 are tasks and rows 2–6 are entries 0–4.
                    int taskCount = getTaskCount();
                    return dongTaiList.size() + taskCount;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    bindItems(holder, position);
                }

                @Override
                protected int getLayoutId(int position) {
                    return getItemLayoutByPosition(position);
                }
            };

            // 设置点击事件
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Task rows do nothing at this level, because bindTaskItem gives their layout
                    // its own click listener. Other rows subtract the task count, so with 2 tasks
                    // a tap on row 3 opens dongTaiList entry 1.
                    if (getTaskCount() > 0 && position < getTaskCount()) {
                        return;
                    }
                    int p = position - getTaskCount();
                    openDetail(p);
                }
            });
        }
        if (recyclerView.getAdapter() != adapter) {
            // 创建布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            // Tells RecyclerView that adapter changes do not change the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);
            // 使用Adapter
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定请假item的数据
     */
    private void bindQingJiaItem(BaseViewHolder holder, final int position) {
        // Here position is already an index into dongTaiList, with the tasks removed by bindItems.
        // The detail model must be the StudentQingJiaModel.ListEntity that handleData sets for
        // function id 19.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_time);
        // 模块名称
        RoundBoundTextView item_type = holder.getView(R.id.item_student_qingjia_state);
        // name
        iditem_name.setText(item.getTeacher_name());
        // icon
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        // time
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        // type
        item_type.setData(item.getModule_name(), R.color.circle_point);
        // StudentQingJiaModel.ListEntity 实例对象
        StudentQingJiaModel.ListEntity entity = (StudentQingJiaModel.ListEntity) item.getDetailModels();
        // 开始时间字样
        RoundFillTextView start_icon = holder.getView(R.id.item_kaishi_icon);
        // 开始时间
        TextView start_begin_time = holder.getView(R.id.item_kaishi);
        // 数据 开始时间
        start_icon.setData("开始", R.color.text_color, Utils.dipToPx(getActivity(), 8));
        // Begin and end times arrive in seconds, and formatTime scales them to milliseconds.
        start_begin_time.setText(formatTime(entity.getBegin_time()));
        // 结束时间字样
        RoundFillTextView end_icon = holder.getView(R.id.item_jieshu_icon);
        // 结束时间
        TextView end_time = holder.getView(R.id.item_jieshu);
        // 数据 结束时间
        end_icon.setData("结束", R.color.text_color, Utils.dipToPx(getActivity(), 8));
        end_time.setText(formatTime(entity.getEnd_time()));
        // 请假事由
        TextView item_reason = holder.getView(R.id.item_reason);
        // An empty or null remark hides the reason line instead of showing the bare label.
        if (TextUtils.isEmpty(entity.getRemark())) {
            item_reason.setVisibility(View.GONE);
        } else {
            item_reason.setVisibility(View.VISIBLE);
            item_reason.setText("请假事由：" + entity.getRemark());
        }
        // 班级名称
        TextView qingjia_buttom_grades = holder.getView(R.id.item_student_qingjia_buttom_grades);
        // 右边的确认字样或者已确认字样
        RoundFillTextView item_qingjia_bottom_state = holder.getView(R.id.item_qingjia_bottom_state);
        qingjia_buttom_grades.setText(entity.getClass_name());
        // Status 0 shows a clickable confirm button that calls confirmLeave for this entry. Status
        // 1 shows a non-clickable confirmed label, and any other status hides the button. Holders
        // are recycled, so each branch sets visibility and clickability itself.
        if (entity.getStatus() == 0) {
            item_qingjia_bottom_state.setVisibility(View.VISIBLE);
            item_qingjia_bottom_state.setQingJiaQueRenData("确认", R.color.qingjia_queren);
            item_qingjia_bottom_state.setClickable(true);
            item_qingjia_bottom_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLeave(position);
                }
            });
        } else if (entity.getStatus() == 1) {
            item_qingjia_bottom_state.setVisibility(View.VISIBLE);
            item_qingjia_bottom_state.setData("已确认", R.color.qingjia_yiqueren);
            item_qingjia_bottom_state.setClickable(false);
        } else {
            item_qingjia_bottom_state.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the leave id of the entry at this dongTaiList position to the server. A loading
     * indicator is shown first, and onAfter hides it however the call ends. On success the entry's
     * status becomes 1 in memory and the list is rebound, so the button turns into the confirmed
     * label without a reload.
     */
    private void confirmLeave(final int position) {
        showLoading();
        StudentQingJiaModel.ListEntity entity = (StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels();
        ApiRequest.request(getActivity(), "/mockjsdata/", "student_leave/handle").addHeader("k12av", "1.1")
                .addParams("student_leave_id", "" + entity.getStudent_leave_id())
                .execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleConfirmSuccess(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret response) {
                // The server refused: its message is shown and the entry stays unconfirmed.
                showMessage(recyclerView, response.getMsg());
            }

            // Looks the entry up again by the position captured at bind time and marks it
            // confirmed. setupRecyclerView then only notifies the already attached adapter.
            public void handleConfirmSuccess(ws_ret ws_ret) {
                showMessage(recyclerView, "确认成功");
                StudentQingJiaModel.ListEntity entity = (StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels();
                entity.setStatus(1);
                setupRecyclerView();
            }

        });
    }

    /**
     * Input is in seconds and is multiplied by 1000 as a long, so 1,000,000,000 s becomes
     * 1,000,000,000,000 ms without int overflow. The pattern is formatted in the device's default
     * time zone and locale, with a new formatter each call.
     */
    private static String formatTime(long timeSeconds) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(timeSeconds * 1000));
    }

    /**
     * Returns 0 for a null or empty taskList, so callers can use the result directly as the number
     * of leading task rows.
     */
    private int getTaskCount() {
        int taskCount = 0;
        if (taskList != null && taskList.size() > 0) {
            taskCount = taskList.size();
        }
        return taskCount;
    }

    /**
     * Draws one marking task. The detail must be a JSON string with exam_paper_id and name, and
     * tapping the row opens the marking job list for that paper id. With isTask false, the item
     * comes from dongTaiList and shows a fixed completed header instead.
     */
    private void bindTaskItem(BaseViewHolder holder, int position, boolean isTask) {
        try {
            final DongTaiIndexModel.DongTaiListEntity item;
            if (isTask)
                item = taskList.get(position);
            else
                item = dongTaiList.get(position);


            TextView yuejuan_body = holder.getView(R.id.item_yuejuan_body);
            TextView yuejian_top = holder.getView(R.id.item_yuejian_top);
            TextView item_yuejian_date = holder.getView(R.id.tvYueJuanDate);
            LinearLayout yuejuan_index_layout = holder.getView(R.id.item_yuejuan_index_layout);
            item_yuejian_date.setText(Utils.formatRelativeTime(item.getCreate()));

            final Object models = item.getDetailModels();

            if (!isTask) {
                yuejian_top.setVisibility(View.VISIBLE);
                yuejian_top.setText("阅卷任务已完成");
                yuejian_top.setTextColor(this.getResources().getColor(R.color._4CB636));
            } else {
                // Only row 0 of the task block carries the header. With 3 tasks, row 0 says there
                // are 3 tasks and rows 1–2 hide the header. The explicit GONE matters because a
                // recycled holder may have shown row 0 before.
                if (position == 0) {
                    yuejian_top.setVisibility(View.VISIBLE);
                    yuejian_top.setText(Html.fromHtml("<font color='#d63e3e'>您有" + getTaskCount() + "条阅卷任务</font>"));
                    yuejian_top.setTextColor(this.getResources().getColor(R.color._4CB636));
                } else {
                    yuejian_top.setVisibility(View.GONE);
                }
            }

            yuejuan_index_layout.setClickable(true);

            // A JSONException here, such as a missing exam_paper_id, is only logged. The date and
            // header are already set, but the body text and click listener stay as the holder's
            // previous use left them.
            JSONObject jsonObject = new JSONObject(models.toString());
            final int exam_paper_id = jsonObject.getInt("exam_paper_id");
            yuejuan_body.setText(jsonObject.getString("name"));
            yuejuan_index_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YueJuanJobListActivity_.intent(getActivity()).extra("exam_paper_id", exam_paper_id).start();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定考试实录item数据
     */
    private void bindKaoShiItem(BaseViewHolder holder, final int position) {
        // Applies the same "mode" test as handleData. A parameter whose mode is above 0 takes the
        // simple grid; no mode, 0 or a negative value takes the detailed one. handleData stores
        // "{}" for empty parameters, and a parse failure leaves the row unbound.
        String parameter = dongTaiList.get(position).getParameter();
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                // Simple
                bindKaoShiSimpleItem(holder, position);
            } else {
                // Detailed
                bindKaoShiDetailedItem(holder, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Simple exam layout: a two-column grid. The exam name spans both columns, and then there is
     * one half-width cell per grade-wide average. With three averages the inner list has 4 cells:
     * the title, then a row of two and a row of one.
     */
    private void bindKaoShiSimpleItem(BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_ceyan_index_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_ceyan_index_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_ceyan_index_time);
        // 类型
        RoundBoundTextView item_type = holder.getView(R.id.item_ceyan_index_type);
        // 底部班级
        TextView textView = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel model = (IndexKaoShiDetailModel) item.getDetailModels();
        iditem_name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        item_type.setData(model.getType_name(), R.color.circle_point);
        // getObject() is dereferenced with toString, so the detail must carry it; its text becomes
        // the class line at the bottom.
        textView.setText(model.getObject().toString());

        RecyclerView recyclerview = holder.getView(R.id.item_ceyan_index_recycler);

        // A fresh layout manager and adapter are built on every bind because the holder may have
        // shown another entry. Auto-measure lets the nested list take the height of its content
        // inside the outer row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    final String name = model.getName();
                    TextView textView = holder.getView(R.id.item_ceyan_item_title);
                    textView.setText(HttpUtils.getAllContent(name));
                } else {
                    // Cell 0 is the title, so cell n shows average n-1.
                    position = position - 1;
                    TextView textView1 = holder.getView(R.id.item_kaoshi_item_name);
                    TextView textView2 = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView textView3 = holder.getView(R.id.item_kaoshi_item_score);
                    int id = model.getAll_course_grade_avg_score().get(position).getId();
                    String t = "";
                    // Ids 1, 2 and 3 map to the three track labels; any other id shows a single
                    // space.
                    switch (id) {
                        case 1:
                            t = "文科";
                            break;
                        case 2:
                            t = "理科";
                            break;
                        case 3:
                            t = "艺体";
                            break;
                        default:
                            t = " ";
                            break;
                    }
                    textView1.setText(t);
                    textView2.setText("年级均分");
                    String score;
                    score = model.getAll_course_grade_avg_score().get(position).getScore();
                    // An empty score shows the shared placeholder from KaoShiIndexFragment instead
                    // of a bare unit.
                    if (TextUtils.isEmpty(score)) {
                        score = " " + KaoShiIndexFragment.getEmptyScore();
                    } else {
                        score = " " + score + "分";
                    }
                    textView3.setText(score);
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return position == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // One cell per average, plus the title cell.
                return model.getAll_course_grade_avg_score().size() + 1;
            }
        });
        // 设置点击事件
        ((BaseAdapter) recyclerview.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            // Any tap inside the nested grid opens the outer entry's detail. It uses the
            // dongTaiList position captured at bind time, not the inner cell index.
            @Override
            public void onItemClick(int clickPosition) {
                openDetail(position);
            }
        });
    }

    /**
     * 绑定考试实录item数据
     */
    private void bindKaoShiDetailedItem(BaseViewHolder holder, final int position) {
        // Detailed exam layout. Cell 0 is the exam name, and cells 1..G are the G grade-wide
        // averages. Then come the course papers in sorted order: score-based papers as half-width
        // cells, and, from the first paper with paper_mode 1 or 2 onward, full-width cells with
        // grade counts.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_ceyan_index_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_ceyan_index_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_ceyan_index_time);
        // 类型
        RoundBoundTextView item_type = holder.getView(R.id.item_ceyan_index_type);
        // 底部班级
        TextView textView = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel model = (IndexKaoShiDetailModel) item.getDetailModels();
        iditem_name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        item_type.setData(model.getType_name(), R.color.circle_point);
        textView.setText(model.getObject().toString());

        // The sort works in place on the model's own list, so the order stays for later binds. The
        // split below treats every paper from the first paper_mode 1 or 2 paper onward as
        // grade-based, so it relies on this ascending getSortPaperMode order putting those papers
        // last.
        RecyclerView recyclerview = holder.getView(R.id.item_ceyan_index_recycler);
        // 先按试卷模式排序
        Collections.sort(model.getCourse_paper(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPaperMode((IndexKaoShiDetailModel.CoursePaperEntity) o1, (IndexKaoShiDetailModel.CoursePaperEntity) o2);
            }

            public int compareByPaperMode(IndexKaoShiDetailModel.CoursePaperEntity coursePaperEntity, IndexKaoShiDetailModel.CoursePaperEntity coursePaperEntity1) {
                // Returns -1, 0 or 1 by comparing the two sort keys.
                return coursePaperEntity.getSortPaperMode() < coursePaperEntity1.getSortPaperMode() ? -1 :
                        coursePaperEntity.getSortPaperMode() == coursePaperEntity1.getSortPaperMode() ? 0 : 1;
            }

        });

        // 在排序后的数组中找到第一个 paper_mode 为1或2的索引
        int todo = -10;
        for (int i = 0; i < model.getCourse_paper().size(); i++) {
            int paper_mode = model.getCourse_paper().get(i).getPaper_mode();
            if (paper_mode == 1 || paper_mode == 2) {
                todo = i;
                break;
            }
        }
        if (todo == -10) {
            todo = model.getCourse_paper().size();
        }
        todo = todo == -1 ? 0 : todo;
        final int finalTodo = todo;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // G is the number of averages and finalTodo the number of score papers. Cell 0
                // always spans both columns, and so does a lone average at cell 1. Cells from
                // finalTodo+1+G onward are grade papers and also span both; all other cells are
                // half width. With G=3 and finalTodo=2, cells 1–5 are half width and cells 6
                // onward are full width.
                if (position == 0 || (countCourseGrades(model) == 1 && position == 1)) {
                    return 2;
                } else if (position >= finalTodo + 1 + countCourseGrades(model)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    final String name = model.getName();
                    TextView textView = holder.getView(R.id.item_ceyan_item_title);
                    textView.setText(HttpUtils.getAllContent(name));
                } else {
                    TextView textView1 = holder.getView(R.id.item_kaoshi_item_name);
                    TextView textView2 = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView textView3 = holder.getView(R.id.item_kaoshi_item_score);
                    // A single average is labelled as all subjects rather than by its track id,
                    // and it fills the full-width cell set by the span lookup.
                    if (position == 1 && countCourseGrades(model) == 1) {
                        textView1.setText("全科");
                        textView2.setText("年级均分");
                        String score = model.getAll_course_grade_avg_score().get(0).getScore();
                        if (TextUtils.isEmpty(score)) {
                            score = " " + KaoShiIndexFragment.getEmptyScore();
                            textView3.setText(" " + score);
                        } else {
                            score = " " + score + "分";
                            textView3.setText(score);
                        }
                    } else if (position <= countCourseGrades(model)) {
                        // Cells 1..G map to averages 0..G-1, labelled by track id as in the simple
                        // layout.
                        int id = model.getAll_course_grade_avg_score().get(position - 1).getId();
                        String score = model.getAll_course_grade_avg_score().get(position - 1).getScore();
                        textView1.setText(id == 1 ? "文科" : id == 2 ? "理科" : id == 3 ? "艺体" : " ");
                        textView2.setText("年级均分");
                        textView3.setText(TextUtils.isEmpty(score) ? " " + KaoShiIndexFragment.getEmptyScore() : " " + score + "分");
                    } else if (position < finalTodo + 1 + countCourseGrades(model)) {
                        // 分数制试卷
                        position = position - 1 - countCourseGrades(model);
                        // The cell lies between the averages and the grade block. Subtracting 1
                        // and G turns it into a paper index, so with G=3, cell 4 is paper 0.
                        String holderText = model.getCourse_paper().get(position).getName();
                        String score;
                        score = model.getCourse_paper().get(position).getAvg_score();
                        if (TextUtils.isEmpty(score)) {
                            score = " " + KaoShiIndexFragment.getEmptyScore();
                        } else {
                            score = " " + model.getCourse_paper().get(position).getAvg_score() + "分";
                        }
                        textView2.setText("年级均分");
                        textView1.setText(holderText);
                        textView3.setText(score);
                    } else {
                        // 等级制试卷
                        position = position - 1 - countCourseGrades(model);
                        // The same subtraction applies here: with G=3 and finalTodo=2, cell 6 is
                        // paper 2, the first grade-based one. paper_mode 1 reads as pass/fail and
                        // any other mode as letter grades. A paper with a total of 0 shows the
                        // placeholder instead of counts.
                        String holderText = model.getCourse_paper().get(position).getName();
                        String mode = model.getCourse_paper().get(position).getPaper_mode() == 1 ? "合格/不合格" : "A/B/C/D";
                        String emptyScore = " " + KaoShiIndexFragment.getEmptyScore();
                        if (model.getCourse_paper().get(position).getTotal_num() == 0) {
                            textView1.setText(holderText);
                            textView2.setText(mode);
                            textView3.setText(emptyScore);
                        } else {
                            // Both builders start with a space and get a "/" after each describe
                            // entry, and the final character is then dropped. Entries A with 3 and
                            // B with 5 give " A/B" and " 3/5(人)". With no entries, the dropped
                            // character is the leading space itself.
                            StringBuilder players = new StringBuilder(" ");
                            StringBuilder playerCount = new StringBuilder(" ");

                            for (int i = 0; i < model.getCourse_paper().get(position).getDescribe().size(); i++) {
                                players.append(model.getCourse_paper().get(position).getDescribe().get(i).getName().toUpperCase()).append("/");
                                playerCount.append(model.getCourse_paper().get(position).getDescribe().get(i).getNum()).append("/");
                            }
                            String players_ = players.toString().substring(0, players.length() - 1);
                            String p = playerCount.toString().substring(0, playerCount.length() - 1) + "(人)";
                            textView1.setText(holderText);
                            textView2.setText(players_);
                            textView3.setText(p);
                        }
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return position == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // Title, plus one cell per average, plus one cell per course paper, matching the
                // index arithmetic in bindView.
                final int mode_58size = model.getAll_course_grade_avg_score().size();
                final int positionOfNoMode58 = model.getCourse_paper().size();
                return mode_58size + positionOfNoMode58 + 1;
            }
        });
        // 设置点击事件
        ((BaseAdapter) recyclerview.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                openDetail(position);
            }
        });
    }

    /**
     * The number of grade-wide averages, called G in the layout arithmetic above; the list is
     * dereferenced without a null check.
     */
    private int countCourseGrades(IndexKaoShiDetailModel model) {
        return model.getAll_course_grade_avg_score().size();
    }

    /**
     * 绑定测验item数据
     */
    private void bindCeYanItem(BaseViewHolder holder, final int position) {
        // Quiz layout. paperMode 0 (score-based) uses two columns: a full-width title and one
        // half-width average cell per class. Other modes use one column with grade counts per
        // class. Collapsed, mode 0 shows three classes and a look-more cell when there are more
        // than four, and other modes show two classes when there are more than two. The expanded
        // flag lives on the detail model, so it survives rebinding the same entry.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_ceyan_index_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_ceyan_index_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_ceyan_index_time);
        // 类型
        RoundBoundTextView item_type = holder.getView(R.id.item_ceyan_index_type);
        // 底部班级
        TextView textView = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexCeYanDetailModel models = (IndexCeYanDetailModel) item.getDetailModels();
        iditem_name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        item_type.setData(models.getType_name(), R.color.circle_point);

        textView.setText(models.getObject().toString());
        final RecyclerView recyclerview = holder.getView(R.id.item_ceyan_index_recycler);
        final int paperMode = models.getPaper_mode();
        // The span count follows the mode. The lookup only widens the title in mode 0, because in
        // one-column mode every cell is already full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), paperMode == 0 ? 2 : 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (paperMode == 0 && position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    final String name = models.getName();
                    TextView textView = holder.getView(R.id.item_ceyan_item_title);
                    textView.setText(HttpUtils.getAllContent(name));
                } else {
                    // From here on, position is the class index, so cell n shows class n-1.
                    position = position - 1;
                    // 分数制
                    if (paperMode == 0) {

                        TextView textView1 = holder.getView(R.id.item_ceyan_item_score);
                        TextView textView2 = holder.getView(R.id.item_ceyan_item_name);
                        TextView textView3 = holder.getView(R.id.item_ceyan_item_look_more);
                        textView3.setVisibility(View.GONE);

                        // When collapsed with more than four classes, class index 3 (inner cell 4)
                        // becomes the look-more cell with both texts cleared; expanding turns it
                        // back into class data. With 6 classes collapsed the cells show classes
                        // 0–2 and look-more, and expanded they show all 6.
                        if (models.isExpanded() || countClasses(models) <= 4 || position != 3) {
                            String score;
                            score = models.getClassX().get(position).getClass_avg_score();
                            if (TextUtils.isEmpty(score)) {
                                score = " " + KaoShiIndexFragment.getEmptyScore();
                                textView1.setText(score);
                            } else {
                                score = " " + score + "分";
                                textView1.setText(score);
                            }
                            textView2.setText(models.getClassX().get(position).getName() + "均分");
                        } else {
                            textView3.setVisibility(View.VISIBLE);
                            textView2.setText("");
                            textView1.setText("");
                        }

                    } else {
                        TextView textView1 = holder.getView(R.id.item_ceyan_item_score);
                        TextView textView2 = holder.getView(R.id.item_ceyan_item_name);
                        TextView textView3 = holder.getView(R.id.item_ceyan_item_look_more);
                        textView3.setVisibility(View.GONE);

                        // In grade modes, the look-more label appears on the second class cell
                        // (index 1) next to that class's data, and tapping it expands the grid in
                        // place by notifying the inner adapter.
                        if (!models.isExpanded() && countClasses(models) > 2 && position == 1) {
                            textView3.setVisibility(View.VISIBLE);
                            textView3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    models.setExpanded(true);
                                    recyclerview.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                        String holderText = models.getClassX().get(position).getName();
                        String mode = paperMode == 1 ? "合格/不合格" : "A/B/C/D";
                        String emptyScore = " " + KaoShiIndexFragment.getEmptyScore();
                        // A class with a total of 0 shows the mode name after the class name and
                        // the placeholder as its count.
                        if (models.getClassX().get(position).getTotal_number() == 0) {
                            textView2.setText(holderText);
                            textView2.append(mode);
                            textView1.setText(emptyScore);
                        } else {
                            // players starts empty here, so an empty describe list has no "/" to
                            // drop, which the length check handles. The counts builder starts with
                            // a space as in the exam layout. A with 10 and B with 2 append "A/B"
                            // to the class name and show " 10/2(人)".
                            StringBuilder players = new StringBuilder("");
                            StringBuilder playerCount = new StringBuilder(" ");

                            for (int i = 0; i < models.getClassX().get(position).getDescribe().size(); i++) {
                                players.append(models.getClassX().get(position).getDescribe().get(i).getName().toUpperCase()).append("/");
                                playerCount.append(models.getClassX().get(position).getDescribe().get(i).getNum()).append("/");
                            }
                            String players_ = players.length() == 0 ? "" : players.toString().substring(0, players.length() - 1);
                            String p = playerCount.toString().substring(0, playerCount.length() - 1) + "(人)";
                            textView2.setText(holderText);
                            textView2.append(players_);
                            textView1.setText(p);
                        }
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return position == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_ceyan_item_content;
            }

            @Override
            public int getItemCount() {
                // Expanded shows every class. Collapsed caps mode 0 at 5 cells (the title plus
                // four) and other modes at 3 (the title plus two). With 7 classes in mode 1 that
                // is 3 cells collapsed and 8 expanded.
                if(models.isExpanded()){
                    return countClasses(models) + 1;
                }else{
                    if(paperMode == 0){
                        return countClasses(models) > 4 ? 5 : countClasses(models) + 1;
                    }else{
                        return countClasses(models) > 2 ? 3 : countClasses(models) + 1;
                    }
                }
            }
        });
        // 设置点击事件
        ((BaseAdapter) recyclerview.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                // An expanded grid only opens the entry. A collapsed mode 0 grid with more than
                // four classes expands when cell 4, the look-more cell, is tapped, because that
                // cell has no listener of its own. Every other tap opens the entry's detail.
                if (models.isExpanded()) {
                    openDetail(position);
                } else {
                    int count = countClasses(models);
                    if (paperMode == 0) {
                        if (count > 4) {
                            if (clickPosition == 4) {
                                models.setExpanded(true);
                                recyclerview.getAdapter().notifyDataSetChanged();
                            } else {
                                openDetail(position);
                            }
                        } else {
                            openDetail(position);
                        }
                    } else {
                        openDetail(position);
                    }
                }
            }
        });
    }


    /**
     * A null model or null class list counts as zero classes, so getItemCount then yields only the
     * title cell.
     */
    private int countClasses(IndexCeYanDetailModel models) {
        if (models != null && models.getClassX() != null) {
            return models.getClassX().size();
        } else {
            return 0;
        }
    }

    /**
     * 绑定练习item数据
     */
    private void bindLianXiItem(BaseViewHolder holder, int position) {
        // Exercise entry whose detail is the LianxiDetailsModel parsed for function id 10. Its
        // status picks both the state text and its color through Utils.
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        // 姓名
        TextView item_lianxi_index_name = holder.getView(R.id.item_lianxi_index_name);
        // 时间
        TextView item_lianxi_index_time = holder.getView(R.id.item_lianxi_index_time);
        // 内容
        TextView item_lianxi_index_body_text = holder.getView(R.id.item_lianxi_index_body_text);
        // 起止时间
        TextView item_lianxi_index_time_range = holder.getView(R.id.item_lianxi_index_time_range);
        // 类型
        RoundBoundTextView item_lianxi_index_type = holder.getView(R.id.item_lianxi_index_type);
        // 根据状态改变其颜色
        RoundFillTextView item_lianxi_index_detail_state = holder.getView(R.id.item_lianxi_index_detail_state);
        // 头像
        SimpleDraweeView item_lianxi_index_icon = holder.getView(R.id.item_lianxi_index_icon);
        // 班级
        TextView item_lianxi_index_buttom_grades = holder.getView(R.id.item_lianxi_index_buttom_grades);
        // 详情
        LianxiShouYeIndexModel.LianxiDetailsModel lianxiDetailsModel = (LianxiShouYeIndexModel.LianxiDetailsModel) dongTaiList.get(position).getDetailModels();
        // 头像
        Utils.setAvatarWithSize(getActivity(), entity.getTeacher_name(), entity.getSex() + "", item_lianxi_index_icon, entity.getAvatar(), 14);
        // 状态文字和颜色
        item_lianxi_index_detail_state.setData(Utils.getStatusText(lianxiDetailsModel.getStatus()), Utils.getTypeColorRes(lianxiDetailsModel.getStatus()));
        // 类型
        item_lianxi_index_type.setData(entity.getModule_name(), R.color.circle_point);
        // 姓名
        item_lianxi_index_name.setText(entity.getTeacher_name());
        // 时间
        item_lianxi_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        // 内容
        item_lianxi_index_body_text.setText(HttpUtils.getAllContent(lianxiDetailsModel.getContent()));
        // 起止时间
        item_lianxi_index_time_range.setText(Utils.formatDateTime(lianxiDetailsModel.getStart_time()) + " - " + Utils.formatDateTime(lianxiDetailsModel.getEnd_time()));
        // 班级
        item_lianxi_index_buttom_grades.setText(lianxiDetailsModel.getObject());
    }

    /**
     * Opens the screen for an entry according to its function id, reading ids from the entry's
     * parameter JSON. optInt gives 0 for a missing key, so a missing id is passed on as 0 rather
     * than failing. A parameter that is not valid JSON is caught and its exception text shown. Ids
     * without a case, such as 18, do nothing.
     */
    private void openDetail(int position) {
        try {
            JSONObject jsonObject = new JSONObject(dongTaiList.get(position).getParameter());
            switch (String.valueOf(dongTaiList.get(position).getFunction_id())) {
                // 练习
                case "10":
                    // The exercise id is sent as a string, the entry's current status goes along
                    // as state, and class_id is left empty.
                    LianxiListActivity_.intent(getActivity()).extra("exercise_id", String.valueOf(jsonObject.optInt("exercise")))
                            .extra("state", ((LianxiShouYeIndexModel.LianxiDetailsModel) dongTaiList.get(position).getDetailModels()).getStatus())
                            .extra("class_id", "").start();
                    break;
                // 学生请假详情
                case "19":
                    final StudentQingJiaModel.ListEntity entity = (StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels();
                    // Opens the leave list for the entry's class, passing the entry's permission
                    // as the enable flag.
                    StudentQingJiaListActivity_.intent(getActivity()).extra("type", 1).extra("title", entity.getClass_name() + "请假学生").extra("enable", entity.getPermission()).extra("permission", 4).extra("id", entity.getClass_id()).start();
                    break;
                // 测验
                case "11":
                // Ids 11 and 12 both open the web page given by the entry's url.
                case "12":
                    KaoshiActivity_.intentBuilder(getActivity()).extra("url", dongTaiList.get(position).getUrl()).start();
                    break;
                // 校内通知
                case "2":
                    // 将是否读了的字段设置为已读
                    if (((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).getIs_read() == 0) {
                        ((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).setIs_read(1);
                        // Notifying the outer adapter rebinds the row, so the unread marker drawn
                        // in bindXiaoNeiItem is gone on return. Only the in-memory model changes
                        // here.
                        adapter.notifyDataSetChanged();
                    }
                    // 跳转到详情
                    XiaoNeiDetailsActivity_.intent(getActivity()).extra("id", jsonObject.optInt("noticet")).start();
                    break;
                // 家校详情
                case "1":
                    // Home-school notices open with the noticep id taken from the parameter.
                    JiaXiaoDetailsActivity_.intentBuilder(getActivity()).extra("id", jsonObject.optInt("noticep")).start();
                    break;
                case "7":
                case "6":
                    // 活动详情
                    HudongDetailActivity_.builder(getActivity()).extra("url", dongTaiList.get(position).getUrl()).start();
                    break;
                default:

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(recyclerView, e.toString());
        }
    }

    /**
     * 绑定校内item的数据
     */
    private void bindXiaoNeiItem(BaseViewHolder holder, int position) {
        // Campus notice entry, with a XiaoNeiIndexDetailsModel as its detail. Flags in the model
        // show or hide the image, audio and vote parts, and each branch sets visibility both ways
        // because holders are recycled.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_xiaonei_index_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_xiaonei_index_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_xiaonei_index_time);
        // 角色类型
        RoundBoundTextView item_type = holder.getView(R.id.item_xiaonei_index_type);
        // 内容
        TextView item_body_text = holder.getView(R.id.item_xiaonei_index_body_text);
        // 图像体
        SimpleDraweeView item_body_img = holder.getView(R.id.item_xiaonei_index_body_img);
        // 语音
        LinearLayout item_body_audio = holder.getView(R.id.item_xiaonei_index_body_audio);
        // 投票
        LinearLayout item_body_vote = holder.getView(R.id.item_xiaonei_index_body_vote);
        // name
        iditem_name.setText(item.getTeacher_name());
        // icon
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        // time
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        // type
        item_type.setData(item.getModule_name(), R.color.circle_point);
        // 详情
        final XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) item.getDetailModels();
        // 内容，未读时显示未读标记
        item_body_text.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        // setCompoundDrawables needs bounds, so they are set to the drawable's minimum size. The
        // else branch clears the marker for read notices in a recycled holder.
        if (detailsModel.getIs_read() == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.unread_drawable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            item_body_text.setCompoundDrawables(null, null, drawable, null);
        } else {
            item_body_text.setCompoundDrawables(null, null, null, null);
        }
        // body 是否有图片
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            item_body_img.setVisibility(View.GONE);
        } else {
            item_body_img.setVisibility(View.VISIBLE);
            // The thumbnail URL is built for the image view's current width and height with the WH
            // type.
            item_body_img.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), detailsModel.getThum(), item_body_img.getWidth(), item_body_img.getHeight(), Utils.IMGTYPE.WH)));
        }
        // body 是否有语音
        if (detailsModel.getExist_voice() == 1) {
            item_body_audio.setVisibility(View.VISIBLE);
        } else {
            item_body_audio.setVisibility(View.GONE);
        }
        // body 是否有投票
        if (detailsModel.getExist_vote() == 0) {
            item_body_vote.setVisibility(View.GONE);
        } else {
            item_body_vote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定家校item的数据
     */
    private void bindJiaXiaoItem(BaseViewHolder holder, int position) {
        // Home-school entry. It uses the same detail model and body views as campus notices but
        // shows no unread marker, and it adds class, likes and comments at the bottom.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_xiaonei_index_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_xiaonei_index_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_xiaonei_index_time);
        // 角色类型
        RoundBoundTextView item_type = holder.getView(R.id.item_xiaonei_index_type);
        // 内容
        TextView item_body_text = holder.getView(R.id.item_xiaonei_index_body_text);
        // 图像体
        SimpleDraweeView item_body_img = holder.getView(R.id.item_xiaonei_index_body_img);
        // 语音
        LinearLayout item_body_audio = holder.getView(R.id.item_xiaonei_index_body_audio);
        // 投票
        LinearLayout item_body_vote = holder.getView(R.id.item_xiaonei_index_body_vote);
        // 底部是班级
        TextView item_grades = holder.getView(R.id.item_jiaxiao_index_buttom_grades);
        // 赞
        TextView item_zan = holder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
        // 评论
        LinearLayout item_comment_count = holder.getView(R.id.item_jiaxiao_index_buttom_comment);
        // 评论数
        TextView item_comment_text = holder.getView(R.id.item_jiaxiao_index_buttom_comment_count);
        // name
        iditem_name.setText(item.getTeacher_name());
        // icon
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        // time
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        // type
        item_type.setData(item.getModule_name(), R.color.circle_point);
        // 详情
        final XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) item.getDetailModels();
        // 内容
        item_body_text.setText(HttpUtils.getAllContent(detailsModel.getContent()));

        // body 是否有图片
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            item_body_img.setVisibility(View.GONE);
        } else {
            item_body_img.setVisibility(View.VISIBLE);
            item_body_img.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), detailsModel.getThum(), item_body_img.getWidth(), item_body_img.getHeight(), Utils.IMGTYPE.WH)));
        }
        // body 是否有语音
        if (detailsModel.getExist_voice() == 1) {
            item_body_audio.setVisibility(View.VISIBLE);
        } else {
            item_body_audio.setVisibility(View.GONE);
        }
        // body 是否有投票
        if (detailsModel.getExist_vote() == 0) {
            item_body_vote.setVisibility(View.GONE);
        } else {
            item_body_vote.setVisibility(View.VISIBLE);
        }
        // 班级
        item_grades.setText(detailsModel.getObject().toString());
        // 赞
        item_zan.setText("" + detailsModel.getZan_num());
        // 评论数
        if (detailsModel.getComment_num() < 0) {
            // A negative comment count hides the comment block with INVISIBLE, which keeps its
            // space; zero or more is shown as the number.
            item_comment_count.setVisibility(View.INVISIBLE);
        } else {
            item_comment_count.setVisibility(View.VISIBLE);
            item_comment_text.setText("" + detailsModel.getComment_num());
        }
    }

    /**
     * 绑定活动item的数据
     */
    private void bindHuoDongItem(BaseViewHolder holder, int position) {
        // Activity entry for function ids 6 and 7, with its detail parsed as
        // HuodongIndexDetailModel.
        final DongTaiIndexModel.DongTaiListEntity item = dongTaiList.get(position);
        // 名称
        TextView iditem_name = holder.getView(R.id.item_huodong_name);
        // 头像
        SimpleDraweeView item_icon = holder.getView(R.id.item_huodong_icon);
        // 发布时间
        TextView item_time = holder.getView(R.id.item_xiaonei_index_time);
        // 活动类型
        RoundBoundTextView item_type = holder.getView(R.id.item_huodong_type);
        // 标题
        TextView item_title = holder.getView(R.id.item_huodong_title);
        // 日期layout
        RelativeLayout item_date = holder.getView(R.id.item_huodong_date_lt);
        //   日期
        TextView item_date_text = holder.getView(R.id.item_huodong_date_tv);
        //   内容
        TextView item_content_text = holder.getView(R.id.item_huodong_content_tv);
        //   对象
        TextView item_object_text = holder.getView(R.id.item_huodong_duixiang_tv);
        //   所属频道
        TextView item_subclass_text = holder.getView(R.id.item_huodong_subclass_tv);
        // name
        iditem_name.setText(item.getTeacher_name());
        // icon
        Utils.setAvatarWithSize(iditem_name.getContext(), item.getTeacher_name(), item.getSex() + "", item_icon, item.getAvatar(), 14);
        // time
        item_time.setText(Utils.formatRelativeTime(item.getCreate()));
        // 详情
        final HuodongIndexDetailModel detailModel = (HuodongIndexDetailModel) item.getDetailModels();
        // 活动类型
        item_type.setData(detailModel.getType_name(), R.color.dialog_pos_color);
        // 活动标题
        item_title.setText(HttpUtils.getAllContent(detailModel.getTitle()));
        // 是否有日期有就显示排版
        if (!TextUtils.isEmpty(detailModel.getStart_end_time())) {
            // The date block appears only when start_end_time is non-empty.
            item_date.setVisibility(View.VISIBLE);
            item_date_text.setText(detailModel.getStart_end_time());
        } else {
            item_date.setVisibility(View.GONE);
        }
        // 活动内容
        item_content_text.setText(HttpUtils.getAllContent(detailModel.getTarget()));
        // The content text is filled and then hidden, so it never shows in this list.
        item_content_text.setVisibility(View.GONE);
        // 对象
        item_object_text.setText(detailModel.getObject());
        // 所属频道
        item_subclass_text.setText(detailModel.getSubclass_name());
    }

    /**
     * Dispatches one outer row. Task rows go to bindTaskItem with their own index, and all other
     * rows go to the binder for their function id with the task count removed. Ids with no case
     * here, such as 18, leave the holder's views as the layout or an earlier bind left them.
     */
    private void bindItems(BaseViewHolder holder, int position) {
        int taskCount = getTaskCount();
        if (taskCount > 0 && position < taskCount) {
            bindTaskItem(holder, position, true);
        } else {
            int p = position - taskCount;
            switch (String.valueOf(dongTaiList.get(p).getFunction_id())) {
                case "1":
                    bindJiaXiaoItem(holder, p);
                    break;
                case "2":
                    bindXiaoNeiItem(holder, p);
                    break;
                case "7":
                case "6":
                    bindHuoDongItem(holder, p);
                    break;
                case "10":
                    bindLianXiItem(holder, p);
                    break;
                case "11":
                    // Id 11 (exam) and id 12 (quiz) share one layout in getItemLayout but need
                    // different binders.
                    bindKaoShiItem(holder, p);
                    break;
                case "12":
                    bindCeYanItem(holder, p);
                    break;
                case "19":
                    bindQingJiaItem(holder, p);
                    break;
            }
        }

    }

    /**
     * Maps a function id to its row layout, with unknown ids falling back to the campus notice
     * layout. Each binder looks up view ids from the layout chosen here, so this mapping must stay
     * in line with bindItems.
     */
    private int getItemLayout(int function) {
        int src;
        switch (String.valueOf(function)) {
            case "1":
                src = R.layout.item_jiaxiao_index;
                break;
            case "2":
                src = R.layout.item_xiaonei_index;
                break;
            case "7":
            case "6":
                src = R.layout.item_huodong_list;
                break;
            case "10":
                src = R.layout.item_lianxi_index_shouye;
                break;
            case "11":
            case "12":
                src = R.layout.item_ceyan_index;
                break;
            case "19":
                src = R.layout.item_index_studentqingjia;
                break;
            default:
                src = R.layout.item_xiaonei_index;
                break;
        }
        return src;
    }

    /**
     * Same split as bindItems: with 2 tasks, rows 0–1 use the task layout and row 2 uses the
     * layout for dongTaiList entry 0.
     */
    private int getItemLayoutByPosition(int position) {
        int count = getTaskCount();
        int src = 0;
        if (count > 0 && position < count) {
            src = R.layout.item_index_yuejian;
        } else {
            int p = position - count;
            src = getItemLayout(dongTaiList.get(p).getFunction_id());
        }
        return src;
    }

    /**
     * Posts an automatic refresh after 500 ms, which fires onRefresh and so loadData(2).
     * receiverEventBus calls this method again, and each call schedules another refresh and
     * replaces the listener.
     */
    private void setupRefresh() {
        // 延时0.5s
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // 上拉加载更多
        refreshLayout.setLoadMore(true);

        // 刷新和加载
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Any type other than 3 is handled as a full refresh from the first page.
                loadData(2);
            }

            /**
             * 上拉加载
             */
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Type 3 is the load-more path: it keeps lastId and appends the new page.
                loadData(3);
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(final int type) {
        // Every load except load-more starts from the first page, so a pull-to-refresh after
        // paging sends last_id 0 again.
        if (type != 3) lastId = 0;

        // The cursor goes out as last_id; the callback handlers below update the lists, lastId and
        // the state view.
        ApiRequest.builder(getActivity(), "15/", "pm_new/list_app_v3_1").addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId)).notConvert(false).with(this).build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
            @Override
            public void onSuccess(BaseModel<DongTaiIndexModel> o) {
                handleData(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Only refresh results are cached, and empty lists are never written, so an
                // emptied list leaves the previous cache in place. Load-more pages are not saved
                // separately; the cache is written only after a refresh.
                if (type != 3) {
                    if (taskList != null && !taskList.isEmpty() && taskList.size() > 0) {
                        CacheUtils.saveObject(getActivity(), "dongtai_task", taskList);
                    }
                    if (dongTaiList != null && !dongTaiList.isEmpty() && dongTaiList.size() > 0) {
                        CacheUtils.saveObject(getActivity(), "dongtai_list", dongTaiList);
                    }
                }
                // finishRefreshLoadMore ends the load-more footer and finishRefresh ends the
                // pull-down header, matching the gesture that started this load.
                if (type == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }

                // lastId -1, set by onNoData, disables further load-more. Any other cursor turns
                // it back on, for example after a refresh that gets a page.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(ws_ret model) {
                // A failed refresh empties the feed and shows the error state. A failed load-more
                // keeps the loaded entries and only shows the server message.
                if (type != 3) {
                    if (dongTaiList != null) {
                        dongTaiList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showMessage(recyclerView, model.getMsg());
                }
            }

            /**
             * 接口解析
             * @param model 接口返回的数据
             */
            public void handleData(BaseModel<DongTaiIndexModel> model) {
                // A refresh replaces both lists, while load-more keeps them and appends only feed
                // entries, so tasks come only from refresh responses. The state view goes back to
                // content in case an earlier empty or error state was showing.
                if (type != 3) {
                    // 1、首先得清空老的
                    dongTaiList.clear();
                    // 2、在清空老的数据的同时校验MultStateView的状态
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    // 3、替换任务列表 (a finished marking task leaves it)
                    taskList.clear();
                    if (model.getData().getTask() != null && model.getData().getTask().size() > 0) {
                        taskList.addAll(model.getData().getTask());
                        for (int i = 0; i < taskList.size(); i++) {
                            // A task's detail model is the raw detail string, which bindTaskItem
                            // later parses with JSONObject.
                            taskList.get(i).setDetailModels(taskList.get(i).getDetail());
                        }
                    }
                }

                // 解析每条动态的 detail 字段，detail 为空的移除
                for (int i = 0; i < model.getData().getList().size(); i++) {
                    // Entries with an empty detail are dropped. Decrementing i after the removal
                    // makes the loop check the entry that slid into index i: with [empty, b], b
                    // moves to 0, i drops to -1 and comes back to 0.
                    if (TextUtils.isEmpty(model.getData().getList().get(i).getDetail())) {
                        model.getData().getList().remove(i);
                        i--;
                    } else {
                        // An empty parameter becomes "{}", so the later JSONObject parsing in
                        // bindKaoShiItem and openDetail succeeds with no keys.
                        if (TextUtils.isEmpty(model.getData().getList().get(i).getParameter())) {
                            model.getData().getList().get(i).setParameter("{}");
                        }
                        // The model type set here is the one each binder and openDetail casts to;
                        // ids without a case get no detail model.
                        switch (String.valueOf(model.getData().getList().get(i).getFunction_id())) {
                            // 练习
                            case "10":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                break;
                            // 学生请假详情
                            case "19":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), StudentQingJiaModel.ListEntity.class));
                                break;
                            // 测验
                            case "12":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexCeYanDetailModel.class));
                                break;
                            // 考试实录
                            case "11":
                                String parameter = model.getData().getList().get(i).getParameter();
                                try {
                                    JSONObject jsonObject = new JSONObject(parameter);
                                    // Both branches parse IndexKaoShiDetailModel, because mode
                                    // only changes which binder bindKaoShiItem picks. A parameter
                                    // that fails to parse leaves the detail model unset.
                                    if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                                        // Simple
                                        model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                    } else {
                                        // Detailed
                                        model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "18":
                                // Id 18 keeps the raw detail string as its model.
                                model.getData().getList().get(i).setDetailModels(model.getData().getList().get(i).getDetail());
                                break;
                            // 家校通知
                            case "1":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                break;
                            // 校内通知
                            case "2":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                break;
                            // 活动内容
                            case "6":
                            case "7":
                                model.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), HuodongIndexDetailModel.class));
                                break;
                            default:
                                break;
                        }
                    }

                }
                // 将本次解析后的数据添加进去
                dongTaiList.addAll(model.getData().getList());
                // The page is appended only after the parsing above, so only entries with a detail
                // reach dongTaiList. The server's last_id becomes the cursor for the next
                // load-more, and setupRecyclerView attaches or refreshes the adapter.
                lastId = model.getData().getLast_id();
                setupRecyclerView();
            }

            @Override
            public void onNoData(ws_ret model) {
                super.onNoData(model);
                // No data ends paging. On a refresh the list is cleared and the empty state shown;
                // on load-more the loaded entries stay.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (type != 3) {
                    if (dongTaiList != null) {
                        dongTaiList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Delivered on the main thread, so the refresh may touch views directly. Only the listed
        // codes trigger anything; all other codes are ignored.
        int identify = message.getCode();
        // 收到这些事件时重新刷新
        if (identify == 101 || identify == 106 || identify == 105 || identify == 100 ||
                identify == 112 || identify == 111 || identify == 110 || identify == 555555) {
            // Schedules a new automatic refresh, which reloads from the first page.
            setupRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}

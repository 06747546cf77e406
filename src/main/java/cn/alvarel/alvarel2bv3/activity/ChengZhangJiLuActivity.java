/*
 * Shows a paged list of record entries for one student, class or grade, with a recommend-only
 * toggle and a label filter popup. readExtras stores the intent extras, and loadData uses them to
 * choose which filters requestList sends. initViews starts a label request and then, after a
 * delay, a refresh whose listener calls loadData. On success, handleDetail fills the shared lists
 * details and picLists, which the row adapter and its nested image and attachment adapters read by
 * the same index. Picking "all" or a label in the popup, or flipping the recommend toggle, changes
 * labelId or recommendOnly and calls autoRefresh to reload from the first page.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CzjlBiaoQianModel;
import cn.alvarel.alvarel2bv3.response.CzjlDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.LabelsView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 成长记录页面
 */
@EActivity(R.layout.activity_chengzhang_jilu)
public class ChengZhangJiLuActivity extends BaseActivity {
    /**
     * Container shown only when a student id was passed; initTopBar hides it otherwise.
     */
    @ViewById(R.id.top_linear)
    LinearLayout topLinear;
    /**
     * Switched between LOADING, CONTENT, ERROR and EMPTY by the request callbacks; it starts in
     * LOADING in initViews.
     */
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;
    /**
     * Overwritten by updateTotalTitle with the total and recommended counts once a list response
     * arrives.
     */
    @ViewById(R.id.title)
    TextView titleView;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    /**
     * Inside the recommend toggle: cleared with a plain background when the toggle turns off, and
     * given a check icon and white text when it turns on.
     */
    @ViewById(R.id.icon_tuijian)
    IconTextView recommendIcon;
    @ViewById(R.id.czjl_detail_recycler)
    RecyclerView detailRecycler;
    /**
     * Shown instead of detailRecycler when a refresh returns no entries or the last recommended
     * entry is removed in recommend-only mode.
     */
    @ViewById(R.id.no_content)
    LinearLayout noContentLayout;
    @ViewById(R.id.content)
    LinearLayout contentLayout;
    /**
     * Its refresh and load-more callbacks are the only place loadData is called from, so every
     * reload in this class goes through autoRefresh.
     */
    @ViewById(R.id.czjl_materialLayout)
    MaterialRefreshLayout refreshLayout;
    private RecyclerView labelRecycler;
    private TextView allKindText;
    private LinearLayout popLayout;
    private View popView;
    private PopupWindow filterPopup;
    /**
     * Created once in initPopView and reused on later popup openings, which only notify it.
     */
    private BaseAdapter labelAdapter;
    private BaseAdapter detailAdapter;
    /**
     * Reassigned each time a row with attachments is bound, so it refers to the most recently
     * bound row.
     */
    private BaseAdapter attachmentAdapter;
    /**
     * Reassigned each time a row with pictures is bound, so it refers to the most recently bound
     * row.
     */
    private BaseAdapter imageAdapter;
    /**
     * Tracked by hand because the popup does not report its state here; toggleFilterPopup and
     * every popup click handler keep it in step with the popup.
     */
    private boolean popupShowing; // pop是否显示
    /**
     * True after a whole label group is picked and false after a child label or "all" is picked;
     * the label binder uses it to choose which highlight branch runs.
     */
    private boolean labelSelected;
    private boolean recommendOnly; // 是否仅显示推荐
    /**
     * True for pull-to-refresh, which replaces the list, and false for load-more, which appends;
     * the callbacks read it when the response arrives.
     */
    private boolean isRefresh = true;
    /**
     * Cleared only when labels load in the no-student branch; initViews checks it before calling
     * loadLabels.
     */
    private boolean needLoadLabels = true;
    /**
     * Index of the label group picked as a whole; -1 means none has been picked yet.
     */
    private int selectedLabelIndex = -1;
    /**
     * Group and child index of the last picked child label, both -1 until one is picked; "all"
     * resets them to -1.
     */
    private int selectedGroupIndex = -1;
    private int selectedChildIndex = -1;
    private int recommendTotal = 0; // 推荐条目数
    private int showTotal = 0; // 总条目数
    /**
     * Subtracted, after conversion by Utils.dipToPx, from a third of the screen width to size each
     * grid image.
     */
    private int marginDp = 15;
    private String title = "";
    private String studentId = "";
    private String classId = "";
    private String gradeId = "";
    private String term = "";
    /**
     * Sent as label_id; empty after "all" is picked, otherwise the id of the picked group or child
     * label.
     */
    private String labelId = "";
    /**
     * Empty for the first page; otherwise the pagination's last id from the latest response. A
     * value of "-1" stops load-more.
     */
    private String lastId = "";
    private String fromType = "";
    private String clickType = "";
    /**
     * When it equals "1", the row binder hides the recommend controls even when fromType is
     * "10002".
     */
    private String flag;
    /**
     * Holds each bound LabelsView in the order it was bound. It is cleared when the popup closes
     * or a label is picked, and read by selectedGroupIndex to highlight a child.
     */
    private ArrayList<LabelsView> labelViews = new ArrayList<>();
    /**
     * Kept parallel to details: entry i's picture URLs are at index i, so any add or remove must
     * change both lists together.
     */
    private ArrayList<ArrayList<String>> picLists = new ArrayList<>(); // 二维数组存放图片
    private ArrayList<String> currentPics;
    private ArrayList<CzjlDetailModel.ListEntity> details = new ArrayList<>();
    private ArrayList<CzjlBiaoQianModel.ListEntity> labelGroups = new ArrayList<>();
    /**
     * Pagination from the latest list response; it is null before the first response arrives.
     */
    private CzjlDetailModel.PagenationEntity pagenation;

    /**
     * Every extra except title falls back to "" when missing, so the later equals calls on these
     * fields never run on null. Title is passed to setTitleText as it is.
     */
    @AfterExtras
    void readExtras() {
        title = getIntent().getStringExtra("title");
        studentId = getIntent().getStringExtra("student_id");
        if (TextUtils.isEmpty(studentId)) {
            studentId = "";
        }
        classId = getIntent().getStringExtra("class_id");
        if (TextUtils.isEmpty(classId)) {
            classId = "";
        }
        gradeId = getIntent().getStringExtra("grade_id");
        if (TextUtils.isEmpty(gradeId)) {
            gradeId = "";
        }
        term = getIntent().getStringExtra("term");
        if (TextUtils.isEmpty(term)) {
            term = "";
        }
        clickType = getIntent().getStringExtra("click_type");
        if (TextUtils.isEmpty(clickType)) {
            clickType = "";
        }
        fromType = getIntent().getStringExtra("from_type");
        if (TextUtils.isEmpty(fromType)) {
            fromType = "";
        }
        flag = getIntent().getStringExtra("FLAG");
        if (TextUtils.isEmpty(flag)) {
            flag = "";
        }
    }

    /**
     * The refresh listener is registered before the delayed autoRefresh, so the 500 ms callback
     * reaches onRefresh and loadData. The label request runs alongside, and its error callbacks
     * only change the view state while no entries are loaded.
     */
    @AfterViews
    void initViews() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        initTopBar();
        initRefresh();
        if (needLoadLabels) {
            loadLabels();
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
    }

    /**
     * Wires both gestures to loadData; isRefresh and lastId must be set before loadData because
     * requestList's callbacks read them.
     */
    private void initRefresh() {
        refreshLayout.setLoadMore(true);//设置有加载更多的视图
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                isRefresh = true;
                // Clearing lastId makes the request start from the first page.
                lastId = "";
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isRefresh = false;//历史数据为false
                // With no response yet, load-more requests from the start. Otherwise the server's
                // last_id is used: for example 57 becomes "57" and is sent, while -1 becomes "-1"
                // and stops paging.
                lastId = pagenation == null ? "" : String.valueOf(pagenation.getLast_id());
                if (!lastId.equals("-1")) {
                    loadData();
                } else {
                    // No request is sent on this path, so onAfter never runs; the spinner has to
                    // be stopped here.
                    refreshLayout.finishRefreshLoadMore();
                    showMessage(refreshLayout, "没有更多数据");
                }
            }
        });
    }

    /**
     * Chooses request filters from fromType and clickType, with empty strings for unused filters.
     * For example, fromType "10001" with clickType "1005" sends gradeId with recommend "1", while
     * clickType "1006" sends classId. Student requests add recommend "1" only when recommendOnly
     * is set. Other combinations send no request.
     */
    public void loadData() {
        if (fromType.equals("10000")) {
            if (recommendOnly) {
                requestList(studentId, "", "", term, labelId, "1", lastId);
            } else {
                requestList(studentId, "", "", term, labelId, "", lastId);
            }
        } else if (fromType.equals("10001")) {
            if (clickType.equals("1005")) {
                requestList("", "", gradeId, term, labelId, "1", lastId);
            } else if (clickType.equals("1006")) {
                requestList("", classId, "", term, labelId, "", lastId);
            }
        } else if (fromType.equals("10002")) {
            if (clickType.equals("1006")) {
                requestList("", classId, "", term, labelId, "", lastId);
            } else if (clickType.equals("1000")) {
                if (recommendOnly) {
                    requestList(studentId, "", "", term, labelId, "1", lastId);
                } else {
                    requestList(studentId, "", "", term, labelId, "", lastId);
                }
            }
        }
    }

    /**
     * Sends a GET to micro_blog_new/list_app with every filter plus an empty limit. The callback
     * updates the shared lists and the view state, and onAfter stops both refresh spinners.
     */
    private void requestList(String student_id, String class_id, String grade_id, String term, String label_id, String recommend, String last_id) {
        ApiRequest.get(this, "/mockjsdata/", "micro_blog_new/list_app").with(ChengZhangJiLuActivity.this)
                .addParams("student_id", student_id).addParams("class_id", class_id)
                .addParams("grade_id", grade_id).addParams("term", term).addParams("label_id", label_id)
                .addParams("recommend", recommend).addParams("last_id", last_id).addParams("limit", "")
                .addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<CzjlDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<CzjlDetailModel> data) {
                handleDetail(data);
            }

            @Override
            public void onFail(ws_ret ret) {
                // Switches the whole view to ERROR even if earlier pages are already loaded.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                showMessage(detailRecycler, ret.getMsg());
            }

            // No data shows the content state instead of the error state.
            @Override
            public void onNoData(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                clearOnRefresh();
                showMessage(detailRecycler, ret.getMsg());
            }

            // A refresh without entries empties the list and shows the empty-content layout; a page
            // load keeps the loaded entries.
            private void clearOnRefresh() {
                if (isRefresh) {
                    details.clear();
                    picLists.clear();
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }
                    noContentLayout.setVisibility(View.VISIBLE);
                    detailRecycler.setVisibility(View.GONE);
                }
            }

            // Runs on success. A non-empty list is merged into details, picLists is rebuilt, and
            // showDetailList is called. An empty list falls back to the same handling as onNoData,
            // but still takes the counts from the pagination.
            public void handleDetail(BaseModel<CzjlDetailModel> detailModel) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                if (detailModel.getData().getList() != null && detailModel.getData().getList().size() != 0) {
                    noContentLayout.setVisibility(View.GONE);
                    detailRecycler.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        // Only a refresh drops the old entries; load-more appends the new page
                        // after them.
                        details.clear();
                    }
                    details.addAll(detailModel.getData().getList());
                    pagenation = detailModel.getData().getPagenation();
                    // The counts shown in the title always come from the latest response, not from
                    // counting details.
                    recommendTotal = pagenation.getRecommend_total();
                    showTotal = pagenation.getShow_total();
                    // Every entry, including those from earlier pages, is collapsed again, so "全文"
                    // expansion resets on each response.
                    for (int i = 0; i < details.size(); i++) {
                        details.get(i).setExpand(false);
                    }
                    // Rebuilt from all entries so its indexes match details. For example, pics
                    // "a.jpg,file/b.png" yields two URLs, and only the second goes through
                    // getStorageUrl. An empty pics string yields a one-element list holding "",
                    // which the row binder never shows because it checks getPics first.
                    picLists = new ArrayList<>();
                    for (int i = 0; i < details.size(); i++) {
                        String[] temp = details.get(i).getPics().split(",");
                        currentPics = new ArrayList<>();
                        for (int j = 0; j < temp.length; j++) {
                            // Paths starting with "file" go through Utils.getStorageUrl. All
                            // other entries, such as remote URLs, are stored unchanged.
                            if (temp[j].startsWith("file")) {
                                currentPics.add(Utils.getStorageUrl(ChengZhangJiLuActivity.this, temp[j]));
                            } else {
                                currentPics.add(temp[j]);
                            }
                        }
                        picLists.add(currentPics);
                    }

                    showDetailList();
                } else {
                    // Pagination is still stored, so a following load-more reads its last_id,
                    // typically -1, and stops.
                    pagenation = detailModel.getData().getPagenation();
                    clearOnRefresh();
                    showMessage(detailRecycler, "暂无数据");
                    recommendTotal = detailModel.getData().getPagenation().getRecommend_total();
                    showTotal = detailModel.getData().getPagenation().getShow_total();
                    updateTotalTitle();
                }
            }

            @Override
            public void onAfter() {
                // Runs after every outcome, so both spinners stop whichever callback ran.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * Loads the label tree for the popup. Without a student id, no filters are sent, results are
     * appended and needLoadLabels is cleared. With one, student_id and term are sent and the list
     * is replaced. In both branches, failure or no data changes the view state only while no
     * entries are loaded, so a label error does not hide a loaded list.
     */
    private void loadLabels() {
        if (TextUtils.isEmpty(studentId)) {
            ApiRequest.get(this, "/mockjsdata/", "micro_blog_new/label_list").with(ChengZhangJiLuActivity.this).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<CzjlBiaoQianModel>>() {
                @Override
                public void onSuccess(BaseModel<CzjlBiaoQianModel> data) {
                    handleLabels(data);
                }

                @Override
                public void onFail(ws_ret ret) {
                    if (details.isEmpty()) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                    showMessage(detailRecycler, ret.getMsg());
                }

                public void handleLabels(BaseModel<CzjlBiaoQianModel> labelModel) {
                    needLoadLabels = false;
                    // Appends rather than replaces, and does not notify labelAdapter; the popup
                    // picks up the data when initPopView next binds it.
                    labelGroups.addAll(labelModel.getData().getList());
                }

                @Override
                public void onNoData(ws_ret ret) {
                    if (details.isEmpty()) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                    showMessage(detailRecycler, ret.getMsg());
                }

                @Override
                public void onAfter() {

                }
            });
        } else {
            ApiRequest.get(this, "/mockjsdata/", "micro_blog_new/label_list").with(ChengZhangJiLuActivity.this)
                    .addParams("student_id", String.valueOf(studentId)).addParams("term", String.valueOf(term)).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<CzjlBiaoQianModel>>() {
                @Override
                public void onSuccess(BaseModel<CzjlBiaoQianModel> data) {
                    handleLabels(data);
                }

                @Override
                public void onFail(ws_ret ret) {
                    if (details.isEmpty()) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                    showMessage(detailRecycler, ret.getMsg());
                }

                public void handleLabels(BaseModel<CzjlBiaoQianModel> labelModel) {
                    // Replaces the groups so a reload does not duplicate them.
                    labelGroups.clear();
                    labelGroups.addAll(labelModel.getData().getList());
                }

                @Override
                public void onNoData(ws_ret ret) {
                    if (details.isEmpty()) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                    showMessage(detailRecycler, ret.getMsg());
                }

                @Override
                public void onAfter() {

                }
            });

        }
    }

    /**
     * Posts the new recommend value ("1" or "0") for one entry. position is the row index captured
     * when the row was bound, so the handler changes that index in details and picLists.
     */
    private void requestRecommend(final int position, String id, final String recommend) {
        ApiRequest.post(this, "/mockjsdata/", "micro_blog_new/recommend")
                .addHeader("k12av", "1.1").addParams("id", id).addParams("recommend", recommend).build().execute(new NormalCallBack<BaseModel<ws_ret>>() {
            @Override
            public void onSuccess(BaseModel<ws_ret> data) {
                handleRecommend(data);
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(detailRecycler, ret.getMsg());
            }

            // Outside recommend-only mode, the entry's flag is updated in place. In recommend-only
            // mode, recommending updates the flag, while un-recommending removes the entry from
            // both parallel lists so it leaves the filtered view. The local recommended count then
            // moves by one without reloading.
            public void handleRecommend(BaseModel<ws_ret> retModel) {
                if (!recommendOnly) {
                    details.get(position).setRecommend(Integer.parseInt(recommend));
                } else {
                    if (recommend.equals("1")) {
                        details.get(position).setRecommend(Integer.parseInt(recommend));
                    } else {
                        // 仅显示推荐时，取消推荐的条目直接移除
                        details.remove(position);
                        picLists.remove(position);
                    }

                }
                detailAdapter.notifyDataSetChanged();
                // Removing the last entry in recommend-only mode shows the empty layout.
                if (details == null || details.size() == 0) {
                    noContentLayout.setVisibility(View.VISIBLE);
                    detailRecycler.setVisibility(View.GONE);
                }
                if (recommend.equals("1")) {
                    // For example, with 3 recommended, un-recommending one gives 2, and the title
                    // then reads "共10条，推荐2条" if the total is 10.
                    recommendTotal++;
                } else {
                    recommendTotal--;
                }
                updateTotalTitle();
            }

            @Override
            public void onAfter() {
                // Hides the indicator shown by the recommend click, whatever the outcome.
                hideLoading();
            }
        });
    }

    /**
     * Width in pixels from Display.getWidth; the picture grid sizes in the row binder are derived
     * from it.
     */
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * The filter icon is always shown; the top container only when a student id exists, matching
     * the two label request branches.
     */
    private void initTopBar() {
        setTitleText(title);
        rightIcon.setText(R.string.icon_chengzhangjilu_shaixuan);
        rightIcon.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(studentId)) {
            topLinear.setVisibility(View.GONE);
        } else {
            topLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the recommend toggle and both top bar icons. The toggle plays a 300 ms scale
     * animation: it shrinks to nothing when turning off and grows from nothing when turning on.
     * Then it flips recommendOnly and empties details, picLists and the adapter before
     * autoRefresh, so old rows are not shown during the reload.
     */
    @Click({R.id.tuijian_linear, R.id.topbar_right_icon, R.id.topbar_left_icon})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tuijian_linear:
                if (recommendOnly) {
                    recommendIcon.setText("");
                    recommendIcon.setBackgroundResource(R.drawable.czjl_tuijian_bg);
                    Animation animation2 = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(300);
                    recommendIcon.startAnimation(animation2);
                    recommendOnly = false;
                    picLists.clear();
                    details.clear();
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }
                    refreshLayout.autoRefresh();
                } else {
                    recommendIcon.setText(R.string.icon_right_normal_copy);
                    recommendIcon.setBackgroundResource(R.drawable.czjl_tuijian_shixing);
                    recommendIcon.setTextColor(getResources().getColor(R.color.white));
                    Animation animation2 = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(300);
                    recommendIcon.startAnimation(animation2);
                    recommendOnly = true;
                    picLists.clear();
                    details.clear();
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }
                    refreshLayout.autoRefresh();
                }
                break;
            case R.id.topbar_left_icon:
                // Back first closes an open filter popup and only leaves the screen when no popup
                // is showing.
                if (popupShowing) {
                    toggleFilterPopup();
                } else {
                    finish();
                }
                break;
            case R.id.topbar_right_icon:
                toggleFilterPopup();
                break;
        }
    }

    /**
     * For example, showTotal 12 and recommendTotal 3 give "共12条，推荐3条".
     */
    private void updateTotalTitle() {
        titleView.setText("共" + showTotal + "条，推荐" + recommendTotal + "条");
    }

    /**
     * On the first call it creates the layout manager and the row adapter; later calls only notify
     * it, because the adapter reads details and picLists directly.
     */
    private void showDetailList() {
        updateTotalTitle();
        if (detailAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChengZhangJiLuActivity.this, LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(linearLayoutManager);
            detailAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    final SimpleDraweeView detailAvatar = holder.getView(R.id.detail_czjl_avatar);
                    final TextView detailContent = holder.getView(R.id.detail_czjl_content);
                    RecyclerView imgRecycler = holder.getView(R.id.img_recycler);
                    RecyclerView fuJianRecycler = holder.getView(R.id.fujian_recycler);
                    final IconTextView tuijianOne = holder.getView(R.id.icon_tuijian_one);
                    final TextView contentState = holder.getView(R.id.content_state);
                    TextView detailTime = holder.getView(R.id.detail_czjl_time);
                    TextView detailName = holder.getView(R.id.detail_czjl_name);
                    TextView tuijian = holder.getView(R.id.tv_tuijian);
                    TextView tuijianTwo = holder.getView(R.id.tv_tuijian_two);
                    LinearLayout linearTuijian = holder.getView(R.id.linear_tuijian);
                    // Sex 0 is passed as "女" and any other value as "男".
                    Utils.setAvatar(ChengZhangJiLuActivity.this, details.get(position).getStudent_name(), details.get(position).getSex() == 0 ? "女" : "男", detailAvatar, details.get(position).getAvatar());
                    // The topic prefix is bold, and the whole text including it gets the grey
                    // color. For example, label "阅读" and sub-label "古诗" give "#阅读[古诗]#  ", ten
                    // characters, so the bold span covers 0 to 10.
                    String topicStr = "#" + details.get(position).getLabel_name() + "[" + details.get(position).getSub_label_name() + "]#" + "  ";
                    String finalStr = topicStr + details.get(position).getContent();
                    SpannableString spannableString = new SpannableString(finalStr);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(boldSpan, 0, topicStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color._4a4a4a));
                    spannableString.setSpan(foregroundColorSpan, 0, finalStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    detailContent.setText(spannableString);
                    // Posted so the text has been laid out before getLineCount is read. Text over
                    // four lines gets the "全文"/"收起" toggle, which restores its state from the
                    // entry's expand flag when a view is reused.
                    detailContent.post(new Runnable() {
                        @Override
                        public void run() {
                            detailContent.getLineCount();
                            if (detailContent.getLineCount() <= 4) {
                                contentState.setVisibility(View.GONE);
                            } else {
                                contentState.setVisibility(View.VISIBLE);
                                if (!details.get(position).isExpand()) {
                                    detailContent.setMaxLines(4);
                                    contentState.setText("全文");
                                } else {
                                    detailContent.setMaxLines(detailContent.getLineCount());
                                    contentState.setText("收起");
                                }
                                contentState.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (details.get(position).isExpand()) {
                                            detailContent.setMaxLines(4);
                                            contentState.setText("全文");
                                            details.get(position).setExpand(false);
                                        } else {
                                            // Setting max lines to the current line count shows
                                            // the full text, because the count is read before the
                                            // limit is raised.
                                            detailContent.setMaxLines(detailContent.getLineCount());
                                            contentState.setText("收起");
                                            details.get(position).setExpand(true);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    detailName.setText(details.get(position).getStudent_name());

                    // Turns the server's "yyyy-MM-dd HH:mm:ss" created time into the "yyyy年MM月dd日
                    // HH:mm" display form; a new formatter is made on each bind.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = formatter.parse(details.get(position).getCreated());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Long times = date.getTime();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    String ts2 = sdf2.format(new Long(times));
                    // Only clickType "1005" appends the entry's source after the time.
                    if (clickType.equals("1005")) {
                        detailTime.setText(ts2 + "  来自  " + details.get(position).getSource());
                    } else {
                        detailTime.setText(ts2);
                    }

                    // Recommend controls appear only for fromType "10002" with flag other than
                    // "1". Recommend 0 shows a grey icon with "推荐"; 1 shows a red icon with "已推荐".
                    if (fromType.equals("10002") && !flag.equals("1")) {
                        tuijianOne.setVisibility(View.VISIBLE);
                        tuijianTwo.setVisibility(View.VISIBLE);
                        if (details.get(position).getRecommend() == 0) {
                            tuijian.setVisibility(View.GONE);
                            tuijianOne.setTextColor(getResources().getColor(R.color._9B9B9B));
                            tuijianTwo.setText("推荐");
                        } else if (details.get(position).getRecommend() == 1) {
                            tuijian.setVisibility(View.VISIBLE);
                            tuijianOne.setTextColor(getResources().getColor(R.color._FF3B30));
                            tuijianTwo.setText("已推荐");
                        }
                    } else {
                        tuijianOne.setVisibility(View.GONE);
                        tuijianTwo.setVisibility(View.GONE);
                    }
                    // The recommended badge is set again outside the branch above, so it follows
                    // the entry's flag in every mode.
                    if (details.get(position).getRecommend() == 0) {
                        tuijian.setVisibility(View.GONE);
                    } else if (details.get(position).getRecommend() == 1) {
                        tuijian.setVisibility(View.VISIBLE);
                    }

                    // Sends the opposite of the current flag: 0 sends "1" and 1 sends "0".
                    // showLoading is undone in requestRecommend's onAfter.
                    linearTuijian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            requestRecommend(position, String.valueOf(details.get(position).getId()),
                                    String.valueOf(details.get(position).getRecommend() == 0 ? 1 : 0));
                        }
                    });

                    // Grid size depends on the picture count. With a 1080 px screen the base width
                    // is 990. One image gets 1 column at 660×495; four images get 2 columns in a
                    // 660×660 box; any other count gets 3 columns, full width, wrap-content
                    // height.
                    if (!TextUtils.isEmpty(details.get(position).getPics())) {
                        imgRecycler.setVisibility(View.VISIBLE);
                        int picLayoutManagerCount;
                        if (picLists.get(position).size() != 4 && picLists.get(position).size() != 1) {
                            picLayoutManagerCount = 3;

                            LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            picParams.width = getScreenWidth() - 90;
                            picParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            imgRecycler.setLayoutParams(picParams);

                        } else {
                            LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            picParams.width = (getScreenWidth() - 90) / 3 * 2;
                            if (picLists.get(position).size() == 4) {
                                picLayoutManagerCount = 2;
                                picParams.height = (getScreenWidth() - 90) / 3 * 2;
                            } else if (picLists.get(position).size() == 1) {
                                picLayoutManagerCount = 1;
                                // The division happens in integers before the multiplication:
                                // 990/3 = 330, and 330 × 1.5 = 495.
                                picParams.height = (int) ((getScreenWidth() - 90) / 3 * 1.5);
                            } else {
                                picLayoutManagerCount = 0;
                            }
                            imgRecycler.setLayoutParams(picParams);
                        }
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(ChengZhangJiLuActivity.this, picLayoutManagerCount, GridLayoutManager.VERTICAL, false);
                        gridLayoutManager.setAutoMeasureEnabled(true);
                        imgRecycler.setLayoutManager(gridLayoutManager);
                        imageAdapter = new BaseAdapter() {
                            @Override
                            protected void bindView(BaseViewHolder holder, int position1) {
                                SimpleDraweeView simpleDraweeView = holder.getView(R.id.img);

                                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);

                                // Cell size with a 1080 px screen: a single image is 720×540;
                                // otherwise each cell is a square of 360 minus the dipToPx value
                                // of marginDp. The same width and height are sent to
                                // getImageUrlWithSize.
                                if (picLists.get(position).size() == 1) {
                                    imgParams.width = (getScreenWidth() / 3 * 2);
                                    imgParams.height = (int) (getScreenWidth() / 3 * 1.5);
                                } else {
                                    imgParams.width = (getScreenWidth() / 3 - Utils.dipToPx(ChengZhangJiLuActivity.this, marginDp));
                                    imgParams.height = (getScreenWidth() / 3 - Utils.dipToPx(ChengZhangJiLuActivity.this, marginDp));
                                }
                                simpleDraweeView.setLayoutParams(imgParams);
                                simpleDraweeView.setController(Utils.loadImageInfo(Utils.parseUri(Utils.getImageUrlWithSize(ChengZhangJiLuActivity.this, picLists.get(position).get(position1), imgParams.width, imgParams.height,
                                        Utils.IMGTYPE.WH))));
                            }

                            @Override
                            protected int getLayoutId(int viewType) {
                                return R.layout.item_czjl_img;
                            }

                            @Override
                            public int getItemCount() {
                                Log.i("eee", "getItemCount: " + position + "   " + picLists.get(position).size());
                                // Counts the pictures of the row captured in position, not of the
                                // cell.
                                return picLists.get(position).size();
                            }
                        };
                        imgRecycler.setAdapter(imageAdapter);
                        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position1) {
                                // Opens the photo pager on the row's full picture list, starting
                                // at the tapped index.
                                PhotoPagerActivity_.intentBuilder(ChengZhangJiLuActivity.this).extra("files", (Serializable) picLists.get(position)).extra("position", position1).start();
                            }
                        });
                    } else {
                        imgRecycler.setVisibility(View.GONE);
                    }

                    // A null or empty attachment list hides the attachment list for this row.
                    if (details.get(position).getAttachment() == null || details.get(position).getAttachment().size() == 0) {
                        fuJianRecycler.setVisibility(View.GONE);
                    } else {
                        fuJianRecycler.setVisibility(View.VISIBLE);
                        LinearLayoutManager fuJianLayoutManager = new LinearLayoutManager(ChengZhangJiLuActivity.this, LinearLayoutManager.VERTICAL, false);
                        fuJianLayoutManager.setAutoMeasureEnabled(true);
                        fuJianRecycler.setLayoutManager(fuJianLayoutManager);
                        attachmentAdapter = new BaseAdapter() {
                            @Override
                            protected void bindView(BaseViewHolder holder, final int position1) {
                                ImageView imgFuJian = holder.getView(R.id.img_fujian);
                                TextView tvFuJian = holder.getView(R.id.tv_fujian);

                                tvFuJian.setText(details.get(position).getAttachment().get(position1).getName());
                                // The icon is chosen by file_type "word", "ppt" or "pdf"; other
                                // types leave the image view as the layout or a previous bind left
                                // it.
                                if ("word".equals(details.get(position).getAttachment().get(position1).getFile_type())) {
                                    imgFuJian.setImageResource(R.mipmap.word);
                                } else if ("ppt".equals(details.get(position).getAttachment().get(position1).getFile_type())) {
                                    imgFuJian.setImageResource(R.mipmap.ppt);
                                } else if ("pdf".equals(details.get(position).getAttachment().get(position1).getFile_type())) {
                                    imgFuJian.setImageResource(R.mipmap.pdf);
                                }
                            }

                            @Override
                            protected int getLayoutId(int viewType) {
                                return R.layout.item_czjl_fujian;
                            }

                            @Override
                            public int getItemCount() {
                                return details.get(position).getAttachment().size();
                            }
                        };
                        fuJianRecycler.setAdapter(attachmentAdapter);
                        attachmentAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position1) {
                                openAttachment(position, position1);
                            }
                        });
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_czjl_detail;
                }

                @Override
                public int getItemCount() {
                    return details.size();
                }
            };
            detailRecycler.setAdapter(detailAdapter);
        } else {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A key that does not start with "http" gets the file base URL prepended. The preview URL is
     * then built as preview_url + "?id=" + uuid + "&source=" + that URL and opened in
     * WebViewActivity_ with the attachment name as its title.
     */
    private void openAttachment(int position, int position1) {
        String url = details.get(position).getAttachment().get(position1).getKey();
        if (!url.startsWith("http")) {
            url = Utils.getFileBaseUrl(ChengZhangJiLuActivity.this) + url;
        }
        String viewAttachmentUril = Utils.getUserInfo(this).getPreview_url() + "?id=" +
                details.get(position).getAttachment().get(position1).getUuid()
                + "&source=" + url;
        WebViewActivity_.intent(ChengZhangJiLuActivity.this).extra("url", viewAttachmentUril).extra("title", details.get(position).getAttachment().get(position1).getName()).start();
    }

    /**
     * The full-screen popup and its view are created on the first call and reused after that.
     * Opening re-runs initPopView to find the views and rebind the labels; closing clears
     * labelViews, which the binder refills. The touch interceptor is set again on each call.
     */
    private void toggleFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new PopupWindow();
            popView = LayoutInflater.from(this).inflate(R.layout.find_pop, null);
            filterPopup.setContentView(popView);
            filterPopup.setOutsideTouchable(false);
            filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (popupShowing == false) {
            filterPopup.showAsDropDown(rightIcon);
            popupShowing = true;
            initPopView(popView);
        } else {
            filterPopup.dismiss();
            popupShowing = false;
            labelViews.clear();
        }
        filterPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击筛选区域以外时关闭
                float y = event.getY();
                // A touch below the measured filter area closes the popup. Returning false lets
                // the event continue to the popup's own views.
                if (y > popLayout.getMeasuredHeight()) {
                    toggleFilterPopup();
                }
                return false;
            }
        });
    }

    /**
     * Looks up the popup's views on each opening and sets up the "all" entry and the label group
     * list. The layout manager is replaced every time, while the adapter is created only once.
     */
    private void initPopView(View view) {
        labelRecycler = (RecyclerView) view.findViewById(R.id.czjl_rcl);
        allKindText = (TextView) view.findViewById(R.id.all_kind); // 全部
        popLayout = (LinearLayout) view.findViewById(R.id.pop_linear);

        allKindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                allKindText.setTextColor(getResources().getColor(R.color._FF3B30));
                // "All" clears the selection flag on every group and child, resets both child
                // indices and labelId, then reloads. selectedLabelIndex is kept.
                for (int i = 0; i < labelGroups.size(); i++) {
                    labelGroups.get(i).setOutis_select(false);
                    for (int j = 0; j < labelGroups.get(i).getChild().size(); j++) {
                        labelGroups.get(i).getChild().get(j).setIs_select(false);
                    }
                }
                popupShowing = false;
                labelSelected = false;
                selectedGroupIndex = -1;
                selectedChildIndex = -1;
                labelId = "";
                refreshLayout.autoRefresh();
            }
        });

        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        firstLayoutManager.setAutoMeasureEnabled(true);
        labelRecycler.setLayoutManager(firstLayoutManager);
        if (labelAdapter == null) {
            labelAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    LinearLayout labelLinear = holder.getView(R.id.linear);
                    TextView labelTitle = holder.getView(R.id.title);
                    TextView labelNum = holder.getView(R.id.num);
                    LabelsView labels = holder.getView(R.id.labels);

                    labelTitle.setText(labelGroups.get(position).getName());
                    // Without a student id, the labels come without counts, so both the group
                    // count and the child counts are left out.
                    if (TextUtils.isEmpty(studentId)) {
                        labelNum.setText("");
                    } else {
                        labelNum.setText("(共" + labelGroups.get(position).getCount() + "条)");
                    }

                    // Each child label becomes "#name#"; with a student id its count is added, so
                    // "朗读" with 4 gives "#朗读#  (4)".
                    ArrayList<String> firstGroupStr = new ArrayList<>();
                    for (int j = 0; j < labelGroups.get(position).getChild().size(); j++) {
                        if (TextUtils.isEmpty(studentId)) {
                            firstGroupStr.add("#" + labelGroups.get(position).getChild().get(j).getName() + "#");
                        } else {
                            firstGroupStr.add("#" + labelGroups.get(position).getChild().get(j).getName() + "#" + "  " + "(" + labelGroups.get(position).getChild().get(j).getCount() + ")");
                        }
                    }
                    labels.setLabels(firstGroupStr);

                    labelViews.add(labels);

                    // After a child pick, every group title stays grey and only the picked child
                    // text in the stored LabelsView turns red. After a group pick, only the group
                    // at selectedLabelIndex whose outis_select flag is set turns red.
                    if (labelSelected == false) {
                        labelTitle.setTextColor(getResources().getColor(R.color._4a4a4a));
                        labelNum.setTextColor(getResources().getColor(R.color._757575));

                        if (selectedGroupIndex == position) {
                            TextView childTextView = (TextView) labelViews.get(position).getChildAt(selectedChildIndex);
                            childTextView.setTextColor(getResources().getColor(R.color._FF3B30));
                        }
                    } else if (selectedLabelIndex == position && labelGroups.get(position).isOutis_select() == true) {
                        labelTitle.setTextColor(getResources().getColor(R.color._FF3B30));
                        labelNum.setTextColor(getResources().getColor(R.color._FF3B30));
                    } else {
                        labelTitle.setTextColor(getResources().getColor(R.color._4a4a4a));
                        labelNum.setTextColor(getResources().getColor(R.color._757575));
                    }

                    labels.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                        @Override
                        public void onLabelClick(View label, String labelText, int position1) {
                            filterPopup.dismiss();
                            popupShowing = false;
                            labelSelected = false;
                            selectedGroupIndex = position;
                            selectedChildIndex = position1;
                            allKindText.setTextColor(getResources().getColor(R.color._4a4a4a));
                            labelViews.clear();
                            labelId = String.valueOf(labelGroups.get(selectedGroupIndex).getChild().get(position1).getId());
                            refreshLayout.autoRefresh();
                        }
                    });
                    labelLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filterPopup.dismiss();
                            popupShowing = false;
                            labelSelected = true;
                            labelGroups.get(position).setOutis_select(true);
                            if (selectedLabelIndex != -1 && selectedLabelIndex != position) {
                                labelGroups.get(selectedLabelIndex).setOutis_select(false);
                            }
                            selectedLabelIndex = position;
                            allKindText.setTextColor(getResources().getColor(R.color._4a4a4a));
                            labelViews.clear();
                            labelId = String.valueOf(labelGroups.get(selectedLabelIndex).getId());
                            refreshLayout.autoRefresh();
                        }
                    });
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_czjl;
                }

                @Override
                public int getItemCount() {
                    return labelGroups.size();
                }
            };

        } else {
            labelAdapter.notifyDataSetChanged();
        }
        labelRecycler.setAdapter(labelAdapter);
    }
}

/*
 * Shows the marking details for one exam paper: a header row with the paper's name and copy count,
 * then one card per subject, each holding a nested list of its questions or question groups.
 * onCreate reads the paper id, name and count from the launching intent. initViews then calls
 * loadData, which requests the details for that id and sets the MultiStateView to content, error
 * or empty. On success the subjects are stored in a shared list that both adapters index into.
 * setupBottomList picks each card's rows from the subject's type (3, 4 or other) and mode, and the
 * teacher and progress helpers fill each row.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.flowlayout.FlowLayout;
import cn.alvarel.alvarel2bv3.flowlayout.TagAdapter;
import cn.alvarel.alvarel2bv3.flowlayout.TagFlowLayout;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YuejuanXiangqingModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 阅卷详情
 */
@EActivity(R.layout.activity_yuejuan_xiangqing)
public class YuejuanXiangqingActivity extends BaseActivity {

    /**
     * Switched between CONTENT, ERROR and EMPTY by the request callbacks; its empty view is
     * customised in initViews.
     */
    @ViewById(R.id.yuejuan_xiangqing_msv)
    MultiStateView multiStateView;

    /**
     * Outer list; its adapter maps position 0 to the header and every later position to
     * subjects.get(position - 1).
     */
    @ViewById(R.id.yuejuan_xiangqing_rv)
    RecyclerView recyclerView;

    /**
     * Rebuilt by setupRecycler on each successful load.
     */
    private BaseAdapter adapter;
    /**
     * Replaced by the response data on success; only its subject list is read afterwards.
     */
    private YuejuanXiangqingModel paperModel = new YuejuanXiangqingModel();
    private String examPaperId;
    /**
     * Shared by the outer adapter and every nested adapter, which look subjects up by index, so
     * its order must not change while the list is shown.
     */
    private List<YuejuanXiangqingModel.SubjectEntity> subjects = new ArrayList<>();
    private String examPaperName;
    private String paperCount;
    private List<Integer> pendingIds = new ArrayList<>();

    /**
     * The launching intent must carry extras: getExtras() returns null otherwise and the reads
     * below throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras are read before the views are bound, because loadData sends exam_paper_id
        // in its request; "count" is read as a String and is shown only in the header row.
        examPaperId = getIntent().getExtras().getString("exam_paper_id");
        examPaperName = getIntent().getExtras().getString("exam_paper_name");
        paperCount = getIntent().getExtras().getString("count");
    }

    @AfterViews
    void initViews() {
        setTitleText("阅卷详情");
        setMenuText(getString(R.string.icon_ppp));
        // The menu text is set but the menu view is hidden, so this screen has no visible menu
        // action.
        getMenuView().setVisibility(View.INVISIBLE);
        bindEmptyView(multiStateView);
        bindErrorView(multiStateView);
        ((IconTextView)multiStateView.findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_yuejuan);
        ((TextView)multiStateView.findViewById(R.id.empty_text)).setText("暂无阅卷详情");
        // The view starts in the content state; loadData may later switch it to error or empty.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        loadData();
    }

    /**
     * Sends one request for the paper's question details. The response drives the view state:
     * failure gives ERROR, no data or null data gives EMPTY, and data gives CONTENT plus a freshly
     * built list.
     */
    @Override
    public void loadData() {
        // Balanced by hideLoading in onAfter, so both the success and the failure paths must reach
        // onAfter.
        showLoading();
        // The route name selects the question-detail endpoint; exam_paper_id from the intent is
        // the only parameter.
        ApiRequest.create(this, "http://approute.example/api/route", "marking_new/question_detail")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id",examPaperId)
                .build()
                .execute(new NormalCallBack<BaseModel<YuejuanXiangqingModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanXiangqingModel> baseModel) {
                        handleSuccess(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret retinfo) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                    // Sets CONTENT first and switches to EMPTY only when the body has no data, so
                    // a null payload never reaches setupRecycler.
                    public void handleSuccess(BaseModel<YuejuanXiangqingModel> paper) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if(paper.getData() != null) {
                            paperModel = paper.getData();
                            // Appends rather than replaces; setupRecycler then builds its adapter
                            // over whatever subjects now holds.
                            subjects.addAll(paperModel.getSubject());
                            setupRecycler();
                        } else{
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                    @Override
                    public void onNoData(ws_ret retinfo) {
                        // A reply without data shows the customised empty view instead of an
                        // error.
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                    @Override
                    public void onAfter() {
                        // Dismisses the spinner opened at the start of loadData.
                        hideLoading();
                    }

                });
    }

    /**
     * Builds the outer list once the subjects are known. Each subject card calls setupBottomList
     * during binding, so the nested adapters are created as cards bind.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // Auto-measure lets the layout manager size itself to its content.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // Row 0 is always the paper header; it uses the intent values, not the response.
                if(position == 0){
                    TextView title = holder.getView(R.id.item_yuejuanxiangqing_toptitle);
                    TextView num = holder.getView(R.id.item_yuejuanxiangqing_topnum);
                    title.setText(examPaperName);
                    num.setText("共"+paperCount+"份试卷");
                } else {
                    TextView title = holder.getView(R.id.item_yuejuanxiangqing_bo_title);
                    TextView sum = holder.getView(R.id.item_yuejuanxiangqing_bo_sum);
                    TextView tixing = holder.getView(R.id.item_yuejuanxiangqing_bo_tixing);
                    RecyclerView recycle = holder.getView(R.id.item_yuejuanxiangqing_bo_recycle);
                    // Subject rows are offset by one because row 0 is the header; for example,
                    // position 2 shows subjects.get(1).
                    title.setText(subjects.get(position - 1).getName());
                    sum.setText("共" + subjects.get(position - 1).getCount() + "题");
                    // An is_addition value of 1 shows the extra label on the card; any other value
                    // hides it.
                    if(subjects.get(position-1).getIs_addition() == 1){
                        tixing.setVisibility(View.VISIBLE);
                    }else {
                        tixing.setVisibility(View.GONE);
                    }
                   // Passes the subject's index, not its adapter position, so the nested adapter
                   // reads the same subjects entry as this card.
                   setupBottomList(recycle,subjects.get(position-1).getType(),position-1);
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                // bindView treats position 0 as the header, so the view type for position 0 must
                // map to the top layout here.
                return viewType == 0 ? R.layout.item_yuejuan_xiangqing_top : R.layout.item_yuejuan_xiangqing_bottom;
            }

            @Override
            public int getItemCount() {
                // One header row plus one card per subject, so an empty subject list still shows
                // the header.
                return subjects.size() + 1;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the nested list for one subject. Type 3 with mode 1 shows a single row for the whole
     * subject. Type 3 in another mode shows one row per question group. Type 4 with mode 1 shows
     * one row per item; in another mode it shows the groups followed by the items left after the
     * group removal below. Every other type shows one row per item.
     */
    private void setupBottomList(RecyclerView recycle,final int type,final int subjectIndex) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager.setAutoMeasureEnabled(true);
        recycle.setLayoutManager(layoutManager);
        recycle.setHasFixedSize(true);
        final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX> items = subjects.get(subjectIndex).getItem();
        // For type 4 the standalone list is a copy, so removing entries below leaves the subject's
        // own item list unchanged; for other types it is the same list and is only read.
        final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX> standAloneItems = type == 4 ?
                new ArrayList<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX>(subjects.get(subjectIndex).getItem()) : subjects.get(subjectIndex).getItem();
        // getQuestion_group() is read for every subject type, so the response must supply it even
        // for subjects that never show groups.
        final List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity> groups = subjects.get(subjectIndex).getQuestion_group().getGroup();
        // For type 4, an item that is selected inside a group is dropped from the standalone list
        // so it is not shown both as a group member and as a standalone row.
        if(type == 4){
            for(int i=0;i<groups.size();i++){  //遍历所有组
                for(int j = 0; j<groups.get(i).getItem().size();j++){ //遍历每组的所有题目
                    if(groups.get(i).getItem().get(j).getSelect() == 1){  //如果当前题是选中题
                            for(int k=0;k<standAloneItems.size();k++)    //遍历独立题的所有题目
                                if(standAloneItems.get(k).getId() == groups.get(i).getItem().get(j).getId()){  //移除独立题中与该选中题相同的题
                                    standAloneItems.remove(k);
                                    // Stepping k back re-checks the element that shifted into slot
                                    // k after the removal, so two adjacent matches are both
                                    // removed.
                                    k--;
                            }
                        }
                }
            }
        }
        recycle.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView num = holder.getView(R.id.item_yuejuanxiangqing_bo_num);
                TextView model = holder.getView(R.id.item_yuejuanxiangqing_bo_type);
                TextView jindu = holder.getView(R.id.item_yuejuanxiangqing_bo_wancheng);
                TagFlowLayout flowLayout = holder.getView(R.id.item_yuejuanxiangqing_bo_recyclei);
                // Type 3 renders either the whole subject (mode 1) or one question group per row.
                if(type == 3) {
                    // In mode 1 there is exactly one row, so position is 0 and the flag shown
                    // comes from the first item.
                    if(subjects.get(subjectIndex).getMode() == 1){
                        if(items.get(position).getIs_choose() == 1){
                            model.setVisibility(View.VISIBLE);
                        }else{
                            model.setVisibility(View.GONE);
                        }
                        // Joins every item number with "、", the separator omitted after the last
                        // one; numbers 1, 2 and 3 give "1、2、3".
                        StringBuffer numbers = new StringBuffer();
                        for(int i = 0; i<items.size();i++){
                            if(i == items.size() -1) {
                                numbers = numbers.append(items.get(i).getNumber());
                            }else{
                                numbers = numbers.append(items.get(i).getNumber()+"、");
                            }
                        }
                        num.setText(numbers);
                        // Progress and teachers come from the subject totals, not from single
                        // items, because this one row stands for the whole subject.
                        setScoreRate(jindu,subjects.get(subjectIndex).getMarking_count(),subjects.get(subjectIndex).getCount());
                        bindMarkingTeachers(flowLayout,subjects.get(subjectIndex).getMarking_teacher());
                    }else{
                        StringBuffer numbers = new StringBuffer();
                        List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.ItemEntityX> selectitems = new ArrayList<>();
                        // Only items whose select flag is 1 contribute numbers to the group label.
                        for(int i = 0; i < groups.get(position).getItem().size();i++){
                            if(groups.get(position).getItem().get(i).getSelect() == 1){  //只读取选中题的number
                                selectitems.add(groups.get(position).getItem().get(i));
                            }
                        }
                        for(int i = 0; i<selectitems.size();i++){
                            if(i == selectitems.size() -1) {
                                numbers = numbers.append(selectitems.get(i).getNumber());
                            }else{
                                numbers = numbers.append(selectitems.get(i).getNumber()+"、");
                            }
                        }
                        // Group labels are 1-based: position 0 with selected numbers 5 and 6 reads
                        // "题组1 5、6".
                        num.setText("题组"+String.valueOf(position+1)+" "+numbers);
                        setScoreRate(jindu,groups.get(position).getMarking_count(),groups.get(position).getCount());
                        bindGroupTeachers(flowLayout,groups.get(position).getMarking_teacher());
                    }
                }else if(type == 4){
                    if(subjects.get(subjectIndex).getMode() == 1){
                        if(items.get(position).getIs_choose() == 1){
                            model.setVisibility(View.VISIBLE);
                        }else{
                            model.setVisibility(View.GONE);
                        }
                        num.setText(String.valueOf(items.get(position).getNumber())+"、");
                        setScoreRate(jindu,items.get(position).getMarking_count(),items.get(position).getCount());
                        bindItemTeachers(flowLayout,items.get(position).getMarking_teacher());
                    }else{
                        // Positions below the group count are groups; the rest index into
                        // standAloneItems after the removal pass above.
                        if(position < groups.size()){
                            StringBuffer numbers = new StringBuffer();
                            List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.ItemEntityX> selectitems = new ArrayList<>();
                            for(int i = 0; i < groups.get(position).getItem().size();i++){
                                if(groups.get(position).getItem().get(i).getSelect() == 1){  //只读取选中题的number
                                    selectitems.add(groups.get(position).getItem().get(i));
                                }
                            }
                            for(int i = 0; i<selectitems.size();i++){
                                if(i == selectitems.size() -1) {
                                    numbers = numbers.append(selectitems.get(i).getNumber());
                                }else{
                                    numbers = numbers.append(selectitems.get(i).getNumber()+"、");
                                }
                            }
                            num.setText("题组"+String.valueOf(position+1)+" "+numbers);
                            setScoreRate(jindu,groups.get(position).getMarking_count(),groups.get(position).getCount());
                            bindGroupTeachers(flowLayout,groups.get(position).getMarking_teacher());
                        }else {  //位置超出题组数量时为独立题
                            // Subtracting the group count maps the row to a standalone item; with
                            // 2 groups, position 3 reads standAloneItems.get(1).
                            if(standAloneItems.get(position - groups.size()).getIs_choose() == 1){
                                model.setVisibility(View.VISIBLE);
                            }else{
                                model.setVisibility(View.GONE);
                            }
                            num.setText(standAloneItems.get(position - groups.size()).getNumber()+"、");
                            setScoreRate(jindu,standAloneItems.get(position - groups.size()).getMarking_count(),standAloneItems.get(position - groups.size()).getCount());
                            bindItemTeachers(flowLayout,standAloneItems.get(position - groups.size()).getMarking_teacher());
                        }
                    }
                }else {
                    if(items.get(position).getIs_choose() == 1){
                        model.setVisibility(View.VISIBLE);
                    }else{
                        model.setVisibility(View.GONE);
                    }
                    num.setText(String.valueOf(items.get(position).getNumber())+"、");
                    setScoreRate(jindu,items.get(position).getMarking_count(),items.get(position).getCount());
                    bindItemTeachers(flowLayout,items.get(position).getMarking_teacher());
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_yuejuan_bottom_item ;
            }

            @Override
            public int getItemCount() {
                // Must give the same row count as bindView's branches, or bindView would index
                // past the end of items, groups or standAloneItems.
                int itemcount = 0;
                if(subjects.get(subjectIndex).getType() == 3){
                    itemcount =  subjects.get(subjectIndex).getMode() == 1 ?
                            1 : subjects.get(subjectIndex).getQuestion_group().getGroup().size();
                }else if(subjects.get(subjectIndex).getType() == 4){
                    itemcount =  subjects.get(subjectIndex).getMode() == 1 ?
                            items.size() : subjects.get(subjectIndex).getQuestion_group().getGroup().size() + standAloneItems.size();
                }else {
                    itemcount = subjects.get(subjectIndex).getItem().size();
                }
                return itemcount;
            }
        });
    }

    /**
     * Fills a row's tag layout with subject-level marking teachers, one inflated chip per entry;
     * the other two binders do the same for item-level and group-level teacher lists.
     */
    private void bindMarkingTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity> markingTeachers) {
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity>(markingTeachers) {
            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity markingTeacherEntity) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).
                        inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView teachername = (TextView) view.findViewById(R.id.item_yuejuan_teacher_name);
                // The chip data is read from the captured list by position rather than from the
                // entity argument; the avatar helper gets the name, a fixed gender string, the
                // avatar value and a size of 20.
                Utils.setAvatarWithSize(YuejuanXiangqingActivity.this, markingTeachers.get(position).getName(), "男", avatar, markingTeachers.get(position).getAvatar(), 20);
                teachername.setText(markingTeachers.get(position).getName());
                return view;
            }
        });
    }

    /**
     * Same chip layout as the subject binder, fed by an item's teacher list.
     */
    private void bindItemTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX> itemTeachers) {
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX>(itemTeachers) {
            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX markingTeacherEntityX) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).
                        inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView teachername = (TextView) view.findViewById(R.id.item_yuejuan_teacher_name);
                Utils.setAvatarWithSize(YuejuanXiangqingActivity.this, itemTeachers.get(position).getName(), "男", avatar, itemTeachers.get(position).getAvatar(), 20);
                teachername.setText(itemTeachers.get(position).getName());
                return view;
            }
        });
    }

    /**
     * Same chip layout again, fed by a question group's teacher list.
     */
    private void bindGroupTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX> groupTeachers) {
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX>(groupTeachers) {
            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX markingTeacherEntityX) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).
                        inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView teachername = (TextView) view.findViewById(R.id.item_yuejuan_teacher_name);
                Utils.setAvatarWithSize(YuejuanXiangqingActivity.this, groupTeachers.get(position).getName(), "男", avatar, groupTeachers.get(position).getAvatar(), 20);
                teachername.setText(groupTeachers.get(position).getName());
                return view;
            }
        });
    }

    /**
     * Shows marked-over-total progress as a percentage: only the complete case gets the green
     * background, and every other case stays red.
     */
    public void setScoreRate(TextView jindu, int first, int two) {
        // Checked before the equality test, so a count of 0 over a total of 0 shows "0%" rather
        // than "100%".
        if(first == 0){
            jindu.setText("0%");
            jindu.setBackgroundColor(getResources().getColor(R.color._FF3B30));
        }else if(first == two){
            jindu.setText("100%");
            jindu.setBackgroundColor(getResources().getColor(R.color._4CD964));
        }else {
            // Partial progress is formatted to two decimals; 3 marked of 8 gives 3 * 100.0 / 8 =
            // 37.5, shown as "37.50%".
            DecimalFormat df   = new DecimalFormat("0.00");
            jindu.setText(df.format(new Double(first*100.0/two))+"%");
            jindu.setBackgroundColor(getResources().getColor(R.color._FF3B30));
        }
    }
}

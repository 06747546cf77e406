/*
 * Shows one lesson's detail page: a header with its title, question count and creation weekday and
 * day, a collapsible list of lesson files, a statistics list that switches between per-question
 * and per-student analysis, and an in-page video player. After the arguments are read, three
 * requests run independently, and their callbacks fill the shared lists questions, students,
 * resources and teacherFiles before rebuilding or refreshing the matching RecyclerView adapter.
 * The detail response picks the file source: a non-empty uuid leads to the teacher-file request,
 * and otherwise the resource-list request plus recording keys. Clicking a file goes through a
 * confirm dialog and then opens a web page, an image pager or the video player, which viewState
 * swaps in for the header area. Failures and empty replies put the MultiStateView into an error or
 * empty state, and tapping that state re-runs all three requests.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DaoxueDetailActivity;
import cn.alvarel.alvarel2bv3.activity.KeTangDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangTypeDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangListModel;
import cn.alvarel.alvarel2bv3.response.KeTangZiYuanModel;
import cn.alvarel.alvarel2bv3.response.KetangDetailModel;
import cn.alvarel.alvarel2bv3.response.KetangStuModel;
import cn.alvarel.alvarel2bv3.response.KetangStuModel2;
import cn.alvarel.alvarel2bv3.response.KetangXiyouDetModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import cn.alvarel.alvarel2bv3.widget.CloseableVideoPlayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_detail)
public class KetangDetailFragment extends BaseFragment {

    /**
     * Holds the header and lists; updateDisplayVisibility hides it while the video player is shown
     * and shows it again when playback is closed.
     */
    @ViewById(R.id.top_layout)
    LinearLayout topLayout;
    /**
     * Kept GONE while viewState is RECYCLERVIEW; startVideoPlayback loads videoUrl into it, and
     * its close listener returns the page to the list view.
     */
    @ViewById(R.id.jc_daoxue_timu_video)
    CloseableVideoPlayer videoPlayer;

    /**
     * Hosts the statistics rows built in refreshStatisticsList, and is also the anchor view for
     * the message shown when no preview address is available.
     */
    @ViewById(R.id.ketang_detail_recyclerview)
    RecyclerView detailRecyclerView;
    /**
     * Switched to CONTENT by the detail, question-analysis and teacher-file handlers, and to
     * ERROR, EMPTY or LOADING by the failure, no-data and retry paths.
     */
    @ViewById(R.id.ketang_detail_mv)
    MultiStateView stateView;
    @ViewById(R.id.item_lesson_name_tv)
    TextView lessonNameView;
    @ViewById(R.id.item_question_count_tv)
    TextView questionCountView;
    @ViewById(R.id.item_lesson_weekday_tv)
    TextView weekdayView;
    @ViewById(R.id.item_lession_day_tv)
    TextView dayView;
    /**
     * Shows either the teacher files from initTeacherFiles or the resources from
     * setupResourceList, depending on which branch the detail response takes; its visibility
     * follows the expanded flag.
     */
    @ViewById(R.id.ketang_file_rv)
    RecyclerView fileRecyclerView;
    /**
     * Clickable bar that toggles the file list; setupResourceList hides it when there are no
     * resources to show.
     */
    @ViewById(R.id.state_root)
    RelativeLayout stateRootLayout;
    @ViewById(R.id.state_tv)
    TextView stateTextView;
    @ViewById(R.id.state_icon)
    IconTextView stateIconView;
    @ViewById(R.id.view_one)
    View contentView;

    public static KetangDetailFragment newInstance(KeTangListModel.ListEntity listEntity, String titleName){
        KetangDetailFragment ketangDetail2Fragment= new KetangDetailFragment_();
        Bundle args=new Bundle();
        args.putString("titleName",titleName);
        args.putSerializable("model",listEntity);
        ketangDetail2Fragment.setArguments(args);
        return ketangDetail2Fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Lesson entry from the arguments; its lesson id is reused when a question row is opened.
     */
    KeTangListModel.ListEntity listEntity;
    /**
     * String form of the entry's lesson id, sent as lesson_id by the detail request and both
     * analysis requests; it stays null when no entry was passed.
     */
    private String lessonId;
    /**
     * When non-empty, the detail handler fetches teacher files by this uuid instead of loading the
     * resource list.
     */
    private String uuid;
    private String titleName;
    /**
     * Set true when the detail response is handled, and cleared by the retry handlers.
     */
    private boolean detailLoaded = false;
    /**
     * Set true by the question, student and resource handlers, and cleared by the retry handlers.
     */
    private boolean analysisLoaded = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is non-null only when the fragment was given a Bundle, as newInstance
        // does.
        listEntity=(KeTangListModel.ListEntity) getArguments().getSerializable("model");
        titleName=getArguments().getString("titleName");
        // A null entry skips the header text, but the requests below still run, with lessonId and
        // uuid left null.
        if (listEntity!=null) {
        lessonId =listEntity.getLesson_id()+"";
        uuid=listEntity.getUuid();
        lessonNameView.setText(listEntity.getTitle());
        // questionCountFormat puts the count into its first positional slot, so a count of 5 reads
        // "5个题目".
        questionCountView.setText(String.format(questionCountFormat, String.valueOf(listEntity.getQuestion_count())));
        // The pattern ends in " E", so, assuming the formatted string follows it, its last three
        // characters hold the day-of-week text that the checks below turn into Chinese.
        String date = Utils.formatDateTimeWithPattern(listEntity.getCreate_time(), "yyyy" + "年" + "MM" + "月" + "dd" + "日 HH" + "时" + "mm" + "分" + "ss" + "秒 E");
        // The chain below only rewrites English three-letter abbreviations; any other three
        // characters are shown unchanged.
        String week = date.substring(date.length()-3, date.length());
        if (week.equals("Mon")) {
            week = "星期一";
        }
        if (week.equals("Tue")) {
            week = "星期二";
        }
        if(week.equals("Wed")){
            week="星期三";
        }
        if(week.equals("Thu")){
            week="星期四";
        }
        if(week.equals("Fri")){
            week="星期五";
        }
        if(week.equals("Sat")){
            week="星期六";
        }
        if(week.equals("Sun")){
            week="星期日";
        }
        weekdayView.setText(week);
        // In the yyyy年MM月dd日 layout, indexes 5 to 10 hold MM月dd日, so this takes the month and day
        // together with their unit characters.
        String day=date.substring(5, 11);
        String ch=day.substring(0,1);
        // A leading zero on the month is dropped, so a month of 07 is shown as 7月; the day keeps
        // its zero.
        if (ch.equals("0")) {
            day = day.substring(1, day.length());
        }
        dayView.setText(day);
    }
        // Initial label of the file toggle before any response arrives; setupResourceList rewrites
        // it through updateExpandText once resources are known.
        stateTextView.setText("展开详情");
        stateIconView.setText(getString(R.string.icon_indicator_down));
        // The three requests start together and can complete in any order; each callback updates
        // its own list and the shared stateView independently.
        loadData();
        loadQuestionAnalysis();
        loadStudentAnalysis();
        stateRootLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * expanded true hides the file list and false shows it, so the list starts out visible because
     * expanded starts false.
     */
    private void updateFileListVisibility() {
        if (expanded) {
            fileRecyclerView.setVisibility(View.GONE);
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the lesson details by lesson_id. This is the only one of the three initial requests
     * that turns an empty reply into the empty state, and a successful reply chains the file
     * request.
     */
    @Override
    public void loadData() {
        final String url = "lesson_new/details";
        ApiRequest.create(getActivity(), url, url)
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangDetailModel> baseModel) {
                        handleData(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        showEmptyState();
                    }

                    private void handleData(BaseModel<KetangDetailModel> baseModel) {
                        detailLoaded = true;
                        // The summary is handed to the host activity, so this fragment must be
                        // attached to a KetangDetailActivity or the cast throws
                        // ClassCastException.
                        summary=baseModel.getData().getSummary();
                        ((KetangDetailActivity) getActivity()).setSummary(summary);
                        stateRootLayout.setVisibility(View.VISIBLE);
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            // Chooses the file source: a lesson with a uuid gets its teacher files
                            // from loadBasicDetail, and otherwise the resource list is fetched by
                            // course standard ids.
                            if (!TextUtils.isEmpty(uuid)){
                                loadBasicDetail();
                            }else {
                                // recordKeys is stored before the resource request starts because
                                // appendRecordResources reads it when that response, or its empty
                                // reply, arrives.
                                recordKeys = baseModel.getData().getRecord_key();
                                loadResourceList(baseModel.getData().getCourse_standard_ids());
                            }
                    }

                });
    }

    /**
     * Fetches the per-question statistics for the lesson; an empty reply leaves the current state
     * and list untouched.
     */
    public void loadQuestionAnalysis() {
        final String url = "lesson_new/sp_question_analysis";
        ApiRequest.create(getActivity(), url, url)
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStuModel> baseModel) {
                        handleData(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {

                    }

                    private void handleData(BaseModel<KetangStuModel> baseModel) {
                        analysisLoaded = true;
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Clearing before addAll makes a repeated load replace the rows rather
                        // than append to them.
                        questions.clear();
                        questions.addAll(baseModel.getData().getQuestions());
                        // Rebuilds or refreshes the statistics list on the main thread for
                        // whichever displayMode is active.
                        refreshStatisticsList();
                    }
                });
    }

    /**
     * Fetches the per-student statistics used when displayMode is 1; as with the question
     * analysis, an empty reply is ignored.
     */
    public void loadStudentAnalysis() {
        final String url = "lesson_new/sp_student_analysis_app";
        ApiRequest.create(getActivity(), "lesson_new/sp_question_analysis", url)
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangStuModel2>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStuModel2> baseModel) {
                        handleData(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {

                    }

                    private void handleData(BaseModel<KetangStuModel2> baseModel) {
                        analysisLoaded = true;
                        // The same replace-not-append rule as the question list applies; student
                        // rows only show once the header toggle switches displayMode to 1.
                        students.clear();
                        students.addAll(baseModel.getData().getList());
                        refreshStatisticsList();
                    }
                });
    }

    /**
     * Fetches the lesson's teacher files by uuid, and is only started from the detail handler when
     * uuid is non-empty.
     */
    public void loadBasicDetail() {
        final String url = "32/";
        ApiRequest.create(getActivity(), url, "teaching/lesson_details_uuke_basic")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangXiyouDetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangXiyouDetModel> baseModel) {
                        handleData(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        showEmptyState();
                    }

                    private void handleData(BaseModel<KetangXiyouDetModel> baseModel) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        summary=baseModel.getData().getSummary();
                        ((KetangDetailActivity) getActivity()).setSummary(summary);
                        // Screencast entries are appended to the same list after the teacher
                        // files, so both kinds share one adapter and one click handler; when the
                        // teacher list is null nothing is added and the adapter reports zero rows.
                        teacherFiles = baseModel.getData().getFiles_teacher();
                        if (teacherFiles!=null&&baseModel.getData().getScreencast()!=null){
                            teacherFiles.addAll(baseModel.getData().getScreencast());
                        }
                        // A new adapter is built on every successful response, replacing the one
                        // on fileRecyclerView.
                        initTeacherFiles(fileRecyclerView);
                    }
                });
    }

    /**
     * Flips expanded on each tap of the bar, then applies the new value to the file list and to
     * the label.
     */
    @Click(R.id.state_root)
    void onRootClick(View v) {
        switch (v.getId()) {
            case R.id.state_root:
                if (expanded) {
                    expanded = false;
                } else {
                    expanded = true;
                }
                updateFileListVisibility();
                updateExpandText(stateTextView, stateIconView);
                break;
        }
    }

    /**
     * Retrying switches to LOADING first and then re-requests the detail, question analysis and
     * student analysis.
     * setOnClickListener replaces any earlier handler, so repeated empty states don't stack
     * retries.
     */
    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyView = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);

        TextView emptyTextview = (TextView) stateView.findViewById(R.id.empty_text);
        emptyTextview.setText("暂无数据,点击重新加载");
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                detailLoaded = false;
                analysisLoaded = false;
                loadData();
                loadQuestionAnalysis();
                loadStudentAnalysis();
            }
        });
    }

    /**
     * Follows the same retry pattern as the empty state, on the error layout: a tap sets LOADING,
     * clears both load flags and re-runs the detail, question and student requests.
     */
    private void showErrorState() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        final LinearLayout errorView = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        TextView errorTextview = (TextView) stateView.findViewById(R.id.error_text);
        errorTextview.setText("请求失败,点击重新加载");
        errorView.setClickable(true);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                detailLoaded = false;
                analysisLoaded = false;
                loadData();
                loadQuestionAnalysis();
                loadStudentAnalysis();
            }
        });
    }

    private String questionCountFormat = "%1$s个题目";
    private String summary;
    /**
     * false means the file list is visible; onRootClick flips it, and updateFileListVisibility and
     * updateExpandText read it.
     */
    private boolean expanded = false;

    /**
     * Row data for displayMode 0; a row at index i of 2 or more shows questions.get(i - 2).
     */
    private List<KetangStuModel.QuestionsEntity> questions = new ArrayList<>();
    /**
     * Row data for displayMode 1, indexed the same way as questions.
     */
    private List<KetangStuModel2.ListEntity> students = new ArrayList<>();
    /**
     * Created once by refreshStatisticsList and refreshed afterwards; its item count and layouts
     * read displayMode on every bind.
     */
    private BaseAdapter statisticsAdapter;
    /**
     * 0 shows the question analysis and 1 shows the student analysis; the right button in the
     * header row flips it.
     */
    private int displayMode = 0;
    /**
     * The pattern "#" prints a whole number with no decimal part, so 66.67 percent is printed as
     * 67.
     */
    DecimalFormat df = new DecimalFormat("#");

    /**
     * AndroidAnnotations runs calls to this method on the main thread, so the adapter and
     * RecyclerView work happens there whichever thread the network callback uses.
     */
    @UiThread
    void refreshStatisticsList() {
        // Re-applies the file list visibility for the current expanded value each time statistics
        // arrive.
        updateFileListVisibility();
        // The adapter and layout manager are attached only once and later calls only notify, so
        // questions and students must be changed in place rather than replaced.
        if (statisticsAdapter == null) {
            statisticsAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder baseViewHolder, int index) {
                    // Row 0 is the mode-switch header, row 1 is a column title with no bound data,
                    // and each later row shows one question or one student at index - 2.
                    switch (index) {
                        case 0:
                            TextView leftStaticsView = baseViewHolder.getView(R.id.left_statistics_tv);
                            RelativeLayout rightStaticsLayout = baseViewHolder.getView(R.id.right_statistics_lt);
                            TextView rightStaticsView = baseViewHolder.getView(R.id.right_statistics_tv);
                            // The listener is set again on every bind of row 0, and
                            // setOnClickListener replaces the earlier one, so taps do not stack.
                            rightStaticsLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Flipping displayMode changes getItemCount and every layout
                                    // choice, so the whole list is rebound with
                                    // notifyDataSetChanged.
                                    if (displayMode == 0) {
                                        displayMode = 1;
                                    } else {
                                        displayMode = 0;
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                            // The left label names the mode being shown and the right one names
                            // the mode a tap switches to.
                            if (displayMode == 0) {
                                leftStaticsView.setText("S-P问题分析");
                                rightStaticsView.setText("S-P学生分析");
                            } else {
                                leftStaticsView.setText("S-P学生分析");
                                rightStaticsView.setText("S-P问题分析");
                            }
                            break;
                        case 1:
                            break;
                        default:
                            if (displayMode == 0) {
                                TextView itemIndexView = baseViewHolder.getView(R.id.item_question_number);
                                TextView itemPercentView = baseViewHolder.getView(R.id.right_pecent_tv);
                                TextView rightCountView = baseViewHolder.getView(R.id.item_right_count_tv);
                                TextView waveCountView = baseViewHolder.getView(R.id.item_wrong_count_tv);
                                TextView waverCountView = baseViewHolder.getView(R.id.item_unfinish_count_tv);
                                TextView questionTypeTV = baseViewHolder.getView(R.id.question_type_tv);
                                questionTypeTV.setText(questions.get(index - 2).getCpj_area_name());
                                // Data row index 2 is shown as question 1, so numbering starts at
                                // 1 below the two fixed rows.
                                itemIndexView.setText((index - 1) + "");
                                int rightCount = questions.get(index - 2).getRight_count();
                                int errorCount = questions.get(index - 2).getError_count();
                                int waiverCount = questions.get(index - 2).getWaiver_count();
                                // The correct rate is right over right plus wrong, with waivers
                                // left out: for 2 right and 1 wrong it is 2 / 3 * 100 = 66.67,
                                // printed as "67%". With no right or wrong answers it prints "0%"
                                // instead of dividing by zero.
                                itemPercentView.setText((rightCount + errorCount == 0 ? "0" : df.format((rightCount * 1.00 / (rightCount + errorCount) * 1.00) * 100)) + "%");
                                rightCountView.setText(rightCount + "");
                                waveCountView.setText(errorCount + "");
                                waverCountView.setText(waiverCount + "");
                            } else {
                                TextView nameTextView = baseViewHolder.getView(R.id.item_title_name_tv);
                                nameTextView.setText(students.get(index - 2).getCsi_area_name());
                            }
                            break;
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    int layoutId;
                    // viewType is switched with the same 0, 1 and default cases as bindView's
                    // index, and case 1 and the default case pick question or student layouts from
                    // displayMode.
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.item_ketang_statistics;
                            break;
                        case 1:
                            if (displayMode == 0) {
                                layoutId = R.layout.item_ketang_question_type;
                            } else {
                                layoutId = R.layout.item_ketang_stu_type;
                            }
                            break;
                        default:
                            if (displayMode == 0) {
                                layoutId = R.layout.item_ketang_question_item;
                            } else {
                                layoutId = R.layout.item_ketang_stu_item;
                            }
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemCount() {
                    // Two fixed rows are added to the data count, so 3 questions give 5 rows, and
                    // with no data the header and title rows still show.
                    if (displayMode == 0) {
                        return questions.size() + 2;
                    } else {
                        return students.size() + 2;
                    }
                }
            };

            statisticsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Indexes 0 and 1 are the fixed rows and do nothing when clicked.
                    if (index > 1) {
                        if (displayMode == 0) {
                            // Opens the question detail with the lesson id, the question's uuid
                            // and the page title.
                            KeTangDetActivity_.intent(getActivity()).extra("lesson_id", listEntity.getLesson_id() + "").extra("uuid", questions.get(index - 2).getUuid()).extra("title", titleName).start();
                        } else {
                            KetangStuModel2.ListEntity student = students.get(index - 2);
                            // A student group without a student list is sent as an empty
                            // ArrayList, so the "entity" extra is always a list.
                            if (student.getStudent() == null) {
                                KeTangTypeDetActivity_.intent(getActivity()).extra("tips", student.getCsi_area_name()).extra("title", titleName).extra("entity", (Serializable) new ArrayList<>()).start();
                            } else {
                                KeTangTypeDetActivity_.intent(getActivity()).extra("tips", student.getCsi_area_name()).extra("title", titleName).extra("entity", (Serializable) students.get(index - 2).getStudent()).start();
                            }
                        }
                    }
                }
            });
            // LinearLayout.VERTICAL has the same value as the LinearLayoutManager constant;
            // auto-measure lets the RecyclerView size itself to its rows.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
            mLayoutManager.setAutoMeasureEnabled(true);
            detailRecyclerView.setLayoutManager(mLayoutManager);
            detailRecyclerView.setAdapter(statisticsAdapter);
        } else {
            statisticsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The label describes the next action: with expanded false (list visible) it offers "收起详情"
     * with the up icon, and with expanded true (list hidden) it offers "展开详情" with the down icon.
     */
    private void updateExpandText(TextView textView, IconTextView iconView) {
        if (!expanded) {
            textView.setText("收起详情");
            iconView.setText(getString(R.string.icon_indicator_up));
        } else {
            textView.setText("展开详情");
            iconView.setText(getString(R.string.icon_indicator_down));
        }
    }


    /**
     * Teacher files followed by screencasts from loadBasicDetail; null until that response
     * arrives.
     */
    private List<KetangXiyouDetModel.FilesTeacherEntity> teacherFiles;
    /**
     * Built once by setupResourceList and only notified after that.
     */
    BaseAdapter resourceAdapter;


    /**
     * Builds a fresh adapter over teacherFiles and attaches it to the given list.
     */
    private void initTeacherFiles(RecyclerView recyclerView) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder baseViewHolder, int position) {
                ImageView iconView = baseViewHolder.getView(R.id.item_daoxue_detail_icon);
                TextView nameTextView = baseViewHolder.getView(R.id.item_daoxue_detail_tv);
                iconView.setVisibility(View.VISIBLE);
                // The icon is picked by file_type, and no image is set for a type outside these
                // four.
                switch (teacherFiles.get(position).getFile_type()) {
                    case "screencast":
                        iconView.setImageResource(R.mipmap.video);
                        break;
                    case "image":
                        iconView.setImageResource(R.mipmap.pic);
                        break;
                    case "document":
                        iconView.setImageResource(R.mipmap.word);
                        break;
                    case "audio":
                        iconView.setImageResource(R.mipmap.music);
                        break;
                }
                nameTextView.setText(teacherFiles.get(position).getFile_name());
                nameTextView.setTextSize(14);
                nameTextView.setTextColor(getResources().getColor(R.color._5285A0));
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_daoxue_top;
            }

            @Override
            public int getItemCount() {
                return teacherFiles == null ? 0 : teacherFiles.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Images open a pager over every image in teacherFiles, starting at the tapped
                // one.
                if ("image".equals(teacherFiles.get(position).getFile_type())) {
                    currentImagePath = teacherFiles.get(position).getFile_path();
                    // p counts only images, so currentImageIndex is a position among images; for
                    // [document, image A, image B], a tap on B ends with index 1.
                    int p = -1;
                    for (int i = 0; i < teacherFiles.size(); i++) {
                        if ("image".equals(teacherFiles.get(i).getFile_type())) {
                            imagePaths.add(teacherFiles.get(i).getFile_path());
                            p++;
                            // If two images share a path, the later match wins.
                            if (currentImagePath.equals(teacherFiles.get(i).getFile_path())) {
                                currentImageIndex = p;
                            }
                        }
                    }
                    PhotoPagerActivity_.intentBuilder(getActivity()).extra("files", (Serializable) imagePaths).extra("position", currentImageIndex).start();
                    // imagePaths is a field reused by every gallery click, so it is emptied after
                    // the pager starts, which keeps the next click from adding to stale paths.
                    imagePaths.clear();
                } else if ("audio".equals(teacherFiles.get(position).getFile_type())) {
                            // Audio plays through the in-page video player, not a separate audio
                            // view.
                            showVideoDialog(teacherFiles.get(position).getFile_name(),teacherFiles.get(position).getFile_path());
                } else if ("screencast".equals(teacherFiles.get(position).getFile_type())) {
                    // Screencasts open their file path in the web view after confirmation.
                    showWebDialog(teacherFiles.get(position).getFile_name(),teacherFiles.get(position).getFile_path());
                } else {
                    // Any other type, documents included, opens through a preview URL built from
                    // the file's uuid and path.
                    String url = Utils.buildPreviewUrl(getActivity(), teacherFiles.get(position).getUuid(),teacherFiles.get(position).getFile_path());
                    showPdfDialog(teacherFiles.get(position).getFile_name(),url);
                }
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Loads the resource list for the given course standard ids and shows it with the lesson's
     * recordings appended.
     */
    public void loadResourceList(String course_standard_ids) {
        String url = "lesson_new/resource_list";
        ApiRequest.create(getActivity(), "lesson_new/sp_question_analysis", url)
                .addHeader("k12av", "1.1")
                .addParams("course_standard_ids", course_standard_ids)
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangZiYuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangZiYuanModel> baseModel) {
                        handleData(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showErrorState();
                    }

                    // An empty reply still shows the recordings from recordKeys, so a lesson with
                    // recordings but no matched resources keeps a file list.
                    @Override
                    public void onNoData(ws_ret wsRet) {
                        analysisLoaded = true;
                        resources.clear();
                        appendRecordResources();
                        setupResourceList(fileRecyclerView);
                    }

                    private void handleData(BaseModel<KeTangZiYuanModel> baseModel) {
                        analysisLoaded = true;


                        // Clearing first makes a reload replace the list rather than grow it.
                        resources.clear();
                        resources.addAll(baseModel.getData().getList());
                        appendRecordResources();
                        setupResourceList(fileRecyclerView);
                    }
                });
    }

    /**
     * Turns recordKeys into one mp4 entry per comma-separated key, titled 课堂录屏1, 课堂录屏2 and so on,
     * and appends them after the server resources; "a,b" adds two entries. Null or empty
     * recordKeys adds nothing.
     */
    private void appendRecordResources() {
        if (!TextUtils.isEmpty(recordKeys)) {
            // recordResources is cleared first, so repeated calls rebuild it rather than grow it.
            recordResources.clear();
            String[] keys = recordKeys.split(",");
            for (int i = 0; i < keys.length; i++) {
                KeTangZiYuanModel.ListEntity listEntity = new KeTangZiYuanModel.ListEntity();
                listEntity.setKey(keys[i]);
                // The mp4 type set here makes setupResourceList show these entries without a date
                // and build their URL without a separating slash.
                listEntity.setFile_type("mp4");
                listEntity.setTitle("课堂录屏" + (i + 1));
                recordResources.add(listEntity);
            }
            resources.addAll(recordResources);
        }
    }

    /**
     * With no resources the toggle bar is hidden; otherwise it is shown, and both the list
     * visibility and the label are brought in line with expanded.
     */
    private void setupResourceList(RecyclerView recyclerView) {
        if (resources == null || resources.size() == 0) {
            stateRootLayout.setVisibility(View.GONE);
        } else {
            stateRootLayout.setVisibility(View.VISIBLE);
            updateFileListVisibility();
            updateExpandText(stateTextView, stateIconView);
        }
        // The adapter and layout manager are attached to the first list passed in and later calls
        // only notify, so resources must stay the same list object.
        if (resourceAdapter == null) {
            resourceAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder baseViewHolder, int position) {
                    ImageView iconView = baseViewHolder.getView(R.id.item_daoxue_detail_icon);
                    TextView nameTextView = baseViewHolder.getView(R.id.item_daoxue_detail_tv);
                    iconView.setVisibility(View.VISIBLE);
                    String type = resources.get(position).getFile_type();
                    // Types not listed here, including the mp4 recordings, get the video icon.
                    if (type.equals("video")) {
                        iconView.setImageResource(R.mipmap.video);
                    } else if (type.equals("pdf")) {
                        iconView.setImageResource(R.mipmap.pdf);
                    } else if (type.equals("word")) {
                        iconView.setImageResource(R.mipmap.word);
                    } else if (type.equals("excel")) {
                        iconView.setImageResource(R.mipmap.excel);
                    } else if (type.equals("ppt")) {
                        iconView.setImageResource(R.mipmap.ppt);
                    } else if (type.equals("audio")) {
                        iconView.setImageResource(R.mipmap.music);
                    } else if (type.equals("picture")) {
                        iconView.setImageResource(R.mipmap.pic);
                    } else if (type.equals("swf")) {
                        iconView.setImageResource(R.mipmap.swf);

                    } else {
                        iconView.setImageResource(R.mipmap.video);
                    }
                    // Recording entries carry no date, so they are shown as title plus extension,
                    // such as "课堂录屏1.mp4", while other resources get their date in front.
                    if (type.equals("mp4")) {
                        nameTextView.setText(resources.get(position).getTitle() + "." + resources.get(position).getFile_type());
                    } else {
                        nameTextView.setText(resources.get(position).getDate() + "  " + resources.get(position).getTitle() + "." + resources.get(position).getFile_type());
                    }
                    nameTextView.setTextSize(14);
                    nameTextView.setTextColor(getResources().getColor(R.color._5285A0));
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_daoxue_top;
                }

                @Override
                public int getItemCount() {
                    return resources.size();
                }
            };
            resourceAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String type = resources.get(position).getFile_type();
                    if (type.equals("video")) {
                        // Video and audio keys are appended to the default base URL after a "/"
                        // and played in the in-page player.
                        String url = Utils.getDefaultBaseUrl(getActivity()) + "/" + resources.get(position).getKey();
                        showVideoDialog(resources.get(position).getTitle(),url);
                    } else if (type.equals("audio")) {
                        String url = Utils.getDefaultBaseUrl(getActivity()) + "/" + resources.get(position).getKey();
                        showVideoDialog(resources.get(position).getTitle(),url);
                    } else if (type.equals("picture")) {
                        // Uses the same gallery logic as the teacher files, with each picture's
                        // key as its path.
                        currentImagePath = resources.get(position).getKey();
                        int p = -1;
                        for (int i = 0; i < resources.size(); i++) {
                            if ("picture".equals(resources.get(i).getFile_type())) {
                                imagePaths.add(resources.get(i).getKey());
                                p++;
                                if (currentImagePath.equals(resources.get(i).getKey())) {
                                    currentImageIndex = p;
                                }
                            }
                        }
                        PhotoPagerActivity_.intentBuilder(getActivity()).extra("files", (Serializable) imagePaths).extra("position", currentImageIndex).start();
                        imagePaths.clear();
                    } else if (type.equals("mp4")) {
                        // Recording keys are appended to the base URL with no "/" between them.
                        final String url = Utils.getDefaultBaseUrl(getActivity()) + resources.get(position).getKey();
                        Logger.log("课堂视频Url = " + url);
                        showVideoDialog(resources.get(position).getTitle(),url);
                    } else {
                            // Remaining types open a preview page built from the resource's uuid
                            // and key.
                            String url = Utils.buildPreviewUrl(getActivity(), resources.get(position).getUuid(),resources.get(position).getKey());
                            showPdfDialog(resources.get(position).getTitle(),url);
                    }
                }
            });
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
            mLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.setAdapter(resourceAdapter);

        } else {
            resourceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scratch list filled by a gallery click, handed to the photo pager and then cleared.
     */
    List<String> imagePaths = new ArrayList<>();

    private String currentImagePath = "";
    /**
     * Position of the tapped image within imagePaths, set during the gallery loop.
     */
    private int currentImageIndex = -1;

    /**
     * Server resources followed by recording entries; the resource adapter reads it by position.
     */
    private List<KeTangZiYuanModel.ListEntity> resources = new ArrayList<>();
    private List<KeTangZiYuanModel.ListEntity> recordResources = new ArrayList<>();

    /**
     * Comma-separated recording keys from the detail response; only set when the lesson has no
     * uuid.
     */
    private String recordKeys;

    //确认后在网页中打开
    private void showWebDialog(String title,final String url){
        // The title only appears in the confirm message, and the URL is passed unchanged as the
        // "url" extra.
        Logger.log("video url = " + url);
        ConfirmDialog dialog = ConfirmDialog.create(getActivity());
        dialog.setMessage("确定打开: " + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity_.intent(getActivity()).extra("url", url).start();
                    }
                }).build();
        dialog.show();
    }

//   确认弹框播放视频
    private String videoUrl;
    /**
     * Title and address for startVideoPlayback, written by the confirm handler just before
     * playback starts.
     */
    private String videoTitle;

    /**
     * Used for video, audio and recording files alike.
     */
    private void showVideoDialog(final String title,final String url){
        Logger.log("video url = " + url);
        ConfirmDialog dialog = ConfirmDialog.create(getActivity());
        dialog.setMessage("确定打开: " + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These fields must be set before switchDisplayMode because
                        // startVideoPlayback reads them to set up the player.
                        videoTitle = title;
                        videoUrl = url;
                        viewState = DaoxueDetailActivity.STATE.VIDEO;
                        switchDisplayMode();
                    }
                }).build();
        dialog.show();
    }
    //    确认弹框打开pdf
    private void showPdfDialog(String title,final String url){
        // Serves every non-media file, with the URL built by the caller. On confirm it opens only
        // when the user info has a preview_url; otherwise a message is shown on
        // detailRecyclerView.
        Logger.log("pdf url = " + url);
        ConfirmDialog dialog = ConfirmDialog.create(getActivity());
        dialog.setMessage("确定打开" + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(Utils.getUserInfo(getActivity()).getPreview_url())) {
                            showMessage(detailRecyclerView, "无法获取预览地址,请稍后重试");
                        } else {
                            WebViewActivity_.intent(getActivity()).extra("url", url).start();
                        }
                    }
                }).build();
        dialog.show();
    }



    /**
     * RECYCLERVIEW shows the header and lists, and any other value shows the video player; the
     * page starts in list mode.
     */
    private DaoxueDetailActivity.STATE viewState = DaoxueDetailActivity.STATE.RECYCLERVIEW;
    /**
     * Visibility is applied first, so the player is already visible when playback starts.
     */
    private void switchDisplayMode() {
        updateDisplayVisibility();
        if (viewState != DaoxueDetailActivity.STATE.RECYCLERVIEW) {
            startVideoPlayback();
        }
    }

    /**
     * Set when playback starts; onPause uses it to decide whether to release players.
     */
    private boolean videoPlaying = false;

    private void startVideoPlayback() {
        // setUp loads the address and title, and the start button is clicked in code so playback
        // begins without another tap after the confirm dialog.
        videoPlayer.setUp(videoUrl
                , 0, videoTitle);
        videoPlayer.startButton.performClick();
        // Closing releases the player and sets viewState back to RECYCLERVIEW, which hides the
        // player and shows the header again.
        videoPlayer.setCloseListener(new CloseableVideoPlayer.OnCloseListener() {
            @Override
            public void closed() {
                videoPlayer.release();
                viewState = DaoxueDetailActivity.STATE.RECYCLERVIEW;
                switchDisplayMode();
            }
        });
        videoPlaying = true;
    }

    private void updateDisplayVisibility() {
        if (viewState == DaoxueDetailActivity.STATE.RECYCLERVIEW) {
            topLayout.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // releaseAllVideos is a static call that stops JCVideoPlayer playback when the page leaves
        // the foreground; any exception it throws is printed and swallowed, so onPause still
        // completes.
        try {
            if (videoPlaying) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

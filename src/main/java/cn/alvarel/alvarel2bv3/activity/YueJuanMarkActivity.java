/*
 * Drives marking of one question for one student at a time. loadMarkTask fetches the task and
 * bindQuestion picks the list entry with select == 1 and flattens its nested children.
 * bindQuestion then chooses one of three scoring UIs: paged child fragments, a grid of whole
 * scores plus a 0.5 step, or a custom numeric keyboard. loadStudentAnswer then shows the answer
 * image. Annotating that image returns a local file, which submitMark uploads before
 * attachment/add registers it. commitScore then posts the score and, depending on is_completed,
 * reloads, asks to continue or finishes. The fields question, markMode, twelveScores, scoreItems,
 * uploadFiles and studentId carry state between these steps, and each request must finish before
 * the next one in this chain starts.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.YueJuanVPFragment;
import cn.alvarel.alvarel2bv3.fragment.YueJuanVPFragment_;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MarkQuestionModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SelectJsonModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerImgModel;
import cn.alvarel.alvarel2bv3.response.TwelveModel;
import cn.alvarel.alvarel2bv3.response.YueJuanCommmitModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ImageScaleUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.CircleTextView;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyKeyboardView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 阅卷页面
 */

@EActivity(R.layout.activity_yue_juan_mark)
public class YueJuanMarkActivity extends BaseActivity implements View.OnFocusChangeListener, MyKeyboardView.OnKeyboardListener {

    /**
     * Switched between CONTENT, EMPTY and ERROR by the task request; initViews also walks its view
     * tree in setupUI to attach the keyboard-hiding touch listeners.
     */
    @ViewById(R.id.msvJobTask)
    MultiStateView stateView;
    /**
     * Shows the student's answer or annotated image; its height is 400dp in modes 1 and 2 and
     * while the keyboard panel is open, and 480dp in mode 3 with the panel closed.
     */
    @ViewById(R.id.imgView)
    PinchZoomCanvasView canvasView;
    /**
     * Shows the task response's is_read value as plain text; haveMarkText below shows have_read.
     */
    @ViewById(R.id.tvIsMark)
    TextView isMarkText;
    @ViewById(R.id.tvHaveMark)
    TextView haveMarkText;

    /**
     * Used only in markMode 1, with one page per block of up to pageSize children.
     */
    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;

    /**
     * tvPrevious and tvNext follow exist_last and exist_next from the task response; tvCommit's
     * visibility is read by bindQuestion to pick the button style.
     */
    @ViewById(R.id.tvPrevious)
    TextView tvPrevious;
    @ViewById(R.id.tvNext)
    TextView tvNext;
    @ViewById(R.id.tvCommit)
    TextView tvCommit;

    @ViewById(R.id.tvNum)
    TextView tvNum;
    /**
     * Holds the HTML score line built by refreshScoreText.
     */
    @ViewById(R.id.tvScore)
    TextView tvScore;
    /**
     * Visible only for isChoose == 1, where it tells how many children must be scored.
     */
    @ViewById(R.id.tvSelectNumber)
    TextView tvSelectNumber;

    @ViewById(R.id.viewpager_layout)
    LinearLayout viewpagerLayout;
    /**
     * Grid used in markMode 2; it also serves as the anchor view for every ToastUtils.show call in
     * this class.
     */
    @ViewById(R.id.rlvTwelve)
    RecyclerView twelveRecycler;
    /**
     * Created once on first use in mode 2, then only refreshed with notifyDataSetChanged for later
     * questions.
     */
    private BaseAdapter twelveAdapter;
    /**
     * Rebuilt for each mode-2 question: whole scores from the full score down to 0, followed by
     * one 0.5 entry.
     */
    private List<TwelveModel> twelveScores;

    /**
     * Mode-3 row; inputScore inside it mirrors the value typed into hideInputScore on the keyboard
     * panel.
     */
    @ViewById(R.id.rl_input_layout)
    RelativeLayout inputLayout;
    @ViewById(R.id.inputNum)
    TextView inputNum;
    @ViewById(R.id.inputScore)
    TextView inputScore;
    /**
     * Keyboard panel; its visibility decides what the back key does and is toggled by showKeyboard
     * and hideKeyboard.
     */
    @ViewById(R.id.hideKeyLayout)
    LinearLayout hideKeyLayout;
    @ViewById(R.id.hide_tvPrevious)
    TextView hidePrevious;
    @ViewById(R.id.hide_tvNext)
    TextView hideNext;
    @ViewById(R.id.hide_tvCommit)
    TextView hideCommit;
    @ViewById(R.id.hide_inputNum)
    TextView hideInputNum;
    /**
     * Its input type is set to TYPE_NULL, so the system IME does not open and keyboardView
     * supplies the characters.
     */
    @ViewById(R.id.hide_inputScore)
    EditText hideInputScore;
    @ViewById(R.id.view_keyboard)
    MyKeyboardView keyboardView;

    @ViewById(R.id.all_topbar)
    RelativeLayout allTopbar;
    @ViewById(R.id.rlBottom)
    RelativeLayout bottomLayout;

    private String stateText = "";

    /**
     * Sent as the "type" parameter of the task request: "1" for previous, "0" for next, "" after a
     * commit.
     */
    private String markType = ""; // 0 下一个 1 上一个

    /**
     * Read from the intent extras; bindQuestion overwrites questionType and questionId with the
     * chosen question's values, and the dialog for a finished question resets them to 0.
     */
    private int examPaperId;
    private int questionType;
    private int questionId;

    /**
     * Children per ViewPager page; 1.5 times this value (12) is also the highest whole full score
     * that uses the grid mode.
     */
    private final int pageSize = 8; //每页子题数量

    /**
     * The list entry currently being marked; resetState sets it to null and bindQuestion sets it
     * again when the next task arrives.
     */
    private MarkQuestionModel.ListBean question;
    /**
     * Empty on the first request; then set from each task response so that later requests refer to
     * the same student.
     */
    private String studentId = "";
    private int isChoose; // 1 选做题
    private int optionalNumber; // 选做题选做数量
    private int markMode; // 阅卷打分模式 1 分页打分  2 分数格子  3 键盘输入
    /**
     * Set back to true by resetState and on commit, and set to false by the first grid tap so that
     * bindView stops overriding the tapped state with the restored highlight.
     */
    private boolean autoScoreFill = true; // 是否自动填充分数

    /**
     * Popup score options, shared by buildScoreItems, setupPopupList, setScoreColor and
     * applyScore; it is rebuilt each time a popup opens.
     */
    private List<ScoreItem> scoreItems;

    /**
     * The most recent score popup; onBackPressed and the delayed dismiss in setupPopupList both
     * act on it.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private BaseAdapter popupAdapter;

    private YueJuanPagerAdapter pagerAdapter;

    /**
     * Holds at most the one annotated image set in onActivityResult; a non-empty list routes
     * submitMark through the upload steps.
     */
    private List<QiNiuFileModel> uploadFiles = new ArrayList<>();
    /**
     * Generated lazily by getHash and reused for every attachment/add request made by this
     * activity.
     */
    private String hash;

    /**
     * Kept so setupScoreInput can detach the old watcher before it writes the prefilled text for a
     * new question.
     */
    private TextWatcher scoreWatcher;

    /**
     * originalPicPath is the server image path; answerPicPath is the path on display, which
     * onActivityResult replaces with the local annotated file.
     */
    private String originalPicPath;
    private String answerPicPath;

    /**
     * Sets up a full-screen window without a title bar and keeps the soft keyboard hidden when the
     * screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * getInt returns 0 for a missing key, so absent extras become id 0 and type 0 in the first
     * task request.
     */
    @AfterExtras
    void readExtras() {
        examPaperId = getIntent().getExtras().getInt("exam_paper_id");
        questionType = getIntent().getExtras().getInt("question_type");
        questionId = getIntent().getExtras().getInt("question_id");
    }

    /**
     * setupUI must run before loading so that touches anywhere close the mode-3 keyboard;
     * TYPE_NULL plus the focus listener makes the panel, not the IME, appear when the field gains
     * focus.
     */
    @AfterViews
    void initViews() {
        setTitleText("阅卷任务");

        setupUI(stateView);

        hideInputScore.setInputType(InputType.TYPE_NULL);
        hideInputScore.setOnFocusChangeListener(this);

        keyboardView.setIOnKeyboardListener(this);

        showEmptyState();
        loadMarkTask();
    }

    /**
     * Fills the EMPTY state view's icon and text; they show whenever the state switches to EMPTY.
     */
    private void showEmptyState() {
        IconTextView emptyIconText = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIconText.setText(R.string.icon_no_yuejuan);

        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("本题阅卷已完成，您未参与批阅");
    }

    /**
     * Requests the next, previous or current task, depending on markType, for the current exam
     * paper, student and question; on success the answer-image request follows, and its onAfter
     * hides the loading indicator shown here.
     */
    private void loadMarkTask() {
        // 查询试题详情
        ApiRequest.getRequest(this, "", "marking_new/task")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .addParams("type", markType)
                .build().execute(new NormalCallBack<BaseModel<MarkQuestionModel>>() {
            @Override
            public void onBefore() {
                showLoading(false);
            }

            @Override
            public void onSuccess(BaseModel<MarkQuestionModel> response) {
                onLoaded(response);
            }

            @Override
            public void onFail(ws_ret response) {
                hideLoading();
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                ToastUtils.show(twelveRecycler, response.getMsg());
            }

            @Override
            public void onNoData(ws_ret response) {
                hideLoading();
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                ToastUtils.show(twelveRecycler, response.getMsg());
            }

            // When is_read and have_read are both 0 there is nothing to mark, so the empty state
            // and top bar show; otherwise the student id is stored for later requests and binding
            // happens before the image request.
            public void onLoaded(BaseModel<MarkQuestionModel> response) {
                if (response.getData().getIs_read() == 0 && response.getData().getHave_read() == 0) {
                    hideLoading();
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    allTopbar.setVisibility(View.VISIBLE);
                } else {
                    allTopbar.setVisibility(View.GONE);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    studentId = String.valueOf(response.getData().getStudent_id());
                    bindQuestion(response.getData());

                    loadStudentAnswer();
                }
            }
        });
    }

    /**
     * Flattens the selected entry's children. For each child that has its own children, one new
     * entry per grandchild is appended to the same list, carrying the child's id as id and the
     * grandchild's id as sid. For example, child id 5 with grandchildren 11 and 12 gives entries
     * 5/11 and 5/12, and sortChildren later removes child 5 itself. A child without children gets
     * sid equal to its own id. Only the first entry with select == 1 becomes question.
     */
    private void bindQuestion(MarkQuestionModel response) {
        // 为子题填充父题答案
        for (int i = 0; i < response.getList().size(); i++) {
            if (response.getList().get(i).getSelect() == 1) {
                if (response.getList().get(i).getChild() != null && response.getList().get(i).getChild().size() != 0) {
                    for (int j = 0; j < response.getList().get(i).getChild().size(); j++) {
                        if (response.getList().get(i).getChild().get(j).getChild() != null &&
                                response.getList().get(i).getChild().get(j).getChild().size() != 0) {
                            for (int k = 0; k < response.getList().get(i).getChild().get(j).getChild().size(); k++) {
                                MarkQuestionModel.ListBean.ChildBeanX mChildBeanX = new MarkQuestionModel.ListBean.ChildBeanX();
                                mChildBeanX.setId(response.getList().get(i).getChild().get(j).getId());
                                mChildBeanX.setSid(response.getList().get(i).getChild().get(j).getChild().get(k).getId());
                                mChildBeanX.setName(response.getList().get(i).getChild().get(j).getChild().get(k).getName());
                                mChildBeanX.setScore(response.getList().get(i).getChild().get(j).getChild().get(k).getScore());
                                mChildBeanX.setStudent_score(response.getList().get(i).getChild().get(j).getChild().get(k).getStudent_score());

                                response.getList().get(i).getChild().add(mChildBeanX);
                            }
                        } else {
                            response.getList().get(i).getChild().get(j).setSid(response.getList().get(i).getChild().get(j).getId());
                        }
                    }
                }
                question = response.getList().get(i);
                break;
            }
        }
        // Must run after the flattening: it drops the parents that still hold children and orders
        // the flat list by sid, and every page slice and comma-joined score depends on this order.
        sortChildren();

        // From here on, these fields describe the chosen question rather than the intent extras;
        // later requests send these values.
        isChoose = question.getIs_choose();
        optionalNumber = question.getOptional_number();
        questionType = question.getQuestion_type();
        questionId = question.getId();

        // Sets each child's selected flag and mode from its saved score before the pages or totals
        // read them.
        updateChildModes();

        refreshScoreText();

        isMarkText.setText(response.getIs_read() + "");
        haveMarkText.setText(response.getHave_read() + "");

        tvNum.setText(question.getName());

        // exist_last and exist_next show or hide both copies of the navigation buttons, the main
        // bar and the keyboard panel, and enable their clicks to match.
        if (response.getExist_last() == 0) {
            tvPrevious.setVisibility(View.GONE);
            tvPrevious.setClickable(false);

            hidePrevious.setVisibility(View.GONE);
            hidePrevious.setClickable(false);
        } else {
            tvPrevious.setVisibility(View.VISIBLE);
            tvPrevious.setClickable(true);

            hidePrevious.setVisibility(View.VISIBLE);
            hidePrevious.setClickable(true);
        }

        if (response.getExist_next() == 0) {
            tvNext.setVisibility(View.GONE);
            tvNext.setClickable(false);

            hideNext.setVisibility(View.GONE);
            hideNext.setClickable(false);
        } else {
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setClickable(true);

            hideNext.setVisibility(View.VISIBLE);
            hideNext.setClickable(true);
        }

        // When previous, next and commit are all visible, the navigation buttons use the white
        // selector with dark text; otherwise they use the filled selector with white text. The
        // keyboard panel's copies get the same choice below.
        if (tvPrevious.getVisibility() == View.VISIBLE
                && tvNext.getVisibility() == View.VISIBLE
                && tvCommit.getVisibility() == View.VISIBLE) {
            tvPrevious.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            tvNext.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            tvPrevious.setTextColor(Color.parseColor("#4A4A4A"));
            tvNext.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            tvPrevious.setBackgroundResource(R.drawable.yuejuan_next_selector);
            tvNext.setBackgroundResource(R.drawable.yuejuan_next_selector);
            tvPrevious.setTextColor(Color.parseColor("#FFFFFF"));
            tvNext.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (hidePrevious.getVisibility() == View.VISIBLE
                && hideNext.getVisibility() == View.VISIBLE
                && hideCommit.getVisibility() == View.VISIBLE) {
            hidePrevious.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            hideNext.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            hidePrevious.setTextColor(Color.parseColor("#4A4A4A"));
            hideNext.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            hidePrevious.setBackgroundResource(R.drawable.yuejuan_next_selector);
            hideNext.setBackgroundResource(R.drawable.yuejuan_next_selector);
            hidePrevious.setTextColor(Color.parseColor("#FFFFFF"));
            hideNext.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Types 1 and 3, optional questions and questions with more than one child use pages (mode
        // 1). A single plain question uses the grid (mode 2) when its full score is a whole number
        // of at most 12, and the keyboard (mode 3) otherwise. For example, "10" gives mode 2,
        // while "15" and "10.5" give mode 3. parseInt is reached only when the score has no dot.
        if (questionType == 1 || questionType == 3) {
            markMode = 1;
        } else {
            if (isChoose == 1 || isChoose == 2) {
                markMode = 1;
            } else {
                if (question.getChild().size() > 1) {
                    markMode = 1;
                } else {
                    // 单题：分数不超过12分用分数格子，否则键盘输入
                    if (!question.getScore().contains(".") && Integer.parseInt(question.getScore()) <= pageSize * 1.5) {
                        markMode = 2;
                    } else {
                        markMode = 3;
                    }
                }
            }
        }

        // The canvas gets 400dp in the page and grid modes and 480dp in keyboard mode, where
        // showKeyboard shrinks it to 400dp only while the panel is open.
        ViewGroup.LayoutParams params = canvasView.getLayoutParams();

        switch (markMode) {
            case 1:
                viewpagerLayout.setVisibility(View.VISIBLE);
                twelveRecycler.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);

                params.height = Utils.dipToPx(this, 400);
                canvasView.setLayoutParams(params);

                // Ceiling division of the child count by pageSize: 17 children give 2 + 1 = 3
                // pages, 16 give 2, and 0 give 0.
                int pageCount;

                if (question.getChild().size() % pageSize > 0) {
                    pageCount = question.getChild().size() / pageSize + 1;
                } else {
                    pageCount = question.getChild().size() / pageSize;
                }

                // With one page or none, there is nothing to page between, so the indicator is
                // hidden.
                if (pageCount <= 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }

                // resetState, and the confirm after a finished question, set pagerAdapter to null
                // before loading, so a new adapter is built with the new page count. A reload after
                // any other commit keeps the existing adapter and the pageCount it was built with.
                // notifyDataSetChanged then rebuilds its pages, because getItemPosition returns
                // POSITION_NONE (-2).
                if (pagerAdapter == null) {
                    pagerAdapter = new YueJuanPagerAdapter(getFragmentManager(), pageCount);
                    viewPager.setAdapter(pagerAdapter);

                    indicator.setViewPager(viewPager);
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                break;

            // buildTwelveScores must fill the list before setupTwelveAdapter binds or refreshes
            // from it.
            case 2:
                twelveRecycler.setVisibility(View.VISIBLE);
                viewpagerLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);

                params.height = Utils.dipToPx(this, 400);
                canvasView.setLayoutParams(params);

                buildTwelveScores();
                setupTwelveAdapter();
                break;

            // Keyboard mode: the labels, prefilled value and validating watcher are set for the
            // new question.
            case 3:
                inputLayout.setVisibility(View.VISIBLE);
                viewpagerLayout.setVisibility(View.GONE);
                twelveRecycler.setVisibility(View.GONE);

                params.height = Utils.dipToPx(this, 480);
                canvasView.setLayoutParams(params);

                setupScoreInput();
                break;

            default:
                break;
        }
    }

    /**
     * Removes every entry that still has its own children, stepping i back after a removal so the
     * entry that shifted into that index is checked too. It then sorts the rest in ascending sid
     * order; the comparator returns 1, 0 or -1.
     */
    private void sortChildren() {
        for (int i = 0; i < question.getChild().size(); i++) {
            if (question.getChild().get(i).getChild() != null && question.getChild().get(i).getChild().size() != 0) {
                question.getChild().remove(i);
                i--;
            }
        }

        // 排序
        Collections.sort(question.getChild(), new Comparator<MarkQuestionModel.ListBean.ChildBeanX>() {
            @Override
            public int compare(MarkQuestionModel.ListBean.ChildBeanX o1, MarkQuestionModel.ListBean.ChildBeanX o2) {
                if (o1.getSid() > o2.getSid()) {
                    return 1;
                } else if (o1.getSid() == o2.getSid()) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Pager for markMode 1. Each page fragment receives a subList view of question's children, so
     * it works on the same ChildBeanX objects. The fragment callbacks report a page and a position
     * within that page, which map to the flat index page * pageSize + position; for example, page
     * 1, position 3 is child 11.
     */
    private class YueJuanPagerAdapter extends BaseFragmentPagerAdapter implements YueJuanVPFragment.OnScoreChangeListener, YueJuanVPFragment.OnItemSelectListener {
        private int pageCount;

        public YueJuanPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
            // Keeping pageCount pages offscreen keeps every page's fragment alive while the user
            // swipes.
            viewPager.setOffscreenPageLimit(pageCount);
        }

        @Override
        public Fragment getItem(int position) {
            return YueJuanVPFragment_.newInstance();
        }

        /**
         * Runs again for each page after every notifyDataSetChanged and hands the fragment a fresh
         * slice. The last page takes everything to the end of the list: with 19 children and 3
         * pages, page 2 gets subList(16, 19), and the other pages get 8 each.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            YueJuanVPFragment fragment = (YueJuanVPFragment) super.instantiateItem(container, position);
            if (pageCount - 1 == position) {
                fragment.setData(question.getChild().subList(position * pageSize, question.getChild().size()), position, isChoose, optionalNumber);
            } else {
                fragment.setData(question.getChild().subList(position * pageSize, position * pageSize + pageSize), position, isChoose, optionalNumber);
            }
            fragment.setOnScoreChangeListener(this);
            fragment.setOnItemSelectListener(this);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2; // 每次刷新都重建页面
        }

        /**
         * Type 3 leaves the score for the popup to set. Type 2 stores "0", and any other type
         * stores the child's full score; for a child worth "3", type 1 gives "3" and type 2 gives
         * "0". Optional questions (isChoose 1 or 2) also mark the child selected so that sumScore
         * and collectSelectedIds count it, and then the total and score line are refreshed.
         */
        @Override
        public void onItemModeChanged(int position, int page, int type) {
            question.getChild().get(page * pageSize + position).setMode(type);

            if (type != 3) {
                if (type == 2) {
                    question.getChild().get(page * pageSize + position).setStudent_score("0");
                } else {
                    question.getChild().get(page * pageSize + position).setStudent_score(question.getChild().get(page * pageSize + position).getScore());
                }

                if (isChoose == 1 || isChoose == 2) {
                    question.getChild().get(page * pageSize + position).setSelected(true);
                } else {
                    question.getChild().get(page * pageSize + position).setSelected(false);
                }

                question.setStudent_score(sumScore());
                refreshScoreText();
            }
        }

        /**
         * Opens the score popup for the tapped child, passing its flat index for storing the score
         * and its page-local position for the event posted after a choice.
         */
        @Override
        public void onItemClick(int position, int page, int mark) {
            showScorePopup(question.getChild().get(page * pageSize + position), page * pageSize + position, position);
        }
    }

    /**
     * Appending to the panel field triggers scoreWatcher, which validates the text and copies it
     * to inputScore and question.
     */
    @Override
    public void onKeyInput(String value) {
        hideInputScore.append(value);
    }

    /**
     * Removes the last character. When that was the only character, the watcher first shows the
     * saved or full score in inputScore, and then this method blanks inputScore.
     */
    @Override
    public void onKeyDelete() {
        int index = hideInputScore.length() - 1;
        if (index >= 0) {
            hideInputScore.getText().delete(index, index + 1);

            if (index == 0) {
                inputScore.setText("");
            }
        }
    }

    /**
     * 点击其他区域时隐藏键盘
     */
    public void setupUI(View view) {
        // Recursively attaches a touch listener to every view except EditTexts, the keyboard and
        // the canvas. The listener returns false, so the touched view still handles the event, and
        // it hides the keyboard only in mode 3. It replaces any touch listener those views already
        // had.
        if (!(view instanceof EditText) && !(view instanceof MyKeyboardView)
                && !(view instanceof PinchZoomCanvasView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (markMode == 3) { // 只有当打分模式为数字输入模式时才自动隐藏键盘

                        hideKeyboard();
                    }

                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Registered only on hideInputScore, so the keyboard panel follows that field's focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    /**
     * Opens the panel and shrinks the canvas from 480dp to 400dp to make room for it.
     */
    private void showKeyboard() {
        hideKeyLayout.setVisibility(View.VISIBLE);
        hideInputScore.requestFocus();

        ViewGroup.LayoutParams params = canvasView.getLayoutParams();
        params.height = Utils.dipToPx(this, 400);
        canvasView.setLayoutParams(params);
    }

    /**
     * Closes the panel, drops the field's focus and gives the canvas back its 480dp height.
     */
    private void hideKeyboard() {
        hideKeyLayout.setVisibility(View.GONE);
        hideInputScore.clearFocus();

        ViewGroup.LayoutParams params = canvasView.getLayoutParams();
        params.height = Utils.dipToPx(this, 480);
        canvasView.setLayoutParams(params);
    }

    /**
     * Both labels show the question name. The score fields are prefilled with the saved score, or
     * with the full score when none is saved. The old watcher is removed before the text is
     * written, and the new one is added afterwards, so the prefill does not run validation or
     * overwrite question's score. Because of the prefill, the commit check for an empty field
     * passes unless the user deletes the text.
     */
    private void setupScoreInput() {
        inputNum.setText(question.getName() + "、得分");
        hideInputNum.setText(question.getName() + "、得分");

        if (TextUtils.isEmpty(question.getStudent_score())) {
            inputScore.setText(question.getScore());
        } else {
            inputScore.setText(question.getStudent_score());
        }

        if (scoreWatcher != null) {
            hideInputScore.removeTextChangedListener(scoreWatcher);
        }
        hideInputScore.setText("");
        if (TextUtils.isEmpty(question.getStudent_score())) {
            hideInputScore.setText(question.getScore());
        } else {
            hideInputScore.setText(question.getStudent_score());
        }
        hideInputScore.addTextChangedListener(scoreWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears a lone "." right away. Otherwise the loop counts the dots by jumping from
                // one '.' to the next; for "3.5." the count is 2, and the character just inserted
                // at start is deleted.
                String sText = s.toString();

                if (sText.equals(".") && s.length() == 1) {
                    hideInputScore.setText("");
                } else {
                    int countNum = 0;
                    int firstIndex = -1;

                    for (int i = 0; i < sText.length(); i++) {
                        if (sText.indexOf('.', firstIndex + 1) != -1) {
                            firstIndex += 1;
                            firstIndex = sText.indexOf(".", firstIndex);
                            countNum++;
                        }
                    }

                    if (countNum >= 2) {
                        int index = hideInputScore.length() - 1;
                        if (index >= 0) {
                            hideInputScore.getText().delete(start, start + 1);
                        }
                    } else {
                        // A trailing dot is stripped before parsing, so "4." is compared as 4. A
                        // value above the full score, such as "15" against "10", is replaced with
                        // the full score and a toast is shown; that setText runs this watcher
                        // again.
                        if (!TextUtils.isEmpty(sText)) {
                            if (Float.parseFloat(sText.endsWith(".") ? sText.substring(0, sText.length() - 1) : sText) > Float.parseFloat(question.getScore())) {
                                hideInputScore.setText(question.getScore());

                                Toast.makeText(YueJuanMarkActivity.this, "不能超过该题总分!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }

            // An empty field only resets the display to the saved or full score and leaves
            // question's score unchanged. Otherwise an over-limit value is clamped to the full
            // score, a trailing dot is dropped ("4." stores "4"), decimals are stored as typed
            // ("4.5"), and whole numbers go through parseInt to drop leading zeros ("07" stores
            // "7"). In every case the score line is refreshed.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    if (TextUtils.isEmpty(question.getStudent_score())) {
                        inputScore.setText(question.getScore());
                    } else {
                        inputScore.setText(question.getStudent_score());
                    }
                } else {
                    if (!(s.toString().equals(".") && s.toString().length() == 1)) {
                        if (Float.parseFloat(s.toString().endsWith(".") ? s.toString().substring(0, s.toString().length() - 1) : s.toString()) > Float.parseFloat(question.getScore())) {
                            question.setStudent_score(question.getScore());
                            inputScore.setText(question.getScore());

                            refreshScoreText();
                        } else {
                            if (s.toString().endsWith(".")) {
                                inputScore.setText(s.toString().substring(0, s.toString().length() - 1));
                                question.setStudent_score(s.toString().substring(0, s.toString().length() - 1));
                            } else {
                                if (s.toString().contains(".")) {
                                    inputScore.setText(s.toString());
                                    question.setStudent_score(s.toString());
                                } else {
                                    int num = Integer.parseInt(s.toString());
                                    inputScore.setText(String.valueOf(num));
                                    question.setStudent_score(String.valueOf(num));
                                }
                            }

                            refreshScoreText();
                        }
                    }
                }
            }
        });
    }

    /**
     * With no saved score, optional questions show "-" and others show the full score. Otherwise
     * the saved total is shown, and trimTrailingZero turns a sum such as "7.0" from sumScore into
     * "7".
     */
    private void refreshScoreText() {
        if (TextUtils.isEmpty(question.getStudent_score())) {
            String score;

            if (isChoose == 1) {
                score = "-";
            } else {
                score = trimTrailingZero(question.getScore());
            }

            String total = "<font color='#9B9B9B'> / 满分</font> <font color='#4A4A4A'>" + (trimTrailingZero(question.getScore())) + "</font> <font color='#9B9B9B'>分</font>";

            String cur = "<font color='#9B9B9B'>得分</font> <font color='#4A4A4A'>" + score + "</font> <font color='#9B9B9B'>分</font>";

            tvScore.setText(Html.fromHtml(cur + total));
        } else {
            String total = "<font color='#9B9B9B'> / 满分</font> <font color='#4A4A4A'>" + (trimTrailingZero(question.getScore())) + "</font> <font color='#9B9B9B'>分</font>";

            String cur = "<font color='#9B9B9B'>得分</font> <font color='#4A4A4A'>" + (trimTrailingZero(question.getStudent_score())) + "</font> <font color='#9B9B9B'>分</font>";

            tvScore.setText(Html.fromHtml(cur + total));
        }

        if (isChoose == 1) {
            tvSelectNumber.setText("选择" + optionalNumber + "题打分");
            tvSelectNumber.setVisibility(View.VISIBLE);
        } else {
            tvSelectNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Strips only a ".0" suffix: "7.0" becomes "7", while "7.5" and empty or null input come back
     * unchanged.
     */
    private String trimTrailingZero(String score) {
        if (!TextUtils.isEmpty(score)) {
            if (score.endsWith(".0")) {
                return score.substring(0, score.length() - 2);
            }
        }

        return score;
    }

    /**
     * Modes follow the inline labels: 0 unmarked, 1 right, 2 wrong, 3 partly right. They are
     * judged by string equality against the full score, so for a child worth "4" the scores "4",
     * "0" and "2.5" give 1, 2 and 3. For isChoose 1, unscored children are unselected with mode 0.
     * For every other question with children, all children are selected and unscored ones default
     * to mode 1. When isChoose is not 1 and there are no children, nothing changes.
     */
    private void updateChildModes() {
        // 标记子题分数类型
        if (isChoose == 1 || question.getChild().size() == 0) {
            if (isChoose == 1) {
                // 选做题
                for (int i = 0; i < question.getChild().size(); i++) {
                    if (TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                        question.getChild().get(i).setSelected(false);
                        question.getChild().get(i).setMode(0);
                    } else {
                        question.getChild().get(i).setSelected(true);

                        if (question.getChild().get(i).getStudent_score().equals("0")) {
                            // 错
                            question.getChild().get(i).setMode(2);
                        } else if (question.getChild().get(i).getStudent_score().equals(question.getChild().get(i).getScore())) {
                            // 对
                            question.getChild().get(i).setMode(1);
                        } else {
                            // 部分对
                            question.getChild().get(i).setMode(3);
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < question.getChild().size(); i++) {
                question.getChild().get(i).setSelected(true);

                if (TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                    question.getChild().get(i).setMode(1);
                } else {
                    if (question.getChild().get(i).getStudent_score().equals("0")) {
                        // 错
                        question.getChild().get(i).setMode(2);
                    } else if (question.getChild().get(i).getStudent_score().equals(question.getChild().get(i).getScore())) {
                        // 对
                        question.getChild().get(i).setMode(1);
                    } else {
                        // 部分对
                        question.getChild().get(i).setMode(3);
                    }
                }
            }
        }
    }

    /**
     * Fetches the answer image for the same student and question as the task just bound. Its
     * onAfter hides the loading indicator that loadMarkTask showed.
     */
    private void loadStudentAnswer() {
        // 查询学生作答
        ApiRequest.getRequest(this, "", "marking_new/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .build().execute(new NormalCallBack<BaseModel<StuAnswerImgModel>>() {
            @Override
            public void onAfter() {
                hideLoading();
            }

            @Override
            public void onSuccess(BaseModel<StuAnswerImgModel> response) {
                onAnswerLoaded(response);
            }

            @Override
            public void onFail(ws_ret response) {
                ToastUtils.show(twelveRecycler, response.getMsg());
            }

            @Override
            public void onNoData(ws_ret response) {
                ToastUtils.show(twelveRecycler, response.getMsg());
            }

            // An existing annotation image takes priority over the raw answer image. Both paths
            // start out equal; originalPicPath is later sent back as postil_pic when no new
            // annotation is uploaded.
            public void onAnswerLoaded(BaseModel<StuAnswerImgModel> response) {
                if (TextUtils.isEmpty(response.getData().getPostil_pic())) {
                    answerPicPath = response.getData().getSubject_answer_pic();
                    originalPicPath = response.getData().getSubject_answer_pic();
                } else {
                    answerPicPath = response.getData().getPostil_pic();
                    originalPicPath = response.getData().getPostil_pic();
                }

                showAnswerImage();
            }
        });
    }

    /**
     * Reuses one list. For a full score of "3" it holds "3", "2", "1", "0" and then "0.5"; the
     * full-score entry and the 0.5 entry are built with their own flag arguments, which the click
     * handler reads through isMax and isMutex. parseInt is safe here only because bindQuestion
     * chooses mode 2 just for scores without a dot.
     */
    private void buildTwelveScores() {
        if (twelveScores == null) {
            twelveScores = new ArrayList<>();
        }
        if (twelveScores.size() != 0) {
            twelveScores.clear();
        }

        if (!TextUtils.isEmpty(question.getScore())) {
            for (int i = Integer.parseInt(question.getScore()); i >= 0; i--) {
                if (i == Integer.parseInt(question.getScore())) {
                    twelveScores.add(new TwelveModel(i + "", true, false, true, false));
                } else {
                    twelveScores.add(new TwelveModel(i + "", false, false, false, false));
                }
            }
            twelveScores.add(new TwelveModel("0.5", false, true, false, false));

            // Restores a saved score into the haved flags: "3.5" marks "3" and the 0.5 entry,
            // "0.5" marks only the 0.5 entry, and "4" marks "4". The loop stops before the last
            // entry, so the 0.5 entry is never matched as a whole number. These flags affect
            // drawing only while autoScoreFill is true; the check flags, which sumScore and
            // buildScoreString read, are set from them so that a commit sends the score shown.
            if (!TextUtils.isEmpty(question.getStudent_score())) {
                for (int i = 0; i < twelveScores.size() - 1; i++) {
                    if (question.getStudent_score().contains(".5")) {
                        twelveScores.get(twelveScores.size() - 1).setHaved(true);
                        if (twelveScores.get(i).getScore().equals(question.getStudent_score().substring(0, question.getStudent_score().indexOf(".")))) {
                            if (!twelveScores.get(i).getScore().equals("0")) {
                                twelveScores.get(i).setHaved(true);
                            }
                        }
                    } else {
                        if (twelveScores.get(i).getScore().equals(question.getStudent_score())) {
                            twelveScores.get(i).setHaved(true);
                        }
                    }
                }
                for (int i = 0; i < twelveScores.size(); i++) {
                    twelveScores.get(i).setCheck(twelveScores.get(i).isHaved());
                }
            }
        }
    }

    /**
     * Builds the seven-column grid adapter and click handler on first use; later questions only
     * refresh it.
     */
    private void setupTwelveAdapter() {
        if (twelveAdapter != null) {
            twelveAdapter.notifyDataSetChanged();
        } else {
            twelveAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    TextView text = holder.getView(R.id.tvScore);
                    // Checked entries are coloured by value: circle_right for the full score,
                    // circle_red for "0", circle_half for anything else, all with white text. The
                    // 0.5 entry is labelled "+0.5".
                    if (twelveScores.get(position).isCheck()) {
                        if (twelveScores.get(position).getScore().equals(question.getScore())) {
                            text.setBackgroundResource(R.drawable.circle_right);
                        } else if (twelveScores.get(position).getScore().equals("0")) {
                            text.setBackgroundResource(R.drawable.circle_red);
                        } else {
                            text.setBackgroundResource(R.drawable.circle_half);
                        }

                        text.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        text.setBackgroundResource(R.drawable.circle_not_select);
                        text.setTextColor(Color.parseColor("#9B9B9B"));
                    }

                    if (twelveScores.get(position).isMutex()) {
                        text.setText("+" + twelveScores.get(position).getScore());
                    } else {
                        text.setText(twelveScores.get(position).getScore());
                    }

                    // 自动填充分数
                    if (autoScoreFill) {
                        if (TextUtils.isEmpty(question.getStudent_score())) {
                            if (twelveScores.get(position).isMax()) {
                                text.setBackgroundResource(R.drawable.circle_right);
                                text.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                text.setBackgroundResource(R.drawable.circle_not_select);
                                text.setTextColor(Color.parseColor("#9B9B9B"));
                            }
                        } else {
                            if (twelveScores.get(position).isHaved()) {
                                if (twelveScores.get(position).getScore().equals(question.getScore())) {
                                    text.setBackgroundResource(R.drawable.circle_right);
                                } else if (twelveScores.get(position).getScore().equals("0")) {
                                    text.setBackgroundResource(R.drawable.circle_red);
                                } else {
                                    text.setBackgroundResource(R.drawable.circle_half);
                                }

                                text.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                text.setBackgroundResource(R.drawable.circle_not_select);
                                text.setTextColor(Color.parseColor("#9B9B9B"));
                            }
                        }
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_twelve_layout;
                }

                @Override
                public int getItemCount() {
                    return twelveScores.size();
                }
            };

            GridLayoutManager manager = new GridLayoutManager(YueJuanMarkActivity.this, 7);
            manager.setAutoMeasureEnabled(true);
            twelveRecycler.setLayoutManager(manager);
            twelveRecycler.setAdapter(twelveAdapter);
            twelveAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    autoScoreFill = false;

                    if (twelveScores.get(position).isMax()) {
                        for (int i = 0; i < twelveScores.size(); i++) {
                            twelveScores.get(i).setCheck(false);
                        }

                        twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                    } else if (twelveScores.get(position).isMutex()) {
                        twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());

                        for (int i = 0; i < twelveScores.size(); i++) {
                            if (twelveScores.get(i).isMax() || twelveScores.get(i).getScore().equals("0")) {
                                twelveScores.get(i).setCheck(false);
                            }
                        }
                    } else {
                        if (twelveScores.get(position).getScore().equals("0")) {
                            // 不得分
                            for (int i = 0; i < twelveScores.size(); i++) {
                                twelveScores.get(i).setCheck(false);
                            }

                            twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                        } else {
                            for (int i = 0; i < twelveScores.size(); i++) {
                                if (twelveScores.get(i).isMutex()) {
                                    // Setting the mutex entry's flag to its own value keeps its
                                    // state while the whole numbers are cleared.
                                    twelveScores.get(i).setCheck(twelveScores.get(i).isCheck());
                                } else {
                                    twelveScores.get(i).setCheck(false);
                                }
                            }

                            twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                        }
                    }

                    twelveAdapter.notifyDataSetChanged();

                    question.setStudent_score(sumScore());
                    refreshScoreText();
                }
            });
        }
    }

    /**
     * Handles the annotation screen's result. The returned path feeds both the display and a
     * single pending upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from LianxiPiZhuActivity, started with request code 112. resultCode 2 replaces
        // any pending upload with the single returned image, "file://" + its path.
        if (requestCode == 112) {
            if (resultCode == 2) { // 清除已上传的图片
                if (!uploadFiles.isEmpty()) {
                    uploadFiles.clear();
                }

                answerPicPath = data.getStringExtra("path");

                QiNiuFileModel fileModel = new QiNiuFileModel();
                fileModel.setOriginalPath(originalPicPath);
                fileModel.setPath(answerPicPath.substring("file://".length()));
                fileModel.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
                fileModel.setFrom(0);
                fileModel.setType(Utils.TYPE.IMG);
                fileModel.setFileHZ("jpg");
                fileModel.setIsuploaded(false);
                fileModel.setSuccessed(false);

                uploadFiles.add(fileModel);

                showAnswerImage(); // 显示批注过的图片
            }
        }
    }

    /**
     * The scale type is worked out from the resolved path before the image is set. An empty path
     * falls back to the default drawable.
     */
    private void showAnswerImage() {
        String path = Utils.getImageUrl(this, answerPicPath);

        canvasView.setScaleType(ImageScaleUtils.getScaleType(canvasView, path));

        if (TextUtils.isEmpty(answerPicPath)) {
            canvasView.setImageResource(R.mipmap.defaultpic_bg);
        } else {
            canvasView.setImageUri(path);
        }

    }

    /**
     * Previous and next set the direction and reset the per-question state before reloading, so a
     * new pager is built and any pending annotation is dropped. Commit requires text in the
     * keyboard field in mode 3, and it resets autoScoreFill first so the next question's grid
     * shows the restored highlight again.
     */
    @Click({R.id.iconBack, R.id.imgPiZhu, R.id.inputScore, R.id.tvPrevious,
            R.id.hide_tvPrevious, R.id.tvNext, R.id.hide_tvNext,
            R.id.tvCommit, R.id.hide_tvCommit})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iconBack: // 返回
                finish();
                break;
            case R.id.imgPiZhu: // 批注
                // Opens the annotation screen on the image currently shown, which can be an
                // earlier local annotation; its result arrives in onActivityResult with code 112.
                String url = Utils.getImageUrl(this, answerPicPath);
                LianxiPiZhuActivity_.intentBuilder(this)
                        .extra("URL", url)
                        .extra("REQUEST_CODE", 112)
                        .startForResult(112);
                break;
            case R.id.inputScore: // 显示键盘
                showKeyboard();
                break;
            case R.id.tvPrevious: // 上一个
            case R.id.hide_tvPrevious:
                markType = "1";
                resetState();
                loadMarkTask();
                break;
            case R.id.tvNext: // 下一个
            case R.id.hide_tvNext:
                markType = "0";
                resetState();
                loadMarkTask();
                break;
            case R.id.tvCommit: // 提交
            case R.id.hide_tvCommit:
                if (markMode == 3 && TextUtils.isEmpty(hideInputScore.getText().toString().trim())) {
                    Toast.makeText(YueJuanMarkActivity.this, "请输入分数", Toast.LENGTH_LONG).show();
                } else {
                    markType = "";
                    autoScoreFill = true;
                    submitMark();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the state tied to the current question so the next loadMarkTask binds everything
     * anew; question stays null until bindQuestion runs again.
     */
    private void resetState() {
        pagerAdapter = null;
        question = null;
        autoScoreFill = true;
        if (!uploadFiles.isEmpty()) {
            uploadFiles.clear();
        }
    }

    /**
     * With a pending annotation, the score is checked before anything is uploaded: a grid score
     * must be present, and an optional question must pass isSelectionValid. Utils.uploadFiles
     * sends the file, uploadImages registers it when every upload succeeded, and commitScore runs
     * last. With no annotation, commitScore runs directly and does the same checks itself.
     */
    private void submitMark() {
        if (!uploadFiles.isEmpty()) {
            if (markMode == 2 && TextUtils.isEmpty(buildScoreString())) {
                showMessage(bottomLayout, "请选择分数再提交");
            } else {
                if (isChoose == 1) {
                    if (isSelectionValid()) {
                        Utils.uploadFiles(uploadFiles, "", new Utils.UploadCallback() {
                            @Override
                            public void onComplete(List<QiNiuFileModel> models) {
                                if (Utils.allUploadSucceeded(models)) {
                                    uploadImages(uploadFiles);
                                } else {
                                    hideLoading();
                                    showMessage(bottomLayout, "上传图片失败，请重试");
                                }
                            }
                        });
                    } else {
                        ConfirmDialog.create(this)
                                .setMessage("请选择" + optionalNumber + "题打分")
                                .setPositiveButton("确定", null)
                                .build().show();
                    }
                } else {
                    Utils.uploadFiles(uploadFiles, "", new Utils.UploadCallback() {
                        @Override
                        public void onComplete(List<QiNiuFileModel> models) {
                            if (Utils.allUploadSucceeded(models)) {
                                uploadImages(uploadFiles);
                            } else {
                                hideLoading();
                                showMessage(bottomLayout, "上传图片失败，请重试");
                            }
                        }
                    });
                }
            }
        } else {
            commitScore();
        }
    }

    /**
     * Sends one attachment/add request for each file with from == 0, all with the same hash. Each
     * success marks its file as connected, and the response that finds every such file connected
     * calls commitScore. A failure marks the file unconnected and shows the message, so no score
     * is committed.
     */
    private void uploadImages(final List<QiNiuFileModel> files) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getFrom() == 0) {

                final int index = i;
                ApiRequest.postRequest(this, "13/", "attachment/add")
                        .with(this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", files.get(i).getUrl())
                        .addParams("filename", files.get(i).getPath())
                        .addParams("filekind", Utils.getUploadTypeCode(files.get(i).getType()))
                        .addParams("filesize", Utils.getFileSize(files.get(i)))
                        .addParams("filetype", files.get(i).getFileHZ())
                        .addParams("hash", getHash())
                        .addParams("modules_type", String.valueOf(21))
                        .build().execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        onUploaded(response);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        files.get(index).setHasConnected(false);
                        showMessage(bottomLayout, response.getMsg());
                        hideLoading();
                    }

                    public void onUploaded(ws_ret response) {
                        files.get(index).setHasConnected(true);
                        if (allUploaded(files)) { // 全部成功
                            commitScore();
                        }
                    }
                });
            }
        }
    }

    /**
     * postil_pic is the uploaded url when an annotation is pending, and the server image
     * otherwise. For isChoose 1 the selection must pass isSelectionValid; for 1 and 2 the
     * per-child JSON goes in optional_score. buildScoreString is evaluated while the request is
     * built, after the JSON, so the blank-score fill in mode 1 does not change the JSON.
     */
    private void commitScore() {
        String path;

        if (!uploadFiles.isEmpty()) {
            path = uploadFiles.get(0).getUrl();
        } else {
            path = originalPicPath;
        }

        if (markMode == 2 && TextUtils.isEmpty(buildScoreString())) {
            showMessage(bottomLayout, "请选择分数再提交");
        } else {
            String selectjsinfo = "";

            if (isChoose == 1) {
                if (isSelectionValid()) {
                    selectjsinfo = buildOptionalScoreJson();
                } else {
                    ConfirmDialog.create(this)
                            .setMessage("请选择" + optionalNumber + "题打分")
                            .setPositiveButton("确定", null)
                            .build().show();
                    return;
                }
            } else if (isChoose == 2) {
                selectjsinfo = buildOptionalScoreJson();
            }

            Logger.log("select_score " + selectjsinfo);

            // 提交分数
            ApiRequest.postRequest(this, "", "marking_new/marking_answer")
                    .addHeader("k12av", "1.1")
                    .addParams("exam_paper_id", String.valueOf(examPaperId))
                    .addParams("student_id", studentId)
                    .addParams("id", String.valueOf(questionId))
                    .addParams("score", buildScoreString())
                    .addParams("postil_pic", path)
                    .addParams("optional_score", selectjsinfo)
                    .addParams("question_type", String.valueOf(questionType))
                    .build().execute(new NormalCallBack<BaseModel<YueJuanCommmitModel>>() {
                @Override
                public void onBefore() {
                    showLoading(false);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onSuccess(BaseModel<YueJuanCommmitModel> response) {
                    onCommitted(response);
                }

                @Override
                public void onFail(ws_ret response) {
                    ToastUtils.show(twelveRecycler, response.getMsg());
                }

                @Override
                public void onNoData(ws_ret response) {
                    ToastUtils.show(twelveRecycler, response.getMsg());
                }

                // Any success with data clears the pending upload and posts event 2002.
                // is_completed 0 reloads with the same student and question ids; 1 offers to close
                // the screen; 2 names the finished question and, on confirm, clears the ids and
                // pager before loading afresh; 3 posts event 555555 and closes both this screen
                // and YueJuanJobListActivity.instance.
                public void onCommitted(BaseModel<YueJuanCommmitModel> response) {
                    if (response.getData() != null) {
                        if (!uploadFiles.isEmpty()) {
                            uploadFiles.clear();
                        }

                        EventBus.getDefault().post(new EventMessage(2002, null));

                        if (response.getData().getIs_completed() == 0) {
                            markType = "";
                            loadMarkTask();
                        } else if (response.getData().getIs_completed() == 1) {
                            ConfirmDialog.create(YueJuanMarkActivity.this)
                                    .setMessage("您的批阅任务已全部完成！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("取消")
                                    .build().show();
                        } else if (response.getData().getIs_completed() == 2) {
                            String submodule = question.getName();
                            ConfirmDialog.create(YueJuanMarkActivity.this)
                                    .setMessage("\"" + submodule + "\"已批阅完成，是否批阅下一条任务？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            markType = "";
                                            studentId = "";
                                            questionType = 0;
                                            questionId = 0;
                                            isChoose = 0;
                                            pagerAdapter = null;

                                            loadMarkTask();
                                        }
                                    })
                                    .setNegativeButton("取消")
                                    .build().show();
                        } else if (response.getData().getIs_completed() == 3) {
                            EventBus.getDefault().post(new EventMessage(555555, null));

                            ConfirmDialog.create(YueJuanMarkActivity.this)
                                    .setMessage("本场阅卷已结束，点击确定返回首页。")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            YueJuanJobListActivity.instance.finish();
                                        }
                                    })
                                    .build().show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when every file with from == 0 has been marked connected; files with another
     * from value are ignored, and an empty list gives true.
     */
    private boolean allUploaded(List<QiNiuFileModel> files) {
        synchronized (JiaXiaoPublishActivity.class) { // 每一张图片上传成功后状态都会根据下标被改变
            boolean uploaded = true;

            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    uploaded = false;
                    break;
                }
            }

            return uploaded;
        }
    }

    /**
     * Generated on the first call and then reused, so all attachment/add requests from this screen
     * send the same hash.
     */
    private String getHash() {
        if (TextUtils.isEmpty(hash)) {
            hash = Utils.generateUuid();
        }

        return hash;
    }

    /**
     * Mode 1 sums the children's scores. Optional questions (isChoose 1) count only selected
     * children that have a score, and other questions count an unscored child at its full score;
     * children worth 2 and 3 scored "1" and "" give "4.0". Mode 2 sums the checked grid entries,
     * and any other mode gives "0.0".
     */
    private String sumScore() {
        float score = 0;

        if (markMode == 1) {
            if (isChoose == 1) {
                for (int i = 0; i < question.getChild().size(); i++) {
                    if (question.getChild().get(i).isSelected()) {
                        if (!TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                            score += Float.parseFloat(question.getChild().get(i).getStudent_score());
                        }
                    }
                }
            } else {
                for (int i = 0; i < question.getChild().size(); i++) {
                    if (!TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                        score += Float.parseFloat(question.getChild().get(i).getStudent_score());
                    } else {
                        score += Float.parseFloat(question.getChild().get(i).getScore());
                    }
                }
            }
        } else if (markMode == 2) {
            for (int i = 0; i < twelveScores.size(); i++) {
                if (twelveScores.get(i).isCheck()) {
                    score += Float.parseFloat(twelveScores.get(i).getScore());
                }
            }
        }

        return String.valueOf(score);
    }

    /**
     * Mode 1 joins the child scores with commas in sid order. A blank score is first written back
     * as the child's full score, so "", "3" and "1.5" on children worth 2, 3 and 2 give "2,3,1.5".
     * No children give "". Mode 2 sends the checked sum as a float string such as "3.5", and mode
     * 3 sends the displayed input.
     */
    private String buildScoreString() {
        StringBuffer scores = new StringBuffer();

        if (markMode == 1) {
            if (question.getChild().isEmpty()) {
                return "";
            }

            for (int i = 0; i < question.getChild().size(); i++) {
                if (TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                    question.getChild().get(i).setStudent_score(question.getChild().get(i).getScore());
                }

                scores.append(question.getChild().get(i).getStudent_score()).append(",");
            }

            if (question.getChild().size() != 0) {
                scores.deleteCharAt(scores.length() - 1);
            }
        } else if (markMode == 2) {
            float score = 0;

            for (int i = 0; i < twelveScores.size(); i++) {
                if (twelveScores.get(i).isCheck()) {
                    score += Float.parseFloat(twelveScores.get(i).getScore());
                }
            }

            scores.append(String.valueOf(score));
        } else if (markMode == 3) {
            scores.append(inputScore.getText().toString().trim());
        }

        return scores.toString();
    }

    /**
     * Collects the ids of the selected children, merging runs of adjacent entries with the same
     * id. Flattened grandchildren share their parent's id and are sorted together, so selected
     * 5/11, 5/12 and 7/13 give [5, 7]. Only adjacent repeats are merged, and an id of 0 is never
     * added because the tracker starts at 0.
     */
    private List<Integer> collectSelectedIds() {
        List<Integer> selectedIds = new ArrayList<>();

        int lastSubmoduleId = 0;

        if (!question.getChild().isEmpty()) {
            for (int i = 0; i < question.getChild().size(); i++) {
                if (question.getChild().get(i).isSelected()) {
                    if (lastSubmoduleId != question.getChild().get(i).getId()) {
                        lastSubmoduleId = question.getChild().get(i).getId();
                        selectedIds.add(lastSubmoduleId);
                    }
                }
            }
        }

        return selectedIds;
    }

    /**
     * Builds one SelectJsonModel per selected id, holding that id's comma-joined child scores, and
     * serialises the list with the shared Gson instance; with no selection it returns "".
     */
    private String buildOptionalScoreJson() {
        List<Integer> selectedIds = collectSelectedIds();
        if (selectedIds.isEmpty()) {
            return "";
        } else {
            List<SelectJsonModel> selectJsons = new ArrayList<>();

            for (int i = 0; i < selectedIds.size(); i++) {
                SelectJsonModel model = new SelectJsonModel();
                model.setId(selectedIds.get(i));
                model.setScore(buildChildScoreString(selectedIds.get(i)));

                selectJsons.add(model);
            }

            return OkHttpTask.getInstance().getmGson().toJson(selectJsons);
        }
    }

    /**
     * Joins, with commas, the scores of every child carrying this id. isChoose 1 skips unscored
     * children and isChoose 2 uses their full score instead; for example, children "2" and "1.5"
     * under id 5 give "2,1.5".
     */
    private String buildChildScoreString(int id) {
        if (question.getChild().isEmpty()) {
            return "";
        } else {
            StringBuffer scores = new StringBuffer();

            for (int i = 0; i < question.getChild().size(); i++) {
                if (id == question.getChild().get(i).getId()) {
                    if (isChoose == 1) {
                        if (!TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                            scores.append(question.getChild().get(i).getStudent_score()).append(",");
                        }
                    } else if (isChoose == 2) {
                        if (!TextUtils.isEmpty(question.getChild().get(i).getStudent_score())) {
                            scores.append(question.getChild().get(i).getStudent_score()).append(",");
                        } else {
                            scores.append(question.getChild().get(i).getScore()).append(",");
                        }
                    }
                }
            }

            if (question.getChild().size() != 0) {
                scores.deleteCharAt(scores.length() - 1);
            }

            return scores.toString();
        }
    }

    /**
     * Valid only when the number of distinct selected ids equals optionalNumber and every child
     * under those ids has a score. With optionalNumber 2, selected ids [5, 7] and one unscored
     * child under 7, the result is false.
     */
    private boolean isSelectionValid() {
        List<Integer> selectedIds = collectSelectedIds();
        if (selectedIds.isEmpty() || question.getChild().isEmpty()) {
            return false;
        } else {
            boolean valid;
            if (selectedIds.size() == optionalNumber) {
                valid = true;
                for (int i = 0; i < selectedIds.size(); i++) {
                    for (int j = 0; j < question.getChild().size(); j++) {
                        if (selectedIds.get(i) == question.getChild().get(j).getId()) {
                            if (TextUtils.isEmpty(question.getChild().get(j).getStudent_score())) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                valid = false;
            }
            return valid;
        }
    }

    /**
     * The question parameter here is the tapped child and shadows the field. Height is 40dp per
     * five-item row plus 20dp: 7 items give 7 / 5 + 2 = 3 rows, or 140dp, and 10 items give 10 / 5
     * + 1 = 3 rows. The window height is the screen minus 400dp when that is enough. Otherwise it
     * is the popup's own height, capped at half the screen.
     */
    private void showScorePopup(final MarkQuestionModel.ListBean.ChildBeanX question, final int questionIndex, final int position) {
        int i = buildScoreItems(question);

        int height = 0;

        if (scoreItems.size() % 5 == 0) {
            height = (scoreItems.size() / 5 + 1) * 40 + 20;
        } else {
            height = (scoreItems.size() / 5 + 1 + 1) * 40 + 20;
        }

        int popupHeight = (int) Utils.dipToPx(this, height);

        int totalHeight = Utils.getScreenHeight(this) - (int) Utils.dipToPx(this, 400);

        int oneTwo = Utils.getScreenHeight(this) / 2;

        if (popupHeight > totalHeight) {
            if (popupHeight >= oneTwo) {
                totalHeight = oneTwo;
            } else {
                totalHeight = popupHeight;
            }
        }

        popupView = LayoutInflater.from(this).inflate(R.layout.pop_mark, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, totalHeight, true);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setAnimationStyle(R.style.popupAnimation);

        popupWindow.showAtLocation(tvCommit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        CircleTextView tvNum = (CircleTextView) popupView.findViewById(R.id.ctvNum);
        RecyclerView pop_recycler = (RecyclerView) popupView.findViewById(R.id.rlvPopSocre);


        tvNum.setText(question.getName());
        // buildScoreItems returned the index of the preselected entry, so the number badge starts
        // in that entry's colour.
        setScoreColor(i, tvNum);

        setupPopupList(pop_recycler, questionIndex, position, question.getStudent_score(), tvNum);
    }

    /**
     * Each entry is coloured by its role, as in setScoreColor: for optional questions the leading
     * "未选" entry, zero, the full score and values in between each get their own colour, and
     * unchecked entries are grey. Inside bindView, position is the adapter's; in the click handler
     * it is this method's page-local position.
     */
    private void setupPopupList(final RecyclerView pop_recycler, final int questionIndex, final int position, final String stuScore, final CircleTextView tvNum) {
        popupAdapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView text = holder.getView(R.id.tvItemPopScore);
                text.setText(
                        scoreItems.get(position).getText().contains("未选") ?
                                "未选" : scoreItems.get(position).getText() + "分"
                );

                if (isChoose == 1) {
                    if (position == 0) {
                        text.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    }
                    if (scoreItems.get(position).isChecked()) {
                        text.setTextColor(getResources().getColor(R.color.white));

                        if (position == 0) {
                            text.setBackgroundColor(Color.parseColor("#276491"));
                        } else if (position == 1) {
                            text.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (position == scoreItems.size() - 1) {
                            text.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            text.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        text.setTextColor(getResources().getColor(R.color.lianxi_gray));
                        text.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }
                } else {
                    if (scoreItems.get(position).isChecked()) {
                        text.setTextColor(getResources().getColor(R.color.white));

                        if (position == 0) {
                            text.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (position == scoreItems.size() - 1) {
                            text.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            text.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        text.setTextColor(getResources().getColor(R.color.lianxi_gray));
                        text.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_mark_pop_layout;
            }

            @Override
            public int getItemCount() {
                return scoreItems.size();
            }
        };

        GridLayoutManager manager = new GridLayoutManager(YueJuanMarkActivity.this, 5);
        manager.setAutoMeasureEnabled(true);

        pop_recycler.setLayoutManager(manager);
        pop_recycler.setHasFixedSize(true);
        pop_recycler.setAdapter(popupAdapter);

        // Stores the chosen score on the flat child, refreshes the total and posts event 2001 with
        // the score text and page-local position. It then moves the check to the tapped entry,
        // recolours the badge and dismisses the popup 500 ms later, so the choice is visible
        // before it closes.
        popupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int pos) {
                applyScore(questionIndex, pos);

                refreshScoreText();

                Bundle bundle = new Bundle();
                bundle.putString("score", scoreItems.get(pos).getText());
                bundle.putInt("position", position);
                EventBus.getDefault().post(new EventMessage(2001, bundle));

                clearChecked(scoreItems);
                scoreItems.get(pos).setChecked(true);
                popupAdapter.notifyDataSetChanged();
                setScoreColor(pos, tvNum);

                pop_recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Lists every half step from 0 up to the child's full score, then drops ".0": a full score of
     * 2 gives "0", "0.5", "1", "1.5", "2". Half steps are exact in binary float, so the loop
     * neither skips nor repeats a value. With no saved score, non-optional questions preselect the
     * full score. A saved score is matched by exact text, so "2.0" would match nothing. The
     * returned index is that of the first checked entry, or 0 if none is checked.
     */
    private int buildScoreItems(MarkQuestionModel.ListBean.ChildBeanX question) {
        int checkedIndex = 0;

        if (scoreItems == null) {
            scoreItems = new ArrayList<>();
        } else {
            if (!scoreItems.isEmpty()) {
                scoreItems.clear();
            }
        }

        List<ScoreItem> items = new ArrayList<>();

        float max = Float.parseFloat(question.getScore());
        for (float i = 0; i <= max; i += 0.5) {
            items.add(new ScoreItem("" + i, false));
        }

        // 去掉6.0，7.0 留6，7
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getText().contains(".0")) {
                scoreItems.add(new ScoreItem(items.get(i).getText().substring(0, items.get(i).getText().length() - 2), false));
            } else {
                scoreItems.add(items.get(i));
            }
        }

        if (TextUtils.isEmpty(question.getStudent_score())) {
            if (isChoose != 1) {
                // 非选做
                scoreItems.get(scoreItems.size() - 1).setChecked(true);
            }
        } else {
            for (int i = 0; i < scoreItems.size(); i++) {
                if (scoreItems.get(i).getText().equals(question.getStudent_score())) {
                    scoreItems.get(i).setChecked(true);
                }
            }
        }

        for (int i = 0; i < scoreItems.size(); i++) {
            if (scoreItems.get(i).isChecked()) {
                checkedIndex = i;
                break;
            }
        }

        // For optional questions a "未选" entry goes first. The returned index moves up by one only
        // when a score is saved, so an unscored optional child points at "未选".
        if (isChoose == 1) {
            scoreItems.add(0, new ScoreItem("未选", false));

            if (!TextUtils.isEmpty(question.getStudent_score())) {
                checkedIndex += 1;
            }
        }

        return checkedIndex;
    }

    /**
     * i is an index into scoreItems. For optional questions index 0 is "未选", 1 is zero and the
     * last index is the full score; otherwise index 0 is zero and the last index is the full
     * score. Every other index gets the partial colour.
     */
    private void setScoreColor(int i, CircleTextView tvNum) {
        if (isChoose == 1) {
            if (i == 0) {
                tvNum.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else if (i == 1) {
                tvNum.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (i == scoreItems.size() - 1) {
                tvNum.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                tvNum.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        } else {
            if (i == 0) {
                tvNum.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (i == scoreItems.size() - 1) {
                tvNum.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                tvNum.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        }

        tvNum.invalidate();
    }

    /**
     * questionIndex is the flat child index. On optional questions entry 0 unselects and clears
     * the child, and any other entry selects it and stores that entry's text; then the question
     * total is recomputed from all children.
     */
    private void applyScore(int questionIndex, int pos) {
        if (isChoose == 1) {
            if (pos == 0) {
                // 未选
                question.getChild().get(questionIndex).setSelected(false);
                question.getChild().get(questionIndex).setStudent_score("");
                question.setStudent_score(sumScore());
            } else {
                question.getChild().get(questionIndex).setSelected(true);
                question.getChild().get(questionIndex).setStudent_score(scoreItems.get(pos).getText());
                question.setStudent_score(sumScore());
            }
        } else {
            question.getChild().get(questionIndex).setStudent_score(scoreItems.get(pos).getText());
            question.setStudent_score(sumScore());
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass that field.
     */
    private void clearChecked(List<ScoreItem> scoreItems) {
        if (!scoreItems.isEmpty()) {
            for (int i = 0; i < scoreItems.size(); i++) {
                scoreItems.get(i).setChecked(false);
            }
        }
    }

    /**
     * Back first closes an open score popup, then an open keyboard panel, and only then leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null
                && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (hideKeyLayout.getVisibility() == View.VISIBLE) {
                hideKeyboard();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One popup option. Its text is stored verbatim as a child's score by applyScore, so it uses
     * the trimmed form ("2", not "2.0"); checked marks the highlighted option.
     */
    class ScoreItem {
        private String text;
        private boolean checked;

        public ScoreItem(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }

        public String getText() {
            return text;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}

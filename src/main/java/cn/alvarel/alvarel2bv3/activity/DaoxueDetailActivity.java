/*
 * Shows a course's detail in a top area and one question at a time below it, picked from a
 * horizontal strip of numbered buttons. init reads the intent extras and requests the course
 * detail. If listStatus is "1" it fetches guiding question ids and then their details; otherwise
 * it fetches the library question list directly. Each list response is appended and then
 * refreshContent redraws the indicator strip and the current question. The top RecyclerView holds
 * the title, the introduction and a collapsible resource list, and playState swaps it with an
 * inline video player. currentIndex is shared by the strip and the question pane.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoXueTiMuDetailModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailTwoModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NumView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import cn.alvarel.alvarel2bv3.widget.CloseableVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学案,问题详情Activity
 */
@EActivity(R.layout.activity_daoxue_timu_detail)
public class DaoxueDetailActivity extends BaseActivity {

    /**
     * Retry codes passed to showEmptyState; RETRY_DETAIL reloads the detail, and any other value
     * reloads the guiding questions. They are mutable statics, not constants.
     */
    public static int RETRY_DETAIL = 1;
    public static int RETRY_QUESTION_LIST = 2;

    /**
     * Despite the name, this list shows the course header and its resources, not the questions;
     * its adapter is built in showResources.
     */
    @ViewById(R.id.rv_daoxue_timu_det)
    RecyclerView questionList;

    @ViewById(R.id.fr_daoxue_timu_top)
    FrameLayout topContainer;

    /**
     * Made visible in place of questionList only while playState is VIDEO.
     */
    @ViewById(R.id.jc_daoxue_timu_video)
    CloseableVideoPlayer videoPlayer;

    /**
     * Horizontal strip of numbered buttons, one per question of the active list; its adapter is
     * built once in updateIndicator.
     */
    @ViewById(R.id.rv_daoxue_timu_indicator)
    RecyclerView indicatorList;

    @ViewById(R.id.daoxue_det_mtv)
    MultiStateView detailStateView;

    /**
     * Switched to LOADING, CONTENT, ERROR or EMPTY by loadDetail's callbacks.
     */
    @ViewById(R.id.daoxue_top_mtv)
    MultiStateView topStateView;

    /**
     * Null until loadDetail succeeds; showResources, the resource adapter and openResource all
     * read it.
     */
    DaoXueTiMuDetailModel detail;

    /**
     * Values come from intent extras and may be null. listStatus "1" selects the guiding flow
     * backed by detailList; any other value, null included, selects the library flow backed by
     * detailTwoList.
     */
    private String courseId, classId, isToa, listStatus;
    /**
     * Filled with addAll on each successful response and never cleared by this class; showQuestion
     * indexes it with currentIndex.
     */
    private List<DaoxueDetailDetailsModel.ListEntity> detailList = new ArrayList<>();
    private List<DaoxueDetailDetailTwoModel.ListEntity> detailTwoList = new ArrayList<>();
    /**
     * Set only when the indicator adapter is first created, from whichever list is active; if that
     * list is empty at that moment it stays 0.
     */
    int indicatorCount = 0;
    /**
     * Index of the shown question in the active list, shared by the indicator highlight and
     * showQuestion.
     */
    private int currentIndex = 0;
    private List<WebView> webViews = new ArrayList<>();
    private List<View> views = new ArrayList<>();
    /**
     * 1 means collapsed and 0 means expanded; flipped by tapping the last row of the top list,
     * which then rebuilds the rows.
     */
    private int resourceExpanded = 1;// 默认收起

    /**
     * Decides whether the top area shows the resource list or the video player; updateView reads
     * it.
     */
    private STATE playState = STATE.RECYCLERVIEW;

    public enum STATE {
        RECYCLERVIEW, VIDEO
    }

    /**
     * Comma-joined uuids of the guiding questions, sent as one parameter to question_details; it
     * starts empty and is only appended to.
     */
    private String uuids = "";

    @AfterViews
    public void init() {

        listStatus = getIntent().getStringExtra("listStatus");
        courseId = getIntent().getStringExtra("courseId");
        classId = getIntent().getStringExtra("classId");
        isToa = getIntent().getStringExtra("is_toa");

        setTitleText("课程详情");

        // The detail request and the question request are issued one after the other; the top area
        // and the question area are filled by separate callbacks, so neither waits for the other.
        loadDetail();

        // "1".equals(...) keeps a null extra from throwing and routes it to the library list.
        if ("1".equals(listStatus)) {
            loadGuidingQuestions();
        } else {
            loadQuestionList();
        }
    }

    /**
     * Fetches the library question list for the course and appends it to detailTwoList, then
     * redraws the strip and the current question.
     */
    private void loadQuestionList() {
        ApiRequest.newRequest(DaoxueDetailActivity.this, "13/", "guiding_new/library/curricula/question_list")
                .addHeader("k12av", "1.1")
                .addParams("id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailTwoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailTwoModel> data) {
                        // Expects both data and its list to be present on success; the entries go
                        // after any already held.
                        detailTwoList.addAll(data.getData().getList());
                        refreshContent();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        // Failure and no-data only show a message anchored on questionList; the
                        // question area is left as it was.
                        showMessage(questionList, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        showMessage(questionList, data.getMsg());
                    }
                });
    }

    /**
     * Shows LOADING on the top state view, then on success stores detail and renders the top area
     * through updateView. Failure shows ERROR, and no data shows an empty view whose tap calls
     * this method again.
     */
    public void loadDetail() {

        topStateView.setViewState(MultiStateView.ViewState.LOADING);

        ApiRequest.newRequest(DaoxueDetailActivity.this, "13/", "guiding_new/library/curricula/details")
                .addHeader("k12av", "1.1")
                .addParams("id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoXueTiMuDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoXueTiMuDetailModel> data) {
                        topStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Must be set before updateView, because the resource adapter reads detail
                        // while binding rows.
                        detail = data.getData();
                        updateView();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        showMessage(questionList, data.getMsg());
                        topStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                        // RETRY_DETAIL makes the empty view's tap call loadDetail again.
                        showEmptyState(topStateView, RETRY_DETAIL);
                    }
                });
    }

    /**
     * First step of the guiding flow. It collects the uuids of the class's questions for this
     * course, then loadQuestionDetails fetches their full content.
     */
    public void loadGuidingQuestions() {
        ApiRequest.newRequest(DaoxueDetailActivity.this, "13/", "guiding_new/guiding/question_list")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailListModel> data) {
                        if ((data.getData() != null)) {
                            // Puts a comma after every uuid except the last; for uuids a, b and c
                            // the string becomes "a,b,c".
                            for (int index = 0; index < data.getData().getList().size(); index++) {
                                if (index == data.getData().getList().size() - 1) {
                                    uuids = uuids + data.getData().getList().get(index).getUuid();
                                } else {
                                    uuids = uuids + data.getData().getList().get(index).getUuid() + ",";
                                }
                            }
                        }

                        // Called even when data is null, in which case uuids keeps its earlier
                        // value.
                        loadQuestionDetails();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        showMessage(questionList, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                    }
                });
    }

    /**
     * Second step of the guiding flow. It sends the joined uuids, appends the returned questions
     * to detailList and redraws through refreshContent.
     */
    private void loadQuestionDetails() {
        ApiRequest.newRequest(DaoxueDetailActivity.this, "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .addParams("is_toa",isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> data) {

                        detailList.addAll(data.getData().getList());
                        refreshContent();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        showMessage(questionList, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                    }
                });
    }

    /**
     * Switches the given view to EMPTY, sets the retry prompt text and makes the empty layout
     * clickable. Each call replaces the earlier click listener, so a tap reruns the request named
     * by load_task.
     */
    private void showEmptyState(MultiStateView multiStateView, final int load_task) {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout ll = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView tvState = (TextView) multiStateView.findViewById(R.id.empty_text);
        tvState.setText("暂无数据,点击重新加载");
        ll.setClickable(true);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (load_task == RETRY_DETAIL) {
                    loadDetail();
                } else {
                    // Any code other than RETRY_DETAIL lands here, so only these two retry targets
                    // exist.
                    loadGuidingQuestions();
                }

            }
        });
    }

    /**
     * The indicator goes first so its adapter, and with it indicatorCount, exists before the
     * question for currentIndex is drawn.
     */
    private void refreshContent() {
        updateIndicator();
        showQuestion();
    }

    /**
     * Sets visibility first, then either rebuilds the resource rows or starts the player,
     * depending on playState.
     */
    private void updateView() {
        updateVisibility();

        if (playState == STATE.RECYCLERVIEW) {
            showResources();

        } else {
            playVideo();
        }
    }

    private void updateVisibility() {
        if (playState == STATE.RECYCLERVIEW) {
            questionList.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
        } else {
            questionList.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads videoUrl and videoTitle, which confirmOpenVideo stored, and clicks the start button so
     * playback begins without a second tap.
     */
    private void playVideo() {
        videoPlayer.setUp(videoUrl, 0, videoTitle);
        videoPlayer.startButton.performClick();

        // Closing the player returns playState to the list, releases the player and redraws the
        // resource rows.
        videoPlayer.setCloseListener(new CloseableVideoPlayer.OnCloseListener() {
            @Override
            public void closed() {
                playState = STATE.RECYCLERVIEW;
                videoPlayer.release();
                updateView();
            }
        });
        // Read by onPause to decide whether to release all players.
        videoPlaying = true;
    }

    /**
     * URLs of the picture resources, in resource order, handed to the photo pager; it is rebuilt
     * on every showResources call.
     */
    ArrayList<String> pictureUrls = new ArrayList<>();
    private boolean videoPlaying = false;

    private void showResources() {
        // Cleared before refilling, so toggling expand and collapse does not add the same pictures
        // again.
        if (pictureUrls == null || pictureUrls.size() == 0) {
            // do nothing
        } else {
            pictureUrls.clear();
        }

        // A picture with an empty file_url falls back to the default base URL plus its file_key.
        // previewPicture applies the same rule so its lookup matches these entries.
        for (int index = 0; detail.getResource() != null && index < detail.getResource().size(); index++) {
            if ("picture".equals(detail.getResource().get(index).getFile_type())) {
                pictureUrls.add(
                        TextUtils.isEmpty(
                                detail.getResource().get(index).getFile_url())
                                ?
                                Utils.getDefaultBaseUrl(DaoxueDetailActivity.this) + detail.getResource().get(index).getFile_key()
                                :
                                detail.getResource().get(index).getFile_url()
                );
            }
        }

        // The adapter and its click listener are created once; later calls only notify a data
        // change, and row count and layouts are read again from detail and resourceExpanded.
        if (questionList.getAdapter() == null) {
            LinearLayoutManager liM = new LinearLayoutManager(DaoxueDetailActivity.this, LinearLayoutManager.VERTICAL, false);
            // Lets the list measure its height from its rows inside the surrounding layout.
            liM.setAutoMeasureEnabled(true);
            questionList.setLayoutManager(liM);
            questionList.setAdapter(new BaseAdapter() {

                // Row 0 is the title and row 1 the introduction. When collapsed, row 2 is the
                // toggle. When expanded, rows 2 to n+1 are the n resources and row n+2 is the
                // toggle.
                @Override
                protected void bindView(BaseViewHolder baseViewHolder, int position) {
                    if (position == 0) {
                        baseViewHolder.getView(R.id.item_daoxue_detail_icon).setVisibility(View.GONE);
                        TextView textView = baseViewHolder.getView(R.id.item_daoxue_detail_tv);
                        // Renders as 第{number}课 followed by a space and the title.
                        textView.setText("第" + detail.getNumber() + "课 " + detail.getTitle());
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setTextSize(16);
                    } else if (position == 1) {
                        baseViewHolder.getView(R.id.item_daoxue_detail_icon).setVisibility(View.GONE);
                        TextView textView = baseViewHolder.getView(R.id.item_daoxue_detail_tv);
                        textView.setText(detail.getIntroduce());
                        textView.setTextColor(getResources().getColor(R.color.text_color));
                        textView.setTextSize(14);
                    } else {

                        if (detail.getResource() != null && detail.getResource().size() != 0) {

                            // When collapsed, any row past 1 is the toggle; when expanded, only
                            // the last row is.
                            if (resourceExpanded == 1 || position == getItemCount() - 1) { // 收起时
                                TextView stateView = baseViewHolder.getView(R.id.state_tv);
                                IconTextView stateIcon = baseViewHolder.getView(R.id.state_icon);
                                updateExpandButton(stateView, stateIcon, resourceExpanded);
                            } else {
                                if (detail.getResource() != null && detail.getResource().size() > 0) {
                                    // Resource rows start at position 2. With 3 resources expanded
                                    // there are 6 rows: positions 2, 3 and 4 map to resources 0, 1
                                    // and 2, and position 5 is the toggle.
                                    int realPosi = position - 2;
                                    ImageView iconView = baseViewHolder.getView(R.id.item_daoxue_detail_icon);
                                    iconView.setVisibility(View.VISIBLE);
                                    String fileType = detail.getResource().get(realPosi).getFile_type();
                                    if ("video".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.video);
                                    } else if ("pdf".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.pdf);
                                    } else if ("word".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.word);
                                    } else if ("excel".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.excel);
                                    } else if ("ppt".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.ppt);
                                    } else if ("picture".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.pic);
                                    } else if ("audio".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.sound);
                                    } else if ("swf".equals(fileType)) {
                                        iconView.setImageResource(R.mipmap.swf);
                                    } else {
                                        // Any file type not listed above gets the pdf icon.
                                        iconView.setImageResource(R.mipmap.pdf);
                                    }

                                    TextView titleView = baseViewHolder.getView(R.id.item_daoxue_detail_tv);
                                    titleView.setText(detail.getResource().get(realPosi).getTitle());
                                    titleView.setTextSize(14);
                                    titleView.setTextColor(getResources().getColor(R.color._5285A0));
                                }
                            }

                        } else {
                            // With no resources, row 2 still uses the toggle layout, so its root
                            // is hidden instead.
                            LinearLayout container = baseViewHolder.getView(R.id.state_root);
                            container.setVisibility(View.GONE);
                        }
                    }
                }

                // With n resources expanded, the toggle layout goes on row n+2; in every other
                // case it goes on row 2. For example, n=3 expanded puts it on row 5.
                @Override
                protected int getLayoutId(int position) {

                    if (detail != null && detail.getResource() != null && detail.getResource().size() > 0) {
                        if (resourceExpanded == 0) {
                            return position == detail.getResource().size() + 3 - 1 ? R.layout.zhanpai_suoqi_layout : R.layout.item_daoxue_top;
                        }
                    }
                    return position == 2 ? R.layout.zhanpai_suoqi_layout : R.layout.item_daoxue_top;
                }

                // Always three fixed rows (title, introduction, toggle), plus n resource rows only
                // when expanded.
                @Override
                public int getItemCount() {
                    if (detail != null && detail.getResource() != null && detail.getResource().size() > 0) {
                        return resourceExpanded == 0 ? detail.getResource().size() + 3 : 3;
                    }
                    return 3;
                }
            });

            final BaseAdapter adapter = (BaseAdapter) questionList.getAdapter();

            // Rows 0 and 1 do nothing. The last row flips resourceExpanded and rebuilds the rows,
            // and any other row opens resource position-2.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position != 0 && position != 1) {
                        // When collapsed the last row is position 2, so the only tappable row past
                        // the header is the toggle.
                        if (adapter.getItemCount() == position + 1) {
                            if (resourceExpanded == 0) {
                                resourceExpanded = 1;
                            } else {
                                resourceExpanded = 0;
                            }
                            showResources();
                        } else {
                            openResource(position - 2);
                        }
                    }
                }
            });
        } else {
            questionList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Written by confirmOpenVideo and read by playVideo.
     */
    private String videoTitle, videoUrl;

    // 要根据类型判断
    private void openResource(int position) {
        DaoXueTiMuDetailModel.ResourceEntity entity = detail.getResource().get(position);

        String videoUrl = entity.getFile_url();
        if (TextUtils.isEmpty(entity.getFile_url())) {
            videoUrl = Utils.getDefaultBaseUrl(DaoxueDetailActivity.this) + entity.getFile_key();
        }
        String fileType = entity.getFile_type();

        if ("picture".equals(fileType)) {
            previewPicture(position);
        } else if ("video".equals(fileType) || "audio".equals(fileType)) {
            confirmOpenVideo(entity.getTitle(), videoUrl);
        } else {
            String url = Utils.getDefaultBaseUrl(DaoxueDetailActivity.this) + entity.getFile_key();
            if ("pdf".equals(fileType)) {
                // A suffix is added only for pdf, ppt and word; excel, swf and unknown types keep
                // the bare title.
                confirmOpenDocument(entity.getTitle() + ".pdf", String.valueOf(entity.getSha1()), url);
            } else if ("ppt".equals(fileType)) {
                confirmOpenDocument(entity.getTitle() + ".ppt", String.valueOf(entity.getSha1()), url);
            } else if ("word".equals(fileType)) {
                confirmOpenDocument(entity.getTitle() + ".doc", String.valueOf(entity.getSha1()), url);
            } else {
                confirmOpenDocument(entity.getTitle(), String.valueOf(entity.getSha1()), url);
            }
        }
    }

    /**
     * Opens the pager at the position of this picture in pictureUrls. If no entry matches, it
     * starts at 0; if several match, the last one wins.
     */
    private void previewPicture(int position) {

        DaoXueTiMuDetailModel.ResourceEntity entity = detail.getResource().get(position);
        String pictureUrl = TextUtils.isEmpty(entity.getFile_url())
                ? Utils.getDefaultBaseUrl(DaoxueDetailActivity.this) + entity.getFile_key()
                : entity.getFile_url();
        int currentPosi = 0;
        for (int index = 0; index < pictureUrls.size(); index++) {
            if (pictureUrls.get(index).equals(pictureUrl)) {
                currentPosi = index;
            }
        }
        PhotoPagerActivity_.intentBuilder(DaoxueDetailActivity.this)
                .extra("files", (Serializable) pictureUrls)
                .extra("position", currentPosi)
                .start();
    }

    /**
     * Asks for confirmation before playing. Confirming stores the title and URL, switches
     * playState to VIDEO and redraws, which starts playVideo.
     */
    private void confirmOpenVideo(final String title, final String url) {
        final ConfirmDialog dialog = ConfirmDialog.create(DaoxueDetailActivity.this);
        dialog.setMessage("确定打开: " + title + "?").setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        videoTitle = title;
                        videoUrl = url;
                        playState = STATE.VIDEO;
                        updateView();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Releases all players when leaving the screen if one was started here; any exception is
     * printed and ignored so onPause still completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoPlaying) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 打开文件文档

    private void confirmOpenDocument(final String title, final String sha1, final String url) {
        // Asks for confirmation, then checks the user's preview_url. If it is empty, a retry
        // message is shown. Otherwise a preview URL is built from sha1 and the file URL and opened
        // in a web view with the title.
        final ConfirmDialog dialog = ConfirmDialog.create(DaoxueDetailActivity.this);
        dialog.setMessage("确定打开" + title + "?").setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (TextUtils.isEmpty(Utils.getUserInfo((Context) DaoxueDetailActivity.this).getPreview_url())) {
                            showMessage(questionList, "无法获取预览地址,请稍后重试");
                        } else {
                            String finalUrl = Utils.buildPreviewUrl(DaoxueDetailActivity.this, sha1, url);
                            WebViewActivity_.intent(DaoxueDetailActivity.this).extra("url", finalUrl).extra("title", title).start();
                        }
                    }
                }).build();
        dialog.show();
    }

    private View middleLayout;

    /**
     * expand 1 (collapsed) shows the "expand details" text with a down icon; any other value shows
     * "collapse details" with an up icon.
     */
    private void updateExpandButton(TextView textView, IconTextView icon, int expand) {

        if (expand == 1) { // 收起
            textView.setText("展开详情");
            icon.setText(getString(R.string.icon_indicator_down));
        } else {
            textView.setText("收起详情");
            icon.setText(getString(R.string.icon_indicator_up));
        }
    }

    /**
     * Creates the numbered strip on first call, taking its count from the active list at that
     * moment; later calls only notify a change. Each call then scrolls so the selected button is
     * in view.
     */
    private void updateIndicator() {

        if (indicatorList.getAdapter() == null) {

            if ("1".equals(listStatus)) {
                if (detailList != null && detailList.size() > 0) {
                    indicatorCount = detailList.size();
                }
            } else {
                if (detailTwoList != null && detailTwoList.size() > 0) {
                    indicatorCount = detailTwoList.size();
                }
            }

            LinearLayoutManager liM = new LinearLayoutManager(DaoxueDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
            indicatorList.setLayoutManager(liM);

            indicatorList.setAdapter(new BaseAdapter() {

                @Override
                protected void bindView(BaseViewHolder baseViewHolder, int position) {
                    NumView contentTv = baseViewHolder.getView(R.id.indicator_daoxue_det_tv);
                    contentTv.setTextColor(ContextCompat.getColor(contentTv.getContext(), R.color.white));
                    contentTv.setNumText(String.valueOf(position + 1));
                    // Every button gets the same inner fill; only the selected one also gets an
                    // outer ring of that color.
                    contentTv.setInnerBg(Color.parseColor("#5cbbfc"));
                    if (currentIndex == position) {
                        contentTv.setNeedOuter(true);
                        contentTv.setOuterBg(Color.parseColor("#5cbbfc"));
                    } else {
                        contentTv.setNeedOuter(false);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.indicator_daoxue;
                }

                @Override
                public int getItemCount() {
                    return indicatorCount;
                }
            });

            ((BaseAdapter) indicatorList.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the selected button does nothing; tapping another one moves
                    // currentIndex and redraws both the strip and the question.
                    if (currentIndex != position) {
                        currentIndex = position;
                        refreshContent();
                    }
                }
            });
        } else {
            indicatorList.getAdapter().notifyDataSetChanged();
        }

        if (currentIndex >= 0) {
            indicatorList.getLayoutManager().scrollToPosition(currentIndex);
        }
    }

    /**
     * Draws detailList or detailTwoList entry currentIndex into the middle layout, so the active
     * list must hold that index. Both branches apply the same rules to their own model type: stem
     * from title_key and title, answer for types 1 and 2 only, and the parse text.
     */
    private void showQuestion() {
        middleLayout = findViewById(R.id.daoxue_middle_layout);

        HtmlWrapWebView webView = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_webview);
        HtmlWrapWebView textView = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_textview);

        TextView daanView = (TextView) middleLayout.findViewById(R.id.inflater_daan);
        TextView answerView = (TextView) middleLayout.findViewById(R.id.inflater_answer);
        HtmlWrapWebView parseView = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_jiexi);

        if ("1".equals(listStatus)) {
            DaoxueDetailDetailsModel.ListEntity model = detailList.get(currentIndex);
            if (!TextUtils.isEmpty(model.getTitle_key())) {
                webView.setVisibility(View.VISIBLE);

                // A .json key is made absolute and fetched by the page script. For example,
                // q/1.json becomes the base URL followed by q/1.json.
                if (model.getTitle_key().endsWith(".json")) {
                    String url = toAbsoluteUrl(model.getTitle_key());
                    loadHtml(webView, buildHtml(url));
                } else if (model.getTitle_key().endsWith(".jpg") ||
                        model.getTitle_key().endsWith(".png") ||
                        model.getTitle_key().endsWith(".jpeg")) {
                    String html = "<img src=\"" + toAbsoluteUrl(model.getTitle_key()) + "\">";
                    loadHtml(webView, html);
                } else {
                    // Any other non-empty key is passed to buildHtml as given, without adding the
                    // base URL.
                    loadHtml(webView, buildHtml(model.getTitle_key()));
                }
            } else {
                webView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getTitle())) {
                textView.setVisibility(View.VISIBLE);
                loadHtml(textView, model.getTitle());
            } else {
                textView.setVisibility(View.GONE);
            }

            // Placeholder text (no stem) when neither a key nor a title text is present.
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getTitle_key())) {
                textView.setVisibility(View.VISIBLE);
                String html = "暂无题干";
                loadHtml(textView, html);
            }

            String daan = model.getAnswer();
            // For type 2, "0" shows × and any other answer, including empty or null, shows √, so
            // the answer views are always shown for that type.
            if (model.getType() == 2) {// 判断题
                if ("0".equals(model.getAnswer())) {
                    daan = "×";
                } else {
                    daan = "√";
                }
            }

            if (model.getType() == 1 || model.getType() == 2) {
                if (TextUtils.isEmpty(daan)) {
                    daanView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                } else {
                    daanView.setVisibility(View.VISIBLE);
                    answerView.setVisibility(View.VISIBLE);
                }

                answerView.setText(daan);
            } else {
                daanView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            }

            // An empty parse shows the placeholder "略" (omitted).
            String parseContent = TextUtils.isEmpty(model.getParse()) ? "略" : model.getParse();
            loadHtml(parseView, parseContent);
        } else {
            // Same rules as the branch above, applied to the library list's entries.
            DaoxueDetailDetailTwoModel.ListEntity model = detailTwoList.get(currentIndex);
            if (!TextUtils.isEmpty(model.getTitle_key())) {
                webView.setVisibility(View.VISIBLE);

                if (model.getTitle_key().endsWith(".json")) {
                    String url = toAbsoluteUrl(model.getTitle_key());
                    loadHtml(webView, buildHtml(url));
                } else if (model.getTitle_key().endsWith(".jpg") ||
                        model.getTitle_key().endsWith(".png") ||
                        model.getTitle_key().endsWith(".jpeg")) {
                    String html = "<img src=\"" + toAbsoluteUrl(model.getTitle_key()) + "\">";
                    loadHtml(webView, html);
                } else {
                    loadHtml(webView, buildHtml(model.getTitle_key()));
                }
            } else {
                webView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getTitle())) {
                textView.setVisibility(View.VISIBLE);
                loadHtml(textView, model.getTitle());
            } else {
                textView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getTitle_key())) {
                textView.setVisibility(View.VISIBLE);
                String html = "暂无题干";
                loadHtml(textView, html);
            }

            String daan = model.getAnswer();
            if (model.getType() == 2) {// 判断题
                if ("0".equals(model.getAnswer())) {
                    daan = "×";
                } else {
                    daan = "√";
                }
            }

            if (model.getType() == 1 || model.getType() == 2) {
                if (TextUtils.isEmpty(daan)) {
                    daanView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                } else {
                    daanView.setVisibility(View.VISIBLE);
                    answerView.setVisibility(View.VISIBLE);
                }

                answerView.setText(daan);
            } else {
                daanView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            }

            String parseContent = TextUtils.isEmpty(model.getParse()) ? "略" : model.getParse();
            loadHtml(parseView, parseContent);
        }

    }

    /**
     * Adds the default base URL unless the value starts with "http", which also matches https. For
     * example, img/a.png becomes the base URL followed by img/a.png. The argument must not be
     * null.
     */
    private String toAbsoluteUrl(String url) {
        if (!url.startsWith("http")) {
            url = Utils.getDefaultBaseUrl(DaoxueDetailActivity.this) + url;
        }
        return url;
    }

    /**
     * Returns a page that, once loaded, fetches url with XMLHttpRequest and writes the response
     * text into the div as innerHTML. The escape order matters: backslashes are doubled first so
     * the backslashes added for quotes and "</" are not doubled again. A null url is written into
     * the script as the text null.
     */
    private String buildHtml(String url) {
        // keep the value inside the script's string literal
        String safeUrl = url == null ? null
                : url.replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/");
        String html = "<html>\n" +
                "<script>\n" +
                "\tfunction a(html){\n" +
                "\t\t// var tmp = document.getElementById(\"aaa\");\n" +
                "\t\t// alert(tmp.innerHTML);\n" +
                "\t\t// tmp.innerHTML = \"<p>大傻逼</p>\"\n" +
                "\t\tdocument.getElementById(\"aaa\").innerHTML = html\n" +
                "\t}\n" +
                "\tvar Ajax={\n" +
                "     get: function (url,fn){\n" +
                "          var obj=new XMLHttpRequest();  // XMLHttpRequest对象用于在后台与服务器交换数据          \n" +
                "          obj.open('GET',url,true);\n" +
                "          obj.onreadystatechange=function(){\n" +
                "              if (obj.readyState == 4 && obj.status == 200 || obj.status == 304) { // readyState==4说明请求已完成\n" +
                "                  fn.call(this, obj.responseText);  //从服务器获得数据\n" +
                "              }\n" +
                "          };\n" +
                "         obj.send(null);\n" +
                "     },\n" +
                "     post: function (url, data, fn) {\n" +
                "         var obj = new XMLHttpRequest();\n" +
                "         obj.open(\"POST\", url, true);\n" +
                "         obj.setRequestHeader(\"Content-type\", \"application/x-www-form-urlencoded\"); // 发送信息至服务器时内容编码类型\n" +
                "         obj.onreadystatechange = function () {\n" +
                "             if (obj.readyState == 4 && (obj.status == 200 || obj.status == 304)) {  // 304未修改\n" +
                "                 fn.call(this, obj.responseText);\n" +
                "             }\n" +
                "         };\n" +
                "         obj.send(data);\n" +
                "     }\n" +
                "}\n" +
                "</script>\n" +
                "<body>\n" +
                "<div id=\"aaa\"></div>\n" +
                "</body>\n" +
                "<script>\n" +
                "\tAjax.get(\"" + safeUrl + "\",a);\n" +
                "</script>\n" +
                "</html>";
        return html;
    }

    /**
     * All HTML and plain text reach the widgets through setHtml here.
     */
    private void loadHtml(HtmlWrapWebView webView, String content) {
        webView.setHtml(content);
    }


}

/*
 * Shows one homework or quiz result sheet in one of two modes, chosen by the intent's "type"
 * extra. With type 0 it fetches the detail by id from the server and lists each student's score or
 * grade with a text or picture evaluation. With type 1 it lists scores passed in as a
 * StudentFinalScoreModel, and the confirm button uploads each entry's page image, puts the
 * uploaded URLs into the entries and posts them as JSON. onViews runs loadIntentData, which fills
 * the fields that the single lazily built adapter reads on every bind; the submit path runs
 * onSubmitClick, uploadImages, buildStudentData, submitScan and then finish.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.HomeWorkDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.StudentFinalScoreModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ImagePaths;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * Function:作业，测验详情.
 */

@EActivity(R.layout.activity_work_detail)
public class WorkDetailActivity extends BaseActivity {

    private BaseAdapter adapter;
    /**
     * Flattened student rows for type 1, holding all rows of the first entry and then all rows of
     * the second.
     */
    private ArrayList<StudentFinalScoreModel.EntylistEntity.ListEntity> scoreList = new ArrayList<>();
    /**
     * Entries whose url holds a local image path until buildStudentData replaces it with the
     * uploaded URL.
     */
    private StudentFinalScoreModel finalScore;
    /**
     * JSON array text built by buildStudentData and sent by submitScan.
     */
    private String studentData;
    private String id;
    private String classId;
    private int mode;//作业模式：mode=1为分数，2为等级，仅在type=0时使用
    private int type;//type=0为加载作业详情,type=1为录入成绩并上传
    private String title;
    private String time;
    private String content;
    /**
     * Stays null in type 0 until loadDetail succeeds, and is never set in type 1.
     */
    private HomeWorkDetailModel detailModel;

    @ViewById(R.id.zuoye_detail_multistateview)
    MultiStateView multiStateView;
    @ViewById(R.id.zuoye_detail_recycleview)
    RecyclerView recyclerView;

    @AfterViews
    void onViews() {
        // Runs only after the views are bound, because both branches of loadIntentData reach
        // recyclerView.
        loadIntentData();
    }

    void loadIntentData() {
        id = getIntent().getStringExtra("id");
        classId = getIntent().getStringExtra("class_id");
        // A missing "type" extra falls back to 0, the detail-loading mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            title = getIntent().getStringExtra("title");
            time = getIntent().getStringExtra("time");
            content = getIntent().getStringExtra("content");
            finalScore = (StudentFinalScoreModel) getIntent().getSerializableExtra("StudentFinalScore");
            // Only entry lists of size 1 or 2 are copied, so any other size leaves scoreList empty
            // and the list shows just the header row.
            if (finalScore.getEntylist().size() == 1) {
                scoreList.addAll(finalScore.getEntylist().get(0).getList());
            } else if (finalScore.getEntylist().size() == 2) {
                scoreList.addAll(finalScore.getEntylist().get(0).getList());
                scoreList.addAll(finalScore.getEntylist().get(1).getList());
            }
            setupTopBar(1);
            // Type 1 already holds all its data, so the list is built at once with no request.
            refreshView();
        } else if (type == 0) {
            // A missing "mode" extra gives 0, which matches neither mode branch in bindView, so
            // the score column stays unset.
            mode = getIntent().getIntExtra("mode", 0);
            title = getIntent().getStringExtra("title");
            //初始化界面
            setupTopBar(0);
            //加载作业详情
            loadDetail();
        }
    }

    private void loadDetail() {
        ApiRequest.get(this, "/mockjsdata/", "homework/details")
                .with(this)
                .addParams("id", id)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<HomeWorkDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HomeWorkDetailModel> response) {
                        onDetailLoaded(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(recyclerView, ret.getMsg());
                    }

                    public void onDetailLoaded(BaseModel<HomeWorkDetailModel> response) {
                        // The new instance is replaced on the next line, so detailModel ends up as
                        // exactly what response.getData() returns.
                        detailModel = new HomeWorkDetailModel();
                        detailModel = response.getData();
                        refreshView();

                    }
                });
    }

    /**
     * 设置顶部导航栏
     */

    public void setupTopBar(int a) {
        // 标题:
        setTitleText(title);

        // 1 gives the entry layout with a cancel back label and a visible, clickable confirm menu;
        // any other value hides the menu and restores the back icon.
        if (a == 1) {
            setBackText("取消");
            getMenuView().setVisibility(View.VISIBLE);
            getMenuView().setClickable(true);
            setMenuText("确定");
        } else {
            getMenuView().setVisibility(View.INVISIBLE);
            getMenuView().setClickable(false);
            setBackText(getResources().getString(R.string.icon_back));
        }


    }


    public void refreshView() {
        updateAdapter();
    }

    private void updateAdapter() {

        // The adapter is built once and reads the activity fields on each bind, so later calls
        // only have to notify it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    // Position 0 is the header row; every other position maps to list index
                    // position - 1, e.g. position 3 shows scoreList.get(2).
                    if (position == 0) {
                        // These locals hide the title and content fields, which is why the field
                        // is reached as WorkDetailActivity.this.content.
                        TextView title = holder.getView(R.id.tv_title);
                        TextView content = holder.getView(R.id.tv_content);
                        TextView score = holder.getView(R.id.comment);
                        TextView score_title = holder.getView(R.id.textView);
                        if (type == 1) {
                            title.setText(time);
                            content.setText(WorkDetailActivity.this.content);
                            score.setText("分档");
                        } else if (type == 0) {
                            title.setText(detailModel.getTitle());
                            content.setText(detailModel.getContent());
                            score.setText("评价");
                            // the column shows scores in mode 1 and levels (A-D) in mode 2
                            score_title.setText(mode == 2 ? "分档" : "分数");

                        }
                    }
                    if (position != 0) {
                        TextView no = holder.getView(R.id.tv_number);
                        TextView name = holder.getView(R.id.tv_name);
                        TextView score = holder.getView(R.id.tv_score);
                        TextView comment = holder.getView(R.id.tv_comment);
                        SimpleDraweeView image = holder.getView(R.id.iv_img);
                        if (type == 1) {
                            no.setText(scoreList.get(position - 1).getSequence_no());
                            name.setText(scoreList.get(position - 1).getStudent_name());
                            score.setText(scoreList.get(position - 1).getScore());
                            switch (scoreList.get(position - 1).getScore_line()) {
                                case 0:
                                    comment.setText("");
                                    break;
                                case 1:
                                    comment.setText("A");
                                    break;
                                case 2:
                                    comment.setText("B");
                                    break;
                                case 3:
                                    comment.setText("C");
                                    break;
                                case 4:
                                    comment.setText("D");
                                    break;

                            }
                        } else if (type == 0) {
                            no.setText(detailModel.getList().get(position - 1).getSequence_no());
                            name.setText(detailModel.getList().get(position - 1).getName());
                            if (mode == 1) {
                                score.setText(detailModel.getList().get(position - 1).getScore());
                            } else if (mode == 2) {
                                switch (detailModel.getList().get(position - 1).getScore_line()) {
                                    case 0:
                                        score.setText("");
                                        break;
                                    case 1:
                                        score.setText("A");
                                        break;
                                    case 2:
                                        score.setText("B");
                                        break;
                                    case 3:
                                        score.setText("C");
                                        break;
                                    case 4:
                                        score.setText("D");
                                        break;

                                }
                            }
                            // A text evaluation wins over a picture; when both are empty, the text
                            // view stays visible and the image is hidden.
                            if (!TextUtils.isEmpty(detailModel.getList().get(position - 1).getEvaluate())) {
                                comment.setVisibility(View.VISIBLE);
                                comment.setText(detailModel.getList().get(position - 1).getEvaluate());
                                image.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(detailModel.getList().get(position - 1).getEvaluate_pic())) {
                                image.setVisibility(View.VISIBLE);
                                // The image URL is sized from the view's width and height at bind
                                // time.
                                image.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(WorkDetailActivity.this, detailModel.getList().get(position - 1).getEvaluate_pic(), image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                                comment.setVisibility(View.GONE);
                            } else {
                                comment.setVisibility(View.VISIBLE);
                                image.setVisibility(View.GONE);
                            }

                        }

                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    // Header and student rows use different layouts, which matches the position
                    // split in bindView.
                    return position == 0 ? R.layout.item_work_detail_top : R.layout.item_work_detail_bottom;
                }

                @Override
                public int getItemCount() {
                    if (type == 1) {
                        // One extra item for the header, e.g. 30 score rows give 31 items.
                        return scoreList.size() + 1;
                    } else if (type == 0) {
                        return detailModel.getList().size() + 1;

                    } else {
                        return detailModel.getList().size() + 1;
                    }

                }
            };
            // Runs only on the first build, so the layout manager and adapter are set once.
            recyclerView.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }


    @Click(R.id.topbar_right_icon)
    void onSubmitClick() {

        // One image is uploaded per entylist entry: the page image whose local path the entry holds.
        uploadImages(finalScore.getEntylist().size());
    }

    /**
     * Builds one upload descriptor per entry, with the local path taken from the entry's url and a
     * destination from Utils.buildUploadPath; a count other than 1 or 2 gives an empty list.
     */
    private void uploadImages(int finalCount) {
        // The loading indicator stays up across both the upload and submitScan, and each end path
        // hides it.
        showLoading("上传中...");
        List<QiNiuFileModel> list = new ArrayList<>();
        if (finalCount == 1) {
            QiNiuFileModel firstImage = new QiNiuFileModel();
            firstImage.setFileHZ(".jpg");
            firstImage.setPath(finalScore.getEntylist().get(0).getUrl());
            firstImage.setIsuploaded(false);
            firstImage.setSuccessed(false);
            firstImage.setFrom(0);
            firstImage.setType(Utils.TYPE.IMG);
            firstImage.setFileSize("100");
            firstImage.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
            list.add(firstImage);
        } else if (finalCount == 2) {
            QiNiuFileModel firstImage = new QiNiuFileModel();
            firstImage.setFileHZ(".jpg");
            firstImage.setPath(finalScore.getEntylist().get(0).getUrl());
            firstImage.setIsuploaded(false);
            firstImage.setSuccessed(false);
            firstImage.setFrom(0);
            firstImage.setType(Utils.TYPE.IMG);
            firstImage.setFileSize("100");
            firstImage.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
            QiNiuFileModel secondImage = new QiNiuFileModel();
            secondImage.setFileHZ(".jpg");
            secondImage.setPath(finalScore.getEntylist().get(1).getUrl());
            secondImage.setIsuploaded(false);
            secondImage.setSuccessed(false);
            secondImage.setFrom(0);
            secondImage.setType(Utils.TYPE.IMG);
            secondImage.setFileSize("100");
            secondImage.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
            list.add(firstImage);
            list.add(secondImage);
        }

        Utils.uploadFiles(list, null, false, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> files) {
                // Submission goes ahead only when every file uploaded; otherwise nothing is posted
                // and the user is asked to retry.
                if (Utils.allUploadSucceeded(files)) {

                    buildStudentData(files);
                    submitScan();
                } else {
                    hideLoading();
                    showMessage(recyclerView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Pairs entry i with files.get(i), so it relies on the callback returning files in the order
     * they were queued, e.g. two entries give "[{entry0},{entry1}]".
     */
    void buildStudentData(List<QiNiuFileModel> files) {
        if (finalScore.getEntylist().size() == 1) {
            finalScore.getEntylist().get(0).setUrl(files.get(0).getUrl());
            studentData = "[" + new Gson().toJson(finalScore.getEntylist().get(0)) + "]";
        } else if (finalScore.getEntylist().size() == 2) {
            finalScore.getEntylist().get(0).setUrl(files.get(0).getUrl());
            finalScore.getEntylist().get(1).setUrl(files.get(1).getUrl());
            studentData = "[" + new Gson().toJson(finalScore.getEntylist().get(0)) + "," + new Gson().toJson(finalScore.getEntylist().get(1)) + "]";
        }
    }

    private void submitScan() {
        // Sends the work id, class id and the JSON from buildStudentData, so buildStudentData must
        // run first.
        ApiRequest.post(this, "/mockjsdata/", "homework/scan_entry")
                .with(this)
                .addParams("id", id)
                .addParams("class_id", classId)
                .addParams("student_data", studentData)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<ws_ret>() {

                    @Override
                    public void onSuccess(ws_ret response) {
                        onScanSubmitted(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(recyclerView, ret.getMsg());

                    }
                    //这里是上传成功后调用的方法
                    public void onScanSubmitted(ws_ret response) {
                        hideLoading();
                        showMessage(recyclerView, "上传成功");
                        // Switches the top bar back to read-only before the screen closes.
                        setupTopBar(0);
                        // Clears the static ImagePaths lists so the next scan starts with no
                        // leftover paths or results.
                        ImagePaths.photoPaths.clear();
                        ImagePaths.recognizeResults.clear();
                        ImagePaths.outputPaths.clear();
                        // Tells EventBus subscribers, with code 2003, that the scores were
                        // submitted.
                        EventBus.getDefault().post(new EventMessage(2003, null));

                        finish();
                    }
                });
    }
}

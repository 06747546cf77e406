/*
 * Loads one student's answer for an exercise and class from exercise/student_answer and turns each
 * objective part, then the subjective part, into a list of tag objects. Each list goes to its own
 * LianxiCorrectFragment, which recolours those same objects in place. The image grid shows either
 * the answer images or the correction images, and each image opens LianxiPiZhuActivity; a saved
 * note comes back through onActivityResult and is kept as a local file keyed by image index.
 * Submitting first uploads those files and writes the returned urls into the images' notes, and
 * only then posts the colours and images to exercise/marking. Nothing is submitted until a load
 * has filled detail.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiCorrectFragment;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 批阅 (mark, or mark again) one student's exercise: one LianxiCorrectFragment per part of the answer
 * (each objective part, then the subjective part) whose question tags change their mark on a tap, and
 * the answer images (or, for a correction, the correction images), which open LianxiPiZhuActivity for
 * notes. "提交" uploads the noted images, saves the marks and returns result code 2.
 */
@EActivity(R.layout.activity_lianxi_correct)
public class LianxiCorrectActivity extends BaseActivity {

    @ViewById(R.id.lianxi_correct_subjects)
    LinearLayout subjectsLayout;
    @ViewById(R.id.lianxi_correct_img_title)
    TextView imageTitleView;
    @ViewById(R.id.lianxi_correct_img_rv)
    RecyclerView imageRecyclerView;

    /** LianxiPiZhuActivity shows its text tool only for this request code. */
    private static final int REQUEST_PIZHU = 111;
    /** The result both callers reload on. */
    private static final int RESULT_MARKED = 2;

    /**
     * Read once from the launching intent in init and sent unchanged with both the load and the
     * marking request.
     */
    private int studentId;
    private String studentName;
    private String exerciseId;
    private String classId;
    /** 0 marks the tags (and the answer images); 2 marks the correction images. */
    private int type;
    /** The student's status in the class list (2 = corrected); absent from the answer-detail caller. */
    private int state;

    /**
     * Null until a load succeeds with data, and menuClick returns early while it is null.
     * submitMarks reads the objective count and details from it, so they line up with the tag
     * lists in partTags.
     */
    private LianxiStuAnsDetailModel detail;
    /**
     * The tags of each part, objective parts first and the subjective part last. The fragments change
     * the colours of these same objects.
     */
    private List<List<LianxiStuAnsModel.SubjectEntity.ErrorEntity>> partTags = new ArrayList<>();
    /** True when the images shown are the correction images. */
    private boolean showCorrect;
    /** The original and the current note of each image shown: {original, postil}. */
    private List<String[]> images = new ArrayList<>();
    /** Image index → local file of a note made here and not uploaded yet. */
    private Map<Integer, String> localNotes = new LinkedHashMap<>();
    /**
     * Index of the image last sent to LianxiPiZhuActivity; -1 until an image is tapped, and
     * onActivityResult ignores results while it is -1. A later tap overwrites it, so a returned
     * note is stored against the image opened last.
     */
    private int notedIndex = -1;
    /**
     * Created by the first setupImageAdapter call; later calls only refresh it.
     */
    private BaseAdapter imageAdapter;

    /**
     * Runs once the view fields are assigned, because it fills the title and starts the load that
     * uses them.
     */
    @AfterViews
    void init() {
        studentId = getIntent().getIntExtra("student_id", 0);
        studentName = getIntent().getStringExtra("student_name");
        exerciseId = getIntent().getStringExtra("exercise_id");
        classId = getIntent().getStringExtra("class_id");
        type = getIntent().getIntExtra("type", 0);
        state = getIntent().getIntExtra("state", 0);
        // Either flag selects the correction images. For example, type 0 with state 2 (a corrected
        // student opened from the class list) still shows the correction images and sends them as
        // "correct".
        showCorrect = type == 2 || state == 2;
        setTitleText(studentName);
        setMenuText("提交");
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Paired with hideLoading in onAfter.
        showLoading();
        ApiRequest.newRequest(this, "28/", "exercise/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .build().execute(new NormalCallBack<BaseModel<LianxiStuAnsDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStuAnsDetailModel> data) {
                        // A reply without a data object leaves detail and the screen as they were.
                        if (data != null && data.getData() != null) {
                            detail = data.getData();
                            showDetail();
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(subjectsLayout, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(subjectsLayout, "暂无作答");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    /**
     * Builds the tags of every part (a number is right, colour 0, unless an error entry names it) and
     * adds one LianxiCorrectFragment per part, then the image grid.
     */
    private void showDetail() {
        // Cleared so that a reload does not append a second set of parts. Index i of partTags
        // matches index i of titles and the fragment added for it.
        partTags.clear();
        List<String> titles = new ArrayList<>();
        if (detail.getObjective() != null) {
            for (int i = 0; i < detail.getObjective().size(); i++) {
                LianxiStuAnsDetailModel.ObjectiveEntity part = detail.getObjective().get(i);
                List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> tags = new ArrayList<>();
                if (part.getDetails() != null) {
                    for (int j = 0; j < part.getDetails().size(); j++) {
                        String number = part.getDetails().get(j).getNumber();
                        tags.add(new LianxiStuAnsModel.SubjectEntity.ErrorEntity(number, objectiveColor(part, number)));
                    }
                }
                partTags.add(tags);
                // With two objective parts the titles are 客观题1 and 客观题2; with only one it is plain
                // 客观题.
                titles.add(detail.getObjective().size() > 1 ? "客观题" + (i + 1) : "客观题");
            }
        }
        LianxiStuAnsDetailModel.SubjectEntity subject = detail.getSubject();
        // The subjective part is added only when its details string is non-empty. It is then the
        // last list, at the index equal to the objective count, which submitMarks relies on.
        if (subject != null && !TextUtils.isEmpty(subject.getDetails())) {
            List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> tags = new ArrayList<>();
            // details is a comma list of question numbers. For example, "1,2,3" with one error
            // entry {number "2", colour c} gives tags 1→0, 2→c, 3→0.
            String[] numbers = subject.getDetails().split(",");
            for (int i = 0; i < numbers.length; i++) {
                int color = 0;
                if (subject.getError() != null) {
                    for (int j = 0; j < subject.getError().size(); j++) {
                        // The loop does not stop at a match, so when one number has several error
                        // entries the last one wins.
                        if (numbers[i].equals(subject.getError().get(j).getNumber())) {
                            color = subject.getError().get(j).getColor();
                        }
                    }
                }
                tags.add(new LianxiStuAnsModel.SubjectEntity.ErrorEntity(numbers[i], color));
            }
            partTags.add(tags);
            titles.add("主观题");
        }
        addPartFragments(titles);
        buildImages();
    }

    /**
     * Colour of one number in an objective part: the colour of its last matching error entry, else
     * 0 (right).
     */
    private int objectiveColor(LianxiStuAnsDetailModel.ObjectiveEntity part, String number) {
        int color = 0;
        if (part.getError() != null) {
            for (int k = 0; k < part.getError().size(); k++) {
                if (part.getError().get(k).getNumber().equals(number)) {
                    color = part.getError().get(k).getColor();
                }
            }
        }
        return color;
    }

    /**
     * One titled frame per part, each holding a LianxiCorrectFragment. The listener is set before the
     * fragment's view exists, which the fragment needs for its taps.
     */
    private void addPartFragments(List<String> titles) {
        // Clears the titles and frames of an earlier load before the new ones are added.
        subjectsLayout.removeAllViews();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < partTags.size(); i++) {
            TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.item_lianxi_correct_part_title, subjectsLayout, false);
            titleView.setText(titles.get(i));
            subjectsLayout.addView(titleView);
            FrameLayout frame = new FrameLayout(this);
            // Each frame needs its own id, because transaction.add places the fragment by
            // container id.
            frame.setId(View.generateViewId());
            subjectsLayout.addView(frame, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LianxiCorrectFragment fragment = LianxiCorrectFragment.newInstance();
            // Passes the very tag objects held in partTags, plus the part index, so the colour
            // changes the fragment makes are what submitMarks later reads.
            fragment.setErrors(partTags.get(i), i);
            fragment.setColorListener(new LianxiCorrectFragment.OnColorChangedListener() {
                @Override
                public void onItemColorChanged(int position, int index, int flagColor) {
                    // The fragment has already changed the tag's colour; submitMarks reads it.
                }
            });
            transaction.add(frame.getId(), fragment);
        }
        // commitAllowingStateLoss lets this run from the network callback even after the activity
        // state has been saved, at the cost of the commit not being restored with that state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fills images from the correction list when showCorrect is set, else from the answer list. A
     * missing list leaves the grid empty, and the title is hidden.
     */
    private void buildImages() {
        images.clear();
        // Local notes are keyed by position, so they are dropped whenever the list is rebuilt.
        localNotes.clear();
        LianxiStuAnsDetailModel.SubjectEntity subject = detail.getSubject();
        if (subject != null) {
            if (showCorrect && subject.getCorrect() != null) {
                for (int i = 0; i < subject.getCorrect().size(); i++) {
                    images.add(new String[]{subject.getCorrect().get(i).getOriginal(), subject.getCorrect().get(i).getPostil()});
                }
            } else if (!showCorrect && subject.getAnswer() != null) {
                for (int i = 0; i < subject.getAnswer().size(); i++) {
                    images.add(new String[]{subject.getAnswer().get(i).getOriginal(), subject.getAnswer().get(i).getPostil()});
                }
            }
        }
        imageTitleView.setText(showCorrect ? "订正（点击图片批注）" : "作答（点击图片批注）");
        imageTitleView.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
        setupImageAdapter();
    }

    private void setupImageAdapter() {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    SimpleDraweeView draweeView = holder.getView(R.id.item_lianxi_piyue_img);
                    // A note made here is shown from its local file until it is submitted; every
                    // other image shows its note url or its original.
                    if (localNotes.containsKey(position)) {
                        draweeView.setImageURI(Utils.parseUri("file://" + localNotes.get(position)));
                    } else {
                        draweeView.setImageURI(Utils.parseUri(Utils.getImageUrl(LianxiCorrectActivity.this, shownPath(position))));
                    }
                }

                @Override
                public int getItemCount() {
                    return images.size();
                }
            };
            // Three images per row.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            imageRecyclerView.setLayoutManager(layoutManager);
            imageRecyclerView.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPiZhu(position);
                }
            });
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /** The note when there is one, else the original, as LianxiAnsDetailActivity shows them. */
    private String shownPath(int position) {
        String[] image = images.get(position);
        // An empty or null note falls back to the original. For example, {"a.jpg", ""} shows
        // a.jpg.
        return TextUtils.isEmpty(image[1]) ? image[0] : image[1];
    }

    /**
     * Opens the annotator on what the grid shows for that image, so a second note on the same
     * image starts from the first local note instead of from the original.
     */
    private void openPiZhu(int position) {
        notedIndex = position;
        String url = localNotes.containsKey(position) ? "file://" + localNotes.get(position)
                : Utils.getImageUrl(this, shownPath(position));
        LianxiPiZhuActivity_.intentBuilder(this)
                .extra("URL", url)
                .extra("REQUEST_CODE", REQUEST_PIZHU)
                .startForResult(REQUEST_PIZHU);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LianxiPiZhuActivity answers with code 2 and "path" = "file://" + the saved image.
        if (requestCode == REQUEST_PIZHU && resultCode == 2 && data != null && notedIndex >= 0) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                }
                // Replaces any earlier local note of the same image.
                localNotes.put(notedIndex, path);
                imageAdapter.notifyItemChanged(notedIndex);
            }
        }
    }

    @Override
    public void menuClick(View view) {
        // Nothing to submit until the answer has loaded.
        if (detail == null) {
            return;
        }
        showLoading("提交中...");
        // The noted images are uploaded first; their urls become the notes (postil) sent with the marks.
        final List<Integer> indexes = new ArrayList<>(localNotes.keySet());
        List<QiNiuFileModel> files = new ArrayList<>();
        for (int i = 0; i < indexes.size(); i++) {
            QiNiuFileModel file = new QiNiuFileModel();
            file.setPath(localNotes.get(indexes.get(i)));
            file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
            file.setFrom(0);
            file.setType(Utils.TYPE.IMG);
            file.setFileHZ("jpg");
            file.setIsuploaded(false);
            file.setSuccessed(false);
            files.add(file);
        }
        Utils.uploadFiles(files, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> lists) {
                // Any failed upload stops the submit. The local notes are kept, so another tap on
                // 提交 uploads them again.
                if (!Utils.allUploadSucceeded(lists)) {
                    hideLoading();
                    showMessage(subjectsLayout, "部分图片上传失败，请重试");
                    return;
                }
                for (int i = 0; i < indexes.size(); i++) {
                    // For example, a note on image 2 uploaded first gets its url from lists[0],
                    // and that url becomes images[2][1].
                    images.get(indexes.get(i))[1] = lists.get(i).getUrl();
                }
                // Cleared only after the urls are written, so the grid and any later submit use
                // the uploaded notes.
                localNotes.clear();
                submitMarks();
            }
        });
    }

    /**
     * Sends the marks in the shape exercise/student_answer reads them: the wrong tags of each
     * objective part, the wrong tags of the subjective part, and the images with their notes.
     */
    private void submitMarks() {
        Gson gson = new Gson();
        int objectiveCount = detail.getObjective() == null ? 0 : detail.getObjective().size();
        List<LianxiStuAnsDetailModel.ObjectiveEntity> objective = new ArrayList<>();
        // Part i pairs with partTags.get(i), because showDetail built one tag list per objective
        // entry in the same order. Details are sent back as loaded, and only tags with a non-zero
        // colour become error entries.
        for (int i = 0; i < objectiveCount; i++) {
            LianxiStuAnsDetailModel.ObjectiveEntity part = new LianxiStuAnsDetailModel.ObjectiveEntity();
            part.setDetails(detail.getObjective().get(i).getDetails());
            List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> errors = new ArrayList<>();
            for (LianxiStuAnsModel.SubjectEntity.ErrorEntity tag : partTags.get(i)) {
                if (tag.getColor() != 0) {
                    LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity error = new LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity();
                    error.setNumber(tag.getNumber());
                    error.setColor(tag.getColor());
                    errors.add(error);
                }
            }
            part.setError(errors);
            objective.add(part);
        }
        List<LianxiStuAnsDetailModel.SubjectEntity.ErrorEntity> subjectErrors = new ArrayList<>();
        // A list beyond the objective ones exists only when showDetail added the subjective part.
        if (partTags.size() > objectiveCount) {
            for (LianxiStuAnsModel.SubjectEntity.ErrorEntity tag : partTags.get(objectiveCount)) {
                if (tag.getColor() != 0) {
                    LianxiStuAnsDetailModel.SubjectEntity.ErrorEntity error = new LianxiStuAnsDetailModel.SubjectEntity.ErrorEntity();
                    error.setNumber(tag.getNumber());
                    error.setColor(tag.getColor());
                    subjectErrors.add(error);
                }
            }
        }
        // Every shown image is sent, noted or not, under "correct" or "answer" according to
        // showCorrect.
        List<LianxiStuAnsDetailModel.SubjectEntity.AnswerEntity> noted = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            LianxiStuAnsDetailModel.SubjectEntity.AnswerEntity image = new LianxiStuAnsDetailModel.SubjectEntity.AnswerEntity();
            image.setOriginal(images.get(i)[0]);
            image.setPostil(images.get(i)[1]);
            noted.add(image);
        }
        ApiRequest.newRequest(this, "28/", "exercise/marking")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .addParams("objective", gson.toJson(objective))
                .addParams("subject_error", gson.toJson(subjectErrors))
                .addParams(showCorrect ? "correct" : "answer", gson.toJson(noted))
                .build().execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        hideLoading();
                        // 111 reloads the class lists of this exercise (LianxiListActivity).
                        EventBus.getDefault().post(new EventMessage(111, null));
                        // Lets the caller that started this activity for a result reload.
                        setResult(RESULT_MARKED);
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        showMessage(subjectsLayout, error.getMsg());
                    }
                });
    }
}

/*
 * Shows one student's answers to an exercise. init reads the student, exercise and class from the
 * launching intent and calls loadData, which posts an exercise/student_answer request and passes
 * the reply to handleDetail. handleDetail rebuilds three lists: numbered items with a color code,
 * answer images and correction images. buildTypeList then turns each non-empty list into a section
 * code. One outer RecyclerView shows a row per section code, and each row's inner RecyclerView
 * gets the matching adapter. Tapping an image opens a pager over the same list. A re-read link
 * starts another screen for result; when that screen returns code 2 the data is reloaded, and the
 * later back press passes code 2 upward.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 练习答案详情页
 */
@EActivity(R.layout.activity_lianxi_ans_detail)
public class LianxiAnsDetailActivity extends BaseActivity {

    /**
     * Outer list with one row per entry of typeList; also the anchor view for failure messages.
     */
    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    private String exerciseId;
    private String classId;
    private String studentName;
    /**
     * Read with Bundle.getInt, which yields 0 when the extra is missing.
     */
    private int studentId;
    /**
     * A value of 3 hides the re-read link on the corrections row.
     */
    private int state;
    /**
     * A value of 2 hides the re-read link on the answers row.
     */
    private int power;

    /**
     * Each inner adapter is created on the first bind of its row and kept across reloads. The
     * adapters read the list fields below on every bind, so swapping a list for a new one only
     * needs a notify.
     */
    private BaseAdapter numberAdapter, answerAdapter, correctAdapter, typeAdapter;

    /**
     * Tags handed to openPhotoPager to choose which image list to page through; any value other
     * than correctType selects the answers.
     */
    private int answerType = 0;
    private int correctType = 1;

    /**
     * Each entry holds an item number string and a color code that picks its background in the
     * number grid.
     */
    private List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> numberList = new ArrayList<>();
    private List<LianxiStuAnsDetailModel.SubjectEntity.AnswerEntity> answerList = new ArrayList<>();
    private List<LianxiStuAnsDetailModel.SubjectEntity.CorrectEntity> correctList = new ArrayList<>();
    private List<Integer> typeList = new ArrayList<>();

    /**
     * Section codes stored in typeList. typeCorrect's value 2 also travels as the "type" extra to
     * the re-read screen, and typeAnswer sends 1.
     */
    private final int typeError = 0, typeAnswer = 1, typeCorrect = 2;
    /**
     * Set when the re-read screen reports a change; onBackPressed then returns result 2 to this
     * screen's caller.
     */
    private boolean modified = false;

    @AfterViews
    void init() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        studentId = getIntent().getExtras().getInt("student_id");
        classId = getIntent().getStringExtra("class_id");
        state = getIntent().getExtras().getInt("state");
        power = getIntent().getExtras().getInt("power");
        // The shared menu view is hidden and made unclickable, because this screen offers no menu
        // action.
        getMenuView().setVisibility(View.INVISIBLE);
        getMenuView().setClickable(false);
        setTitleText(studentName);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        showLoading();
        // The reply is parsed as BaseModel<LianxiStuAnsDetailModel>. onAfter hides the loading
        // view after success and after failure alike.
        ApiRequest.newRequest(this, "28/", "exercise/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .build().execute(new NormalCallBack<BaseModel<LianxiStuAnsDetailModel>>() {
                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the lists and rows keep whatever the previous load left.
                        showMessage(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<LianxiStuAnsDetailModel> data) {
                        handleDetail(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    /**
     * Rebuilds all lists from the reply. Clearing typeList first matters, because buildTypeList
     * only appends; without the clear, every reload would add duplicate rows.
     */
    void handleDetail(BaseModel<LianxiStuAnsDetailModel> response) {
        numberList.clear();
        answerList.clear();
        correctList.clear();
        typeList.clear();

        // build number list
        for (int i = 0; i < response.getData().getObjective().size(); i++) {
            // Objective items come in groups; each group lists its item numbers in getDetails and
            // the numbers that carry a color in getError.
            List<LianxiStuAnsDetailModel.ObjectiveEntity> details = response.getData().getObjective();

            for (int j = 0; j < details.get(i).getDetails().size(); j++) {
                LianxiStuAnsModel.SubjectEntity.ErrorEntity errorEntity =
                        new LianxiStuAnsModel.SubjectEntity.ErrorEntity(details.get(i).getDetails().get(j).getNumber(), 0);
                // Every error entry is checked with no break, so when a number appears twice the
                // last color wins; a number with no match keeps color 0.
                for (int k = 0; k < details.get(i).getError().size(); k++) {
                    if (details.get(i).getError().get(k).getNumber().equals(
                            details.get(i).getDetails().get(j).getNumber()))
                        errorEntity.setColor(details.get(i).getError().get(k).getColor());
                }
                numberList.add(errorEntity);
            }
        }

        // Subject item numbers arrive as one comma-separated string. For example, "5,6" adds
        // entries "5" and "6", each with color 0 unless a subject error entry has the same number.
        String details = response.getData().getSubject().getDetails();
        // A null or empty string adds no subject numbers.
        if (!TextUtils.isEmpty(details)) {
            String[] numbers = details.split(",");
            for (int i = 0; i < numbers.length; i++) {
                LianxiStuAnsModel.SubjectEntity.ErrorEntity errorEntity = new LianxiStuAnsModel.SubjectEntity.ErrorEntity(numbers[i], 0);
                for (int j = 0; j < response.getData().getSubject().getError().size(); j++) {
                    if (numbers[i].equals(response.getData().getSubject().getError().get(j).getNumber()))
                        errorEntity.setColor(response.getData().getSubject().getError().get(j).getColor());
                }
                numberList.add(errorEntity);
            }
        }

        // build answer list
        if (details != null) {
            // When details is non-null, even if empty, both image lists are replaced by the
            // reply's own lists. When it is null, they stay as the empty lists cleared above, so
            // no answer or correction row appears.
            answerList = response.getData().getSubject().getAnswer();
            // build correct list
            correctList = response.getData().getSubject().getCorrect();
        }
        // Rebuilding the section codes before the outer adapter is notified keeps the row count in
        // step with the data.
        refreshViews();
    }

    private void refreshViews() {
        buildTypeList();
        setupTypeAdapter();
    }

    /**
     * Order here fixes the on-screen order: numbers, answers, corrections. An empty section adds
     * no row.
     */
    private void buildTypeList() {
        if (numberList.size() > 0) {
            typeList.add(typeError);
        }
        if (answerList.size() > 0) {
            typeList.add(typeAnswer);
        }
        if (correctList.size() > 0) {
            typeList.add(typeCorrect);
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 2 tells the caller that a correction was made here, so it can refresh.
        if(modified){
            setResult(2);
        }
        super.onBackPressed();
    }

    private void setupTypeAdapter() {
        // The first load creates and attaches the outer adapter. Later loads, for example after a
        // re-read, only notify it.
        if (typeAdapter == null) {
            typeAdapter = new BaseAdapter() {

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_piyue_ans_detail_rv;
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    // Every row has its own inner list, which is given the grid and adapter of its
                    // section below.
                    final RecyclerView recyclerView = holder.getView(R.id.inner_rv);
                    View divider = holder.getView(R.id.divider);
                    TextView tvTitle = holder.getView(R.id.title);
                    TextView tvReRead = holder.getView(R.id.re_read);
                    // Rows stay in the order set by buildTypeList. When the answers list is empty,
                    // position 1 is the corrections row.
                    switch (typeList.get(position)) {
                        case typeError:
                            tvTitle.setVisibility(View.GONE);
                            tvReRead.setVisibility(View.GONE);
                            setupNumberAdapter(recyclerView);
                            break;
                        case typeAnswer:
                            divider.setVisibility(View.VISIBLE);

                            tvTitle.setVisibility(View.VISIBLE);
                            // The answers' re-read link is hidden only when power is 2.
                            tvReRead.setVisibility(power == 2 ? View.GONE : View.VISIBLE);

                            tvTitle.setText(getResources().getString(R.string.lianxi_piyue_ans));
                            setupAnswerAdapter(recyclerView);
                            break;
                        case typeCorrect:

                            tvTitle.setVisibility(View.VISIBLE);
                            // The corrections' re-read link is hidden only when state is 3.
                            tvReRead.setVisibility(state == 3 ? View.GONE : View.VISIBLE);

                            tvTitle.setText(getResources().getString(R.string.lianxi_piyue_correct));
                            setupCorrectAdapter(recyclerView);
                            break;
                    }

                    // A new listener is set on every bind, so position always refers to this row's
                    // latest bind.
                    tvReRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The "type" extra is the row's section code (2 marks the corrections).
                            // Request code 100 is what onActivityResult checks.
                            LianxiCorrectActivity_.intent(LianxiAnsDetailActivity.this)
                                    .extra("student_id", studentId)
                                    .extra("student_name", studentName)
                                    .extra("exercise_id", exerciseId)
                                    .extra("class_id", classId)
                                    .extra("type", typeList.get(position).intValue())
                                    .startForResult(100);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return typeList.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Auto-measure lets the list size itself to its content while it sits in a
            // wrap-content layout.
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(typeAdapter);
        } else {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills a row's inner list with a 7-column grid of item numbers, each drawn on a background
     * chosen by its color code.
     */
    private void setupNumberAdapter(RecyclerView recyclerView) {
        if (numberAdapter == null) {
            numberAdapter = new BaseAdapter() {

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_piyue_ans_detail_tv;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView textView = holder.getView(R.id.item_lianxi_ans_tv);
                    textView.setText(numberList.get(position).getNumber());
                    int drawableRes;
                    // Codes 0 to 3 each pick their own drawable. Any other code falls back to the
                    // same drawable as code 0.
                    switch (numberList.get(position).getColor()){
                        case 0:
                            drawableRes = R.drawable.lianxi_dui;
                            break;
                        case 1:
                            drawableRes = R.drawable.lianxi_cuowu;
                            break;
                        case 2:
                            drawableRes = R.drawable.lianxi_bancuowu;
                            break;
                        case 3:
                            drawableRes = R.drawable.lianxi_dingzhengdui;
                            break;
                        default:
                            drawableRes = R.drawable.lianxi_dui;
                            break;
                    }
                    textView.setBackgroundResource(drawableRes);
                }

                @Override
                public int getItemCount() {
                    return numberList.size();
                }
            };
            Logger.log("topicList = " + numberList.size());
        }
        // A recycled row may still hold another section's adapter. In that case the grid manager
        // and adapter are swapped in; when it already shows the numbers, the data is only
        // refreshed.
        if (recyclerView.getAdapter() != numberAdapter) {
            // Seven columns per row, so 10 numbers take two rows: 7 and 3.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(numberAdapter);
        } else {
            numberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills a row's inner list with a 3-column grid of answer images; tapping one opens the pager
     * at that position.
     */
    private void setupAnswerAdapter(RecyclerView recyclerView) {
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return answerList.size();
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    SimpleDraweeView draweeView = holder.getView(R.id.item_lianxi_piyue_img);
                    Uri uri;
                    // A non-empty postil image is shown in place of the original. openPhotoPager
                    // uses the same rule, so each grid position and its pager page show the same
                    // picture.
                    if (!TextUtils.isEmpty(answerList.get(position).getPostil())) {
                        uri = Utils.parseUri(Utils.getImageUrlWithSize(
                                LianxiAnsDetailActivity.this, answerList.get(position).getPostil(), draweeView.getWidth(),
                                draweeView.getHeight(), Utils.IMGTYPE.WH));
                    } else {
                        uri = Utils.parseUri(Utils.getImageUrlWithSize(
                                LianxiAnsDetailActivity.this, answerList.get(position).getOriginal(), draweeView.getWidth(),
                                draweeView.getHeight(), Utils.IMGTYPE.WH));
                    }

                    // Default decode options; the request below also auto-rotates, uses the
                    // small-image cache and resizes to the view's layout-param size.
                    ImageDecodeOptions postprocessor = ImageDecodeOptions.newBuilder().build();

                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(postprocessor).setAutoRotateEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL).setResizeOptions(new ResizeOptions(draweeView.getLayoutParams().width,
                                    draweeView.getLayoutParams().height)).build();

                    // Passing the old controller lets Fresco reuse it when the holder is rebound.
                    draweeView.setController(Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController())
                            .setImageRequest(imageRequest).build());
                }

            };

            // Taps page through the answer images, starting at the tapped one.
            answerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(answerType, position);
                }
            });
        }
        if (recyclerView.getAdapter() != answerAdapter) {
            // Three images per grid row; for example, 4 images give two rows, 3 and 1.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like setupAnswerAdapter, but reads correctList, and taps open the pager with
     * correctType.
     */
    private void setupCorrectAdapter(RecyclerView recyclerView) {
        if (correctAdapter == null) {
            correctAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return correctList.size();
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    SimpleDraweeView draweeView = holder.getView(R.id.item_lianxi_piyue_img);

                    Uri uri;
                    if (!TextUtils.isEmpty(correctList.get(position).getPostil())) {
                        uri = Utils.parseUri(Utils.getImageUrlWithSize(
                                LianxiAnsDetailActivity.this, correctList.get(position).getPostil(), draweeView.getWidth(),
                                draweeView.getHeight(), Utils.IMGTYPE.WH));
                    } else {
                        uri = Utils.parseUri(Utils.getImageUrlWithSize(
                                LianxiAnsDetailActivity.this, correctList.get(position).getOriginal(), draweeView.getWidth(),
                                draweeView.getHeight(), Utils.IMGTYPE.WH));
                    }

                    ImageDecodeOptions postprocessor = ImageDecodeOptions.newBuilder().build();

                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(postprocessor).setAutoRotateEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL).setResizeOptions(new ResizeOptions(draweeView.getLayoutParams().width,
                                    draweeView.getLayoutParams().height)).build();

                    draweeView.setController(Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController())
                            .setImageRequest(imageRequest).build());
                }

            };

            correctAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(correctType, position);
                }
            });
        }
        if (recyclerView.getAdapter() != correctAdapter) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(correctAdapter);
        } else {
            correctAdapter.notifyDataSetChanged();
        }
    }

    /**
     * image viewer
     */
    private void openPhotoPager(int type, int postion) {
        // Paths are added in list order with the same postil-first rule as the grids, so postion
        // picks the tapped image.
        ArrayList<String> paths = new ArrayList<>();

        if (type == correctType) {
            for (int i = 0; i < correctList.size(); i++) {
                if (!TextUtils.isEmpty(correctList.get(i).getPostil())) {
                    paths.add(correctList.get(i).getPostil());
                } else {
                    paths.add(correctList.get(i).getOriginal());
                }
            }
        } else {
            for (int i = 0; i < answerList.size(); i++) {
                if (!TextUtils.isEmpty(answerList.get(i).getPostil())) {
                    paths.add(answerList.get(i).getPostil());
                } else {
                    paths.add(answerList.get(i).getOriginal());
                }
            }
        }

        // ArrayList is Serializable, which lets the whole path list travel as one extra.
        PhotoPagerActivity_.intentBuilder(this).extra("files", (Serializable) paths).extra("position", postion).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("requestCode = " +requestCode +" resultCode = "+resultCode);
        // Only the re-read screen uses request code 100, and it returns result 2 after a change;
        // any other result leaves the data as it is.
        if (requestCode == 100) {
            if (resultCode == 2) {
                modified = true;
                loadData();
            }
        }
    }
}

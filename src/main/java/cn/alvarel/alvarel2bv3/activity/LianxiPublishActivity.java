/*
 * Runs the screen where a teacher creates or edits an exercise: the description, start and end
 * times, target classes, grading flow, late-submission flag, question list, and question and
 * answer images. initViews reads the intent extras. When an exercise id is present, it first loads
 * the questions by parsing the raw server JSON and then refreshes the views. Sub-screens return
 * their results through onActivityResult under request codes 1 to 4, which overwrite shared fields
 * such as questionList, objectIdsBuilder, isLayered, needCorrect and courseId. Publishing runs
 * menuClick, then submit, then validateInput. Any images go through Utils.uploadFiles and
 * attachment/add before commitExercise posts everything. The uploadFiles field carries the file
 * list from collectUploadFiles to buildImgUrls.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeObjectModel;
import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeMainModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.response.LianxiUsePublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_lianxi_publish)
public class LianxiPublishActivity extends BaseActivity {

    /**
     * Shared Gson instance used by buildQuestionJson to serialize the question payload sent as
     * question_data.
     */
    public static Gson gson = new GsonBuilder().create();

    @ViewById(R.id.lianxi_publish_edit_view)
    EditText editView;

    @ViewById(R.id.lianxi_publish_question_imgs_recyclerview)
    RecyclerView questionImgsRecycler;
    @ViewById(R.id.lianxi_start_time_lt)
    RelativeLayout startTimeLayout;
    @ViewById(R.id.lianxi_publish_start_time_tv)
    TextView startTimeTv;
    @ViewById(R.id.lianxi_end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.lianxi_publish_end_time_tv)
    TextView endTimeTv;
    @ViewById(R.id.lianxi_publish_object_lt)
    RelativeLayout objectLayout;
    @ViewById(R.id.lianxi_publish_object_tv)
    TextView objectTv;
    @ViewById(R.id.lianxi_publish_question_type_lt)
    RelativeLayout questionTypeLayout;
    @ViewById(R.id.lianxi_publish_question_type_tv)
    TextView questionTypeTv;
    @ViewById(R.id.lianxi_publish_answer_imgs_recyclerview)
    RecyclerView answerImgsRecycler;
    @ViewById(R.id.lianxi_publish_piyue_lt)
    RelativeLayout piyueLayout;
    @ViewById(R.id.lianxi_publish_piyue_liucheng_tv)
    TextView piyueTv;
    /**
     * Mirrors existLate: initViews sets it from the intent, and its listener writes every toggle
     * back so commitExercise sends the current value.
     */
    @ViewById(R.id.chijiao_switchbtn)
    SwitchButton chijiaoSwitch;


    /**
     * One picker serves both time rows; it must exist before either row is clicked, so initViews
     * creates it first.
     */
    private TimePickerView timePicker;
    /**
     * Holds "start" or "end", set by onViewClick just before the picker is shown; the selection
     * callback reads it to choose which date and label to update.
     */
    private String timeType;

    /**
     * Draft exercise state: title, dates, question and answer image lists, attachments, id and
     * resource hash. It comes from the "entity" extra or is created fresh with empty image lists.
     */
    private LianxiPublishModel publishModel;
    private BaseAdapter questionAdapter;
    private BaseAdapter answerAdapter;
    /**
     * Written by pickImages before the photo picker opens. Both lists share request code 1, so
     * onActivityResult needs this value to tell where the picked photos belong.
     */
    private String pendingImgType;  //pending image type [question | answer]
    /**
     * Question groups, each with a type and its questions. loadQuestionData fills it, a result
     * under request code 2 replaces it, and buildQuestionJson serializes it. validateInput rejects
     * an empty list.
     */
    private List<LianxiPublishQuestionModel> questionList = new ArrayList<>();
    /**
     * Flattened question images, answer images and attachments built by collectUploadFiles.
     * buildImgUrls and isAllRemoteFiles read this field during the commit.
     */
    private List<QiNiuFileModel> uploadFiles = new ArrayList<QiNiuFileModel>();
    private String gradeId;
    private String courseId;
    private String exerciseId;
    private String classId;

    /**
     * Total questions across all groups, shown in the question-type label as "已设置N题".
     */
    private int questionCount = 0;
    /**
     * -1 when the extra is missing. A value of 1 shows gradeName on the object row and 2 shows
     * objectName. It is forced to 2 after any object selection, and it is sent as object_type
     * unless it is -1.
     */
    private int objectType;
    private String gradeName;
    private String objectName;
    private List<LianxiRenkeMainModel> renkeList = new ArrayList<>();
    /**
     * Preselected object ids from the intent; they seed objectIdsBuilder and are handed back to
     * whichever object picker opens.
     */
    private ArrayList<String> objectIds;
    private boolean isEditing = false;
    /**
     * Grading flow id: 0, 1 and 2 map to the three labels set in initViews. It is -1 when the
     * extra is absent, and request code 4 replaces it.
     */
    private int needCorrect = 0;
    private String groupId;
    /**
     * Selection state returned by LianxiBeikeObjectActivity_; it is null until that screen
     * returns, and it is passed back in when the screen is reopened.
     */
    private List<LianxiBeikeModel> beikeList;
    /**
     * True only when groupId equals "105"; it decides which object picker opens and how the
     * request code 3 result is read.
     */
    private boolean isBeikeObject;

    /**
     * Display names of the chosen classes, each followed by "、"; the last separator is cut off
     * before the text is shown.
     */
    StringBuilder classNames = new StringBuilder();
    /**
     * Comma-terminated class id list, for example "a,b,". commitExercise drops the final
     * character, and validateInput treats an empty builder as no object chosen.
     */
    StringBuilder objectIdsBuilder = new StringBuilder();
    /**
     * 0 means a new exercise; any other value, including -1 for a missing extra, is handled as
     * editing in the titles and in the confirm message of menuClick.
     */
    private int type;

    private int haveStem;//题干
    private int existLate;//迟交
    private int isLayered;//是否分层走班


    @AfterViews
    void initViews() {
        setBackText(getResources().getString(R.string.cancel));
        getBackTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Must run before any click handler, because onViewClick and the selection callback both
        // use timePicker.
        initTimePicker();

        //0:新增练习，1：编辑练习
        type = getIntent().getIntExtra("type", -1);
        // Only 0 gives the publish wording; every other value takes the edit branch.
        if (type == 0) {
            setTitleText("新练习");
            setMenuText(getResources().getString(R.string.publish));
        } else {
            setTitleText("编辑练习");
            setMenuText(getResources().getString(R.string.editor));
        }
        gradeId = getIntent().getStringExtra("grade_id");
        courseId = getIntent().getStringExtra("course_id");
        exerciseId = getIntent().getStringExtra("exercise_id");
        classId = getIntent().getStringExtra("class_id");
        // The -1 default leaves piyueTv with its layout text, because the switch below runs only
        // when the extra is present.
        needCorrect = getIntent().getIntExtra("need_correct", -1);

        objectIds = getIntent().getStringArrayListExtra("object");
        objectName = getIntent().getStringExtra("object_name");
        gradeName = getIntent().getStringExtra("grade_name");
        objectType = getIntent().getIntExtra("object_type", -1);
        groupId = getIntent().getStringExtra("group_id");

        haveStem = getIntent().getIntExtra("have_stem", 0);
        existLate = getIntent().getIntExtra("exist_late", 0);
        isLayered = getIntent().getIntExtra("is_layered", 0);

        // Builds the comma-terminated id list from the preselected objects. For example, ["7","9"]
        // becomes "7,9,", and commitExercise later trims it to "7,9".
        if (objectIds != null && objectIds.size() > 0) {
            for (int i = 0; i < objectIds.size(); i++) {
                objectIdsBuilder.append(objectIds.get(i)).append(",");
            }
        }

        // The group id alone chooses between the two object pickers and the two result-parsing
        // paths under request code 3.
        if ("105".equals(groupId)) {
            isBeikeObject = true;
        } else {
            isBeikeObject = false;
        }


        //流程
        if (needCorrect != -1) {
            // Maps the grading-flow id to its label; an id outside 0 to 2 leaves the label
            // unchanged.
            switch (needCorrect) {
                case 0:
                    piyueTv.setText("仅老师批阅一次");
                    break;
                case 1:
                    piyueTv.setText("需要学生订正");
                    break;
                case 2:
                    piyueTv.setText("需要学生自批");
                    break;
                default:
                    break;
            }
        }

        //是否迟交
        if (existLate == 0) {
            // Any non-zero exist_late extra turns the switch on; the listener below then keeps
            // existLate at exactly 0 or 1.
            chijiaoSwitch.setChecked(false);
        } else {
            chijiaoSwitch.setChecked(true);
        }
        // Keeps existLate in step with the switch, so the value read from the intent is
        // overwritten by the user's last toggle.
        chijiaoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    existLate = 1;
                } else {
                    existLate = 0;
                }
            }
        });

        // Caps the description at 500 characters.
        editView.addTextChangedListener(new CharLimitWatcher());
        // A fresh model gets empty image lists so the adapters and onActivityResult can add to
        // them directly. The attachment list is left unset, and collectUploadFiles and
        // hasAttachments null-check it.
        publishModel = (LianxiPublishModel) getIntent().getSerializableExtra("entity");
        if (publishModel == null) {
            publishModel = new LianxiPublishModel();
            publishModel.setAnswerImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
            publishModel.setQuestionImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        }
        // When editing, refreshView is deferred until loadQuestionData finishes; that method calls
        // it on both the success and failure paths.
        if (!TextUtils.isEmpty(exerciseId)) {//有练习id时先加载题目
            loadQuestionData();
        } else {
            refreshView();
        }

    }

    @Click({R.id.lianxi_start_time_lt,
            R.id.lianxi_end_time_lt,
            R.id.lianxi_publish_object_lt,
            R.id.lianxi_publish_piyue_lt,
            R.id.lianxi_publish_question_type_lt})
    void onViewClick(View view) {
        // Each time row loads the picker with the already chosen date, if any, so reopening starts
        // from it. Both object pickers and their results share request code 3.
        switch (view.getId()) {
            case R.id.lianxi_start_time_lt:
                timeType = "start";
                timePicker.setTitle("选择开始时间");
                if (publishModel.getStartDate() != null) {
                    timePicker.setTime(publishModel.getStartDate());
                }
                timePicker.show();
                break;
            case R.id.lianxi_end_time_lt:
                timeType = "end";
                timePicker.setTitle("选择结束时间");
                if (publishModel.getEndDate() != null) {
                    timePicker.setTime(publishModel.getEndDate());
                }
                timePicker.show();
                break;
            case R.id.lianxi_publish_object_lt:
                if (isBeikeObject) {
                    // The beike picker receives the course, grade and class context plus the
                    // previous beikeList, which is null on the first open.
                    LianxiBeikeObjectActivity_.createIntentBuilder(this)
                            .extra("list", (ArrayList<LianxiBeikeModel>) beikeList)
                            .extra("course_id", courseId)
                            .extra("grade_id", gradeId)
                            .extra("class_id", classId)
                            .extra("object", objectIds)
                            .extra("grade_name", gradeName)
                            .startForResult(3);

                } else {
                    // The other picker receives the previous renkeList so its checked state is
                    // kept across openings.
                    LianxiObjectActivity_.intentBuilder(this)
                            .extra("list", (ArrayList<LianxiRenkeMainModel>) renkeList)
                            .extra("object", objectIds)
                            .extra("crouse_id", courseId)
                            .extra("exercise_id", exerciseId)
                            .startForResult(3);
                }

                break;
            case R.id.lianxi_publish_piyue_lt:
                // Sends the current grading-flow id (possibly -1); the reply arrives under request
                // code 4 with a new id and title.
                LianxiPiyueLiuchengActivity_.intentBuilder(this)
                        .extra("liucheng_id", needCorrect)
                        .startForResult(4);
                break;
            case R.id.lianxi_publish_question_type_lt:
                // The current groups are sent as Serializable; the returned list under request
                // code 2 replaces questionList entirely.
                LianxiSetQuestionTypeActivity_.intent(this)
                        .extra("lists", (Serializable) questionList)
                        .startForResult(2);
                break;
        }
    }

    void initTimePicker() {
        // Type.ALL lets the user choose the date and the hour and minute; setCyclic makes the
        // wheels wrap around.
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCyclic(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Logger.log("time = " + date.getTime());

                // Any value other than "start" is treated as the end time. The label is
                // reformatted through formatDate so it matches refreshView.
                if (timeType.equals("start")) {
                    publishModel.setStartDate(date);
                    startTimeTv.setText(formatDate(date));
                } else {
                    publishModel.setEndDate(date);
                    endTimeTv.setText(formatDate(date));
                }
            }
        });
    }

    /**
     * refresh views
     */
    private void refreshView() {
        // With no title, only a hint is shown, so an empty draft keeps an empty field that
        // validateInput rejects.
        if (TextUtils.isEmpty(publishModel.getTitle())) {
            editView.setHint("请输入练习说明");
        } else {
            editView.setText(publishModel.getTitle());
        }
        if (publishModel.getStartDate() != null) {
            startTimeTv.setText(formatDate(publishModel.getStartDate()));
        }
        if (publishModel.getEndDate() != null) {
            endTimeTv.setText(formatDate(publishModel.getEndDate()));
        }
        // Recounts questions across groups. For example, groups of 3 and 2 questions give "已设置5题".
        // When the list is empty, the label keeps its previous text.
        if (questionList != null && questionList.size() > 0) {
            questionCount = 0;
            for (int i = 0; i < questionList.size(); i++) {
                for (int j = 0; j < questionList.get(i).getQuestionList().size(); j++) {
                    questionCount++;
                }
            }
            questionTypeTv.setText("已设置" + questionCount + "题");
        }
        // Only types 1 and 2 set the object label; -1 leaves it as laid out.
        if (objectType == 1) {
            objectTv.setText(gradeName);
        } else if (objectType == 2) {
            objectTv.setText(objectName);
        }
        // The first call creates both adapters and later calls only notify them, so refreshView
        // can run more than once.
        setupQuestionAdapter();
        setupAnswerAdapter();
    }


    /**
     * Loads the existing questions of exerciseId. The JSON is parsed by hand in onFinishResponse
     * from the raw response body and appended to questionList. Both branches then hide the loading
     * dialog and call refreshView.
     */
    private void loadQuestionData() {
        showLoading("读取数据中...");
        ApiRequest.buildQueryRequest(this, "", "exercise/question_info_v3_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiBeikeObjectModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiBeikeObjectModel> data) {
                        handleModel(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {

                    }

                    public void handleModel(BaseModel<LianxiBeikeObjectModel> model) {

                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        // Only HTTP 200 is parsed; any other code skips parsing but still
                        // refreshes the views with whatever state exists.
                        if (response.code() == 200) {
                            try {
                                // The body can be read only once, so the whole tree is built from
                                // this single string.
                                String responseBody = response.body().string();
                                JSONObject object = new JSONObject(responseBody);
                                JSONObject data = object.getJSONObject("data");
                                // Each element of "question" becomes one group; its "list" entries
                                // become questions with answers, and each question's "child"
                                // entries become sub-questions with their own answers.
                                JSONArray questionArray = data.optJSONArray("question");
                                for (int i = 0; i < questionArray.length(); i++) {
                                    JSONObject questionItem = questionArray.optJSONObject(i);
                                    LianxiPublishQuestionModel publishQuestion = new LianxiPublishQuestionModel();
                                    // Loaded groups start unchecked, and type_id, number and
                                    // type_name are copied as they are.
                                    publishQuestion.setIsChecked(false);
                                    publishQuestion.setType_id(questionItem.optInt("type_id"));
                                    publishQuestion.setType_number(questionItem.optInt("number"));
                                    publishQuestion.setType_name(questionItem.optString("type_name"));

                                    JSONArray itemList = questionItem.optJSONArray("list");
                                    List<LianxiPublishQuestionModel.QuestionModel> innerList = new ArrayList<LianxiPublishQuestionModel.QuestionModel>();
                                    for (int j = 0; j < itemList.length(); j++) {
                                        LianxiPublishQuestionModel.QuestionModel innerQuestion = new LianxiPublishQuestionModel.QuestionModel();
                                        JSONObject questionObject = itemList.optJSONObject(j);
                                        innerQuestion.setWeike(questionObject.optString("weike"));
                                        innerQuestion.setTitle(questionObject.optString("title"));

                                        JSONArray answerArray = questionObject.optJSONArray("answer");
                                        List<LianxiPublishQuestionModel.AnswerModel> answerList = new ArrayList<LianxiPublishQuestionModel.AnswerModel>();
                                        for (int k = 0; k < answerArray.length(); k++) {
                                            JSONObject answerObject = answerArray.optJSONObject(k);
                                            LianxiPublishQuestionModel.AnswerModel answerItem = new LianxiPublishQuestionModel.AnswerModel();
                                            answerItem.setIs_answer(answerObject.optInt("is_answer"));
                                            answerItem.setText(answerObject.optString("text"));
                                            answerList.add(answerItem);
                                        }
                                        innerQuestion.setAnswer(answerList);

                                        // Sub-questions reuse QuestionModel but copy only weike,
                                        // title and answer; they are not nested further.
                                        JSONArray childArray = questionObject.optJSONArray("child");
                                        List<LianxiPublishQuestionModel.QuestionModel> childList = new ArrayList<LianxiPublishQuestionModel.QuestionModel>();
                                        for (int k = 0; k < childArray.length(); k++) {
                                            LianxiPublishQuestionModel.QuestionModel childItem = new LianxiPublishQuestionModel.QuestionModel();

                                            JSONObject childObject = childArray.getJSONObject(k);
                                            childItem.setWeike(childObject.optString("weike"));
                                            childItem.setTitle(childObject.optString("title"));

                                            JSONArray answerArrayChild = childObject.optJSONArray("answer");
                                            List<LianxiPublishQuestionModel.AnswerModel> answerListChild = new ArrayList<LianxiPublishQuestionModel.AnswerModel>();
                                            for (int m = 0; m < answerArrayChild.length(); m++) {
                                                JSONObject answerObject = answerArrayChild.optJSONObject(m);
                                                LianxiPublishQuestionModel.AnswerModel answerItem = new LianxiPublishQuestionModel.AnswerModel();
                                                answerItem.setIs_answer(answerObject.optInt("is_answer"));
                                                answerItem.setText(answerObject.optString("text"));
                                                answerListChild.add(answerItem);
                                            }
                                            childItem.setAnswer(answerListChild);
                                            childList.add(childItem);
                                        }
                                        innerQuestion.setChild(childList);
                                        innerList.add(innerQuestion);
                                    }
                                    publishQuestion.setQuestionList(innerList);
                                    questionList.add(publishQuestion);
                                }
                            } catch (Exception e) {
                                // Any exception ends parsing at that point, and questionList keeps
                                // the groups completed before the failure.
                                e.printStackTrace();
                            } finally {
                                // The finally block runs after success or failure, so the loading
                                // dialog is always dismissed. runOnUiThread moves the view work to
                                // the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        refreshView();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    refreshView();
                                }
                            });
                        }
                    }
                });


    }


    /**
     * Grid of question images followed by an add tile, at most 9 cells. It is created once and
     * notified on later calls. Tapping a cell previews the images, and the delete icon removes
     * one.
     */
    private void setupQuestionAdapter() {
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    // Positions before the list size are images; the position equal to the size is
                    // the add tile. An empty list shows only the add tile at position 0.
                    if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                        if (position < publishModel.getQuestionImgs().size()) {
                            final SimpleDraweeView item = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView delete = holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if (publishModel.getQuestionImgs().get(position).getType() == 1) {
                                item.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(LianxiPublishActivity.this, publishModel.getQuestionImgs().get(position).getUrl(), item.getWidth(), item.getHeight(), Utils.IMGTYPE.WH)));
                            } else {
                                item.setImageURI(Utils.parseUri("file://" + publishModel.getQuestionImgs().get(position).getPath()));
                            }
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes by the position captured at bind time;
                                    // notifyDataSetChanged rebinds every cell so later positions
                                    // get fresh indexes.
                                    publishModel.getQuestionImgs().remove(position);
                                    questionAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView addImg = holder.getView(R.id.item_jiaxiao_publish_img_add);
                            addImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickImages("question");
                                }
                            });
                        }
                    } else {
                        ImageView addImg = holder.getView(R.id.item_jiaxiao_publish_img_add);
                        addImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages("question");
                            }
                        });
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // Must agree with bindView: image cells use the image layout and everything
                    // else uses the add-tile layout.
                    if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0 && position < publishModel.getQuestionImgs().size()) {
                        return R.layout.item_jiaxiao_publish_imgs;
                    }
                    return R.layout.item_jiaxiao_publish_imgs_add;
                }

                @Override
                public int getItemCount() {
                    // An empty list gives 1 cell for the add tile, 1 to 8 images give size+1, and
                    // 9 or more give exactly 9 with no add tile. For example, 4 images give 5
                    // cells.
                    return (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) ? (publishModel.getQuestionImgs().size() < 9 ? publishModel.getQuestionImgs().size() + 1 : 9) : 1;
                }
            };
            questionAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Passes the whole question list and the tapped position to the preview pager.
                    previewImages(position, publishModel.getQuestionImgs());

                }
            });

            // Three columns, auto-measured so the RecyclerView grows with its rows.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            questionImgsRecycler.setHasFixedSize(true);
            questionImgsRecycler.setLayoutManager(manager);
            questionImgsRecycler.setAdapter(questionAdapter);
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same grid logic as setupQuestionAdapter, but over answer images and picking for "answer".
     */
    private void setupAnswerAdapter() {
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                        if (position < publishModel.getAnswerImgs().size()) {
                            final SimpleDraweeView item = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView delete = holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if (publishModel.getAnswerImgs().get(position).getType() == 1) {
                                item.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(LianxiPublishActivity.this, publishModel.getAnswerImgs().get(position).getUrl(), item.getWidth(), item.getHeight(), Utils.IMGTYPE.WH)));
                            } else {
                                item.setImageURI(Utils.parseUri("file://" + publishModel.getAnswerImgs().get(position).getPath()));
                            }
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    publishModel.getAnswerImgs().remove(position);
                                    answerAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView addImg = holder.getView(R.id.item_jiaxiao_publish_img_add);
                            addImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickImages("answer");
                                }
                            });
                        }
                    } else {
                        ImageView addImg = holder.getView(R.id.item_jiaxiao_publish_img_add);
                        addImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages("answer");
                            }
                        });
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0
                            && position < publishModel.getAnswerImgs().size()) {
                        return R.layout.item_jiaxiao_publish_imgs;
                    }
                    return R.layout.item_jiaxiao_publish_imgs_add;
                }

                @Override
                public int getItemCount() {

                    // Same 9-cell cap: with 9 answer images there is no add tile, so pickImages
                    // always receives a positive maximum.
                    return (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) ? (publishModel.getAnswerImgs().size() < 9 ? publishModel.getAnswerImgs().size() + 1 : 9) : 1;
                }
            };

            answerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Previews the answer images, starting at the tapped cell.
                    previewImages(position, publishModel.getAnswerImgs());

                }
            });

            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            answerImgsRecycler.setHasFixedSize(true);
            answerImgsRecycler.setLayoutManager(manager);
            answerImgsRecycler.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void menuClick(View v) {
        // type 0 gets the publish question and any other value gets the edit question; nothing is
        // sent until the positive button calls submit.
        String message = type == 0 ? "确认发布该练习吗?" : "确认编辑该练习吗?";
        ConfirmDialog.create(this).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        }).setNegativeButton("取消").build().show();
    }

    /**
     * Validation comes first. Without images or attachments, collectUploadFiles returns an empty
     * list that replaces the field, so buildImgUrls produces empty strings.
     */
    private void submit() {
        if (validateInput()) {
            if (hasAttachments()) {//upload attachments
                uploadFiles();
            } else {//no attachments to upload
                uploadFiles = collectUploadFiles();
                commitExercise();
            }
        }
    }

    /**
     * Rebuilds the file list and clears the uploaded flag on every file not yet marked successful,
     * so remote files are not uploaded again. When Utils.uploadFiles reports that all files
     * succeeded, uploadToOwnServer continues; otherwise it shows a retry message.
     */
    private void uploadFiles() {
        uploadFiles = collectUploadFiles();
        // An empty list here means nothing could be collected, so the flow stops before showing
        // the loading dialog.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            showMessage(editView, "暂未获取到资源");
            return;
        }
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (!uploadFiles.get(i).isSuccessed()) {
                uploadFiles.get(i).setIsuploaded(false);
            }
        }
        showLoading();
        Utils.uploadFiles(uploadFiles, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> finalResults) {

                if (Utils.allUploadSucceeded(finalResults)) {
                    Logger.log("start commit 2 own server");
                    // Passes the field list, not finalResults, so the URLs and flags set on these
                    // objects during upload are what gets registered.
                    uploadToOwnServer(uploadFiles);
                } else {
                    hideLoading();
                    showMessage(editView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Registers each local file (from 0) with attachment/add and calls commitExercise only after
     * every local file is connected. If every file is already remote, it commits directly.
     */
    private void uploadToOwnServer(final List<QiNiuFileModel> files) {
        if (isAllRemoteFiles()) {
            commitExercise();
        } else {
            // sort counts only local files in list order. For example, [remote, local, local]
            // sends sort 1 and 2.
            int index = 0;
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getFrom() == 0) {
                    final int finalIndex = i;
                    ApiRequest.buildRequest(this, "13/", "attachment/add")
                            .with(this)
                            .addHeader("k12av", "1.1")
                            .addParams("attachment", files.get(i).getUrl())
                            .addParams("filename", files.get(i).getPath())
                            .addParams("filekind", Utils.getUploadTypeCode(files.get(i).getType()))
                            .addParams("filesize", Utils.getFileSize(files.get(i)))
                            .addParams("filetype", files.get(i).getFileHZ())
                            .addParams("sort", String.valueOf(++index))
                            .addParams("hash", getResHash())
                            .addParams("modules_type", String.valueOf(14))
                            .build()
                            .execute(new NormalCallBack<ws_ret>() {
                                @Override
                                public void onSuccess(ws_ret data) {
                                    handleUploaded(data);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    // One failed registration shows the server message and hides
                                    // loading; the commit does not run, because allFilesConnected
                                    // keeps returning false.
                                    files.get(finalIndex).setHasConnected(false);
                                    showMessage(editView, result.getMsg());
                                    hideLoading();
                                }

                                public void handleUploaded(ws_ret result) {
                                    files.get(finalIndex).setHasConnected(true);

                                    // Each success checks the whole list, and only the call that
                                    // finds the last local file connected runs commitExercise.
                                    if (allFilesConnected(files)) {
                                        commitExercise();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Posts the exercise to the add endpoint when the model has no id, otherwise to the edit
     * endpoint with that id. On success it posts an EventBus message and closes the screen.
     */
    private void commitExercise() {
        showLoading("提交中");
        OkHttpRequest.Builder builder;
        if (TextUtils.isEmpty(publishModel.getId())) {
            builder = ApiRequest.buildRequest(this, "", "exercise/add_v3_1");
            builder.addParams("course_id", courseId);
        } else {
            builder = ApiRequest.buildRequest(this, "", "exercise/edit_v3_1");
            builder.addParams("exercise_id", publishModel.getId());
        }
        // object_type is omitted entirely when it is still -1.
        if (objectType != -1) {
            builder.addParams("object_type", String.valueOf(objectType));
        }
        builder.addParams("group_id", groupId);
        // Times go in whole seconds, for example 1,500,000,000,123 ms becomes "1500000000". The
        // object list drops its trailing comma, and validateInput has already guaranteed it is not
        // empty.
        builder.addHeader("k12av", "1.1")
                .addParams("start_time", String.valueOf(publishModel.getStartDate().getTime() / 1000))
                .addParams("end_time", String.valueOf(publishModel.getEndDate().getTime() / 1000))
                .addParams("object", objectIdsBuilder.substring(0, objectIdsBuilder.length() - 1).toString())
                .addParams("content", editView.getText().toString().trim())
                .addParams("need_correct", String.valueOf(needCorrect))
                .addParams("answer_pic", buildImgUrls(2))
                .addParams("picture", buildImgUrls(1))
                .addParams("attachment", buildImgUrls(3))
                .addParams("resource_hash", getResHash())
                .addParams("question_data", buildQuestionJson())
                .addParams("exist_late", "" + existLate)
                .addParams("is_layered", "" + isLayered)
                .with(this)

                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    // onSuccess and onFail both reach onAfter, which hides the loading dialog.
                    @Override
                    public void onSuccess(ws_ret data) {
                        handleSubmitted(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        ToastUtils.show(editView, result.getMsg());
                    }

                    public void handleSubmitted(ws_ret result) {
                        ToastUtils.show(editView, "提交成功");
                        // The event code depends on whether an exercise id came in the intent: 111
                        // when absent, 112 when present.
                        if (TextUtils.isEmpty(exerciseId)) {
                            EventBus.getDefault().post(new EventMessage(111, null));
                        } else {
                            EventBus.getDefault().post(new EventMessage(112, null));
                        }

                        finish();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();

                    }
                });

    }

    /**
     * Converts questionList into the upload shape. For type 1, option is the answer count and
     * answer is the correct texts joined by commas; for type 2, answer is "0" or "1" from the
     * first answer's flag. Questions with children get an empty option and answer and carry these
     * values per child.
     */
    private String buildQuestionJson() {
        List<LianxiUsePublishModel> mPublishList = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            LianxiUsePublishModel mPublishModel = new LianxiUsePublishModel();
            mPublishModel.setType_id(String.valueOf(questionList.get(i).getType_id()));
            mPublishModel.setType_name(questionList.get(i).getType_name());

            List<LianxiUsePublishModel.ListEntity> questionListEntity = new ArrayList<>();
            for (int j = 0; j < questionList.get(i).getQuestionList().size(); j++) {
                LianxiUsePublishModel.ListEntity mListEntity = new LianxiUsePublishModel.ListEntity();
                mListEntity.setWeike(questionList.get(i).getQuestionList().get(j).getWeike());
                mListEntity.setTitle(questionList.get(i).getQuestionList().get(j).getTitle());
                if (questionList.get(i).getQuestionList().get(j).getChild() == null || questionList.get(i).getQuestionList().get(j).getChild().size() == 0) {
                    // For example, type 1 answers A(1), B(0), C(1) give option "3" and answer
                    // "A,C". This path expects at least one answer flagged 1, since the trailing
                    // comma is cut with length - 1.
                    if (questionList.get(i).getType_id() == 1) {
                        mListEntity.setOption(String.valueOf(questionList.get(i).getQuestionList().get(j).getAnswer().size()));
                        StringBuffer optionBuffer = new StringBuffer();
                        for (int k = 0; k < questionList.get(i).getQuestionList().get(j).getAnswer().size(); k++) {
                            if (questionList.get(i).getQuestionList().get(j).getAnswer().get(k).getIs_answer() == 1) {
                                optionBuffer.append(questionList.get(i).getQuestionList().get(j).getAnswer().get(k).getText()).append(",");
                            }
                        }
                        mListEntity.setAnswer(optionBuffer.substring(0, optionBuffer.length() - 1).toString());

                    } else if (questionList.get(i).getType_id() == 2) {
                        // Type 2 reads only the first answer's is_answer, so its answer list must
                        // not be empty.
                        if (questionList.get(i).getQuestionList().get(j).getAnswer().get(0).getIs_answer() == 0) {
                            mListEntity.setAnswer("0");
                        } else {
                            mListEntity.setAnswer("1");
                        }
                    }
                } else {
                    // A parent with sub-questions sends empty option and answer; each child sends
                    // its weike, option and answer but not its title.
                    mListEntity.setOption("");
                    mListEntity.setAnswer("");
                    List<LianxiUsePublishModel.ListEntity.ChildEntity> child = new ArrayList<>();
                    for (int k = 0; k < questionList.get(i).getQuestionList().get(j).getChild().size(); k++) {
                        LianxiUsePublishModel.ListEntity.ChildEntity childEntity = new LianxiUsePublishModel.ListEntity.ChildEntity();
                        childEntity.setWeike(questionList.get(i).getQuestionList().get(j).getChild().get(k).getWeike());
                        // option is set for every child, whereas answer is set only for type 1 and
                        // type 2.
                        childEntity.setOption(String.valueOf(questionList.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().size()));
                        StringBuffer optionBuffer = new StringBuffer();
                        if (questionList.get(i).getType_id() == 1) {
                            for (int m = 0; m < questionList.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().size(); m++) {
                                if (questionList.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(m).getIs_answer() == 1) {
                                    optionBuffer.append(questionList.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(m).getText()).append(",");
                                }
                            }
                            childEntity.setAnswer(optionBuffer.substring(0, optionBuffer.length() - 1).toString());
                        } else if (questionList.get(i).getType_id() == 2) {
                            if (questionList.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(0).getIs_answer() == 0) {
                                childEntity.setAnswer("0");
                            } else {
                                childEntity.setAnswer("1");
                            }
                        }
                        child.add(childEntity);
                    }
                    mListEntity.setChild(child);
                }
                questionListEntity.add(mListEntity);
            }
            mPublishModel.setList(questionListEntity);
            mPublishList.add(mPublishModel);
        }
        Logger.log("build question json = " + gson.toJson(mPublishList));
        return gson.toJson(mPublishList);
    }


    /**
     * Joins the URLs of images whose lianImgType equals type (1 for question, 2 for answer), plus
     * every OTHER file regardless of type, so attachment URLs appear in each list. With 3, only
     * OTHER files match. An empty result gives "".
     */
    private String buildImgUrls(int type) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i).getType() == Utils.TYPE.IMG) {
                if (uploadFiles.get(i).getLianImgType() == type) {
                    buffer.append(uploadFiles.get(i).getUrl()).append(",");
                }
            } else if (uploadFiles.get(i).getType() == Utils.TYPE.OTHER) {
                buffer.append(uploadFiles.get(i).getUrl()).append(",");
            }
        }
        return buffer.length() == 0 ? "" : buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Generates the UUID once and stores it on the model, so every attachment/add call and the
     * final commit share one value.
     */
    private String getResHash() {
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }
        return publishModel.getRes_hash();
    }


    /**
     * Counts files with from 1; an empty list returns true because 0 equals size 0.
     */
    private boolean isAllRemoteFiles() {
        int remoteCount = 0;
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i).getFrom() == 1) {
                remoteCount++;
            }
        }
        return remoteCount == uploadFiles.size() ? true : false;
    }


    /**
     * Remote files (from 1) are skipped and any local file without hasConnected fails the check.
     * The scan holds the monitor of JiaXiaoPublishActivity.class.
     */
    private boolean allFilesConnected(List<QiNiuFileModel> finalResults) {
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < finalResults.size(); i++) {
                if (!finalResults.get(i).isHasConnected() && finalResults.get(i).getFrom() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Flattens the question images (lianImgType 1), then the answer images (2), then the
     * attachments (OTHER) into QiNiuFileModel entries. buildImgUrls relies on these tags to split
     * them into separate parameters.
     */
    private List<QiNiuFileModel> collectUploadFiles() {
        List<QiNiuFileModel> mUploadFiles = new ArrayList<>();
        if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
            for (int i = 0; i < publishModel.getQuestionImgs().size(); i++) {
                LianxiPublishModel.ImgEntity img = publishModel.getQuestionImgs().get(i);
                QiNiuFileModel file = new QiNiuFileModel();

                file.setPath(img.getPath());
                // Only type 1 starts as uploaded and successful, while any type above 0 is treated
                // as remote for url and from; a local image gets a new upload path and from 0.
                file.setIsuploaded(img.getType() == 1 ? true : false);
                file.setSuccessed(img.getType() == 1 ? true : false);
                file.setFileHZ("jpg");

                if (img.getType() > 0) {
                    file.setUrl(img.getUrl());
                    file.setFrom(1);
                } else {
                    file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
                    file.setFrom(0);
                }
                file.setType(Utils.TYPE.IMG);
                file.setFileSize(img.getSize());
                file.setLianImgType(1);
                mUploadFiles.add(file);
            }
        }
        if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
            for (int i = 0; i < publishModel.getAnswerImgs().size(); i++) {
                LianxiPublishModel.ImgEntity img = publishModel.getAnswerImgs().get(i);
                QiNiuFileModel file = new QiNiuFileModel();

                file.setPath(img.getPath());
                file.setIsuploaded(img.getType() == 1 ? true : false);
                file.setSuccessed(img.getType() == 1 ? true : false);
                file.setFileHZ("jpg");

                if (img.getType() > 0) {
                    file.setUrl(img.getUrl());
                    file.setFrom(1);
                } else {
                    file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
                    file.setFrom(0);
                }
                file.setType(Utils.TYPE.IMG);
                file.setFileSize(img.getSize());
                file.setLianImgType(2);
                mUploadFiles.add(file);
            }
        }
        if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
            for (int i = 0; i < publishModel.getAttachment().size(); i++) {
                JiaXiaoDetailsModel.AttachmentEntity attachment = publishModel.getAttachment().get(i);
                QiNiuFileModel file = new QiNiuFileModel();

                // Attachments are always treated as already uploaded and remote, so they never go
                // through the upload or attachment/add steps.
                file.setPath(attachment.getAddress());
                file.setIsuploaded(true);
                file.setSuccessed(true);
                file.setUrl(attachment.getAddress());
                file.setFileHZ(attachment.getFtype());
                file.setType(Utils.TYPE.OTHER);
                file.setFileSize(attachment.getFsize());
                file.setFrom(1);
                mUploadFiles.add(file);
            }
        }
        return mUploadFiles;
    }


    /**
     * True if any of the three lists has an entry; this routes submit through the upload path.
     */
    private boolean hasAttachments() {
        return publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0
                || publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0
                || publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0;
    }


    /**
     * Runs the checks in order and toasts only the first failure. Equal start and end times are
     * rejected because the end must be strictly later.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(editView.getText().toString().trim())) {
            ToastUtils.show(editView, "练习说明不能为空");
        } else if (TextUtils.isEmpty(editView.getText().toString())) {
            ToastUtils.show(editView, "练习说明不能为空");
        } else if (publishModel.getStartDate() == null) {
            ToastUtils.show(editView, "请选择开始时间");
        } else if (publishModel.getEndDate() == null) {
            ToastUtils.show(editView, "请选择结束时间");
        } else if (publishModel.getStartDate().getTime() >= publishModel.getEndDate().getTime()) {
            ToastUtils.show(editView, "结束时间必须大于开始时间");
        } else if (objectIdsBuilder.length() == 0) {
            ToastUtils.show(editView, "请选择发布对象");
        } else if (questionList == null || questionList.size() == 0) {
            ToastUtils.show(editView, "请设置题目");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds a SimpleDateFormat per call rather than sharing one; the output is year.month.day
     * hour:minute in 24-hour form.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(date);
    }


    /**
     * Records the target list and opens the picker with room for the remaining slots. For example,
     * 3 images allow 6 more. Both targets use request code 1.
     */
    private void pickImages(String type) {
        this.pendingImgType = type;
        if (type.equals("question")) {
            if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 9 - publishModel.getQuestionImgs().size())
                        .startForResult(1);
            } else {
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 9)
                        .startForResult(1);
            }
        } else if (type.equals("answer")) {
            if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 9 - publishModel.getAnswerImgs().size())
                        .startForResult(1);
            } else {
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 9)
                        .startForResult(1);
            }
        }
    }

    private void previewImages(int position, List<LianxiPublishModel.ImgEntity> data) {
        ArrayList<String> images = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 0) {
                images.add("file://" + data.get(i).getPath());
            } else {
                images.add(data.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intentBuilder(this)
                .extra("files", (Serializable) images)
                .extra("position", position)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1://多选返回
                // Each picked path is added to the list chosen by pendingImgType, and then only
                // that grid is refreshed.
                if (data != null) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        LianxiPublishModel.ImgEntity img = new LianxiPublishModel.ImgEntity(null, null, selectedPhotos.get(i), 0);
                        if (pendingImgType.equals("question")) {
                            publishModel.getQuestionImgs().add(img);
                        } else if (pendingImgType.equals("answer")) {
                            publishModel.getAnswerImgs().add(img);
                        }
                    }
                    if (pendingImgType.equals("question")) {
                        setupQuestionAdapter();
                    } else if (pendingImgType.equals("answer")) {
                        setupAnswerAdapter();
                    }

                }
                break;
            // Replaces questionList with the returned groups; the count comes from the
            // question_count extra instead of being recomputed.
            case 2:
                //设置题型
                if (data != null) {
                    questionList = (List<LianxiPublishQuestionModel>) data.getSerializableExtra("lists");
                    if (questionList != null) {
                        questionCount = data.getIntExtra("question_count", 0);
                        questionTypeTv.setText("已设置" + questionCount + "题");
                    }
                }
                break;
            case 3:
                // Both builders are cleared first, so a new selection replaces the old one instead
                // of adding to it.
                if (data != null) {
                    classNames.delete(0, classNames.length());
                    objectIdsBuilder.delete(0, objectIdsBuilder.length());
                    if (isBeikeObject) {
                        beikeList = (ArrayList<LianxiBeikeModel>) data.getSerializableExtra("list");
                        String newGradeName = data.getStringExtra("grade_name");
                        gradeName = newGradeName;
                        if (beikeList != null) {
                            for (int i = 0; i < beikeList.size(); i++) {
                                // Starts at index 1, so the first entry of each beike group is
                                // never read as a class. isLayered follows the last checked class,
                                // becoming 1 only when its group name equals "分层走班".
                                for (int j = 1; j < beikeList.get(i).getList().size(); j++) {
                                    if (beikeList.get(i).getList().get(j).isChecked()) {
                                        classNames.append(newGradeName).append(beikeList.get(i).getList().get(j).getClass_name()).append("、");
                                        objectIdsBuilder.append(beikeList.get(i).getList().get(j).getClass_id()).append(",");
                                        if (beikeList.get(i).getName().equals("分层走班")) {
                                            isLayered = 1;
                                        } else {
                                            isLayered = 0;
                                        }
                                    }
                                }
                            }
                        }
                        // If nothing is checked, the label keeps its old text while the ids are
                        // empty, and validateInput then blocks the submit.
                        if (classNames.length() > 0) {
                            objectTv.setText(classNames.substring(0, classNames.length() - 1).toString());
                        }
                    } else {
                        renkeList = (ArrayList<LianxiRenkeMainModel>) data.getSerializableExtra("list");
                        if (renkeList != null) {
                            String gradeStr = "";
                            // Walks four levels down to each class. courseId and isLayered are
                            // overwritten by every checked class, so the last one wins. gradeStr
                            // comes from the first grade with a checked class and prefixes every
                            // name.
                            for (int i = 0; i < renkeList.size(); i++) {
                                for (int j = 0; j < renkeList.get(i).getList().size(); j++) {
                                    for (int k = 0; k < renkeList.get(i).getList().get(j).getList().size(); k++) {
                                        for (int l = 0; l < renkeList.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                                            if (renkeList.get(i).getList().get(j).getList().get(k).getClass_list().get(l).isChecked()) {
                                                courseId = renkeList.get(i).getList().get(j).getList().get(k).getCourse_id() + "";
                                                if (TextUtils.isEmpty(gradeStr)) {
                                                    gradeStr = renkeList.get(i).getGradeName();
                                                }

                                                isLayered = renkeList.get(i).getList().get(j).getType();

                                                classNames.append(gradeStr).append(renkeList.get(i).getList().get(j).getList().get(k).getClass_list().get(l).getClass_name()).append("、");
                                                objectIdsBuilder.append(renkeList.get(i).getList().get(j).getList().get(k).getClass_list().get(l).getClass_id()).append(",");
                                            }
                                        }
                                    }
                                }
                            }
                            // For example, checked classes X and Y under grade G produce "GX、GY、",
                            // which is shown as "GX、GY".
                            if (objectIdsBuilder.length() > 0) {
                                objectTv.setText(classNames.substring(0, classNames.length() - 1).toString());
                            }
                        }
                    }
                    // Either picker switches the row to object type 2, which also sets object_type
                    // on the commit.
                    objectType = 2;
                }
                break;
            case 4:
                // The picker returns both the display title and the new id; a missing id becomes
                // 0.
                if (data != null) {
                    String liucheng = data.getStringExtra("title");
                    needCorrect = data.getIntExtra("liucheng_id", 0);
                    piyueTv.setText(liucheng);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void backClick(View view) {
        // Routes the toolbar back text through the same confirm dialog as the hardware back key.
        onBackPressed();
    }

    private ConfirmDialog backDialog;

    @Override
    public void onBackPressed() {
        // Only type 1 gets the edit wording; the activity finishes only when the user confirms.
        String msg = type == 1 ? "取消编辑，编辑后的内空将被清空" : "取消发布，练习设置将被清空";
        backDialog = ConfirmDialog.create(this).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消").build();
        backDialog.show();
    }

    /**
     * Enforces the 500-character limit on the description by removing the character just before
     * the cursor whenever the text runs over.
     */
    private class CharLimitWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing a 501st character at the end puts the cursor at 501, so
            // delete(500, 501) removes it. The text is then reset and the cursor restored to where
            // the deletion left it.
            if (lastText.length() > 500) {
                ToastUtils.show(editView, "练习说明不能超过500字");
                s.delete(editView.getSelectionStart() - 1, editView.getSelectionEnd());
                int tempSelection = editView.getSelectionStart();
                editView.setText(s);
                editView.setSelection(tempSelection);
            }

        }
    }
}

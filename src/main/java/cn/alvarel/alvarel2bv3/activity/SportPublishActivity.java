/*
 * Lets a user compose and submit an activity post, with a title, purpose, a type and targets
 * chosen in other screens, text content, up to 50 images and a comment on/off flag, all kept in
 * one SportPublishModel. onViewsReady reads the intent extras and binds the views, and the chooser
 * and photo-picker screens report back through onActivityResult, which updates the model and the
 * labels. Submitting runs validateInput, then, when images exist, uploads them in batches of 15
 * through Utils.uploadFiles. attachFiles then registers each newly uploaded file with
 * attachment/add, and postActivity finally sends activity/add; without images it posts at once.
 * The model, selectedFiles and isLayered are shared across these steps, and one lazily made
 * resource hash ties the attachments to the post.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SportPublishModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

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
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_sport_publish)
public class SportPublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input for the title, capped at 50 characters by the watcher set up in bindListeners;
     * validateInput stores its trimmed text in the model.
     */
    @ViewById(R.id.sport_publish_title)
    EditText titleInput;
    /**
     * Input for the purpose, capped at 100 characters; validateInput requires it to be non-blank
     * after trimming.
     */
    @ViewById(R.id.sport_publish_purpose)
    EditText purposeInput;
    /**
     * Shows the name of the checked type; validateInput treats an empty label here as "no type
     * chosen".
     */
    @ViewById(R.id.sport_publish_type_content)
    TextView typeText;
    /**
     * Shows the comma-joined names of the checked targets; validateInput treats an empty label as
     * "no target chosen".
     */
    @ViewById(R.id.sport_publish_target_content)
    TextView targetText;
    @ViewById(R.id.sport_publish_type_add)
    IconTextView typeAddIcon;
    @ViewById(R.id.sport_publish_target_add)
    IconTextView targetAddIcon;

    @ViewById(R.id.sport_publish_content_et)
    EditText contentInput;

    /**
     * Three-column image grid; refreshImageList hides it while the model has no images.
     */
    @ViewById(R.id.sport_publish_imgs)
    RecyclerView imageList;

    @ViewById(R.id.sport_publish_buttom_choose_img)
    IconTextView chooseImgIcon;

    @ViewById(R.id.sport_publish_buttom_comment_state)
    TextView commentStateText;//开启评论或者关闭评论

    /**
     * Read from the "type" extra; value 2 switches the title, the target chooser, the group
     * parameter and whether is_layered is sent.
     */
    private int activityType;
    /**
     * Taken from the "entity" extra when present, otherwise a fresh model, so everything below can
     * assume it is non-null.
     */
    private SportPublishModel publishModel;
    private BaseAdapter imageAdapter;
    /**
     * Built by uploadFiles and read later by buildContent and allFromServer; it stays null on the
     * no-image path, so buildContent then emits text only.
     */
    private List<QiNiuFileModel> selectedFiles;
    private ConfirmDialog exitDialog;
    /**
     * Checked before the image picker opens; a value of 0 allows editing images.
     */
    private int isPublished = 0;
    /**
     * Set as a side effect of buildObjectIds and sent as is_layered for type 2 only.
     */
    private int isLayered = 0;

    @AfterViews
    public void onViewsReady() {
        // Must run first, because setupTopBar and setupViews both read activityType and
        // publishModel.
        loadIntentData();
        setupTopBar();
        setupViews();
    }

    private void loadIntentData() {
        activityType = getIntent().getExtras().getInt("type");
        publishModel = (SportPublishModel) getIntent().getExtras().getSerializable("entity");
        if (publishModel == null) {
            publishModel = new SportPublishModel();
        }
    }

    private void setupViews() {
        bindListeners();
        refreshTypeText();
        refreshTargetText();
        refreshImageList();
    }

    /**
     * Creates the grid adapter on the first call and only notifies it on later calls, so callers
     * can use this after any change to the image list.
     */
    private void refreshImageList() {
        if (publishModel.getmImgLists() == null || publishModel.getmImgLists().size() == 0) {
            imageList.setVisibility(View.GONE);
            return;
        }
        imageList.setVisibility(View.VISIBLE);

        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // One extra cell for the "add" tile while below 50 images; at 50 the add tile
                    // drops out. For example, 3 images give 4 cells, and 50 images give 50.
                    return publishModel.getmImgLists().size() < 50 ? publishModel.getmImgLists().size() + 1 : 50;
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    // Positions inside the image list show a picture with a delete button; the one
                    // position past the end is the add tile.
                    if (position < publishModel.getmImgLists().size()) {
                        SimpleDraweeView simpleDraweeView = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                        ImageView imageView = holder.getView(R.id.item_jiaxiao_publish_img_delete);

                        Uri uri;
                        if (publishModel.getmImgLists().get(position).getType() == 1) {
                            String url = Utils.getImageUrlWithSize(SportPublishActivity.this, publishModel.getmImgLists().get(position).getUrl(), simpleDraweeView.getWidth(), simpleDraweeView.getHeight(), Utils.IMGTYPE.WH);
                            uri = Utils.parseUri(url);
                        } else {
                            String url = "file://" + publishModel.getmImgLists().get(position).getPath();
                            uri = Utils.parseUri(url);
                        }

                        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().build();
                        // Decodes at the view's layout size, with EXIF auto-rotation and the
                        // small-image cache, to keep memory low for grid thumbnails.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(decodeOptions).setAutoRotateEnabled(true).
                                setCacheChoice(ImageRequest.CacheChoice.SMALL).setResizeOptions(new ResizeOptions(simpleDraweeView.getLayoutParams().width, simpleDraweeView.getLayoutParams().height)).build();

                        // Reusing the old controller lets Fresco recycle it when the holder is
                        // rebound.
                        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                .setOldController(simpleDraweeView.getController()).setImageRequest(request).build());

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position is captured when the view is bound;
                                // notifyDataSetChanged rebinds every cell, so each delete button
                                // gets its new position after a removal.
                                publishModel.getmImgLists().remove(position);
                                // Only the adapter is notified here, not refreshImageList, so
                                // removing the last image leaves the grid visible with just the
                                // add tile.
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ImageView imageView = holder.getView(R.id.item_jiaxiao_publish_img_add);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isPublished == 0) {
                                    pickImages();
                                } else {
                                    showMessage(imageList, "你已进入发布状态，不能再次编辑图片");
                                }
                            }
                        });
                    }
                }

                @Override
                protected int getLayoutId(int i) {
                    // Must agree with bindView: layout for a picture below the list size, add-tile
                    // layout at the extra position.
                    return i < publishModel.getmImgLists().size() ? R.layout.item_jiaxiao_publish_imgs : R.layout.item_jiaxiao_publish_imgs_add;
                }
            };

            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a cell opens the full-screen preview starting at that cell.
                    previewImage(position);
                }
            });

            // The adapter is set up only once, because later refreshes go through the else branch.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            imageList.setHasFixedSize(true);
            imageList.setLayoutManager(layoutManager);
            imageList.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 预览图片
     */
    private void previewImage(int position) {
        // Builds one path per image in list order, so the tapped position indexes the same picture
        // in the pager.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < publishModel.getmImgLists().size(); i++) {
            if (publishModel.getmImgLists().get(i).getType() == 0) {//本地图片
                paths.add("file://" + publishModel.getmImgLists().get(i).getPath());
            } else {//网络图片
                paths.add(publishModel.getmImgLists().get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intentBuilder(this)
                .extra("files", (Serializable) paths)
                .extra("position", position)
                .start();
    }

    private void bindListeners() {
        chooseImgIcon.setClickable(true);
        chooseImgIcon.setOnClickListener(this);
        commentStateText.setClickable(true);
        commentStateText.setOnClickListener(this);
        typeAddIcon.setClickable(true);
        typeAddIcon.setOnClickListener(this);
        targetAddIcon.setClickable(true);
        targetAddIcon.setOnClickListener(this);
        // Applies the model's stored state so the label and background match an entity passed in
        // through the intent.
        setCommentState(publishModel.getCommentState());


        // 活动标题和目的限制字数
        titleInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selStart;
            private int selEnd;
            private final int maxLength = 50;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                lastText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selStart = titleInput.getSelectionStart();
                selEnd = titleInput.getSelectionEnd();

                // When the text goes over 50 characters, the character before the cursor is
                // removed, the text is reset and the cursor goes back to where that character was.
                if (lastText.length() > maxLength) {
                    showMessage(imageList, "活动标题不能超过50个字");
                    // Removes from one before the cursor up to the selection end; setText then
                    // fires this watcher again with the shortened text.
                    editable.delete(selStart - 1, selEnd);
                    int tempSelStart = selStart - 1;
                    titleInput.setText(editable);
                    titleInput.setSelection(tempSelStart);
                }
            }
        });


        purposeInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selStart;
            private int selEnd;
            private final int maxLength = 100;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                lastText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selStart = purposeInput.getSelectionStart();
                selEnd = purposeInput.getSelectionEnd();

                // Same trimming as the title watcher, with a 100-character limit and its own
                // message.
                if (lastText.length() > maxLength) {
                    showMessage(imageList, "活动目的不能超过100个字");
                    editable.delete(selStart - 1, selEnd);
                    int tempSelStart = selStart - 1;
                    purposeInput.setText(editable);
                    purposeInput.setSelection(tempSelStart);
                }
            }
        });
    }

    private void setupTopBar() {
        // Type 2 gets the first title string and every other value the second; the right menu text
        // becomes the submit button.
        if (activityType == 2) {
            setTitleText("学科活动");
        } else {
            setTitleText("德育活动");
        }
        getBackTextView().setClickable(true);
        getBackTextView().setOnClickListener(this);
        setMenuText("提交");
        getMenuView().setClickable(true);
        getMenuView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sport_publish_type_add:
                chooseType();
                break;

            case R.id.sport_publish_target_add:
                chooseTarget();
                break;

            case R.id.sport_publish_buttom_choose_img:
                pickImages();
                break;

            case R.id.sport_publish_buttom_comment_state:
                // Flips between 1 and 0; any positive stored state counts as on.
                setCommentState(publishModel.getCommentState() > 0 ? 0 : 1);
                break;

            case R.id.topbar_left_icon:
                onBackPressed();
                break;

            case R.id.topbar_right_icon:
                submit();
                break;
        }
    }

    /**
     * Keeps the model and the label in step: positive means on, with the matching text and
     * drawable.
     */
    private void setCommentState(int state) {
        publishModel.setCommentState(state);
        commentStateText.setText(state > 0 ? "开启评论" : "关闭评论");
        commentStateText.setBackgroundResource(state > 0 ? R.drawable.sport_comment_open : R.drawable.sport_comment_close);
    }

    /**
     * The picker is capped at the remaining room, so existing plus picked never exceeds 50. For
     * example, 12 images already chosen let the picker allow 38 more; request code 3 routes the
     * result to onPhotosResult.
     */
    private void pickImages() {
        if (isPublished == 0) {
            PhotoPickerActivity_.intent(this)
                    .extra("MAX_COUNT", 50 - publishModel.getmImgLists().size())
                    .startForResult(3);
        } else {
            showMessage(imageList, "你已进入发布状态，不能再次编辑图片");
        }

    }

    private void chooseTarget() {
        // For type 2 the target list depends on the chosen type, so a checked type id is required
        // before the chooser opens; the current targets go along so the chooser can keep their
        // checked state.
        if (activityType == 2) {
            int typeId = getCheckedTypeId();
            if (typeId < 0) {
                showMessage(imageList, "请先选择活动类型");
            } else {
                SportChooseTargetActivity_
                        .createIntent(this)
                        .extra("id", typeId)
                        .extra("entity", (Serializable) publishModel.getmSportTargetLists())
                        .startForResult(20);
            }
        } else {
            // Other types open a different chooser with fixed extras, type 1 and id -1; both
            // branches return through request code 20.
            SportChooseTargetDeYuActivity_.intent(this)
                    .extra("type", 1)
                    .extra("id", -1)
                    .extra("entity", (Serializable) publishModel.getmSportTargetLists())
                    .startForResult(20);
        }

    }

    /**
     * Returns the id of the first checked type, or -1 when the list is null, empty or has nothing
     * checked.
     */
    private int getCheckedTypeId() {
        if (publishModel.getmSportTypeLists() == null || publishModel.getmSportTypeLists().size() == 0) {
            return -1;
        }
        for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
            if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                return publishModel.getmSportTypeLists().get(i).getId();
            }
        }
        return -1;
    }

    private void chooseType() {
        // Passes the current type list so the chooser can show what is checked; request code 10
        // returns it to onTypeResult.
        SportChooseTypeActivity_.intent(this)
                .extra("type", activityType)
                .extra("entity", (Serializable) publishModel.getmSportTypeLists())
                .startForResult(10);
    }

    private void submit() {
        if (!validateInput()) {
            return;
        }
        // Images must be uploaded first, because postActivity builds its content from
        // selectedFiles, which uploadFiles fills.
        if (hasImages()) {
            uploadFiles();
        } else {
            postActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the top-bar back button lead to the exit confirmation
        // rather than closing at once.
        confirmExit();
    }

    private void confirmExit() {
        // The dialog is built once and reused; only the positive button closes the screen.
        if (exitDialog == null) {
            exitDialog = ConfirmDialog
                    .create(this)
                    .setTitle("退出发布")
                    .setMessage("您发布的内容还没有提交、退出后内容将被清空")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.getDialog().dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消")
                    .build();
        }
        // A second back press while the dialog is up closes the dialog instead of showing it
        // again.
        if (exitDialog.getDialog().isShowing()) {
            exitDialog.getDialog().dismiss();
        } else {
            exitDialog.show();
        }
    }

    private void postActivity() {
        showLoading("提交中...");

        // Parameter order matters: buildObjectIds runs inside this chain and sets isLayered before
        // the type-2 check below reads it.
        OkHttpRequest.Builder request = ApiRequest.request(this, "15/", "activity/add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("type", activityType + "")
                .addParams("title", publishModel.getTitle())
                .addParams("target", publishModel.getPurpose())
                .addParams("subclass_id", buildSubclassId())
                .addParams("object", buildObjectIds())
                .addParams("object_type", "2")
                .addParams("content", buildContent())
                .addParams("is_comment", publishModel.getCommentState() + "")
                .addParams("resource_hash", getResHash())
                .addParams("group", activityType == 2 ? "102" : "106");
        // is_layered is sent only for type 2, holding the value left by buildObjectIds.
        if (activityType==2){
            request.addParams("is_layered", isLayered + "");
        }
        request.build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret retData) {
                        handleSuccess(retData);
                    }

                    @Override
                    public void onAfter() {
                        // Runs after success or failure alike, so the loading view shown above is
                        // always hidden.
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret failedData) {
                        showMessage(imageList, failedData.getMsg());
                    }

                    public void handleSuccess(ws_ret successData) {
                        showMessage(imageList, "发布成功");
                        // Broadcasts event 108 so other screens can react to the new post, then
                        // closes this one.
                        EventBus.getDefault().post(new EventMessage(108, null));
                        finish();
                    }
                });
    }

    /**
     * This builds the HTML body: the text, escaped, in one paragraph, then one image paragraph per
     * uploaded file.
     */
    private String buildContent() {
        // For example, content "a<b" with two uploaded files gives "<p>a&lt;b</p>" followed by two
        // image paragraphs, each with a src built from the image base URL joined to the file's
        // upload URL.
        StringBuffer content = new StringBuffer();
        if (!TextUtils.isEmpty(publishModel.getContent())) {
            content.append("<p>")
                    .append(TextUtils.htmlEncode(publishModel.getContent()))
                    .append("</p>");
        }
        if (selectedFiles != null && selectedFiles.size() > 0) {
            for (int i = 0; i < selectedFiles.size(); i++) {
                content.append("<p> <img src=").append(Utils.getImageBaseUrl(this)).append(selectedFiles.get(i).getUrl()).append(" alt=\"\" /></p>");
            }
        }
        return content.toString();
    }

    /**
     * Returns the first checked type's id as text, or null when none is checked.
     */
    private String buildSubclassId() {
        String id = null;
        for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
            if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                id = publishModel.getmSportTypeLists().get(i).getId() + "";
                break;
            }
        }
        return id;
    }

    /**
     * Joins the checked target ids with commas and cuts the trailing comma, so targets 4 and 9
     * give "4,9". isLayered takes the value of the last checked target.
     */
    private String buildObjectIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < publishModel.getmSportTargetLists().size(); i++) {
            if (publishModel.getmSportTargetLists().get(i).isChecked()) {
                isLayered = publishModel.getmSportTargetLists().get(i).getXingzhen_type();
                sb.append(publishModel.getmSportTargetLists().get(i).getId())
                        .append(",");
            }
        }
        return sb.toString().substring(0,sb.length()-1);
    }

    /**
     * selectedFiles is rebuilt on each submit, so earlier upload flags from the image list are not
     * reused.
     */
    private void uploadFiles() {
        selectedFiles = buildFileModels();
        if (selectedFiles == null || selectedFiles.size() == 0) {
            showMessage(imageList, "暂未获取到资源");
            return;
        }
        // Files not marked as succeeded, which are the local ones from buildFileModels, are marked
        // as not uploaded so the uploader sends them.
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (!selectedFiles.get(i).isSuccessed()) {
                selectedFiles.get(i).setIsuploaded(false);
            }
        }
        showLoading();

        // Files go in batches of 15, each batch starting 500 ms after the previous one finished.
        // For example, 37 files upload as 0–15, 15–30 and 30–37, and anything above 45 puts the
        // rest in the fourth batch.
        if (selectedFiles.size() <= 15) {
            uploadBatch(selectedFiles, null,
                    new UploadCallback() {
                        @Override
                        public void onComplete() {
                            // The final check covers the whole list; subList returns views backed
                            // by selectedFiles, so flags set during the batches show up here.
                            if (Utils.allUploadSucceeded(selectedFiles)) {
                                attachFiles(selectedFiles);
                            } else {
                                hideLoading();
                                showMessage(imageList, "部分文件上传失败，请重试");
                            }
                        }
                    });
        } else if (selectedFiles.size() <= 30) {
            uploadBatch(selectedFiles.subList(0, 15), null,
                    new UploadCallback() {
                        @Override
                        public void onComplete() {
                            try {
                                // A pause between batches; an interrupt during it ends the chain
                                // with the failure message.
                                Thread.sleep(500);
                                uploadBatch(selectedFiles.subList(15, selectedFiles.size()), null,
                                        new UploadCallback() {
                                            @Override
                                            public void onComplete() {
                                                if (Utils.allUploadSucceeded(selectedFiles)) {
                                                    attachFiles(selectedFiles);
                                                } else {
                                                    hideLoading();
                                                    showMessage(imageList, "部分文件上传失败，请重试");
                                                }
                                            }
                                        });
                            } catch (InterruptedException e) {
                                hideLoading();
                                showMessage(imageList, "部分文件上传失败，请重试");
                            }
                        }
                    });
        } else if (selectedFiles.size() <= 45) {
            uploadBatch(selectedFiles.subList(0, 15), null,
                    new UploadCallback() {
                        @Override
                        public void onComplete() {
                            try {
                                Thread.sleep(500);
                                uploadBatch(selectedFiles.subList(15, 30), null,
                                        new UploadCallback() {
                                            @Override
                                            public void onComplete() {
                                                try {
                                                    Thread.sleep(500);
                                                    uploadBatch(selectedFiles.subList(30, selectedFiles.size()), null,
                                                            new UploadCallback() {
                                                                @Override
                                                                public void onComplete() {

                                                                    if (Utils.allUploadSucceeded(selectedFiles)) {
                                                                        attachFiles(selectedFiles);
                                                                    } else {
                                                                        hideLoading();
                                                                        showMessage(imageList, "部分文件上传失败，请重试");
                                                                    }
                                                                }
                                                            });
                                                } catch (InterruptedException e) {
                                                    hideLoading();
                                                    showMessage(imageList, "部分文件上传失败，请重试");
                                                }
                                            }
                                        });
                            } catch (InterruptedException e) {
                                hideLoading();
                                showMessage(imageList, "部分文件上传失败，请重试");
                            }
                        }
                    });
        } else {
            uploadBatch(selectedFiles.subList(0, 15), null,
                    new UploadCallback() {
                        @Override
                        public void onComplete() {
                            try {
                                Thread.sleep(500);
                                uploadBatch(selectedFiles.subList(15, 30), null,
                                        new UploadCallback() {
                                            @Override
                                            public void onComplete() {
                                                try {
                                                    Thread.sleep(500);
                                                    uploadBatch(selectedFiles.subList(30, 45), null,
                                                            new UploadCallback() {
                                                                @Override
                                                                public void onComplete() {
                                                                    try {
                                                                        Thread.sleep(500);
                                                                        uploadBatch(selectedFiles.subList(45, selectedFiles.size()), null,
                                                                                new UploadCallback() {
                                                                                    @Override
                                                                                    public void onComplete() {
                                                                                        if (Utils.allUploadSucceeded(selectedFiles)) {
                                                                                            attachFiles(selectedFiles);
                                                                                        } else {
                                                                                            hideLoading();
                                                                                            showMessage(imageList, "部分文件上传失败，请重试");
                                                                                        }
                                                                                    }
                                                                                });
                                                                    } catch (InterruptedException e) {
                                                                        hideLoading();
                                                                        showMessage(imageList, "部分文件上传失败，请重试");
                                                                    }
                                                                }
                                                            });
                                                } catch (InterruptedException e) {
                                                    hideLoading();
                                                    showMessage(imageList, "部分文件上传失败，请重试");
                                                }
                                            }
                                        });
                            } catch (InterruptedException e) {
                                hideLoading();
                                showMessage(imageList, "部分文件上传失败，请重试");
                            }
                        }
                    });
        }
    }

    /**
     * Calls the given callback only when every file in this batch succeeded; otherwise it hides
     * loading and shows the failure message, so no later batch and no post follows. prefix is
     * passed straight to Utils.uploadFiles.
     */
    private void uploadBatch(List<QiNiuFileModel> files, String prefix, final UploadCallback callback) {
        Utils.uploadFiles(files, prefix, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> files) {
                if (Utils.allUploadSucceeded(files)) {
                    Logger.log("start commit 2 own server");
                    callback.onComplete();
                } else {
                    hideLoading();
                    showMessage(imageList, "部分文件上传失败，请重试");
                }
            }
        });
    }

    // 把资源保存服务器
    private void attachFiles(final List<QiNiuFileModel> files) {
        logFiles(files);

        // When every image was already on the server, nothing needs registering, so the post goes
        // out at once.
        if (allFromServer()) {
            postActivity();
            return;
        }

        for (int i = 0; i < files.size(); i++) {
            // Only from == 0 files, the ones uploaded during this submit, are registered.
            if (files.get(i).getFrom() == 0) {
                OkHttpRequest.Builder request = ApiRequest.request(this, "13/", "attachment/add")
                        .with(this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", files.get(i).getUrl())
                        .addParams("filename", files.get(i).getPath())
                        .addParams("filekind", Utils.getUploadTypeCode(files.get(i).getType()))
                        .addParams("filesize", Utils.getFileSize(files.get(i)))
                        .addParams("filetype", files.get(i).getFileHZ())
                        .addParams("hash", getResHash());
                // A play time is added only for audio files.
                if (files.get(i).getType() == Utils.TYPE.AUDIO) {
                    request.addParams("playtime", files.get(i).getPlaytime() + "");
                }
                // A final copy of the loop index, so each callback marks its own file.
                final int index = i;
                request.addParams("modules_type", getModulesType())
                        .build()
                        .execute(new NormalCallBack<ws_ret>() {
                            @Override
                            public void onSuccess(ws_ret retData) {
                                handleSuccess(retData);
                            }

                            @Override
                            public void onFail(ws_ret failedData) {
                                // A failed registration leaves the file unconnected, so
                                // allUploaded stays false and the post is not sent; loading is
                                // hidden so the user can submit again.
                                files.get(index).setHasConnected(false);
                                showMessage(imageList, failedData.getMsg());
                                hideLoading();
                            }

                            public void handleSuccess(ws_ret successData) {
                                files.get(index).setHasConnected(true);
                                if (allUploaded(files)) {
                                    postActivity();
                                }
                            }
                        });
            }
        }
    }

    /**
     * True when every from == 0 file has been registered; server-side (from == 1) files are
     * ignored. The check runs inside a lock on a class object.
     */
    private boolean allUploaded(List<QiNiuFileModel> files) {
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Makes a UUID on first use and keeps it in the model, so every attachment and the post share
     * one value for the whole session.
     */
    private String getResHash() {
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }
        return publishModel.getRes_hash();
    }

    /**
     * Counts selectedFiles rather than a parameter; attachFiles passes that same list, so both see
     * the same files.
     */
    private boolean allFromServer() {
        int succeedCount = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getFrom() == 1) {
                succeedCount++;
            }
        }

        return succeedCount == selectedFiles.size();
    }

    private void logFiles(final List<QiNiuFileModel> files) {
        StringBuffer filesString = new StringBuffer();
        for (QiNiuFileModel file : files) {
            filesString.append(file.toString());
        }
        Logger.log(filesString.toString());
    }

    /**
     * Sent as modules_type with every attachment request from this screen.
     */
    private String getModulesType() {
        return "2";
    }

    /**
     * Maps each image entry to an upload model. Type 1 entries are already uploaded and keep their
     * URL with from = 1. Other entries get a fresh upload path with from = 0. Every file is sent
     * as an image with extension "jpg".
     */
    private List<QiNiuFileModel> buildFileModels() {
        List<QiNiuFileModel> files = new ArrayList<>();
        if (publishModel.getmImgLists() == null || publishModel.getmImgLists().size() <= 0) {
            return files;
        }
        for (int i = 0; i < publishModel.getmImgLists().size(); i++) {
            JiaXiaoPublishModel.ImgEntity entity = publishModel.getmImgLists().get(i);
            QiNiuFileModel file = new QiNiuFileModel();
            file.setPath(entity.getPath());
            file.setIsuploaded(entity.getType() == 1);
            file.setSuccessed(entity.getType() == 1);
            file.setFileHZ("jpg");

            if (entity.getType() > 0) {
                file.setUrl(entity.getUrl());
                file.setFrom(1);
            } else {
                file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
                file.setFrom(0);
            }
            file.setType(Utils.TYPE.IMG);
            file.setFileSize(entity.getSize());
            files.add(file);
        }
        return files;
    }

    private boolean hasImages() {
        return publishModel.getmImgLists() != null && publishModel.getmImgLists().size() != 0;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own message:
     * title, purpose, target label, type label, then content or images. Title, purpose and content
     * are trimmed and stored in the model on the way.
     */
    private boolean validateInput() {
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showMessage(imageList, "活动标题不能为空");
            return false;
        } else {
            publishModel.setTitle(title);
        }

        String purpose = purposeInput.getText().toString().trim();
        if (TextUtils.isEmpty(purpose)) {
            showMessage(imageList, "活动目的不能为空");
            return false;
        } else {
            publishModel.setPurpose(purpose);
        }

        // Target and type are judged by the labels that refreshTargetText and refreshTypeText
        // fill, not by the model lists.
        String target = targetText.getText().toString().trim();
        if (TextUtils.isEmpty(target)) {
            showMessage(imageList, "活动对象不能为空");
            return false;
        }

        String type = typeText.getText().toString().trim();
        if (TextUtils.isEmpty(type)) {
            showMessage(imageList, "活动类型不能为空");
            return false;
        }
        String content = contentInput.getText().toString().trim();
        publishModel.setContent(content);
        // Empty content is allowed only when at least one image exists; one of the two must be
        // present.
        if (TextUtils.isEmpty(content)) {
            if (publishModel.getmImgLists() == null || publishModel.getmImgLists().size() == 0) {
                showMessage(imageList, "活动内容或者图片只能有一个为空");
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing; the request codes match those used by
        // chooseType (10), chooseTarget (20) and pickImages (3).
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10:
                onTypeResult(data);
                break;

            case 20:
                onTargetResult(data);
                break;

            case 3:
                onPhotosResult(data);
                break;
        }
    }

    private void onTargetResult(Intent data) {
        if (data == null) {
            return;
        }
        // The returned list replaces the model's target list as a whole, including its checked
        // flags.
        publishModel.setmSportTargetLists((List<SportPublishTargetInnerModel>) data.getSerializableExtra("entity"));
        refreshTargetText();
    }

    private void refreshTargetText() {
        // Joins the checked names with commas and drops the trailing one; with nothing checked the
        // label is cleared, which makes validateInput reject the submit.
        StringBuffer targetNames = new StringBuffer();
        if (publishModel.getmSportTargetLists() != null && publishModel.getmSportTargetLists().size() > 0) {
            for (int i = 0; i < publishModel.getmSportTargetLists().size(); i++) {
                if (publishModel.getmSportTargetLists().get(i).isChecked()) {
                    targetNames.append(publishModel.getmSportTargetLists().get(i).getName());
                    targetNames.append(",");
                }
            }
        }
        String targetNamesStr = targetNames.toString();
        if (TextUtils.isEmpty(targetNamesStr)) {
            targetText.setText("");
        } else {
            targetText.setText(targetNamesStr.substring(0, targetNamesStr.length() - 1));
        }
    }

    private void onTypeResult(Intent data) {
        if (data == null) {
            return;
        }
        publishModel.setmSportTypeLists((List<SportPublishTypeModel>) data.getSerializableExtra("entity"));
        // For type 2, targets depend on the type, so a new type choice clears the chosen targets
        // and their label.
        if (activityType == 2) {
            publishModel.getmSportTargetLists().clear();
            refreshTargetText();
        }
        refreshTypeText();
    }

    private void refreshTypeText() {
        // With a null or empty list the label keeps whatever it showed before.
        if (publishModel.getmSportTypeLists() == null || publishModel.getmSportTypeLists().size() == 0) {
            return;
        }

        String typeText = null;
        for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
            if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                typeText = publishModel.getmSportTypeLists().get(i).getName();
                break;
            }
        }
        // When no type is checked, the previous label is left as it was rather than cleared.
        if (!TextUtils.isEmpty(typeText)) {
            this.typeText.setText(typeText);
        }
    }

    private void onPhotosResult(Intent data) {
        if (data != null) {
            // Each selected path becomes a new ImgEntity appended to the model's image list;
            // refreshImageList then shows the grid, creating the adapter on first use.
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            for (int j = 0; j < selectedPhotos.size(); j++) {

                JiaXiaoPublishModel.ImgEntity img = new JiaXiaoPublishModel.ImgEntity(null, null, selectedPhotos.get(j), 0);
                publishModel.getmImgLists().add(img);
            }
            refreshImageList();
        }
    }

    /**
     * Signals that one upload batch finished with every file in it succeeded; uploadBatch calls it
     * only in that case.
     */
    interface UploadCallback {
        void onComplete();
    }
}

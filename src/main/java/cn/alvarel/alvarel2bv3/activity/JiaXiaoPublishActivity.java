/*
 * Lets the user compose and send either a family-school announcement (type 0) or an in-school
 * notice (any other type), with text, up to nine images, audio clips, an optional vote and a set
 * of recipients. All editing works on one JiaXiaoPublishModel draft: picker screens started with
 * request codes 1 to 5 return through onActivityResult, which writes into the draft and calls the
 * matching refresh method to redraw that section. Publishing runs validateInput and, when
 * attachments exist, uploads files through Utils.uploadFiles, registers each newly uploaded one
 * with the attachment/add endpoint, and only then posts the notice in commitNotice. The upload
 * list is kept between attempts, so a retry reuses files that already uploaded.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiTargetModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.ConfirmDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.ScrollViewGetTouch;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 发布家校公告或校内通知
 */
@EActivity(R.layout.activity_jia_xiao_publish)
public class JiaXiaoPublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared Gson used only to turn single strings, the content and each vote option, into quoted
     * and escaped JSON string literals; the rest of the request body is assembled by hand.
     */
    public static Gson gson = new GsonBuilder().create();

    @ViewById(R.id.jiaxiao_publish_edit_view)
    EditText contentEdit;
    @ViewById(R.id.jiaxiao_publish_imgs_recyclerview)
    RecyclerView imgsRecycler;

    @ViewById(R.id.publish_scroll)
    ScrollViewGetTouch scrollView;

    @ViewById(R.id.jiaxiao_publish_vote_layout)
    LinearLayout voteLayout;
    @ViewById(R.id.jiaxiao_publish_vote_recyclerview)
    RecyclerView voteRecycler;
    @ViewById(R.id.jiaxiao_publish_vote_max)
    TextView voteMaxText;
    @ViewById(R.id.jiaxiao_publish_vote_delete)
    IconTextView voteDelete;

    /**
     * Besides listing audio clips, this view is the anchor for every showMessage call on this
     * screen.
     */
    @ViewById(R.id.jiaxiao_publish_audio_layout)
    RecyclerView audioRecycler;

    /**
     * Tapping this row opens the class picker for type 0 or the user picker otherwise; the chosen
     * names are joined into the text view below.
     */
    @ViewById(R.id.jiaxiao_publish_target_layout)
    RelativeLayout targetLayout;
    @ViewById(R.id.jiaxiao_publish_target_classes)
    TextView targetClassesText;

    /**
     * These three rows start the image, vote and audio pickers through onClick.
     */
    @ViewById(R.id.jiaxiao_publish_target_select_img)
    LinearLayout selectImgLayout;
    @ViewById(R.id.jiaxiao_publish_target_select_vote)
    LinearLayout selectVoteLayout;
    @ViewById(R.id.jiaxiao_publish_target_select_audio)
    LinearLayout selectAudioLayout;

    /**
     * The draft being edited: taken from the "entity" extra when one is passed, else a new empty
     * model. An id of 0 makes commitNotice use the add endpoints instead of the edit ones.
     */
    private JiaXiaoPublishModel publishModel;

    /**
     * Each adapter is created on the first refresh that has data and reused afterwards, so later
     * refreshes only call notifyDataSetChanged.
     */
    private NormalAdapter voteAdapter;
    private BaseAdapter imgAdapter;
    private BaseAdapter audioAdapter;

    /**
     * Built on the first vote deletion and shown again on later ones.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Upload entries from the latest publish attempt. They stay after a failure so buildUploadList
     * can copy the upload state of files with the same path; null until the first attempt with
     * attachments.
     */
    private List<QiNiuFileModel> qiniuFiles;
    private Handler handler = new Handler();
    /**
     * Recipients of an in-school notice, replaced by the list returned under request code 5; type
     * 0 uses the checked classes in the draft instead.
     */
    private List<XiaoNeiTargetModel> targetUsers = new ArrayList<>();

    /**
     * 0 means family-school announcement; any other value is an in-school notice and switches the
     * title, hint, recipient picker, endpoints and module type.
     */
    private int publishType = 0;
    /**
     * -1 until a clip is tapped; read to clear the previous clip's playing flag when another one
     * starts.
     */
    private int playingIndex = -1;//正在播放的音频的下标

    @AfterViews
    public void init() {
        // The type extra defaults to 0. The menu view becomes the publish button; its click is
        // routed to publish() by the topbar_right_icon case in onClick.
        publishType = getIntent().getIntExtra("type", 0);
        // With no entity extra a fresh draft is created, so the rest of the screen can read
        // publishModel without a null check.
        publishModel = (JiaXiaoPublishModel) getIntent().getExtras().getSerializable("entity");
        if (publishModel == null) {
            publishModel = new JiaXiaoPublishModel();
        }
        if (publishType == 0) {
            setTitleText("家校公告");
        } else {
            setTitleText("校内通知");
        }
        setMenuText("发布");
        getMenuView().setClickable(true);
        getMenuView().setOnClickListener(this);
        initContent();
        initTargetLayout();
    }

    /**
     * 初始化发布目标提示布局事件
     */
    private void initTargetLayout() {
        // Listeners are attached after initContent has drawn the draft, so taps only open pickers
        // for an already shown state.
        targetLayout.setClickable(true);
        targetLayout.setOnClickListener(this);
        initSelectClicks();
    }

    /**
     * 初始化选择投票、语音、图片事件
     */
    private void initSelectClicks() {
        selectAudioLayout.setClickable(true);
        selectAudioLayout.setOnClickListener(this);
        selectImgLayout.setClickable(true);
        selectImgLayout.setOnClickListener(this);
        selectVoteLayout.setClickable(true);
        selectVoteLayout.setOnClickListener(this);
    }

    /**
     * 老通知内容
     */
    private void initContent() {
        // Empty draft text gets a hint worded for the current type; otherwise the saved text is
        // put back for editing.
        if (TextUtils.isEmpty(publishModel.getContent())) {
            contentEdit.setText("");
            if (publishType == 0) {
                contentEdit.setHint("填写家校公告");
            } else {
                contentEdit.setHint("校内通知内容");
            }
        } else {
            contentEdit.setText(publishModel.getContent());
        }

        // The vote, image and audio refreshes each hide their section when the draft has nothing
        // for it, so a new draft shows only the text box, pickers and recipient row.
        refreshVotes();
        refreshImgs();
        refreshAudios();
        refreshTargets();
    }

    /**
     * 刷新投票
     */
    private void refreshVotes() {
        // The vote block shows only when at least one option exists; emptying the options, as
        // confirmDeleteVote does, is enough to hide it again.
        if (publishModel.getmVote() == null || publishModel.getmVote().getmVoteContents() == null || publishModel.getmVote().getmVoteContents().size() == 0) {
            //隐藏投票布局
            voteLayout.setVisibility(View.GONE);
        } else {
            //显示
            voteLayout.setVisibility(View.VISIBLE);
            // The delete listener is attached together with the adapter, so it is registered once.
            if (voteAdapter == null) {
                voteDelete.setClickable(true);
                voteDelete.setOnClickListener(this);
                // The adapter reads the option list returned by getmVoteContents; onActivityResult
                // clears and refills that list instead of replacing it, so notifyDataSetChanged
                // shows new options. Labels count from 1, e.g. position 0 with content "Yes" shows
                // "1.Yes".
                voteAdapter = new NormalAdapter<JiaXiaoPublishModel.VoteEntity.VoteContentEntity>(publishModel.getmVote().getmVoteContents(), R.layout.item_jiaxiao_publish_vote) {
                    @Override
                    protected void bindView(BaseViewHolder holder, int position) {
                        ((TextView) holder.getView(R.id.item_jiaxiao_publish_vote_title)).setText(position + 1 + "." + publishModel.getmVote().getmVoteContents().get(position).getContent());
                    }
                };
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                manager.setAutoMeasureEnabled(true);
                voteRecycler.setHasFixedSize(true);
                voteRecycler.setLayoutManager(manager);
                voteRecycler.setAdapter(voteAdapter);
            } else {
                voteAdapter.notifyDataSetChanged();
            }
            // Set on every refresh, so a change of max count alone is shown even when the options
            // are unchanged.
            voteMaxText.setText("最多选" + publishModel.getmVote().getmMaxCount() + "项");
        }
    }

    /**
     * 刷新图片
     */
    public void refreshImgs() {
        //更新展示的图片
        if (publishModel.getmImgFileUrls() == null || publishModel.getmImgFileUrls().size() == 0) {
            // With no images the grid is hidden; the select-image row is then the way to add some.
            imgsRecycler.setVisibility(View.GONE);
        } else {
            imgsRecycler.setVisibility(View.VISIBLE);

            if (imgAdapter == null) {
                imgAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        // A trailing add tile is shown while fewer than nine images exist and
                        // dropped at nine. E.g. 4 images give 5 cells with the add tile last; 9
                        // images give 9 cells.
                        return publishModel.getmImgFileUrls().size() < 9 ? publishModel.getmImgFileUrls().size() + 1 : 9;
                    }

                    @Override
                    protected void bindView(BaseViewHolder holder, final int position) {
                        // Positions below the image count are images; the one remaining position
                        // is the add tile.
                        if (position < publishModel.getmImgFileUrls().size()) {
                            SimpleDraweeView imgbg = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView delete = holder.getView(R.id.item_jiaxiao_publish_img_delete);

                            //图片
                            Uri uri = publishModel.getmImgFileUrls().get(position).getType() == 1 ? Utils.parseUri(Utils.getImageUrlWithSize(JiaXiaoPublishActivity.this, publishModel.getmImgFileUrls().get(position).getUrl(), imgbg.getWidth(), imgbg.getHeight(), Utils.IMGTYPE.WH)) : Utils.parseUri("file://" + publishModel.getmImgFileUrls().get(position).getPath());
                            ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                                    .build();
                            // Decoding is resized to the cell's layout-param size and
                            // auto-rotation is on; the SMALL cache choice keeps these thumbnails
                            // in Fresco's small-image disk cache.
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setImageDecodeOptions(decodeOptions)
                                    .setAutoRotateEnabled(true)
                                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                                    .setResizeOptions(new ResizeOptions(imgbg.getLayoutParams().width, imgbg.getLayoutParams().height))
                                    .build();
                            // Passing the old controller lets Fresco reuse it when a recycled cell
                            // is bound again.
                            imgbg.setController(Fresco.newDraweeControllerBuilder()
                                    .setOldController(imgbg.getController())
                                    .setImageRequest(request)
                                    .build());

                            // The position is captured at bind time; notifyDataSetChanged rebinds
                            // every cell, so later clicks use the shifted positions. Deleting the
                            // last image leaves just the add tile, since only refreshImgs changes
                            // the grid's visibility.
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    publishModel.getmImgFileUrls().remove(position);
                                    imgAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ((ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The add tile opens the picker limited to the free slots.
                                    openImagePicker();
                                }
                            });
                        }
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        // Picks the image layout for values below the image count and the add-tile
                        // layout otherwise, mirroring the test in bindView.
                        return viewType < publishModel.getmImgFileUrls().size() ? R.layout.item_jiaxiao_publish_imgs : R.layout.item_jiaxiao_publish_imgs_add;
                    }
                };
                // Tapping a cell opens the full-screen pager at that index.
                imgAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        openImagePager(position);
                    }
                });
                // Three columns, so nine images fill three rows.
                GridLayoutManager manager = new GridLayoutManager(this, 3);
                manager.setAutoMeasureEnabled(true);
                imgsRecycler.setHasFixedSize(true);
                imgsRecycler.setLayoutManager(manager);
                imgsRecycler.setAdapter(imgAdapter);
            } else {
                imgAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 预览图片
     *
     * @param position 图片下标
     */
    private void openImagePager(int position) {
        ArrayList<String> photos = new ArrayList<>();
        for (int j = 0; j < publishModel.getmImgFileUrls().size(); ++j) {
            if (publishModel.getmImgFileUrls().get(j).getType() == 0) {
                photos.add("file://" + publishModel.getmImgFileUrls().get(j).getPath());
            } else {
                photos.add(publishModel.getmImgFileUrls().get(j).getUrl());
            }
        }

        PhotoPagerActivity_.intentBuilder(JiaXiaoPublishActivity.this).extra("files", (Serializable) photos).extra("position", position).start();
    }

    /**
     * 刷新语音
     */
    public void refreshAudios() {
        //刷新语音 更新展示的语音
        if (publishModel.getmAudioFileUrls() == null || publishModel.getmAudioFileUrls().size() == 0) {
            audioRecycler.setVisibility(View.GONE);
        } else {
            audioRecycler.setVisibility(View.VISIBLE);
            if (audioAdapter == null) {
                audioAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        // No add tile here: one cell per clip.
                        return publishModel.getmAudioFileUrls().size();
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        return R.layout.item_jiaxiao_publish_audio;
                    }

                    @Override
                    protected void bindView(BaseViewHolder holder, final int position) {
                        TextView number = holder.getView(R.id.item_jiaxiao_publish_audio_icon);
                        AudioProgressView title = holder.getView(R.id.item_jiaxiao_publish_audio_title);
                        IconTextView delete = holder.getView(R.id.item_jiaxiao_publish_audio_delete);

                        // Labels count from 1, e.g. the first clip reads 音频1.
                        number.setText("音频" + (position + 1));
                        title.setAudioLength(publishModel.getmAudioFileUrls().get(position).getLength());
                        title.setClickable(true);
                        // The playing flag, set by the player callbacks, drives the progress
                        // animation each time the cell is bound.
                        if (publishModel.getmAudioFileUrls().get(position).isPlaying()) {
                            title.setStartAnim(true);
                        } else {
                            title.setStartAnim(false);
                        }
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //播放
                                if (playingIndex >= 0 && playingIndex < publishModel.getmAudioFileUrls().size()) {
                                    // The range check skips a stored index that now points past
                                    // the end after deletions; the old clip's flag is cleared
                                    // before the new index is stored.
                                    publishModel.getmAudioFileUrls().get(playingIndex).setPlaying(false);
                                }
                                playingIndex = position;
                                // The entity is captured rather than the position, so the
                                // callbacks still reach the right clip after deletions shift
                                // positions.
                                final JiaXiaoPublishModel.AudioEntity entity = publishModel.getmAudioFileUrls().get(position);
                                // Type 0 clips play from their local path; others are resolved
                                // with Utils.getStorageUrl from their stored URL. The shared
                                // player singleton is reloaded on every tap.
                                AudioPlayer.getInstance()
                                        .load(v.getContext(), publishModel.getmAudioFileUrls().get(position).getType() == 0 ? publishModel.getmAudioFileUrls().get(position).getPath() : Utils.getStorageUrl(v.getContext(), publishModel.getmAudioFileUrls().get(position).getUrl()), true)
                                        .setCallback(new AudioPlayer.AudioPlayCallback() {
                                            @Override
                                            public void onComplete() {
                                                // The clip may have been deleted while playing, so
                                                // its flag is touched only while it is still listed.
                                                if (publishModel.getmAudioFileUrls().contains(entity)) {
                                                    entity.setPlaying(false);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onStart() {
                                                // Starting sets the flag and rebinds so the tapped
                                                // clip shows its animation.
                                                if (publishModel.getmAudioFileUrls().contains(entity)) {
                                                    entity.setPlaying(true);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onError(String error) {
                                                // An error clears the flag just as completion does.
                                                if (publishModel.getmAudioFileUrls().contains(entity)) {
                                                    entity.setPlaying(false);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }).play();
                            }
                        });
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //删除语音
                                if (publishModel.getmAudioFileUrls().get(position).isPlaying()) {
                                    // Playback is stopped only when the deleted clip is the one
                                    // flagged as playing.
                                    AudioPlayer.getInstance().stop();
                                }

                                // Removal uses the bind-time position; the full rebind then
                                // renumbers the labels, e.g. deleting 音频1 of two renames the other
                                // to 音频1.
                                publishModel.getmAudioFileUrls().remove(position);
                                audioAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                manager.setAutoMeasureEnabled(true);
                audioRecycler.setHasFixedSize(true);
                audioRecycler.setLayoutManager(manager);
                audioRecycler.setAdapter(audioAdapter);
            } else {
                audioAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from initContent and after the class or user picker returns (request codes 2 and 5).
     */
    public void refreshTargets() {
        // Type 0 lists only the checked classes, while other types list every chosen user. Names
        // are joined with "·" and the last separator is cut, e.g. "A·B·" becomes "A·B". With
        // no list the label is left unchanged; a list with nothing checked empties it.
        if (publishType == 0) {
            if (publishModel.getmClasses() == null || publishModel.getmClasses().size() == 0) {
                return;
            } else {
                StringBuffer classes = new StringBuffer();
                for (int j = 0; j < publishModel.getmClasses().size(); ++j) {
                    if (publishModel.getmClasses().get(j).isChecked()) {
                        classes.append(publishModel.getmClasses().get(j).getName()).append("·");
                    }
                }
                targetClassesText.setText(classes.length() == 0 ? "" : classes.toString().substring(0, classes.toString().length() - 1));
            }
        } else {
            if (targetUsers == null || targetUsers.size() == 0) {
                return;
            } else {
                StringBuffer classes = new StringBuffer();
                for (int j = 0; j < targetUsers.size(); ++j) {
                    classes.append(targetUsers.get(j).getName()).append("·");
                }
                targetClassesText.setText(classes.toString().substring(0, classes.toString().length() - 1));
            }
        }
    }

    private void openImagePicker() {
        // Request code 3. The limit is the free slots, e.g. 4 images allow 5 more; the
        // select-image row calls this even at nine images, which passes 0.
        PhotoPickerActivity_.intent(JiaXiaoPublishActivity.this).extra("MAX_COUNT", 9 - publishModel.getmImgFileUrls().size()).startForResult(3);
    }

    @Override
    public void onClick(View v) {
        // Each picker returns on its own request code, read back in onActivityResult: 1 vote, 2
        // classes, 3 images, 4 audio, 5 users.
        switch (v.getId()) {
            case R.id.jiaxiao_publish_target_select_img:
                //选择图片
                openImagePicker();
                break;
            // The current vote is passed in so the vote screen starts from it; the result comes
            // back under code 1.
            case R.id.jiaxiao_publish_target_select_vote:
                //选择投票
                VoteActivity_.intent(JiaXiaoPublishActivity.this).extra("entity", publishModel.getmVote()).startForResult(1);
                break;
            // The whole audio list is passed and returns complete under code 4, where it replaces
            // the draft's clips.
            case R.id.jiaxiao_publish_target_select_audio:
                //选择录音
                RecordAudiosActivity_.intent(JiaXiaoPublishActivity.this).extra("entity", (Serializable) publishModel.getmAudioFileUrls()).startForResult(4);
                break;
            case R.id.jiaxiao_publish_vote_delete:
                //删除投票
                confirmDeleteVote();
                break;
            case R.id.jiaxiao_publish_target_layout:
                //选择发布对象
                if (publishType == 0) {
                    // The class list goes out for checking and returns under code 2, replacing the
                    // draft's list.
                    JiaXiaoChooseTargetActivity_.intentBuilder(JiaXiaoPublishActivity.this).extra("entity", (Serializable) publishModel.getmClasses()).startForResult(2);
                } else {
                    // In-school notices pick users instead; the list returns under code 5 into
                    // targetUsers.
                    XiaoNeiUserActivity_.intent(JiaXiaoPublishActivity.this).extra("teacherList", (Serializable) targetUsers).startForResult(5);
                }
                break;
            case R.id.topbar_right_icon:
                //发布
                publish();
                break;
            default:
                break;
        }
    }

    /**
     * 确认删除投票
     */
    private void confirmDeleteVote() {
        // The dialog is built once and only shown again on later calls.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog.create(JiaXiaoPublishActivity.this);
            confirmDialog.setTitle("确认删除?");
            confirmDialog.setNegativeButton("取消");
            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Emptying the options and max count makes refreshVotes hide the block and
                    // buildVoteJson send an empty vote object.
                    publishModel.getmVote().getmVoteContents().clear();
                    publishModel.getmVote().setmMaxCount(0);

                    refreshVotes();
                }
            }).build();
        }
        confirmDialog.show();
    }

    private void publish() {
        // Content is trimmed and stored before validation, so whitespace-only text counts as
        // empty.
        publishModel.setContent(contentEdit.getText().toString().trim());

        if (validateInput()) {
            // Without images, audio or existing attachments the upload stage is skipped and the
            // notice is posted directly.
            if (hasAttachments()) {
                uploadFiles();
            } else {
                commitNotice();
            }
        }
    }

    /**
     * buildUploadList must run while qiniuFiles still holds the previous attempt, since
     * findUploadedFile reads it; only then is the field replaced with the new list.
     */
    private void uploadFiles() {
        //构建上传列表
        qiniuFiles = buildUploadList();
        // Shows a message and stops when no upload entries were built.
        if (qiniuFiles == null || qiniuFiles.size() == 0) {
            showMessage(audioRecycler, "暂未获取到资源");
            return;
        }
        //加入重试机制
        for (int i = 0; i < qiniuFiles.size(); i++) {
            // Any entry not marked successful, including ones copied from a failed attempt, is
            // marked not uploaded; successful ones keep their state.
            if (!qiniuFiles.get(i).isSuccessed()) {
                qiniuFiles.get(i).setIsuploaded(false);
            }
        }

        // The loading view stays up until a failure path here or commitNotice's onAfter hides it.
        showLoading("", "请稍等...");
        Logger.info("start push file 2 qiniu");
        Utils.uploadFiles(qiniuFiles, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> newList) {
                // Only a fully successful batch continues; otherwise qiniuFiles keeps the list, so
                // the next publish tap reuses the finished uploads.
                if (Utils.allUploadSucceeded(newList)) {
                    Logger.info("start commit 2 own server");
                    postAttachments(qiniuFiles);
                } else {
                    hideLoading();
                    Logger.info("图片上传失败了");
                    showMessage(audioRecycler, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * 通知服务器保存附件信息
     *
     * @param attachments 待处理的附件
     */
    private void postAttachments(final List<QiNiuFileModel> attachments) {
        logFiles(attachments);
        // When every entry is already on the server there is nothing to register and the notice is
        // posted at once, e.g. an edit whose images all have type 1.
        if (allFilesFromServer()) {
            commitNotice();
            return;
        }
        // One request per entry with from 0, all sent without waiting for each other. sort is the
        // 1-based position in the whole list, which puts images first, then audio, then
        // attachments; the second image gets sort 2.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getFrom() == 0) {
                final int index = i;

                // attachment carries the upload URL and filename the local path; the hash is the
                // same one later sent in the notice body.
                OkHttpRequest.Builder builder = ApiRequest.builder(JiaXiaoPublishActivity.this, "13/", "attachment/add")
                        .with(JiaXiaoPublishActivity.this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", attachments.get(i).getUrl())
                        .addParams("filename", attachments.get(i).getPath())
                        .addParams("filekind", Utils.getUploadTypeCode(attachments.get(i).getType()))
                        .addParams("filesize", Utils.getFileSize(attachments.get(i)))
                        .addParams("filetype", attachments.get(i).getFileHZ())
                        .addParams("sort", String.valueOf(i + 1)).addParams("hash", getResHash());
                // Only audio entries carry playtime, copied from the clip length in
                // buildUploadList.
                if (attachments.get(i).getType() == Utils.TYPE.AUDIO) {
                    builder.addParams("playtime", "" + attachments.get(i).getPlaytime());
                }
                builder.addParams("modules_type", getModuleType()).build().execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // A failure marks the entry unconnected, so allFilesConnected cannot pass
                        // for this batch and the notice is not posted; the user has to publish
                        // again.
                        attachments.get(index).setHasConnected(false);
                        showMessage(audioRecycler, error.getMsg());
                        JiaXiaoPublishActivity.this.hideLoading();
                    }

                    public void handleSuccess(ws_ret ws_ret) {
                        // Each success marks its own entry; only the callback that finds every
                        // from-0 entry marked goes on to post the notice.
                        attachments.get(index).setHasConnected(true);
                        //通知服务器成功之后提交
                        if (allFilesConnected(attachments)) {
                            commitNotice();
                        }
                    }
                });
            }
        }
    }

    /**
     * 是否都是已经上传过的附件
     *
     * @return 是否都是已经上传过的
     */
    private boolean allFilesFromServer() {
        // Counts entries with from 1 in qiniuFiles, the same list postAttachments receives. E.g. 3
        // entries all from 1 gives true; 3 entries with one from 0 gives false.
        int count = 0;
        boolean allFromServer = false;
        for (int i = 0; i < qiniuFiles.size(); ++i) {
            if (qiniuFiles.get(i).getFrom() == 1) {
                count++;
            }
        }
        if (count == qiniuFiles.size()) {
            allFromServer = true;
        }
        return allFromServer;
    }

    /**
     * Entries with from 1 are ignored; the result is true only once every from-0 entry has been
     * confirmed by the server.
     */
    private boolean allFilesConnected(List<QiNiuFileModel> attachments) {
        synchronized (JiaXiaoPublishActivity.class) {
            boolean allConnected = true;
            for (int i = 0; i < attachments.size(); i++) {
                if ((!attachments.get(i).isHasConnected() && attachments.get(i).getFrom() == 0)) {
                    allConnected = false;
                    break;
                }
            }
            return allConnected;
        }
    }

    /**
     * Module type sent with every attachment: "4" for announcements, "6" for in-school notices.
     */
    private String getModuleType() {
        return publishType == 0 ? "4" : "6";
    }

    /**
     * 获取资源hash，没有时生成一个
     *
     * @return 资源hash
     */
    private String getResHash() {
        // The hash is made once per draft and stored in it, so the attachment registrations and
        // the notice body carry the same value, also across retries.
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }
        return publishModel.getRes_hash();
    }

    /**
     * 构建资源列表
     *
     * @return 资源列表
     */
    private List<QiNiuFileModel> buildUploadList() {
        // Entries are listed as images, then audio, then existing attachments; this order fixes
        // the sort numbers and the order of URLs in resources.
        List<QiNiuFileModel> files = new ArrayList<>();
        //构建图片列表
        if (publishModel.getmImgFileUrls() != null && publishModel.getmImgFileUrls().size() > 0) {
            for (int i = 0; i < publishModel.getmImgFileUrls().size(); i++) {
                JiaXiaoPublishModel.ImgEntity localFile = publishModel.getmImgFileUrls().get(i);

                QiNiuFileModel file = new QiNiuFileModel();
                file.setPath(localFile.getPath());

                // An entry with the same path from the previous attempt supplies its upload state
                // and URL, so a retry keeps the same upload path.
                QiNiuFileModel child = findUploadedFile(localFile.getPath());

                if (child == null) {
                    // Type 1 images are already remote, counting as uploaded with from 1; local
                    // images get a new upload path from Utils.buildUploadPath and from 0.
                    file.setIsuploaded(localFile.getType() == 1);
                    file.setSuccessed(localFile.getType() == 1);
                    file.setFileHZ("jpg");
                    if (localFile.getType() > 0) {
                        file.setUrl(localFile.getUrl());
                        file.setFrom(1);
                    } else {
                        file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.IMG));
                        file.setFrom(0);
                    }
                    file.setType(Utils.TYPE.IMG);
                    file.setFileSize(localFile.getSize());
                } else {
                    file.setIsuploaded(child.isuploaded());
                    file.setSuccessed(child.isSuccessed());
                    file.setFileHZ(child.getFileHZ());
                    file.setUrl(child.getUrl());
                    file.setFrom(child.getFrom());
                    file.setType(Utils.TYPE.IMG);
                    file.setFileSize(localFile.getSize());
                }
                files.add(file);
            }
        }
        //构建音频列表
        if (publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls().size() > 0) {
            for (int i = 0; i < publishModel.getmAudioFileUrls().size(); i++) {
                JiaXiaoPublishModel.AudioEntity localFile = publishModel.getmAudioFileUrls().get(i);

                QiNiuFileModel file = new QiNiuFileModel();
                file.setPath(localFile.getPath());

                QiNiuFileModel child = findUploadedFile(localFile.getPath());

                // Same rule as images, plus playtime from the clip length and the mp3 extension.
                if (child == null) {
                    file.setPlaytime(localFile.getLength());
                    file.setIsuploaded(localFile.getType() == 1);
                    file.setSuccessed(localFile.getType() == 1);
                    if (localFile.getType() > 0) {
                        file.setUrl(localFile.getUrl());
                        file.setFrom(1);
                    } else {
                        file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.AUDIO));
                        file.setFrom(0);
                    }
                    file.setFileHZ("mp3");
                    file.setType(Utils.TYPE.AUDIO);
                    file.setFileSize(localFile.getSize());
                } else {
                    // For a reused clip the final URL, origin, type and size all come from the
                    // previous entry, replacing the values set just above.
                    file.setPlaytime(child.getPlaytime());
                    file.setIsuploaded(child.isuploaded());
                    file.setSuccessed(child.isSuccessed());
                    if (localFile.getType() > 0) {
                        file.setUrl(localFile.getUrl());
                        file.setFrom(1);
                    } else {
                        file.setUrl(Utils.buildUploadPath(this, Utils.TYPE.AUDIO));
                        file.setFrom(0);
                    }
                    file.setUrl(child.getUrl());
                    file.setFrom(child.getFrom());
                    file.setFileHZ(child.getFileHZ());
                    file.setType(child.getType());
                    file.setFileSize(child.getFileSize());
                }
                files.add(file);
            }
        }
        //构建附件列表
        if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
            // Attachments of an edited notice are already stored: marked uploaded with from 1, so
            // they are neither uploaded nor registered again, only listed in resources.
            for (int i = 0; i < publishModel.getAttachment().size(); i++) {
                JiaXiaoDetailsModel.AttachmentEntity localFile = publishModel.getAttachment().get(i);

                QiNiuFileModel file = new QiNiuFileModel();
                file.setPath(localFile.getAddress());
                file.setIsuploaded(true);
                file.setSuccessed(true);
                file.setUrl(localFile.getAddress());
                file.setFileHZ(localFile.getFtype());
                file.setType(Utils.TYPE.OTHER);
                file.setFileSize(localFile.getFsize());
                file.setFrom(1);

                files.add(file);
            }
        }
        return files;
    }


    /**
     * 查找重试列表中是否存在
     *
     * @param path 文件路径
     * @return 已存在的文件，没有则为null
     */
    private QiNiuFileModel findUploadedFile(String path) {
        // Null when there was no earlier attempt; otherwise the first earlier entry whose path
        // equals the given one.
        if (qiniuFiles == null || qiniuFiles.size() == 0) {
            return null;
        }
        for (int i = 0; i < qiniuFiles.size(); i++) {
            if (qiniuFiles.get(i).getPath().equals(path)) {
                return qiniuFiles.get(i);
            }
        }
        return null;
    }

    /**
     * 记录资源列表日志
     *
     * @param qiNiuFiles 资源列表
     */
    private void logFiles(List<QiNiuFileModel> qiNiuFiles) {
        // Writes every entry's toString into one log line before registration starts.
        StringBuffer buffer = new StringBuffer();
        for(QiNiuFileModel file : qiNiuFiles) {
            buffer.append(file.toString());
        }
        Logger.info(buffer.toString());
    }

    private void commitNotice() {
        showLoading("提交中");
        OkHttpRequest.Builder builder;
        // Id 0 means a new notice and uses an add endpoint; otherwise the edit endpoint with the
        // id, under noticep_id or noticet_id depending on the type.
        if (publishModel.getId() == 0) {
            //新通知
            if (publishType == 0) {
                //家校公告
                builder = ApiRequest.builder(JiaXiaoPublishActivity.this, "15/", "noticep/add");
            } else {
                builder = ApiRequest.builder(JiaXiaoPublishActivity.this, "12/", "noticet/add");
            }
        } else {
            //编辑
            if (publishType == 0) {
                //家校公告
                builder = ApiRequest.builder(JiaXiaoPublishActivity.this, "15/", "noticep/edit");
                builder.addParams("noticep_id", "" + publishModel.getId());
            } else {
                builder = ApiRequest.builder(JiaXiaoPublishActivity.this, "12/", "noticet/edit");
                builder.addParams("noticet_id", "" + publishModel.getId());
            }
        }

        String data = buildPostData();
        // The whole notice travels as one JSON string in the data parameter.
        builder.addHeader("k12av", "1.1").with(JiaXiaoPublishActivity.this).addParams("data", data).build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onAfter() {
                        // Runs after success and failure alike, so the loading view always closes
                        // here.
                        super.onAfter();
                        JiaXiaoPublishActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(audioRecycler, error.getMsg());
                    }

                    public void handleSuccess(ws_ret ws_ret) {
                        showMessage(audioRecycler, "提交成功");
                        // Edits post an extra event, 105 or 106, before the list event, 100 or
                        // 101; the screen then closes.
                        if (publishType == 0) {
                            if (publishModel.getId() > 0) {
                                EventBus.getDefault().post(new EventMessage(105, null));
                            }
                            EventBus.getDefault().post(new EventMessage(100, null));
                        } else {
                            if (publishModel.getId() > 0) {
                                EventBus.getDefault().post(new EventMessage(106, null));
                            }
                            EventBus.getDefault().post(new EventMessage(101, null));
                        }
                        finish();
                    }
                });
    }

    /**
     * 构建post数据
     *
     * @return 数据
     */
    private String buildPostData() {
        // The parts are built separately and joined by hand. Content goes through Gson, so quotes
        // and line breaks in the text are escaped inside a JSON string. The result reads like
        // {"object": {...}, "content": "...","vote":{...},"set_comment": 1,"resources":
        // [...],"resource_hash": "..."}.
        String object = buildObjectJson();
        String content = gson.toJson(contentEdit.getText().toString().trim());
        String vote = buildVoteJson();
        String hash = getResHash();
        String resources = buildResourcesJson();

        String data;
        if (publishType == 0) {
            // class_type is read from the first class entry, which exists because validateInput
            // needs at least one checked class.
            data = "{\"class_type\": " + publishModel.getmClasses().get(0).getXingzheng_type() + ",\"object\": " + object + ", \"content\": " + content + "," + vote + ",\"set_comment\": 1," +
                    "\"resources\": " + resources + ",\"resource_hash\": \"" + hash + "\"}";
        } else {
            data = "{\"object\": " + object + ", \"content\": " + content + "," + vote + ",\"set_comment\": 1," +
                    "\"resources\": " + resources + ",\"resource_hash\": \"" + hash + "\"}";
        }
        // After logging, any raw carriage return or line feed left in the assembled text is turned
        // into its two-character escape.
        Logger.debug(data);
        //处理换行符
        String text = data.replace("\r", "\\r");
        text = text.replace("\n", "\\n");
        return text;
    }

    /**
     * 构建资源列表json
     *
     * @return json
     */
    private String buildResourcesJson() {
        String result;
        // With no upload entries resources is "[]"; otherwise the URLs are quoted and
        // comma-joined, e.g. URLs a and b give ["a","b"]; the trailing comma is cut before "]".
        if (qiniuFiles == null || qiniuFiles.size() == 0) {
            result = "[]";
        } else {
            StringBuffer resources = new StringBuffer("[");
            for (int i = 0; i < qiniuFiles.size(); i++) {
                resources.append("\"").append(qiniuFiles.get(i).getUrl()).append("\"").append(",");
            }
            result = resources.toString().substring(0, resources.length() - 1) + "]";
        }
        return result;
    }

    /**
     * 构建投票信息
     *
     * @return 投票json信息
     */
    private String buildVoteJson() {
        // With no options the body gets "vote":{}. Max count 1 gives type 0 with max_num 0; any
        // other count gives type 1 with max_num equal to it. E.g. options a, b, c and max 2 give
        // "vote":{"type":1,"max_num":2,"option":["a","b","c"]}.
        if (publishModel.getmVote() == null || publishModel.getmVote().getmVoteContents() == null || publishModel.getmVote().getmVoteContents().size() == 0) {
            return "\"vote\":{}";
        } else {
            //单选传0，多选传1
            int type = publishModel.getmVote().getmMaxCount() == 1 ? 0 : 1;

            String vote = "\"vote\":{\"type\":" + type + ",\"max_num\":" + (type > 0 ? publishModel.getmVote().getmMaxCount() : 0) + ",\"option\":";
            //选项
            StringBuffer contents = new StringBuffer();
            contents.append("[");
            for (int j = 0; j < publishModel.getmVote().getmVoteContents().size(); ++j) {
                contents.append(gson.toJson(publishModel.getmVote().getmVoteContents().get(j).getContent())).append(",");
            }
            String json = contents.toString().substring(0, contents.length() - 1) + "]";
            String result = vote + json + "}";
            Logger.info(result);
            return result;
        }
    }

    /**
     * 构建列表信息
     *
     * @return 要发送给后台的列表数据
     */
    private String buildObjectJson() {
        // Checked entries of type 1 go to class, others to grade, each as a comma-joined id
        // string. E.g. classes 3 and 5 plus grade 2 give {"class":"3,5","grade":"2"}; an empty
        // group becomes "".
        if (publishType == 0) {
            StringBuffer clazz = new StringBuffer();
            StringBuffer grade = new StringBuffer();
            for (int j = 0; j < publishModel.getmClasses().size(); ++j) {
                if (publishModel.getmClasses().get(j).isChecked()) {
                    if (publishModel.getmClasses().get(j).getType() == 1) {
                        clazz.append(publishModel.getmClasses().get(j).getId()).append(",");
                    } else {
                        grade.append(publishModel.getmClasses().get(j).getId()).append(",");
                    }
                }
            }
            String object = "{\"class\":" + (TextUtils.isEmpty(clazz) ? "\"\"" : "\"" + clazz.toString().substring(0, clazz.length() - 1) + "\"") + ",\"grade\":" + (TextUtils.isEmpty(grade) ? "\"\"" : "\"" + grade.toString().substring(0, grade.length() - 1) + "\"") + "}";

            Logger.debug(object);
            return object;
        } else {
            // In-school notices send a single quoted string of each user's getTeacher_id joined by
            // commas, e.g. "7,9". It needs at least one user, which validateInput ensures.
            StringBuffer teachers = new StringBuffer("\"");
            for (int j = 0; j < targetUsers.size(); ++j) {
                teachers.append(targetUsers.get(j).getTeacher_id()).append(",");
            }
            return teachers.toString().substring(0, teachers.length() - 1) + "\"";
        }
    }

    private boolean hasAttachments() {
        // True when any of the image, audio or existing-attachment lists has an entry.
        boolean hasAttachments = (publishModel.getmImgFileUrls() != null && publishModel.getmImgFileUrls().size() > 0)
                || (publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls().size() > 0)
                || (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0);
        return hasAttachments;
    }

    /**
     * 校验输入合法性
     */
    private boolean validateInput() {
        // Shows a type-specific message and returns false on the first missing input: empty
        // content, then no recipients.
        boolean result = false;
        if (TextUtils.isEmpty(publishModel.getContent())) {
            showMessage(audioRecycler, publishType == 0 ? "请填写公告内容" : "请输入通知内容");
            return result;
        }
        //检查通知目标
        if (publishType == 0) {
            //班级
            // The loop returns as soon as one class is checked; with no list (nothing chosen yet)
            // or none checked the notice is refused.
            if (publishModel.getmClasses() != null) {
                for (int i = 0; i < publishModel.getmClasses().size(); ++i) {
                    if (publishModel.getmClasses().get(i).isChecked()) {
                        return true;
                    }
                }
            }
            showMessage(audioRecycler, "请选择发布对象");
            return result;
        } else {
            //人
            if (targetUsers == null || targetUsers.size() == 0) {
                showMessage(audioRecycler, "请选择发布对象");
                return result;
            }
        }
        result = true;
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; only RESULT_OK is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //投票
                    JiaXiaoPublishModel.VoteEntity entity = (JiaXiaoPublishModel.VoteEntity) data.getSerializableExtra("entity");
                    // The returned vote is copied into the draft's existing option list, which the
                    // vote adapter reads.
                    publishModel.getmVote().getmVoteContents().clear();
                    publishModel.getmVote().getmVoteContents().addAll(entity.getmVoteContents());
                    publishModel.getmVote().setmMaxCount(entity.getmMaxCount());
                    refreshVotes();
                    break;
                case 2:
                    //发布目标
                    publishModel.setmClasses((List<JiaXiaoPublishModel.PublishTargetModel>) data.getSerializableExtra("entity"));
                    refreshTargets();
                    break;
                case 3:
                    //图片
                    if (data != null) {
                        // Each picked photo is appended as a local image of type 0 carrying only
                        // its path, so buildUploadList gives it a new upload path.
                        ArrayList<String> selectedImages = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        for (int i = 0; i < selectedImages.size(); ++i) {
                            JiaXiaoPublishModel.ImgEntity entity1 = new JiaXiaoPublishModel.ImgEntity(null, null, selectedImages.get(i), 0);
                            publishModel.getmImgFileUrls().add(entity1);
                        }
                        refreshImgs();
                    }
                    break;
                case 4:
                    if (data != null) {
                        // The returned list is the complete set of clips, so the draft's list is
                        // cleared and refilled instead of appended to.
                        List<JiaXiaoPublishModel.AudioEntity> audios = (List<JiaXiaoPublishModel.AudioEntity>) data.getSerializableExtra("entity");
                        publishModel.getmAudioFileUrls().clear();
                        publishModel.getmAudioFileUrls().addAll(audios);
                        refreshAudios();
                    }
                    break;
                case 5:
                    if (data != null) {
                        // The returned list replaces targetUsers wholesale.
                        targetUsers = (List<XiaoNeiTargetModel>) data.getSerializableExtra("teacherList");
                        refreshTargets();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player singleton so a clip started here does not keep playing after the
        // screen closes.
        AudioPlayer.getInstance().stop();
    }
}

package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.fragment.UnreadGridFragment;
import cn.alvarel.alvarel2bv3.fragment.UnreadListFragment;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.service.DownLoaderService;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ComnmentLayout;
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Detail of a 家校公告 (extra "id", the noticep id): the notice with its attachments (pictures open
 * in PhotoPagerActivity, previewable files in the viewer, others are downloaded by
 * DownLoaderService), who has not read it (UnreadListFragment by class, or UnreadGridFragment for a
 * single class, over the screen) and its comments, with a bar to add one.
 */
@EActivity(R.layout.activity_jia_xiao_details)
public class JiaXiaoDetailsActivity extends BaseActivity {

    @ViewById(R.id.jiaxiao_details_buttom_commit)
    TextView commitText;
    @ViewById(R.id.jiaxiao_details_buttom)
    ComnmentLayout commentLayout;
    @ViewById(R.id.jiaxiao_details_buttom_et)
    EditText commentEdit;
    @ViewById(R.id.jiaxiao_details_recyclerview)
    LoadMoreRecyclerView recyclerView;

    private int noticeId;
    private JiaXiaoDetailsModel detailsModel;
    private BaseAdapter adapter;
    /** Holds the unread fragments over the screen; made on the first use. */
    private FrameLayout unreadContainer;

    @AfterViews
    void initViews() {
        noticeId = getIntent().getIntExtra("id", 0);
        setTitleText("家校公告");
        commitText.setText("发送");
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitComment();
            }
        });
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int position) {
                return position == 0 ? R.layout.item_notice_head : R.layout.item_notice_comment;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    bindNoticeHead(JiaXiaoDetailsActivity.this, holder.itemView, detailsModel);
                    bindUnread(holder.itemView);
                } else {
                    bindComment(holder, detailsModel.getComment().get(position - 1));
                }
            }

            @Override
            public int getItemCount() {
                if (detailsModel == null) {
                    return 0;
                }
                return 1 + (detailsModel.getComment() == null ? 0 : detailsModel.getComment().size());
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The unread view closes with its last fragment.
                if (getFragmentManager().getBackStackEntryCount() == 0 && unreadContainer != null) {
                    unreadContainer.setVisibility(View.GONE);
                    setTitleText("家校公告");
                }
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        showLoading();
        ApiRequest.request(this, "15/", "noticep/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("noticep_id", String.valueOf(noticeId))
                .build()
                .execute(new NormalCallBack<BaseModel<JiaXiaoDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoDetailsModel> data) {
                        detailsModel = data.getData();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(recyclerView, "公告不存在");
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    private void commitComment() {
        final String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage(commentEdit, "请输入评论内容");
            return;
        }
        showLoading("提交中");
        ApiRequest.request(this, "15/", "noticep/comment_add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("noticep_id", String.valueOf(noticeId))
                .addParams("content", content)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        commented();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        commented();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        showMessage(commentEdit, error.getMsg());
                    }

                    private void commented() {
                        commentEdit.setText("");
                        showMessage(commentEdit, "评论成功");
                        loadData();
                    }
                });
    }

    /** The unread line of the head: how many students have not read it; a tap shows who. */
    private void bindUnread(View head) {
        TextView unreadText = (TextView) head.findViewById(R.id.notice_head_unread);
        final List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> classes =
                detailsModel.getUnread() == null ? null : detailsModel.getUnread().getClass_list();
        int count = 0;
        if (classes != null) {
            for (JiaXiaoDetailsModel.UnreadEntity.ClassListEntity entity : classes) {
                count += entity.getList() == null ? 0 : entity.getList().size();
            }
        }
        unreadText.setVisibility(View.VISIBLE);
        if (count == 0) {
            unreadText.setText("全部已读");
            unreadText.setOnClickListener(null);
        } else {
            unreadText.setText(String.format(getString(R.string.feed_unread_count), count));
            unreadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnread(classes);
                }
            });
        }
    }

    /**
     * Shows the students who have not read the notice over the screen, below the top bar: by
     * class, or the one class's grid directly. Back closes it.
     */
    private void showUnread(List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> classes) {
        if (unreadContainer == null) {
            unreadContainer = new FrameLayout(this);
            unreadContainer.setId(R.id.jiaxiao_details_unread_container);
            unreadContainer.setBackgroundColor(getResources().getColor(R.color.white));
            unreadContainer.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View topBar = findViewById(R.id.topbar);
            if (topBar != null) {
                params.topMargin = topBar.getBottom();
            }
            ((ViewGroup) findViewById(android.R.id.content)).addView(unreadContainer, params);
        }
        unreadContainer.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // Moving (layered) classes have no seat numbers, so the grid hides them.
        args.putBoolean("is_take", detailsModel.getClass_type() == 1);
        Fragment fragment;
        if (classes.size() == 1) {
            List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity> students = classes.get(0).getList();
            args.putSerializable("array", (Serializable) students);
            fragment = UnreadGridFragment.newInstance(args);
        } else {
            args.putSerializable("array", (Serializable) classes);
            fragment = UnreadListFragment.newInstance(args);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.jiaxiao_details_unread_container, fragment)
                .addToBackStack(null)
                .commit();
        setTitleText("未读名单");
    }

    /** The top bar's back closes the unread view first. */
    @Override
    public void backClick(View view) {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.backClick(view);
        }
    }

    private void bindComment(BaseViewHolder holder, JiaXiaoDetailsModel.CommentEntity comment) {
        SimpleDraweeView avatar = holder.getView(R.id.notice_comment_avatar);
        TextView name = holder.getView(R.id.notice_comment_name);
        TextView time = holder.getView(R.id.notice_comment_time);
        TextView content = holder.getView(R.id.notice_comment_content);
        Utils.setAvatarWithSize(this, comment.getName(), comment.getSex() + "", avatar, comment.getAvatar(), 14);
        name.setText(comment.getName());
        time.setText(Utils.formatRelativeTime(comment.getCreate()));
        content.setText(comment.getContent());
    }

    /**
     * Fills a notice head (item_notice_head): publisher, time, text, targets and one row per
     * attachment; the unread line stays hidden. Also used by XiaoNeiDetailsActivity.
     */
    static void bindNoticeHead(final Activity activity, View head, JiaXiaoDetailsModel model) {
        SimpleDraweeView avatar = (SimpleDraweeView) head.findViewById(R.id.notice_head_avatar);
        TextView name = (TextView) head.findViewById(R.id.notice_head_name);
        TextView time = (TextView) head.findViewById(R.id.notice_head_time);
        TextView content = (TextView) head.findViewById(R.id.notice_head_content);
        TextView object = (TextView) head.findViewById(R.id.notice_head_object);
        LinearLayout attachmentsLayout = (LinearLayout) head.findViewById(R.id.notice_head_attachments);
        head.findViewById(R.id.notice_head_unread).setVisibility(View.GONE);
        Utils.setAvatarWithSize(activity, model.getTeacher_name(), model.getSex() + "", avatar, model.getAvatar(), 14);
        name.setText(model.getTeacher_name());
        time.setText(Utils.formatRelativeTime(model.getCreate()));
        content.setText(HttpUtils.getAllContent(model.getContent()));
        object.setText(model.getObject());
        attachmentsLayout.removeAllViews();
        final List<JiaXiaoDetailsModel.AttachmentEntity> attachments = model.getAttachment();
        if (attachments == null) {
            return;
        }
        // The pictures open together in the pager, starting at the tapped one.
        final ArrayList<String> pictures = new ArrayList<>();
        for (JiaXiaoDetailsModel.AttachmentEntity attachment : attachments) {
            if (isPicture(attachment.getFtype())) {
                pictures.add(Utils.getImageUrl(activity, attachment.getAddress()));
            }
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final JiaXiaoDetailsModel.AttachmentEntity attachment : attachments) {
            View row = inflater.inflate(R.layout.item_notice_attachment, attachmentsLayout, false);
            ImageView icon = (ImageView) row.findViewById(R.id.notice_attachment_icon);
            TextView fileName = (TextView) row.findViewById(R.id.notice_attachment_name);
            TextView fileSize = (TextView) row.findViewById(R.id.notice_attachment_size);
            final boolean picture = isPicture(attachment.getFtype());
            icon.setImageResource(Utils.getFileIconRes(picture ? "pic" : attachment.getFtype()));
            fileName.setText(fileNameOf(attachment.getAddress()));
            fileSize.setText(attachment.getFsize());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picture) {
                        PhotoPagerActivity_.intentBuilder(activity)
                                .stringArrayListExtra("files", pictures)
                                .extra("position", pictures.indexOf(Utils.getImageUrl(activity, attachment.getAddress())))
                                .start();
                    } else {
                        openAttachment(activity, attachment);
                    }
                }
            });
            attachmentsLayout.addView(row);
        }
    }

    /** A previewable file opens in the viewer; any other is downloaded to the attachment folder. */
    private static void openAttachment(Activity activity, JiaXiaoDetailsModel.AttachmentEntity attachment) {
        String type = attachment.getFtype() == null ? "" : attachment.getFtype();
        String name = fileNameOf(attachment.getAddress());
        String url = Utils.getFileUrl(activity, attachment.getAddress());
        if (Utils.isSupportedPreviewType(type)) {
            Utils.openPreview(activity, type, name, attachment.getAddress(), url);
            return;
        }
        String dir = Utils.getAttachmentDir(activity);
        if (dir == null) {
            return;
        }
        Intent intent = new Intent(activity, DownLoaderService.class);
        intent.putExtra("DOWN_URL", url);
        intent.putExtra("DOWN_NAME", name);
        intent.putExtra("DOWN_PATH", dir);
        intent.putExtra("DOWN_FILE_NAME", name);
        intent.putExtra("file_type", type);
        activity.startService(intent);
    }

    private static boolean isPicture(String type) {
        if (type == null) {
            return false;
        }
        switch (type.toLowerCase()) {
            case "pic":
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                return true;
            default:
                return false;
        }
    }

    /** The last part of the storage address, e.g. "2017/05/a.pdf" gives "a.pdf". */
    private static String fileNameOf(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        return address.substring(address.lastIndexOf('/') + 1);
    }
}

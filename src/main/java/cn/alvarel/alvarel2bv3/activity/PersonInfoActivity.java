/*
 * Shows the signed-in user's profile and lets them change their avatar. After the views are bound,
 * it shows the cached avatar and fetches personal info, which bindInfo then displays. Tapping the
 * avatar row opens a one-photo picker. The chosen file is uploaded with Utils.uploadFiles, and its
 * URL is then saved to the server by commitAvatar. On success the fetched model and the cached
 * user info are updated, an EventBus message goes out, and the view is rebound. Tapping an
 * existing avatar opens a full-size preview instead.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PersonInfoModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.actitivy_person_info)
public class PersonInfoActivity extends BaseActivity {


    @ViewById(R.id.person_info_name)
    TextView nameView;

    @ViewById(R.id.person_info_kid)
    TextView kidView;

    @ViewById(R.id.person_info_phone)
    TextView phoneView;

    @ViewById(R.id.person_info_email)
    TextView emailView;

    @ViewById(R.id.person_info_job)
    TextView jobView;

    @ViewById(R.id.person_info_icon)
    SimpleDraweeView avatarView;

    @ViewById(R.id.person_info_icon_root)
    RelativeLayout avatarRootView;

    /**
     * Null until the first successful load; bindInfo, commitAvatar and previewAvatar read it.
     */
    private PersonInfoModel info;

    @AfterViews
    public void initViews() {
        setTitleText("个人信息");

        // Draws the avatar from cached user info at size 16 before any network result arrives.
        Utils.setAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(), Utils.getUserInfo(this).getDetails().getSex() + "", avatarView,
                Utils.getUserInfo(this).getDetails().getAvatar(), 16);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);

        // Posting queues the loading dialog and request to run after initViews returns, not
        // inline.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // GET request with the user id from cached user info and a fixed "k12av" header.
        ApiRequest.get(this, "/mockjsdata/", "school_public/personal_info").addHeader("k12av", "1.1").with(this)
                .addParams("user_id", String.valueOf(Utils.getUserInfo(this).getUser_id())).build()
                .execute(new NormalCallBack<BaseModel<PersonInfoModel>>() {

            @Override
            public void onSuccess(BaseModel<PersonInfoModel> res) {
                handleSuccess(res);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                // Failures only show the error message; the views keep their initial values.
                showMessage(nameView, error.getMsg());
            }

            public void handleSuccess(BaseModel<PersonInfoModel> res) {
                // Stores the result and fills the views; later avatar changes update this same
                // model.
                info = res.getData();
                bindInfo();
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                showMessage(nameView, error.getMsg());
            }
        });
    }

    /**
     * Called again after each avatar save, so listeners are reset and the fields redrawn from the
     * updated model.
     */
    private void bindInfo() {

        avatarRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAvatar();
            }
        });

        // setOnClickListener makes a view clickable, so clickability is set after it. With no
        // avatar the preview is disabled and taps reach the root, which opens the picker.
        if (TextUtils.isEmpty(info.getDetails().getAvatar())) {
            Utils.setAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(), Utils.getUserInfo(this).getDetails().getSex() + "", avatarView,
                    Utils.getUserInfo(this).getDetails().getAvatar(), 16);
            avatarView.setClickable(false);
        } else {
            avatarView.setImageURI(Uri.parse(Utils.getImageUrl(this, info.getDetails().getAvatar())));
            avatarView.setClickable(true);
        }
        nameView.setText(info.getDetails().getName());
        // Kid id, phone and email come from the cached user, not the fetched info; empty values
        // show the "暂无" placeholder.
        kidView.setText(String.valueOf(Utils.getUser(this).getKid()));
        phoneView.setText(TextUtils.isEmpty(Utils.getUser(this).getMobile()) ? "暂无" : Utils.getUser(this).getMobile());
        emailView.setText(TextUtils.isEmpty(Utils.getUser(this).getEmail()) ? "暂无" : Utils.getUser(this).getEmail());
        jobView.setText(TextUtils.isEmpty(info.getDetails().getGroup_name()) ? "暂无" : info.getDetails().getGroup_name());
    }

    private void openPhotoPicker() {
        // Picker limited to one photo; request code 100 is the one onActivityResult handles.
        PhotoPickerActivity_.intent(PersonInfoActivity.this).extra("MAX_COUNT", 1).startForResult(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 100 and non-null data lead to an upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        ArrayList<String> mSelectPath = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Only the first selected path is used; it is wrapped in an ImgEntity
                        // whose getPath is uploaded.
                        JiaXiaoPublishModel.ImgEntity ho = new JiaXiaoPublishModel.ImgEntity(null, null, mSelectPath.get(0), 0);
                        Logger.log(ho.toString() + "imgPath:" + ho.getPath());
                        uploadAvatar(ho.getPath());
                    }
                    break;
            }
        }
    }

    private void uploadAvatar(String fileHZ) {
        // The message is set before showLoading so the dialog shows it.
        setLoadingMessage("上传中...");
        // A single file record: fixed ".jpg" suffix, fixed size "100", the picked path, and a
        // target URL from buildUploadPath.
        QiNiuFileModel qiniu = new QiNiuFileModel();
        qiniu.setFileHZ(".jpg");
        qiniu.setPath(fileHZ);
        qiniu.setIsuploaded(false);
        qiniu.setSuccessed(false);
        qiniu.setFrom(0);
        qiniu.setType(Utils.TYPE.IMG);
        qiniu.setFileSize("100");
        qiniu.setUrl(Utils.buildUploadPath(PersonInfoActivity.this, Utils.TYPE.IMG));
        showLoading();
        List<QiNiuFileModel> files = new ArrayList<>();
        files.add(qiniu);
        Utils.uploadFiles(files, null, new Utils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> files) {
                // On success the loading dialog stays up until commitAvatar's onAfter hides it; on
                // failure it is hidden here.
                if (Utils.allUploadSucceeded(files)) {
                    Logger.log("start commit 2 own server");
                    commitAvatar(files);
                } else {
                    hideLoading();
                    showMessage(emailView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    private void commitAvatar(final List<QiNiuFileModel> files) {
        // POSTs the uploaded file's URL as the new avatar.
        ApiRequest.post(this, "/mockjsdata/", "school_public/save_avatar").addHeader("k12av", "1.1").addParams("avatar", files.get(0).getUrl()).with(this).build().execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> res) {
                handleSuccess(res);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(nameView, error.getMsg());
            }

            public void handleSuccess(BaseModel<Object> res) {
                // The new URL goes into both the fetched model and the cached UserInfo, which is
                // saved. Then event 100001 is posted on the default EventBus, and the view is
                // rebound.
                info.getDetails().setAvatar(files.get(0).getUrl());
                UserInfo userInfo = Utils.getUserInfo(PersonInfoActivity.this);
                userInfo.getDetails().setAvatar(files.get(0).getUrl());
                Utils.saveUserInfo(PersonInfoActivity.this, userInfo);
                EventBus.getDefault().post(new EventMessage(100001, null));
                showMessage(emailView, "修改头像成功");
                bindInfo();
            }
        });
    }

    private void previewAvatar() {
        // Always passes exactly one entry: the avatar, or the literal "error" when info has not
        // loaded.
        List<String> files = new ArrayList<>();
        if (info != null && info.getDetails() != null)
            files.add(info.getDetails().getAvatar());
        else
            files.add("error");
        PhotoPagerActivity_.intentBuilder(this).extra("files", (Serializable) files).extra("position", 0).start();
    }
}

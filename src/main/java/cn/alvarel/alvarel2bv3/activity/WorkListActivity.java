/*
 * Lists the homework of one class and course from the homework/list request into a RecyclerView
 * under a MultiStateView, switching between loading, content, empty and error. Tapping a row opens
 * its detail. A row's scan button stores that work, loads the class roster once if needed, then
 * takes a photo into a time-named file. On success that path is seeded into ImagePaths before
 * PicturePixActivity opens with the work and the roster. EventBus registration starts in initViews
 * and ends in onDestroy.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentNameModel;
import cn.alvarel.alvarel2bv3.response.WorkListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ImagePaths;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业: the homework of one class and course (teaching menu 314). A row opens its detail
 * (WorkDetailActivity, type 0); "拍照批改" photographs the score sheet and opens PicturePixActivity with
 * the class roster. Reloads when a scanned score sheet was submitted (event 2003).
 */
@EActivity(R.layout.activity_work_list)
public class WorkListActivity extends BaseActivity {

    @ViewById(R.id.work_list_mv)
    MultiStateView stateView;
    @ViewById(R.id.work_list_rv)
    RecyclerView recyclerView;

    /**
     * Request code that onActivityResult matches for the camera photo.
     */
    private static final int REQUEST_CAMERA = 22;

    private String classId;
    private String courseId;
    /**
     * Shared by the adapter and both click listeners, which read it by position, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<WorkListModel.ListEntity> works = new ArrayList<>();
    private BaseAdapter adapter;
    /** The class roster, loaded once for the score sheets. */
    private StudentNameModel roster;
    /** The homework whose score sheet is being photographed. */
    private WorkListModel.ListEntity scanningWork;
    /**
     * Passed to the camera as EXTRA_OUTPUT and later seeded into ImagePaths; replaced on each
     * capture.
     */
    private String capturePath;

    @AfterViews
    void initViews() {
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        setTitleText(getIntent().getStringExtra("title"));
        // Guards against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindErrorView(stateView);
        bindEmptyView(stateView);
        // LOADING is set only here; reloads from receiverEventBus go straight to loadData.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Both ids come from the intent extras and are sent as given; each request in this file
        // adds the k12av header.
        ApiRequest.get(this, "/mockjsdata/", "homework/list")
                .with(this)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<WorkListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WorkListModel> response) {
                        // Cleared before refilling so that a reload replaces the list; null data
                        // or a null list leaves it empty and shows EMPTY.
                        works.clear();
                        if (response.getData() != null && response.getData().getList() != null) {
                            works.addAll(response.getData().getList());
                        }
                        // setupAdapter runs in every branch except onFail, so the adapter exists
                        // once any non-failing answer arrives.
                        stateView.setViewState(works.isEmpty() ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
                        setupAdapter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // Only the state changes; the previous rows stay in works and in the
                        // adapter.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        works.clear();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        setupAdapter();
                    }
                });
    }

    private void setupAdapter() {
        // The adapter, its item listener and the layout manager are created once; later calls only
        // notify, because the adapter reads works directly.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_work_list;
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    WorkListModel.ListEntity work = works.get(position);
                    ((TextView) holder.getView(R.id.item_work_list_title)).setText(work.getTitle());
                    ((TextView) holder.getView(R.id.item_work_list_time)).setText(work.getTime());
                    ((TextView) holder.getView(R.id.item_work_list_content)).setText(work.getContent());
                    // A new listener is set on each bind, replacing the one left from the view's
                    // previous position.
                    holder.getView(R.id.item_work_list_scan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured at bind time; notifyDataSetChanged
                            // rebinds the rows and refreshes it.
                            startScan(works.get(position));
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return works.size();
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the detail with type 0 and the row's id, mode and title, plus this
                    // class id.
                    WorkListModel.ListEntity work = works.get(position);
                    WorkDetailActivity_.intentBuilder(WorkListActivity.this)
                            .extra("type", 0)
                            .extra("id", work.getId())
                            .extra("class_id", classId)
                            .extra("mode", work.getMode())
                            .extra("title", work.getTitle())
                            .start();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** The roster comes first, since PicturePixActivity matches the sheet's lines to it. */
    private void startScan(WorkListModel.ListEntity work) {
        // Stored first, because onActivityResult reads it after the camera returns.
        scanningWork = work;
        // Once loaded, the roster is reused for later scans of any homework in this class.
        if (roster != null) {
            capturePhoto();
            return;
        }
        showLoading();
        ApiRequest.buildSchoolRequest(this, "", "school/setting/get_class_students").with(this)
                .addHeader("k12av", "1.1").addParams("class_id", classId).build()
                .execute(new NormalCallBack<BaseModel<StudentNameModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentNameModel> response) {
                        hideLoading();
                        // Null data or an empty list counts as no students; roster stays null, so
                        // the next scan asks again.
                        if (response.getData() == null || response.getData().getList() == null
                                || response.getData().getList().isEmpty()) {
                            showMessage(recyclerView, "班级暂无学生");
                            return;
                        }
                        roster = response.getData();
                        capturePhoto();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        // The failure's own message is shown, and nothing is cached.
                        showMessage(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        hideLoading();
                        showMessage(recyclerView, "班级暂无学生");
                    }
                });
    }

    /** The same camera call as PicturePixActivity's, whose first photo this is. */
    private void capturePhoto() {
        // The file sits in the root of external storage and is named by the current time in
        // milliseconds.
        capturePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(capturePath);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a null scanningWork, opens nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && scanningWork != null) {
            // PicturePixActivity reads the photo from ImagePaths; a new sheet starts them empty.
            ImagePaths.photoPaths.clear();
            ImagePaths.outputPaths.clear();
            ImagePaths.recognizeResults.clear();
            // The new photo becomes the only entry, as the first page of the sheet.
            ImagePaths.photoPaths.add(capturePath);
            PicturePixActivity_.IntentBuilder builder = PicturePixActivity_.intentBuilder(this)
                    .extra("id", scanningWork.getId())
                    .extra("class_id", classId)
                    .extra("title", scanningWork.getTitle())
                    .extra("content", scanningWork.getContent())
                    .extra("time", scanningWork.getTime())
                    .extra("StudentName", roster);
            // total is passed only when it is positive; otherwise the extra is left out.
            if (scanningWork.getTotal() > 0) {
                builder.extra("total", scanningWork.getTotal());
            }
            builder.start();
        }
    }

    /** 2003: a scanned score sheet was submitted (WorkDetailActivity). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Other codes are ignored.
        if (message.getCode() == 2003) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, ending the registration made in initViews.
        EventBus.getDefault().unregister(this);
    }
}

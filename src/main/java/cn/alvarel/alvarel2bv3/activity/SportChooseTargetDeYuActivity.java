/*
 * Lets the user tick one or more publish targets (classes) and returns the whole list, with each
 * item's check flag, to the caller as the "entity" result extra. initView sets up the top bar,
 * then loadData reads the intent extras. A non-empty "entity" list passed in is reused as-is;
 * otherwise fetchTargets builds the list from a server request (type 2, keyed by course id) or
 * from the cached user info. Both paths fill the shared targets list and call setupAdapter, whose
 * click listener toggles flags on those same objects. The top-bar menu button triggers
 * submitSelection, which finishes only when at least one target is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_sport_choose_target_deyu)
public class SportChooseTargetDeYuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound before initView runs, and used as the anchor view for every showMessage call.
     */
    @ViewById(R.id.sport_publish_target)
    RecyclerView targetRecycler;
    /**
     * Read from the "type" extra, defaulting to 2. Value 2 selects the server path in
     * fetchTargets; any other value selects the user-info path.
     */
    private int publishType;
    /**
     * Read from the intent only when publishType is 2, so it stays 0 otherwise. It is sent as the
     * course_id request parameter.
     */
    private int courseId;
    /**
     * Both the list the adapter shows and the result returned. Check flags are toggled on these
     * objects in place, so the list sent back carries the user's choices.
     */
    private List<SportPublishTargetInnerModel> targets = new ArrayList<>();
    private NormalAdapter<SportPublishTargetInnerModel> adapter;
    private SportPublishTargetModel targetModel;
    /**
     * A previously returned selection handed back through the "entity" extra, so the screen can
     * reopen with earlier ticks kept.
     */
    private List<SportPublishTargetInnerModel> entities;

    /**
     * Runs once the content view is set and targetRecycler is bound. The top bar is configured
     * before any data is loaded.
     */
    @AfterViews
    public void initView() {
        initTopBar();
        loadData();
    }

    /**
     * Expects the launching intent to carry an extras bundle.
     */
    public void loadData() {
        publishType = getIntent().getExtras().getInt("type", 2);
        // The serialized list is cast unchecked and later used directly as targets, so earlier
        // objects and their check flags are shown again instead of being refetched.
        entities = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        if(publishType == 2) {
            // The default of 2 applies only when the "id" extra is missing.
            courseId = getIntent().getExtras().getInt("id", 2);
        }
        // An empty or missing list falls through to a fresh fetch.
        if (entities != null && entities.size() > 0) {
            targets = entities;
            setupAdapter();
        } else {
            fetchTargets();
        }
    }

    /**
     * Turns the shared top bar's menu text into the confirm button and routes its clicks to
     * onClick.
     */
    private void initTopBar() {
        setTitleText("选择对象");
        setMenuText("完成");
        getMenuView().setTextColor(getResources().getColor(R.color.red1));
        getMenuView().setClickable(true);
        getMenuView().setOnClickListener(this);
        getBackTextView().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        // all_topbar is looked up directly because it is not one of the injected views.
        RelativeLayout mRlAllTopBar = (RelativeLayout) findViewById(R.id.all_topbar);
        mRlAllTopBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Fills targets from the server when publishType is 2, otherwise from the logged-in user's
     * cached group details, then builds the list. On no data or failure it shows a message and
     * leaves the list without an adapter.
     */
    public void fetchTargets() {
        if (publishType == 2) {//调用接口
            showLoading();
            // The request is asynchronous; results arrive in the callbacks below, and onAfter
            // hides the spinner shown just above.
            ApiRequest.create(SportChooseTargetDeYuActivity.this, "15/", "school_public/renke_course_class_linkage")
                    .with(SportChooseTargetDeYuActivity.this)
                    .addHeader("k12av","1.1")
                    .addParams("course_id", courseId + "")
                    .build().execute(new NormalCallBack<BaseModel<SportPublishTargetModel>>() {
                @Override
                public void onSuccess(BaseModel<SportPublishTargetModel> res) {
                    handleTargets(res);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret result) {
                    showMessage(targetRecycler, result.getMsg());
                }

                // Rebuilds targets from the response. Regular class_list entries come first with
                // xingzhen_type 0, then layered_class_list entries with xingzhen_type 1, each
                // named by grade name followed by class name. For example, 2 regular classes and 1
                // layered class give a 3-item list in that order.
                public void handleTargets(BaseModel<SportPublishTargetModel> model) {
                    targetModel = model.getData();
                    // Clearing first keeps a repeated fetch from duplicating rows.
                    targets.clear();
                    List<SportPublishTargetInnerModel> classModels = new ArrayList<>();
                    List<SportPublishTargetInnerModel> classModels2 = new ArrayList<>();
                    for (int i = 0; i < model.getData().getClass_list().size(); i++) {
                        SportPublishTargetModel.ClassListEntity class_ = model.getData().getClass_list().get(i);
                        SportPublishTargetInnerModel model1 = new SportPublishTargetInnerModel();
                        model1.setXingzhen_type(0);
                        model1.setId(class_.getClass_id());
                        model1.setName(class_.getGrade_name() + class_.getClass_name());
                        classModels.add(model1);
                    }
                    for (int j = 0; j < model.getData().getLayered_class_list().size(); j++) {
                        SportPublishTargetModel.LayeredClassListEntity class_ = model.getData().getLayered_class_list().get(j);
                        SportPublishTargetInnerModel model1 = new SportPublishTargetInnerModel();
                        model1.setXingzhen_type(1);
                        model1.setId(class_.getClass_id());
                        model1.setName(class_.getGrade_name() + class_.getClass_name());
                        classModels2.add(model1);
                    }
                    targets.addAll(classModels);
                    targets.addAll(classModels2);
                    setupAdapter();
                }

                // The server reported no data, so the list stays without an adapter.
                @Override
                public void onNoData(ws_ret result) {
                    super.onNoData(result);
                    showMessage(targetRecycler, "暂无数据");
                }
            });
        } else {
            //自己获取
            List<UserInfo.DetailsEntity.GroupEntity> group = Utils.getUserInfo(SportChooseTargetDeYuActivity.this).getDetails().getGroup();
            // Local path: finds the group with id 106 in the cached user info and turns its detail
            // list into targets.
            try {
                for (int i = 0; i < group.size(); i++) {
                    if (group.get(i).getGroup_id() == 106) {
                        List classList = (List) group.get(i).getDetail();
                        // Wrapping the detail list in a JSONArray lets each class entry be read
                        // with optInt and optString, so a missing key yields a default instead of
                        // an exception.
                        JSONArray classArray = new JSONArray(classList);
                        if (classArray == null || classArray.length() == 0) {
                            showMessage(targetRecycler, "暂无发布对象");
                            return;
                        }
                        for (int j = 0; j < classArray.length(); j++) {
                            JSONObject classJO = (JSONObject) classArray.get(j);
                            // Each target takes its id from class_id and its label from grade_name
                            // followed by class_name, and starts unchecked.
                            SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                            model.setId(classJO.optInt("class_id"));
                            model.setName(classJO.optString("grade_name") + classJO.optString("class_name"));
                            model.setChecked(false);
                            targets.add(model);
                        }
                        setupAdapter();
                        // Returns after the first matching group, so any later group with the same
                        // id is ignored.
                        return;
                    }
                }
                // Reached only when no group has id 106.
                showMessage(targetRecycler, "暂无发布对象");
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(targetRecycler, "获取发布对象失败");
            }

        }
    }

    /**
     * Creates a new adapter over targets on each call and attaches it. Each row shows a checked or
     * unchecked box from its item's flag.
     */
    private void setupAdapter() {
        adapter = new NormalAdapter<SportPublishTargetInnerModel>(targets, R.layout.item_choose_target) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ImageView checkIv = holder.getView(R.id.item_target_check);
                TextView titleTv = holder.getView(R.id.item_target_title);
                if (dataList.get(position).isChecked()) {
                    checkIv.setImageResource(R.mipmap.check_box_check);
                } else {
                    checkIv.setImageResource(R.mipmap.check_box_uncheck);
                }
                titleTv.setText(dataList.get(position).getName());
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Toggles the flag in place so the same objects end up in the result Intent.
                // notifyDataSetChanged redraws every row, not just the clicked one.
                targets.get(pos).setChecked(!targets.get(pos).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        targetRecycler.setLayoutManager(manager);
        targetRecycler.setHasFixedSize(true);
        targetRecycler.setAdapter(adapter);
    }

    /**
     * Only the top-bar menu view is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }

    /**
     * Returns the entire targets list, checked and unchecked alike, so the receiver must filter by
     * isChecked. If validation fails the screen stays open.
     */
    private void submitSelection() {
        if (hasCheckedItem()) {
            Intent intent = new Intent();
            intent.putExtra("entity", (Serializable) targets);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Shows a message and returns false when the list is empty or nothing is ticked. The scan
     * stops at the first checked item.
     */
    private boolean hasCheckedItem() {
        boolean isValid = false;
        if (targets == null || targets.size() == 0) {
            showMessage(targetRecycler, "暂无选中数据");
            return isValid;
        }
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).isChecked()) {
                isValid = true;
                break;
            }
        }
        if (!isValid) {
            showMessage(targetRecycler, "至少选择一项");
        }
        return isValid;
    }
}

/*
 * Lets the user pick one type from a list and returns the whole list, with the chosen item
 * flagged, as the "entity" result extra. initView reads the "type" extra and any previously
 * returned list. A non-empty list is reused and its first checked item becomes checkedIndex;
 * otherwise loadData requests activity categories (type 1) or courses (any other type) and copies
 * names and ids into types. setupAdapter binds the list once and afterwards only refreshes it. Its
 * click listener moves the single check mark by tracking checkedIndex, and the top-bar menu button
 * calls submitSelection.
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
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.response.SportTypeTargetModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_choose_type)
public class SportChooseTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound before initView runs, and used as the anchor for every showMessage call.
     */
    @ViewById(R.id.sport_publish_type_rv)
    RecyclerView typeRecycler;
    private List<SportPublishTypeModel> types = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Read from the "type" extra. Value 1 loads activity categories; any other value loads
     * courses.
     */
    private int sourceType;
    /**
     * Position of the checked item, or -1 when none. The click listener uses it to clear the old
     * choice.
     */
    private int checkedIndex = -1;
    private List<SportPublishTypeModel> entities;

    @AfterViews
    public void initView() {
        // getInt without a default gives 0 when the extra is absent, which selects the course
        // request.
        sourceType = getIntent().getExtras().getInt("type");
        entities = (List<SportPublishTypeModel>) getIntent().getExtras().getSerializable("entity");
        initTopBar();
        // Reusing the passed list restores the earlier choice. Only the first checked item found
        // is recorded in checkedIndex.
        if (entities != null && entities.size() > 0) {
            types = entities;
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).isChecked()) {
                    checkedIndex = i;
                    break;
                }
            }
            setupAdapter();
            return;
        }
        loadData();
    }

    /**
     * Shows the spinner, then issues one of two asynchronous requests. Each success handler
     * rebuilds types from scratch and calls setupAdapter, and onAfter hides the spinner.
     */
    public void loadData() {
        showLoading();
        if (sourceType == 1) {
            ApiRequest.create(SportChooseTypeActivity.this,
                    "/mockjsdata/",
                    "school_public/school_info")
                    .addHeader("k12av", "1.1")
                    .with(SportChooseTypeActivity.this)
                    .build()
                    .execute(new NormalCallBack<BaseModel<SchoolInfoModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SchoolInfoModel> response) {

                            handleSchoolInfo(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret result) {

                            showMessage(typeRecycler, result.getMsg());
                        }

                        // Maps each activity_category entry to a type item with its name and id,
                        // keeping server order; for example, three categories give three rows.
                        public void handleSchoolInfo(BaseModel<SchoolInfoModel> model) {
                            types.clear();
                            for (int i = 0; i < model.getData().getActivity_category().size(); i++) {
                                SportPublishTypeModel model1 = new SportPublishTypeModel();
                                model1.setName(model.getData().getActivity_category().get(i).getName());
                                model1.setId(model.getData().getActivity_category().get(i).getId());
                                types.add(model1);
                            }
                            setupAdapter();
                        }
                    });
        } else {
            ApiRequest.create(SportChooseTypeActivity.this,
                    "/mockjsdata/",
                    "school_public/renke_course_class_linkage")
                    .addHeader("k12av", "1.1")
                    .build()
                    .execute(new NormalCallBack<BaseModel<SportTypeTargetModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SportTypeTargetModel> response) {
                            handleCourses(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            showMessage(typeRecycler, result.getMsg());
                        }

                        // Same mapping as for categories, but for the course list, using
                        // course_name and course_id.
                        public void handleCourses(BaseModel<SportTypeTargetModel> model) {
                            types.clear();
                            for (int i = 0; i < model.getData().getCourse().size(); i++) {
                                SportPublishTypeModel model1 = new SportPublishTypeModel();
                                model1.setName(model.getData().getCourse().get(i).getCourse_name());
                                model1.setId(model.getData().getCourse().get(i).getCourse_id());
                                types.add(model1);
                            }
                            setupAdapter();
                        }
                    });
        }


    }

    /**
     * The first call sets the layout manager, adapter and click listener. Later calls only
     * refresh, because the adapter reads types directly through getItemCount and bindView.
     */
    private void setupAdapter() {
        if (adapter == null) {
            typeRecycler.setLayoutManager(new LinearLayoutManager(SportChooseTypeActivity.this, LinearLayoutManager.VERTICAL, false));
            // The adapter reads the activity's types field instead of keeping its own copy, so
            // refilling types shows up on the next refresh.
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    ImageView checkIv = holder.getView(R.id.item_sport_publish_type_check);
                    TextView tv = holder.getView(R.id.item_sport_publish_type_title);
                    tv.setText(types.get(position).getName());
                    if (types.get(position).isChecked()) {
                        checkIv.setImageResource(R.mipmap.sport_publish_choose_type_checked);
                    } else {
                        checkIv.setImageResource(R.mipmap.sport_publish_choose_type_unchecked);
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_sport_choose_type;
                }

                @Override
                public int getItemCount() {
                    return types.size();
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Selecting a new row checks it, unchecks the previous row if there is one,
                    // and moves checkedIndex. Tapping the already checked row does nothing, so a
                    // choice cannot be cleared. For example, with row 2 checked, tapping row 4
                    // leaves only row 4 checked and sets checkedIndex to 4.
                    if (pos != checkedIndex) {
                        types.get(pos).setChecked(true);
                        if (checkedIndex >= 0) {
                            types.get(checkedIndex).setChecked(false);
                        }
                        checkedIndex = pos;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            typeRecycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the shared top bar's menu text into the confirm button and routes its clicks to
     * onClick.
     */
    private void initTopBar() {
        setTitleText("选择类型");
        setMenuText("完成");
        getMenuView().setTextColor(getResources().getColor(R.color.red1));
        getMenuView().setClickable(true);
        getMenuView().setOnClickListener(this);
        getBackTextView().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        RelativeLayout mRlAllTopBar = (RelativeLayout) findViewById(R.id.all_topbar);
        mRlAllTopBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }

    /**
     * Sends the full types list; the receiver finds the choice by its checked flag. If nothing is
     * checked, the screen stays open.
     */
    private void submitSelection() {
        if (hasCheckedItem()) {
            Intent intent = new Intent();
            intent.putExtra("entity", (Serializable) types);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Scans for any checked item. An empty list also yields false and the message.
     */
    private boolean hasCheckedItem() {
        boolean isValid = false;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isChecked()) {
                isValid = true;
                break;
            }
        }
        if (!isValid) {
            showMessage(typeRecycler, "至少选一项");
        }
        return isValid;
    }
}

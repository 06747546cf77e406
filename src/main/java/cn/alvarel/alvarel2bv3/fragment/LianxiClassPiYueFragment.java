/*
 * Shows one class's marking list for an exercise and lets the user open a student's work or switch
 * to another class. The arguments supply the exercise, class and power. The first time the
 * fragment is shown, loadData fetches the marking details into piyueModel, and showPiyueList
 * renders them below a header row. Binding that header fetches a class list for the exercise; when
 * it holds more than one class, a collapsible grid is filled, and picking a class replaces
 * classId, clears the list and reloads. Tapping a student starts a detail or correction screen
 * with request code 1, and a result code of 2 reloads the list.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiCorrectActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiClassModel;
import cn.alvarel.alvarel2bv3.response.LianxiPiyueModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 班级批阅
 */
@EFragment(R.layout.fragment_lianxi_class_piyue)
public class LianxiClassPiYueFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Both view fields are assigned by LianxiClassPiYueFragment_ once the layout exists, so they
     * are null before onViewCreated.
     */
    @ViewById(R.id.lianxi_class_piyue_root)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_class_piyue_rv)
    RecyclerView recyclerView;

    /**
     * Adapter for the student list; showPiyueList creates it once and only notifies it on later
     * loads.
     */
    private BaseAdapter listAdapter;
    /**
     * Adapter for the class grid, built on first use by showClassList.
     */
    private BaseAdapter classAdapter;

    /**
     * Latest marking details for the current classId; set to null while switching classes so the
     * list shrinks to the header alone.
     */
    private LianxiPiyueModel piyueModel;

    /**
     * These three header views are captured in bindHeader, so they stay null until the header row
     * is first bound; loadClassList and toggleClassList depend on that having happened.
     */
    private RelativeLayout otherClassLayout;
    private IconTextView indicatorView;
    private RecyclerView classRecyclerView;

    /**
     * Tip layout and its button, also captured in bindHeader; the button is wired only while the
     * tip has not been dismissed.
     */
    private RelativeLayout tipLayout;
    private TextView gotItButton;

    /**
     * Read from the arguments in onActivityCreated; classId is overwritten later when another
     * class is picked.
     */
    private String exerciseId;
    private String classId;
    private int power;

    /**
     * Class list for the header grid, filled by loadClassList.
     */
    private LianxiClassModel classModel;
    /**
     * Preference key for the first-use tip flag: true, the default, means the tip has not been
     * dismissed yet.
     */
    private final String hintPrefKey = "LianxiHint";

    /**
     * Builds the subclass rather than this class so the view fields get filled; the three values
     * travel in the argument bundle under the keys onActivityCreated reads back.
     */
    public static LianxiClassPiYueFragment_ newInstance(String exerciseId, String classId, int power) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exerciseId);
        bundle.putString("class_id", classId);
        bundle.putInt("power", power);

        LianxiClassPiYueFragment_ piYueFragment_ = new LianxiClassPiYueFragment_();
        piYueFragment_.setArguments(bundle);
        return piYueFragment_;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, before the first visible load uses them; a missing power key
        // yields 0 from Bundle.getInt.
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        power = getArguments().getInt("power");
    }

    /**
     * Data is fetched the first time the fragment is shown rather than when it is created.
     */
    @Override
    protected void onFirstVisible() {
        loadData();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onLazyDestroy() {

    }

    /**
     * Fetches marking details for exerciseId and classId and hands them to showPiyueList; it also
     * runs after a class switch and after a student screen returns result code 2.
     */
    @Override
    public void loadData() {
        super.loadData();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        ApiRequest.createRequest(getActivity(), "28/", "exercise/class_marking_details").addHeader("k12av", "1.1").with(this)
                .addParams("exercise_id", exerciseId)
                .addParams("class_id", classId)
                .build().execute(new NormalCallBack<BaseModel<LianxiPiyueModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiPiyueModel> data) {
                // Replacing the model is enough for a refresh, because the list adapter reads
                // piyueModel on every bind.
                piyueModel = data.getData();
                showPiyueList();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }


            // Failures are only reported as a message; piyueModel is left as it was.
            @Override
            public void onFail(ws_ret error) {
                showMessage(recyclerView, error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                showMessage(recyclerView, error.getMsg());
            }
        });
    }

    /**
     * Fetches the class list for this exercise; bindHeader calls it each time the header row is
     * bound.
     */
    public void loadClassList() {
        ApiRequest.createRequest(getActivity(), "28/", "exercise/my_marking_class").addHeader("k12av", "1.1").with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new NormalCallBack<BaseModel<LianxiClassModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiClassModel> data) {
                classModel = data.getData();
                // The class switcher is made visible only when there are at least two classes;
                // with zero or one class, the visibility of otherClassLayout is not touched.
                if (classModel.getClass_list().size() > 1) {
                    otherClassLayout.setVisibility(View.VISIBLE);
                    showClassList();
                }
            }

            // A failed class-list request is ignored, leaving the switcher as it was.
            @Override
            public void onFail(ws_ret error) {

            }
        });
    }

    /**
     * Creates the list adapter on the first non-empty result and afterwards just notifies it; a
     * null or empty list returns before either step.
     */
    private void showPiyueList() {
        if (piyueModel == null || piyueModel.getList() == null || piyueModel.getList().size() == 0) {
            return;
        }
        if (listAdapter == null) {
            // Row 0 is the header and rows 1 to n are students, so the student index is the
            // adapter position minus 1; with 3 students the count is 4, and position 2 binds
            // student index 1.
            listAdapter = new BaseAdapter() {

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        bindHeader(holder);
                    } else {
                        bindItem(holder, position - 1);
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // View type 0 selects the header layout, and any other type the student row.
                    return viewType == 0 ? R.layout.head_lianxi_class_piyue : R.layout.item_lianxi_class_piyue;
                }

                @Override
                public int getItemCount() {
                    // With no list, the adapter still reports one row, so the header and its class
                    // switcher stay visible after piyueModel is cleared.
                    if (piyueModel == null || piyueModel.getList() == null) return 1;
                    return piyueModel.getList().size() + 1;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(listAdapter);
            // Click handling uses the same offset: position 0 is the header and is ignored.
            listAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) return;
                    // The status decides the target screen: 3 opens nothing, 4 or 5 opens the
                    // answer detail screen, and any other status opens the correction screen. For
                    // example, status 5 starts LianxiAnsDetailActivity_, and the inner break skips
                    // the correction launch.
                    switch (piyueModel.getList().get(position - 1).getStatus()) {
                        case 3:
                            break;
                        default:
                            if (piyueModel.getList().get(position - 1).getStatus() == 5
                                    || piyueModel.getList().get(position - 1).getStatus() == 4) {
                                // Both screens start with request code 1, which onActivityResult
                                // checks before reloading.
                                LianxiAnsDetailActivity_
                                        .intent(getActivity())
                                        .extra("student_id", piyueModel.getList().get(position - 1).getStudent_id())
                                        .extra("student_name", piyueModel.getList().get(position - 1).getStudent_name())
                                        .extra("exercise_id", exerciseId)
                                        .extra("class_id", classId)
                                        .extra("state", piyueModel.getList().get(position - 1).getStatus())
                                        .extra("power", power)
                                        .startForResult(1);
                                break;
                            }
                            // The correction screen gets a fixed type of 0 in place of the power
                            // extra that the detail screen receives.
                            LianxiCorrectActivity_
                                    .intent(getActivity())
                                    .extra("student_id", piyueModel.getList().get(position - 1).getStudent_id())
                                    .extra("student_name", piyueModel.getList().get(position - 1).getStudent_name())
                                    .extra("exercise_id", exerciseId)
                                    .extra("class_id", classId)
                                    .extra("state", piyueModel.getList().get(position - 1).getStatus())
                                    .extra("type", 0)
                                    .startForResult(1);
                            break;
                    }
                }
            });
        } else {
            // Later loads reuse the adapter; since it reads piyueModel directly, notifying it is
            // enough.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one student row; position here is already the list index, not the adapter position.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        final TextView numberView = holder.getView(R.id.item_lianxi_class_piyue_xuehao);
        final TextView nameView = holder.getView(R.id.item_lianxi_class_piyue_name);
        RecyclerView errorRv = holder.getView(R.id.item_lianxi_class_piyue_rv);
        RoundFillTextView stateTag = holder.getView(R.id.item_lianxi_class_piyue_state);
        TextView lateView = holder.getView(R.id.item_lianxi_class_piyue_late);
        LianxiPiyueModel.ListEntity entity = piyueModel.getList().get(position);
        // Only a late value of 1 shows the label; INVISIBLE rather than GONE keeps the label's
        // space in the row either way.
        if (entity.getLate() == 1) {
            lateView.setVisibility(View.VISIBLE);
        } else {
            lateView.setVisibility(View.INVISIBLE);
        }
        // Concatenating with an empty string passes text to setText, not an int that setText would
        // treat as a resource id.
        numberView.setText(entity.getSequence_no() + "");
        nameView.setText(entity.getStudent_name());
        // The status text and the tag color are both looked up from the same status code.
        stateTag.setData(Utils.getHomeworkStatusText(entity.getStatus()), Utils.getTagColorRes(entity.getStatus()));
        // A null or empty error list hides the error grid for that row.
        if (piyueModel.getList().get(position).getError() == null || piyueModel.getList().get(position).getError().size() == 0) {
            errorRv.setVisibility(View.GONE);
        } else {
            errorRv.setVisibility(View.VISIBLE);
            bindErrorTags(errorRv, piyueModel.getList().get(position).getError());
        }
    }

    /**
     * Each bind installs a new six-column grid manager and adapter over this row's errors, so a
     * recycled row holder shows only the current student's tags.
     */
    private void bindErrorTags(RecyclerView errorRv, final List<LianxiPiyueModel.ListEntity.ErrorEntity> errors) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        gridLayoutManager.setAutoMeasureEnabled(true);
        errorRv.setLayoutManager(gridLayoutManager);
        errorRv.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView textView = holder.getView(R.id.item_lianxi_class_pigai_item_tv);
                Drawable drawable;
                // Color 1 means wrong, 2 half wrong and 3 corrected; any other value falls back to
                // the wrong background.
                switch (errors.get(position).getColor()) {
                    case 1://错误
                        drawable = getResources().getDrawable(R.drawable.lianxi_cuowu);
                        break;
                    case 2://半错误
                        drawable = getResources().getDrawable(R.drawable.lianxi_bancuowu);
                        break;
                    case 3://订正对
                        drawable = getResources().getDrawable(R.drawable.lianxi_dingzhengdui);
                        break;
                    default:
                        drawable = getResources().getDrawable(R.drawable.lianxi_cuowu);
                        break;
                }
                // Same string conversion as the sequence number, so setText does not read the
                // number as a resource id.
                textView.setText(errors.get(position).getNumber() + "");
                textView.setBackground(drawable);
            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_lianxi_pigai_item;
            }

            @Override
            public int getItemCount() {
                return errors.size();
            }
        });
    }

    /**
     * Runs whenever the header row is bound: it captures the header views that other methods use,
     * requests the class list and sets up the first-use tip.
     */
    private void bindHeader(BaseViewHolder holder) {
        otherClassLayout = holder.getView(R.id.head_lianxi_class_piyue_other_class);
        otherClassLayout.setOnClickListener(this);
        indicatorView = holder.getView(R.id.head_lianxi_class_piyue_indicator);
        classRecyclerView = holder.getView(R.id.head_lianxi_class_piyue_rv);
        loadClassList();

        // The flag defaults to true, so the tip shows until saveHintShown stores false.
        boolean isFirst = CacheUtils.getBoolean(getActivity(), hintPrefKey, true);
        tipLayout = holder.getView(R.id.lianxi_class_piyue_zhidaole);
        // On first use the tip stays visible and only its button gets the click listener; onClick
        // then hides the tip.
        if (isFirst) {
            gotItButton = holder.getView(R.id.lianxi_class_piyue_top_zhengzhidaole);
            gotItButton.setClickable(true);
            gotItButton.setOnClickListener(this);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the three-column class grid once and notifies it on later calls; a null or empty list
     * returns early.
     */
    private void showClassList() {
        if (classModel == null || classModel.getClass_list() == null || classModel.getClass_list().size() == 0)
            return;
        if (classAdapter == null) {
            classAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView nameView = holder.getView(R.id.item_grid_name);
                    // The label joins the grade name and the class name with no separator.
                    nameView.setText(classModel.getGrade_name() + classModel.getClass_list().get(position).getClass_name());
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_teach_menu_child_grid;
                }

                @Override
                public int getItemCount() {
                    return classModel.getClass_list().size();
                }
            };
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setAutoMeasureEnabled(true);
            classRecyclerView.setLayoutManager(gridLayoutManager);
            classRecyclerView.setAdapter(classAdapter);
            // The divider is added only when the adapter is first created, so repeated calls do
            // not stack decorations.
            classRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
            classAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Picking a class switches the fragment to it: classId is replaced, the old
                    // model is dropped and the list shrinks to the header until the new load fills
                    // it again.
                    classId = String.valueOf(classModel.getClass_list().get(position).getClass_id());
                    piyueModel = null;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    //刷新界面
                    loadData();
                }
            });
        } else {
            classAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared handler for the tip button and the other-class row, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lianxi_class_piyue_top_zhengzhidaole:
                tipLayout.setVisibility(View.GONE);
                saveHintShown();
                break;
            case R.id.head_lianxi_class_piyue_other_class:
                toggleClassList();
                break;
        }
    }

    /**
     * 保存提示为已完成
     */
    private void saveHintShown() {
        // Storing false stops bindHeader from showing the tip on later binds.
        CacheUtils.putBoolean(getActivity(), hintPrefKey, false);
    }

    private void toggleClassList() {
        // The grid's visibility is the toggle state: from GONE it opens and the indicator points
        // down; from any other state it hides and the indicator points right.
        if (classRecyclerView.getVisibility() == View.GONE) {
            classRecyclerView.setVisibility(View.VISIBLE);
            indicatorView.setText(getResources().getString(R.string.icon_indicator_down));
        } else {
            classRecyclerView.setVisibility(View.GONE);
            indicatorView.setText(getResources().getString(R.string.icon_indicator_right));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to start both student screens, and result code 2 from
        // them triggers a reload.
        if (requestCode == 1 && resultCode == 2) { //刷新列表
            loadData();
        }
    }
}

/*
 * Lets the user pick which classes an exercise is published to, using a tabbed pager with one page
 * per grade. The grade tree comes either ready-made from the "list" extra or from the
 * exercise/object_app request. When it comes from the request, it is rebuilt and classes whose ids
 * appear in the "object" extra start checked. The tree in mainModels is shared state: the
 * per-grade fragments read it through getModels, and clearOtherSelections keeps checks inside one
 * grade. menuClick returns the whole tree as the result once at least one class is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianxiObjectFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiObjectFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeMainModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_object)
public class LianxiObjectActivity extends BaseActivity {

    @ViewById(R.id.indicator)
    TabPageIndicator indicator;

    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    private PageAdapter pagerAdapter;

    /**
     * Four-level tree: grade, then group (LianxiRenkeModel, type 0 or 1), then course entry with
     * its own checked flag, then getClass_list() classes, each with a checked flag and a class_id.
     * Grade index i here matches the fragment index in fragments.
     */
    private List<LianxiRenkeMainModel> mainModels;

    /**
     * Class ids, as strings, that should start checked; only consulted when the tree is loaded
     * from the server, never when it arrives through the "list" extra.
     */
    private ArrayList<String> objectIds;

    private String exerciseId;

    private String courseId;

    /**
     * Filled in showPager with one fragment per grade, in mainModels order, so
     * clearOtherSelections can refresh by grade index.
     */
    private List<LianxiObjectFragment> fragments = new ArrayList<>();

    /**
     * Returns the groups of the grade at position; a position outside mainModels throws
     * IndexOutOfBoundsException, so callers must pass a page index built in showPager.
     */
    public List<LianxiRenkeModel> getModels(int position){
        return mainModels.get(position).getList();
    }

    @ViewById(R.id.lianxi_object_stateview)
    MultiStateView stateView;


    @AfterViews
    void initViews(){
        setTitleText("选择发布对象");
        setMenuText("确定");

        // Kept hidden until showPager attaches the pager, so no empty tab strip shows while
        // loading.
        indicator.setVisibility(View.GONE);

        stateView.setViewState(MultiStateView.ViewState.LOADING);

        // A non-empty tree from the caller, such as one this activity returned earlier under the
        // same key, is shown as-is and skips the request. Null or empty falls through to loadData
        // with a fresh list that handleResponse appends to.
        mainModels = (ArrayList<LianxiRenkeMainModel>) getIntent().getSerializableExtra("list");
        objectIds = getIntent().getStringArrayListExtra("object");
        exerciseId = getIntent().getStringExtra("exercise_id");

        if(objectIds == null){
            objectIds = new ArrayList<>();
        }

        // The key is read as spelled; a missing value becomes an empty string.
        courseId = getIntent().getStringExtra("crouse_id");
        if(courseId == null){
            courseId = "";
        }


        if(mainModels == null || mainModels.size() == 0){
            mainModels = new ArrayList<>();
            loadData();
        }else {
            showPager();
        }
    }

    /**
     * Confirms the choice. The labeled loop scans grade, group, course and class and stops at the
     * first checked class, so only class-level checks count: a course flagged checked with none of
     * its classes checked does not pass. With no checked class, or no grades at all, it shows a
     * toast and the screen stays open.
     */
    @Override
    public void menuClick(View v){

        boolean isSelected = false;

        if(mainModels == null || mainModels.size() == 0){
            ToastUtils.show(viewPager, "请选择发布对象");
            return;
        }else {
            xxx:
            for (int i = 0; i < mainModels.size(); i++) {
                for (int j = 0; j < mainModels.get(i).getList().size(); j++) {
                    for (int k = 0; k < mainModels.get(i).getList().get(j).getList().size(); k++) {
                        for (int l = 0; l < mainModels.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                            if(mainModels.get(i).getList().get(j).getList().get(k).getClass_list().get(l).isChecked()){
                                isSelected = true;
                                break xxx;
                            }
                        }
                    }
                }
            }

            if(!isSelected){
                ToastUtils.show(viewPager, "请选择发布对象");
                return;
            }

            Intent intent = new Intent();
            // Returns the same list object under "list", the key initViews reads, with every check
            // state the fragments set.
            intent.putExtra("list", (Serializable) mainModels);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Keeps all checks inside one grade: every course and class flag in other grades is cleared,
     * then only the other grades' fragments are refreshed. Example: with three grades and gradeNum
     * 1, grades 0 and 2 are cleared and fragments 0 and 2 redraw, while grade 1 is untouched. It
     * relies on fragments being built in the same order as mainModels.
     */
    public void clearOtherSelections(int gradeNum){
        //清除其他年级的选择
        for (int i = 0; i < mainModels.size(); i++) {
            if(i == gradeNum){
                continue;
            }
            for (int j = 0; j < mainModels.get(i).getList().size(); j++) {
                for (int k = 0; k < mainModels.get(i).getList().get(j).getList().size(); k++) {
                    mainModels.get(i).getList().get(j).getList().get(k).setIsChecked(false);
                    for (int l = 0; l < mainModels.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                        mainModels.get(i).getList().get(j).getList().get(k).getClass_list().get(l).setIsChecked(false);
                    }
                }
            }
        }

        for (int j = 0; j < fragments.size(); j++) {
            if(j != gradeNum){
                fragments.get(j).refresh();
            }
        }
    }

    /**
     * Builds one fragment per grade, passing its index so each page finds its data via getModels;
     * tab titles come from the grade names.
     */
    void showPager() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        for (int i = 0; i < mainModels.size(); i++) {
            fragments.add(LianxiObjectFragment_.newInstance(i));
        }

        pagerAdapter = new PageAdapter(getFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return new PageModel(0, mainModels.get(position).getGradeName());
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive rather than only the neighbours, so each grade's fragment stays
        // attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());

        indicator.setVisibility(View.VISIBLE);

        indicator.setViewPager(viewPager, 0);
    }

    /**
     * Requests the grade list, sending exercise_id only when it is non-empty. Failure shows the
     * error state, and an empty reply shows the empty state with its own icon and text. Success
     * goes through handleResponse.
     */
    @Override
    public void loadData() {
        OkHttpRequest.Builder request = ApiRequest.createBuilder(
                this,
                "",
                "exercise/object_app");

        if(!TextUtils.isEmpty(exerciseId)){
            request.addParams("exercise_id", exerciseId);
        }

        request.with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiObjectResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiObjectResponse> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // Turns each grade in the reply into a LianxiRenkeMainModel with up to two
                    // groups: ordinary courses as type 0, then layered courses as type 1, each
                    // added only when its list is non-empty. A grade with only layered courses
                    // therefore has one group at index 0 with type 1, so the group index is not
                    // the type.
                    public void handleResponse(BaseModel<LianxiObjectResponse> response) {
                        List<LianxiObjectResponse.ListEntity> list = response.getData().getList();
                        for (int i = 0; i < list.size(); i++) {
                            LianxiRenkeMainModel mainModel = new LianxiRenkeMainModel();
                            mainModel.setGradeName(list.get(i).getGrade_name());

                            List<LianxiRenkeModel> renkeModels = new ArrayList<>();

                            if(list.get(i).getCourse().size() > 0) {
                                LianxiRenkeModel renkeModel = new LianxiRenkeModel();
                                renkeModel.setName("行政班");
                                renkeModel.setType(0);
                                renkeModel.setList(list.get(i).getCourse());
                                renkeModels.add(renkeModel);
                            }

                            if(list.get(i).getLayeredclass_course().size() > 0){
                                LianxiRenkeModel renkeModel = new LianxiRenkeModel();
                                renkeModel.setName("分层走班");
                                renkeModel.setType(1);
                                renkeModel.setList(list.get(i).getLayeredclass_course());
                                renkeModels.add(renkeModel);
                            }



                            mainModel.setList(renkeModels);

                            mainModels.add(mainModel);
                        }

                        // 有选中对象的要给它标记上
                        if(objectIds != null && objectIds.size() > 0){

                            // A class is checked when its class_id, turned into a string, is in
                            // objectIds, and num counts the matches per course. A course is
                            // checked only when every class matched: with 3 classes all listed,
                            // num reaches 3 and the course is checked; with 2 of 3, only those
                            // classes are. A course with no classes is never checked here.
                            for (int i = 0; i < mainModels.size(); i++) {
                                for (int j = 0; j < mainModels.get(i).getList().size(); j++) {
                                    for (int k = 0; k < mainModels.get(i).getList().get(j).getList().size(); k++) {
                                        int num = 0;
                                        for (int l = 0; l < mainModels.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                                            if(objectIds.contains(mainModels.get(i).getList().get(j).getList().get(k).getClass_list().get(l).getClass_id() + "")){
                                                mainModels.get(i).getList().get(j).getList().get(k).getClass_list().get(l).setIsChecked(true);
                                                num ++;
                                                if(num == mainModels.get(i).getList().get(j).getList().get(k).getClass_list().size()){
                                                    mainModels.get(i).getList().get(j).getList().get(k).setIsChecked(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        // Runs after the tree is complete and marked, so fragments see the final
                        // check states from the start.
                        showPager();
                    }

                    @Override
                    public void onNoData(ws_ret ret){
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        ((IconTextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_exercise);
                        ((TextView)stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无发布对象");
                    }
                });
    }

}

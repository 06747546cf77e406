/*
 * Shows an activity page in a web view whose address is a fixed base plus a query string taken
 * from the launching intent, with an end-edge drawer that lists category filters. initViews reads
 * the extras, may fetch filter entries from one of two endpoints, sets up the top-bar menu button,
 * and loads the page together with a map holding the school code and token. Both filter loaders
 * append to the shared publishTypes list, with an "all" entry first, and pass it to
 * showFilterList. That list's click handler reloads the page with or without a subclass_id
 * parameter. Back presses close the drawer first, then step back through web history.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CourseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;

import com.cjj.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 活动首页展示
 */
@EActivity(R.layout.huodong_list_activity)
public class HuodongIndexActivity extends BaseActivity {

    /**
     * Drawer opened from the end edge; it holds the filter list. menuClick toggles it, and
     * onBackPressed and filter clicks close it.
     */
    @ViewById(R.id.huodong_drawer_lt)
    DrawerLayout drawerLayout;

    @ViewById(R.id.huodong_index_ref)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.huodong_index_webview)
    ProgressWebView webView;

    @ViewById(R.id.tizhi_recycler)
    RecyclerView recyclerView;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    //页面链接
    private String url;

    /**
     * Appended verbatim after the base address's trailing '?', so it should be a bare query such
     * as "class_id=7&grade=3".
     */
    private String huodongParam;

    /**
     * Controls whether the menu button is shown, and for type 2 whether course filters are fetched
     * at all.
     */
    private boolean showFilter;

    /**
     * 1 fetches school activity categories and 2 fetches class courses; the default -1 fetches
     * nothing.
     */
    private int filterType;

    //进行分类筛选的集合
    private List<SportPublishTypeModel> publishTypes = new ArrayList<>();

    //班级id
    private String classId;

    //筛选适配器
    private StringFilterAdapter filterAdapter;

    /**
     * Passed with every loadUrl, so filtered reloads carry the same school code and token as the
     * first load.
     */
    private Map<String, String> urlParams = new HashMap<>();


    @AfterViews
    void initViews() {
        url = "http://b.school-portal.example/app/activity/app_activity?";
        Intent intent = getIntent();
        huodongParam = intent.getStringExtra("huodong_param");
        showFilter = intent.getBooleanExtra("is_show", false);
        filterType = intent.getIntExtra("type", -1);
        url += huodongParam;
        Logger.log("getQueryParameter = " + Uri.parse(url).getQueryParameter("class_id"));
        // classId stays null when the query has no class_id; the course request later sends it as
        // its class_id parameter.
        if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("class_id"))) {
            classId = Uri.parse(url).getQueryParameter("class_id");
        }
        // Type 1 fetches regardless of showFilter, so the list can be filled while the menu button
        // stays hidden.
        if (1 == filterType) {
            loadSchoolFilters();
        } else if (2 == filterType && showFilter) {
            loadCourseFilters();
        }
        if (showFilter) {
            getMenuView().setVisibility(View.VISIBLE);
            getMenuView().setClickable(true);
            setMenuText(getString(R.string.icon_filter));
        } else {
            getMenuView().setVisibility(View.INVISIBLE);
            getMenuView().setClickable(false);
        }
        if (!TextUtils.isEmpty(url)) {
            urlParams.put("k12code", Utils.getUserInfo(this).getSchool_code());
            urlParams.put("k12token", Utils.getRelation(this).getSchool_token());
            webView.loadUrl(url, urlParams);
            // Keeps the top-bar title in step with the page title, including after history
            // navigation and filter reloads.
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    titleView.setText(title);
                }
            });
        }

        initRefresh();
    }


    private void initRefresh() {
        // Pull-to-refresh only reloads the page. The indicator is stopped after a fixed 1000 ms,
        // not when the page finishes loading.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void menuClick(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }


    @Override
    public void onBackPressed() {
        // The drawer takes priority; web history is consumed next, and only then does the activity
        // close.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Web view is destroyed before super.onDestroy tears down the activity.
        webView.destroy();
        super.onDestroy();
    }

    private void loadSchoolFilters() {
        // Sends the version header k12av "1.1". On failure the server's message is shown using
        // webView as the anchor view.
        ApiRequest.request(this, "/mockjsdata/", "school_public/school_info")
                .addHeader("k12av", "1.1")
                .with(this).build().execute(new NormalCallBack<BaseModel<SchoolInfoModel>>() {

            @Override
            public void onSuccess(BaseModel<SchoolInfoModel> result) {
                handleSchoolInfo(result);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret e) {
                showMessage(webView, e.getMsg());
            }

            public void handleSchoolInfo(BaseModel<SchoolInfoModel> m) {
                SportPublishTypeModel model = new SportPublishTypeModel();
                model.setId(0);
                model.setName("全部");
                // The id-0 "全部" entry always sits at index 0, which the click handler treats as
                // "no filter". Entries are appended without clearing, so calling this again would
                // add them a second time.
                publishTypes.add(model);
                // Copies id and name from each activity category; two categories give a list of
                // three entries.
                for (int i = 0; i < m.getData().getActivity_category().size(); i++) {
                    SportPublishTypeModel model1 = new SportPublishTypeModel();
                    model1.setId(m.getData().getActivity_category().get(i).getId());
                    model1.setName(m.getData().getActivity_category().get(i).getName());
                    publishTypes.add(model1);
                }
                showFilterList(publishTypes);
            }
        });
    }


    private void loadCourseFilters() {
        // Same header as the school request, plus classId taken from the page query.
        ApiRequest.request(this, "/mockjsdata/", "school_public/class_course").addHeader
                ("k12av", "1.1").addParams("class_id", classId).with(this).build()
                .execute(new NormalCallBack<BaseModel<CourseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CourseModel> result) {
                        handleCourseInfo(result);

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret e) {
                        showMessage(webView, e.getMsg());
                    }

                    public void handleCourseInfo(BaseModel<CourseModel> m) {
                        SportPublishTypeModel typeModel = new SportPublishTypeModel();
                        typeModel.setId(0);
                        typeModel.setName("全部");
                        publishTypes.add(typeModel);
                        // Course ids become entry ids, so a selected course is later sent as
                        // subclass_id as well.
                        for (CourseModel.ListEntity entity : m.getData().getList()) {
                            SportPublishTypeModel model = new SportPublishTypeModel();
                            model.setId(entity.getCourse_id());
                            model.setName(entity.getCourse_name());
                            publishTypes.add(model);
                        }
                        showFilterList(publishTypes);
                    }
                });
    }


    /**
     * 展示分类筛选
     */
    private void showFilterList(final List<SportPublishTypeModel> filterList) {
        // Replaces any earlier adapter. The divider decoration is added again on each call.
        filterAdapter = new StringFilterAdapter(filterList);
        filterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // For example, an entry with id 12 loads the base address followed by
                // "&subclass_id=12". Position 0 reloads the unfiltered address.
                if (position == 0) {
                    webView.loadUrl(url, urlParams);
                } else {
                    webView.loadUrl(url + "&subclass_id=" + filterList.get(position).getId(),
                            urlParams);
                }
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(filterAdapter);
    }


    /**
     * Single-layout list that binds each entry's name into R.id.name. It holds the given list by
     * reference, not a copy.
     */
    private class StringFilterAdapter extends BaseAdapter {

        private List<SportPublishTypeModel> items;

        public StringFilterAdapter(List<SportPublishTypeModel> items) {
            this.items = items;
        }

        @Override
        protected void bindView(BaseViewHolder holder, int position) {
            ((TextView) holder.getView(R.id.name)).setText(items.get(position).getName());
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.item_tizhi_text;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

}

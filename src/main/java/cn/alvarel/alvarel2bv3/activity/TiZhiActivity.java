/*
 * Shows the physical-test web page with the user's school code and token sent as request headers
 * and, when the page covers a whole grade, offers a drawer to narrow it to one class. initViews
 * builds the URL from the query extra, takes the title from the page, loads it, and fetches the
 * grade's classes only for a grade-wide query. showFilter fills two parallel lists for the drawer
 * and sets the menu icon; menuClick and onBackPressed open and close the drawer, and a drawer row
 * reloads the page with or without a class_id.
 */
package cn.alvarel.alvarel2bv3.activity;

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
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 体质测试 (menus 301/302): the physical-test page of the school portal, for the query the menu
 * item carries (extra tizhi_param, e.g. "class_id=9" or "grade_id=5"; the management menu puts
 * the grade in front for group 106). For a whole grade the right-hand drawer lists the grade's
 * classes (school_public/grade_class_by_power with the extra group_id) and narrows the page to one.
 */
@EActivity(R.layout.activity_tizhi)
public class TiZhiActivity extends BaseActivity {

    /**
     * The query from the extra is appended directly after the trailing "?".
     */
    private static final String BASE_URL = "http://b.school-portal.example/app/sports/app_physical_test/index?";

    @ViewById(R.id.tizhi_drawer)
    DrawerLayout drawerLayout;

    @ViewById(R.id.tizhi_webview)
    ProgressWebView webView;

    @ViewById(R.id.tizhi_recycler)
    RecyclerView recyclerView;

    private String url;
    /**
     * Sent as group_id when fetching classes; 0 when the extra is missing.
     */
    private int groupId;
    /**
     * The same headers go with every load, including the reloads from the drawer, so the page
     * always gets the school code and token.
     */
    private Map<String, String> headers = new HashMap<>();

    /** The drawer's rows: "全部" (the grade) and then the grade's classes. */
    private List<String> filterNames = new ArrayList<>();
    /**
     * Parallel to filterNames: index i in both lists is the same drawer row, with "" for 全部.
     */
    private List<String> filterClassIds = new ArrayList<>();

    @AfterViews
    void initViews() {
        String param = getIntent().getStringExtra("tizhi_param");
        groupId = getIntent().getIntExtra("group_id", 0);
        // A missing extra loads the bare page with an empty query.
        url = BASE_URL + (param == null ? "" : param);
        Logger.log("TiZhiActivity url = " + url);

        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                // The top bar follows the title of whichever page the web view loads, including
                // pages reached by links.
                setTitleText(title);
            }
        });
        headers.put("k12code", Utils.getUserInfo(this).getSchool_code());
        headers.put("k12token", Utils.getRelation(this).getSchool_token());
        webView.loadUrl(url, headers);

        // A page of one class has nothing to filter; a grade page can be narrowed to a class.
        Uri uri = Uri.parse(url);
        // Parses the full URL so the check sees the same query the page was loaded with:
        // "grade_id=5" loads classes, while "grade_id=5&class_id=9" or "class_id=9" does not.
        String gradeId = uri.getQueryParameter("grade_id");
        if (!TextUtils.isEmpty(gradeId) && TextUtils.isEmpty(uri.getQueryParameter("class_id"))) {
            loadClasses(gradeId);
        }
    }

    private void loadClasses(String gradeId) {
        ApiRequest.request(this, "", "school_public/grade_class_by_power")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("group_id", String.valueOf(groupId))
                .addParams("grade_id", gradeId)
                .build()
                .execute(new NormalCallBack<BaseModel<GradeClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeClassModel> response) {
                        // Only success builds the drawer; a failure shows a message and leaves no
                        // filter.
                        showFilter(response.getData().getList());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(webView, ret.getMsg());
                    }
                });
    }

    private void showFilter(List<GradeClassModel.ListEntity> grades) {
        filterNames.clear();
        filterClassIds.clear();
        // Row 0 is 全部 with an empty id, so from row 1 on both lists hold the classes at the same
        // positions.
        filterNames.add("全部");
        filterClassIds.add("");
        for (GradeClassModel.ListEntity grade : grades) {
            // A grade without a class list adds no rows.
            if (grade.getClassX() == null) {
                continue;
            }
            for (GradeClassModel.ListEntity.ClassEntity classEntity : grade.getClassX()) {
                // The label joins the grade name and the class name with no separator.
                filterNames.add(grade.getGrade_name() + classEntity.getClass_name());
                filterClassIds.add(String.valueOf(classEntity.getClass_id()));
            }
        }
        // The size counts the 全部 row, so 2 means a single class; then the drawer list and the menu
        // icon are never set up.
        if (filterNames.size() <= 2) {
            // One class or none: nothing to choose.
            return;
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_tizhi_text;
            }

            @Override
            public int getItemCount() {
                return filterNames.size();
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.name)).setText(filterNames.get(position));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Row 0 reloads the original grade-wide URL; other rows append the class, so a
                // query of grade_id=5 becomes grade_id=5&class_id=9 for the class with id 9.
                // Appending with "&" works because a filter is only built when the URL already
                // carries grade_id.
                if (position == 0) {
                    webView.loadUrl(url, headers);
                } else {
                    webView.loadUrl(url + "&class_id=" + filterClassIds.get(position), headers);
                }
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        // The filter icon is set only after the drawer has rows, so there is nothing to open
        // before the classes arrive.
        setMenuText(getString(R.string.icon_filter));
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
        // Back closes an open drawer first, then steps back through the web history, and only then
        // leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}

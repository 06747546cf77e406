/*
 * Screen for one exercise in one class that shows its content as tabs. After the views are ready
 * it asks the "exercise/power" endpoint for a power value, and only once that request ends, on
 * success or failure, does it build the fragments and the pager. A power of 0 gives detail and
 * answer tabs, while any other value adds a marking tab between them. It stays registered on
 * EventBus until destroyed, closes on an event with code 112, and forwards one kind of activity
 * result to the marking fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiAnswerFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiAnswerFragment_;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassDetailFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassPiYueFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassPiYueFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PowerModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_lianxi_class_detail)
public class LianxiClassDetailActivity extends BaseActivity {
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    private LianxiAnswerFragment answerFragment;

    public LianxiAnswerFragment getAnswerFragment() {
        return answerFragment;
    }

    private LianxiClassDetailFragment detailFragment;
    private LianxiClassPiYueFragment piYueFragment;
    private PageAdapter pagerAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    /**
     * Stays 0 when the power request fails or returns no data, which selects the two-tab layout.
     */
    private int power;
    private String exerciseId;
    private String classId;
    private String title;
    private String courseId;

    @AfterViews
    void init() {
        EventBus.getDefault().register(this);
        // getExtras() is used without a null check, so this screen expects to be started with
        // extras.
        exerciseId = getIntent().getExtras().getString("exercise_id");
        classId = getIntent().getExtras().getString("class_id");
        title = getIntent().getExtras().getString("title");
        courseId = getIntent().getExtras().getString("course_id");
        setTitleText(title);
        // The tabs stay hidden until setupViewPager has pages to show.
        tabIndicator.setVisibility(View.GONE);
        // Posting defers the request to a later turn of the main thread, after init has returned.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        showLoading("加载中...");
        ApiRequest.request(this, "28/", "exercise/power")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("class_id", "" + classId)
                .build().execute(new NormalCallBack<BaseModel<PowerModel>>() {
            @Override
            public void onSuccess(BaseModel<PowerModel> model) {
                if (model != null && model.getData() != null) {
                    power = model.getData().getPower();
                }
            }

            // The pager is built in onAfter so the tabs appear whether the request succeeded or
            // failed, using whatever power value is set by then.
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
                setupViewPager();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                Toast.makeText(LianxiClassDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }


        });
    }

    private void setupViewPager() {
        createFragments();
        createPagerAdapter();
        tabIndicator.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive when switching tabs.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);
    }

    private void createPagerAdapter() {
        pagerAdapter = new PageAdapter(getFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragmentList.get(position);
            }
        };
    }

    private void createFragments() {
        answerFragment = LianxiAnswerFragment_.newInstance(exerciseId);
        detailFragment = LianxiClassDetailFragment.newInstance(exerciseId, classId, courseId, power);

        // The page titles and the fragments are appended in the same order, so index i of
        // pageModels matches index i of fragmentList.
        if (power == 0) {
            PageModel pageModel = new PageModel(0, "详情");
            pageModels.add(pageModel);
            fragmentList.add(detailFragment);
            pageModel = new PageModel(0, "答案");
            pageModels.add(pageModel);
            fragmentList.add(answerFragment);
        } else {
            PageModel pageModel = new PageModel(0, "详情");
            pageModels.add(pageModel);
            fragmentList.add(detailFragment);
            pageModel = new PageModel(0, "批阅");
            pageModels.add(pageModel);
            piYueFragment = LianxiClassPiYueFragment_.newInstance(exerciseId, classId, power);
            fragmentList.add(piYueFragment);
            pageModel = new PageModel(0, "答案");
            pageModels.add(pageModel);
            fragmentList.add(answerFragment);
        }
    }

    /**
     * answerFragment is set only after createFragments has run, which happens once the power
     * request ends.
     */
    public void updateAnswer(int typeId,String answer) {

        answerFragment.setAnswer(typeId,answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Only an event with code 112 closes this screen; other codes are ignored.
        if (message.getCode() == 112) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 is passed on to the marking fragment, which is
        // created only when power is non-zero.
        if (requestCode == 1&&resultCode==2){
            piYueFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}

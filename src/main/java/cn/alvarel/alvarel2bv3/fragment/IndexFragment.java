/*
 * Home tab fragment. It requests the module list from the server, turns it into one pager page per
 * module with a tab indicator, and drives the title bar's add button with its two-entry publish
 * popup. onActivityCreated shows the loading state and calls loadData. On success, pages are built
 * once in buildPages and attached in applyModel; on failure the error state is shown. The fragment
 * stays registered on EventBus from onCreate to onDestroy, and its handler updates one tab's count
 * and the activity's tab badge.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_index)
public class IndexFragment extends BaseIndexFragment implements View.OnClickListener {
    @org.androidannotations.annotations.ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    /**
     * Not bound by annotation. It is taken from the activity in initTitleBar.
     */
    TextView schoolNameText;
    @org.androidannotations.annotations.ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @org.androidannotations.annotations.ViewById(R.id.index_dongtai)
    MultiStateView stateView;

    /**
     * Built once in buildPages and reused by later applyModel calls, since pageModels is non-empty
     * by then.
     */
    private PageAdapter pagerAdapter;
    private IconTextView addIcon;
    private PopupWindow popupWindow;
    /**
     * fragments and pageModels are parallel lists: entry i of one belongs to entry i of the other,
     * and the adapter relies on that.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();

    public static IndexFragment_ newInstance() {
        return new IndexFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tabs stay hidden until applyModel has pages. bindErrorView and bindEmptyView hand
        // the state view to the base class.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        tabIndicator.setVisibility(View.GONE);
        bindErrorView(stateView);
        bindEmptyView(stateView);
        loadData();
    }

    @Override
    protected void initTitleBar() {
        // The add button and title view are fetched once from the host. The cast throws
        // ClassCastException if the host is not IndexActivity.
        if (addIcon == null) {
            addIcon = ((IndexActivity) getActivity()).getTopAdd();
        }
        if (schoolNameText == null) {
            schoolNameText = ((IndexActivity) getActivity()).getTitleView();
        }
        // The title is reset to the school name from Utils.getRelation on each call.
        schoolNameText.setText(Utils.getRelation(getActivity()).getSchool_name());
        addIcon.setVisibility(View.VISIBLE);
        addIcon.setClickable(true);
        addIcon.setOnClickListener(this);
        addIcon.setText(getString(R.string.icon_add));
    }

    @Override
    public void loadData() {
        // On success, the state view switches to content before the pages are attached. On
        // failure, the error message is shown and the state is set to ERROR.
        ApiRequest.request(getActivity(), "/mockjsdata/", "pm/type")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<IndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<IndexModel> model) {
                        showModel(model);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        IndexFragment.this.showError(stateView, error.getMsg());
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void showModel(BaseModel<IndexModel> model) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        applyModel(model.getData());
                    }
                });
    }

    private void applyModel(IndexModel model) {
        // Pages are built only on the first success. Later reloads reuse the same pages and
        // adapter, so a changed module list from the server is not applied.
        if (pageModels.isEmpty()) {
            buildPages(model);
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen; for example, five pages keep all five fragments in
        // memory.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        // Selects the first page, which is the id 0 entry that buildPages puts at the head.
        tabIndicator.setViewPager(viewPager, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildPages(IndexModel model) {
        // Index 0 is the extra entry with id 0, which maps to DongTaiIndexFragment_ below.
        pageModels.add(new PageModel(0, "全部"));

        for (int i = 0; i < model.getList().size(); i++) {
            pageModels.add(new PageModel(model.getList().get(i).getModule_id(),
                    model.getList().get(i).getModule_name()));
        }

        // Entries with ids 21 and 17 are dropped. The i-- re-checks the same index, because remove
        // shifts the next entry into it.
        for (int i = 0; i < pageModels.size(); i++) {
            if (pageModels.get(i).getModele_id() == 21) {
                pageModels.remove(i);
                i--;
            }
        }
        for (int i = 0; i < pageModels.size(); i++) {
            if (pageModels.get(i).getModele_id() == 17) {
                pageModels.remove(i);
                i--;
            }
        }

        // Each remaining id picks its page fragment, and any id without a case gets a
        // VpSimpleFragment_ placeholder. Every pass adds exactly one fragment, so fragments ends
        // with the same length as pageModels.
        for (int i = 0; i < pageModels.size(); i++) {
            if (pageModels.get(i).getModele_id() == 4) {
                fragments.add(JiaXiaoIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 6) {
                fragments.add(XiaoNeiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 0) {
                fragments.add(DongTaiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 2) {
                fragments.add(HuoDongIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 14) {
                fragments.add(LianxiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 1) {
                fragments.add(KaoShiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 22) {
                fragments.add(StudentQingJiaIndexFragment.newInstance(pageModels.get(i)));
            } else {
                fragments.add(VpSimpleFragment_.newInstance("无"));
            }
        }

        // The adapter reads pageModels and fragments live. Changes to them, such as setCount in
        // receiverEventBus, show after notifyDataSetChanged.
        pagerAdapter = new PageAdapter(getChildFragmentManager()) {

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
                return fragments.get(position);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the title bar's add button and the two popup rows, which are
        // told apart by view id.
        switch (v.getId()) {
            case R.id.index_top_add:
                showAddPopup(v);
                break;
            case R.id.pop_one:
                // Both rows open the publish screen with an empty JiaXiaoPublishModel, and the
                // second also passes type 1. The popup is dismissed after the screen is started.
                JiaXiaoPublishActivity_.intentBuilder(this).extra("entity", new JiaXiaoPublishModel()).start();
                popupWindow.dismiss();
                break;
            case R.id.pop_two:
                JiaXiaoPublishActivity_.intentBuilder(this).extra("entity", new JiaXiaoPublishModel()).extra("type", 1).start();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showAddPopup(View targetView) {
        // The popup is built once and then reused. Its two rows call back into onClick.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
            LinearLayout popOn = (LinearLayout) contentView.findViewById(R.id.pop_one);
            LinearLayout popTwo = (LinearLayout) contentView.findViewById(R.id.pop_two);
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            IconTextView popOneIcon = ((IconTextView) contentView.findViewById(R.id.pop_one_icon));
            TextView popOneLabel = (TextView) contentView.findViewById(R.id.pop_one_lab);
            popOneLabel.setText("发布家校公告");
            popOneLabel.setTextSize(13f);
            popOneIcon.setText(getString(R.string.icon_no_jiaxiaogonggao));
            IconTextView popTwoIcon = ((IconTextView) contentView.findViewById(R.id.pop_two_icon));
            TextView popTwoLabel = (TextView) contentView.findViewById(R.id.pop_two_label);
            popTwoLabel.setText("发布校内通知");
            popTwoLabel.setTextSize(13f);
            popTwoIcon.setText(getString(R.string.icon_publish_xiaonei));
            popOn.setClickable(true);
            popTwo.setClickable(true);
            popOn.setOnClickListener(this);
            popTwo.setOnClickListener(this);
        }
        // Opens below the add button on each tap.
        popupWindow.showAsDropDown(targetView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Code 107 sets the count on the page with id 6 and refreshes the adapter and tabs. The
        // loop stops early only when both are non-null.
        if (eventMessage.getCode() == 107) {
            int count = eventMessage.getData().getInt("count");
            if (pageModels != null && pageModels.size() > 0) {
                for (int i = 0; i < pageModels.size(); i++) {
                    if (pageModels.get(i).getModele_id() == 6) {
                        pageModels.get(i).setCount(count);
                        if (pagerAdapter != null && tabIndicator != null) {
                            pagerAdapter.notifyDataSetChanged();
                            tabIndicator.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (eventMessage.getCode() == 100003) {
            // Code 100003 updates the activity's tab 0 marker only while this fragment is not
            // visible. For example, count 3 turns the marker on and count 0 turns it off.
            if (!isVisible()) {
                int count = eventMessage.getData().getInt("count");
                updateMessageBadge(count);
            }
        }
    }

    private void updateMessageBadge(int count) {
        ((IndexActivity) getActivity()).setTabNewInfo(0, count > 0);
    }
}

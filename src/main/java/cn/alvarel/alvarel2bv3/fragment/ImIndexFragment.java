/*
 * Hosts the messaging screen as three pages (recent, parents, teachers) in a NoScrollViewPager
 * with a TabPageIndicator. The child fragments are created once and kept in a list that the
 * anonymous PageAdapter indexes by position. initTitleBar borrows the title text and the add
 * button from the host IndexActivity and turns the button into a group-send trigger. Tapping that
 * button opens a popup, built on first use and reused afterwards. Its two rows start the
 * parent-selection or teacher-selection screen; the parent row passes along the class list that
 * ImParentFragment holds in a static field.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationFragment;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.ParentSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherSelectActivity_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * indicator and viewPager are assigned by ImIndexFragment_ in onViewCreated, which runs before
 * onActivityCreated reads them.
 */
@EFragment(R.layout.fragment_index_communcation)
public class ImIndexFragment extends BaseCommuncationFragment {
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    /**
     * Filled on the first initTitleBar call from the host activity, which must be an IndexActivity
     * or the cast fails.
     */
    private IconTextView sendButton;
    private TextView titleView;
    /**
     * Built lazily on the first tap of the send button, then kept and shown again on later taps.
     */
    private PopupWindow popupWindow;

    /**
     * The order must match the fragments added in onActivityCreated (0 recent, 1 parents, 2
     * teachers), because getPageModel and getPageFragment use the same index.
     */
    private String[] tabTitles = new String[]{"最近", "家长", "老师"};
    /**
     * Filled only while empty, so a fragment whose view is recreated reuses the same three child
     * instances instead of appending three more.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private PageAdapter pageAdapter;

    /**
     * Returns the ImIndexFragment_ subclass, because that subclass is what binds indicator and
     * viewPager; a plain ImIndexFragment would leave them null.
     */
    public static ImIndexFragment newInstance() {
        return new ImIndexFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden while the adapter is wired and shown again once setViewPager has run.
        indicator.setVisibility(View.GONE);
        if (fragments.isEmpty()) {
            fragments.add(ImRecentFragment.newInstance());
            fragments.add(ImParentFragment.newInstance());
            fragments.add(ImTeacherFragment.newInstance());
        }
        pageAdapter = new PageAdapter(getChildFragmentManager()) {
            @Override
            public PageModel getPageModel(int index) {
                // The tab label comes from tabTitles at the same index as the fragment, for
                // example index 1 gives "家长" and ImParentFragment.
                return new PageModel(0, tabTitles[index]);
            }

            @Override
            public Fragment getPageFragment(int index) {
                return fragments.get(index);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };
        // The limit equals the page count (3), so every page stays alive and switching tabs never
        // recreates a child fragment or reloads its data.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pageAdapter);
        // Starts on page 0, the recent-chats tab.
        indicator.setViewPager(viewPager, 0);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * This screen ignores socket messages; its child fragments load their own data.
     */
    @Override
    protected void onSocketMessage(String msg) {

    }

    @Override
    protected void initTitleBar() {
        // Views are looked up once and cached, so repeated initTitleBar calls only reset their
        // text and visibility.
        if (sendButton == null) {
            sendButton = ((IndexActivity) getActivity()).getTopAdd();
        }
        if (titleView == null) {
            titleView = ((IndexActivity) getActivity()).getTitleView();
        }
        titleView.setText(getString(R.string.index_im));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.group_send_text);
        // A new listener replaces the previous one on every call, so only one popup trigger is
        // ever attached.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(sendButton);
            }
        });
    }

    private void showPopupMenu(View anchor){
        if(popupWindow == null) {
            View mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
            final LinearLayout oneLayoutParent = (LinearLayout) mContentView.findViewById(R.id.pop_one);
            final LinearLayout twoLayoutParent = (LinearLayout) mContentView.findViewById(R.id.pop_two);

            IconTextView oneIcon = (IconTextView) mContentView.findViewById(R.id.pop_one_icon);
            IconTextView twoIcon = (IconTextView) mContentView.findViewById(R.id.pop_two_icon);
            // Icons are hidden, so each popup row shows only its label.
            oneIcon.setVisibility(View.GONE);
            twoIcon.setVisibility(View.GONE);
            TextView oneLabel = (TextView) mContentView.findViewById(R.id.pop_one_lab);
            TextView twoLabel = (TextView) mContentView.findViewById(R.id.pop_two_label);
            oneLabel.setText(R.string.parent_group_send);
            twoLabel.setText(R.string.teacher_group_send);
            popupWindow=new PopupWindow(mContentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // A non-null background lets the outside-touchable popup close when the user taps
            // outside it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            oneLayoutParent.setClickable(true);
            twoLayoutParent.setClickable(true);
            oneLayoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the next screen starts, so it is not left
                    // showing on return.
                    popupWindow.dismiss();

                    Bundle bundle = new Bundle();
                    // Passes the live static list from ImParentFragment, which stays empty until
                    // that tab has received its load event.
                    bundle.putSerializable("grouplist",ImParentFragment.getParentGroups());
                    ParentSelectActivity_.createIntent(getActivity())
                            .extra("from", "ParentIsSelectedActivity")
                            .extra("grouplist", bundle)
                            .extra("selectNumber", 0)
                            .start();
                }
            });
            twoLayoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Bundle bundle = new Bundle();
                    // Teachers are read from the database on every tap, so the list reflects the
                    // current stored contacts.
                    bundle.putSerializable("teacherList", (ArrayList) ImDatabaseUtils.getTeachers(getActivity()));
                    bundle.putInt("checkNum", 0);
                    TeacherSelectActivity_.intentBuilder(getActivity())
                            .extra("bundle", bundle)
                            .start();
                }
            });
        }
        // Drops down below the anchor each time, whether the popup was just built or reused.
        popupWindow.showAsDropDown(anchor);
    }

}

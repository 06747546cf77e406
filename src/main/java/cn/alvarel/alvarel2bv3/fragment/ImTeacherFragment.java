/*
 * Shows the teacher contact list from the local IM database, sorted with PinyinComparator and
 * grouped by first letter, with a letter side bar and a pinned section header. The list is filled
 * only when a sticky EventBus event with code 700002 arrives. onActivityCreated first sets the
 * loading state and then registers, so a sticky event posted earlier is delivered at once. Tapping
 * a teacher records or refreshes a recent-chat row, posts an unread-state event and opens the chat
 * screen. teachers, contactAdapter and lastFirstVisible are shared between refreshList and the
 * listeners from bindListeners.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.ContactSectionAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.PinyinComparator;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_im_teacher)
public class ImTeacherFragment extends BaseFragment {
    @ViewById(R.id.country_lvcountry)
    ListView listView;
    @ViewById(R.id.sidrbar)
    SideBar sideBar;
    @ViewById(R.id.dialog)
    TextView dialogText;
    @ViewById(R.id.top_layout)
    LinearLayout topLayout;
    @ViewById(R.id.top_char)
    TextView topCharText;
    @ViewById(R.id.im_teacher_stateview)
    MultiStateView stateView;

    /**
     * Holds the list from the last loadTeachers call. onTeacherClick indexes into it by list
     * position, and the adapter is built from this same sorted list.
     */
    private List<TeacherModel.TeacherEntity> teachers;

    private PinyinComparator pinyinComparator;
    private ContactSectionAdapter contactAdapter;

    /**
     * First visible row seen on the previous scroll callback. It starts at -1, so the first
     * callback with a section always resets the header's margin and letter.
     */
    private int lastFirstVisible = -1;

    /**
     * Returns the annotated subclass, which binds the views and the item click listener.
     */
    public static ImTeacherFragment newInstance() {
        return new ImTeacherFragment_();
    }

    private List<TeacherModel.TeacherEntity> loadTeachers() {
        // The cast requires ImDatabaseUtils.getTeachers to return an ArrayList; any other List
        // type throws ClassCastException here.
        teachers = (ArrayList<TeacherModel.TeacherEntity>) ImDatabaseUtils.getTeachers(getActivity());
        return teachers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are already bound here because binding runs in onViewCreated, which comes
        // before onActivityCreated. The side bar stays hidden until refreshList finds at least one
        // teacher.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(dialogText);
        // Registering last means a pending sticky 700002 event calls refreshList only after the
        // loading state and the side bar's dialog view are set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The isRegistered check skips the call when onDestroyView has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Reduces each first_letter to one upper-case character and uses "#" for null or empty values.
     * For example, "zhang" becomes "Z", so every row carries a single-character key.
     */
    private void fillFirstLetters() {
        for (TeacherModel.TeacherEntity model : teachers) {
            if (TextUtils.isEmpty(model.getFirst_letter())) {
                model.setFirst_letter("#");
            } else {
                model.setFirst_letter(model.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    /**
     * Reloads from the database on each call and rebuilds the comparator and adapter from scratch.
     * fillFirstLetters runs before the sort and before the adapter is created, so both get the
     * normalised letters. With no teachers, the empty state is shown and the pinned header is
     * hidden.
     */
    void refreshList() {
        loadTeachers();
        if (teachers.size() > 0) {
            showEmptyState(false);
            sideBar.setVisibility(View.VISIBLE);
            fillFirstLetters();
            pinyinComparator = new PinyinComparator();
            Collections.sort(teachers, pinyinComparator);
            contactAdapter = new ContactSectionAdapter(getActivity(), teachers);
            listView.setAdapter(contactAdapter);
        } else {
            showEmptyState(true);
            topLayout.setVisibility(View.GONE);
        }
        // Runs in both branches and replaces any earlier listeners. contactAdapter is set only
        // when teachers were found, which is why the scroll listener checks it for null.
        bindListeners();
    }

    @ItemClick(R.id.country_lvcountry)
    void onTeacherClick(int position) {
        String otherId = String.valueOf(teachers.get(position).getUser_id());
        // An existing recent row is updated with "0" and the current time in milliseconds.
        // Otherwise a new row is inserted with 1, 0 and that time.
        if (ImDatabaseUtils.hasRecent(getActivity(), otherId)) {
            ImDatabaseUtils.updateRecent(getActivity(), otherId, "0", String.valueOf(System.currentTimeMillis()));
        } else {
            ImDatabaseUtils.insertRecent(getActivity(), otherId, 1, 0, String.valueOf(System.currentTimeMillis()));
        }

        Bundle bundle = new Bundle();
        // Event 102 carries is_show: false when hasNoUnread reports nothing unread, and true
        // otherwise.
        if (ImDatabaseUtils.hasNoUnread(getActivity())) {
            bundle.putBoolean("is_show", false);
            EventBus.getDefault().post(new EventMessage(102, bundle));
        } else {
            bundle.putBoolean("is_show", true);
            EventBus.getDefault().post(new EventMessage(102, bundle));
        }
        // The chat screen receives the teacher's id, type 1, name, sex as a string and avatar.
        SocketContactActivity_.createIntent(getActivity())
                .extra("otherId", otherId)
                .extra("type", 1)
                .extra("name", teachers.get(position).getName())
                .extra("sex", (teachers.get(position).getSex() + ""))
                .extra("avatar", teachers.get(position).getAvatar())
                .start();
    }

    private void bindListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is passed as a char. A result of -1 means no row has that
                // letter, so the list stays where it is.
                int pos = contactAdapter.getPositionForSection(s.charAt(0));
                if (pos != -1) {
                    listView.setSelection(pos);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Null until refreshList finds teachers, so any scroll before that does nothing.
                if (contactAdapter != null) {
                    // The section is later shown as a character code; for example, section 65
                    // displays "A". A section of -1 hides the pinned header.
                    int section = contactAdapter.getSectionForPosition(firstVisibleItem);
                    if (section == -1) {
                        topLayout.setVisibility(View.GONE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                        // The next row when it opens a different section, whatever its letter.
                        // It is -1 when the next row is in the same section or there is none.
                        int nextSectionPosition = firstVisibleItem + 1 < totalItemCount
                                && contactAdapter.getSectionForPosition(firstVisibleItem + 1) != section
                                ? firstVisibleItem + 1 : -1;
                        // The header's margin is reset to 0 and its letter updated only when the
                        // first visible row changes, not on every scroll callback.
                        if (firstVisibleItem != lastFirstVisible) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                            params.topMargin = 0;
                            topLayout.setLayoutParams(params);
                            topCharText.setText(String.valueOf((char) section));
                        }
                        // True only when the next row starts a new section. The header is then
                        // pushed up as the first row's bottom edge moves under it.
                        if (nextSectionPosition == firstVisibleItem + 1) {
                            View childView = view.getChildAt(0);
                            if (childView != null) {
                                int titleHeight = topLayout.getHeight();
                                int bottom = childView.getBottom();
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                                // For example, a header height of 40 and a first-row bottom of 25
                                // give topMargin -15, which moves the header 15 pixels up. Once
                                // the bottom reaches 40 or more, the margin goes back to 0.
                                if (bottom < titleHeight) {
                                    float pushedDistance = bottom - titleHeight;
                                    params.topMargin = (int) pushedDistance;
                                    topLayout.setLayoutParams(params);
                                } else {
                                    if (params.topMargin != 0) {
                                        params.topMargin = 0;
                                        topLayout.setLayoutParams(params);
                                    }
                                }
                            }
                        }
                        // Recorded only on calls where a section was found.
                        lastFirstVisible = firstVisibleItem;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage eventMessage) {
        Logger.info("teacher event bus code = " + eventMessage.getCode());
        if (eventMessage.getCode() == 700002) {
            refreshList();
        }
    }

    /**
     * Each time the empty state is shown, the empty layout's icon is hidden and its text is
     * replaced.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text))
                    .setVisibility(View.GONE);
            ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text))
                    .setText("暂无老师列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }
}

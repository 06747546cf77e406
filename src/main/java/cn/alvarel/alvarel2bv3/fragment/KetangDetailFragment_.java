/*
 * Inflates fragment_ketang_detail when the superclass returns no view, keeps it in rootView so
 * findViewById answers from it, and then assigns KetangDetailFragment's annotated fields from that
 * view. During onCreate this fragment's notifier is made current so that init_ registers the
 * fragment as its listener. onViewCreated fires the notifier, which runs onViewChanged.
 * refreshStatisticsList is rerouted through a main-looper Handler, so the superclass body runs
 * later on the UI thread and never inline.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.CloseableVideoPlayer;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of KetangDetailFragment: inflates fragment_ketang_detail, binds the annotated
 * views, wires the state_root click and runs refreshStatisticsList on the main thread.
 * newInstance creates this type.
 */
public final class KetangDetailFragment_
        extends KetangDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; findViewById, and so the field binding,
     * only finds views between those two calls.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the fragment is constructed, so anything posted runs on the UI
     * thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate; init_ registers with whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate also runs while this notifier is current, so any listener registered
        // there joins the same notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no hierarchy, so every lookup gives
        // null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the superclass supplied no view; attachToRoot false leaves adding it
        // to the container to the fragment manager.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ketang_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the destroyed hierarchy be collected, and findViewById
        // returns null until the next onCreateView.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the HasViews, so each lookup there goes through
        // rootView, which onCreateView has already set.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the id is not in the inflated layout; each cast expects the
        // widget type the layout declares.
        topLayout = (LinearLayout) hasViews.findViewById(R.id.top_layout);
        videoPlayer = (CloseableVideoPlayer) hasViews.findViewById(R.id.jc_daoxue_timu_video);
        detailRecyclerView = (RecyclerView) hasViews.findViewById(R.id.ketang_detail_recyclerview);
        stateView = (MultiStateView) hasViews.findViewById(R.id.ketang_detail_mv);
        lessonNameView = (TextView) hasViews.findViewById(R.id.item_lesson_name_tv);
        questionCountView = (TextView) hasViews.findViewById(R.id.item_question_count_tv);
        weekdayView = (TextView) hasViews.findViewById(R.id.item_lesson_weekday_tv);
        dayView = (TextView) hasViews.findViewById(R.id.item_lession_day_tv);
        fileRecyclerView = (RecyclerView) hasViews.findViewById(R.id.ketang_file_rv);
        stateRootLayout = (RelativeLayout) hasViews.findViewById(R.id.state_root);
        stateTextView = (TextView) hasViews.findViewById(R.id.state_tv);
        stateIconView = (IconTextView) hasViews.findViewById(R.id.state_icon);
        contentView = hasViews.findViewById(R.id.view_one);
        // The click listener is attached only when state_root exists; it forwards the clicked view
        // to onRootClick.
        if (stateRootLayout != null) {
            stateRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KetangDetailFragment_.this.onRootClick(view);
                }
            });
        }
    }

    @Override
    void refreshStatisticsList() {
        // Posting queues the superclass work on the main thread, so it runs after the current
        // callback returns, even when the caller is already on that thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // KetangDetailFragment_.super reaches the overridden body; a plain
                // refreshStatisticsList() call here would post again endlessly.
                KetangDetailFragment_.super.refreshStatisticsList();
            }
        });
    }
}

/*
 * Subclass of ImTeacherFragment that provides the fragment_im_teacher root view and binds its six
 * view fields plus the list's item click handler. onCreate swaps in this instance's notifier so
 * injectFields registers the fragment as its listener, then restores the previous notifier.
 * onViewCreated later fires the notifier, and onViewChanged looks each view up through the stored
 * root. Because this happens in onViewCreated, the fields are set before
 * ImTeacherFragment.onActivityCreated uses them.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImTeacherFragment_ extends ImTeacherFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier viewHolder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewHolder);
        // Registration must happen while this instance's notifier is installed; after the restore
        // below it would go to a different notifier.
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged only finds
        // views while the root is held.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent returns no view. false leaves attaching the
        // view to the fragment manager.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_im_teacher, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        // Runs after super.onViewCreated, so the parent's onViewCreated sees the fields before
        // they are bound.
        viewHolder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogText = (TextView) hasViews.findViewById(R.id.dialog);
        topLayout = (LinearLayout) hasViews.findViewById(R.id.top_layout);
        listView = (ListView) hasViews.findViewById(R.id.country_lvcountry);
        topCharText = (TextView) hasViews.findViewById(R.id.top_char);
        sideBar = (SideBar) hasViews.findViewById(R.id.sidrbar);
        stateView = (MultiStateView) hasViews.findViewById(R.id.im_teacher_stateview);
        // The click listener is set only when the list was found. It forwards the row position to
        // onTeacherClick, which indexes the teachers list with it.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTeacherClick(position);
                }
            });
        }
    }
}

/*
 * Subclass of Test2Fragment that keeps the parent's root view for findViewById and clears it when
 * the view is destroyed. setupInjection registers nothing and no ids are looked up, so the
 * notifier swap in onCreate and the notify call in onViewCreated assign no fields.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Test2Fragment_ extends Test2Fragment implements HasViews {

    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
	public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public View findViewById(int id) {
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no inflation fallback here. If the parent returns null, rootView stays null and
        // findViewById returns null for every id.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
	public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void setupInjection(Bundle savedInstanceState) {

    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.notifyViewChanged(this);
    }

}

package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.EFragment;

/**
 * Placeholder page of the home tab's pager for a module the app has no page for: it only shows
 * its text (IndexFragment passes "无"). It has no layout and builds its own text view.
 */
@EFragment
public class VpSimpleFragment extends BaseFragment {

    private static final String KEY_TITLE = "title";

    public static VpSimpleFragment_ newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        VpSimpleFragment_ fragment = new VpSimpleFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.text_main));
        textView.setText(getArguments() == null ? "" : getArguments().getString(KEY_TITLE));
        return textView;
    }
}

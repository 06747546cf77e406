package cn.alvarel.alvarel2bv3.fragment;

import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Scaffolding page (fragment_test with its one text view testTv); nothing in the app shows it.
 */
@EFragment(R.layout.fragment_test)
public class TestFragment extends BaseFragment {

    @ViewById(R.id.testTv)
    TextView testTv;
}

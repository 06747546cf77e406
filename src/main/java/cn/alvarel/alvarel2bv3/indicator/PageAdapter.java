package cn.alvarel.alvarel2bv3.indicator;

import android.app.Fragment;
import android.app.FragmentManager;

import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentPagerAdapter;

/**
 * Fragment pager adapter whose pages are described by {@link PageModel}s; TabPageIndicator reads
 * the titles and counts from {@link #getPageModel}.
 */
public abstract class PageAdapter extends BaseFragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract PageModel getPageModel(int position);

    public abstract int getPageCount();

    public abstract Fragment getPageFragment(int position);

    @Override
    public final int getCount() {
        return getPageCount();
    }

    @Override
    public final Fragment getItem(int position) {
        return getPageFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageModel model = getPageModel(position);
        return model == null ? null : model.getTitle();
    }
}

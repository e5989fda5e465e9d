package jp.ixsalia.vis.expenses.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager with a single page. getItem answers that one fragment for any position.
 */
public class PagerContentAdapterSingle extends FragmentPagerAdapter {
    private final Fragment fragment;

    public PagerContentAdapterSingle(FragmentManager fm, Fragment fragment) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}

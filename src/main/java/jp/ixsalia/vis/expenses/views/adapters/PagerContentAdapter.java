package jp.ixsalia.vis.expenses.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/**
 * One page per fragment of the given array, in array order. It keeps the legacy behaviour that
 * calls setUserVisibleHint on the pages, which BaseFragment relies on.
 */
public class PagerContentAdapter extends FragmentPagerAdapter {
    private final BaseFragment[] fragments;

    public PagerContentAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}

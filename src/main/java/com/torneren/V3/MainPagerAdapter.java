/*
 * Fragment pager adapter over a list supplied at construction; a null list or an out-of-range
 * position yields no fragment, and a null list gives a count of zero.
 */
package com.torneren.V3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        // The list is kept by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return null;
        }

        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only calls the superclass, leaving primary-item handling unchanged.
        super.setPrimaryItem(container, position, object);
    }

}

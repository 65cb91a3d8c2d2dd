/*
 * Shows one fragment at a time from a fixed list inside one container view and tracks the shown
 * position in currentIndex. Two constructors set up the first view: one adds every fragment at
 * once and hides all but index 0, the other adds only the fragment at firstVisiblePosition.
 * switchTo then builds a single transaction that hides the current fragment, shows or lazily adds
 * the target, and picks a slide direction by comparing the two indices. Indices outside the list
 * resolve to null through getFragment, and the hide or show step for them is skipped.
 */
package com.torneren.V3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torneren.V3.util.CommonUtil;

import java.util.List;

/**
 * Switches between fragments by index. currentIndex starts at the first visible position and
 * changes only when showFragment finds the target.
 */
public class FragmentSwitcher {
    private int containerId;
    private List<BaseFragment> fragments;
    private FragmentManager fragmentManager;
    private int currentIndex = 0;

    public FragmentSwitcher(FragmentManager fragmentManager, List<BaseFragment> fragments, int containerViewId) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.containerId = containerViewId;
        if (!CommonUtil.isListEmpty(this.fragments)) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            int size = fragments.size();
            // Walks from last to first; every fragment except index 0 is hidden, so index 0 is the
            // only visible one, matching currentIndex's initial value of 0.
            for (int i = size - 1; i >= 0; i--) {
                Fragment fragment = (Fragment) fragments.get(i);
                fragmentTransaction.add(containerViewId, fragment);
                if (i > 0) {
                    fragmentTransaction.hide(fragment);
                }
            }
            // commitAllowingStateLoss lets the commit run even after the host has saved its state,
            // with the change possibly lost if that state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public FragmentSwitcher(FragmentManager fragmentManager, List<BaseFragment> fragments, int containerViewId, int firstVisiblePosition) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.containerId = containerViewId;
        if (!CommonUtil.isListEmpty(this.fragments)) {
            // Only the requested fragment is added, unless it already is; either way it is the
            // current one.
            Fragment fragment = (Fragment) fragments.get(firstVisiblePosition);
            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                fragmentTransaction.add(containerViewId, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            this.currentIndex = firstVisiblePosition;
        }
    }

    public void switchTo(int index) {
        // Reselecting the current index does nothing, so no transaction or animation is created.
        if (index != this.currentIndex) {
            FragmentTransaction fragmentTransaction = createTransaction(index);
            // Hiding and showing go into one transaction, so both take effect in the same commit.
            hideCurrent(fragmentTransaction);
            showFragment(fragmentTransaction, index);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public BaseFragment getCurrentFragment() {
        return getFragment(this.currentIndex);
    }

    private void hideCurrent(FragmentTransaction fragmentTransaction) {
        Fragment fragmentWillHide = getFragment(this.currentIndex);
        if (fragmentWillHide != null) {
            fragmentTransaction.hide(fragmentWillHide);
            // hide does not change the visibility hint, so it is cleared here for fragments that
            // check it.
            fragmentWillHide.setUserVisibleHint(false);
        }
    }

    private void showFragment(FragmentTransaction fragmentTransaction, int index) {
        Fragment fragmentWillShow = getFragment(index);
        if (fragmentWillShow != null) {
            if (fragmentWillShow.isAdded()) {
                fragmentTransaction.show(fragmentWillShow);
            } else {
                // A fragment never added before, as happens after the four-argument constructor,
                // is added to the container on its first switch.
                fragmentTransaction.add(this.containerId, fragmentWillShow);
            }
            fragmentWillShow.setUserVisibleHint(true);
            // currentIndex moves only when the target exists in the list.
            this.currentIndex = index;
        }
    }

    private FragmentTransaction createTransaction(int index) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // From index 1 to 3 the slide_left animations play, and from 3 to 1 the slide_right ones.
        if (index > this.currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return transaction;
    }

    private BaseFragment getFragment(int index) {
        // Null for a null list or any index outside 0..size-1, such as -1 or size.
        if (this.fragments == null || index < 0 || index >= this.fragments.size()) {
            return null;
        }
        return this.fragments.get(index);
    }
}

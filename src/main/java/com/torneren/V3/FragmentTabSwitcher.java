/*
 * Binds a RadioGroup to a list of fragments, so that checking the i-th child of the group shows
 * the i-th fragment in one container. The constructor adds only fragment 0 and registers itself as
 * the group's check listener. Each later check change hides the fragment at currentIndex, shows or
 * adds the new one with a slide direction chosen by index order, updates currentIndex, and then
 * notifies an optional OnTabSelectedListener. The mapping is purely positional, so the group's
 * children and the fragment list must share the same order.
 */
package com.torneren.V3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.torneren.V3.util.CommonUtil;

import java.util.List;

public class FragmentTabSwitcher implements RadioGroup.OnCheckedChangeListener {
    private int currentIndex = 0;
    private List<Fragment> fragments;
    private OnTabSelectedListener listener;
    private int containerId;
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    /**
     * Receives the group, the checked view id and the child position it matched.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(RadioGroup radioGroup, int checkedId, int index);
    }

    public FragmentTabSwitcher(FragmentManager fragmentManager, List<Fragment> fragments, int containerViewId, RadioGroup radioGroup) {
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.fragmentManager = fragmentManager;
        this.containerId = containerViewId;
        if (!CommonUtil.isListEmpty(this.fragments)) {
            Fragment fragment = fragments.get(0);
            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                fragmentTransaction.add(containerViewId, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        // Registered even when the list is empty; then hide and show find no fragment and the
        // committed transactions change nothing.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The index is the position among the group's direct children whose id equals checkedId;
        // when no child matches, nothing happens.
        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
            if (this.radioGroup.getChildAt(i).getId() == checkedId) {
                FragmentTransaction fragmentTransaction = createTransaction(i);
                hideCurrent(fragmentTransaction);
                showFragment(fragmentTransaction, i);
                fragmentTransaction.commitAllowingStateLoss();
                // Set after the commit call and whether or not a fragment exists at i;
                // showFragment here does not update it itself.
                this.currentIndex = i;
                if (this.listener != null) {
                    // The listener runs after the transaction has been committed, with the same
                    // position used for the fragment.
                    this.listener.onTabSelected(radioGroup, checkedId, i);
                }
            }
        }
    }

    private void hideCurrent(FragmentTransaction fragmentTransaction) {
        Fragment fragmentWillHide = getFragment(this.currentIndex);
        if (fragmentWillHide != null) {
            fragmentTransaction.hide(fragmentWillHide);
            fragmentWillHide.setUserVisibleHint(false);
        }
    }

    private void showFragment(FragmentTransaction fragmentTransaction, int index) {
        Fragment fragmentWillShow = getFragment(index);
        if (fragmentWillShow != null) {
            if (fragmentWillShow.isAdded()) {
                fragmentTransaction.show(fragmentWillShow);
            } else {
                fragmentTransaction.add(this.containerId, fragmentWillShow);
            }
            fragmentWillShow.setUserVisibleHint(true);
        }
    }

    private FragmentTransaction createTransaction(int index) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // Compared before currentIndex is updated: tab 0 to 2 slides left, tab 2 to 0 slides
        // right.
        if (index > this.currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return transaction;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Public and returns null for a null list or an index outside 0..size-1.
     */
    public Fragment getFragment(int index) {
        if (this.fragments == null || index < 0 || index >= this.fragments.size()) {
            return null;
        }
        return this.fragments.get(index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}

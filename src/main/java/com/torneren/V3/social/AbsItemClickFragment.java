/*
 * Base fragment that stores an item click listener, which subclasses attach to their own list or
 * grid view.
 */
package com.torneren.V3.social;

import android.widget.AdapterView;

import com.torneren.V3.BaseFragment;

public abstract class AbsItemClickFragment extends BaseFragment {

    protected AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

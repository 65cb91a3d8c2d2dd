/*
 * Lists the photo directories passed in the "list" argument through PhotoDirAdapter and forwards
 * taps to the click listener stored by AbsItemClickFragment.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torneren.V3.R;
import com.torneren.V3.social.adapter.PhotoDirAdapter;

import java.util.ArrayList;

/**
 * Function：相册目录选择
 */

public class ShareDirFragment extends AbsItemClickFragment {

    private ListView listView;

    public static ShareDirFragment newInstance(Bundle args) {
        ShareDirFragment fragment = new ShareDirFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.id_list);
        // The listener must be set before the view is created; a later setOnItemClickListener call
        // is not applied to this ListView.
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        // Requires arguments, since loadShareDirs reads the bundle without a null check.
        loadShareDirs(getArguments());
    }

    private void loadShareDirs(Bundle source) {
        // An untyped list is taken straight from the arguments and passed to the adapter without
        // copying or sorting.
        ArrayList list = source.getParcelableArrayList("list");
        PhotoDirAdapter adapter = new PhotoDirAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override
    protected String getPageName() {
        return "ShareDirFragment";
    }
}

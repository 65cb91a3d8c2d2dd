/*
 * Shows a tag cloud: after the layout is inflated, onViewCreated fills a TagGroup with twenty
 * sample tags, each made by repeating its index four times. onCreate computes topOffset once from
 * the status bar height plus the header height. setupTags runs before the TagGroup lookup and
 * currently has no body.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.social.widget.TagGroup;

public class SocialTagFragment extends BaseFragment {

    private TagGroup tagGroup;
    private int topOffset = 0;

    public static SocialTagFragment newInstance(Bundle arg) {

        SocialTagFragment fragment = new SocialTagFragment();
        fragment.setArguments(arg);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar height and the header dimension are added as floats, then truncated to an
        // int pixel count. This is done in onCreate because getActivity and getResources need the
        // fragment to be attached.
        topOffset = (int) (DeviceInfoUtils.getStatusBarHeight(getActivity()) + getResources().getDimension
                (R.dimen.torneren_head_view_height));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_social_tag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTags();
        tagGroup = (TagGroup) view.findViewById(R.id.id_tagGroup);
        String[] strings = new String[20];
        // Each tag repeats the index string four times; for example, i = 7 gives "7777" and i = 12
        // gives "12121212".
        for (int i = 0; i < 20; i++) {
            String str = String.valueOf(i);
            strings[i] = str + str + str + str;
        }
        tagGroup.setTags(strings);
    }

    public void setupTags() {

    }

    @Override
    protected String getPageName() {
        return "SocialTagFragment";
    }
}

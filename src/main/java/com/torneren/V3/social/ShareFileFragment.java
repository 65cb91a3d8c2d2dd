/*
 * Grid of shareable media items with sticky headers, where the user picks files and
 * SocialShareAdapter keeps the selection state. The arguments supply the items ("list"), cover and
 * file directories, a media type and preselected paths. loadArguments sorts the items and builds
 * the adapter inside onCreateView. Afterwards the host can replace the items, directories or
 * selections. Each tap toggles an item within a cap set by the media type and is then forwarded to
 * the click listener, and an empty view with a type-specific tip replaces the grid when there are
 * no items.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torneren.V3.R;
import com.torneren.V3.social.adapter.SocialShareAdapter;
import com.torneren.V3.social.model.SocialShareItem;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.stickygridview.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Function：文件选择
 */

public class ShareFileFragment extends AbsItemClickFragment {

    private static final String TAG = ShareFileFragment.class.getSimpleName();
    private StickyGridHeadersGridView gridView;
    private SocialShareAdapter adapter;
    /**
     * Created in loadArguments and shared with the adapter, so setItems, setDirs and setSelected
     * only work after onCreateView has run.
     */
    private List<SocialShareItem> shareItems;
    private TornerenLoadingLayout emptyView;
    private int mediaType;

    public static ShareFileFragment newInstance(Bundle args) {
        ShareFileFragment fragment = new ShareFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setItems(List<SocialShareItem> items) {
        shareItems.clear();
        shareItems.addAll(items);
        adapter.notifyDataSetChanged();
        // Scrolls back to the first item after the data is replaced.
        gridView.requestFocusFromTouch();
        gridView.setSelection(0);
        showEmpty(CommonUtil.isListEmpty(items));
    }

    private void showEmpty(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the grid's layout space while the empty view covers it.
            gridView.setVisibility(View.INVISIBLE);
            // Type 1 shows the first tip, and any other type the second.
            emptyView.showErrorTipsResource(mediaType == 1 ? R.string.social_sharePhoto_empty_tips : R.string.social_shareVideo_empty_tips);

        } else {
            emptyView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    public void setDirs(String coverDir, String dir) {
        adapter.setDirectory(coverDir, dir);
        adapter.notifyDataSetChanged();
    }

    public void setSelected(List<String> selectedFiles) {
        adapter.addSelectedFiles(selectedFiles);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_grid, container, false);
        initViews(view);
        initListeners();
        loadArguments();
        return view;
    }

    private void initViews(View view) {
        gridView = ViewUtil.findView(view, R.id.gv_list_socialSelectPhoto);
        emptyView = ViewUtil.findView(view, R.id.empty_view);
    }

    private void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // For a selectable item, type 2 stops at 1 selected and type 1 at 9: a tap with 9
                // photos already chosen shows a toast and returns without toggling.
                if (adapter.isSelectable(position)) {
                    if (adapter.getSelectedCount() == 1 && mediaType == 2) {
                        TopToast.showMessageRes(R.string.social_tip_selectVideoFull, false);
                        return;
                    }

                    if (adapter.getSelectedCount() == 9 && mediaType == 1) {
                        TopToast.showMessageRes(R.string.social_tip_selectPhotoFull, false);
                        return;
                    }
                }
                adapter.toggleSelection(position);
                // Forwarded after toggling, so the listener sees the updated selection.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, position, l);
                }

            }
        });
    }

    private void loadArguments() {
        Bundle args = getArguments();
        ArrayList<SocialShareItem> list = args.getParcelableArrayList("list");
        shareItems = new ArrayList<>();
        if (list != null) {
            // Sorted in SocialShareItem's natural order before copying into shareItems; a missing
            // list leaves the grid empty.
            Collections.sort(list);
            shareItems.addAll(list);
        }
        String coverDir = args.getString("cover_dir");
        String videoDir = args.getString("file_dir");
        mediaType = args.getInt("type");
        adapter = new SocialShareAdapter(getActivity(), shareItems, coverDir, videoDir, mediaType);
        gridView.setAdapter(adapter);
        // Preselection is applied only after the adapter exists, since setSelected goes through
        // it.
        setSelected(args.getStringArrayList("select"));
        showEmpty(CommonUtil.isListEmpty(shareItems));
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}

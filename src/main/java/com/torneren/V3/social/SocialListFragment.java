/*
 * Base for the social feed tabs on top of RefreshListFragment. It builds a SocialAdapter that
 * reports taps back to this fragment through SocialActionListener, and it pages by the id of the
 * last loaded item. Item taps open a photo or video detail screen for a result, and that result
 * replaces or removes the item at the returned index. Likes flip the local state and are sent
 * through LikeManager. Shares use one ShareDialog that is created on first use, and author taps
 * open the homepage for either the current user or another user.
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.share.ShareDialog;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.social.adapter.SocialAdapter;
import com.torneren.V3.social.api.LikeManager;
import com.torneren.V3.social.detail.SocialPhotoDetailActivity;
import com.torneren.V3.social.detail.SocialVideoDetailActivity;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.homepage.OtherHomePageActivity;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public abstract class SocialListFragment extends RefreshListFragment<Social> implements SocialActionListener {

    /**
     * Links openDetail to onActivityResult. Both must use the same code, or the returned item is
     * never applied.
     */
    private static final int REQUEST_DETAIL = 0x10;
    private ShareDialog shareDialog;

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List<Social> dataList) {
        return createSocialAdapter(context, dataList);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        // 5 dp is converted to pixels for the screen density, so the gap looks the same on every
        // display.
        return new GridSpacingItemDecoration(ViewUtil.dpToPx(context, 5), GridSpacingItemDecoration.TYPE_BOTTOM);
    }

    protected MultiItemTypeAdapter<Social> createSocialAdapter(Context context, List<Social> dataList) {
        SocialAdapter adapter = SocialAdapter.create(context, dataList);
        // Without this listener, taps inside the adapter would not reach the SocialActionListener
        // methods below.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected int getRequestTimestamp() {
        // The first page is asked for with max_id 0.
        return 0;
    }

    public void reload() {
        loadData(false);
    }

    @Override
    protected void requestNextPage() {
        // The next page starts after the id of the last loaded item
        if (dataList.size() == 0) {
            // An empty list asks for the first page again with 0, the same value
            // getRequestTimestamp gives.
            loadStartTime = 0;
        } else {
            Social item = dataList.get(dataList.size() - 1);
            // loadStartTime carries an item id here, not a time. Example: if the last item has id
            // 1234, the next request starts after 1234. A null last item falls back to 0.
            loadStartTime = item != null ? item.getId() : 0;
        }
        startLoadTask(true);
    }

    @Override
    public void onItemClick(int position, Social item) {
        openDetail(position, item);
    }

    @Override
    public void onLikeClick(Social item) {
        if (item != null) {
            // The local liked state is flipped first, so getLiked sends the new state. Example: an
            // item that was not liked sends liked.
            item.updateLiked();
            LikeManager.getInstance().like(1, item.getId(), item.getLiked());
        }
    }

    @Override
    public void onItemAction(int position, Social item) {
        openDetail(position, item);
    }

    @Override
    public void onItemMore(Social item) {
    }

    @Override
    public void onShareClick(Social item) {
        if (item != null) {
            // The dialog is created on the first share and reused for later ones.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(getActivity());
            }

            shareDialog.show();
            final ShareEntity entity = ShareEntityBuilder.build(item);
            shareDialog.setupAdapter(this, entity);
        }
    }

    @Override
    public void onUserClick(Social item) {
        if (item != null && item.getUser() != null) {
            final UserInfo user = item.getUser().changeToUserInfo();
            final Intent intent = new Intent();
            // Both branches pass the user under the same extra key. Only the target screen
            // differs.
            if (UserPrefs.isCurrentUser(getContext(), user.getUin())) {
                intent.setClass(getContext(), OwnHomePageActivity.class);
                intent.putExtra("HomePageActivity.user", user);
            } else {
                intent.setClass(getContext(), OtherHomePageActivity.class);
                intent.putExtra("HomePageActivity.user", user);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    private void openDetail(int position, Social item) {
        if (item == null) {
            return;
        }

        // Adapter positions include header rows, but the detail screen needs the dataList index.
        // Example: tap position 3 with one banner header gives index 2, and the detail screen
        // returns that index in its result.
        position -= getHeaderCount();
        Intent intent;
        // Any item that is not a photo opens the video detail screen.
        if (item.isPhoto()) {
            intent = new Intent(getContext(), SocialPhotoDetailActivity.class);
        } else {
            intent = new Intent(getContext(), SocialVideoDetailActivity.class);
        }

        intent.putExtra("position", position);
        intent.putExtra("item", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_DETAIL && data != null) {
            // A missing extra gives -1. An index past the end is ignored. Example: with 5 items,
            // index 5 is rejected.
            final int position = data.getIntExtra("position", -1);
            if (position == -1 || (dataList.size() - 1) < position) {
                return;
            }

            // The detail page returns the updated item, or null when it was removed
            final Social social = data.getParcelableExtra("item");
            // Removing the item and inserting the returned one at the same index replaces it in
            // place. If the returned item is rejected, the item stays removed, and an emptied list
            // switches to the all-loaded state.
            dataList.remove(position);
            if (isValidSocial(social)) {
                dataList.add(position, social);
            } else if (dataList.size() <= 0) {
                showAllLoaded();
            }

            // The outer load-more wrapper is notified, so header and footer rows redraw along with
            // the items.
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Subclasses can override this to reject returned items. The default keeps any non-null item.
     */
    protected boolean isValidSocial(Social item) {
        return item != null;
    }
}

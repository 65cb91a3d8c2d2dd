/*
 * Lists the posts a user has shared. Each fetch asks RelationApi for the shares of the uin taken
 * from the arguments, starting at loadStartTime. Loading, refresh and empty handling come from
 * BaseHomePageFragment, with a share-specific empty message added in showAllLoaded.
 */
package com.torneren.V3.user.homepage;

import android.os.Bundle;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.relation.RelationApi;

import java.util.List;

public class ShareListFragment extends BaseHomePageFragment {

	public static final String TAG = "d";

	public static ShareListFragment newInstance(Bundle bundle) {
		ShareListFragment fragment = new ShareListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        loadingLayout.setErrorTipsResource(R.string.user_share_list_empty);
    }

    @Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected List<Social> fetchData(boolean isFromCache) {
		return RelationApi.getShares(uin, String.valueOf(loadStartTime));
	}
}

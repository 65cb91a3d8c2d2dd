/*
 * Lists the posts a user has collected. It pages by the max id returned with each response rather
 * than by a timestamp. The item's more action asks CollectManager to change the post's collected
 * state, then removes the post once the manager calls back. Only posts whose collected flag is 1
 * are kept.
 */
package com.torneren.V3.user.homepage;

import android.os.Bundle;

import com.torneren.V3.R;
import com.torneren.V3.social.api.CollectManager;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.model.CollectModel;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.util.helper.ListFactory;

import java.util.List;

public class CollectListFragment extends BaseHomePageFragment {

	public static final String TAG = "b";

	/**
	 * Max id from the latest response; requestNextPage copies it into loadStartTime so the next
	 * fetch continues from there.
	 */
	private long nextMaxId;

	public static CollectListFragment newInstance(Bundle bundle) {
		CollectListFragment fragment = new CollectListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        loadingLayout.setErrorTipsResource(R.string.user_collect_list_empty);
    }

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	public void onItemMore(Social social) {
		if (social != null) {
			// The manager comes from getInstance and its listener is replaced on every tap, so
			// only the most recent callback removes its item.
			CollectManager.getInstance().setListener(new CollectManager.CollectCallback() {
				@Override
				public void onCollected() {
					dataList.remove(social);
					loadMoreWrapper.notifyDataSetChanged();
				}
			});
			CollectManager.getInstance().collect(social.getId(), 0);
		}
	}

	@Override
	protected void requestNextPage() {
		loadStartTime = nextMaxId;
		startLoadTask(true);
	}

	@Override
	protected List<Social> fetchData(boolean isFromCache) {
		CollectModel model = RelationApi.getCollects(uin, String.valueOf(loadStartTime));
		// A null model stays null, while a response without a list becomes an empty list, keeping
		// a failed request distinct from an empty result for the caller.
		if (model == null) {
			return null;
		}

		List<Social> data = model.getList();
		nextMaxId = model.getMax_id();
		return data != null ? data : ListFactory.newArrayList();
	}

	@Override
	protected boolean isValidSocial(Social social) {
		return social != null && social.getIs_collected() == 1;
	}
}

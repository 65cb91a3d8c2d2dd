/*
 * Lists the users who liked one post by giving the base user-list fragment a fetch routine and a
 * page name. The post id, tid, comes from the fragment arguments. Each fetch asks SocialApi for
 * likes starting from the inherited loadStartTime and stores the response's minimum id in the
 * inherited minId.
 */
package com.torneren.V3.social.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.user.list.BaseUserListFragment;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.model.UserRelationModel;
import com.torneren.V3.util.helper.ListFactory;

import java.util.List;

public class PraiseListFragment extends BaseUserListFragment {
    private static final String TAG = "SocialPraiseListFragment";
    public static final String TID_ARG_KEY = "SocialPraiseListFragment.social.tid";

    /**
     * Post id; stays 0 when there are no arguments or the key is absent.
     */
    private long tid;

    public PraiseListFragment() {
        tid = 0L;
    }

    /**
     * Callers pass a bundle holding the post id as a long under TID_ARG_KEY, which onCreate reads.
     */
    public static PraiseListFragment newInstance(Bundle bundle) {
        PraiseListFragment fragment = new PraiseListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tid = arguments.getLong(TID_ARG_KEY, 0L);
        }
    }

    @Override
    protected List<UserInfo> fetchData(boolean isLoadMore) {
        // First load and load-more send the same request; isLoadMore is not read, so paging
        // depends only on loadStartTime.
        UserRelationModel data = SocialApi.requestMoreLikes(tid, loadStartTime);
        // A null response returns null rather than an empty list and leaves minId unchanged.
        if (data == null) {
            return null;
        }
        List<UserInfo> userInfoList = data.getList();
        minId = data.getMin_id();
        // A response with no list yields an empty list; minId has already been updated by this
        // point.
        if (userInfoList == null) {
            userInfoList = ListFactory.newArrayList();
        }
        return userInfoList;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}

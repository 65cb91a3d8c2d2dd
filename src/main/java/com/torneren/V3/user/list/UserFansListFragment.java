/*
 * Shows the followers of the user whose uin arrives in the fragment arguments. Each page is
 * fetched from RelationApi with type "fans" and the loadStartTime cursor, and the response's
 * min_id is recorded for the next page. The empty state adds an extra hint text only when that uin
 * is the signed-in user.
 */
package com.torneren.V3.user.list;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torneren.V3.R;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.model.UserRelationModel;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.util.helper.ListFactory;

import java.util.List;

public class UserFansListFragment extends BaseUserListFragment {

    private static final String TAG = "UserFansListFragment";
    private String userUin;

    public static UserFansListFragment newInstance(Bundle extras) {
        UserFansListFragment fragment = new UserFansListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, userUin stays null and is passed on as it is to both the API call
            // and the current-user check.
            userUin = bundle.getString(UserRelationListActivity.userUinExtra);
        }
    }

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        if(UserPrefs.isCurrentUser(getContext(),userUin)){
            loadingLayout.setErrorTexts(R.string.user_fans_list_empty,R.string.list_empty_for_fans);
        }else{
            loadingLayout.setErrorTipsResource(R.string.user_fans_list_empty);
        }
        loadingLayout.setErrorImageResource(R.mipmap.user_relation_list_empty);
    }

    @Override
    protected List<UserInfo> fetchData(boolean isLoadMore) {
        UserRelationModel model = RelationApi.getRelations(userUin,"fans", loadStartTime);
        if(model == null){
            // A null model is handed back as null, whereas a null list becomes an empty one, so a
            // failed request stays distinct from an empty result.
            return null;
        }
        List<UserInfo> list = model.getList();
        minId = model.getMin_id();
        if(list == null) list = ListFactory.newArrayList();
        return list;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}

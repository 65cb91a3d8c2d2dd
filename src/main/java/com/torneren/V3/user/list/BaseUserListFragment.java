/*
 * Supplies the shared behavior of paged user lists: each row comes from UserRelationAdapter, a tap
 * opens the tapped user's home page, and later pages are requested with the cursor held in minId.
 * Subclasses set minId from each server response inside fetchData, and requestNextPage copies it
 * into loadStartTime before starting the next load, so the two must be kept in step.
 */
package com.torneren.V3.user.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.homepage.OtherHomePageActivity;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.widget.recycler.DividerItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public abstract class BaseUserListFragment extends RefreshListFragment<UserInfo> implements MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Paging cursor taken from the last response's min_id; it stays 0 until a subclass's fetchData
     * sets it.
     */
    protected long minId = 0;

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List<UserInfo> dataList) {
        return createUserAdapter(context, dataList);
    }

    @Override
    protected boolean isPageFull(int size) {
        // A batch of 10 or more users counts as a full page; 9 or fewer does not.
        return size >= 10;
    }

    @Override
    protected List<UserInfo> loadCachedData() {
        return null;
    }

    @Override
    protected void fillItems(List<UserInfo> items) {

    }

    @Override
    protected boolean usesHeader() {
        return false;
    }

    @Override
    protected int getRequestTimestamp() {
        return 0;
    }

    @Override
    protected void requestNextPage() {
        loadStartTime = minId;
        startLoadTask(true);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new DividerItemDecoration(context, 2);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The click position indexes dataList directly, so the adapter's rows must match that list
        // one to one. Your own profile opens OwnHomePageActivity and any other user opens
        // OtherHomePageActivity, both under the same extra key.
        UserInfo userInfo = dataList.get(position);
        if(userInfo != null){
            Intent intent = new Intent();
            if(UserPrefs.isCurrentUser(getContext(),userInfo.getUin())){
                intent.setClass(getContext(),OwnHomePageActivity.class);
                intent.putExtra("HomePageActivity.user",userInfo);
            }else{
                intent.setClass(getContext(),OtherHomePageActivity.class);
                intent.putExtra("HomePageActivity.user",userInfo);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    protected MultiItemTypeAdapter<UserInfo> createUserAdapter(Context context, List<UserInfo> dataList){
        UserRelationAdapter adapter = UserRelationAdapter.create(context,dataList);
        // Registering this fragment as the listener is what routes row taps to onItemClick; an
        // override of createUserAdapter must do the same.
        adapter.setOnItemClickListener(this);
        return adapter;
    }
}

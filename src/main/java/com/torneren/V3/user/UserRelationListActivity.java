/*
 * Shows a paged list of a user's fans or followed users, loaded in the background through
 * RelationApi and displayed through UserRelationAdapter. Paging is driven by minId: zero means a
 * first page that replaces the adapter's contents, and any other value is the cursor returned with
 * the previous page, so the next page is appended. Pull-to-refresh and the error view's retry
 * reset minId to zero, while load-more reuses the stored cursor. Empty and failed loads swap the
 * list for a loading layout whose text depends on the relation type and on whether the listed user
 * is the signed-in one.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.adapter.UserRelationAdapter;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.model.UserRelationModel;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.refreshlistview.RefreshListView;

import java.util.List;

public class UserRelationListActivity extends TornerenBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshListView.OnLoadMoreListener {

    // 用户 uin
    public static final String EXTRA_USER_UIN = "UserRelationListActivity.user.uin";
    // 关系类型
    public static final String EXTRA_RELATION_TYPE = "UserRelationListActivity.realtion.type";
    // 用户类型：粉丝
    public static final String TYPE_FANS = "fans";
    // 用户类型：关注
    public static final String TYPE_FOLLOWS = "follows";

    private TornerenHeadView headView;
    private SwipeRefreshLayout refreshLayout;
    private TornerenLoadingLayout loadingLayout;
    private RefreshListView listView;
    private UserRelationAdapter adapter;

    // 用户帐号
    private String userUin;
    private UserRelationLoadTask loadTask;
    /**
     * A zero or negative value marks the next load as a first page. Otherwise it holds the min_id
     * from the last page and is sent as the cursor.
     */
    private long minId = 0;
    // 类型
    private String relationType = TYPE_FANS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list_layout);
        initViews();
        // Must follow initViews because it sets the title on headView, and must precede the load,
        // which sends userUin and relationType.
        readIntentExtras();
        loadRelationList();
    }

    private void initViews() {
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);

        refreshLayout = ViewUtil.findView(this,
                R.id.id_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.torneren_blue,
                R.color.torneren_red, R.color.torneren_green);
        refreshLayout.setOnRefreshListener(this);

        listView = ViewUtil.findView(this, R.id.content_list_view);

        loadingLayout = ViewUtil.findView(this,
                R.id.loading_layout);

        adapter = new UserRelationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRefreshListViewListener(this);
        listView.setEnableAutoLoadMore(true);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userUin = intent.getStringExtra(EXTRA_USER_UIN);
        relationType = intent.getStringExtra(EXTRA_RELATION_TYPE);

        if (TYPE_FANS.equals(relationType)) {
            headView.setCenterStr(R.string.user_fans_list);
        } else {
            headView.setCenterStr(R.string.user_attention_list);
        }
    }

    private void showErrorState(int message) {
        refreshLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showErrorTip(message);
    }

    private void showEmptyState(int title, int emptyMessage) {
        refreshLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showErrorTips(title, emptyMessage);
    }

    /**
     * Example: with this.minId at 0, a page of 10 items with min_id 123 replaces the list, stores
     * 123 and keeps load-more on. The next load sends "123"; if that returns 4 items they are
     * appended and load-more turns off.
     */
    private void applyList(long minId, List<UserInfo> list) {
        if (this.minId <= 0) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }
        refreshLayout.setEnabled(true);
        this.minId = minId;
        // A page of fewer than 10 items is taken as the last one.
        listView.setHasMoreData(list.size() < 10 ? false
                : true);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmptyOrError() {
        // An empty first page means the user has no relations of this type, so an empty state
        // replaces the list rather than a load error.
        if (minId <= 0) {// 第一次加载
            int emptyTitle = TYPE_FANS.equals(relationType) ? R.string.user_fans_list_empty
                    : R.string.user_attention_list_empty;
            // The signed-in user sees the title plus a type-specific hint; for anyone else only
            // the title is shown.
            if (UserPrefs.isCurrentUser(this, userUin)) {
                int emptyMessage = TYPE_FANS.equals(relationType) ? R.string.list_empty_for_fans
                        : R.string.list_empty_for_attention;
                loadingLayout
                        .setErrorImageResource(R.mipmap.user_relation_list_empty);
                showEmptyState(emptyTitle, emptyMessage);
            } else {
                loadingLayout
                        .setErrorImageResource(R.mipmap.user_relation_list_empty);
                showErrorState(emptyTitle);
            }
            // The empty state cannot be tapped, so it offers no retry.
            loadingLayout.setErrorViewClickable(false);
        } else {
            // An empty later page just stops paging; the items already shown stay.
            showLoadFailure(false);
        }
    }

    private void showLoadFailure(boolean hasMoreData) {
        // The error view replaces the list only when nothing has been loaded yet; otherwise the
        // current items stay and only the more-data flag changes.
        if (adapter.getCount() <= 0) {
            loadingLayout.setErrorImageResource(-1);
            showErrorState(R.string.torneren_load_error_tips);
            // Tapping the error view comes back to onClick, where the retry case resets minId and
            // reloads.
            loadingLayout.setErrorViewClickListener(this);
        }
        listView.setHasMoreData(hasMoreData);
    }

    private void loadRelationList() {
        // The previous task is cancelled so a slower, older response cannot overwrite the newer
        // one. The cursor travels as a string and is parsed back in the task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new UserRelationLoadTask();
        AsyncTaskCompat
                .executeParallel(loadTask, userUin, relationType,
                        String.valueOf(minId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.layout_empty:
                loadingLayout.showLoading();
                minId = 0;
                loadRelationList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        minId = 0;
        loadRelationList();
    }

    private class UserRelationLoadTask extends
            AsyncTask<String, Void, UserRelationModel> {

        @Override
        protected UserRelationModel doInBackground(String... params) {
            return requestRelationList(params);
        }

        protected UserRelationModel requestRelationList(String... params) {
            UserRelationModel userRelationModel = null;
            // With fewer than three params no request is made and null is returned, which the
            // handler treats as a load failure.
            if (params != null && params.length >= 3) {
                userRelationModel = RelationApi.getRelations(params[0],
                        params[1], CommonUtil.parseLongOr(params[2], 0));
            }
            return userRelationModel;
        }

        @Override
        protected void onPostExecute(UserRelationModel result) {
            handleRelationList(result);
        }

        protected void handleRelationList(UserRelationModel result) {
            super.onPostExecute(result);
            // Both the pull-to-refresh spinner and the load-more footer are stopped whatever the
            // outcome.
            refreshLayout.setRefreshing(false);
            listView.stopLoadMore();
            if (result != null) {
                List<UserInfo> list = result.getList();
                if (!CommonUtil.isListEmpty(list)) {
                    applyList(result.getMin_id(), list);
                } else {
                    showEmptyOrError();
                }
            } else {
                // A null result keeps hasMoreData true, so the next load-more retries with the
                // same cursor.
                showLoadFailure(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserInfo info = (UserInfo) parent.getItemAtPosition(position);
        if (info != null) {
            Intent intent = new Intent(this, HomePageAcivity.class);
            // The uin is passed under this literal key, which the profile screen reads.
            intent.putExtra("HomePageAcivity.user.uin", info.getUin());
            // FLAG_ACTIVITY_NO_USER_ACTION stops this list from getting onUserLeaveHint when the
            // profile opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the stored minId as-is, so the request continues from the last page's cursor.
        loadRelationList();
    }

}

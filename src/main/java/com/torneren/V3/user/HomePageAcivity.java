/*
 * Profile page for the user whose uin arrives in the intent, with a header view, a tab view and
 * one list that switches between a shares adapter and a collects adapter. UserInfoTask loads the
 * profile first; when it succeeds it fills the headers and starts the page task for the current
 * tab, but only if that tab's cursor is still -1. Each tab keeps its own cursor, has-more flag and
 * load-failure flag, so switching tabs restores the footer and the empty or error state without
 * fetching again, and the collects list is fetched lazily the first time its tab opens. Follow,
 * like, collect and detail-screen results update the local model and counters in place instead of
 * reloading.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.more.accelerate.AccelerateDetailActivity;
import com.torneren.V3.more.accelerate.AcceleratePreViewActivity;
import com.torneren.V3.social.SocialActionListener;
import com.torneren.V3.social.SocialCacheHelper;
import com.torneren.V3.social.SocialDetailActivity;
import com.torneren.V3.social.controller.CommentPresenter;
import com.torneren.V3.social.controller.SocialController;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.widget.dialog.SocialShareDialog;
import com.torneren.V3.user.adapter.UserSocialAdapter;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.CollectModel;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.widget.UserInfoHeadView;
import com.torneren.V3.user.widget.UserInfoTabView;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.refreshlistview.RefreshListView;

import java.util.List;

public class HomePageAcivity extends TornerenBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        SocialController.SocialItemListener, SocialActionListener,
        FollowHelper.FollowListener, RefreshListView.OnLoadMoreListener {

    /**
     * Intent extra holding the profile owner's uin; loadUserInfo finishes the activity when it is
     * empty.
     */
    public static final String EXTRA_USER_UIN = "HomePageAcivity.user.uin";
    /**
     * Request code for the post detail screen; code 1 is used for the profile-edit screen and is
     * handled in onActivityResult as well.
     */
    private static final int REQUEST_SOCIAL_DETAIL = 0x10;
    private TornerenHeadView headView;
    private SwipeRefreshLayout refreshLayout;
    private RefreshListView listView;
    private TornerenLoadingLayout loadingLayout;
    private UserInfoHeadView userInfoHeadView;
    private UserInfoTabView userInfoTabView;
    private UserSocialAdapter shareAdapter;
    private UserSocialAdapter collectAdapter;
    private SocialShareDialog shareDialog;
    private String userUin;
    /**
     * Paging cursor for shares; -1 means the next request is a first page, so the task shows
     * full-screen loading and appendSocialList replaces the data instead of appending. After a
     * page it holds the last item's id, and an empty result sets it to 0.
     */
    private long shareMaxId = -1L;
    /**
     * Paging cursor for collects, also -1 for a first page; unlike shares it is taken from the
     * response's max id after every non-null list.
     */
    private long collectMaxId = -1L;
    /**
     * Per-tab has-more flags, restored into the list when the tab changes so auto load-more
     * matches the shown adapter.
     */
    private boolean hasMoreShare = true;
    private boolean hasMoreCollect = true;
    /**
     * Set once the collects tab has received any answer (data, empty or error), so
     * onCheckedChanged does not fetch it again on later tab switches.
     */
    private boolean collectLoaded = false;
    /**
     * Per-tab failure flags; onCheckedChanged uses them to show the error state again when
     * returning to a tab whose first page failed.
     */
    private boolean shareLoadFailed = false;
    private boolean collectLoadFailed = false;
    private FollowHelper userController;
    private UserInfoTask userInfoTask;
    private ShareListTask shareListTask;
    private CollectListTask collectListTask;
    /**
     * 0 is shares, 1 is collects; it decides which cursor refreshList resets and which task
     * onLoadMore and UserInfoTask start.
     */
    private int currentTab = 0;
    private SocialController socialController;
    /**
     * Item whose collect removal was requested; onCollectRemoved removes it from the collects
     * adapter once the controller reports success.
     */
    private Social pendingSocial;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list_layout);
        initViews();
        initUser();
    }

    private void initViews() {
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterStr(R.string.user_home_page_title);
        headView.setLeftClickListener(this);
        headView.setCenterClickListener(this);
        headView.setRightClickListener(this);
        refreshLayout = ViewUtil.findView(this, R.id.id_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red, R.color.torneren_green);
        refreshLayout.setOnRefreshListener(this);
        listView = ViewUtil.findView(this, R.id.content_list_view);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        initListViews();
    }

    private void initListViews() {
        userInfoHeadView = new UserInfoHeadView(this);
        userInfoHeadView.setViewClickListener(this);
        // Both header views are added before setAdapter, and the footer stays disabled until the
        // first page arrives.
        listView.addHeaderView(userInfoHeadView);
        userInfoTabView = new UserInfoTabView(this);
        userInfoTabView.setOnCheckChangedListener(this);
        listView.addHeaderView(userInfoTabView);
        shareAdapter = new UserSocialAdapter(this);
        shareAdapter.setListener(this);
        collectAdapter = new UserSocialAdapter(this);
        collectAdapter.setListener(this);
        listView.setAdapter(shareAdapter);
        listView.setEnableAutoLoadMore(true);
        listView.setRefreshListViewListener(this);
        listView.setFooterEnabled(false);
    }

    private void initUser() {
        userUin = getIntent().getStringExtra(EXTRA_USER_UIN);
        userController = FollowHelper.getInstance();
        // FollowHelper is a shared instance, so the listener is set here and in onResume and
        // cleared in onPause to stop callbacks reaching a paused page.
        userController.setListener(this);
        if (!UserPrefs.isCurrentUser(this, userUin)) {
            listView.setAdapter(shareAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userController.setListener(this);
        // Reloads the profile on every resume; lists are only refetched when their cursor has been
        // reset to -1.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        userController.setListener(null);
    }

    private void loadUserInfo() {
        if (StringUtils.isEmpty(userUin)) {
            finish();
        } else {
            if (userInfoTask != null) {
                // Cancelling with true makes AsyncTask skip onPostExecute for the old task, so
                // only the newest profile result reaches the views.
                userInfoTask.cancel(true);
                userInfoTask = null;
            }
            userInfoTask = new UserInfoTask();
            AsyncTaskCompat.executeParallel(userInfoTask);
        }
    }

    private void loadShareList() {
        if (shareListTask != null) {
            shareListTask.cancel(true);
            shareListTask = null;
        }
        shareListTask = new ShareListTask();
        AsyncTaskCompat.executeParallel(shareListTask);
    }

    private void loadCollectList() {
        if (collectListTask != null) {
            collectListTask.cancel(true);
            collectListTask = null;
        }
        collectListTask = new CollectListTask();
        AsyncTaskCompat.executeParallel(collectListTask);
    }

    private void showUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        updateAttentionButton(userInfo);
        if (userInfoHeadView != null) {
            userInfoHeadView.setUserInfo(userInfo);
        }
        if (userInfoTabView != null) {
            userInfoTabView.setCounts(userInfo.getShare_num(), userInfo.getCollect_num(), UserPrefs.isCurrentUser(TornerenApplication.getAppContext(), userUin));
        }
        // Runs only the first time a profile arrives: it reveals the list and moves the loading
        // layout below the tab view, so later empty or error states appear under the headers.
        if (refreshLayout.getVisibility() != View.VISIBLE) {
            refreshLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            lp.topMargin = userInfoTabView.getBottom();
            loadingLayout.setLayoutParams(lp);
        }
    }

    private void updateAttentionButton(UserInfo userInfo) {
        if (UserPrefs.isCurrentUser(this, userInfo.getUin())) {
            headView.setRightStr(R.string.user_info_edit);
        } else {
            setAttentionText(userInfo.getRelation());
        }
    }

    // relation 1: following, 3: following each other
    private void setAttentionText(int relation) {
        if (relation == 3) {
            headView.setRightStr(R.string.user_attentioned_both);
        } else if (relation == 1) {
            headView.setRightStr(R.string.user_attentioned);
        } else {
            headView.setRightStr(R.string.user_attention_add);
        }
    }

    /**
     * A failed first page shows the error state for that tab; a failed later page keeps has-more
     * true so scrolling can retry the load. A collects failure also counts as loaded, so switching
     * tabs does not refetch it automatically.
     */
    private void handleListError(int type) {
        loadingLayout.setErrorViewClickable(false);
        if (type == 0 && shareAdapter.isEmpty()) {
            showLoadingState(R.string.user_list_load_error, true);
            shareLoadFailed = true;
        } else if (type == 1 && collectAdapter.isEmpty()) {
            loadingLayout.setErrorImageResource(-1);
            showLoadingState(R.string.user_list_load_error, true);
            collectLoaded = true;
            collectLoadFailed = true;
        } else {
            listView.setHasMoreData(true);
        }
    }

    /**
     * The empty message appears only when this was a first page or the adapter holds nothing;
     * either way the tab is marked as having no more data.
     */
    private void handleListEmpty(int type) {
        if (type == 0 && (shareMaxId < 0 || shareAdapter.isEmpty())) {
            showLoadingState(R.string.user_share_list_empty, false);
            shareLoadFailed = false;
        } else if (type == 1 && (collectMaxId < 0 || collectAdapter.isEmpty())) {
            showLoadingState(R.string.user_collect_list_empty, false);
            collectLoaded = true;
            collectLoadFailed = false;
        }
        loadingLayout.setErrorViewClickable(false);
        listView.setHasMoreData(false);
        if (type == 0) {
            hasMoreShare = false;
        } else {
            hasMoreCollect = false;
        }
    }

    /**
     * The list must not be empty, since the last item is read. Example: share_num 25 and pages of
     * 10 give counts 10 and 20 (more) and then 25, where hasMoreShare becomes false.
     */
    private void appendSocialList(int type, List<Social> list) {
        Social lastItem = list.get(list.size() - 1);
        if (type == 0) {
            if (shareMaxId < 0) {
                shareAdapter.setData(list);
            } else {
                shareAdapter.addData(list);
            }
            // Cursor for the next share page is the last item's id, or 0 if that item is null; the
            // collects cursor is set by CollectListTask instead.
            shareMaxId = lastItem != null ? lastItem.getId() : 0L;
            hasMoreShare = shareAdapter.getCount() < userInfo.getShare_num();
            listView.setHasMoreData(hasMoreShare);
            shareLoadFailed = false;
        } else {
            if (collectMaxId < 0) {
                collectAdapter.setData(list);
                collectLoaded = true;
            } else {
                collectAdapter.addData(list);
            }
            hasMoreCollect = collectAdapter.getCount() < userInfo.getCollect_num();
            listView.setHasMoreData(hasMoreCollect);
            collectLoadFailed = false;
        }
        refreshLayout.setEnabled(true);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        listView.setFooterEnabled(true);
    }

    /**
     * The first parameter is a string resource id for the message; errors clear the image with -1,
     * and empty states show the empty-list icon.
     */
    private void showLoadingState(int type, boolean isError) {
        listView.setFooterEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showMessage(type);
        if (isError) {
            loadingLayout.setErrorImageResource(-1);
        } else {
            loadingLayout.setErrorImageResource(R.mipmap.icon_hp_list_empty);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Only the current tab's cursor is reset; the profile reload then fetches that tab's first
     * page, and the other tab keeps its data.
     */
    private void refreshList() {
        if (currentTab == 0) {
            shareMaxId = -1L;
        } else {
            collectMaxId = -1L;
        }
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button: //返回上页
                finish();
                break;
            case R.id.head_title_tv: //回到顶部
                listView.smoothScrollToPosition(0);
                break;
            case R.id.head_right_tv:
                // Not logged in opens login; on one's own page it opens the edit screen with
                // request code 1; otherwise it toggles following, unfollowing when the relation is
                // 1 or 3.
                if (!UserPrefs.isLoggedIn(this)) {
                    LoginActivity.launchForResult(this);
                } else if (userInfo != null) {
                    if (UserPrefs.isCurrentUser(this, userUin)) {
                        openActivityForResult(UserActivity.class, 1);
                    } else {
                        int relation = userInfo.getRelation();
                        // 1 follows, 0 unfollows
                        int type = 1;
                        if (relation == 1 || relation == 3) {
                            type = 0;
                        }
                        userController.follow(userInfo.getUin(), String.valueOf(type));
                    }
                }
                break;
            // This view gets the activity as its click listener only after a failed profile load,
            // so tapping it retries the whole page.
            case R.id.layout_empty: //空视图，点击重新加载
                loadingLayout.showLoading();
                refreshList();
                break;
            case R.id.user_fans_layout: //打开粉丝列表
                openRelationList("fans");
                break;
            case R.id.user_attention_layout: //打开关注列表
                openRelationList("follows");
                break;
            case R.id.user_acc_score_layout: //打开加速详情
                if (userInfo != null) {
                    if (UserPrefs.isCurrentUser(this, userUin)) {
                        openActivity(AcceleratePreViewActivity.class);
                    } else {
                        // The view's tag is expected to hold a Long score id; ids of 0 or less
                        // show a toast instead of opening details.
                        openAccelerateDetail((long) view.getTag());
                    }
                }
                break;
        }
    }

    private void openRelationList(String relationType) {
        Intent intent = new Intent(this, UserRelationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("UserRelationListActivity.user.uin", userUin);
        intent.putExtra("UserRelationListActivity.realtion.type", relationType);
        startActivity(intent);
    }

    private void openAccelerateDetail(long currentScoreId) {
        if (currentScoreId > 0) {
            Intent intent = new Intent(this, AccelerateDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("AccelerateDetailActivity.tag.id", currentScoreId);
            startActivity(intent);
        } else {
            TopToast.showMessageRes(R.string.toast_user_acc_score_empty, false);
        }
    }

    @Override
    public void onFollowSuccess() {
    }

    /**
     * Adjusts the fan count locally rather than reloading: following (1 or 3) adds one and any
     * other relation subtracts one, so 10 fans become 11 after a follow.
     */
    @Override
    public void onResult(boolean success, int relation) {
        if (userInfo != null && success) {
            userInfo.setRelation(relation);
            setAttentionText(relation);
            long fans = userInfo.getFans();
            if (relation == 3 || relation == 1) {
                fans++;
            } else {
                fans--;
            }
            userInfo.setFans(fans);
            this.userInfoHeadView.setFansCount(fans);
        }
    }

    @Override
    public void onLoadMore() {
        if (currentTab == 0) {
            loadShareList();
        } else {
            loadCollectList();
        }
    }

    @Override
    public void onSocialItemClick(int position, Social item) {
        openSocialDetail(position, item);
    }

    @Override
    public void onSocialLike(Social item) {
        if (item != null) {
            // The local liked state is updated first, and the request sends the item's new value.
            item.updateLiked();
            CommentPresenter.getInstance().requestLike(1, item.getId(), item.getLiked());
        }
    }

    @Override
    public void onSocialCommentClick(int position, Social item) {
        openSocialDetail(position, item);
    }

    @Override
    public void onSocialShare(Social item) {
        if (item != null) {
            // One dialog is reused for every post; show() comes before bindSocial because the
            // dialog finds its views in onCreate on first show.
            if (shareDialog == null) {
                shareDialog = new SocialShareDialog(this);
            }
            shareDialog.show();
            shareDialog.bindSocial(item);
        }
    }

    @Override
    public void onUserClick(Social item) {
        if (item != null && item.getUser() != null) {
            SocialUserData userData = item.getUser();
            // Tapping the page owner's own name does nothing; any other user opens a new profile
            // page on top.
            if (!userUin.equals(userData.getUin())) {
                Intent intent = new Intent(this, HomePageAcivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(EXTRA_USER_UIN, userData.getUin());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSocialCollect(Social social) {
        if (social != null) {
            pendingSocial = social;
            if (socialController == null) {
                socialController = SocialController.getInstance();
            }
            // The listener is set on every request because the controller is shared; the result
            // arrives in onCollectRemoved.
            socialController.setListener(this);
            socialController.requestCollect(social.getId(), 0);
        }
    }

    @Override
    public void onCollectRemoved() {
        if (collectAdapter != null) {
            collectAdapter.removeItem(pendingSocial);
            if (collectAdapter.isEmpty()) {
                showLoadingState(R.string.user_collect_list_empty, false);
            }
        }
        if (userInfo != null) {
            // Counters are updated locally, and the tab view is told this is the current user's
            // page.
            userInfo.setCollect_num(userInfo.getCollect_num() - 1);
            userInfoTabView.setCounts(userInfo.getShare_num(), userInfo.getCollect_num(), true);
        }
    }

    private void openSocialDetail(int position, Social social) {
        if (social != null) {
            Intent intent = new Intent(this, SocialDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("item", social);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, REQUEST_SOCIAL_DETAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After the edit screen, name and photo are refreshed from stored prefs; if the user
            // is no longer logged in the page closes.
            if (requestCode == 1) {
                if (UserPrefs.isLoggedIn(this)) {
                    String loginUserName = UserPrefs.getNickname(this);
                    String loginUserHead = UserPrefs.getHeadPhoto(this);
                    userInfoHeadView.setNameAndHead(loginUserName, loginUserHead);
                } else {
                    finish();
                }
            } else if (requestCode == REQUEST_SOCIAL_DETAIL) {
                // The detail screen returns the position and an updated item: the old row is
                // always removed and the returned copy is put back at that position, so a deleted
                // post, or a post that is no longer collected on the collects tab, simply drops
                // out.
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    Social item = data.getParcelableExtra("item");
                    if (currentTab == 0) {
                        shareAdapter.removeItemAt(position);
                        if (item != null) {
                            shareAdapter.insertItem(position, item);
                        } else if (shareAdapter.isEmpty()) {
                            // The last share is gone, so the social cache is cleared and the empty
                            // state shown.
                            SocialCacheHelper.clearCache(TornerenApplication.getAppContext());
                            listView.setFooterEnabled(false);
                            showLoadingState(R.string.user_share_list_empty, false);
                            loadingLayout.setErrorViewClickable(false);
                        }
                        shareAdapter.notifyDataSetChanged();
                    } else {
                        collectAdapter.removeItemAt(position);
                        if (item == null || item.getIs_collected() != 1) {
                            if (collectAdapter.isEmpty()) {
                                listView.setFooterEnabled(false);
                                showLoadingState(R.string.user_collect_list_empty, false);
                                loadingLayout.setErrorViewClickable(false);
                            }
                        } else {
                            collectAdapter.insertItem(position, item);
                        }
                        collectAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.tab_for_share:
                currentTab = 0;
                // Swapping adapters shares one list, so the footer, has-more flag and loading
                // layout are reset from this tab's saved state.
                listView.setAdapter(shareAdapter);
                listView.setHasMoreData(hasMoreShare);
                if (shareLoadFailed) {
                    showLoadingState(R.string.user_list_load_error, true);
                    loadingLayout.setErrorViewClickable(false);
                    listView.setFooterEnabled(false);
                } else if (shareAdapter.isEmpty()) {
                    showLoadingState(R.string.user_share_list_empty, false);
                    listView.setFooterEnabled(false);
                    listView.setHasMoreData(false);
                    loadingLayout.setErrorViewClickable(false);
                } else {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    listView.setFooterEnabled(true);
                }
                break;
            case R.id.tab_for_collect:
                currentTab = 1;
                listView.setAdapter(collectAdapter);
                listView.setHasMoreData(hasMoreCollect);
                if (collectLoadFailed) {
                    showLoadingState(R.string.user_list_load_error, true);
                    loadingLayout.setErrorViewClickable(false);
                    listView.setFooterEnabled(false);
                } else if (collectAdapter.isEmpty()) {
                    showLoadingState(R.string.user_collect_list_empty, false);
                    loadingLayout.setErrorViewClickable(false);
                    listView.setFooterEnabled(false);
                    listView.setHasMoreData(false);
                } else {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    listView.setFooterEnabled(true);
                }
                break;
        }
        // The collects list is fetched lazily, only on the first switch to its tab.
        if (currentTab == 1 && !collectLoaded) {
            loadCollectList();
        }
    }

    private class CollectListTask extends AsyncTask<Void, Void, CollectModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Full-screen loading is shown only for a first page that was not started by
            // pull-to-refresh, which already shows its own spinner.
            if (collectMaxId < 0 && !refreshLayout.isRefreshing()) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.showLoading();
            }
        }

        @Override
        protected CollectModel doInBackground(Void... params) {
            return RelationApi.getCollects(userUin, String.valueOf(collectMaxId));
        }

        @Override
        protected void onPostExecute(CollectModel result) {
            super.onPostExecute(result);
            // Load-more and refresh indicators stop for every outcome before the result is
            // handled.
            listView.stopLoadMore();
            refreshLayout.setRefreshing(false);
            if (result != null) {
                List<Social> list = result.getList();
                if (list == null) {
                    handleListError(1);
                } else {
                    if (list.size() == 0) {
                        // An empty first page clears any old rows before the empty state is shown.
                        if (collectMaxId < 0) {
                            collectAdapter.setData(list);
                        }
                        handleListEmpty(1);
                    } else {
                        appendSocialList(1, list);
                    }
                    // The cursor moves for any non-null list, including an empty one.
                    collectMaxId = result.getMax_id();
                }
            } else {
                handleListError(1);
            }
        }
    }

    private class ShareListTask extends AsyncTask<Void, Void, List<Social>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shareMaxId < 0 && !refreshLayout.isRefreshing()) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.showLoading();
            }
        }

        @Override
        protected List<Social> doInBackground(Void... voids) {
            return RelationApi.getShares(userUin, String.valueOf(shareMaxId));
        }

        @Override
        protected void onPostExecute(List<Social> result) {
            super.onPostExecute(result);
            listView.stopLoadMore();
            refreshLayout.setRefreshing(false);
            if (result == null) {
                handleListError(0);
            } else if (result.size() == 0) {
                if (shareMaxId < 0) {
                    shareAdapter.setData(result);
                }
                // An empty result sets the cursor to 0, so a later onResume does not treat shares
                // as unloaded; handleListEmpty then relies on the adapter being empty.
                shareMaxId = 0L;
                handleListEmpty(0);
            } else {
                appendSocialList(0, result);
            }
        }
    }

    private class UserInfoTask extends AsyncTask<Void, Void, UserInfo> {

        @Override
        protected UserInfo doInBackground(Void... voids) {
            return RelationApi.getUserInfo(userUin);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                showUserInfo(result);
                // Starts the current tab's first page only when its cursor is -1, which happens on
                // the first load and after refreshList.
                if (currentTab == 0 && shareMaxId < 0) {
                    loadShareList();
                } else if (currentTab == 1 && collectMaxId < 0) {
                    loadCollectList();
                }
            } else {
                showLoadingState(R.string.torneren_load_error_tips, true);
                // A failed profile load makes the error view clickable back to onClick, where
                // layout_empty starts a retry.
                loadingLayout.setErrorViewClickListener(HomePageAcivity.this);
            }
        }
    }
}

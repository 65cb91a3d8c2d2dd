/*
 * Shows one social post taken from the launching intent under "item". It builds list headers for
 * the author, the photos or video, the like and view bar, and the liked users, then pages the
 * post's comments below them through a footer and pull-to-refresh. Loading comments, sending a
 * comment and deleting the post each run as an AsyncTask; the previous instance is cancelled
 * before a new one starts. Results arrive on the UI thread and change the latestComments and
 * hotComments lists that the CommentAdapter was built with. Likes and collects go through
 * LikeManager and CollectManager instances from getInstance(), which call back into this activity.
 * On rotation the video switches between a 16:9 in-list size and a full-screen size, and finish()
 * always returns the current post and its list position.
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.share.ShareDialog;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.social.adapter.CommentAdapter;
import com.torneren.V3.social.api.CollectManager;
import com.torneren.V3.social.api.LikeManager;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.model.Comment;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.widget.ListLoadFooter;
import com.torneren.V3.social.widget.SocialDetailTool;
import com.torneren.V3.social.widget.SocialDetailUserInfo;
import com.torneren.V3.social.widget.SocialMultiPhotoLayout;
import com.torneren.V3.social.widget.SocialSinglePhotoLayout;
import com.torneren.V3.social.widget.SocialUserLayout;
import com.torneren.V3.social.widget.SocialVideoLayout;
import com.torneren.V3.social.widget.dialog.OperateDialog;
import com.torneren.V3.user.homepage.OtherHomePageActivity;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ThreadUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.common.CommentCache;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.ConstantListView;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态详情
 */
public class SocialDetailActivity extends TornerenBaseActivity implements View.OnClickListener,
        CommentAdapter.CommentActionListener,
        CollectManager.CollectCallback, LikeManager.LikeCallback {

    private final static int REQUEST_HOT = 0x01;

    private final static int PAGE_FIRST = 2;
    /**
     * A page of latest comments shorter than this is treated as the last one. For example, 7
     * returned comments ends paging, while 10 keeps it open.
     */
    private final static int PAGE_SIZE = 10; // 每页大小
    /**
     * When true, the next successful latest list replaces latestComments instead of being
     * appended, and it is then cleared. On an empty result it chooses the "no comment" tip over
     * the "all loaded" tip.
     */
    private boolean refreshComments = false; // 刷新评论
    /**
     * When false, onScroll stops requesting further pages; the footer tap can still request one.
     */
    private boolean hasMoreComments = true; // 是否需要加载更多评论
    private Social social; // 动态对象
    /**
     * Chooses between delete and tip-off in the operate dialog, and whether the collect label is
     * set there.
     */
    private boolean isOwner = false; // 是否本人
    /**
     * Built only for video posts, in computeVideoParams; they size the video row for portrait and
     * landscape.
     */
    private AbsListView.LayoutParams portraitParams;
    private AbsListView.LayoutParams landscapeParams;
    /**
     * Taken from the video layout right after it is created and restored when returning to
     * portrait.
     */
    private RelativeLayout.LayoutParams contentParams; // 小屏及大屏时，视频显示区域
    private RelativeLayout.LayoutParams fullParams; // 全屏时，视频显示区域

    /**
     * Obtained from LikeManager.getInstance(); its listener is set to this activity for post likes
     * and to null for comment likes.
     */
    private LikeManager commentPresenter;
    /**
     * Obtained from CollectManager.getInstance() with this activity as listener, so onCollected
     * runs after collect().
     */
    private CollectManager socialPresenter;
    private OperateDialog operateDialog; // 更多操作 对话框
    /**
     * False while in landscape; onKeyDown and the delayed scroll adjustment read it.
     */
    private boolean isPortrait = true; // 是否竖屏
    private static final int MSG_SCROLL_ADJUST = 0x1000; // 调整内容位置

    private SwipeRefreshLayout refreshLayout;
    private ConstantListView commentList;
    private CommentAdapter commentAdapter;
    /**
     * Taken from CommentCache and handed to the CommentAdapter constructor, then filled and
     * cleared in place rather than reassigned.
     */
    private LinkedList<Comment> latestComments; // 全部评论列表数据
    private List<Comment> hotComments; // 热门评论列表数据
    /**
     * Only the newest load is kept here, because loadComments cancels the one before it.
     */
    private LoadCommentsTask loadCommentsTask;
    private SendCommentTask sendCommentTask;
    private DeleteSocialTask deleteSocialTask;
    private SocialVideoLayout videoLayout; // 视频布局
    private SocialUserLayout userLayout; // 点赞用户布局
    private ListLoadFooter loadFooter;
    private ConfirmLoadingDialog loadingDialog;
    private EditText inputEdit;
    private ShareDialog shareDialog;
    private ConfirmDialog deleteDialog;
    private TornerenHeadView headView; // 标题栏


    /**
     * Non-null when the next comment is a reply; buildCommentText adds a mention of this user. It
     * is set by onReplyClick and cleared by the click_comment button.
     */
    private SocialUserData replyUser; // 评论回复
    private InputMethodManager inputMethodManager;
    /**
     * The video layout's top, recorded on entering landscape and scrolled back on return to
     * portrait.
     */
    private int scrollOffset = 0; // 滑动偏移量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().clearMemoryCache(); // 释放空间
        setContentView(R.layout.activity_social_detail);

        // The setup calls below use this post without a null check, so the launcher must supply
        // the "item" extra.
        social = getIntent().getParcelableExtra("item");

        checkOwner();
        initPresenters();
        // initHeader finds commentList, so it must run before addHeaderViews, initFooter and
        // initListView. Headers and the footer are all added before initListView sets the adapter,
        // which older ListView versions require.
        initHeader();
        addHeaderViews();
        initFooter();
        initListView();
        bindClickListeners();
        loadLikeUsers();

        // A cid of 0 asks for the first page. Because initPresenters already set refreshComments,
        // this result replaces whatever the cached lists hold.
        loadComments(0);
    }

    // 本人判断
    private void checkOwner() {
        // A post without a user leaves isOwner false, so the page behaves as someone else's post.
        if (null != social.getUser()) {
            isOwner = UserPrefs.isCurrentUser(this, social.getUser().getUin());
        }
    }

    // 初始化presenters
    private void initPresenters() {
        // Set so that the first load in onCreate clears the lists taken from CommentCache before
        // filling them.
        refreshComments = true;
        commentPresenter = LikeManager.getInstance();
        socialPresenter = CollectManager.getInstance();
        socialPresenter.setListener(this);
    }

    // 初始化头部布局
    private void initHeader() {
        commentList = (ConstantListView) findViewById(R.id.list_socialComment);
        inputEdit = (EditText) findViewById(R.id.id_input);
        headView = (TornerenHeadView) findViewById(R.id.head_view);

        headView.setCenterStr(social.getTitle());

        // Logged-out users get no right-hand title buttons, so the operate dialog (share, delete
        // or tip-off, collect) can't be opened.
        if (!UserPrefs.isLoggedIn(this)) {
            // 未登录
            headView.findViewById(R.id.head_right_tv).setVisibility(View.INVISIBLE);
            headView.findViewById(R.id.head_right_button).setVisibility(View.INVISIBLE);
        }
    }

    // 动态构造布局
    private void addHeaderViews() {
        // 用户信息
        SocialDetailUserInfo userInfo = new SocialDetailUserInfo(this);
        userInfo.setUserInfo(social);
        userInfo.setViewClickListener(this);
        commentList.addHeaderView(userInfo);

        // 多媒体
        List<String> mediaList = null;
        List<String> coverList = null;
        // Photo posts use the image URL and preview lists as they are. Video posts wrap the single
        // video URL and cover URL in one-element lists, or use null when either is missing.
        if (social.isPhoto()) {
            // 图片
            mediaList = social.getImgs_url() != null ? social.getImgs_url() : null; // URLs
            coverList = social.getPreview() != null ? social.getPreview() : null; // previews
        } else {
            // 视频
            mediaList = social.getVideo_url() != null ? Collections.singletonList(social
                    .getVideo_url()) : null; // URLs
            coverList = social.getCover() != null && social.getCover().getUrl() != null ? Collections
                    .singletonList((social.getCover().getUrl())) : null;
        }

        if (social.isPhoto()) {
            List<String> photoList = social.getImgs_url();
            // A photo post with no image list finishes the activity. finish() only schedules the
            // close, so onCreate goes on with the rest of its setup.
            if (null == photoList) {
                finish();
            } else {
                // Two or more images use the multi-photo layout; a one-image or empty list uses
                // the single-photo layout.
                if (photoList.size() > 1) {
                    SocialMultiPhotoLayout photoLayout = new SocialMultiPhotoLayout(this);
                    photoLayout.setPhotos(coverList, mediaList);
                    commentList.addHeaderView(photoLayout);
                } else {
                    SocialSinglePhotoLayout photoLayout = new SocialSinglePhotoLayout(this);
                    photoLayout.setPhotos(coverList, mediaList);
                    commentList.addHeaderView(photoLayout);
                }
            }
        } else {
            // The portrait and full-screen params must exist before the video layout is sized with
            // them below.
            computeVideoParams(); // 计算视频高度
            videoLayout = new SocialVideoLayout(this);
            videoLayout.setLayoutParams(portraitParams);
            videoLayout.setData(coverList, mediaList, social.getTitle());
            // Clicks from the video's controls reach this activity's onClick.
            videoLayout.setChangeSizeListener(this);
            videoLayout.setTopViewSclickListener(this);
            commentList.addHeaderView(videoLayout);

            // Saved so that applyOrientationLayout can put the video content back to its in-list
            // size after full screen.
            contentParams = videoLayout.getContentLayoutParams();
        }

        // 点赞等信息
        SocialDetailTool detailTool = new SocialDetailTool(this);
        detailTool.setData(social.isMyLike(), social.getLookup_count());
        detailTool.setOnClickListener(this);
        commentList.addHeaderView(detailTool);

        // 点赞用户
        userLayout = new SocialUserLayout(this);
        // Stays empty until loadLikeUsers posts its update from the worker thread.
        commentList.addHeaderView(userLayout);
    }

    private void computeVideoParams() {
        int screenW = DeviceInfoUtils.getScreenWidth(this);
        int screenH = DeviceInfoUtils.getScreenHeight(this);
        // The portrait video row is as wide as the screen with a 16:9 height; a 1080-wide screen
        // gives 1080 * 9 / 16 = 607.
        portraitParams = new AbsListView.LayoutParams(screenW, screenW * 9 / 16); // 小屏
        // Width and height are swapped so the row fills the screen once it is rotated to
        // landscape.
        landscapeParams = new AbsListView.LayoutParams(screenH, screenW); // 全屏

        // This is integer division. For 1080x1920 it gives 1920 / 1080 = 1, so isHorizontal is
        // false; it becomes true only when the height is at least twice the width.
        boolean isHorizontal = (screenH / screenW) > 1;

        // When isHorizontal is false on 1080x1920, the full-screen area is 1920 by 1920 * 9 / 16 =
        // 1080. When it is true on 1080x2200, it is 1080 * 16 / 9 = 1920 by 1080.
        int fullW = isHorizontal ? (screenW * 16 / 9) : screenH;
        int fullH = isHorizontal ? screenW : (screenH * 9 / 16);
        fullParams = new RelativeLayout.LayoutParams(fullW, fullH); // 全屏
        fullParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    // 初始化Footer
    private void initFooter() {
        loadFooter = new ListLoadFooter(this);
        loadFooter.reset();
        // Tapping the footer loads the page after the last shown comment, or retries the first
        // page when nothing is shown yet.
        loadFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latestComments.size() > 0) {
                    loadFooter.showLoadingTip(R.string.social_loadTip_loading);
                    // The cid of the last shown comment is the paging cursor for the next page.
                    loadComments(latestComments.get(latestComments.size() - 1).getCid());
                } else {
                    loadFooter.reset();
                    loadComments(0);
                }
            }
        });
        commentList.addFooterView(loadFooter);
    }

    // 监听
    private void bindClickListeners() {
        findViewById(R.id.click_send).setOnClickListener(this);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
    }

    // 初始化ListView
    private void initListView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red,
                R.color.torneren_green);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh makes the footer clickable again, marks the next result as a
                // replacement, and reloads from cid 0.
                loadFooter.setClickable(true);
                refreshComments = true;
                loadFooter.reset();
                loadComments(0);
            }
        });

        latestComments = CommentCache.getLatestComments(); // 初始化数据缓存
        hotComments = CommentCache.getHotComments();
        commentAdapter = new CommentAdapter(this, hotComments, latestComments);
        // The adapter's count starts from the post's count and goes up locally after each
        // successful send.
        commentAdapter.setCommentCount(social.getComment_count());
        commentAdapter.setCommentActionListener(this);
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int index, int pageCount, int totalCount) {
                // 刷新或加载为空时
                if (latestComments.size() == 0 || loadFooter.isLoadEmpty()) {
                    return;
                }

                // 滑动到最后且Footer不在加载且有更多
                if (!loadFooter.isLoading() && hasMoreComments && totalCount == index + pageCount) {
                    loadFooter.showLoadingTip(R.string.social_loadTip_loading);
                    loadComments(latestComments.get(latestComments.size() - 1).getCid());
                }

                // Rows 0 and 1 are the user-info and media headers, so a first visible index above
                // 1 means the video row has scrolled off the top.
                if (index > 1) {
                    // 视频播放时，拖拽出可视区域，需停止播放
                    if (null != videoLayout && videoLayout.isPlaying()) {
                        videoLayout.onPlaybackReset();
                    }
                }
            }
        });
    }

    // 点赞用户数据获取
    private void loadLikeUsers() {
        // The request runs on a worker thread, and the header update is posted back with
        // runOnUiThread.
        ThreadUtil.startThread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = SocialApi.requestLikeList(1, social.getId(), 1);
                // A missing result or missing data leaves the liked-users header unchanged, with
                // no message shown.
                if (null == result || null == result.getData()) {
                    return;
                }
                try {
                    List<SocialUserData> users = JSON.parseArray(result.getData(),
                            SocialUserData.class);
                    // An empty parsed list also leaves the header as it was.
                    if (!CommonUtil.isListEmpty(users)) {
                        runOnUiThread(buildLikeUpdate(users));
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 点赞用户数据处理
    private Runnable buildLikeUpdate(final List<SocialUserData> users) {
        return new Runnable() {
            @Override
            public void run() {
                // The like count and flag are read from the post when the runnable runs, so any
                // like toggled in the meantime is shown.
                userLayout.updatePraise(social.getLike_count(), social.isMyLike());
                userLayout.setUsers(SocialDetailActivity.this, users, social.getId());
            }
        };
    }

    // 数据加载
    private void loadComments(int cid) {
        // A cancelled AsyncTask does not call onPostExecute, so only the newest request's result
        // changes the lists.
        if (null != loadCommentsTask) {
            loadCommentsTask.cancel(true);
            loadCommentsTask = null;
        }
        loadCommentsTask = new LoadCommentsTask();
        // executeParallel uses the thread-pool executor, so this task doesn't wait behind the send
        // or delete tasks. It passes the post id and the cursor cid.
        AsyncTaskCompat.executeParallel(loadCommentsTask, social.getId(), cid);
    }

    private void showOperateDialog() {
        if (null == operateDialog) {
            operateDialog = new OperateDialog(this);
            operateDialog.show();

            String secondStr = getString(R.string.social_share);
            // The second slot shows delete for the owner and tip-off for others; the
            // operate_second case in onClick branches on isOwner the same way.
            String thirdStr = isOwner ? getString(R.string.social_delete)
                    : getString(R.string.social_tipOff);
            operateDialog.setTexts(secondStr, thirdStr);
            operateDialog.setAllClickListeners(this);
            // The collect label is set on every show because onCollected can change the state
            // between shows.
            if (!isOwner) {// 查看别人动态按钮 取消收藏/收藏
                operateDialog.setThirdButton(social.getIs_collected() == 1 ? "取消收藏" : "收藏", this);
            }
        } else {
            operateDialog.show();
            if (!isOwner) {// 查看别人动态按钮 取消收藏/收藏
                operateDialog.setThirdButton(social.getIs_collected() == 1 ? "取消收藏" : "收藏", this);
            }
        }
    }

    // 切换默认键盘
    private void toggleInputMethod() {
        // The input method service is fetched on first use and then reused.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // Toggling opens the keyboard when it is hidden and closes it when it is shown. That is
        // why the same call opens it for a reply and closes it after a successful send.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 评论发送
    private void sendComment() {
        // 请求loading提示
        showLoadingDialog();

        // Any earlier send is cancelled, so only the last send's result dismisses the dialog and
        // changes the list.
        if (null != sendCommentTask) {
            sendCommentTask.cancel(true);
            sendCommentTask = null;
        }
        sendCommentTask = new SendCommentTask();

        // Three string params are sent: the type "1", the post id and the text. requestSend passes
        // nothing on with fewer than three.
        String type = String.valueOf(1);
        String sid = String.valueOf(social.getId());
        String content = buildCommentText();
        AsyncTaskCompat.executeParallel(sendCommentTask, type, sid, content);
    }

    private String buildCommentText() {
        StringBuilder builder = new StringBuilder();
        // A reply puts a mention before the typed text. For example, uin 42 and "hi" give
        // @{"uin":42}hi.
        if (null != replyUser) {
            builder.append("@{").append("\"uin\"").append(":").append(replyUser.getUin())
                    .append("}");
        }
        // The 140-character check in onClick counts only the typed text, not this prefix.
        return builder.append(inputEdit.getText().toString()).toString();
    }

    // 删除动态
    private void deleteSocial() {
        // 请求loading提示
        showLoadingDialog();

        // Any earlier delete task is cancelled before the new one starts.
        if (null != deleteSocialTask) {
            deleteSocialTask.cancel(true);
            deleteSocialTask = null;
        }
        deleteSocialTask = new DeleteSocialTask();
        AsyncTaskCompat.executeParallel(deleteSocialTask);
    }

    // 显示分享弹出框
    private void showShareDialog() {
        if (null == shareDialog) {
            shareDialog = new ShareDialog(this);
        }
        // The adapter is rebuilt from the current post on each show, so share content reflects any
        // likes or changes made since.
        shareDialog.show();
        shareDialog.setupAdapter(this, ShareEntityBuilder.build(social));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Facebook report a share started here through this page's results.
        ShareResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    // 显示请求提示信息
    private void showLoadingDialog() {
        // The dialog is created once; its message is set only after the first show, and later
        // calls just show it again.
        if (null == loadingDialog) {
            loadingDialog = new ConfirmLoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setMessageResId(R.string.social_tip_request);
        } else {
            loadingDialog.show();
        }
    }

    // 移除请求提示信息
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    // 显示删除确认
    private void showDeleteConfirm() {
        // The confirm dialog and its listeners are created only on first use and reused
        // afterwards.
        if (null == deleteDialog) {
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.show();
            deleteDialog.setContentResId(R.string.social_tip_deleteConfirm);
            deleteDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteDialog != null) {
                        deleteDialog.cancel();
                    }
                }
            });
            deleteDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm button closes this dialog, then starts the delete, which shows
                    // the loading dialog until the result arrives.
                    deleteDialog.dismiss();
                    showLoadingDialog();
                    deleteSocial();
                }
            });
        } else {
            deleteDialog.show();
        }
    }

    // 评论点赞回调
    @Override
    public void onCommentLike(int cid, int liked) {
        // The presenter is a shared instance. Clearing its listener keeps a comment like from
        // calling onLiked, which updates the post's like users. The click_like case sets the
        // listener back.
        commentPresenter.setListener((LikeManager.LikeCallback) null);
        // The first argument is 2 here and 1 for the post like in onClick. Nothing in this
        // activity changes locally for a comment like.
        commentPresenter.like(2, cid, liked); // 评论具体点赞
    }

    // 评论对话列表点击回调
    @Override
    public void onReplyClick(final SocialUserData user, int pos) {
        // Replying requires login; otherwise a login tip is shown and the input is left untouched.
        if (UserPrefs.isLoggedIn(this)) {
            replyUser = user;
            inputEdit.setText("");
            // The input is cleared, and the hint becomes the reply label followed by the target's
            // nick and a colon.
            inputEdit.setHint(getString(R.string.social_reply) + user.getNick() + ":");
            toggleInputMethod();
        } else {
            TopToast.showMessageRes(R.string.user_tip_operationNeedLogin, false);
        }
    }

    // 评论者点击回调
    @Override
    public void onUserClick(SocialUserData user) {
        if (null != user) {
            openHomePage(user);
        }
    }

    /**
     * The user's home page, as the feeds open it: one's own or someone else's.
     */
    private void openHomePage(SocialUserData user) {
        UserInfo info = user.changeToUserInfo();
        // A uin that matches the current user opens the own home page; any other uin opens the
        // other-user page.
        Class<?> page = UserPrefs.isCurrentUser(this, info.getUin()) ? OwnHomePageActivity.class : OtherHomePageActivity.class;
        Intent intent = new Intent(this, page);
        intent.putExtra("HomePageActivity.user", info);
        // CLEAR_TOP brings back an existing instance of that page and closes the activities above
        // it. NO_USER_ACTION stops onUserLeaveHint firing for this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    // 点赞回调
    @Override
    public void onLiked() {
        // Only post likes reach this, because onCommentLike clears the listener and click_like
        // sets it back.
        if (null != userLayout) {
            userLayout.togglePraise(SocialDetailActivity.this);
        }
    }

    // 收藏回调
    @Override
    public void onCollected() {
        if (social != null) {
            // Updating the local post here means the next dialog label and the next operate_third
            // flip use the confirmed state.
            social.updateCollected();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_view:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 全屏时返回 切换到竖屏
                break;
            case R.id.change_size_iv:
                // Going to full screen also starts playback when the video isn't already playing.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 竖屏时点击放大 切换到横屏

                if (null != videoLayout && !videoLayout.isPlaying()) {
                    videoLayout.togglePlay();
                }
                break;
            case R.id.head_left_tv:
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
            case R.id.head_right_button:
                showOperateDialog();
                break;
            case R.id.userInfo:
                openUserHomePage();
                break;
            case R.id.click_comment:
                if (UserPrefs.isLoggedIn(this)) {
                    replyUser = null;
                    inputEdit.setText("");
                    inputEdit.setHint("");
                    toggleInputMethod();
                } else {
                    TopToast.showMessageRes(R.string.user_tip_operationNeedLogin, false);
                }
                break;
            case R.id.click_like:
                // The like is toggled locally first, and the new getLiked() value is what gets
                // sent. The listener is set to this activity so onLiked can update the liked-users
                // header.
                social.updateLiked();
                commentPresenter.setListener(this);
                commentPresenter.like(1, social.getId(), social.getLiked()); // 动态点赞
                break;
            case R.id.click_share:
                showShareDialog();
                break;
            case R.id.click_send:
                // Empty text and text over 140 characters are rejected with a tip; 141 characters
                // shows the too-long message.
                if (inputEdit.getText().toString().length() <= 0) {
                    TopToast.showMessageRes(R.string.social_tip_comment_empty, false);
                } else if (inputEdit.getText().toString().length() > 140) {
                    TopToast.showMessage(String.format(getString(R.string.social_tip_textTooLong),
                            getString(R.string.social_content), 140),
                            false);
                } else {
                    sendComment(); // 评论
                }
                break;
            case R.id.operate_first:
                operateDialog.dismiss();
                showShareDialog();
                break;
            case R.id.operate_second:
                operateDialog.dismiss();
                if (isOwner) {
                    showDeleteConfirm();
                } else {
                    Intent intent = new Intent(this, SocialTipOffActivity.class);
                    intent.putExtra("id", social.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }
                break;
            case R.id.operate_third:
                operateDialog.dismiss();
                // Flips the collected state. The local copy changes only when onCollected
                // reports success.
                int state = social.getIs_collected() > 0 ? 0 : 1;
                socialPresenter.collect(social.getId(), state); // 动态收藏
                break;
            case R.id.operate_cancel:
                // Null-checked because this id can arrive without the operate dialog having been
                // created.
                if (operateDialog != null) {
                    operateDialog.dismiss();
                }
                break;
        }
    }

    private void openUserHomePage() {
        if (social == null || social.getUser() == null) {
            return;
        }

        openHomePage(social.getUser());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 视频播放释放视频资源
        if (null != videoLayout && videoLayout.isPlaying()) {
            videoLayout.onPlaybackReset();
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, carrying the position extra (-1 if absent) and the
        // current post. The post is null after a successful delete.
        Intent intent = new Intent();
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        intent.putExtra("item", social);
        setResult(Activity.RESULT_OK, intent);

        if (null != videoLayout) {
            // The video source is released before the activity finishes.
            videoLayout.release(); // 清除视频源
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back rotates to portrait and returns without calling super, so the
        // activity isn't closed.
        if (!isPortrait && keyCode == KeyEvent.KEYCODE_BACK) {
            // 全屏切回竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 切换到竖屏
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖切换时，弹出的ToastUtil移除
        TopToast.dismiss();

        // This callback only runs when the activity handles orientation changes itself. The
        // existing views are then resized here instead of being recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            // 隐藏状态栏
            setFullScreen(false);
            applyOrientationLayout(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            // 显示状态栏
            setFullScreen(true);
            applyOrientationLayout(true);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Despite the name, true clears FLAG_FULLSCREEN and LAYOUT_NO_LIMITS and false sets them.
     * Callers pass false for landscape and true for portrait.
     */
    public void setFullScreen(boolean isFull) {
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();

        if (isFull) {
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // The changed flags take effect only once the attributes are written back to the window.
        window.setAttributes(attr);
    }

    /**
     * 处理横竖屏切换时的显示
     *
     * @param isFull 是否竖屏
     */
    private void applyOrientationLayout(boolean isFull) {
        // Photo posts have no video layout, so rotation changes nothing for them.
        if (null == videoLayout) {
            return;
        }
        // Pull-to-refresh and list scrolling are turned off in landscape, keeping the full-screen
        // video still.
        refreshLayout.setEnabled(isFull);
        this.isPortrait = isFull;
        if (isFull) {
            videoLayout.setLayoutParams(portraitParams);
            // In portrait the video row and its content go back to the sizes saved from
            // computeVideoParams and from the layout itself.
            videoLayout.setContentLayout(contentParams, true);
            headView.setVisibility(View.VISIBLE);
            ViewUtil.setVisibility(this, R.id.layout_inputComment, View.VISIBLE);
            commentList.setScrollable(true);
        } else {
            videoLayout.setLayoutParams(landscapeParams);
            videoLayout.setContentLayout(fullParams, false);
            headView.setVisibility(View.GONE);
            ViewUtil.setVisibility(this, R.id.layout_inputComment, View.GONE);
            commentList.setScrollable(false);
        }
        // 延迟调整滚动位置
        handler.sendEmptyMessageDelayed(MSG_SCROLL_ADJUST, 250);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case MSG_SCROLL_ADJUST:
                // In portrait the list scrolls back by the offset recorded on entering landscape.
                if (isPortrait) {
                    // 竖屏
                    commentList.scrollBy(0, -scrollOffset);
                } else {
                    // 横屏
                    scrollOffset = videoLayout.getTop();
                    commentList.scrollBy(0, scrollOffset);
                }
                break;
        }
    }

    /**
     * 发送新的评论
     */
    private class SendCommentTask extends AsyncTask<String, Object, HttpResult> {

        @Override
        protected HttpResult doInBackground(String... strings) {
            return requestSend(strings);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            onSendResult(result);
        }

        /**
         * 评论请求发送
         */
        protected HttpResult requestSend(String... params) {
            // Fewer than three params give null, which onSendResult handles by only dismissing the
            // loading dialog.
            return params != null && params.length >= 3 ? SocialApi.addComment(params) : null;
        }

        /**
         * 评论请求结果
         */
        protected void onSendResult(HttpResult result) {
            // The base onPostExecute does nothing; the real result handling follows.
            super.onPostExecute(result);
            dismissLoadingDialog();

            // A null result only closes the loading dialog; no message is shown.
            if (result != null) {
                if (result.getCode() == 0) {
                    // 成功
                    TopToast.showMessageRes(R.string.social_tip_sendCommentSuc, true);
                    // Both the post's own count and the adapter's count are raised, so the caller
                    // gets the new count from finish().
                    social.addComment();
                    toggleInputMethod();

                    Comment comment;
                    comment = JSON.parseObject(result.getData().toString(), Comment.class);
                    // When there were no comments before, the footer switches to "all loaded",
                    // because the new comment is the only one.
                    if (latestComments.size() == 0) {
                        // 动态无评论时 发布评论 需要更新footer
                        loadFooter.showAllLoadedTip(R.string.social_loadTip_hadLoadAll);
                    }
                    inputEdit.setText("");
                    // addFirst puts the newest comment at the top of the latest list.
                    latestComments.addFirst(comment);
                    commentAdapter.addCommentCount();
                    commentAdapter.notifyDataSetChanged();

                } else {
                    // 失败
                    result.showServerError(SocialDetailActivity.this);
                }
            }
        }
    }

    /**
     * 删除动态
     */
    private class DeleteSocialTask extends AsyncTask<Void, Object, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            onDeleteResult(result);
        }

        /**
         * 动态删除请求
         */
        protected HttpResult requestDelete(Void... params) {
            // The request uses the post id; the task's params are unused.
            return SocialApi.deleteShare(social.getId());
        }

        /**
         * 删除请求结果
         */
        protected void onDeleteResult(HttpResult result) {
            super.onPostExecute(result);
            dismissLoadingDialog();

            if (result != null) {
                if (result.getCode() == 0) {
                    // 成功
                    TopToast.showMessageRes(R.string.social_tip_deleteSuc, true);
                    // Clearing the post makes finish() return a null item to the caller.
                    social = null; // 清理
                    finish();
                } else {
                    // 失败
                    result.showServerError(SocialDetailActivity.this);
                }
            }
        }
    }

    /**
     * 获取最新评论
     */
    private class LoadCommentsTask extends AsyncTask<Integer, Object, HttpResult> {

        @Override
        protected HttpResult doInBackground(Integer... params) {
            return requestComments(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            onCommentsResult(result);
        }

        /**
         * 评论请求获取
         */
        protected HttpResult requestComments(Integer... params) {
            // Expects the post id and cursor cid; with fewer params it returns null, and
            // onCommentsResult shows the empty tip.
            return params != null && params.length >= 2 ? SocialApi.requestCommentList(params) : null;
        }

        /**
         * 评论获取请求结果
         */
        protected void onCommentsResult(HttpResult result) {
            super.onPostExecute(result);

            // The refresh spinner is stopped for every outcome, including failure.
            refreshLayout.setRefreshing(false);
            // A null result shows the empty tip and leaves hasMoreComments and the lists
            // unchanged.
            if (null == result) {
                // 获取失败
                loadFooter.showEmptyTip(R.string.social_loadTip_loadDateEmpty);

            } else {
                String commentsStr = result.getData();
                // Success needs code 0 and data that is neither empty nor the literal "[]".
                if (result.getCode() == 0 && !StringUtils.isEmpty(commentsStr)
                        && !commentsStr.equals("[]")) {
                    // 成功
                    try {
                        JSONObject jsonObject = new JSONObject(commentsStr);

                        // Hot comments are optional, and each response that includes them replaces
                        // the whole hot list.
                        if (jsonObject.has("hot")) {
                            // 热门评论
                            List<Comment> comments = JSON.parseArray(jsonObject.getString("hot"),
                                    Comment.class);

                            if (null != comments) {
                                hotComments.clear();
                                hotComments.addAll(comments);
                                loadFooter.complete();
                            }
                        }

                        // 最新
                        List<Comment> comments = JSON.parseArray(jsonObject.getString("latest"),
                                Comment.class);
                        if (null != comments) {
                            // Only the first successful page after a refresh clears the list;
                            // later pages append.
                            if (refreshComments) {
                                latestComments.clear();
                                refreshComments = false;
                            }

                            // For example, 10 comments keeps paging on with "load more", while 4
                            // marks the last page and makes the footer unclickable.
                            if (comments.size() < PAGE_SIZE) { // 加载判断
                                hasMoreComments = false;
                                loadFooter.setClickable(false);
                                loadFooter.showAllLoadedTip(R.string.social_loadTip_hadLoadAll);

                            } else {
                                hasMoreComments = true;
                                loadFooter.showLoadMore();
                            }

                            latestComments.addAll(comments);
                            loadFooter.complete();
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                    // The adapter is notified even when parsing failed, so any hot comments
                    // already applied are shown.
                    commentAdapter.notifyDataSetChanged(); // 通知更新
                } else {
                    // 加载完毕或数据错误
                    hasMoreComments = false;
                    loadFooter.setClickable(false);

                    // With refreshComments still true this was the first page, so "no comment" is
                    // shown; otherwise paging has reached the end.
                    if (refreshComments) {
                        loadFooter.showAllLoadedTip(R.string.social_tip_noComment);
                    } else {
                        loadFooter.showAllLoadedTip(R.string.social_loadTip_hadLoadAll);
                    }
                }
            }
        }
    }

}

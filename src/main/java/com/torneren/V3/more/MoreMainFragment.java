/*
 * Builds the "more" tab: a header with the user's avatar and nickname, and a fixed, non-scrolling
 * list of menu entries. The header is refreshed from UserPrefs whenever the tab becomes visible,
 * on resume while it is visible, and after the login screen returns successfully. The refresh also
 * stores the logged-in user's info as the avatar view's tag, which the header click later passes
 * to the home page. Menu clicks dispatch on each entry's extra code to open another activity or a
 * web page. Its URL comes from HostConfig, and most pages have a built-in fallback for when that
 * is empty.
 */
package com.torneren.V3.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.SettingLanguageActivity;
import com.torneren.V3.more.setting.SettingMapActivity;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.more.update.SettingUpdateActivity;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.CircleImageView;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.util.CCGlobal;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

public class MoreMainFragment extends BaseFragment implements View.OnClickListener,
        MultiItemTypeAdapter.OnItemClickListener {

    private static final String TAG = "MoreMainFragment";

    private SettingItemAdapter adapter;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private RecyclerView itemList;

    public static MoreMainFragment newInstance() {
        return new MoreMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_main, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ViewUtil.setClickListener(v, R.id.click_userCenter, this);
        nicknameView = ViewUtil.findView(v, R.id.id_userNickname);
        avatarView = ViewUtil.findView(v, R.id.id_userHeadPhoto);
        itemList = ViewUtil.findView(v, R.id.more_item_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(
                v.getContext());
        layoutManager.setScrollEnabled(false);
        itemList.setLayoutManager(layoutManager);
        // 5 dp is converted to pixels for the current display before the left/right spacing
        // decoration is built.
        itemList.addItemDecoration(new GridSpacingItemDecoration(ViewUtil.dpToPx(v.getContext(), 5), GridSpacingItemDecoration.TYPE_LEFT_RIGHT));

        // Rows come from SettingItemLists.getMoreItems and are bound by SettingItemAdapter, whose
        // extra codes drive both the row styling and the dispatch in onItemClick.
        adapter = SettingItemAdapter.create(v.getContext(), SettingItemLists.getMoreItems());
        adapter.setOnItemClickListener(this);
        itemList.setAdapter(adapter);
    }

    private void refreshUserInfo() {
        Context context = TornerenApplication.getAppContext();
        SocialUserData data = UserPrefs.getSocialUserData(context);
        // Being logged out, or logged in with no stored social data, shows the login prompt and
        // passes an empty avatar URL to the loader.
        if (!UserPrefs.isLoggedIn(context) || data == null) {
            nicknameView.setText(R.string.user_clickToLogin);
            loadAvatar("");
        } else {
            nicknameView.setText(data.getNick());
            // The tag holds the UserInfo that onClick sends to the home page; it is set only on
            // this branch.
            avatarView.setTag(data.changeToUserInfo());
            loadAvatar(UserPrefs.getHeadPhoto(context));
        }
    }

    private void loadAvatar(String avatarUrl) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView,
                ImageOptionsUtils.getHeadOptions());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when the inherited userVisible flag is set; a hidden tab is
        // refreshed instead by setUserVisibleHint when it is shown.
        if (userVisible) {
            refreshUserInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check skips calls that arrive while the fragment is not attached;
        // notifyDataSetChanged rebinds every row so rows that depend on state, such as the update
        // badge drawn by SettingItemAdapter, are redrawn.
        if (isAdded() && isVisibleToUser) {
            refreshUserInfo();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.click_userCenter) {
            // Logged-in users go to their own home page with the UserInfo cached in the avatar
            // tag, which needs refreshUserInfo to have run since login; others go to login with
            // request code 1, which onActivityResult matches.
            if (UserPrefs.isLoggedIn(getContext())) {
                Intent intent = new Intent(getContext(), OwnHomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("HomePageActivity.user", (UserInfo)avatarView.getTag());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem settingItem = adapter.getItem(position);
        // Entries without a positive extra code, and codes not listed below, do nothing.
        if (settingItem == null || settingItem.getExtra() <= 0) {
            return;
        }
        switch (settingItem.getExtra()) {
            case 200:// 收益
                openIncome();
                break;
            case 201:// 保险
                openInsurance();
                break;
            case 202:// 商店
                openStore();
                break;
            case 203:// 设置
                startActivityWithFlags(MoreSettingActivity.class);
                break;
            case 204:// 更新状况
                startActivityWithFlags(SettingUpdateActivity.class);
                break;
            case 205:// 使用帮助
                openHelp();
                break;
            case 206:// 反馈
                openFeedback();
                break;
            case 207:// 语言设置
                startActivityWithFlags(SettingLanguageActivity.class);
                break;
            case 208:// 地图设置
                startActivityWithFlags(SettingMapActivity.class);
                break;
            case 209:// 关于
                startActivityWithFlags(MoreAboutActivity.class);
                break;
        }
    }

    private void openInsurance() {
        String url = HostConfig.getZonganUrl(getContext());
        // Insurance has no fallback URL: an empty configured URL shows the "unusable" toast
        // instead.
        if (StringUtils.isEmpty(url)) {
            TopToast.showMessageRes(R.string.more_item_unuseable, false);
        } else {
            showWebPage(R.string.more_item_zhongan, url);
        }
    }

    private void openHelp() {
        String useHelpUrl = "android_asset/torneren_help.html";
        // The bundled help page is used in Wi-Fi AP mode or when no network is connected;
        // otherwise the configured help URL is used, or a built-in address when that is empty.
        if (!CCGlobal.isWifiApMode() && NetworkUtils.isNetworkConnected(TornerenApplication.getAppContext())) {
            useHelpUrl = HostConfig.getHelpCommonUrl(getContext());
            if (StringUtils.isEmpty(useHelpUrl)) {
                useHelpUrl = "http://m.dashcam.example/instructions.html";
            }
        }
        showWebPage(R.string.more_item_use_help, useHelpUrl);
    }

    private void openFeedback() {
        // Feedback, store and income pages follow the same pattern: the configured URL from
        // HostConfig, or a fixed address when it is empty.
        String feedBackUrl = HostConfig.getHelpAskUrl(getContext());
        if (StringUtils.isEmpty(feedBackUrl)) {
            feedBackUrl = "http://www.dashcam.example/ask";
        }
        showWebPage(R.string.setting_about_feed_back, feedBackUrl);
    }

    private void openStore() {
        String storeUrl = HostConfig.getMshopUrl(getContext());
        if (StringUtils.isEmpty(storeUrl)) {
            storeUrl = "http://mshop.dashcam.example";
        }
        showWebPage(R.string.more_item_store, storeUrl);
    }

    private void openIncome() {
        String brandPartnerUrl = HostConfig.getBrandPartnerUrl(getContext());
        if (StringUtils.isEmpty(brandPartnerUrl)) {
            brandPartnerUrl = "http://mshop.dashcam.example/user/income";
        }
        showWebPage(R.string.more_item_income, brandPartnerUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started from onClick; only a successful result refreshes the
        // header.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}

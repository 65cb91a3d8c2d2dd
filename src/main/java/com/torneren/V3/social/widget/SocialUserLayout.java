/*
 * Shows a post's praise count and a row of avatars of users who praised it, ending in a "more"
 * tile once the list reaches the row limit. setUsers rebuilds the avatar row, and updatePraise
 * sets the count text. togglePraise adds or removes the current user in the stored list, adjusts
 * the count, then calls both. Each avatar carries its SocialUserData as a tag. The shared click
 * listener opens that user's home page, or the praise relation list for the untagged "more" tile.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.homepage.OtherHomePageActivity;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.list.UserRelationListActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Social user head photo gallery.
 */
public class SocialUserLayout extends LinearLayout {

    /**
     * Row capacity in tiles. A full row holds six avatars plus the "more" tile.
     */
    private final int maxVisibleUsers = 7;

    private LinearLayout headLayout;
    private TextView praiseCountView;

    /**
     * Count, praised flag and post id mirror the latest updatePraise and setUsers calls;
     * togglePraise starts from these values.
     */
    private int praiseCount = 0;
    private boolean praised = false;
    private long socialId = 0;

    /**
     * The caller's list is stored by reference, and togglePraise adds to and removes from this
     * same list.
     */
    private List<SocialUserData> userList;
    private LinearLayout.LayoutParams avatarLayoutParams;

    public SocialUserLayout(Context context) {
        this(context, null);
    }

    public SocialUserLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialUserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View parent = View.inflate(context, R.layout.view_social_user_head,
                this);

        praiseCountView = ViewUtil.findView(parent, R.id.id_text);
        headLayout = ViewUtil.findView(parent, R.id.user_head_layout);

        setOrientation(LinearLayout.VERTICAL);

        int width = DeviceInfoUtils.getScreenWidth(context);
        int margin = getResources().getDimensionPixelSize(R.dimen.torneren_padding_margin_5);
        // Each tile gets a square side from the screen width. Example: width 1080 and margin 10
        // give (1050 / 7) - 10 = 140, so seven tiles with their left margins span 1050 pixels.
        int unitWidth = ((width - 3 * margin) / maxVisibleUsers) - margin;
        avatarLayoutParams = new LinearLayout.LayoutParams(unitWidth, unitWidth);
        // Tiles get left, top and bottom margins but no right margin; all tiles share this one
        // params object.
        avatarLayoutParams.setMargins(margin, margin, 0, margin);
    }

    /**
     * Update praise count.
     *
     * @param count Praise count.
     * @param praise Praised or not.
     */
    public void updatePraise(int count, boolean praise) {
        this.praiseCount = count;
        this.praised = praise;

        // Count praise.
        if (count > 0) {
            // The count is formatted into the social_all_praise string, and the count row is
            // hidden when the count is zero or negative.
            ViewUtil.setVisibility(this, R.id.user_praise_count, VISIBLE);
            praiseCountView.setText(getResources().getString(R.string.social_all_praise, count));
        } else {
            ViewUtil.setVisibility(this, R.id.user_praise_count, GONE);
        }
    }

    public void setUsers(Context context, List<SocialUserData> users, long social_id) {
        // Old avatars are removed first, so an empty list clears the row.
        headLayout.removeAllViews();
        this.userList = users;
        this.socialId = social_id;
        // A null or empty list stops after the row has been cleared.
        if (CommonUtil.isListEmpty(users)) {
            return;
        }

        int count = users.size();
        // Example: with 7 or 10 users, subList(0, 6) shows six avatars followed by the "more"
        // tile. With 6 users, all six show and no tile is added.
        List<SocialUserData> newUsers = count >= maxVisibleUsers ? users.subList(0, maxVisibleUsers - 1) : users;

        for (SocialUserData data : newUsers) {
            addUserView(context, data);
        }
        if (count >= maxVisibleUsers) {
            addMoreView(context, social_id);
        }
    }

    private void addUserView(Context context, SocialUserData data) {
        CircleImageView avatar = new CircleImageView(context);
        avatar.setLayoutParams(avatarLayoutParams);
        // The tag is how the click listener tells an avatar from the "more" tile.
        avatar.setTag(data);
        avatar.setOnClickListener(itemClickListener);

        ImageLoader.getInstance().displayImage(data.getHead_photo(), avatar,
                ImageOptionsUtils.getHeadOptions());
        headLayout.addView(avatar);
    }

    private void addMoreView(Context context, long social_id) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(avatarLayoutParams);
        // No tag is set, so the listener reads null and opens the relation list.
        view.setOnClickListener(itemClickListener);

        view.setBackgroundResource(R.mipmap.icon_more_parise);

        headLayout.addView(view);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SocialUserData data = (SocialUserData) v.getTag();
            if (data != null) {
                openHomePage(data.changeToUserInfo());
            } else {
                openRelationList();
            }
        }
    };

    private void openHomePage(UserInfo data) {
        Intent intent = new Intent();
        // 如果此用户是当前登录用户
        if (UserPrefs.isCurrentUser(getContext(), data.getUin())) {
            intent.setClass(getContext(), OwnHomePageActivity.class);
            intent.putExtra("HomePageActivity.user", data);
        } else {
            intent.setClass(getContext(), OtherHomePageActivity.class);
            intent.putExtra("HomePageActivity.user", data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        getContext().startActivity(intent);
    }

    private void openRelationList() {
        Intent intent = new Intent(getContext(), UserRelationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("UserRelationListActivity.relation.type", 102);
        // socialId is the value passed to the latest setUsers call.
        intent.putExtra("SocialPraiseListFragment.social.tid", socialId);
        getContext().startActivity(intent);
    }

    /**
     * Flips the praised state locally using the current user's data from UserPrefs, and returns
     * unchanged when that data is null. Removal depends on how the list matches elements for
     * equality. When the list is empty while praised, the count is not decremented, but the flag
     * still becomes false.
     */
    public void togglePraise(Context context) {
        SocialUserData data = UserPrefs.getSocialUserData(context);
        if (data == null) {
            return;
        }

        if (praised) {
            if (!CommonUtil.isListEmpty(userList)) {
                userList.remove(data);
                praiseCount--;
            }
            praised = false;
        } else {
            if (!CommonUtil.isListEmpty(userList)) {
                // Inserting at index 0 puts the current user's avatar first in the row.
                userList.add(0, data);
                praiseCount++;
            } else {
                // A null or empty stored list is replaced with a new one, and the count is set to
                // 1.
                userList = ListFactory.newArrayList();
                userList.add(data);
                praiseCount = 1;
            }
            praised = true;
        }

        updatePraise(praiseCount, praised);
        // The row is rebuilt from the updated list so the change shows at once.
        setUsers(context, userList, socialId);
    }

}

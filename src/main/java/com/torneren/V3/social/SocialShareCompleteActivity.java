/*
 * Shows a grid of share targets after a post is published and sends the Social item to the
 * platform the user picks. On a fresh start the platform type from the intent is shared
 * immediately. On recreation only the Social is read again, so that automatic share is not
 * repeated. Results from the platform activities are forwarded to ShareResultHandler.
 */
package com.torneren.V3.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.share.platform.PlatformAdapter;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

public class SocialShareCompleteActivity extends TornerenBaseActivity implements MultiItemTypeAdapter.OnItemClickListener {

    public static final String EXTRA_SOCIAL = "SocialShareCompleteActivity.tag.social";
    public static final String EXTRA_SHARE_TYPE = "SocialShareCompleteActivity.tag.share.type";

    private Social social;
    private PlatformAdapter shareAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_share_complete);
        setupViews();
        // savedInstanceState is null only on first creation, so the automatic share runs once per
        // launch.
        if (savedInstanceState == null) {
            handleShareIntent();
        } else {
            social = getIntent().getParcelableExtra(EXTRA_SOCIAL);
        }
    }

    private void setupViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setRightStrColor(getResources().getColor(R.color.torneren_blue));
        // The right header button closes the screen.
        headView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = ViewUtil.findView(this, R.id.share_platform);
        shareAdapter = ShareEntityBuilder.buildAdapter(this, 1);
        shareAdapter.setOnItemClickListener(this);
        // Share targets are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(shareAdapter);
    }

    private void handleShareIntent() {
        social = getIntent().getParcelableExtra(EXTRA_SOCIAL);
        // A missing extra gives 0, which still passes the check; only a negative value skips the
        // automatic share.
        int type = getIntent().getIntExtra(EXTRA_SHARE_TYPE, 0);
        if (type >= 0) {
            shareTo(type);
        }
    }

    private void shareTo(int platform) {
        // A share entity is built from the current Social on every call.
        ShareResultHandler.share(this, platform, ShareEntityBuilder.build(social));
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        ShareItem item = shareAdapter.getItem(position);
        // Positions with no item are ignored.
        if (item != null) {
            shareTo(item.getType());
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so the handler can complete a
        // pending share.
        ShareResultHandler.onActivityResult(requestCode, resultCode, data);
    }
}

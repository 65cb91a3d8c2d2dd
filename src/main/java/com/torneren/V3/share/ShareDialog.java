/*
 * Bottom-anchored dialog that shows a four-column grid of share platforms. onCreate inflates the
 * grid and sizes the window to the full screen width. The caller then calls setupAdapter with an
 * Activity or Fragment and the entity. The adapter is built from the entity's share type. A tapped
 * item's platform type, with the entity, goes to ShareResultHandler, and the dialog then dismisses
 * itself.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.share.platform.PlatformAdapter;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

/**
 * 分享窗口类
 */
public class ShareDialog extends Dialog {

    /**
     * Assigned only in onCreate, which a Dialog runs on its first show(). setupAdapter must
     * therefore be called after show(), or this is still null.
     */
    private RecyclerView recyclerView;

    /**
     * Uses the confirm_dialog style as the default theme.
     */
    public ShareDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_share);
        recyclerView = ViewUtil.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Spacing of 10dp is converted to pixels for the current density before it is passed to
        // the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ViewUtil.dpToPx(getContext(), 10), GridSpacingItemDecoration.TYPE_GRID));
    }

    private void initWindow() {
        // Applies the app locale to the dialog's context, so resources loaded after this use it.
        V3ContextWrapper.applyLocale(getContext());
        Window window = getWindow();
        if (window != null) {
            // The attributes object is changed in place. Its width becomes the full screen width
            // in pixels, and it is then pushed through onWindowAttributesChanged.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DeviceInfoUtils.getScreenWidth(getContext());
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setWindowAnimations(R.style.style_bottom_window_animation);
            onWindowAttributesChanged(lp);
        }
    }


    public void setupAdapter(final Activity activity, final ShareEntity entity) {
        PlatformAdapter adapter = createAdapter(activity, entity);
        recyclerView.setAdapter(adapter);
    }

    public void setupAdapter(final Fragment fragment, final ShareEntity entity) {
        PlatformAdapter adapter = createAdapter(fragment, entity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Which platforms appear depends on the share type. The listener reads the tapped item's
     * platform type and passes it with the original entity. Long clicks are not consumed.
     */
    private PlatformAdapter createAdapter(final Activity activity, final ShareEntity entity) {
        final PlatformAdapter adapter = ShareEntityBuilder.buildAdapter(activity, entity.getShareType());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ShareItem shareItem = adapter.getItem(position);
                ShareDialog.this.shareItem(activity, shareItem.getType(), entity);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }

    private PlatformAdapter createAdapter(final Fragment fragment, final ShareEntity entity) {
        // Builds from the fragment's context but passes the fragment itself on, so the handler can
        // work with the fragment rather than its activity.
        final PlatformAdapter adapter = ShareEntityBuilder.buildAdapter(fragment.getContext(), entity.getShareType());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ShareItem shareItem = adapter.getItem(position);
                ShareDialog.this.shareItem(fragment, shareItem.getType(), entity);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }

    private void shareItem(Activity activity, int type, ShareEntity entity) {
        ShareResultHandler.share(activity, type, entity);
        // Dismissed only after the handler returns, so the share is started while the dialog is
        // still showing.
        dismiss();
    }

    private void shareItem(Fragment fragment, int type, ShareEntity entity) {
        ShareResultHandler.share(fragment, type, entity);
        dismiss();
    }
}

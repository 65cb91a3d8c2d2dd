/*
 * Bottom action sheet that lists share platforms in a grid above an upload action. The adapter
 * comes from ShareEntityBuilder, and this dialog handles item clicks to record the choice. The
 * caller reads the chosen platform through getSelectedIndex and reacts to the upload text through
 * setUploadClickListener. That setter needs the views that onCreate creates on first show.
 */
package com.torneren.V3.social.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.share.platform.PlatformAdapter;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.share.ShareEntityBuilder;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

public class SocialUploadDialog extends Dialog implements MultiItemTypeAdapter.OnItemClickListener {
    private TextView uploadText;
    private PlatformAdapter adapter;
    private RecyclerView platformList;
    /**
     * Holds the selected item's platform type, not its list position; -1 means no selection.
     */
    private int selectedIndex = -1;

    public SocialUploadDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public SocialUploadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_social_upload_view);
        platformList = ViewUtil.findView(this, R.id.share_platform);
        initAdapter();
        uploadText = (TextView) findViewById(R.id.social_uplaod_view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DeviceInfoUtils.getScreenWidth(getContext());
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.style_bottom_window_animation);
        this.onWindowAttributesChanged(lp);
        V3ContextWrapper.applyLocale(getContext());
    }

    private void initAdapter() {
        adapter = ShareEntityBuilder.createPlatformAdapter(getContext());
        adapter.setOnItemClickListener(this);
        // Four columns, so any platforms beyond four wrap onto further rows.
        platformList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        platformList.setAdapter(adapter);
    }

    public void setUploadClickListener(View.OnClickListener listener) {
        uploadText.setOnClickListener(listener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // If getItem returns null the selection falls back to -1, yet setSelected still receives
        // the position.
        ShareItem item = adapter.getItem(position);
        if (item != null) {
            selectedIndex = item.getPlatformType();
        } else {
            selectedIndex = -1;
        }
        adapter.setSelected(position);
        // Rebinds all rows so the change made by setSelected is drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}

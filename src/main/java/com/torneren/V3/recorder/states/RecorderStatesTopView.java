/*
 * Header view that inflates its own layout, wraps the sync icon in a RedPointDrawable and fills in
 * the last data-sync time and last OBD check time as soon as it is constructed. refresh can be
 * called again to reload both values. refreshSyncState keeps the record's last sync tag so that
 * updateAsyncDrawable can later re-evaluate the dot from a newer valid data index without another
 * database lookup. Clicks on the sync, OBD check and km_acc areas all go to the one listener
 * passed to setViewsClickListener.
 */
package com.torneren.V3.recorder.states;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.obd.OBDCheckManager;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.RedPointDrawable;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * 记录仪状态页面头部的概览布局
 */
public class RecorderStatesTopView extends LinearLayout {

    private TextView syncDataView;
    private TextView syncDataDateView;
    private TextView obdCheckDateView;

    private RedPointDrawable asyncDrawable;
    /**
     * Starts at 0, so before any record is loaded a positive valid data index passed to
     * updateAsyncDrawable shows the dot.
     */
    private long lastSyncTag = 0;

    public RecorderStatesTopView(Context context) {
        this(context, null);
    }

    public RecorderStatesTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderStatesTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: the views must be found before the drawable is attached to syncDataView,
        // and refresh needs both the date view and the drawable.
        initViews(context);
        initAsyncDrawable(context);
        refresh(context);
    }

    private void initViews(Context context) {
        View root = inflate(context, R.layout.view_recorder_top_states, this);
        syncDataView = ViewUtil.findView(root, R.id.sync_data_view);
        syncDataDateView = ViewUtil.findView(root, R.id.sync_data_date_view);
        obdCheckDateView = ViewUtil.findView(root, R.id.obd_check_date_view);
    }

    private void initAsyncDrawable(Context context) {
        asyncDrawable = RedPointDrawable.wrapResource(context, R.mipmap.recorder_async_data);
        // Placed in the top slot, so the icon with its dot sits above the sync label.
        syncDataView.setCompoundDrawablesWithIntrinsicBounds(null, asyncDrawable, null, null);
    }

    public void refresh(Context context) {
        refreshSyncState(context);
        showObdCheckTime(context);
    }

    public void refreshSyncState(Context context) {
        String vsn = DeviceInfoStore.getVsnCode(context);
        FacturerVersionEntity version = null;
        if (!TextUtils.isEmpty(vsn)) {
            FacturerVersionDao dao = new FacturerVersionDao(context);
            version = dao.findByVsn(vsn);
        }

        if (version == null) {
            syncDataDateView.setText(R.string.packet_not_async);
            // With no record the dot is forced on directly, bypassing the connection and TF card
            // checks in updateAsyncDrawable.
            asyncDrawable.setShowDot(true);
            return;
        }

        showLastSyncTime(version.getLastSyncTime());
        // Stored before updateAsyncDrawable runs so the comparison uses this record's tag.
        lastSyncTag = version.getLastSyncTag();
        updateAsyncDrawable(DeviceInfoStore.getValidDataIndex(context));
    }

    private void showLastSyncTime(long lastSyncTime) {
        if (lastSyncTime <= 0) {
            syncDataDateView.setText(R.string.packet_not_async);
        } else {
            syncDataDateView.setText(DateUtil.formatDateTimeShort(lastSyncTime));
        }
    }

    public void updateAsyncDrawable(long validDataIndex) {
        // When disconnected or the TF card is not normal, the dot keeps its previous state.
        if (!CCGlobal.isDeviceConnect() || !CCGlobal.isTFCardNormal()) {
            return;
        }
        // Example: index 120 against a stored tag of 100 shows the dot; 100 against 100 hides it.
        asyncDrawable.setShowDot(validDataIndex > lastSyncTag);
    }

    private void showObdCheckTime(Context context) {
        long lastTime = OBDCheckManager.getInstance(context).getLastCheckTime();
        // A time of zero or below is treated as never checked and shows the unchecked tip.
        if (lastTime <= 0){
            obdCheckDateView.setText(R.string.obd_unCheck_tips_2);
        } else {
            obdCheckDateView.setText(DateUtil.formatDateTimeShort(lastTime));
        }
    }

    public void setViewsClickListener(OnClickListener onClickListener) {
        // The same listener receives clicks from all three areas, so it has to tell them apart by
        // view id.
        ViewUtil.setClickListener(this, R.id.sync_data_layout, onClickListener);
        ViewUtil.setClickListener(this, R.id.obd_check_layout, onClickListener);
        ViewUtil.setClickListener(this, R.id.km_acc_view, onClickListener);
    }
}

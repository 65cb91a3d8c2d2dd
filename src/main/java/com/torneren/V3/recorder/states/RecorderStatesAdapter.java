/*
 * Binds recorder status rows through the inherited SettingAdapter binding, then adds extras for
 * the rows tagged 400 and 401. For the 401 row it looks up the stored version record by the
 * device's vsn code, shows the last sync time or a not-synced text, and toggles a red point on the
 * row name when the device's valid data index is ahead of the record's last sync tag. Row
 * backgrounds are overridden after the base class applies margins, and the first row plus hidden
 * rows are reported as active.
 */
package com.torneren.V3.recorder.states;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.more.setting.options.SettingAdapter;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.widget.AutoResizeAndRedPointTextView;
import com.meltelin.un.tool.util.CCGlobal;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RecorderStatesAdapter extends SettingAdapter<SettingItem> {

    @Override
    protected void convert(ViewHolder holder, SettingItem item, int position) {
        // Routes every row through bindItem so the overridden extras below run for each position.
        bindItem(holder, item, position);
    }

    /**
     * The constructor is private, so this factory is the only way to build the adapter, and it
     * always uses the adapter_setting_item layout.
     */
    public static RecorderStatesAdapter create(Context context, List<SettingItem> settings) {
        return new RecorderStatesAdapter(context, R.layout.adapter_setting_item,
                settings);
    }

    private RecorderStatesAdapter(Context context, int layoutId, List<SettingItem> settings) {
        super(context, layoutId, settings);
    }

    @Override
    protected void bindItem(ViewHolder holder, SettingItem item, int position) {
        // Base binding runs first, so the background set below for rows 400 and 401 replaces
        // whatever the base applied.
        super.bindItem(holder, item, position);
        // 400: "more" entry, 401: data sync entry
        switch (item.getExtra()) {
            case 400: {
                holder.getConvertView().setBackgroundResource(R.drawable.selector_list_item);
                break;
            }
            case 401: {
                holder.getConvertView().setBackgroundResource(R.drawable.selector_list_item);
                showLastSyncTime(holder);
                break;
            }
        }
    }

    /**
     * Reads the record from the DAO on each bind of the 401 row; an empty vsn code skips the
     * lookup and is treated like a missing record.
     */
    private void showLastSyncTime(ViewHolder holder) {
        String vsn = DeviceInfoStore.getVsnCode(mContext);
        FacturerVersionEntity version = null;
        if (!TextUtils.isEmpty(vsn)) {
            FacturerVersionDao dao = new FacturerVersionDao(mContext);
            version = dao.findByVsn(vsn);
        }

        if (version == null) {
            holder.setText(R.id.setting_item_value, mContext.getString(R.string.packet_not_async));
            // Returning here also skips updateRedPoint, so with no record the row's red point
            // keeps whatever state the view already had.
            return;
        }
        long lastSyncTime = version.getLastSyncTime();
        if (lastSyncTime <= 0) {
            holder.setText(R.id.setting_item_value, mContext.getString(R.string.packet_not_async));
        } else {
            holder.setText(R.id.setting_item_value, DateUtil.formatDateTimeShort(lastSyncTime));
        }
        AutoResizeAndRedPointTextView textView = (AutoResizeAndRedPointTextView) holder.getView(R.id.setting_item_name);
        // Reached for both a zero and a positive sync time, so the red point is evaluated even
        // when the time shows as not synced.
        updateRedPoint(textView, version.getLastSyncTag());
    }

    public void updateRedPoint(AutoResizeAndRedPointTextView syncTextView, long lastSyncTag) {
        // When the device is disconnected or the TF card is not normal, the red point is left
        // unchanged rather than cleared.
        if (!CCGlobal.isDeviceConnect() || !CCGlobal.isTFCardNormal()) {
            return;
        }
        long validDataIndex = DeviceInfoStore.getValidDataIndex(mContext);
        // Example: valid data index 120 with last sync tag 100 shows the point; equal values hide
        // it.
        syncTextView.setShowRedPoint(validDataIndex > lastSyncTag);
    }

    @Override
    protected void applyMargins(View view, boolean isFirst, boolean isLast, boolean isOnly) {
        super.applyMargins(view, isFirst, isLast, isOnly);
        // Set after super.applyMargins so this colour always wins over any background the base
        // class set.
        view.setBackgroundResource(R.color.torneren_item_normal);
    }

    @Override
    protected boolean isItemActive(int position, SettingItem item) {
        // True for the row at position 0 and for any row flagged hidden, such as the SN row built
        // with setHidden(true).
        return position == 0 || item.isHidden();
    }
}

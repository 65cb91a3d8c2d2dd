/*
 * Binds one list row per FacturerVersionEntity: model name, version with formatted build time, and
 * optional GPS version, OBD version and available-update rows. Row views are recycled through the
 * ViewHolder2 tag, so every optional row is set to VISIBLE or GONE on each bind to clear state
 * left from an earlier item.
 */
package com.torneren.V3.more.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;

public class DeviceInfoAdapter extends AbsListAdapter<FacturerVersionEntity> {

    public DeviceInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder;
        if (convertView == null) {
            // With no parent given, the root's layout parameters from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_device_version_info, null, false);
            viewHolder = new ViewHolder2();
            viewHolder.deviceFacturerText = ViewUtil.findView(convertView, R.id.device_facturer);
            viewHolder.currentVersionText = ViewUtil.findView(convertView, R.id.current_version);
            viewHolder.newVersionText = ViewUtil.findView(convertView, R.id.new_version);
            viewHolder.newVersionLayout = ViewUtil.findView(convertView, R.id.new_version_layout);
            viewHolder.gpsVersionLayout = ViewUtil.findView(convertView, R.id.gps_version_layout);
            viewHolder.currentGpsVersionText = ViewUtil.findView(convertView, R.id.current_gps_version);
            viewHolder.obdVersionLayout = ViewUtil.findView(convertView, R.id.obd_version_layout);
            viewHolder.currentObdVersionText = ViewUtil.findView(convertView, R.id.current_obd_version);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }
        FacturerVersionEntity facturerVersionInfo = getItem(position);
        if (facturerVersionInfo != null) {
            String model = facturerVersionInfo.getModel();
            String version = facturerVersionInfo.getVersion();
            // Version and build time are joined by a hyphen, e.g. version "1.2" gives "1.2-"
            // followed by DateUtil's formatted timestamp.
            viewHolder.currentVersionText.setText(version + "-"
                    + DateUtil.formatTimestamp(facturerVersionInfo.getBuildtime(), true));
            viewHolder.deviceFacturerText.setText(model);
            // update gps facturer version info
            int gpsVersion = facturerVersionInfo.getGpsVersion();
            // A GPS version of 0 or below hides its row; a value of 3 would show as "V3".
            if (gpsVersion <= 0) {
                viewHolder.gpsVersionLayout.setVisibility(View.GONE);
            } else {
                viewHolder.gpsVersionLayout.setVisibility(View.VISIBLE);
                viewHolder.currentGpsVersionText.setText("V" + gpsVersion);
            }

            // update obd facturer version info
            String obdVersion = facturerVersionInfo.getObdVersion();
            // An empty OBD version hides its row; otherwise the text is shown unchanged.
            if (StringUtils.isEmpty(obdVersion)) {
                viewHolder.obdVersionLayout.setVisibility(View.GONE);
            } else {
                viewHolder.obdVersionLayout.setVisibility(View.VISIBLE);
                viewHolder.currentObdVersionText.setText(obdVersion);
            }
            UpdateInfoEntity updateInfo = facturerVersionInfo.getUpdateInfo();
            // The new-version row appears only when the entity carries update info, and it shows
            // the version name without a prefix.
            if (updateInfo != null) {
                viewHolder.newVersionLayout.setVisibility(View.VISIBLE);
                viewHolder.newVersionText.setText(updateInfo.getVersion_name());
            } else {
                viewHolder.newVersionLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views once they are found, so recycled rows skip the lookups.
     */
    private static class ViewHolder2 {
        private TextView deviceFacturerText;
        private TextView currentVersionText;
        private TextView newVersionText;
        private View newVersionLayout;

        private View gpsVersionLayout;
        private TextView currentGpsVersionText;

        private View obdVersionLayout;
        private TextView currentObdVersionText;
    }

}

/*
 * Turns phone WiFi scan results into list rows, each showing the network name, a signal-strength
 * icon and a lock icon for secured networks. getView reuses recycled rows through a ViewHolder2
 * stored in the row's tag, so the three child views are looked up only when a row is first
 * inflated. The rows come from the items list inherited from AbsListAdapter.
 */
package com.torneren.V3.more.setting.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.model.X1WiFi;
import com.torneren.V3.util.ViewUtil;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> Wifi列表适配器 </p>
 */

public class WifiListAdapter extends AbsListAdapter<ScanResult> {


    public WifiListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifi_select_child_view, null);
            holder = new ViewHolder2();
            holder.nameView = ViewUtil.findView(convertView, R.id.wifi_child_name);
            holder.lockView = ViewUtil.findView(convertView, R.id.wifi_child_lock);
            holder.levelView = ViewUtil.findView(convertView, R.id.wifi_child_level);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from the branch above, so no view lookups
            // are needed.
            holder = (ViewHolder2) convertView.getTag();
        }

        ScanResult mWifiScanResult = items.get(position);
        holder.nameView.setText(mWifiScanResult.SSID);
        // Maps the RSSI in dBm onto levels 0 to 3, which become the image's drawable level. For
        // example, -50 dBm gives 3 and -100 dBm gives 0.
        int signalLevel = WifiManager.calculateSignalLevel(mWifiScanResult.level, 4);
        holder.levelView.setImageLevel(signalLevel);

        // INVISIBLE rather than GONE keeps the lock's space, so row layouts line up whether or not
        // the lock shows.
        if (isSecured(mWifiScanResult.capabilities)) {
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            holder.lockView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * A network counts as secured when its capabilities string contains any of the three X1WiFi
     * markers. Open networks contain none and get no lock.
     */
    private boolean isSecured(String capabilities) {
        return capabilities.contains(X1WiFi.WEP) || capabilities.contains(X1WiFi.WPA)
                || capabilities.contains(X1WiFi.WPA2);
    }

    private static class ViewHolder2 {
        private TextView nameView;
        private ImageView lockView;
        private ImageView levelView;
    }

}

/*
 * Turns Wi-Fi Direct broadcasts into WifiP2pManager requests whose answers go to the two listeners
 * passed to the constructor. Only the action decides which request is made, so the registering
 * code controls which broadcasts arrive.
 */
package com.torneren.V3.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Wi-Fi Direct broadcasts: a changed peer list asks for the peers, a connected group asks for the
 * connection info. The answers go to the two listeners.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    private final WifiP2pManager.PeerListListener peerListListener;
    private final WifiP2pManager.ConnectionInfoListener connectionInfoListener;

    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                       WifiP2pManager.PeerListListener peerListListener,
                                       WifiP2pManager.ConnectionInfoListener connectionInfoListener) {
        this.manager = manager;
        this.channel = channel;
        this.peerListListener = peerListListener;
        this.connectionInfoListener = connectionInfoListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null manager makes every broadcast a no-op, so the receiver can exist without one.
        if (manager == null || action == null) {
            return;
        }
        if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            manager.requestPeers(channel, peerListListener);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Disconnections and null network info are dropped here, so connectionInfoListener
            // only hears about connected groups.
            if (networkInfo != null && networkInfo.isConnected()) {
                manager.requestConnectionInfo(channel, connectionInfoListener);
            }
        }
    }
}

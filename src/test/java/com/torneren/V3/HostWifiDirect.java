package com.torneren.V3;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's Wi-Fi Direct radio (robolectric.properties registers it for every run, the start
 * included): peer discovery starts and stops without finding anyone, where Robolectric's own
 * manager has no service behind it and throws. Tests answer with the dashcam's group themselves.
 */
@Implements(WifiP2pManager.class)
public class HostWifiDirect extends ShadowWifiP2pManager {
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }
}

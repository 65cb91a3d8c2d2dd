/*
 * Registers one receiver with the given context while watched and turns each system-dialog
 * broadcast into a listener call according to its reason extra. The watching flag pairs startWatch
 * with stopWatch, so repeated calls of either do nothing, and the listener can be swapped at any
 * time.
 */
package com.meltelin.un.tool.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells its listener when Home is pressed or long-pressed, from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast ("homekey" is a press, "recentapps" and "assist" a long
 * press). Watching runs between startWatch and stopWatch.
 */
public class HomeListener {

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT = "recentapps";
    private static final String REASON_ASSIST = "assist";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(KEY_REASON);
            // A missing listener or reason drops the broadcast, and reasons other than the three
            // known ones are ignored.
            if (listener == null || reason == null) {
                return;
            }
            if (REASON_HOME.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT.equals(reason) || REASON_ASSIST.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeListener(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            // From API 33 this overload takes an export flag; exported lets system broadcasts
            // reach the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            // Guarded by watching because unregistering a receiver that isn't registered throws
            // IllegalArgumentException.
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}

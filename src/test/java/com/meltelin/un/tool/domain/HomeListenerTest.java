/*
 * Checks HomeListener by broadcasting the close-system-dialogs intent with different reason extras
 * and recording which callback fires for each.
 */
package com.meltelin.un.tool.domain;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeListenerTest {

    private final StringBuilder events = new StringBuilder();

    private void closeDialogs(String reason) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Idling the main looper delivers the broadcast to any registered receiver before the next
        // step runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePressAndLongPressWhileWatching() {
        HomeListener listener = new HomeListener(RuntimeEnvironment.getApplication());
        listener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                events.append("press ");
            }

            @Override
            public void onHomeLongPressed() {
                events.append("long ");
            }
        });
        listener.startWatch();
        closeDialogs("homekey");
        closeDialogs("recentapps");
        closeDialogs("globalactions");
        listener.stopWatch();
        closeDialogs("homekey");
        // Only homekey and recentapps may produce calls; globalactions produces none, and the
        // homekey sent after stopWatch must not reach the listener.
        assertEquals("press long ", events.toString());
    }
}

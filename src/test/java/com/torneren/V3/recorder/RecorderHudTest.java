/*
 * Builds the HUD activity under Robolectric and sends it one device message as an ACTION_TURN_MSG
 * broadcast carrying an IOCtrlReturnMsg of type 41116. It then checks that the loading layer is
 * gone and that the rpm, fuel unit and speed indicator show that line's values.
 */
package com.torneren.V3.recorder;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HUD screen shows the live OBD line the dashcam sends, which reaches it as the main screen's
 * turn-message broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderHudTest {

    @Test
    public void hudShowsTheLiveObdValues() throws Exception {
        HUDShowActivity hud = Robolectric.buildActivity(HUDShowActivity.class).setup().get();
        // One real-time OBD line: rpm 2100, speed 87, coolant 90, fuel 8.5, range 120, 1800 s.
        Intent intent = new Intent(TornerenBaseActivity.ACTION_TURN_MSG);
        intent.putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, new IOCtrlReturnMsg(0, 41116,
                "0,0,2100,87,0,0,90,8.5,0,120,5000,0,0,0,0,0,1800".getBytes("UTF-8")));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Robolectric delivers the broadcast through the paused main looper, so the looper is
        // idled before any view is read; without it the screen would still show its loading state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, hud.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("2100 rpm", ((TextView) hud.findViewById(R.id.hud_rotate_speed)).getText().toString());
        assertEquals("L/100km", ((TextView) hud.findViewById(R.id.hud_oil_wear_tag)).getText().toString());
        // Speed 87 in the line is expected to put the speed indicator's drawable at level 8.
        assertEquals(8, ((ImageView) hud.findViewById(R.id.id_speed_indicate)).getDrawable().getLevel());
    }
}

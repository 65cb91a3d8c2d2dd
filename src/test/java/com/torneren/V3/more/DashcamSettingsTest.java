/*
 * Runs the settings, storage, Wi-Fi password and debug screens under Robolectric against a
 * DashcamStandIn reached through UNTool. setUp starts the DashcamStandIn on a temporary folder,
 * sends every UNTool callback into received and connects. It then waits for the connect reply and
 * loads the full configuration into CCGlobal, and only after that builds MoreSettingActivity, so
 * the screen starts from the device's values. Each test taps a control, calls waitFor for the
 * reply type it expects, and checks the reply, CCGlobal.device and the views. waitFor also
 * broadcasts each reply it finds, which is how the screens see them, and tearDown clears TopToast
 * and stops both ends.
 */
package com.torneren.V3.more;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.SettingDebugActivity;
import com.torneren.V3.more.setting.SettingMainFragment;
import com.torneren.V3.more.setting.SettingListAdapter;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.wifi.WifiPasswordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashcam settings and debug screens against the dashcam stand-in: device replies reach them
 * as AbsMainActivity hands them on (the turn-message broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class DashcamSettingsTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so each DashcamStandIn
     * gets a new empty media folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
    /**
     * waitFor removes matches while iterating over this list. A CopyOnWriteArrayList iterates over
     * a snapshot, so neither that removal nor a callback adding at the same time throws
     * ConcurrentModificationException.
     */
    private final List<IOCtrlReturnMsg> received = new CopyOnWriteArrayList<>();
    private MoreSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        standIn = new DashcamStandIn(tmp.newFolder("media"));
        standIn.start(0);
        // The listener is set before the connect request, so the first replies are already
        // collected.
        UNTool.getInstance().setCallbackListener(new UNTool.UNToolCallbackListener() {
            @Override
            public void handleUNToolCallback(IOCtrlReturnMsg msg) {
                received.add(msg);
            }
        });
        UNTool.getInstance().sendConnectDevice(standIn.address(), "12345");
        // Blocks until a reply of type 12289 arrives; the message itself is not used.
        waitFor(12289);
        CCGlobal.getAllConfig();
        // getAllConfig sends the request, and its 41013 reply is parsed into CCGlobal. Later reads
        // such as CCGlobal.device.getSound_vol depend on that.
        CCGlobal.respGetAllConfig_cdr(waitFor(41013));
        CCGlobal.isOffLineMode = false;
        // Built last, so the screen reads the configuration and the online mode set above; setup()
        // takes it through create, start and resume.
        activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // TopToast keeps its window between tests; each test starts without one
        TopToast.dismiss();
        // After dismissing, the private static field named instance is cleared by reflection, so
        // the next test sees no TopToast left from this one.
        java.lang.reflect.Field instance = TopToast.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The UNTool service is stopped before the DashcamStandIn it talks to.
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
    }

    /** Waits for a device reply and hands it to the open screen as the main activity does. */
    private IOCtrlReturnMsg waitFor(int type) throws InterruptedException {
        // 250 rounds of a 20 ms sleep give each reply roughly five seconds, plus idle time, before
        // the test fails.
        for (int i = 0; i < 250; i++) {
            // Running the queued main-looper work each round lets main-thread steps that lead to
            // the reply go ahead.
            shadowOf(Looper.getMainLooper()).idle();
            for (IOCtrlReturnMsg msg : received) {
                if (msg.getIOCTRLType() == type) {
                    // The matched reply is removed, so a second waitFor of the same type needs a
                    // new reply; one test waits for 41013 twice.
                    received.remove(msg);
                    Intent intent = new Intent(TornerenBaseActivity.ACTION_TURN_MSG);
                    intent.putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, msg);
                    RuntimeEnvironment.getApplication().sendBroadcast(intent);
                    // Idling again delivers the broadcast to the screen's receivers before the
                    // caller asserts on views; without it the screen would not yet have seen the
                    // reply.
                    shadowOf(Looper.getMainLooper()).idle();
                    return msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + type);
    }

    /**
     * Returns the first fragment of the given class that the activity's support FragmentManager
     * holds. The page must already be added, so callers idle the looper after showPage.
     */
    private <T> T page(Class<T> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Rows are found by their extra code rather than by position, so the tests do not depend on
     * the order the product profile gives the list; the first match wins.
     */
    private int rowOf(SettingListAdapter adapter, int extra) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getExtra() == extra) {
                return i;
            }
        }
        throw new AssertionError("no row " + extra);
    }

    @Test
    public void optionPickedIsSentAnsweredAndShown() throws Exception {
        SettingMainFragment page = page(SettingMainFragment.class);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.getView().findViewById(R.id.setting_item_list);
        SettingListAdapter adapter = (SettingListAdapter) list.getAdapter();
        int row = rowOf(adapter, 41092);
        // Called directly with only the row index; the options dialog it opens is read back as the
        // latest ShadowDialog.
        page.onItemClick(null, null, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.por_set_list);
        // Picks option position 2. The dialog closes at once, and after the 41093 reply the row
        // reads "Medium" and CCGlobal.device holds volume 2.
        options.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(41093).getData()).value);
        SettingItem item = adapter.getItem(row);
        assertEquals("Medium", item.getDisplayText());
        assertEquals(2, CCGlobal.device.getSound_vol());

        // A switch: the start-up sound flips, and the screen reopened shows both as set.
        boolean startupSound = adapter.getItem(rowOf(adapter, 41140)).isChecked();
        // The switch state is read before the tap, so the check holds whatever value the
        // DashcamStandIn starts with.
        page.onItemClick(null, null, rowOf(adapter, 41140));
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(41141).getData()).value);
        // A new MoreSettingActivity rebuilds its rows, which shows that both changes outlast the
        // screen that made them.
        activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        list = (android.support.v7.widget.RecyclerView) page(SettingMainFragment.class).getView().findViewById(R.id.setting_item_list);
        adapter = (SettingListAdapter) list.getAdapter();
        assertEquals("Medium", adapter.getItem(rowOf(adapter, 41092)).getDisplayText());
        assertEquals(!startupSound, adapter.getItem(rowOf(adapter, 41140)).isChecked());
        // A new configuration fetch parses a fresh device reply into CCGlobal, so volume 2 here
        // shows that the device kept it and not only the app.
        CCGlobal.getAllConfig();
        CCGlobal.respGetAllConfig_cdr(waitFor(41013));
        assertEquals(2, CCGlobal.device.getSound_vol());
    }

    @Test
    public void wifiPasswordIsSaved() throws Exception {
        activity.showPage(MoreSettingActivity.PAGE_WIFI_PASSWORD);
        // Idling commits the fragment transaction, so page() can find WifiPasswordFragment.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = page(WifiPasswordFragment.class).getView();
        CCGlobal.device.setWifi_ssid("DASHCAM-STANDIN");
        ((EditText) page.findViewById(R.id.wifi_old_pwd)).setText("12345678");
        ((EditText) page.findViewById(R.id.wifi_new_pwd)).setText("newpass_01");
        ((EditText) page.findViewById(R.id.wifi_confirm_pwd)).setText("newpass_01");
        // Tapping the header's right text sends the change; its reply type is 41010.
        page.findViewById(R.id.head_right_tv).performClick();
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(41010).getData()).value);
        assertEquals("newpass_01", CCGlobal.device.getWifiPsd());
        // Three seconds of main-looper time let any delayed tasks the screen posted run before the
        // configuration is asked for again.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        CCGlobal.getAllConfig();
        // This reply is parsed directly rather than through CCGlobal, so it shows the password the
        // DashcamStandIn itself now reports.
        assertEquals("newpass_01", new UNIOCtrlDefs.AW_cdr_net_config_cdr(waitFor(41013).getData()).config.getWifiPsd());
    }

    @Test
    public void formatAndFactoryResetAreConfirmedAndAnswered() throws Exception {
        activity.showPage(MoreSettingActivity.PAGE_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_storage_format_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming leaves a loading dialog as the latest one, which must stay up until the 40992
        // reply arrives.
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(40992).getData()).value);
        assertFalse(loading.isShowing());
        // After formatting, free space equals total space in CCGlobal.device.
        assertEquals(CCGlobal.device.getTotal(), CCGlobal.device.getRemain());

        activity.showPage(MoreSettingActivity.PAGE_MAIN);
        shadowOf(Looper.getMainLooper()).idle();
        SettingMainFragment page = page(SettingMainFragment.class);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.getView().findViewById(R.id.setting_item_list);
        // The row with extra 41044 also asks for confirmation before anything is sent.
        page.onItemClick(null, null, rowOf((SettingListAdapter) list.getAdapter(), 41044));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(41045).getData()).value);
        // The loading dialog is checked only after five seconds of looper time following the 41045
        // reply, so any delayed close the screen posts has run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
    }

    @Test
    public void debugScreenPowersTheDashcamOff() throws Exception {
        // visible() attaches the window, so rows are laid out and the visible-rect check below has
        // a real result.
        SettingDebugActivity debug = Robolectric.buildActivity(SettingDebugActivity.class).setup().visible().get();
        // A 41103 reply follows the debug screen's start; waiting for it lets the screen settle
        // before the tap.
        waitFor(41103);
        // The power-off row, the last, is scrolled to and tapped: the dashcam ends the link.
        RecyclerView list = (RecyclerView) debug.findViewById(R.id.debug_item_list);
        // findViewByPosition returns null for a row that is not laid out, so the last row must
        // already have a view before the scroll below.
        View powerOff = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        // With immediate set to true, the parents scroll to the row without animation, so one idle
        // is enough before the visibility check.
        powerOff.requestRectangleOnScreen(new Rect(0, 0, powerOff.getWidth(), powerOff.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(powerOff.getGlobalVisibleRect(new Rect()));
        powerOff.performClick();
        // The test ends when UNTool reports TYPE_DISCONNECTED; if no such callback comes within
        // the wait, the test fails.
        waitFor(UNTool.TYPE_DISCONNECTED);
    }
}

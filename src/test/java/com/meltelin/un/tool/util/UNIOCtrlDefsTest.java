/*
 * Checks the byte layouts of UNIOCtrlDefs messages. combindContent builds a body, and the parse
 * constructors read its fields back; all numbers are little-endian and text sits in fixed-size,
 * NUL-padded fields. The last test feeds short, null and broken bodies and expects -1 or null. It
 * also checks that CCGlobal.saveConfig leaves CCGlobal.device untouched for such bodies but merges
 * a valid config into it.
 */
package com.meltelin.un.tool.util;

import android.app.Application;

import com.torneren.V3.model.X1Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UNIOCtrlDefsTest {

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String text(byte[] bytes, int offset, int size) {
        // Text fields are fixed width and padded with NUL bytes, which are stripped before the
        // text is compared.
        return new String(bytes, offset, size).replace("\0", "");
    }

    @Test
    public void requestLayouts() {
        byte[] netTime = UNIOCtrlDefs.AW_cdr_set_net_time.combindContent(1700000000L, 28800);
        assertEquals(UNIOCtrlDefs.AW_cdr_set_net_time.getTotalSize(), netTime.length);
        assertEquals(1700000000L, le(netTime).getLong(0));
        assertEquals(28800, le(netTime).getInt(8));

        byte[] time = UNIOCtrlDefs.AW_cdr_set_time.combindContent(2024, 3, 9, 23, 59, 58);
        // Six 4-byte ints make 24 bytes; the second argument sits at offset 4 and the sixth at
        // offset 20.
        assertEquals(24, time.length);
        assertEquals(3, le(time).getInt(4));
        assertEquals(58, le(time).getInt(20));

        // Three 64-byte fields make 192 bytes; the 70-character third value is cut to 64 with no
        // NUL left, hence a text length of 64.
        byte[] wifi = UNIOCtrlDefs.AW_cdr_wifi_setting.combindContent("cam", "old12345", new String(new char[70]).replace('\0', 'p'));
        assertEquals(192, wifi.length);
        assertEquals("cam", text(wifi, 0, 64));
        assertEquals("old12345", text(wifi, 64, 64));
        assertEquals(64, text(wifi, 128, 64).length());

        byte[] ap = UNIOCtrlDefs.Aw_wifi_ap_info.combindContent(1, "home", "secret99");
        assertEquals(UNIOCtrlDefs.Aw_wifi_ap_info.getTotalSize(), ap.length);
        assertEquals(1, le(ap).getInt(0));
        // One int, then two 64-byte fields at offsets 4 and 68.
        assertEquals("home", text(ap, 4, 64));
        assertEquals("secret99", text(ap, 68, 64));

        byte[] ota = UNIOCtrlDefs.AW_cdr_ota_adress.combindContent("10.0.0.2", "8888", "abc");
        // The fields are 32, 16 and 48 bytes wide, so the second starts at 32 and the third at 48.
        assertEquals("8888", text(ota, 32, 16));
        assertEquals("abc", text(ota, 48, 48));

        byte[] file = UNIOCtrlDefs.AW_cdr_handle_file.combindContent("/video/a.mp4".getBytes());
        assertEquals(256, file.length);
        assertEquals("/video/a.mp4", text(file, 0, 256));

        assertEquals(-2, le(UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(-2)).getInt(0));
    }

    @Test
    public void replyLayouts() {
        // An int followed by four longs with no padding is 4 + 4 × 8 = 36 bytes, which is why 35
        // bytes reads as a failure below.
        byte[] capacity = UNIOCtrlDefs.AW_cdr_tf_capacity.combindContent(1, 30436, 1000, 20, 30);
        UNIOCtrlDefs.AW_cdr_tf_capacity tf = new UNIOCtrlDefs.AW_cdr_tf_capacity(capacity);
        assertEquals(1, le(capacity).getInt(0));
        assertEquals(30436L, le(capacity).getLong(4));
        assertEquals(1, tf.state);
        // remain comes from the third argument and wonderful_size from the fifth.
        assertEquals(1000L, tf.remain);
        assertEquals(30L, tf.wonderful_size);

        ByteBuffer states = ByteBuffer.allocate(UNIOCtrlDefs.AW_cdr_states.getTotalSize()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 1; i <= 20; i++) {
            // Each of the 20 ints holds its own position, so the assertions check field order:
            // record is 1st, tfcard_state 10th, gps_lat 13th and rtctime 20th, with the three
            // longs following at offset 80.
            states.putInt(i);
        }
        states.putLong(1700000000L).putLong(3600L).putLong(42L);
        UNIOCtrlDefs.AW_cdr_states parsed = new UNIOCtrlDefs.AW_cdr_states(states.array());
        assertEquals(1, parsed.record);
        assertEquals(10, parsed.tfcard_state);
        assertEquals(13, parsed.gps_lat);
        assertEquals(20, parsed.rtctime);
        assertEquals(1700000000L, parsed.timenow);
        assertEquals(42L, parsed.valid_data_index);

        UNIOCtrlDefs.Aw_mutil_packet packet = new UNIOCtrlDefs.Aw_mutil_packet(
                UNIOCtrlDefs.Aw_mutil_packet.combindContent(10, 4, "abc".getBytes()));
        assertEquals(10, packet.total);
        assertEquals(4, packet.offset);
        assertArrayEquals("abc".getBytes(), packet.packet);

        UNIOCtrlDefs.LanSearchInfo info = new UNIOCtrlDefs.LanSearchInfo(
                UNIOCtrlDefs.LanSearchInfo.combindContent("UID1", "127.0.0.1:8080"), 0);
        // trim also drops the NUL padding of the fixed-width IP field.
        assertEquals("127.0.0.1:8080", new String(info.IP).trim());
    }

    @Test
    public void malformedRepliesReadAsFailureAndChangeNothing() {
        assertEquals(-1, new UNIOCtrlDefs.AW_cdr_cmd_resp(new byte[2]).value);
        assertEquals(-1, new UNIOCtrlDefs.AW_cdr_cmd_resp(null).value);
        assertEquals(-1, new UNIOCtrlDefs.AW_cdr_tf_capacity(new byte[35]).state);
        assertEquals(-1, new UNIOCtrlDefs.AW_cdr_states(new byte[10]).tfcard_state);

        byte[] cut = Arrays.copyOf(UNIOCtrlDefs.Aw_mutil_packet.combindContent(100, 0, new byte[50]), 30);
        // Cut to 30 bytes, the packet reports the 18 payload bytes actually present after its
        // 12-byte head, not the 50 it announced.
        assertEquals(18, new UNIOCtrlDefs.Aw_mutil_packet(cut).length);

        X1Device known = new X1Device("cam");
        // CCGlobal.device is static shared state; the test installs its own device to see whether
        // saveConfig replaces or changes it.
        CCGlobal.device = known;
        byte[] config = UNIOCtrlDefs.AW_cdr_net_config_cdr.combindContent("{\"record_sound\":1}");
        byte[] truncated = Arrays.copyOf(config, config.length - 3);
        assertNull(new UNIOCtrlDefs.AW_cdr_net_config_cdr(truncated).config);
        // Neither the truncated nor the unparsable JSON may swap out the device object.
        CCGlobal.saveConfig(new UNIOCtrlDefs.AW_cdr_net_config_cdr(truncated));
        CCGlobal.saveConfig(new UNIOCtrlDefs.AW_cdr_net_config_cdr("{not json".getBytes()));
        assertSame(known, CCGlobal.device);

        known.setIp("127.0.0.1:8080");
        // A valid config sets record_sound, while the IP set on the device beforehand survives the
        // merge.
        CCGlobal.saveConfig(new UNIOCtrlDefs.AW_cdr_net_config_cdr(config));
        assertEquals(1, CCGlobal.device.getRecord_sound());
        assertEquals("127.0.0.1:8080", CCGlobal.device.getIp());
    }
}

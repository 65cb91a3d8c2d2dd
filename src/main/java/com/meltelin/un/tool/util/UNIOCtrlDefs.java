package com.meltelin.un.tool.util;

import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.model.X1Device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Payload layouts of the IOCtrl commands and replies. All numbers are little-endian, packed with
 * no padding; strings are UTF-8 in fixed fields, cut to the field and padded with NUL bytes.
 * Request structs build their bytes with combindContent; getTotalSize is the payload size. Reply
 * structs parse in their constructor; a reply shorter than its layout leaves every field at its
 * default (a result value or state of -1, other numbers 0).
 */
public class UNIOCtrlDefs {

    static final Charset UTF8 = Charset.forName("UTF-8");

    static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer wrap(byte[] data, int offset, int size) {
        if (data == null || offset < 0 || data.length - offset < size) {
            return null;
        }
        return ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
    }

    static void putString(ByteBuffer buffer, String value, int fieldSize) {
        byte[] field = new byte[fieldSize];
        if (value != null) {
            byte[] bytes = value.getBytes(UTF8);
            System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, fieldSize));
        }
        buffer.put(field);
    }

    static byte[] getBytes(ByteBuffer buffer, int fieldSize) {
        byte[] field = new byte[fieldSize];
        buffer.get(field);
        return field;
    }

    /**
     * Result of a command: int32 value. Most commands answer 0 for success; TF card events
     * (41069) carry the card state, 1 meaning normal.
     */
    public static class AW_cdr_cmd_resp {
        public int value = -1;

        public AW_cdr_cmd_resp(byte[] data) {
            ByteBuffer buffer = wrap(data, 0, getTotalSize());
            if (buffer != null) {
                value = buffer.getInt();
            }
        }

        public static byte[] combindContent(int value) {
            return allocate(getTotalSize()).putInt(value).array();
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /**
     * A setting value or a plain command argument: int32 value.
     */
    public static class AW_cdr_set_cmd {
        public static byte[] combindContent(int value) {
            return allocate(getTotalSize()).putInt(value).array();
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /**
     * A file on the device card (delete): char name[256], its full path on the card.
     */
    public static class AW_cdr_handle_file {
        public static byte[] combindContent(byte[] name) {
            byte[] content = new byte[getTotalSize()];
            if (name != null) {
                System.arraycopy(name, 0, content, 0, Math.min(name.length, content.length));
            }
            return content;
        }

        public static int getTotalSize() {
            return 256;
        }
    }

    /**
     * Local time for old firmware: int32 year, month (1-12), day, hour, minute, second.
     */
    public static class AW_cdr_set_time {
        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            return allocate(getTotalSize()).putInt(year).putInt(month).putInt(day)
                    .putInt(hour).putInt(minute).putInt(second).array();
        }

        public static int getTotalSize() {
            return 24;
        }
    }

    /**
     * Network time: int64 seconds since 1970 (UTC), int32 zone offset in seconds.
     */
    public static class AW_cdr_set_net_time {
        public static byte[] combindContent(long seconds, int zoneOffset) {
            return allocate(getTotalSize()).putLong(seconds).putInt(zoneOffset).array();
        }

        public static int getTotalSize() {
            return 12;
        }
    }

    /**
     * Where the device fetches a firmware package: char ip[32], char port[16], char md5[48].
     */
    public static class AW_cdr_ota_adress {
        public static byte[] combindContent(String ip, String port, String md5) {
            ByteBuffer buffer = allocate(getTotalSize());
            putString(buffer, ip, 32);
            putString(buffer, port, 16);
            putString(buffer, md5, 48);
            return buffer.array();
        }

        public static int getTotalSize() {
            return 96;
        }
    }

    /**
     * The device's own Wi-Fi: char ssid[64], char old_password[64], char new_password[64].
     */
    public static class AW_cdr_wifi_setting {
        public static byte[] combindContent(String ssid, String oldPassword, String newPassword) {
            ByteBuffer buffer = allocate(getTotalSize());
            putString(buffer, ssid, 64);
            putString(buffer, oldPassword, 64);
            putString(buffer, newPassword, 64);
            return buffer.array();
        }

        public static int getTotalSize() {
            return 192;
        }
    }

    /**
     * A Wi-Fi network the device uses (its AP or the one it joins): int32 switch, char ssid[64],
     * char password[64].
     */
    public static class Aw_wifi_ap_info {
        public static byte[] combindContent(int enable, String ssid, String password) {
            ByteBuffer buffer = allocate(getTotalSize());
            buffer.putInt(enable);
            putString(buffer, ssid, 64);
            putString(buffer, password, 64);
            return buffer.array();
        }

        public static int getTotalSize() {
            return 132;
        }
    }

    /**
     * TF card capacity: int32 state (1 normal), int64 total, remain, sos_size and wonderful_size,
     * all in MB.
     */
    public static class AW_cdr_tf_capacity {
        public int state = -1;
        public long total;
        public long remain;
        public long sos_size;
        public long wonderful_size;

        public AW_cdr_tf_capacity(byte[] data) {
            ByteBuffer buffer = wrap(data, 0, getTotalSize());
            if (buffer != null) {
                state = buffer.getInt();
                total = buffer.getLong();
                remain = buffer.getLong();
                sos_size = buffer.getLong();
                wonderful_size = buffer.getLong();
            }
        }

        public static byte[] combindContent(int state, long total, long remain, long sosSize, long wonderfulSize) {
            return allocate(getTotalSize()).putInt(state).putLong(total).putLong(remain)
                    .putLong(sosSize).putLong(wonderfulSize).array();
        }

        public static int getTotalSize() {
            return 36;
        }
    }

    /**
     * Device states, in this order: int32 record, mute, obd, obd_state, obd_voltage, backcamera,
     * battery, battery_changing, battery_voltage, tfcard_state, gps, gps_satellite, gps_lat and
     * gps_lng (degrees x 100000), gps_degree, gps_speed, gps_hdop and gps_msl (x 10), timezone
     * (seconds), rtctime; then int64 timenow (seconds since 1970), uptime (seconds),
     * valid_data_index.
     */
    public static class AW_cdr_states {
        public int record;
        public int mute;
        public int obd;
        public int obd_state;
        public int obd_voltage;
        public int backcamera;
        public int battery;
        public int battery_changing;
        public int battery_voltage;
        public int tfcard_state = -1;
        public int gps;
        public int gps_satellite;
        public int gps_lat;
        public int gps_lng;
        public int gps_degree;
        public int gps_speed;
        public int gps_hdop;
        public int gps_msl;
        public int timezone;
        public int rtctime;
        public long timenow;
        public long uptime;
        public long valid_data_index;

        public AW_cdr_states(byte[] data) {
            ByteBuffer b = wrap(data, 0, getTotalSize());
            if (b == null) {
                return;
            }
            record = b.getInt();
            mute = b.getInt();
            obd = b.getInt();
            obd_state = b.getInt();
            obd_voltage = b.getInt();
            backcamera = b.getInt();
            battery = b.getInt();
            battery_changing = b.getInt();
            battery_voltage = b.getInt();
            tfcard_state = b.getInt();
            gps = b.getInt();
            gps_satellite = b.getInt();
            gps_lat = b.getInt();
            gps_lng = b.getInt();
            gps_degree = b.getInt();
            gps_speed = b.getInt();
            gps_hdop = b.getInt();
            gps_msl = b.getInt();
            timezone = b.getInt();
            rtctime = b.getInt();
            timenow = b.getLong();
            uptime = b.getLong();
            valid_data_index = b.getLong();
        }

        public static int getTotalSize() {
            return 20 * 4 + 3 * 8;
        }
    }

    /**
     * The whole device configuration: int32 length, then that many bytes of UTF-8 JSON with the
     * same fields as the device's /api/config data. config is null when the reply is malformed.
     */
    public static class AW_cdr_net_config_cdr {
        public X1Device config;

        public AW_cdr_net_config_cdr(byte[] data) {
            ByteBuffer buffer = wrap(data, 0, 4);
            if (buffer == null) {
                return;
            }
            int length = buffer.getInt();
            if (length <= 0 || length > data.length - 4) {
                return;
            }
            try {
                config = JSONObject.parseObject(new String(data, 4, length, UTF8), X1Device.class);
            } catch (RuntimeException e) {
                UNLog.debug_print(3, "UNIOCtrlDefs", "bad config reply: " + e.getMessage());
            }
        }

        public static byte[] combindContent(String json) {
            byte[] bytes = json.getBytes(UTF8);
            return allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array();
        }
    }

    /**
     * One chunk of a long reply (41119, the packet list): int32 total, offset, length, then
     * length bytes. The chunks joined in offset order give total bytes. length counts the bytes
     * that arrived.
     */
    public static class Aw_mutil_packet {
        public int total;
        public int offset;
        public int length;
        public byte[] packet = new byte[0];

        public Aw_mutil_packet(byte[] data) {
            ByteBuffer buffer = wrap(data, 0, 12);
            if (buffer == null) {
                return;
            }
            total = buffer.getInt();
            offset = buffer.getInt();
            length = Math.max(0, Math.min(buffer.getInt(), data.length - 12));
            packet = Arrays.copyOfRange(data, 12, 12 + length);
        }

        public static byte[] combindContent(int total, int offset, byte[] chunk) {
            return allocate(12 + chunk.length).putInt(total).putInt(offset).putInt(chunk.length)
                    .put(chunk).array();
        }
    }

    /**
     * A device that answered the LAN search: char UID[64], char IP[64] (its address, which may
     * carry ":port").
     */
    public static class LanSearchInfo {
        public byte[] UID = new byte[0];
        public byte[] IP = new byte[0];

        public LanSearchInfo(byte[] data, int offset) {
            ByteBuffer buffer = wrap(data, offset, getTotalSize());
            if (buffer != null) {
                UID = getBytes(buffer, 64);
                IP = getBytes(buffer, 64);
            }
        }

        public static byte[] combindContent(String uid, String ip) {
            ByteBuffer buffer = allocate(getTotalSize());
            putString(buffer, uid, 64);
            putString(buffer, ip, 64);
            return buffer.array();
        }

        public static int getTotalSize() {
            return 128;
        }
    }
}

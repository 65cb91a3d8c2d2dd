/*
 * Collects a JSON array that arrives in chunks, then joins, decodes and parses it into packet
 * entities and hands those to PacketDownloader for download. appendPacket starts a new message
 * whenever a chunk with offset 0 arrives, so chunks must be appended in order starting from offset
 * 0, and parseBuffer is called after the last one. Parsing does not clear the buffer, so a second
 * parseBuffer call starts the same downloads again.
 */
package com.torneren.V3.route.download;

import android.text.TextUtils;

import com.torneren.V3.provider.dao.entity.DevicePacketEntity;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.UNIOCtrlDefs.Aw_mutil_packet;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class PacketBuffer {

    /**
     * Shared by all callers and created on the first append.
     */
    private static List<Aw_mutil_packet> packetBuffer;

    public static boolean loaded;

    private static void ensureBuffer() {
        if (packetBuffer == null) {
            packetBuffer = ListFactory.newArrayList();
        }
    }

    /**
     * 往缓存数组中增加一份数据
     */
    public static void appendPacket(Aw_mutil_packet packet) {
        if (packet != null) {
            ensureBuffer();
            // An offset-0 chunk marks the start of a new message and drops any chunks kept from an
            // earlier one; for example, chunks at offsets 0 and N followed by a new offset 0 leave
            // one chunk.
            if (packet.offset == 0 && packetBuffer.size() > 0) {
                packetBuffer.clear();
            }
            packetBuffer.add(packet);
        }
    }

    /**
     * 拼凑数组中的字符串并转换为JSON数组
     */
    public static boolean parseBuffer() {
        // Returns false when there are no chunks, when decoding leaves the text empty, or when the
        // JSON is malformed; otherwise it returns true after handing the parsed list on.
        if (CommonUtil.isListEmpty(packetBuffer)) {
            return false;
        }

        StringBuilder builder = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Aw_mutil_packet packet : packetBuffer) {
            // Each chunk is trimmed before joining. Trimming bytes up to 0x20, as String.trim
            // does with chars, leaves a character split between chunks whole for the decoding.
            int start = 0, end = packet.packet.length;
            while (start < end && (packet.packet[start] & 0xff) <= ' ') {
                start++;
            }
            while (end > start && (packet.packet[end - 1] & 0xff) <= ' ') {
                end--;
            }
            bytes.write(packet.packet, start, end - start);
        }
        try {
            String content = new String(bytes.toByteArray(), "UTF-8");
            // The joined chunks are decoded once.
            builder.append(content);
        } catch (UnsupportedEncodingException e) {
            // Only printed, so the builder stays empty and the method returns false.
            e.printStackTrace();
        }
        String result = builder.toString();
        if (!TextUtils.isEmpty(result)) {
            try {
                // The whole text must be a JSON array of DevicePacketEntity objects. A
                // JSONException gives false, while an empty array still reaches downloadPackets,
                // which reports it as empty.
                List<DevicePacketEntity> entities = JSONObject.parseArray(result,
                        DevicePacketEntity.class);
                PacketDownloader.getInstance().downloadPackets(entities);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}

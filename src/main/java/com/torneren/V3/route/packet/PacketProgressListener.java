/*
 * Receives packet download events: total count, progress, error and completion.
 */
package com.torneren.V3.route.packet;

/**
 * 下载文件监听
 */
public interface PacketProgressListener {
    void onTotal(int total);

    void onError(String msg);

    void onProgress(int current);

    void onComplete(int total);
}

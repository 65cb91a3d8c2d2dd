package com.meltelin.un.tool.domain;

/**
 * One command to the device: the session it goes to, the IOCtrl type (command number) and the
 * first size bytes of data as payload (data may be null when size is 0).
 */
public class IOCtrlMessage {

    private final int sid;
    private final int IOCTRLType;
    private final byte[] data;
    private final int size;

    public IOCtrlMessage(int sid, int IOCTRLType, byte[] data, int size) {
        this.sid = sid;
        this.IOCTRLType = IOCTRLType;
        this.data = data;
        this.size = data == null ? 0 : Math.min(Math.max(size, 0), data.length);
    }

    public int getSid() {
        return sid;
    }

    public int getIOCTRLType() {
        return IOCTRLType;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}

package com.meltelin.un.tool.domain;

import java.io.Serializable;

/**
 * One reply or event from the device link, as UNTool hands it to its listener: the IOCtrl type
 * (reply number or link event), the session id and the payload (never null). Serializable, so it
 * travels in the "turnmsg" broadcast.
 */
public class IOCtrlReturnMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int sid;
    private final int IOCTRLType;
    private final byte[] data;

    public IOCtrlReturnMsg(int sid, int IOCTRLType, byte[] data) {
        this.sid = sid;
        this.IOCTRLType = IOCTRLType;
        this.data = data == null ? new byte[0] : data;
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
}

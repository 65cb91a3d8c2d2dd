/*
 * Holds one packet's name, path, localPath, size, time, md5 and vsn. Each field is read and
 * written through a plain getter and setter with no checks, and every field keeps its default
 * (null or 0) until it is set.
 */
package com.torneren.V3.provider.dao.entity;

/**
 * One data packet fetched from the device. One row of DbContract.DevicePacketColumns; name is
 * not stored.
 */
public class DevicePacketEntity {
    private String name;
    private String path;
    private String localPath;
    /**
     * size is a long, so values beyond the int range fit; time is an int.
     */
    private long size;
    private int time;
    private String md5;
    private String vsn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

}

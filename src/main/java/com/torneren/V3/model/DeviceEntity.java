/*
 * Holds one device's identity, host, authorization and owner fields as a mutable bean; every field
 * has a plain getter and setter, and none is checked, converted or derived.
 */
package com.torneren.V3.model;

/**
 * A known device as the server returns it. One row of DbContract.DevicesColumns.
 */
public class DeviceEntity {
    /**
     * Until set, device_id and auth read as 0 and every String field reads as null, so a 0 or null
     * may mean the value was never filled in.
     */
    private int device_id;
    private String sn;
    private String vsn;
    private String cpu;
    private String ssid;
    private String host_device;
    private int auth;
    private String mark;
    /**
     * The owner's uin is kept as text here, unlike the int uin of AccRankEntity, so comparing the
     * two needs a conversion.
     */
    private String owner_uin;
    private String owner_nick;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getHost_device() {
        return host_device;
    }

    public void setHost_device(String host_device) {
        this.host_device = host_device;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getOwner_uin() {
        return owner_uin;
    }

    public void setOwner_uin(String owner_uin) {
        this.owner_uin = owner_uin;
    }

    public String getOwner_nick() {
        return owner_nick;
    }

    public void setOwner_nick(String owner_nick) {
        this.owner_nick = owner_nick;
    }

}

/*
 * Plain bean holding a client token, five service URL strings, and the ephone, epasswd and etoken
 * values. Each field has a getter and a setter that store and return it unchanged, and toString
 * renders the whole object as JSON through fastjson.
 */
package com.torneren.V3.model;

import com.alibaba.fastjson.JSONObject;

public class ClientInfoEntity {

    private String token;

    private String adas_up_url;
    private String gps_up_url;
    private String obd_up_url;
    private String zongan_url;
    private String adas_introduce_url;

    /**
     * Kept as plain strings with no checks or encoding applied by this class.
     */
    private String epasswd;
    private String ephone;
    private String etoken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdas_up_url() {
        return adas_up_url;
    }

    public void setAdas_up_url(String adas_up_url) {
        this.adas_up_url = adas_up_url;
    }

    public String getGps_up_url() {
        return gps_up_url;
    }

    public void setGps_up_url(String gps_up_url) {
        this.gps_up_url = gps_up_url;
    }

    public String getObd_up_url() {
        return obd_up_url;
    }

    public void setObd_up_url(String obd_up_url) {
        this.obd_up_url = obd_up_url;
    }

    public String getZongan_url() {
        return zongan_url;
    }

    public void setZongan_url(String zongan_url) {
        this.zongan_url = zongan_url;
    }

    public String getAdas_introduce_url() {
        return adas_introduce_url;
    }

    public void setAdas_introduce_url(String adas_introduce_url) {
        this.adas_introduce_url = adas_introduce_url;
    }

    public String getEphone() {
        return ephone;
    }

    public void setEphone(String ephone) {
        this.ephone = ephone;
    }

    public String getEpasswd() {
        return epasswd;
    }

    public void setEpasswd(String epasswd) {
        this.epasswd = epasswd;
    }

    public String getEtoken() {
        return etoken;
    }

    public void setEtoken(String etoken) {
        this.etoken = etoken;
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so the text includes every non-null field,
        // epasswd and etoken among them, under property names that follow the getter names.
        return "ClientInfoEntity--->" + JSONObject.toJSONString(this);
    }
}

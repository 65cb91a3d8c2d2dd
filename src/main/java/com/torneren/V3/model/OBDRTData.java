/*
 * Splits one comma-separated real-time OBD line into named string fields and derives an average
 * speed from two of them. parseParams must run before the getters; until it does, and whenever the
 * line is too short, every getter returns null except getAverageSpeed, which returns "0".
 */
package com.torneren.V3.model;

import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;

/**
 * 解析实时数据
 */
public class OBDRTData {

    private String averageSpeed;
    //转速
    private String rotateSpeed;
    //速度
    private String carSpeed;
    //冷却液温度
    private String coolantTemp;
    //油量
    private String dynamicalFuel;
    //里程
    private String totalMileage;
    //行程
    private String drivingRange;
    //时间
    private String driveTime;

    private String data;

    public OBDRTData(String data) {
        this.data = data;
    }

    /**
     * Needs at least 16 comma-separated fields and otherwise leaves everything unset. Fields at
     * indexes 2, 3, 6, 7, 9 and 10 fill rotateSpeed, carSpeed, coolantTemp, dynamicalFuel,
     * drivingRange and totalMileage in that order.
     */
    public void parseParams() {
        if (StringUtils.isEmpty(data))
            return;

        String[] params = data.split(",");
        if (params.length < 16) return;

        rotateSpeed = params[2];
        carSpeed = params[3];
        coolantTemp = params[6];
        dynamicalFuel = params[7];
        drivingRange = params[9];
        totalMileage = params[10];
        // driveTime comes only from a 17th field; a 16-field line leaves it null.
        if (params.length >= 17) {
            driveTime = params[16];
        }
    }

    public String getRotateSpeed() {
        return rotateSpeed;
    }

    public String getCarSpeed() {
        return carSpeed;
    }

    public String getCoolantTemp() {
        return coolantTemp;
    }

    public String getDynamicalFuel() {
        return dynamicalFuel;
    }

    public String getDrivingRange() {
        return drivingRange;
    }

    public String getDriveTime() {
        return driveTime;
    }

    /**
     * Divides drivingRange by driveTime converted from seconds to hours and truncates to an int.
     * With drivingRange "120" and driveTime "7200", hour is 2 and the result is "60". A missing or
     * unparsable driveTime parses as 0 and yields "0".
     */
    public String getAverageSpeed() {
        float km = CommonUtil.parseFloatOr(drivingRange, 0f);
        float hour = CommonUtil.parseFloatOr(driveTime, 0f) / 3600;
        if (hour == 0f) return "0";

        return String.valueOf((int) (km / hour));
    }
}

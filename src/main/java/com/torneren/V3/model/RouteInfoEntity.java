/*
 * Bean for one trip summary: ids, start and end times, distance, speed and fuel figures, driving
 * counts and score, start and end points, and a list of track entries. Getters and setters keep
 * the snake_case field names, so bean-style property names come out as trip_id, start_point and so
 * on. Nothing here computes or checks a value; each figure is stored exactly as set.
 */
package com.torneren.V3.model;

import java.util.List;

public class RouteInfoEntity {
    //路程ID
    private long trip_id;

    //设备ID
    private int device_id;

    //起始时间
    private long start_time;

    //结束时间
    private long end_time;

    //行程总时间
    private long total_time;

    //行程编号
    private String trip_no;

    //是否有OBD数据
    private int have_obd;

    //是否有GPS数据
    private int have_gps;

    //行驶里程
    private double mileage;

    //最大速度
    private int max_speed;

    //平均速度
    private int average_speed;

    //最高转速
    private int max_rpm;

    //消费油量
    private double oil;

    //平均油耗
    private double average_oil;

    //急加速次数
    private int acc_times;

    //急减速次数
    private int dec_times;

    //轨迹标题
    private String title;

    //油费
    private double oil_money;

    //驾驶评分
    private int score;

    //预估参数
    private String estimate;

    //开始地点
    private TripPoint start_point;

    //结束地点
    private TripPoint end_point;

    //轨迹信息
    private List<RouteTrack> tracks;

    /**
     * Stored as a long, unlike device_id, which is an int.
     */
    public long getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(long trip_id) {
        this.trip_id = trip_id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    /**
     * Start and end times are longs in whatever unit the source uses; this class does no
     * conversion.
     */
    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * Stored separately and never derived from end_time minus start_time, so the three can
     * disagree if set independently.
     */
    public long getTotal_time() {
        return total_time;
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }

    public String getTrip_no() {
        return trip_no;
    }

    public void setTrip_no(String trip_no) {
        this.trip_no = trip_no;
    }

    /**
     * An int flag rather than a boolean; this class does not interpret its values, and the same
     * holds for have_gps.
     */
    public int getHave_obd() {
        return have_obd;
    }

    public void setHave_obd(int have_obd) {
        this.have_obd = have_obd;
    }

    public int getHave_gps() {
        return have_gps;
    }

    public void setHave_gps(int have_gps) {
        this.have_gps = have_gps;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public int getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(int max_speed) {
        this.max_speed = max_speed;
    }

    /**
     * Stored as given and not computed from mileage and total_time.
     */
    public int getAverage_speed() {
        return average_speed;
    }

    public void setAverage_speed(int average_speed) {
        this.average_speed = average_speed;
    }

    public int getMax_rpm() {
        return max_rpm;
    }

    public void setMax_rpm(int max_rpm) {
        this.max_rpm = max_rpm;
    }

    public double getOil() {
        return oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    public double getAverage_oil() {
        return average_oil;
    }

    public void setAverage_oil(double average_oil) {
        this.average_oil = average_oil;
    }

    public int getAcc_times() {
        return acc_times;
    }

    public void setAcc_times(int acc_times) {
        this.acc_times = acc_times;
    }

    public int getDec_times() {
        return dec_times;
    }

    public void setDec_times(int dec_times) {
        this.dec_times = dec_times;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getOil_money() {
        return oil_money;
    }

    public void setOil_money(double oil_money) {
        this.oil_money = oil_money;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    /**
     * Returns null until a start point has been set, and likewise for the end point.
     */
    public TripPoint getStart_point() {
        return start_point;
    }

    public void setStart_point(TripPoint start_point) {
        this.start_point = start_point;
    }

    public TripPoint getEnd_point() {
        return end_point;
    }

    public void setEnd_point(TripPoint end_point) {
        this.end_point = end_point;
    }

    /**
     * Returns the same list reference passed to setTracks, so changes made through either side are
     * visible to both.
     */
    public List<RouteTrack> getTracks() {
        return tracks;
    }

    /**
     * Stores the caller's list itself without copying it.
     */
    public void setTracks(List<RouteTrack> tracks) {
        this.tracks = tracks;
    }

    /**
     * A trip endpoint: time, latitude la, longitude ln and address text. It is a private nested
     * type, exposed only through the start_point and end_point accessors.
     */
    private static class TripPoint {

        //时间
        private long time;
        //纬度
        private double la;
        //经度
        private double ln;
        //地址
        private String addr;

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        /**
         * la is the latitude and ln the longitude, both kept as doubles without range checks.
         */
        public double getLa() {
            return la;
        }

        public void setLa(double la) {
            this.la = la;
        }

        public double getLn() {
            return ln;
        }

        public void setLn(double ln) {
            this.ln = ln;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}

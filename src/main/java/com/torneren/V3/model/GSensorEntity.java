package com.torneren.V3.model;

/**
 * One sample line of the acceleration OBD file. Only its time is read.
 */
public class GSensorEntity {
    private Long time;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}

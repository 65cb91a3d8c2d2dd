/*
 * Holds one acceleration test record as a mutable bean: an id, a time and four float scores, with
 * no checks or derived values.
 */
package com.torneren.V3.model;

/**
 * One acceleration test: its total score and the three stage scores. One row of
 * DbContract.AccRecorderColumns.
 */
public class AccRecorderEntity {
    /**
     * The preview screen passes this id on as the detail screen's extra, and that screen closes at
     * once for a value of 0 or less.
     */
    private long id;
    /**
     * Shown on the preview screen through DateUtil.formatDateTimeMedium.
     */
    private long time;
    private float score;
    private float score1;
    private float score2;
    private float score3;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore1() {
        return score1;
    }

    public void setScore1(float score1) {
        this.score1 = score1;
    }

    public float getScore2() {
        return score2;
    }

    public void setScore2(float score2) {
        this.score2 = score2;
    }

    public float getScore3() {
        return score3;
    }

    public void setScore3(float score3) {
        this.score3 = score3;
    }

}

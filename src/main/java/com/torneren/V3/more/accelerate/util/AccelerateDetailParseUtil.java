/*
 * Turns a test id into an AccDetailEntity and builds the sorted comparison list shown with it.
 * fetchDetail requests the detail path through ApiRequester and hands the raw result to
 * parseDetail, which maps the JSON body onto AccDetailEntity; buildCompareList then merges the
 * test's own total with the server's compare rows. The failures handled here give null or an empty
 * list instead of throwing, so callers need only null and empty checks.
 */
package com.torneren.V3.more.accelerate.util;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fetches and parses one acceleration test's detail (/miniClient/oneTestDetails).
 */
public class AccelerateDetailParseUtil {
    /**
     * Key passed to ApiRequester with each request, alongside the path.
     */
    private static final String HOST_API_KEY = "host_api";

    public static AccDetailEntity fetchDetail(long id) {
        // requestApi returns its result directly, so this call blocks the calling thread;
        // DetailTask calls it from doInBackground for that reason.
        HttpResult result = ApiRequester.getInstance().requestApi(HOST_API_KEY,
                "/miniClient/oneTestDetails?id=" + id);
        return parseDetail(result);
    }

    /**
     * Returns null for a missing response, a non-zero code, an empty body or JSON that fastjson
     * rejects.
     */
    public static AccDetailEntity parseDetail(HttpResult result) {
        if (result == null || result.getCode() != 0 || StringUtils.isEmpty(result.getData())) {
            return null;
        }
        try {
            // Keys missing from the body leave their fields at defaults: 0 for the numbers, and
            // null for score, the names, pic_url and compareList.
            return JSON.parseObject(result.getData(), AccDetailEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The test's own score among the compared cars, quickest first; the own row is named by
     * ownName. Rows with no time (0 or less) are left out.
     */
    public static List<CompareScore> buildCompareList(AccDetailEntity entity, String ownName) {
        List<CompareScore> list = new ArrayList<>();
        if (entity == null) {
            return list;
        }
        CompareScore own = new CompareScore();
        own.setCarName(ownName);
        // The own total arrives as text and is parsed here; an empty or bad value gives 0, which
        // drops the own row.
        own.setScore(parseScore(entity.getScore()));
        if (own.getScore() > 0) {
            list.add(own);
        }
        if (entity.getCompareList() != null) {
            for (CompareScore score : entity.getCompareList()) {
                if (score != null && score.getScore() > 0) {
                    list.add(score);
                }
            }
        }
        // Sorted ascending by time, quickest first. Collections.sort is stable, so equal times
        // keep insertion order, with the own row ahead. For example, own "6.8" with rows A 7.5, B
        // 0 and C 5.9 gives C 5.9, own 6.8, A 7.5, and B is left out.
        Collections.sort(list, new Comparator<CompareScore>() {
            @Override
            public int compare(CompareScore lhs, CompareScore rhs) {
                return Float.compare(lhs.getScore(), rhs.getScore());
            }
        });
        return list;
    }

    /**
     * Trims before parsing, so " 6.8 " reads as 6.8; empty or unparsable text gives 0. "NaN"
     * parses to NaN, which fails the above-0 test and so is dropped like 0.
     */
    private static float parseScore(String score) {
        try {
            return StringUtils.isEmpty(score) ? 0 : Float.parseFloat(score.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One test: its total time ("score", seconds as text) and the times of its three stages.
     */
    public static class AccDetailEntity {
        private long id;
        private long time;
        /**
         * Text here, while the stage times are floats; buildCompareList parses it.
         */
        private String score;
        private float score1;
        private float score2;
        private float score3;
        private String carName;
        private String nickName;
        private String pic_url;
        /**
         * May be null when the body has no list; buildCompareList copies the usable rows into a
         * new list and leaves this one untouched.
         */
        private List<CompareScore> compareList;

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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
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

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public List<CompareScore> getCompareList() {
            return compareList;
        }

        public void setCompareList(List<CompareScore> compareList) {
            this.compareList = compareList;
        }
    }

    /**
     * One bar of the comparison: a car and its time.
     */
    public static class CompareScore {
        private String carName;
        /**
         * Rows with 0 or less here are skipped in the comparison.
         */
        private float score;

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}

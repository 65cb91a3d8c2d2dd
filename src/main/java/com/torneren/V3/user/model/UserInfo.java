package com.torneren.V3.user.model;

import java.io.Serializable;

/**
 * A user's profile as /user/detail, /user/baseinfo and the relation lists return it. Relation is
 * how the current user stands to this one (1 followed, 3 followed both ways, else not followed;
 * negative for oneself). Passed between screens as a Serializable extra.
 */
public class UserInfo implements Serializable {
    private String uin;
    private String nick;
    private String head_photo;
    private String car_name;
    private long fans;
    private long follows;
    private long share_num;
    private long collect_num;
    private int relation;
    private AccScore mini_best_test;

    public String getUin() { return uin; }
    public void setUin(String uin) { this.uin = uin; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getHead_photo() { return head_photo; }
    public void setHead_photo(String head_photo) { this.head_photo = head_photo; }
    public String getCar_name() { return car_name; }
    public void setCar_name(String car_name) { this.car_name = car_name; }
    public long getFans() { return fans; }
    public void setFans(long fans) { this.fans = fans; }
    public long getFollows() { return follows; }
    public void setFollows(long follows) { this.follows = follows; }
    public long getShare_num() { return share_num; }
    public void setShare_num(long share_num) { this.share_num = share_num; }
    public long getCollect_num() { return collect_num; }
    public void setCollect_num(long collect_num) { this.collect_num = collect_num; }
    public int getRelation() { return relation; }
    public void setRelation(int relation) { this.relation = relation; }
    public AccScore getMini_best_test() { return mini_best_test; }
    public void setMini_best_test(AccScore mini_best_test) { this.mini_best_test = mini_best_test; }

    /**
     * The user's best 0-100 km/h record: its id and its time as text.
     */
    public static class AccScore implements Serializable {
        private long id;
        private String score;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
    }
}

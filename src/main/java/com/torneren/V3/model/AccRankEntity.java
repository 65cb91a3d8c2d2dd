/*
 * Holds one ranking row as a mutable bean and can turn it into a UserInfo for the ranked user; ids
 * are ints here while UserInfo takes the uin as text, so getUserInfo converts it.
 */
package com.torneren.V3.model;

import com.torneren.V3.user.model.UserInfo;

/**
 * One entry of the acceleration ranking. One row of DbContract.AccRankColumns.
 */
public class AccRankEntity {
    private int id;
    private int uin;
    private String nickName;
    private String headPhoto;
    private String carName;
    /**
     * The score is kept as text, so sorting or comparing rows by score numerically needs parsing
     * first.
     */
    private String score;
    private String rankTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUin() {
        return uin;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public void setRankTitle(String rankTitle) {
        this.rankTitle = rankTitle;
    }

    /**
     * The ranked user, built from this entry's fields, for opening the user's page.
     */
    public UserInfo getUserInfo() {
        // A new UserInfo is built on each call and only uin, nick, head photo and car name are
        // copied; id, score and rankTitle are not carried over. The uin is written in decimal, so
        // 1024 becomes "1024".
        UserInfo info = new UserInfo();
        info.setUin(String.valueOf(uin));
        info.setNick(nickName);
        info.setHead_photo(headPhoto);
        info.setCar_name(carName);
        return info;
    }
}

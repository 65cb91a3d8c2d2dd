/*
 * Carries a post author's uin, nickname and head photo URL, can pass through a Parcel, and
 * converts into the user module's UserInfo. Identity rests on uin alone, compared without regard
 * to letter case. hashCode folds case the same way, so users that equals matches hash alike.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.helper.StringUtils;

public class SocialUserData implements Parcelable {
    private String uin;//用户 uin
    private String nick;//用户昵称
    private String head_photo;//用户头像 URL

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(String head_photo) {
        this.head_photo = head_photo;
    }

    @Override
    public String toString() {
        return "MomShareUser{" +
                "uin='" + uin + '\'' +
                ", nick='" + nick + '\'' +
                ", head_photo='" + head_photo + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SocialUserData)) {
            return false;
        }
        SocialUserData item = (SocialUserData) obj;
        // An empty or null uin on either side never matches, so a user without a uin is unequal to
        // every user.
        if (StringUtils.isEmpty(this.uin) || StringUtils.isEmpty(item.uin)) {
            return false;
        }
        return this.uin.equalsIgnoreCase(item.uin);
    }

    @Override
    public int hashCode() {
        // A null uin hashes to 0, which fits equals never matching such a user.
        if (uin == null) {
            return 0;
        }
        // Case-folded per character, matching equalsIgnoreCase in equals.
        int h = 0;
        for (int i = 0; i < uin.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(uin.charAt(i)));
        }
        return h;
    }

    /**
     * Builds a new UserInfo holding the same uin, nick and head_photo values, for code that works
     * with the user module's model.
     */
    public UserInfo changeToUserInfo(){
        UserInfo info = new UserInfo();
        info.setUin(uin);
        info.setNick(nick);
        info.setHead_photo(head_photo);
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads uin, nick and head_photo in the order writeToParcel writes them, so the two must
     * change together.
     */
    public static final Creator<SocialUserData> CREATOR = new Creator<SocialUserData>() {
        @Override
        public SocialUserData createFromParcel(Parcel source) {
            SocialUserData bean = new SocialUserData();
            bean.uin = source.readString();
            bean.nick = source.readString();
            bean.head_photo = source.readString();
            return bean;
        }

        @Override
        public SocialUserData[] newArray(int size) {
            return new SocialUserData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uin);
        dest.writeString(this.nick);
        dest.writeString(this.head_photo);
    }
}

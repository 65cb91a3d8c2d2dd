/*
 * Holds one social post for display: text, media URLs, author, counters, and the viewer's like and
 * collect flags, plus helpers that change counters in place. Flags use 1 for set and 0 for unset,
 * and updateLiked moves like_count together with the liked flag. Identity rests on a positive id,
 * which equals and hashCode share. The object travels in a Parcel, written and read field by field
 * in one fixed order that both sides must follow.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.V3.util.helper.ListFactory;

import java.util.List;

public class Social implements Parcelable {
    private int id;
    private String title;
    private String content;
    private int category;
    private String video_url;
    private long video_duration;
    private String obd_url;
    /**
     * The lists start empty rather than null; the Parcel reader depends on this, because it fills
     * these existing instances.
     */
    private List<String> imgs_url = ListFactory.newArrayList();
    private String location;
    private int lookup_count;
    private int like_count;
    private int comment_count;
    private long create_time;
    private int is_delete;
    private SocialUserData user;
    private SocialCover cover;
    private List<String> preview = ListFactory.newArrayList();

    /**
     * 0:未赞
     * 1:已赞
     */
    private int liked;

    /**
     * 0:未收藏
     * 1:已收藏
     */
    private int is_collected;

    private int type;


    private String share_url;
    private List<Comment> new_comments = ListFactory.newArrayList();

    /**
     * Changes the stored count by one; e.g. 4 becomes 5 after addComment and returns to 4 after
     * deleteComment.
     */
    public void addComment() {
        this.comment_count++;
    }

    public void deleteComment() {
        this.comment_count--;
    }

    /**
     * Category 1 counts as a photo post; no other category value is given meaning here.
     */
    public boolean isPhoto() {
        return category == 1;
    }

    /**
     * Toggles the viewer's like and moves the count the same way: unliked with 10 likes becomes
     * liked with 11, and a second call returns to unliked with 10.
     */
    public void updateLiked() {
        if (!isMyLike()) {
            this.liked = 1;
            this.like_count++;
        } else {
            this.liked = 0;
            this.like_count--;
        }
    }

    public boolean isMyLike() {
        return this.liked == 1;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getObd_url() {
        return obd_url;
    }

    public void setObd_url(String obd_url) {
        this.obd_url = obd_url;
    }

    public List<String> getImgs_url() {
        return imgs_url;
    }

    public void setImgs_url(List<String> imgs_url) {
        this.imgs_url = imgs_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLookup_count() {
        return lookup_count;
    }

    public void setLookup_count(int lookup_count) {
        this.lookup_count = lookup_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public SocialUserData getUser() {
        return user;
    }

    public void setUser(SocialUserData user) {
        this.user = user;
    }

    public SocialCover getCover() {
        return cover;
    }

    public void setCover(SocialCover cover) {
        this.cover = cover;
    }

    public List<String> getPreview() {
        return preview;
    }

    public void setPreview(List<String> preview) {
        this.preview = preview;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public List<Comment> getNew_comments() {
        return new_comments;
    }

    public void setNew_comments(List<Comment> new_comments) {
        this.new_comments = new_comments;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }

    /**
     * 1 becomes 0, and any other value, including an unexpected one, becomes 1.
     */
    public void updateCollected() {
        if (is_collected == 1) {
            is_collected = 0;
        } else {
            is_collected = 1;
        }
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes most fields but leaves out is_delete, type, share_url, new_comments and
        // video_duration.
        return "MomentShare{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", category=" + category +
                ", video_url='" + video_url + '\'' +
                ", obd_url='" + obd_url + '\'' +
                ", imgs_url=" + imgs_url.toString() +
                ", location='" + location + '\'' +
                ", lookup_count=" + lookup_count +
                ", like_count=" + like_count +
                ", comment_count=" + comment_count +
                ", create_time=" + create_time +
                ", user=" + user +
                ", cover=" + cover +
                ", preview=" + preview.toString() +
                ", liked=" + liked +
                ", is_collected=" + is_collected +
                '}';
    }

    /**
     * Two posts are equal only when both ids are positive and match; an id of zero or less makes
     * the post unequal to any Social.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Social)) {
            return false;
        }
        Social item = (Social) obj;
        return this.id > 0 && item.id > 0 && this.id == item.id;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, so posts that equals matches share a hash.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must go in the
     * same place in both. is_delete and type are not carried and come back as 0.
     */
    public static final Creator<Social> CREATOR = new Creator<Social>() {
        @Override
        public Social createFromParcel(Parcel source) {
            Social bean = new Social();
            bean.id = source.readInt();
            bean.category = source.readInt();
            bean.lookup_count = source.readInt();
            bean.like_count = source.readInt();
            bean.comment_count = source.readInt();
            bean.liked = source.readInt();
            bean.create_time = source.readLong();
            bean.title = source.readString();
            bean.content = source.readString();
            bean.video_url = source.readString();
            bean.obd_url = source.readString();
            bean.location = source.readString();
            bean.share_url = source.readString();
            // These calls fill the lists created by the field initializers instead of assigning
            // new ones.
            source.readStringList(bean.imgs_url);
            source.readStringList(bean.preview);
            // Nested objects are read with their own class's loader so their CREATOR can be found.
            bean.user = source.readParcelable(SocialUserData.class.getClassLoader());
            bean.cover = source.readParcelable(SocialCover.class.getClassLoader());
            source.readTypedList(bean.new_comments, Comment.CREATOR);
            bean.is_collected = source.readInt();
            bean.video_duration = source.readLong();
            return bean;
        }

        @Override
        public Social[] newArray(int size) {
            return new Social[size];
        }
    };

    /**
     * The order here defines the Parcel layout: six ints, create_time, six strings, two string
     * lists, user, cover, the comments, then is_collected and video_duration last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.category);
        dest.writeInt(this.lookup_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.liked);
        dest.writeLong(this.create_time);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.video_url);
        dest.writeString(this.obd_url);
        dest.writeString(this.location);
        dest.writeString(this.share_url);
        dest.writeStringList(this.imgs_url);
        dest.writeStringList(this.preview);
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.cover, 0);
        dest.writeTypedList(new_comments);
        dest.writeInt(this.is_collected);
        dest.writeLong(this.video_duration);
    }
}

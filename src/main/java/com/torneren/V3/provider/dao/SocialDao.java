/*
 * Caches social posts in a provider table, tagging each row in social_type with one of the TYPE_
 * constants so that several feeds share one table. getByType reads a feed, and deleteByType clears
 * one. saveWithType rewrites a feed in one batch: it deletes the old rows of that type and inserts
 * the new list. Scalar fields map to their own columns. Image lists, the user, the cover, previews
 * and new comments are stored as JSON text through fastjson and parsed back on read.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.social.model.Comment;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialCover;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.util.helper.CursorReader;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class SocialDao extends BaseDao<Social> implements DbContract.SocialColumns {

    /**
     * Tag values written to social_type to keep the feeds apart. They only need to differ from
     * each other.
     */
    public static final int TYPE_CHOICE = 100;
    public static final int TYPE_NEWEST = 200;
    public static final int TYPE_MINE = 300;
    public static final int TYPE_ATTENTION = 400;


    public SocialDao(Context context) {
        super(context, SocialDao.class);
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected String getSortOrder() {
        return "_id ASC";
    }

    /**
     * Returns the rows of one feed in ascending _id order. An unused type gives an empty list.
     */
    public List<Social> getByType(int type) {
        SelectionBuilder builder = new SelectionBuilder("social_type", type);
        return query(builder.toString(), null);
    }

    /**
     * Stamps every post with type before the values are built, so the inserted rows land in the
     * same feed that the queued delete clears. The list must be non-null. An empty list writes
     * nothing and keeps the old rows.
     */
    public boolean saveWithType(List<Social> list, int type) {
        for (Social social : list) {
            social.setType(type);
        }
        SelectionBuilder builder = new SelectionBuilder("social_type", type);
        return updateAll(list, builder.toString(), null);
    }

    /**
     * Removes every row of the feed and drops the count that deleteRows returns.
     */
    public void deleteByType(int type) {
        final SelectionBuilder selection = new SelectionBuilder("social_type", type);
        deleteRows(selection.toString(), null);
    }


    @Override
    protected String buildKeySelection(Social item) {
        return socialSelection(item);
    }

    @Override
    protected void copyFields(Social from, Social to) {
        mergeSocials(from, to);
    }

    @Override
    protected ContentValues toContentValues(Social item) {
        return socialValues(item);
    }

    @Override
    protected Social fromCursor(Cursor cursor) {
        return readSocial(cursor);
    }


    /**
     * social_id holds the post's own id, separate from the table's _id row key. Each JSON column
     * is decoded into a list or object of the class named beside it.
     */
    protected Social readSocial(Cursor cursor) {
        Social item = new Social();
        item.setType(CursorReader.getInt(cursor, "social_type"));
        item.setId(CursorReader.getInt(cursor, "social_id"));
        item.setTitle(CursorReader.getString(cursor, "title"));
        item.setContent(CursorReader.getString(cursor, "content"));
        item.setCategory(CursorReader.getInt(cursor, "category"));
        item.setVideo_url(CursorReader.getString(cursor, "video_url"));
        item.setObd_url(CursorReader.getString(cursor, "obd_url"));
        item.setShare_url(CursorReader.getString(cursor, "share_url"));
        item.setLocation(CursorReader.getString(cursor, "location"));
        item.setLookup_count(CursorReader.getInt(cursor, "lookup_count"));
        item.setLike_count(CursorReader.getInt(cursor, "like_count"));
        item.setComment_count(CursorReader.getInt(cursor, "comment_count"));
        item.setLiked(CursorReader.getInt(cursor, "liked"));
        item.setCreate_time(CursorReader.getLong(cursor, "create_time"));
        item.setIs_collected(CursorReader.getInt(cursor, "is_collected"));
        item.setIs_delete(CursorReader.getInt(cursor, "is_delete"));
        item.setVideo_duration(CursorReader.getLong(cursor, "video_duration"));
        // imgs_url and social_preview hold JSON arrays of strings, and social_comment holds an
        // array of Comment objects.
        item.setImgs_url(JSON.parseArray(CursorReader.getString(cursor, "imgs_url"), String.class));
        item.setUser(JSON.parseObject(CursorReader.getString(cursor, "social_user"), SocialUserData.class));
        item.setCover(JSON.parseObject(CursorReader.getString(cursor, "social_cover"), SocialCover.class));
        item.setPreview(JSON.parseArray(CursorReader.getString(cursor, "social_preview"), String.class));
        item.setNew_comments(JSON.parseArray(CursorReader.getString(cursor, "social_comment"), Comment.class));
        return item;
    }


    /**
     * Keys must match readSocial so that a post round-trips. Nested objects and lists are turned
     * into JSON strings, since ContentValues holds only plain values.
     */
    protected ContentValues socialValues(Social obj) {
        ContentValues values = new ContentValues();
        values.put("social_type", obj.getType());
        values.put("social_id", obj.getId());
        values.put("title", obj.getTitle());
        values.put("content", obj.getContent());
        values.put("category", obj.getCategory());
        values.put("video_url", obj.getVideo_url());
        values.put("obd_url", obj.getObd_url());
        values.put("share_url", obj.getShare_url());
        values.put("location", obj.getLocation());
        values.put("lookup_count", obj.getLookup_count());
        values.put("like_count", obj.getLike_count());
        values.put("comment_count", obj.getComment_count());
        values.put("liked", obj.getLiked());
        values.put("create_time", obj.getCreate_time());
        values.put("is_collected", obj.getIs_collected());
        values.put("is_delete", obj.getIs_delete());
        values.put("video_duration", obj.getVideo_duration());
        values.put("imgs_url", JSON.toJSONString(obj.getImgs_url()));
        values.put("social_user", JSON.toJSONString(obj.getUser()));
        values.put("social_cover", JSON.toJSONString(obj.getCover()));
        values.put("social_preview", JSON.toJSONString(obj.getPreview()));
        values.put("social_comment", JSON.toJSONString(obj.getNew_comments()));
        return values;
    }

    /**
     * Returns null, so findExisting and replaceAll query this table without a key filter.
     */
    protected String socialSelection(Social o) {
        return null;
    }


    /**
     * Leaves to unchanged.
     */
    protected void mergeSocials(Social from, Social to) {

    }
}

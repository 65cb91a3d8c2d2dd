/*
 * Defines, for each table the provider serves, its SQL table and column names, a default sort
 * order, a content URI, the two MIME types, and a projection of _ID plus every column. The nested
 * interfaces hold only constants. TornerenContentProvider registers each table from TABLE_NAME and
 * the two MIME types, while CONTENT_URI, PROJECTION and DEFAULT_SORT_ORDER are there for resolver
 * calls.
 */
package com.torneren.V3.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.torneren.V3.util.helper.Preconditions;

public class DbContract {
    public static final String TAG = "DbContract";
    private DbContract() {
        // The constructor is private and passes false to checkState, so the class is used only
        // through its static members.
        Preconditions.checkState(false);
    }

    /* MIME type*/
    private static final String DIR_MIME_PREFIX = "vnd.torneren.cursor.dir/";
    /**
     * A MIME type is a prefix plus the table name, e.g. "vnd.torneren.cursor.item/devices" for one
     * row. getType returns these for item and directory URIs.
     */
    private static final String ITEM_MIME_PREFIX = "vnd.torneren.cursor.item/";

    /**
     * 获得数据库地址
     * */
    private static Uri buildContentUri(String table) {
        return Uri.parse("content://" + TornerenContentProvider.authority + "/" + table);
    }

    /**
     * 获取 目录 MIME type
     * */
    private static String dirMimeType(String contentTable) {
        // Gives, for example, "vnd.torneren.cursor.dir/banner" for a whole-table URI.
        return DIR_MIME_PREFIX + contentTable;
    }

    /**
     * 获取 表项 MIME type
     * */
    private static String itemMimeType(String contentTable) {
        return ITEM_MIME_PREFIX + contentTable;
    }

    /* Manufacturer verion*/
    public interface ManufacturerVersionColumns extends BaseColumns {
        // 表格
        String TABLE_NAME = "manufacturer_verion";
        // 生产厂商
        String COLUMN_MANUFACTURER = "manufacturer";
        // 产品型号
        String COLUMN_PRODUCT_MODEL = "product_model";
        // 产品版本
        String COLUMN_PRODUCT_VERSION = "product_version";
        // 版本编译时间
        String COLUMN_VERSION_BUILD_TIME = "version_build_time";
        // 版本信息
        String COLUMN_UPDATE_INFO = "update_info";
        // GPS 版本信息
        String COLUMN_GPS_VERSION = "gps_version";
        // OBD 版本信息
        String COLUMN_OBD_VERSION = "obd_version";
        // VSN
        String COLUMN_VSN = "vsn";
        // 最后同步时间
        String COLUMN_LAST_SYNC_TIME = "last_sync_time";
        // 最后同步标记
        String COLUMN_LAST_SYNC_TAG = "last_sync_tag";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_MANUFACTURER, COLUMN_PRODUCT_MODEL,
                COLUMN_PRODUCT_VERSION, COLUMN_VERSION_BUILD_TIME, COLUMN_UPDATE_INFO, COLUMN_GPS_VERSION,
                COLUMN_OBD_VERSION, COLUMN_VSN, COLUMN_LAST_SYNC_TIME, COLUMN_LAST_SYNC_TAG
        };
    }

    /* Obd Result */
    public interface ObdResultColumns extends BaseColumns {
        /**
         * In every interface, TABLE_NAME is both the URI path segment and the table the provider
         * queries. It must name a table that torneren_sql.txt creates.
         */
        String TABLE_NAME = "obd_result";
        // obd result 当前查询码
        String COLUMN_CODE = "code";
        // obd result 当前查询码意义
        String COLUMN_MEAN = "mean";
        // obd result 当前查询值
        String COLUMN_VALUE = "value";
        // 子系统名称
        String COLUMN_SUB_SYSTEM = "subSystem";
        // 正常范围区间
        String COLUMN_NORMAL_RANGE = "normal_range";
        // 错误
        String COLUMN_ERROR = "error";
        // 背景 ID
        String COLUMN_BG_ID = "bg_id";
        // 是否支持
        String COLUMN_SUPPORT = "support";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_CODE, COLUMN_MEAN, COLUMN_VALUE,
                COLUMN_SUB_SYSTEM, COLUMN_NORMAL_RANGE, COLUMN_ERROR,
                COLUMN_BG_ID, COLUMN_SUPPORT
        };
    }

    /* Obd info abstract */
    public interface ObdInfoAbstractColumns extends BaseColumns {
        /**
         * Like the other interfaces, this one extends BaseColumns, so _ID is the key that item
         * URIs and update or delete by id match on.
         */
        String TABLE_NAME = "obd_info_abstract";
        /**
         * A separate "id" column beside _id; the provider never reads it and filters item URIs by
         * _id alone.
         */
        String COLUMN_ID = "id";
        String COLUMN_NAME = "name";
        String COLUMN_CONTENT = "content";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_ID, COLUMN_NAME, COLUMN_CONTENT
        };
    }

    /* Device Packet*/
    public interface DevicePacketColumns extends BaseColumns {
        /**
         * The only interface here whose default sort is not by _ID: DEFAULT_SORT_ORDER is time
         * ascending.
         */
        String TABLE_NAME = "device_packet";
        // 包的路径
        String COLUMN_PATH = "path";
        // 包的大小
        String COLUMN_SIZE = "size";
        // 时间
        String COLUMN_TIME = "time";
        // 包的本地路径
        String COLUMN_LOCAL_PATH = "local_path";
        // 相应的 SN
        String COLUMN_SN = "sn";
        // 相应的 MD5
        String COLUMN_MD5 = "md5";
        // 默认排序
        String DEFAULT_SORT_ORDER = COLUMN_TIME + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_PATH, COLUMN_SIZE,
                COLUMN_TIME, COLUMN_LOCAL_PATH, COLUMN_SN,
                COLUMN_MD5
        };
    }

    /* Devices */
    public interface DevicesColumns extends BaseColumns {
        /**
         * PROJECTION lists _ID and then these ten columns in declaration order. When PROJECTION is
         * passed to a query, that is also the column order of the cursor, so index-based reads
         * depend on it.
         */
        String TABLE_NAME = "devices";
        // 设备 ID
        String COLUMN_DEVICE_ID = "device_id";
        // SN
        String COLUMN_SN = "sn";
        // VSN
        String COLUMN_VSN = "vsn";
        // CPU
        String COLUMN_CPU = "cpu";
        // SSID
        String COLUMN_SSID = "ssid";
        // 主设备
        String COLUMN_HOST_DEVICE = "host_device";
        // 授权信息
        String COLUMN_AUTH = "auth";
        // 标记
        String COLUMN_MARK = "mark";
        // OwnerUin
        String COLUMN_OWNER_UIN = "owner_uin";
        // 拥有者昵称
        String COLUMN_OWNER_NICK = "owner_nick";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_DEVICE_ID, COLUMN_SN,
                COLUMN_VSN, COLUMN_CPU, COLUMN_SSID,
                COLUMN_HOST_DEVICE, COLUMN_AUTH, COLUMN_MARK,
                COLUMN_OWNER_UIN, COLUMN_OWNER_NICK
        };
    }

    /* Social */
    public interface SocialColumns extends BaseColumns {
        /**
         * PROJECTION has 23 entries: _ID plus all 22 columns below. A column added here must also
         * be added to PROJECTION to be fetched, and to the table the script creates, or SQLite
         * rejects queries that name it.
         */
        String TABLE_NAME = "social";
        /**
         * social_type and social_id are ordinary columns; the provider's id-based lookups use
         * neither and filter by _id.
         */
        String COLUMN_SOCIAL_TYPE = "social_type";
        String COLUMN_SOCIAL_ID = "social_id";
        String COLUMN_TITLE = "title";
        String COLUMN_CONTENT = "content";
        String COLUMN_CATEGORY = "category";
        String COLUMN_VIDEO_URL = "video_url";
        String COLUMN_OBD_URL = "obd_url";
        String COLUMN_SHARE_URL = "share_url";
        String COLUMN_IMGS_URL = "imgs_url";
        String COLUMN_LOCATION = "location";
        String COLUMN_LOOKUP_COUNT = "lookup_count";
        String COLUMN_LIKE_COUNT = "like_count";
        String COLUMN_COMMENT_COUNT = "comment_count";
        String COLUMN_LIKED = "liked";
        String COLUMN_CREATE_TIME = "create_time";
        String COLUMN_IS_COLLECTED = "is_collected";
        String COLUMN_IS_DELETE = "is_delete";
        String COLUMN_VIDEO_DURATION = "video_duration";
        String COLUMN_SOCIAL_USER = "social_user";
        String COLUMN_SOCIAL_COVER = "social_cover";
        String COLUMN_SOCIAL_PREVIEW = "social_preview";
        String COLUMN_SOCIAL_COMMENT = "social_comment";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_SOCIAL_TYPE, COLUMN_SOCIAL_ID,
                COLUMN_TITLE, COLUMN_CONTENT, COLUMN_CATEGORY,
                COLUMN_VIDEO_URL, COLUMN_OBD_URL, COLUMN_SHARE_URL,
                COLUMN_IMGS_URL, COLUMN_LOCATION, COLUMN_LOOKUP_COUNT,
                COLUMN_LIKE_COUNT, COLUMN_COMMENT_COUNT, COLUMN_LIKED,
                COLUMN_CREATE_TIME, COLUMN_IS_COLLECTED, COLUMN_IS_DELETE,
                COLUMN_VIDEO_DURATION, COLUMN_SOCIAL_USER, COLUMN_SOCIAL_COVER,
                COLUMN_SOCIAL_PREVIEW, COLUMN_SOCIAL_COMMENT
        };
    }
    /**
     * DEFAULT_SORT_ORDER is by _ID, not by score, so ordering by score needs a caller-supplied
     * sortOrder such as COLUMN_SCORE + " DESC".
     */
    public interface AccRankColumns extends BaseColumns {
        String TABLE_NAME = "acc_rank";
        String COLUMN_ID = "id";
        String COLUMN_UIN = "uin";
        String COLUMN_NICK_NAME = "nick_name";
        String COLUMN_HEAD_PHOTO = "head_photo";
        String COLUMN_CAR_NAME = "car_name";
        String COLUMN_SCORE = "score";
        String COLUMN_RANK_TITLE = "rank_title";
        // 默认排序
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        // 表地址
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        // 目录类型
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        // 表项类型
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        // 表根
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_ID, COLUMN_UIN,
                COLUMN_NICK_NAME, COLUMN_HEAD_PHOTO, COLUMN_CAR_NAME,
                COLUMN_SCORE, COLUMN_RANK_TITLE
        };
    }

    /**
     * One acceleration test record. As elsewhere, COLUMN_ID ("id") is separate from _id.
     */
    public interface AccRecorderColumns extends BaseColumns {
        /**
         * score_1 to score_3 and score are four independent columns; nothing here derives one from
         * the others.
         */
        String TABLE_NAME = "acc_recorder";
        String COLUMN_ID = "id";
        String COLUMN_TIME = "time";
        String COLUMN_SCORE_1 = "score_1";
        String COLUMN_SCORE_2 = "score_2";
        String COLUMN_SCORE_3 = "score_3";
        String COLUMN_SCORE = "score";
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        /**
         * Seven entries: _ID, id, time, the three numbered scores and score.
         */
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_ID, COLUMN_TIME, COLUMN_SCORE_1,
                COLUMN_SCORE_2, COLUMN_SCORE_3, COLUMN_SCORE
        };
    }

    /* Banner */
    public interface BannerColumns extends BaseColumns {
        /**
         * Each TABLE_NAME must also be registered in the provider's registerTables. Otherwise
         * CONTENT_URI matches no table, and query, insert, update and delete fail their
         * checkState.
         */
        String TABLE_NAME = "banner";
        String COLUMN_ID = "id";
        String COLUMN_TITLE = "title";
        String COLUMN_IMAGE = "image";
        /**
         * A column of each row, unrelated to CONTENT_URI, which addresses the table itself.
         */
        String COLUMN_URL = "url";
        String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        String CONTENT_TYPE_DIR = dirMimeType(TABLE_NAME);
        String CONTENT_TYPE_ITEM = itemMimeType(TABLE_NAME);
        /**
         * Five entries: _ID followed by the four columns above.
         */
        String[] PROJECTION = {
                BaseColumns._ID, COLUMN_ID, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_URL
        };
    }
}

/*
 * Serves every table listed in DbContract through one ContentProvider. onCreate registers each
 * table as a TableInfo with two codes in a static UriMatcher: one for the table URI and one for
 * table/id. query, insert, update and delete resolve the URI to its TableInfo and reject an
 * unknown URI through checkState; getType returns null for one. For item URIs, query, update and
 * delete are limited to that _id. All work goes through one lazily opened writable database, and
 * applyBatch wraps its operations in a single transaction.
 */
package com.torneren.V3.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.torneren.V3.BuildConfig;
import com.torneren.V3.util.helper.MapFactory;
import com.torneren.V3.util.helper.Preconditions;
import com.torneren.V3.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TornerenContentProvider extends ContentProvider {
    public static final String TAG = "TornerenContentProvider";
    /**
     * Starts as the build's authority, so DbContract's URIs are right even when a DAO is used
     * before the provider is created, as in a test host that creates providers on first use.
     */
    public static String authority = BuildConfig.APPLICATION_ID + ".provider";
    /**
     * Taken in onCreate from the shared singleton, so provider instances share one helper.
     */
    private TornerenDatabaseHelper databaseHelper;
    /** Data Base */
    private volatile SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // Must be set before registerTables, because each TableInfo adds its URIs to the matcher
        // under the current authority.
        authority = getContext().getPackageName() + ".provider";
        registerTables();
        databaseHelper = TornerenDatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * 获得数据库连接
     * */
    private synchronized SQLiteDatabase getDatabase() {
        // Synchronized so concurrent first calls open the database only once.
        if (database == null) database = databaseHelper.getWritableDatabase();
        return database;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = getDatabase();
        // super.applyBatch runs each operation through this provider's insert, update or delete on
        // this same connection, so all of them join this transaction. An exception from any of
        // them skips setTransactionSuccessful and rolls them all back.
        db.beginTransaction();
        try {
            final ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the dir or item MIME type from DbContract, depending on which of the table's two
        // codes matched, and null for a URI that no table registered.
        final TableInfo info = TableInfo.forUri(uri);
        if (info != null) return info.getMimeType();
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final TableInfo info = TableInfo.forUri(uri);
        Preconditions.checkState(info != null);
        return insertRow(uri, info.tableName, values);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final TableInfo info = TableInfo.forUri(uri);
        Preconditions.checkState(info != null);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(info.tableName);
        if (TableInfo.uriMatcher.match(uri) == info.itemCode)
            qb.appendWhere(BaseColumns._ID + '=' + ContentUris.parseId(uri));
        final SQLiteDatabase db = getDatabase();
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final TableInfo info = TableInfo.forUri(uri);
        Preconditions.checkState(info != null);
        // Same item check as query. For a table URI the caller's selection is used unchanged, so a
        // null selection updates every row.
        if (TableInfo.uriMatcher.match(uri) == info.itemCode)
            selection = buildSelection(uri, selection);
        return updateRows(uri, info.tableName, values, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final TableInfo info = TableInfo.forUri(uri);
        Preconditions.checkState(info != null);
        // As in update, a table URI with a null selection deletes every row of the table.
        if (TableInfo.uriMatcher.match(uri) == info.itemCode)
            selection = buildSelection(uri, selection);
        return deleteRows(uri, info.tableName, selection, selectionArgs);
    }

    private Uri insertRow(Uri uri, String tableName, ContentValues values) {
        Preconditions.checkNotNull(uri);
        final SQLiteDatabase db = getDatabase();
        // db.insert returns -1 on failure instead of throwing, and that -1 is still appended to
        // the returned URI and notified.
        final long rowId = db.insert(tableName, null, values);
        Uri retUri = ContentUris.withAppendedId(uri, rowId);
        if (retUri != null) notifyUriChange(retUri);
        return retUri;
    }

    private int updateRows(Uri uri, String table, ContentValues values, String whereClause, String[] whereArgs) {
        final SQLiteDatabase db = getDatabase();
        final int count = db.update(table, values, whereClause, whereArgs);
        // Observers of the request URI are notified only when at least one row changed.
        if (count > 0) notifyUriChange(uri);
        return count;
    }

    private int deleteRows(Uri uri, String table, String whereClause, String[] whereArgs) {
        final SQLiteDatabase db = getDatabase();
        final int count = db.delete(table, whereClause, whereArgs);
        if (count > 0) notifyUriChange(uri);
        return count;
    }

    private void notifyUriChange(Uri uri) {
        Context context = getContext();
        // getContext is null until the provider is attached; in that case no notification is sent.
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }

    private String buildSelection(Uri uri, String selection) {
        // _ID is a String, so + '=' appends the character: id 7 gives "_id=7". A non-empty caller
        // selection is combined with that clause through SelectionBuilder.
        long id = ContentUris.parseId(uri);
        if (StringUtils.isEmpty(selection))
            return BaseColumns._ID + '=' + id;
        SelectionBuilder sBuilder = new SelectionBuilder(selection);
        sBuilder.where(BaseColumns._ID + '=' + id);
        return sBuilder.toString();
    }


    /**
     * TornerenContentProvider 管理的表信息
     * */
    private static class TableInfo {
        /**
         * Values for matchType, recording which of a table's two URI forms the last forUri call
         * matched.
         */
        private static final int TYPE_NONE = 0;
        private static final int TYPE_DIR = 1;
        private static final int TYPE_ITEM = 2;
        /** IdCode -->  TableInfo */
        private static final HashMap<Integer, TableInfo> TABLE_REGISTRY = MapFactory.newHashMap();
        /** IdCode 基数*/
        private static final AtomicInteger codeCounter = new AtomicInteger(1);
        /**
         * With NO_MATCH, an unregistered URI matches -1, for which TABLE_REGISTRY has no entry, so
         * forUri returns null.
         */
        private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 表名
        private final String tableName;
        // Table Dir Type
        private final String dirMimeType;
        // Table Item Type
        private final String itemMimeType;
        // Table Dir Code
        private final int dirCode;
        // Table Item Code
        private final int itemCode;
        // Match Type
        private int matchType = TYPE_NONE;

        /**
         * Registering from the constructor means creating a TableInfo is enough to make its URIs
         * resolvable; registerTables keeps no references.
         */
        private TableInfo(String name, String dirType, String itemType) {
            this.tableName = name;
            this.dirMimeType = dirType;
            this.dirCode = codeCounter.getAndIncrement();
            this.itemMimeType = itemType;
            this.itemCode = codeCounter.getAndIncrement();
            register(this);
        }

        /**
         * 返回 type
         *
         * @return dir 返回目录类型
         * @return item 返回表项类型
         * @return none
         * */
        public String getMimeType() {
            switch (matchType) {
                case TYPE_DIR: return dirMimeType;
                case TYPE_ITEM: return itemMimeType;
                default: return null;
            }
        }

        /**
         * As a side effect, sets matchType on the shared instance, which getType then reads
         * through getMimeType. The code is compared with both codes because one TableInfo serves
         * both URI forms.
         */
        private static TableInfo forUri(Uri uri) {
            // 找出 Uri 对于的ID主键所在表 Code
            final int Code = uriMatcher.match(uri);
            // 根据 ID查找对于的 TableInfo
            final TableInfo tableInfo = TABLE_REGISTRY.get(Code);
            if (tableInfo != null) {
                if (Code == tableInfo.dirCode) tableInfo.matchType = TYPE_DIR;
                else if (Code == tableInfo.itemCode) tableInfo.matchType = TYPE_ITEM;
                else tableInfo.matchType = TYPE_NONE;
            }
            return tableInfo;
        }

        /**
         * 注册表信息
         * 1.注册表中添加【维度code : 表位置信息】
         * 2.向 UriMatcher 中添加 Uri
         * */
        private static void register(TableInfo info) {
            TABLE_REGISTRY.put(info.dirCode, info);
            TABLE_REGISTRY.put(info.itemCode, info);
            addUris(uriMatcher, authority, info.tableName, info.dirCode, info.itemCode);
        }

        /**
         * 向 Uri匹配器 中添加Uri
         * 1.添加 Uri : content://authority/tableName
         * 2.添加 Uri : content://authority/tableName/id
         * */
        private static void addUris(UriMatcher matcher, String authority, String tableName,
                                    int dirCode, int itemCode) {
            matcher.addURI(authority, tableName, dirCode);
            matcher.addURI(authority, tableName + "/#", itemCode);
        }
    }

    /*
    * Table
    * 表格地址注册
    * */
    private void registerTables() {
        // Each new TableInfo registers itself. A table left out here is unknown to the provider,
        // even though DbContract builds a URI for it.
        new TableInfo(
                DbContract.ManufacturerVersionColumns.TABLE_NAME,
                DbContract.ManufacturerVersionColumns.CONTENT_TYPE_DIR,
                DbContract.ManufacturerVersionColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.ObdResultColumns.TABLE_NAME,
                DbContract.ObdResultColumns.CONTENT_TYPE_DIR,
                DbContract.ObdResultColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.ObdInfoAbstractColumns.TABLE_NAME,
                DbContract.ObdInfoAbstractColumns.CONTENT_TYPE_DIR,
                DbContract.ObdInfoAbstractColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.DevicePacketColumns.TABLE_NAME,
                DbContract.DevicePacketColumns.CONTENT_TYPE_DIR,
                DbContract.DevicePacketColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.DevicesColumns.TABLE_NAME,
                DbContract.DevicesColumns.CONTENT_TYPE_DIR,
                DbContract.DevicesColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.SocialColumns.TABLE_NAME,
                DbContract.SocialColumns.CONTENT_TYPE_DIR,
                DbContract.SocialColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.AccRankColumns.TABLE_NAME,
                DbContract.AccRankColumns.CONTENT_TYPE_DIR,
                DbContract.AccRankColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.AccRecorderColumns.TABLE_NAME,
                DbContract.AccRecorderColumns.CONTENT_TYPE_DIR,
                DbContract.AccRecorderColumns.CONTENT_TYPE_ITEM
        );
        new TableInfo(
                DbContract.BannerColumns.TABLE_NAME,
                DbContract.BannerColumns.CONTENT_TYPE_DIR,
                DbContract.BannerColumns.CONTENT_TYPE_ITEM
        );
    }
}

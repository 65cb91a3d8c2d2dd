/*
 * Supplies the app's single script-based database helper. The database file is named after the
 * product package plus ".db", its version is 10, and it is built from "/assets/torneren_sql.txt".
 * The migration hooks only call the empty base hooks.
 */
package com.torneren.V3.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torneren.V3.ProductConfig;

/**
 * 管理创建数据库的工具类
 *
 * */
public class TornerenDatabaseHelper extends ScriptDatabaseHelper {
    private static TornerenDatabaseHelper instance = null;
    // 数据库版本号
    public static final int DATABASE_VERSION = 10;

    /**
     * Synchronized so concurrent first calls create only one helper; later calls ignore their
     * context.
     */
    public synchronized static TornerenDatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new TornerenDatabaseHelper(context);
        return instance;
    }

    private TornerenDatabaseHelper(Context context) {
        super(context, ProductConfig.getProductPackage(context)+ ".db"
                , DATABASE_VERSION, "/assets/torneren_sql.txt");
    }

    @Override
    protected void onBeforeMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onBeforeMigrate(db, oldVersion, newVersion);
    }

    @Override
    protected void onAfterMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onAfterMigrate(db, oldVersion, newVersion);
    }
}

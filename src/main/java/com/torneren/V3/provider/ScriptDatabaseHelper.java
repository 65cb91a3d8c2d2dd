/*
 * Creates and migrates a SQLite database by running one SQL script read from the classpath.
 * onCreate, onUpgrade and onDowngrade all take the same path: the before hook, the whole script,
 * then the after hook. The script must therefore run correctly both on an empty database and on
 * one built by any earlier version.
 */
package com.torneren.V3.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.Preconditions;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 通过 SQL 脚本文件创建和迁移数据库
 */

public class ScriptDatabaseHelper
    extends SQLiteOpenHelper {
    private final int version;
    private final String scriptAssetPath;

    public ScriptDatabaseHelper(Context context, String name , int version
            , String scriptAssetPath) {
        super(context, name, null, version);
        // An empty script path is rejected at construction, before any database is opened.
        Preconditions.checkArgument(!StringUtils.isEmpty(scriptAssetPath));
        this.scriptAssetPath = scriptAssetPath;
        this.version = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For a new database both version arguments are the target version, so a hook sees
        // oldVersion equal to newVersion on creation.
        runMigrations(db, version, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runMigrations(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runMigrations(db, oldVersion, newVersion);
    }

    private void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        onBeforeMigrate(db, oldVersion, newVersion);
        executeScript(db, scriptAssetPath);
        onAfterMigrate(db, oldVersion, newVersion);
    }

    protected void onBeforeMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    protected void onAfterMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 执行数据库文件中的脚本文件
     */
    public static void executeScript(SQLiteDatabase db, String assetPath) {
        final List<String> statements;
        try {
            statements = readStatements(assetPath);
        } catch (IOException exception) {
            throw new SQLiteException();
        }

        // A read failure, or a script with no statements, raises SQLiteException with no message.
        if (CommonUtil.isListEmpty(statements)) {
            throw new SQLiteException();
        }
        // All statements run in one transaction. If any execSQL throws, endTransaction runs
        // without the success mark and every statement of this run is rolled back.
        db.beginTransaction();
        try {
            for (final String statement : statements) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> readStatements(final String assetPath) throws IOException {
        // Absolute classpath path, e.g. "/assets/torneren_sql.txt".
        final InputStream inputStream = ScriptDatabaseHelper.class.getResourceAsStream(assetPath);
        Preconditions.checkNotNull(inputStream);
        try {
            final List<String> statements = ListFactory.newArrayList();
            final String scriptText = FileUtils.readStreamToString(inputStream);
            // Splits on every ';', so a semicolon inside a string literal or trigger body would
            // cut a statement in two. Each piece is trimmed, blanks are dropped and ';' is put
            // back: "CREATE TABLE a(x);\n\n" yields the single statement "CREATE TABLE a(x);".
            final String[] parts = scriptText.split(";");
            for (String part : parts) {
                if (part != null) {
                    part = part.trim();
                }
                if (!StringUtils.isEmpty(part)) {
                    statements.add(part + ";");
                }
            }
            return statements;
        } finally {
            StreamUtils.close(inputStream, true);
        }
    }
}

package com.app.ethos.stories.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * One database helper for the whole app. The database stays open once opened: activities and the
 * background tasks share it, so closeResource only closes statements and cursors.
 */
public class DatabaseUtil {

    private static SQLiteOpenHelper helper;
    private static Context appContext;

    /**
     * Keeps the helper of the first call; the application context keys it, so a new application
     * (a new process) gets its own.
     */
    public static synchronized void init(Context context, String name, int version, final DatabaseConfig config) {
        // The application context keeps the helper from holding an activity.
        Context app = context.getApplicationContext();
        // Compared by identity: the same application object reuses the helper.
        if (helper != null && app == appContext) {
            return;
        }
        if (helper != null) {
            // Closing the old helper also closes the database it handed out.
            helper.close();
        }
        appContext = app;
        helper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // UNIQUE on configName keeps one row per name, so a second seed adds none.
                db.execSQL("CREATE TABLE tb_configuration (configName TEXT UNIQUE, configValue TEXT)");
                // sl is the row id, so "sl>?*1" compares numbers and a repeated record is refused
                db.execSQL("CREATE TABLE tb_Video_Table (sl INTEGER PRIMARY KEY, episode TEXT, title TEXT, duration TEXT,"
                        + " imagePath TEXT, videoPath TEXT, imageByte TEXT, videoSeen INTEGER, status INTEGER, favourite INTEGER,"
                        + " downloadStatus INTEGER, imagestorepath TEXT, adddate TEXT, imagelink TEXT, videolink TEXT)");
                db.execSQL("CREATE TABLE tb_video_dowload (video_id TEXT, status TEXT, path TEXT, down_time TEXT,"
                        + " progress_value INTEGER, pause_statys TEXT)");
                // SQLiteOpenHelper runs onCreate in a transaction. Rethrowing rolls the tables
                // back, so the next open tries again.
                try {
                    if (config != null) {
                        config.onCreate(db);
                    }
                } catch (Exception e) {
                    throw new SQLiteException("database setup failed: " + e.getMessage());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Versions are not passed on, so config must work out any upgrade from db alone.
                try {
                    if (config != null) {
                        config.onUpgrade(db);
                    }
                } catch (Exception e) {
                    throw new SQLiteException("database upgrade failed: " + e.getMessage());
                }
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabaseInstance() throws DbException {
        // init must run first.
        if (helper == null) {
            throw new DbException("DatabaseUtil.init was not called");
        }
        // While the helper is open this returns the same database each call.
        return helper.getWritableDatabase();
    }

    public static void closeResource(SQLiteDatabase db, SQLiteStatement statement, Cursor cursor) {
        if (statement != null) {
            statement.close();
        }
        // The isClosed check skips a cursor its caller already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}

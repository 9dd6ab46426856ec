/*
 * Opens a per-user SQLite file, creates its tables the first time, and hands out one DaoSession
 * over it. getInstance is the only way in: it keeps one cached helper and rebuilds it when the
 * signed-in id has changed or the database was closed, so callers should fetch the session again
 * after a user switch.
 */
package com.ts.hongmenyan.user.im.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ts.hongmenyan.user.im.dao.DaoSession;
import com.ts.hongmenyan.user.util.AppConfig;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Holds the signed-in user's IM database ("im_" + user id) and its greenDAO session. A helper
 * stays valid while its database is open and the same user is signed in; getInstance replaces an
 * invalid one.
 */
public class DaoHelper {
    /**
     * Guarded by the lock on getInstance; isValid decides whether it can be reused.
     */
    private static DaoHelper instance;

    private final String userId;
    private final SQLiteDatabase database;
    private final DaoSession daoSession;

    private DaoHelper(Context context, String userId) {
        this.userId = userId;
        // The file name carries the user id, e.g. user "u7" gets "im_u7.db", so each account keeps
        // its own tables. The open helper holds the application context, not the caller's.
        database = new SQLiteOpenHelper(context.getApplicationContext(), "im_" + userId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DaoSession.createAllTables(new StandardDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        daoSession = new DaoSession(new StandardDatabase(database));
    }

    public static synchronized DaoHelper getInstance(Context context) {
        if (instance == null || !instance.isValid()) {
            if (instance != null) {
                // The old user's connection is closed before the new helper is built, so only one
                // helper's database is left open here.
                instance.database.close();
            }
            instance = new DaoHelper(context, AppConfig.currentUserId);
        }
        return instance;
    }

    public boolean isValid() {
        // TextUtils.equals treats two nulls as equal.
        return database.isOpen() && TextUtils.equals(userId, AppConfig.currentUserId);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}

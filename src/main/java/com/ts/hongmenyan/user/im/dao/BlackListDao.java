/*
 * Stores black-listed user ids in their own table, with the id string serving as both the entity
 * and its key.
 */
package com.ts.hongmenyan.user.im.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The local black list: each entry is a blocked user's id. */
public class BlackListDao extends StringKeyDao<String> {
    public static final String TABLENAME = "BLACK_LIST";

    public static class Properties {
        public static final Property userId = new Property(0, String.class, "userId", true, "USER_ID");
    }

    public BlackListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        createTable(db, TABLENAME, "\"USER_ID\" TEXT PRIMARY KEY NOT NULL");
    }

    @Override
    protected String readEntity(Cursor cursor, int offset) {
        // The single TEXT column is the whole entity; a NULL reads as null.
        return text(cursor, offset);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, String entity) {
        // Binds the id to USER_ID, parameter 1 of the statement.
        bindAll(stmt, entity);
    }

    @Override
    protected String getKey(String entity) {
        // A null id has no key, so hasKey reports it as not stored.
        return entity;
    }
}

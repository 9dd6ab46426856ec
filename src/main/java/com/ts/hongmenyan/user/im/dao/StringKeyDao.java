/*
 * Base class of the IM DAOs. It supplies table creation, null-aware cursor readers and a binder
 * that the subclasses call, and fills in the greenDAO hooks that are the same for all of them.
 * Each subclass only gives its columns, readEntity(Cursor, int), bindValues(DatabaseStatement, T)
 * and getKey.
 */
package com.ts.hongmenyan.user.im.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * What the IM DAOs share: the key is the TEXT column 0, and values are bound in the order of the
 * DAO's Properties (text, a Uri as text, booleans and longs as INTEGER, null left unbound).
 */
abstract class StringKeyDao<T> extends AbstractDao<T, String> {

    StringKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, String table, String columns) {
        // IF NOT EXISTS lets createAllTables run against an existing file without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns + ");");
    }

    static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    static Uri uri(Cursor cursor, int index) {
        String text = text(cursor, index);
        return text == null ? null : Uri.parse(text);
    }

    static Boolean bool(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index) != 0;
    }

    static void bindAll(DatabaseStatement stmt, Object... values) {
        // Clearing first matters because greenDAO reuses statements. A null value skips its bind,
        // and without the clear the parameter would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            // Example: bindAll(stmt, "g1", null, true, 5L) binds "g1" to 1, leaves 2 NULL, binds 1
            // to 3 and 5 to 4. Boolean is checked before Long, and everything else, such as a Uri,
            // goes through toString.
            if (value instanceof Boolean) {
                stmt.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Long) {
                stmt.bindLong(i + 1, (Long) value);
            } else if (value != null) {
                stmt.bindString(i + 1, value.toString());
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return text(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        // Reading into an existing entity is not supported; any greenDAO path that needs it
        // throws.
        throw new UnsupportedOperationException("refresh() is not used");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // The raw SQLiteStatement is wrapped so both bind paths end in the subclass's single
        // bindValues.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        // Keys are never generated: the row id is ignored and the entity's own text key is kept.
        return getKey(entity);
    }

    @Override
    protected boolean hasKey(T entity) {
        // A null key means the entity has none, so greenDAO treats it as not yet stored.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

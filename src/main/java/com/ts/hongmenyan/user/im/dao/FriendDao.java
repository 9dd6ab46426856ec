/*
 * Maps FriendInfo to the FRIEND table for greenDAO. The columns in createTable, the ordinals in
 * Properties, the cursor offsets in readEntity and the argument order in bindValues all follow the
 * same seven fields, so a new column means changing all four together. The message and letters are
 * not stored, so a loaded friend has them null, and PinyinComparator files it under "#" until
 * letters are set again.
 */
package com.ts.hongmenyan.user.im.dao;

import android.database.Cursor;

import com.ts.hongmenyan.user.im.model.FriendInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The local friend table, keyed by the contacts row id. */
public class FriendDao extends StringKeyDao<FriendInfo> {
    public static final String TABLENAME = "FRIEND";

    public static class Properties {
        public static final Property contactsId = new Property(0, String.class, "contactsId", true, "CONTACTS_ID");
        public static final Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public static final Property name = new Property(2, String.class, "name", false, "NAME");
        public static final Property portraitUri = new Property(3, String.class, "portraitUri", false, "PORTRAIT_URI");
        public static final Property displayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public static final Property signature = new Property(5, String.class, "signature", false, "SIGNATURE");
        public static final Property status = new Property(6, String.class, "status", false, "STATUS");
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        createTable(db, TABLENAME, "\"CONTACTS_ID\" TEXT PRIMARY KEY NOT NULL,\"USER_ID\" TEXT,\"NAME\" TEXT,"
                + "\"PORTRAIT_URI\" TEXT,\"DISPLAY_NAME\" TEXT,\"SIGNATURE\" TEXT,\"STATUS\" TEXT");
    }

    @Override
    protected FriendInfo readEntity(Cursor cursor, int offset) {
        // The portrait is stored as text and parsed back to a Uri; a NULL column gives a null Uri.
        FriendInfo friend = new FriendInfo(text(cursor, offset), text(cursor, offset + 1), text(cursor, offset + 2),
                uri(cursor, offset + 3), text(cursor, offset + 4), text(cursor, offset + 5));
        // Status is set separately because the six-argument constructor takes no status.
        friend.setStatus(text(cursor, offset + 6));
        return friend;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, FriendInfo entity) {
        // Null fields stay unbound and are written as NULL; the Uri is stored through its
        // toString.
        bindAll(stmt, entity.getContactsId(), entity.getUserId(), entity.getName(), entity.getPortraitUri(),
                entity.getDisplayName(), entity.getSignature(), entity.getStatus());
    }

    @Override
    protected String getKey(FriendInfo entity) {
        // A friend without a contacts id has no key.
        return entity == null ? null : entity.getContactsId();
    }
}

/*
 * Maps GroupInfo to the GROUPS table. The columns, the Properties ordinals, the readEntity offsets
 * and the bindValues order list the same eight fields. The member count and cap have no columns
 * and come back as zero. The join flag is a required integer and the timestamp an optional one.
 */
package com.ts.hongmenyan.user.im.dao;

import android.database.Cursor;

import com.ts.hongmenyan.user.im.model.GroupInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The local table of the user's groups, keyed by the group id. */
public class GroupsDao extends StringKeyDao<GroupInfo> {
    public static final String TABLENAME = "GROUPS";

    public static class Properties {
        public static final Property groupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public static final Property name = new Property(1, String.class, "name", false, "NAME");
        public static final Property portraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public static final Property roleId = new Property(3, String.class, "roleId", false, "ROLE_ID");
        public static final Property introduce = new Property(4, String.class, "introduce", false, "INTRODUCE");
        public static final Property notice = new Property(5, String.class, "notice", false, "NOTICE");
        /**
         * boolean.class, matching the NOT NULL column.
         */
        public static final Property join = new Property(6, boolean.class, "join", false, "IS_JOIN");
        public static final Property timestamp = new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        // IS_JOIN is NOT NULL. isJoin returns a primitive, which bindAll's varargs box to a
        // Boolean, so it is always bound as 1 or 0.
        createTable(db, TABLENAME, "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL,\"NAME\" TEXT,\"PORTRAIT_URI\" TEXT,"
                + "\"ROLE_ID\" TEXT,\"INTRODUCE\" TEXT,\"NOTICE\" TEXT,\"IS_JOIN\" INTEGER NOT NULL,\"TIMESTAMP\" INTEGER");
    }

    @Override
    protected GroupInfo readEntity(Cursor cursor, int offset) {
        // count and maxNumber are passed as 0. IS_JOIN reads true for any non-zero value. A NULL
        // TIMESTAMP gives null rather than 0, so a timestamp that was never set stays distinct
        // from time 0.
        return new GroupInfo(text(cursor, offset), text(cursor, offset + 1), uri(cursor, offset + 2),
                text(cursor, offset + 3), text(cursor, offset + 4), text(cursor, offset + 5), 0, 0,
                cursor.getLong(offset + 6) != 0, cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // getTimestamp is a Long: a null one leaves TIMESTAMP NULL, and a set one is bound as an
        // integer.
        bindAll(stmt, entity.getGroupId(), entity.getName(), entity.getPortraitUri(), entity.getRoleId(),
                entity.getIntroduce(), entity.getNotice(), entity.isJoin(), entity.getTimestamp());
    }

    @Override
    protected String getKey(GroupInfo entity) {
        return entity == null ? null : entity.getGroupId();
    }
}

/*
 * Maps GroupMember to the GROUP_MEMBER table for greenDAO, one row per member, with the group's id
 * in GROUP_ID. The columns, the Properties ordinals, the readEntity offsets and the bindValues
 * order all list the same nine fields. The two flags are nullable INTEGER columns read back as
 * Boolean, so each can be true, false or null.
 */
package com.ts.hongmenyan.user.im.dao;

import android.database.Cursor;

import com.ts.hongmenyan.user.im.model.GroupMember;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The local table of group members, keyed by the boatInfo row id. */
public class GroupMemberDao extends StringKeyDao<GroupMember> {
    public static final String TABLENAME = "GROUP_MEMBER";

    public static class Properties {
        public static final Property objectId = new Property(0, String.class, "objectId", true, "OBJECT_ID");
        public static final Property name = new Property(1, String.class, "name", false, "NAME");
        public static final Property portraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public static final Property groupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public static final Property userId = new Property(4, String.class, "userId", false, "USER_ID");
        public static final Property displayName = new Property(5, String.class, "displayName", false, "DISPLAY_NAME");
        /**
         * Boolean.class rather than boolean, matching a column without NOT NULL.
         */
        public static final Property creator = new Property(6, Boolean.class, "creator", false, "IS_CREATOR");
        public static final Property messageEnabled = new Property(7, Boolean.class, "messageEnabled", false, "MESSAGE_ENABLED");
        public static final Property signature = new Property(8, String.class, "signature", false, "SIGNATURE");
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        // IS_CREATOR and MESSAGE_ENABLED have no NOT NULL, so a row may leave them empty.
        createTable(db, TABLENAME, "\"OBJECT_ID\" TEXT PRIMARY KEY NOT NULL,\"NAME\" TEXT,\"PORTRAIT_URI\" TEXT,"
                + "\"GROUP_ID\" TEXT,\"USER_ID\" TEXT,\"DISPLAY_NAME\" TEXT,\"IS_CREATOR\" INTEGER,"
                + "\"MESSAGE_ENABLED\" INTEGER,\"SIGNATURE\" TEXT");
    }

    @Override
    protected GroupMember readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, offsets 0 to 8. bool turns NULL into null, 0 into
        // false and any other number into true.
        return new GroupMember(text(cursor, offset), text(cursor, offset + 1), uri(cursor, offset + 2),
                text(cursor, offset + 3), text(cursor, offset + 4), text(cursor, offset + 5),
                bool(cursor, offset + 6), bool(cursor, offset + 7), text(cursor, offset + 8));
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Flags given as Boolean values are bound as 1 or 0; a null one leaves its column NULL.
        bindAll(stmt, entity.getObjectId(), entity.getName(), entity.getPortraitUri(), entity.getGroupId(),
                entity.getUserId(), entity.getDisplayName(), entity.isCreator(), entity.isMessageEnabled(),
                entity.getSignature());
    }

    @Override
    protected String getKey(GroupMember entity) {
        // The key is objectId alone, not group plus user. Two rows with the same objectId
        // therefore replace each other on insertOrReplace, whatever their groups.
        return entity == null ? null : entity.getObjectId();
    }
}

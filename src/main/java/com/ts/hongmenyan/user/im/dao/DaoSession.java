/*
 * Builds the four IM DAOs over one database and creates their tables. DaoHelper calls
 * createAllTables when the file is first made. It then wraps the open database in one session,
 * from which the app gets the DAOs.
 */
package com.ts.hongmenyan.user.im.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The DAOs of one IM database; loaded entities are shared within the session. */
public class DaoSession extends AbstractDaoSession {
    private final FriendDao friendDao;
    private final GroupsDao groupsDao;
    private final GroupMemberDao groupMemberDao;
    private final BlackListDao blackListDao;

    public DaoSession(Database db) {
        super(db);
        // Each DAO gets its own config, all pointing at the same database and using a session-wide
        // identity scope.
        friendDao = new FriendDao(config(db, FriendDao.class), this);
        groupsDao = new GroupsDao(config(db, GroupsDao.class), this);
        groupMemberDao = new GroupMemberDao(config(db, GroupMemberDao.class), this);
        blackListDao = new BlackListDao(config(db, BlackListDao.class), this);
    }

    /** Creates the tables that are missing. */
    public static void createAllTables(Database db) {
        // Every table is created with IF NOT EXISTS and none references another, so repeating the
        // call or changing the order has no effect.
        FriendDao.createTable(db);
        GroupsDao.createTable(db);
        GroupMemberDao.createTable(db);
        BlackListDao.createTable(db);
    }

    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // With a session scope, loading the same key twice returns the same object. A change to a
        // loaded entity is therefore seen by every holder before it is saved.
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }
}

package com.lorsavex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorsavex.entities.GroupMemberDB;
import com.lorsavex.entities.User;

import java.sql.SQLException;

/**
 * The offline cache: the contacts table (User rows) and the group table (GroupMemberDB rows), both
 * keyed by the server's id. Obtained through OpenHelperManager.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "icard.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, GroupMemberDB.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, GroupMemberDB.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    // The key is the server id (a String); callers name the key type variously, and use only
    // queryForAll, create and delete, which do not depend on it.
    public <ID> RuntimeExceptionDao<User, ID> getContactsDataDao() {
        return getRuntimeExceptionDao(User.class);
    }

    public <ID> RuntimeExceptionDao<GroupMemberDB, ID> getGroupDataDao() {
        return getRuntimeExceptionDao(GroupMemberDB.class);
    }
}

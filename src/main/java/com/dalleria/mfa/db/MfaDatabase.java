/*
 * Defines a Room database over users, sites and user authenticators at schema version 2, reached
 * through one lazily built instance for the whole process. getInstance builds that instance once,
 * with the version 1 to 2 migration registered. The two abstract DAO accessors are what
 * MfaDatabaseHelper calls for all of its reads and writes.
 */
package com.dalleria.mfa.db;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dalleria.mfa.db.dao.MfaSiteDao;
import com.dalleria.mfa.db.dao.MfaUserDao;
import com.dalleria.mfa.db.entity.MfaSite;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

@Database(entities = {MfaUser.class, MfaSite.class, MfaUserAuthenticator.class}, version = 2, exportSchema = false)
public abstract class MfaDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "";

    // Set once by getInstance and then returned on every later call.
    private static MfaDatabase sInstance;

    public abstract MfaSiteDao siteDao();

    public abstract MfaUserDao userDao();

    public static MfaDatabase getInstance(Context context) {
        // The outer check skips the lock once the database exists. The inner check stops two
        // threads that both saw null from each building a database.
        if (sInstance == null) {
            synchronized (MfaDatabase.class) {
                if (sInstance == null) {
                    // No allowMainThreadQueries call is made, so Room refuses queries run on the
                    // main thread.
                    sInstance = Room.databaseBuilder(context, MfaDatabase.class,
                        DATABASE_NAME).addMigrations(MIGRATION_1_2).build();
                }
            }
        }
        return sInstance;
    }

    // Runs when a version 1 database is opened. It executes two statements, reads rows back with a
    // query and then rewrites them.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String firstStatement = MfaSite.decodeXorSiteString("");
            String secondStatement = MfaSite.decodeXorSiteString("");
            String statementPrefix = MfaSite.decodeXorSiteString("");
            // These two statements run before the query, so the rows read below already reflect
            // their effect.
            database.execSQL(firstStatement);
            database.execSQL(secondStatement);

            String migrationQuery = MfaSite.decodeXorSiteString("");
            Cursor cursor = database.query(migrationQuery);

            // Copies each row of the query result back with a statement built from its three columns
            while (cursor.moveToNext()) {
                String firstColumn = cursor.getString(0);
                String secondColumn = cursor.getString(1);
                String thirdColumn = cursor.getString(2);
                // The columns go into the statement in the order second, third, first, so the
                // query's column positions must keep this order.
                database.execSQL(statementPrefix + secondColumn + MfaSite.decodeXorSiteString("") + thirdColumn
                    + MfaSite.decodeXorSiteString("") + firstColumn + MfaSite.decodeXorSiteString(""));
            }
            // Releases the cursor once every row has been written.
            cursor.close();
        }
    };
}

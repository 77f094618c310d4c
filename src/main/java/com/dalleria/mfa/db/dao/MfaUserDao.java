/*
 * Room data-access object for registered MFA users and their per-authenticator rows, looked up by
 * server URL, user id and site id. insert writes a user and then one MfaUserAuthenticator row per
 * UafAuthenticator value inside a single transaction. Only the authenticator whose verification
 * value matches the user's default is enabled. The remaining queries read these rows back, change
 * the user's default verification, or toggle one authenticator by aaid.
 */
package com.dalleria.mfa.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

@Dao
public abstract class MfaUserDao {
    /**
     * Room runs the whole method in one transaction, so a failing authenticator insert rolls back
     * the user row as well.
     */
    @Transaction
    public void insert(MfaUser user) {
        // The user goes in first because each authenticator row references the user's uid through
        // a foreign key.
        insertUser(user);
        for (UafAuthenticator authenticator : UafAuthenticator.values()) {
            int userVerification = authenticator.getUserVerification();
            // Example: with defaultUserVerification 2, only the authenticator reporting 2 is
            // enabled; if no value matches, every row is stored disabled.
            boolean enabled = (userVerification == user.defaultUserVerification);
            MfaUserAuthenticator userAuthenticator =
                    new MfaUserAuthenticator(user.serverUrl, authenticator.getAaid(), userVerification, enabled, user.uid, user.id, user.siteId);
            insertAuthenticator(userAuthenticator);
        }
    }

    @Query("SELECT * FROM MfaUser WHERE serverUrl = :serverUrl AND id = :userId AND siteId = :siteId")
    public abstract MfaUser select(String serverUrl, String userId, String siteId);

    @Query("SELECT DISTINCT serverUrl FROM MfaUser")
    public abstract String[] selectUrls();

    @Query("SELECT * FROM MfaUser")
    public abstract MfaUser[] selectAll();

    /**
     * A row with the same uid is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertUser(MfaUser user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAuthenticator(MfaUserAuthenticator authenticator);

    // The user's authenticator rows go with it (foreign key, ON DELETE CASCADE).
    @Query("DELETE FROM MfaUser WHERE serverUrl = :serverUrl AND id = :userId AND siteId = :siteId")
    public abstract void deleteUser(String serverUrl, String userId, String siteId);

    @Query("SELECT id FROM MfaUser WHERE serverUrl = :serverUrl AND siteId = :siteId")
    public abstract String[] selectUserIds(String serverUrl, String siteId);

    @Query("SELECT * FROM MfaUserAuthenticator WHERE serverUrl = :serverUrl AND userId = :userId AND siteId = :siteId ORDER BY userVerification")
    public abstract MfaUserAuthenticator[] selectAuthenticators(String serverUrl, String userId, String siteId);

    /**
     * Only the user's column changes; authenticator enabled flags stay as they are until
     * updateAuthenticator is called for them.
     */
    @Query("UPDATE MfaUser SET defaultUserVerification = :newUserVerification WHERE serverUrl = :serverUrl AND id = :userId AND siteId = :siteId")
    public abstract void updateDefaultAuthenticator(String serverUrl, String userId, String siteId, int newUserVerification);

    @Query("UPDATE MfaUserAuthenticator SET enabled = :enabled WHERE serverUrl = :serverUrl AND userId = :userId AND siteId = :siteId AND aaid = :aaid")
    public abstract void updateAuthenticator(String serverUrl, String userId, String siteId, String aaid, boolean enabled);
}

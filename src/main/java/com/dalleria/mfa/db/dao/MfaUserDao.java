package com.dalleria.mfa.db.dao;

import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

/**
 * Storage contract for MFA users and their per-authenticator rows, keyed by server URL, user id
 * and site id.
 */
public abstract class MfaUserDao {
    /**
     * Writes the user row first, then one authenticator row for every known authenticator type, so
     * each user always has a full set of rows.
     */
    public void insert(MfaUser user) {
        insertUser(user);
        for (UafAuthenticator authenticator : UafAuthenticator.values()) {
            int userVerification = authenticator.getUserVerification();
            // Only the authenticator whose user verification matches the user's default starts
            // enabled; if none match, all rows are disabled.
            boolean enabled = (userVerification == user.defaultUserVerification);
            MfaUserAuthenticator userAuthenticator =
                    new MfaUserAuthenticator(user.serverUrl, authenticator.getAaid(), userVerification, enabled, user.uid, user.id, user.siteId);
            insertAuthenticator(userAuthenticator);
        }
    }

    public abstract MfaUser select(String serverUrl, String userId, String siteId);

    public abstract String[] selectUrls();

    public abstract MfaUser[] selectAll();

    public abstract void insertUser(MfaUser user);

    public abstract void insertAuthenticator(MfaUserAuthenticator authenticator);

    public abstract void deleteUser(String serverUrl, String userId, String siteId);

    public abstract String[] selectUserIds(String serverUrl, String siteId);

    public abstract MfaUserAuthenticator[] selectAuthenticators(String serverUrl, String userId, String siteId);

    public abstract void updateDefaultAuthenticator(String serverUrl, String userId, String siteId, int newUserVerification);

    public abstract void updateAuthenticator(String serverUrl, String userId, String siteId, String aaid, boolean enabled);
}

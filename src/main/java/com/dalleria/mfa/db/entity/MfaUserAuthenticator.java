/*
 * Room entity holding one authenticator's state for one user, keyed by the user's uid plus aaid
 * and removed with its MfaUser through a cascading foreign key. serverUrl, userId and siteId
 * repeat the user's values so the DAO can filter and update by them without a join.
 */
package com.dalleria.mfa.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;

@Entity(primaryKeys = {"uid", "aaid"}, foreignKeys = @ForeignKey(entity = MfaUser.class,
        parentColumns = "uid", childColumns = "uid", onDelete = ForeignKey.CASCADE))
public class MfaUserAuthenticator {

    @NonNull
    public String aaid;

    public int userVerification;

    public boolean enabled;

    public String serverUrl;

    @NonNull
    public String uid;

    public String userId;

    public String siteId;

    public MfaUserAuthenticator(String serverUrl, String aaid, int userVerification, boolean enabled, String uid, String userId, String siteId) {
        this.serverUrl = serverUrl;
        this.aaid = aaid;
        this.userVerification = userVerification;
        this.enabled = enabled;
        this.uid = uid;
        this.userId = userId;
        this.siteId = siteId;
    }
}

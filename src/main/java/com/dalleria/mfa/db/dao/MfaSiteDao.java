/*
 * Room data access for MfaSite rows. insert overwrites on a key clash, select finds one site by
 * URL and id, and selectSites lists every site of one URL. Both static helpers return their
 * argument unchanged.
 */
package com.dalleria.mfa.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalleria.mfa.db.entity.MfaSite;

import java.util.List;

/**
 * Storage of the sites an MFA server reports, keyed by the server URL and site id.
 */
@Dao
public abstract class MfaSiteDao {
    /**
     * REPLACE removes the clashing row and inserts the new one instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(MfaSite site);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM MfaSite WHERE siteUrl = :siteUrl AND siteId = :siteId")
    public abstract MfaSite select(String siteUrl, String siteId);

    @Query("SELECT * FROM MfaSite WHERE siteUrl = :siteUrl")
    public abstract List<MfaSite> selectSites(String siteUrl);

    public static String decodeSiteString(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}

/*
 * Builds MfaDatabase in memory, fresh for each test and closed after it, and checks its user and
 * site DAOs. Users are keyed by server URL, user id and site id, and each user has authenticator
 * rows. The tests cover lookup, filtering, enabling an authenticator, changing the default, a
 * delete that takes the authenticators with it, and sites replaced by key.
 */
package com.dalleria.mfa.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dalleria.mfa.constants.UafAuthenticator;
import com.dalleria.mfa.db.dao.MfaSiteDao;
import com.dalleria.mfa.db.dao.MfaUserDao;
import com.dalleria.mfa.db.entity.MfaSite;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The MFA store's queries. MfaDatabase.getInstance cannot be used: its DATABASE_NAME is a hidden
 * string ("") and Room refuses an empty name, so the test builds the same database in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaDatabaseDaoTest {

    /**
     * This address is never contacted; it only serves as the server-URL part of each key.
     */
    private static final String URL = "http://127.0.0.1:1";
    private MfaDatabase database;
    private MfaUserDao users;
    private MfaSiteDao sites;

    @Before
    public void open() {
        // Room refuses queries on the main thread unless allowed, and these tests call the DAOs
        // directly on it.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MfaDatabase.class)
                .allowMainThreadQueries().build();
        users = database.userDao();
        sites = database.siteDao();
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * Every user gets the device id "device", which the lookup test reads back.
     */
    private static MfaUser user(String url, String id, String siteId, int defaultUserVerification) {
        return new MfaUser.Builder().setServerUrl(url).setUserId(id).setSiteId(siteId).setDeviceId("device")
                .setDefaultUserVerification(defaultUserVerification).build();
    }

    @Test
    public void aRegisteredUserIsStoredWithItsAuthenticatorsAndFoundByServerUserAndSite() {
        // Using the PIN's user-verification value as the default means only the PIN row should
        // start enabled.
        int pin = UafAuthenticator.PIN.getUserVerification();
        MfaUser alice = user(URL, "alice", "site-1", pin);
        users.insert(alice);
        users.insert(user(URL, "bob", "site-1", pin));
        // The same user and site under a second server URL is a separate row, so there are three
        // users and two URLs.
        users.insert(user("http://127.0.0.1:2", "alice", "site-1", pin));

        MfaUser found = users.select(URL, "alice", "site-1");
        assertEquals(alice.uid, found.uid);
        assertEquals("device", found.deviceId);
        assertEquals(pin, found.defaultUserVerification);
        assertNull(users.select(URL, "alice", "site-2"));
        assertEquals(3, users.selectAll().length);
        // Set.of throws on duplicates, so this also checks that no id comes back twice; the port-2
        // alice is left out by the URL filter.
        assertEquals(Set.of("alice", "bob"), Set.of(users.selectUserIds(URL, "site-1")));
        assertEquals(2, users.selectUrls().length);

        // one row an AAID; the AAIDs are hidden strings (all ""), so here they share one row
        Set<String> aaids = new HashSet<>();
        // Collects the distinct AAIDs, because that is how many rows one user holds.
        for (UafAuthenticator authenticator : UafAuthenticator.values()) {
            aaids.add(authenticator.getAaid());
        }
        MfaUserAuthenticator[] rows = users.selectAuthenticators(URL, "alice", "site-1");
        assertEquals(aaids.size(), rows.length);
        for (MfaUserAuthenticator row : rows) {
            assertEquals(alice.uid, row.uid);
            // only the user's default authenticator starts enabled
            assertEquals(row.userVerification == pin, row.enabled);
        }
    }

    @Test
    public void theDefaultAndOneAuthenticatorAreChangedForThatUserOnly() {
        // Both users start with default 2; bob is the control that must stay unchanged.
        MfaUser alice = user(URL, "alice", "site-1", 2);
        users.insertUser(alice);
        users.insertUser(user(URL, "bob", "site-1", 2));
        // Two rows for alice, with user verification 128 and 4, both disabled at first.
        users.insertAuthenticator(new MfaUserAuthenticator(URL, "aaid-pattern", 128, false, alice.uid, "alice", "site-1"));
        users.insertAuthenticator(new MfaUserAuthenticator(URL, "aaid-pin", 4, false, alice.uid, "alice", "site-1"));

        // The row to enable is chosen by its AAID, and the new default is set by its
        // user-verification value.
        users.updateAuthenticator(URL, "alice", "site-1", "aaid-pattern", true);
        users.updateDefaultAuthenticator(URL, "alice", "site-1", 128);

        MfaUserAuthenticator[] rows = users.selectAuthenticators(URL, "alice", "site-1");
        assertEquals("aaid-pin", rows[0].aaid); // lowest user verification first
        assertFalse(rows[0].enabled);
        assertTrue(rows[1].enabled);
        assertEquals(128, users.select(URL, "alice", "site-1").defaultUserVerification);
        // Bob still has 2, so the update reached only alice's key.
        assertEquals(2, users.select(URL, "bob", "site-1").defaultUserVerification);
    }

    @Test
    public void aDeletedUserTakesItsAuthenticatorsAlong() {
        // insert also adds authenticator rows, which the check for bob below relies on.
        users.insert(user(URL, "alice", "site-1", 2));
        users.insert(user(URL, "bob", "site-1", 2));

        // Deleting alice must remove her authenticator rows while bob's stay.
        users.deleteUser(URL, "alice", "site-1");

        assertNull(users.select(URL, "alice", "site-1"));
        assertEquals(0, users.selectAuthenticators(URL, "alice", "site-1").length);
        assertArrayEquals(new String[] {"bob"}, users.selectUserIds(URL, "site-1"));
        assertTrue(users.selectAuthenticators(URL, "bob", "site-1").length > 0);
    }

    @Test
    public void sitesAreKeptPerServerAndReplacedByANewerReport() {
        // Same server URL and site id twice: the second insert replaces the first, so its empty
        // name wins.
        sites.insert(new MfaSite(URL, "site-1", "Old", "icon"));
        sites.insert(new MfaSite(URL, "site-1", "", "icon"));
        sites.insert(new MfaSite(URL, "site-2", "Two", ""));
        // Same site id under another URL is kept separately and does not count in that URL's list.
        sites.insert(new MfaSite("http://127.0.0.1:2", "site-1", "Other", null));

        MfaSite site = sites.select(URL, "site-1");
        assertNull(site.siteName); // an empty name is stored as null
        assertEquals("icon", site.siteIcon);
        assertNull(sites.select(URL, "site-2").siteIcon);
        List<MfaSite> list = sites.selectSites(URL);
        assertEquals(2, list.size());
        // An absent site gives null, not an exception.
        assertNull(sites.select(URL, "site-3"));
    }
}

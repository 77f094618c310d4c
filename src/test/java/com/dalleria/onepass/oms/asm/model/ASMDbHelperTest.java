/*
 * Drives the ASM registration store through the shared ASMDbHelper instance. Rows are saved and
 * looked up by AAID, app ID, caller ID and persona ID, and one is deleted by key ID. A second test
 * shows that a row saved inside a transaction stays only when commit is called before
 * endTransaction. Every row comes from the registration builder, so rows differ only in key ID and
 * key handle.
 */
package com.dalleria.onepass.oms.asm.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalleria.onepass.oms.TestAuthenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ASM registration store: what GetRegistrations, Authenticate and Deregister look up. */
@RunWith(RobolectricTestRunner.class)
public class ASMDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ASMDbHelper db;

    @Before
    public void setUp() throws Exception {
        // The reset comes before taking the instance so that rows from earlier work do not change
        // the counts and handle lists below.
        TestAuthenticator.reset();
        db = ASMDbHelper.getInstance(context);
    }

    /**
     * The key handle is derived from the key ID: "k2" gives "handle-k2", so any lookup result
     * shows which row it came from.
     */
    private static ASMRegisterInfo registration(String keyId) {
        ASMRegisterInfo info = new ASMRegisterInfo();
        info.setAaId(TestAuthenticator.AAID);
        info.setAppId("https://app.example");
        info.setCallerId("caller");
        info.setPersonaId("");
        info.setKeyId(keyId);
        info.setKeyHandle("handle-" + keyId);
        info.setTimestamp(1L);
        return info;
    }

    @Test
    public void registrationsAreFoundForTheirCallerAndGoneAfterDeregistration() {
        db.saveRegisterInfo(registration("k1"));
        db.saveRegisterInfo(registration("k2"));

        // The handles are expected in the order they were saved, for the caller that saved them.
        assertArrayEquals(new String[]{"handle-k1", "handle-k2"},
                db.findKeyHandles(TestAuthenticator.AAID, "https://app.example", "caller", ""));
        // A caller with no rows gives null, not an empty array.
        assertNull(db.findKeyHandles(TestAuthenticator.AAID, "https://app.example", "other", ""));
        assertEquals("handle-k2", db.findKeyHandle(TestAuthenticator.AAID, "https://app.example", "caller", "", "k2"));

        // The delete returns the number of rows removed, which is 1 because only one row has key
        // ID k1.
        assertEquals(1, db.deleteRegisterInfo(TestAuthenticator.AAID, "https://app.example", "caller", "", "k1"));
        assertArrayEquals(new String[]{"handle-k2"},
                db.findKeyHandles(TestAuthenticator.AAID, "https://app.example", "caller", ""));
    }

    @Test
    public void aRequestThatEndsWithoutCommitLeavesNothing() {
        db.beginTransaction();
        db.saveRegisterInfo(registration("k1"));
        // Ending the transaction without commit drops the save, so the list is empty afterwards.
        db.endTransaction();
        assertEquals(0, db.getRegisterInfoList().size());

        db.beginTransaction();
        db.saveRegisterInfo(registration("k1"));
        // commit is called before endTransaction, and this order is what makes the row stay.
        db.commit();
        db.endTransaction();
        assertEquals(1, db.getRegisterInfoList().size());
    }
}

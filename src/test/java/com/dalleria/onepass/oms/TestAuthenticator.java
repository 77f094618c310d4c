/*
 * Supplies fixed authenticator data: an AAID, a wrapping key, a metadata statement, a password and
 * a base64 key store. It also supplies two steps that tests call in order. reset drops the
 * singleton database helpers so that new stores are built. install then parses the metadata,
 * prepares the keys through AuthCrypto, tries registration through AuthValidator, and links the
 * AAID to the authenticator index in AuthDbHelper.
 */
package com.dalleria.onepass.oms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.utility.AuthValidator;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.utility.AuthCrypto;

import etri.fido.common.MetadataStatement;

import java.lang.reflect.Field;
import java.util.Base64;

/**
 * Installs a test authenticator the way AuthRegistrar does after it has loaded its assets (their names are
 * hidden "", so the registrar itself stops at loading the metadata): a full/surrogate attestation authenticator
 * with an EC P-256 attestation key and self-signed certificate in a PKCS#12 store.
 */
public class TestAuthenticator {

    /**
     * The same AAID is written into METADATA, stored by install, and compared with GetInfo answers
     * in tests.
     */
    public static final String AAID = "0000#0001";
    /**
     * Its 16 bytes fill the first half of the 32-byte nonce that install passes to
     * AuthCrypto.prepare.
     */
    public static final byte[] WRAP_KEY = "0123456789abcdef".getBytes();

    /**
     * The aaid field is built from AAID, so the metadata and the stored AAID stay equal.
     */
    static final String METADATA = "{\"aaid\":\"" + AAID + "\",\"description\":\"Test authenticator\","
            + "\"authenticatorVersion\":1,\"upv\":[{\"major\":1,\"minor\":0}],\"assertionScheme\":\"UAFV1TLV\","
            + "\"authenticationAlgorithm\":1,\"publicKeyAlgAndEncoding\":256,\"attestationTypes\":[15879,15880],"
            + "\"userVerificationDetails\":[[{\"a\":4}]],\"keyProtection\":1,\"matcherProtection\":1,"
            + "\"attachmentHint\":1,\"tcDisplay\":1,\"tcDisplayContentType\":\"text/plain\"}";

    /**
     * Passed to AuthCrypto.prepare as bytes, together with the decoded key store.
     */
    static final String PASSWORD = "test1234";
    /**
     * The parts join with no separators, as the basic java.util.Base64 decoder used in install
     * needs.
     */
    static final String KEY_STORE =
            "MIID6gIBAzCCA5QGCSqGSIb3DQEHAaCCA4UEggOBMIIDfTCCASQGCSqGSIb3DQEHAaCCARUEggER"
            + "MIIBDTCCAQkGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDAr"
            + "BBR0aVWBP6gGHe+R5EX64RVJ2LmMmQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoE"
            + "EIbPkSmMf8qRUsqXTpYDnmgEUM9cy1suEe+jgDFxMaplNdUXYZnEgSrenWR8JunOzLYxIqrtpPAc"
            + "PM2eobRUp79fm2GQEGPqlhvHkQKYOTFJR1qB8d6uhbnYd0LxWDYKaf3XMTowFQYJKoZIhvcNAQkU"
            + "MQgeBgBhAHQAdDAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MjEzOTcyNjQ1MIICUQYJKoZIhvcN"
            + "AQcGoIICQjCCAj4CAQAwggI3BgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUM"
            + "MCsEFCiMZi64xo1H68paJg1eSqXCPJZWAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQB"
            + "KgQQ+apPuD+hVFMig0Ra+fmB04CCAcDkeTtVMDC/zBq/i5nA4wuovTX9r71E0Z/VLkgiJRuxuEUE"
            + "nDjNlDbl0+fqV9AACVgP6feNRS3ZUjwhDg+Are2aoDX69bk7Cyuqne7YSB/f+ETN1XtLO6r2l5XP"
            + "cqu8qDOjIAfwlcmBMlXf4EPsWDowXw+F+sn6Bdu8JRI/zxk9lu/s2mE0MqHmyVDBzlyoekn3cIJL"
            + "ra5O5YAs609vKb0Abf22DshIO4aZCDJlbvcJeagAwY0ihbh6R8jMVR6mZxB35VvjRhIzq3perOAP"
            + "R12E4pZ6BBG83NIbS291jqrbR/eS95krd67ErhgW0uqPZKoXglg8jWttjv+ITU5QWWRmLC9bYoxg"
            + "OO9HUeLsOUVFkbgMlvfQtwSIt9+qrg2/PJPkzOssxhESqSnqvD8DzBD99KgMYbGj0IuGCSfrLT1+"
            + "Y+LTJ1il6LrTmcg1u3LVvNp6hSRBlxFbegnTAO4XkB35ethTCjhl4LxSLSCmlGNxVXm/Lcvr6F2N"
            + "IVS+OFIrodmW0VqYKyEKvypZJ6EZj3btnSGGldKS4EGx3qafuhFe1ErXMfjFCzqWvSk+0ojW2JN7"
            + "Zv38RVL86heDjqrsL474ME0wMTANBglghkgBZQMEAgEFAAQgvuFejicav/jlAuHxLT4Kpj1YYsYv"
            + "nSPY3SNs29aB0MAEFC2+RLhZkTZMYgvqeDkUx6uPCzkLAgInEA==";

    /** Fresh stores for the test: the helpers are process singletons. */
    public static void reset() throws Exception {
        // Both helpers keep their singleton in a private static field named instance, and
        // getDeclaredField fails with NoSuchFieldException if that name changes.
        for (Class<?> helper : new Class<?>[]{ASMDbHelper.class, AuthDbHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the field to null makes the next getInstance build a new helper against the
            // current context.
            instance.set(null, null);
        }
    }

    public static void install(Context context) throws Exception {
        MetadataStatement statement = MetadataStatement.fromJSON(METADATA);
        // Only the first WRAP_KEY.length bytes are copied, so a longer key would overflow the
        // 32-byte array.
        byte[] nonce = new byte[32];
        System.arraycopy(WRAP_KEY, 0, nonce, 0, WRAP_KEY.length);
        // The index is read before anything is stored, and the AAID is later linked to it; the
        // byte cast keeps indexes 0 to 127 unchanged.
        short index = ASMDbHelper.getInstance(context).getAuthIndex();
        assertTrue(AuthCrypto.prepare(context, statement, PASSWORD.getBytes(), new byte[][]{Base64.getDecoder().decode(KEY_STORE)},
                nonce, (short) 64, (byte) 10, (short) 16));
        // the ASM token goes to the authenticator info column whose name is hidden (""): it cannot be stored
        assertFalse(AuthValidator.registerAuthenticator(context, statement, 16, "Test", "passcode"));
        // This link between the AAID and the index must succeed for the ASM to list the
        // authenticator.
        assertTrue(AuthDbHelper.getInstance(context).insertAaid(AAID.getBytes(), (byte) index));
    }
}

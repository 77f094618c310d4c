/*
 * Drives the keypad controller the way a laid-out keypad would, by calling its key handler with
 * key buttons built from raw codes, and checks what its listeners receive. numberKeypad wires a
 * controller to a frame, an edit text and a button, records done and cancel intents and per-key
 * reports, then shows keypad type 4. decrypt reads an intent's cipher data back with the secure
 * key that the same intent carries, into a buffer sized by the intent's data length.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The PIN screen's keypad: keys reach it through its keypad listener (onKey), which is where a laid-out
 * keypad hands them on; the keypad lays out no key while its state is not valid.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadInputTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> done = new ArrayList<>();
    private final List<Intent> cancelled = new ArrayList<>();
    private final List<Integer> inputs = new ArrayList<>();

    private TransKeyCtrl numberKeypad(Intent intent) {
        TransKeyCtrl ctrl = new TransKeyCtrl(context);
        ctrl.init(intent, new FrameLayout(context), new EditText(context), null, null, new ImageButton(context), null);
        ctrl.setTransKeyListener(new ITransKeyActionListener() {
            @Override
            public void done(Intent data) {
                done.add(data);
            }

            @Override
            public void cancel(Intent data) {
                cancelled.add(data);
            }
        });
        ctrl.setTransKeyListenerEx(inputs::add);
        ctrl.showKeypad(4);
        return ctrl;
    }

    private void type(TransKeyCtrl ctrl, int... codes) {
        for (int code : codes) {
            // Code 0 types '1', 1 types '2' and 9 types '0', as the decrypted results below show;
            // negative codes are the function keys.
            ctrl.onKey(new KeyButton(context, code));
        }
    }

    private static String decrypt(Intent result, String cipherData) {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(result.getByteArrayExtra("mTK_secureKey"));
        // The buffer must match the typed length exactly; the last test shows that a buffer one
        // byte too long makes decryption fail.
        byte[] typed = new byte[result.getIntExtra("mTK_dataLength", -1)];
        assertTrue(cipher.getDecryptCipherData(cipherData, typed));
        return new String(typed, StandardCharsets.US_ASCII);
    }

    @Test
    public void keysTypedComeBackToTheListenerAsCipherDataOfTheSameDigits() {
        TransKeyCtrl ctrl = numberKeypad(new Intent());
        // '1', '0', '5', delete, '4', a blank key, done
        type(ctrl, 0, 9, 4, -8, 3, -9, -5);

        // Seven keys give five reports: the 1 sits in the delete's place, and the 0s stand for the
        // digits.
        assertEquals(Arrays.asList(0, 0, 0, 1, 0), inputs);
        Intent result = done.get(0);
        assertEquals(3, result.getIntExtra("mTK_dataLength", -1));
        assertEquals("104", decrypt(result, result.getStringExtra("mTK_cipherData")));
    }

    @Test
    public void theMacGoesBeforeTheCipherDataAndBlankBlocksPadItToTheMaximum() throws Exception {
        TransKeyCtrl ctrl = numberKeypad(new Intent().putExtra("mTK_maxLength", 6));
        type(ctrl, 1, 2, -5);

        Intent result = done.get(0);
        String cipherData = result.getStringExtra("mTK_cipherData");
        // The extended data must be the first 16 bytes of an HMAC-SHA256, keyed with the secure
        // key and computed over the lower-case hex text of the cipher data, written as hex in
        // front of that same cipher data.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(result.getByteArrayExtra("mTK_secureKey"), "HmacSHA256"));
        byte[] digest = Arrays.copyOf(mac.doFinal(cipherData.toLowerCase().getBytes(StandardCharsets.US_ASCII)), 16);
        assertEquals(TransKeyCipher.asHexString(digest) + cipherData, result.getStringExtra("mTK_cipherDataEx"));

        // After the first 32 hex digits, the padded form holds six 16-byte blocks of 32 hex digits
        // each, one per allowed position, yet it decrypts to just '2' and '3'.
        String padded = result.getStringExtra("mTK_cipherDataExPadding").substring(32);
        assertEquals(6 * 32, padded.length());
        assertEquals("23", decrypt(result, padded));
    }

    @Test
    public void theLengthLimitsHoldTheKeysAndDoneAndCancelHandsTheInputBack() {
        TransKeyCtrl ctrl = numberKeypad(new Intent().putExtra("mTK_maxLength", 2).putExtra("mTK_minLength", 2));
        // One digit is below the minimum of 2, so done hands nothing back.
        type(ctrl, 0, -5);
        assertTrue(done.isEmpty());

        // The refused done kept the '1'. The '2' fills the keypad to its maximum, so the '3' is
        // held back and not reported, and cancel (-10) returns the two kept digits.
        type(ctrl, 1, 2, -10);
        assertEquals(Arrays.asList(0, 0), inputs);
        assertEquals("12", decrypt(cancelled.get(0), cancelled.get(0).getStringExtra("mTK_cipherData")));
    }

    @Test
    public void theKeypadLaysOutNoKeyWhileItsStateIsNotValid() {
        FrameLayout frame = new FrameLayout(context);
        TransKeyCtrl ctrl = new TransKeyCtrl(context);
        ctrl.init(new Intent(), frame, null, null, null, null, null);
        ctrl.showKeypad(4);

        // The keypad is still placed in the frame as its first child and keeps type 4; only the
        // key layout is skipped.
        KeypadBase keypad = (KeypadBase) frame.getChildAt(0);
        assertEquals(4, keypad.keyPadType);
        assertEquals(0, keypad.keyButtons.length);
        assertEquals(0, keypad.getChildCount());
    }

    @Test
    public void cipherDataDecryptsOnlyWholeUnderItsKeyAndTheSpaceAndDecoyBlocksAreRead() {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
        byte[] space = new byte[16];
        space[0] = 6;
        space[1] = 37;
        byte[] decoy = new byte[16];
        decoy[0] = -1;
        decoy[1] = -1;
        byte[] digit = new byte[16];
        digit[0] = 5;
        digit[1] = 3;
        // Three blocks are encrypted one by one under the same key, each 16 bytes written as 32
        // hex digits. The test expects the first to read as a space, the second to be passed over
        // and the third to read as '3'.
        String data = TransKeyCipher.asHexString(cipher.encryptData(space, 16))
                + TransKeyCipher.asHexString(cipher.encryptData(decoy, 16))
                + TransKeyCipher.asHexString(cipher.encryptData(digit, 16));

        byte[] typed = new byte[2];
        assertTrue(cipher.getDecryptCipherData(data, typed));
        assertArrayEquals(" 3".getBytes(StandardCharsets.US_ASCII), typed);
        // Dropping the first two hex digits breaks the block alignment, so decryption returns
        // false.
        assertFalse(cipher.getDecryptCipherData(data.substring(2), new byte[2]));
        // A three-byte buffer does not match the two readable characters, so decryption fails.
        assertFalse(cipher.getDecryptCipherData(data, new byte[3]));

        TransKeyCipher other = new TransKeyCipher("SEED");
        // An all-zero key is not the one the blocks were made with, so they do not decrypt.
        other.setSecureKey(new byte[16]);
        assertFalse(other.getDecryptCipherData(data, new byte[2]));
    }
}

/*
 * Drives a keypad embedded in the caller's layout: init reads the options and builds the cipher,
 * showKeypad puts a keypad of a type into the caller's frame, and onKey routes each press to
 * shift, toggle, symbol, delete, character, done or cancel handling. Typed characters are kept as
 * encrypted 16-byte blocks appended to transKeyViewData.encryptedData, with inputLength counting
 * them. init must run before showKeypad or any key press, since both use the view data and cipher
 * it creates. After most changes FetchComplete brings the hint, clear button and space key in line
 * with the input length.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.crypto.CryptoUtil;
import com.quarira.transkey.rsa.RsaEncryptor;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;

/**
 * The keypad in the caller's own layout (the PIN screen): it is shown in the caller's keypad frame;
 * each key typed is encrypted at once into a block of TransKeyViewData.encryptedData and told to
 * the ITransKeyActionListenerEx; done and cancel hand the cipher data to the ITransKeyActionListener
 * in an intent ("mTK_cipherData", "mTK_secureKey", "mTK_dataLength", ...).
 */
public class TransKeyCtrl implements IKeypadActionListener, View.OnClickListener {

	private static final String TAG = "TransKeyCtrl";

	private Context context;
	private TransKeyViewData transKeyViewData;
	private TransKeyCipher transKeyCipher;
	private ITransKeyActionListener listener;
	private ITransKeyActionListenerEx listenerEx;

	private FrameLayout keypadContainer;
	private EditText editText;
	private ImageButton m_btnClearAll;

	private KeypadBase curKeyPad;

	public TransKeyCtrl(Context context) {
		this.context = context;
	}

	/**
	 * Takes the keypad's options from the intent's extras (TransKeyViewData, the cipher as
	 * TransKeyActivity takes it) and the caller's views: the frame the keypad goes in, the input
	 * field (its hint), and the clear button. The input strip (scrollView, imageContainer) and the
	 * magnifier layer (zoomContainer) are where the full-screen keypad draws images named by its
	 * resources; the caller shows the input itself, on input().
	 */
	public void init(Intent intent, FrameLayout keypadView, EditText editText, HorizontalScrollView scrollView,
			LinearLayout imageContainer, ImageButton clearButton, RelativeLayout zoomContainer) {
		// Without extras an empty Bundle is used, so every option keeps the default declared in
		// TransKeyViewData.
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		transKeyViewData = new TransKeyViewData(extras);
		// The cipher takes the secure key from "mTK_secureKey" when the intent carries one,
		// otherwise it generates a new one.
		transKeyCipher = TransKeyActivity.createCipher(extras);

		keypadContainer = keypadView;
		this.editText = editText;
		m_btnClearAll = clearButton;
		if (m_btnClearAll != null) {
			// With the clear button turned off it is hidden and never wired; with it on,
			// FetchComplete shows it only while something is typed.
			if (transKeyViewData.useClearButton) {
				m_btnClearAll.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}
		FetchComplete();
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		this.listenerEx = listener;
	}

	public byte[] getSecureKey() {
		return transKeyCipher.getSecureKey();
	}

	public void setSecureKey(byte[] key) {
		transKeyCipher.setSecureKey(key);
	}

	/**
	 * Shows the keypad of a type (4 to 9); shown again, its blank keys move.
	 */
	public void showKeypad(int keypadType) {
		// Asking again for the type already shown keeps that keypad and reshuffles its keys; a
		// different type builds a fresh keypad through KeypadFactory with the layout option.
		if (curKeyPad != null && curKeyPad.keyPadType == keypadType) {
			curKeyPad.reArrangeKey();
		} else {
			transKeyViewData.keypadMode = keypadType;
			setKeypad(KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null));
		}
		FetchComplete();
	}

	/**
	 * Lays the keypad out again for the new screen, its keys where they were.
	 */
	public void showKeypad_changeOrientation() {
		if (curKeyPad == null) {
			return;
		}
		// The current key text goes to the factory so the rebuilt keypad keeps its key positions
		// rather than getting a new shuffle.
		StringBuffer arrangement = new StringBuffer(curKeyPad.keyText);
		setKeypad(KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, arrangement));
		FetchComplete();
	}

	/**
	 * Replaces whatever is in the caller's frame with the new keypad and records its type and
	 * primary key in the view data.
	 */
	private void setKeypad(KeypadBase keypad) {
		curKeyPad = keypad;
		curKeyPad.setKeypadActionListener(this);
		transKeyViewData.keypadType = curKeyPad.keyPadType;
		transKeyViewData.keyButtons[0] = curKeyPad.primaryKey;
		keypadContainer.removeAllViews();
		keypadContainer.addView(curKeyPad);
		keypadContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Forgets what has been typed.
	 */
	public void ClearAllData() {
		transKeyViewData.encryptedData = null;
		transKeyViewData.inputLength = 0;
		FetchComplete();
	}

	@Override
	public void onKey(KeyButton key) {
		// Blank keys do nothing at all, not even a refresh.
		if (key.code == KeypadBase.KEY_BLANK) {
			return;
		}
		if (key.code == KeypadBase.KEY_DELETE) {
			handleBackspace();
		} else if (key.code == KeypadBase.KEY_DONE) {
			// Done and cancel return right after their handlers, skipping the refresh and the
			// auto-close check below.
			handleClose(null);
			return;
		} else if (key.code == KeypadBase.KEY_CANCEL) {
			handleCancel();
			return;
		} else if (key.code == KeypadBase.KEY_SHIFT) {
			handleShift();
		} else if (key.code == KeypadBase.KEY_TOGGLE) {
			// Without alternateShift the toggle reshows the same type, which reshuffles it; with
			// it, lowercase or shift (5, 6) goes to fixed capitals (7), and 7 or 8 go back to 5.
			if (!transKeyViewData.alternateShift) {
				showKeypad(curKeyPad.keyPadType);
			} else if (curKeyPad.keyPadType == 5 || curKeyPad.keyPadType == 6) {
				showKeypad(7);
			} else if (curKeyPad.keyPadType == 7 || curKeyPad.keyPadType == 8) {
				showKeypad(5);
			}
		} else if (key.code == KeypadBase.KEY_SYMBOL) {
			if (!transKeyViewData.specialKeyDisabled && curKeyPad.keyPadType != 9) {
				// The type being left is remembered so the alphabet key can return to it; on the
				// special keypad itself, or with specials disabled, the key is ignored.
				transKeyViewData.savedKeypadType = curKeyPad.keyPadType;
				showKeypad(9);
			}
		} else if (key.code == KeypadBase.KEY_ALPHABET) {
			// A saved type of 0 means none was remembered, so the lowercase keypad (5) is shown.
			showKeypad(transKeyViewData.savedKeypadType != 0 ? transKeyViewData.savedKeypadType : 5);
		} else {
			// With ignoreSpace set, space is dropped before the length check or the cipher sees
			// it.
			if (transKeyViewData.ignoreSpace && key.code == KeypadBase.KEY_SPACE) {
				return;
			}
			handleCharacter(key);
		}
		FetchComplete();

		// Auto-close fires when the input length equals maxLength exactly; handleClose still
		// applies its minimum-length check.
		if (transKeyViewData.autoClose && transKeyViewData.maxLength == transKeyViewData.inputLength) {
			handleClose(null);
		}
	}

	// the embedded keypad draws no magnifier
	@Override
	public void onDrawPopup(KeyButton key) {
	}

	@Override
	public void onClick(View v) {
		if (v == m_btnClearAll) {
			ClearAllData();
			if (listenerEx != null) {
				listenerEx.input(ITransKeyActionListenerEx.INPUT_CLEAR_ALL);
			}
		}
	}

	/**
	 * Swaps plain and shifted layouts, 5 with 6 and 7 with 8; on the numeric or special keypad
	 * nothing happens.
	 */
	private void handleShift() {
		switch (curKeyPad.keyPadType) {
		case 5:
			showKeypad(6);
			break;
		case 6:
			showKeypad(5);
			break;
		case 7:
			showKeypad(8);
			break;
		case 8:
			showKeypad(7);
			break;
		}
	}

	private void handleCharacter(KeyButton key) {
		// At the limit nothing is encrypted or counted, and the max message appears only if one
		// was given.
		if (transKeyViewData.maxLength <= transKeyViewData.inputLength) {
			showMessage(transKeyViewData.maxMessage);
			return;
		}

		// The layout matches what TransKeyCipher.getDecryptCipherData reads: byte 0 is keypad type
		// plus one, byte 1 is key code plus one, keeping real keys apart from [0, 0] padding
		// blocks.
		byte[] enc = new byte[16];
		enc[0] = (byte) (curKeyPad.keyPadType + 1);
		enc[1] = (byte) (key.code + 1);
		// Random filler makes repeated presses of one key give different plaintext blocks; with
		// the option off the 14 bytes stay zero.
		if (transKeyViewData.sameKeyEncryptEnable) {
			byte[] rand_char = new byte[14];
			RandomGenerator.getInstance().nextBytes(rand_char);
			System.arraycopy(rand_char, 0, enc, 2, 14);
		}
		// Space is always sent as type byte 6 and index byte 37, which decode as keypad 5, index
		// 36, the ' ' entry of qwertyKeyCodes, whatever keypad it was pressed on.
		if (key.code == KeypadBase.KEY_SPACE) {
			enc[0] = 6;
			enc[1] = 37;
		}

		try {
			byte[] buf = transKeyCipher.encryptData(enc, 16);
			// The array grows by copying: with 3 characters typed, 48 bytes are copied and the new
			// block fills offsets 48 to 63 of a 64-byte array.
			int length = transKeyViewData.inputLength * 16;
			byte[] temp = new byte[length + 16];
			if (length > 0) {
				System.arraycopy(transKeyViewData.encryptedData, 0, temp, 0, length);
			}
			System.arraycopy(buf, 0, temp, length, 16);
			transKeyViewData.encryptedData = temp;
			++transKeyViewData.inputLength;
		} catch (RuntimeException e) {
			DebugLog.error(TAG, e.toString());
			handleClose(e.getMessage());
			return;
		}

		if (listenerEx != null) {
			listenerEx.input(ITransKeyActionListenerEx.INPUT_KEY);
		}

		// With shift lock on and upper-fix mode off, a shifted keypad (6 or 8) drops back to its
		// unshifted form after one character.
		if (transKeyViewData.shiftLockEnabled && !transKeyViewData.upperFixMode) {
			if (curKeyPad.keyPadType == 6) {
				showKeypad(5);
			} else if (curKeyPad.keyPadType == 8) {
				showKeypad(7);
			}
		}
	}

	/**
	 * Drops the last 16-byte block; with one character left the data becomes null, and with none
	 * the call returns without notifying listenerEx.
	 */
	private void handleBackspace() {
		int length = transKeyViewData.inputLength;
		if (length == 0) {
			return;
		}
		if (length > 1) {
			byte[] enc = new byte[(length - 1) * 16];
			System.arraycopy(transKeyViewData.encryptedData, 0, enc, 0, enc.length);
			transKeyViewData.encryptedData = enc;
		} else {
			transKeyViewData.encryptedData = null;
		}
		--transKeyViewData.inputLength;
		if (listenerEx != null) {
			listenerEx.input(ITransKeyActionListenerEx.INPUT_DELETE);
		}
	}

	private void handleClose(String errorMessage) {
		// Only a normal close is held back below the minimum length; a close carrying an error
		// message goes straight to the listener.
		if (errorMessage == null && transKeyViewData.minLength > 0
				&& transKeyViewData.inputLength < transKeyViewData.minLength) {
			showMessage(transKeyViewData.minMessage);
			return;
		}
		if (listener != null) {
			Intent intent = makeResultIntent();
			if (errorMessage != null) {
				intent.putExtra("mTK_errorMessage", errorMessage);
			}
			listener.done(intent);
		}
	}

	private void handleCancel() {
		if (listener != null) {
			listener.cancel(makeResultIntent());
		}
	}

	/**
	 * The cipher data in hex, the same with its MAC in front (Ex), and padded with blank blocks up to
	 * the maximum length (ExPadding); the secure key and the number of characters typed.
	 */
	private Intent makeResultIntent() {
		Intent intent = new Intent();
		byte[] key = transKeyCipher.getSecureKey();

		// With nothing typed the data is null, and asHexString turns that into an empty string.
		String cipherData = TransKeyCipher.asHexString(transKeyViewData.encryptedData);
		intent.putExtra("mTK_cipherData", cipherData);

		// A 16-byte HMAC of the lowercased hex, written as 32 hex characters, goes in front; if
		// the secure key is null or empty, derive returns null and the prefix is empty.
		String cipherDataEx = TransKeyCipher.asHexString(CryptoUtil.derive(cipherData.toLowerCase(), key, 16)) + cipherData;
		intent.putExtra("mTK_cipherDataEx", cipherDataEx);

		// The RSA-encrypted copy is added only when a non-empty public key was given.
		if (transKeyViewData.rsaPublicKey != null && !transKeyViewData.rsaPublicKey.equals("")) {
			intent.putExtra("mTK_rsa_data_format", RsaEncryptor.encrypt(transKeyViewData.rsaPublicKey, cipherDataEx, key));
		}

		String padded = cipherData;
		// Padding is added only after at least one character: with maxLength 16 and 4 typed, 12
		// encrypted blocks with zero type and index bytes are appended, which decryption skips as
		// padding.
		if (transKeyViewData.inputLength > 0) {
			for (int i = transKeyViewData.inputLength; i < transKeyViewData.maxLength; i++) {
				byte[] enc = new byte[16];
				if (transKeyViewData.sameKeyEncryptEnable) {
					byte[] rand_char = new byte[14];
					RandomGenerator.getInstance().nextBytes(rand_char);
					System.arraycopy(rand_char, 0, enc, 2, 14);
				}
				padded += TransKeyCipher.asHexString(transKeyCipher.encryptData(enc, 16));
			}
		}
		intent.putExtra("mTK_cipherDataExPadding",
				TransKeyCipher.asHexString(CryptoUtil.derive(padded.toLowerCase(), key, 16)) + padded);

		intent.putExtra("mTK_secureKey", key);
		intent.putExtra("mTK_dataLength", transKeyViewData.inputLength);
		return intent;
	}

	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	private void FetchComplete() {
		// The hint shows and the clear button hides only while nothing is typed.
		boolean empty = (transKeyViewData.inputLength == 0);
		if (editText != null) {
			editText.setHintTextColor(Color.GRAY);
			editText.setHint(empty ? transKeyViewData.hintText : "");
		}
		if (m_btnClearAll != null && transKeyViewData.useClearButton) {
			m_btnClearAll.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		}
		if (curKeyPad != null) {
			KeyButton spaceKey = curKeyPad.getSpaceKey();
			if (spaceKey != null) {
				// The space key stops taking clicks once the input reaches maxLength.
				spaceKey.setClickable(transKeyViewData.maxLength > transKeyViewData.inputLength);
			}
		}
	}
}

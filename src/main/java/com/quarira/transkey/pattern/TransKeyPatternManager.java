/*
 * Embeds the pattern view in a host-supplied ViewGroup instead of a separate activity. The
 * constructor reads the intent extras into a cipher and TransKeyViewData, following the same
 * key-selection rules as the activity. addPatternCtrlView then validates the view options and
 * attaches the view, and removePatternCtrlView detaches it. On detection the result intent goes to
 * the ITransKeyActionListener: cancel when the pattern is too short, done otherwise.
 * ClearPatternTask is then posted to wipe the drawing after CLEAR_PATTERN_DELAY_MILLI.
 * patternActive is shared with that task, so a stroke started within the delay is not wiped.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.CryptoUtil;
import com.quarira.transkey.keyderive.Pbkdf2;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.quarira.transkey.PatternStrings;
import com.quarira.transkey.rsa.RsaEncryptor;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;
import com.quarira.transkey.util.ViewFactory;
import com.quarira.transkey.util.ViewType;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements PatternListener
{

	TransKeyPatternView patternView;
	protected TransKeyViewData viewData;

	/**
	 * The field is static, so every manager shares it, and each loadFromIntent overwrites it; the
	 * most recently constructed manager's clearDelayMilli applies to all of them.
	 */
	public static int CLEAR_PATTERN_DELAY_MILLI = 700;
	private final String tag = getClass().getSimpleName();

	/**
	 * Keeps container.addView from running twice and removeView from running when the view is not
	 * attached.
	 */
	private boolean viewAdded = false;
	/**
	 * Package-private so ClearPatternTask can read it: true from onPatternStart until
	 * onPatternDetected.
	 */
	boolean patternActive = false;
	private Context context;
	private ViewGroup container;

	/**
	 * A single instance is reused for every delayed clear.
	 */
	private final Runnable clearTask = new ClearPatternTask(this);
	private ITransKeyActionListener actionListener;

	/**
	 * patternView must exist before loadFromIntent, which configures it. With no extras, viewData
	 * stays null, and addPatternCtrlView reads it, so an intent with extras is required.
	 */
	public TransKeyPatternManager(Context context, Intent intent, ViewGroup container)
	{
		this.context = context;
		this.patternView = new TransKeyPatternView(this.context);
		this.container = container;
		loadFromIntent(intent);
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);
	}

	/**
	 * Optional; without a listener, detection still updates the display and schedules the clear,
	 * but no result is delivered.
	 */
	public void setiTransKeyActionListener(ITransKeyActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	private void loadFromIntent(Intent intent)
	{

		final Bundle data = intent.getExtras();
		TransKeyCipher cipher;
		if (data != null)
		{

			DebugLog.log(tag, PatternStrings.getString(""));

			final int cryptType = data.getInt("mTK_cryptType", 0);
			if (cryptType != 0)
			{
			}
			DebugLog.log(tag, PatternStrings.getString(""));

			String cryptAlgorithm = data.getString("mTK_cryptAlgorithm");

			if (cryptAlgorithm == null)
			{
				cryptAlgorithm = TransKeyCipher.SEED;
			}

			DebugLog.log(tag, PatternStrings.getString(""));

			cipher = new TransKeyCipher(cryptAlgorithm);

			byte[] secretData = data
					.getByteArray("");
			byte[] salt = data
					.getByteArray("");
			int iterations = data.getInt("mTK_Pbkdf_initalVector", 0);
			// Without a secret, the key is mTK_secureKey when present and is generated by the
			// cipher otherwise.
			if (secretData == null)
			{
				byte[] secretKeyData = data
						.getByteArray("mTK_secureKey");

				DebugLog.log(
						tag,
						(new StringBuilder(PatternStrings
								.getString(""))).append(
								secretKeyData).toString());
				if (secretKeyData != null)
				{
					DebugLog.log(
							tag,
							(new StringBuilder(
									PatternStrings.getString("")))
									.append(secretKeyData.length).toString());
				}

				if (secretKeyData != null)
				{
					cipher.setSecureKey(secretKeyData);
				} else
				{
					cipher.generateSecureKey();
				}
			} else
			{
				byte resultKey[] = null;

				try
				{
					// An empty or missing salt selects the fixed-salt overload with 1024
					// iterations; a non-empty salt uses the supplied iteration count.
					if (salt == null || salt.length == 0)
						resultKey = generateKey(secretData);
					else
					{
						resultKey = generateKey(secretData, salt, iterations);
					}

				} catch (Exception e)
				{
					// Failure is only logged; resultKey stays null, so the plain key extra is used
					// below.
					DebugLog.log(tag, (new StringBuilder(PatternStrings
							.getString(""))).append(
							e.getMessage()).toString());

				}

				if (resultKey != null)
				{
					cipher.setSecureKey(resultKey);
				} else
				{
					byte[] secretKeyData = data
							.getByteArray("mTK_secureKey");
					cipher.setSecureKey(secretKeyData);
				}
			}

			this.viewData = new TransKeyViewData(data);

			DebugLog.log(tag, PatternStrings.getString("")
					+ viewData.talkBack);
			patternView.setTalkBack(viewData.talkBack);
			patternView.setTransKeyViewData(viewData);
			patternView.setTransKeyCipher(cipher);
			patternView.setPatternColor(viewData.patternColor,
					viewData.secondaryColor);
			patternView.setLineColor(viewData.lineColor);
			patternView.setInStealthMode(viewData.stealthMode);
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			// Overwrites the shared static delay, which affects every manager instance.
			CLEAR_PATTERN_DELAY_MILLI = viewData.clearDelayMilli;
		}
	}

	/**
	 * Returns the negative ViewFactory code (with a toast) and attaches nothing; otherwise it
	 * returns 0. params are applied only on the first successful attach, and later calls leave the
	 * view as it is.
	 */
	public int addPatternCtrlView(RelativeLayout.LayoutParams params)
	{
		final int errorValue = new ViewFactory(context, viewData.viewOptions)
				.createView(ViewType.PATTERN);
		if (errorValue < 0)
		{
			Toast.makeText(
					context,
					(new StringBuilder(
							PatternStrings.getString(""))).append(errorValue)
							.toString(),
					Toast.LENGTH_LONG).show();
			return errorValue;
		} else
		{
			if (!viewAdded)
			{
				patternView.setLayoutParams(params);
				container.addView(patternView);
				viewAdded = true;
			}
		}
		return 0;
	}

	public void removePatternCtrlView()
	{
		if (viewAdded)
		{
			// The pattern is cleared before removal, so re-adding the view shows an empty grid.
			patternView.clearPattern();
			container.removeView(patternView);
			viewAdded = false;
		}
	}

	/**
	 * PBKDF2 with the caller's salt and iterations, producing a 16-byte key with CryptoUtil's
	 * algorithm.
	 */
	public byte[] generateKey(byte[] secureKey, byte[] salt, int iteration)
			throws GeneralSecurityException
	{

		return Pbkdf2.pbkdf2(CryptoUtil.getAlgorithm(), secureKey, salt,
				iteration, 16);
	}

	public byte[] generateKey(byte[] secureKey) throws GeneralSecurityException
	{

		byte[] salt = new byte[0];
		int iteration = 1024;
		return Pbkdf2.pbkdf2(CryptoUtil.getAlgorithm(), secureKey, salt,
				iteration, 16);

	}

	@Override
	public void onPatternStart()
	{
		DebugLog.log(tag, PatternStrings.getString(""));
		patternActive = true;
	}

	@Override
	public void onPatternCleared()
	{
		DebugLog.log(tag, PatternStrings.getString(""));
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern)
	{
		DebugLog.log(tag, PatternStrings.getString(""));
	}

	/**
	 * Example: with minCellCount 4, three cells set WRONG and call cancel, still passing the built
	 * intent; four or more cells call done. Both paths schedule the clear.
	 */
	@Override
	public void onPatternDetected(List<PatternCell> pattern)
	{
		DebugLog.log(tag, PatternStrings.getString(""));
		patternActive = false;
		if (pattern.size() < viewData.minCellCount)
		{
			DebugLog.log(tag, PatternStrings.getString(""));
			patternView.setDisplayMode(DisplayMode.WRONG);
			if (actionListener != null)
			{
				actionListener.cancel(buildResultIntent());
			}
		} else
		{
			if (actionListener != null)
			{
				actionListener.done(buildResultIntent());
			}
		}
		// If a new stroke starts within the delay, patternActive is true again when the task runs,
		// so the new drawing is kept.
		patternView.postDelayed(clearTask, CLEAR_PATTERN_DELAY_MILLI);
	}

	/**
	 * Builds the same extras, in the same format, as the activity's result: hex blocks, a digest
	 * prefix, optional RSA data, and a padded digest-plus-hex form.
	 */
	private Intent buildResultIntent()
	{
		final Intent result = new Intent();
		final TransKeyCipher patternViewCipher = patternView.getTransKeyCipher();
		final TransKeyViewData viewData = patternView.getTransKeyViewData();
		result.putExtra("mTK_secureKey", patternViewCipher.getSecureKey());
		result.putExtra("mTK_dataLength", viewData.dataLength);

		String cipherDataString;
		cipherDataString = TransKeyCipher.asHexString(viewData.cipherData);
		result.putExtra("mTK_cipherData", cipherDataString);

		byte[] cipherKey = patternViewCipher.getSecureKey();
		String digest = TransKeyCipher.asHexString(CryptoUtil.derive(cipherDataString.toLowerCase(), cipherKey, 16));
		String cipherDataEx = digest + cipherDataString;
		result.putExtra("mTK_cipherDataEx", cipherDataEx);

		if (viewData.rsaPublicKey != null && !viewData.rsaPublicKey.equals(""))
		{
			String cipherDataStringRSA = RsaEncryptor.encrypt(viewData.rsaPublicKey, cipherDataEx, cipherKey);
			result.putExtra("mTK_rsa_data_format", cipherDataStringRSA);
		}

		// Appends totalLength minus dataLength blocks whose first two bytes are zero; with
		// dataLength 2 and totalLength 6, four blocks are added.
		if (viewData.dataLength > 0 && viewData.dataLength < viewData.totalLength)
		{
			int limit = viewData.totalLength - viewData.dataLength;
			for (int i = 0; i < limit; i++)
			{
				byte[] raw = new byte[16];
				raw[0] = 0;
				raw[1] = 0;
				if (viewData.padRandom)
				{
					RandomGenerator random = RandomGenerator.getInstance();
					byte[] pad = new byte[14];
					random.nextBytes(pad);
					System.arraycopy(pad, 0, raw, 2, 14);
				} else
				{
					// zero padding: raw is already zero-filled
					byte[] p = new byte[0];
					System.arraycopy(p, 0, raw, 2, p.length);
				}
				byte[] encrypted = patternViewCipher.encryptData(raw, 16);
				cipherDataString = (new StringBuilder(String.valueOf(cipherDataString))).append(Utils.byteArrayToHex(encrypted)).toString();
			}
		}

		// The digest covers the padded string; when nothing was appended, this equals
		// mTK_cipherDataEx.
		String hmac = TransKeyCipher.asHexString(CryptoUtil.derive(cipherDataString.toLowerCase(), cipherKey, 16));
		cipherDataEx = (new StringBuilder(String.valueOf(hmac))).append(cipherDataString).toString();
		result.putExtra("mTK_cipherDataExPadding", cipherDataEx);
		return result;
	}
}

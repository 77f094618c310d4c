/*
 * Runs pattern entry as its own screen. onCreate reads the launching intent's extras, builds a
 * cipher (SEED when no algorithm is given) and sets its key in one of three ways: from the
 * supplied key bytes, from a newly generated key, or by deriving one with PBKDF2 from a secret. It
 * then copies display settings from TransKeyViewData into the view and into inherited fields. It
 * also checks the view options through ViewFactory and finishes with RESULT_CANCELED on a negative
 * code. The view encrypts cells into that same viewData as they are drawn. On detection the
 * activity either shows TOO_SHORT or builds a result intent, which goes to the callback or back
 * through setResult.
 */
package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.KeypadFactory;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.CryptoUtil;
import com.quarira.transkey.keyderive.KeyDeriver;
import com.quarira.transkey.keyderive.Pbkdf2;
import com.quarira.transkey.pattern.BasePatternActivity;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.quarira.transkey.pattern.PatternErrorType;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.quarira.transkey.rsa.RsaEncryptor;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;
import com.quarira.transkey.util.ViewFactory;
import com.quarira.transkey.util.ViewType;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternActivity extends BasePatternActivity implements
        PatternListener
{

    private final String tag = getClass().getSimpleName();

    TransKeyViewData viewData;

    /**
     * Equal to RESULT_FIRST_USER, so a caller can tell it apart from RESULT_OK and
     * RESULT_CANCELED; only finishWithFailure sets it.
     */
    public static final int RESULT_FAILED = RESULT_FIRST_USER;

    /**
     * When this secret is non-null, the cipher key is derived from it by PBKDF2 rather than taken
     * as-is from mTK_secureKey.
     */
    private byte[] secureKey = null;
    TransKeyCipher cipher;
    

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set first from the overridable isStealthMode(); when extras exist, viewData.stealthMode
        // overrides it below.
        patternView.setInStealthMode(isStealthMode());
        patternView.setOnPatternListener(this);

        cancelButton.setContentDescription(PopupWindows.decodeString(""));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        final Bundle bundle = getIntent().getExtras();
       

        // All cipher and viewData setup happens only here, and finishWithResult and
        // cancelAndFinish both read viewData, so the activity needs extras to work.
        if (bundle != null) {

            DebugLog.log(tag, KeyDeriver.decodeString("")); //$NON-NLS-1$

            final int cryptType = bundle.getInt("mTK_cryptType", 0); //$NON-NLS-1$

            DebugLog.log(tag, PopupWindows.decodeString("")); //$NON-NLS-1$


            String cryptAlgorithm = bundle.getString("mTK_cryptAlgorithm"); //$NON-NLS-1$

            if (cryptAlgorithm == null) {
                cryptAlgorithm = TransKeyCipher.SEED;
            }

            DebugLog.log(tag,KeyDeriver.decodeString(""));

            cipher = new TransKeyCipher(cryptAlgorithm);


                secureKey = bundle
                        .getByteArray("");

                byte[] salt = bundle
                        .getByteArray("");
                // Defaults to 0 when absent; it is used only when a non-empty salt was supplied.
                int iteration = bundle
                        .getInt("mTK_Pbkdf_initalVector", 0);

            // Without a secret, the cipher key is the mTK_secureKey extra if present; otherwise
            // the cipher generates its own key.
            if (secureKey == null) {
                byte[] secretKeyData = bundle
                        .getByteArray("mTK_secureKey");

                DebugLog.log(tag,
                        (new StringBuilder(PopupWindows.decodeString(""))).append(secretKeyData)
                                .toString());
                if (secretKeyData != null) {

                    DebugLog.log(
                            tag,
                            (new StringBuilder(
                                    KeyDeriver.decodeString(""))).append(
                                    secretKeyData.length).toString());
                }

                if (secretKeyData != null) {
                    cipher.setSecureKey(secretKeyData);

                } else {
                    cipher.generateSecureKey();
                }

            } else {
                byte resultKey[] = null;

                try {
                    // A null or empty salt selects the one-argument overload (empty salt, 1024
                    // iterations); otherwise the supplied salt and iteration count are used.
                    if (salt == null || salt.length == 0)
                        resultKey = generateKey(secureKey);
                    else {
                        resultKey = generateKey(secureKey, salt, iteration);

                    }
                } catch (Exception e) {
                    // A derivation failure is only logged; resultKey stays null, so the fallback
                    // to mTK_secureKey below is taken.
                    DebugLog.log(tag, (new StringBuilder(PopupWindows.decodeString(""))).append(e.getMessage()).toString());
                }

                if (resultKey != null) {
                    cipher.setSecureKey(resultKey);

                } else {
                    byte[] secretKeyData = bundle
                            .getByteArray("mTK_secureKey");
                    cipher.setSecureKey(secretKeyData);
                }

            }

            // The view receives this same object, and appendCell writes cipherData and dataLength
            // into it; buildResultIntent later reads them back through the view.
            viewData = new TransKeyViewData(bundle);

            patternView.setTransKeyViewData(viewData);
            patternView.setTalkBack(viewData.talkBack);

            patternView.setTransKeyCipher(cipher);
            patternView.setPatternColor(viewData.patternColor,
                    viewData.secondaryColor);
            patternView.setLineColor(viewData.lineColor);
            patternView.setInStealthMode(viewData.stealthMode);

            patternView.setDotSizeRatio(viewData.dotSizeRatio);
            patternView.setLineSizeRatio(viewData.lineSizeRatio);

            // These inherited fields are not declared here; they take their values from the
            // caller's extras through viewData.
            clearDelayMilli = viewData.clearDelayMilli;
            minCellCount = viewData.minCellCount;
            titleText = viewData.titleText;
            extraValue = viewData.extraValue;
            titleColor = viewData.titleColor;
            hintText = viewData.hintText;

            titleView.setText(titleText);
            titleView.setTextColor(titleColor);

            // The cast assumes backgroundRes resolves to an AnimationDrawable; any other drawable
            // type throws ClassCastException here.
            if (viewData.useBackgroundDrawable) {
                backgroundView.setBackgroundResource(backgroundRes);
                AnimationDrawable backgroundAnimation = (AnimationDrawable) backgroundView
                        .getBackground();
                backgroundAnimation.start();
            } else {
                // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
                // such resource exists in the package.
                int resId = context.getResources()
                        .getIdentifier(KeyDeriver.decodeString(""), //$NON-NLS-1$
                                PopupWindows.decodeString(""), context.getPackageName()); //$NON-NLS-1$
                backgroundView.setBackgroundResource(resId);

            }

            // A negative code means the view options were rejected: the caller receives
            // RESULT_CANCELED with the code in mTK_errorMessage, a toast shows it, and the screen
            // closes before any entry.
            final int errorValue = new ViewFactory(context, viewData.viewOptions).createView(ViewType.PATTERN);
            if (errorValue < 0) {
                final Intent errorIntent = new Intent();

                errorIntent.putExtra("mTK_errorMessage", KeyDeriver.decodeString("") //$NON-NLS-1$
                        + errorValue);
                setResult(RESULT_CANCELED, errorIntent);
                Toast.makeText(context, PopupWindows.decodeString("") + errorValue,
                        Toast.LENGTH_LONG).show();
                finish();

            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    /**
     * Each new stroke resets the inherited pattern state and sets the display mode back to CORRECT
     * before cells are added.
     */
    @Override
    public void onPatternStart()
    {
        resetPatternState();
        patternView.setDisplayMode(DisplayMode.CORRECT);
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern)
    {

    }

    @Override
    public void onPatternCleared()
    {
        resetPatternState();
        
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern)
    {

        // For example, with minCellCount 4, a three-cell pattern is announced, logged and shown as
        // TOO_SHORT, and no result is produced; the user can simply draw again.
        if (pattern.size() < minCellCount) {

                KeypadFactory.announce(patternView,KeyDeriver.decodeString(""));
                  DebugLog.log(tag, PopupWindows.decodeString(""));
                  showError(PatternErrorType.TOO_SHORT);
                  return;

        }

                KeypadFactory.announce(patternView,KeyDeriver.decodeString(""));
                
                finishWithResult();   
    }

    
    protected boolean canSubmitPattern(List<PatternCell> pattern)
    {
        return true;
    }    
    
    
    /**
     * Subclass hook read once at the start of onCreate; here it always returns false.
     */
    protected boolean isStealthMode()
    {
        return false;
    }

    /**
     * With a callback set, the activity stays open and only the callback receives the result;
     * otherwise RESULT_OK is returned and the screen closes.
     */
    protected void finishWithResult()
    {

        final Intent result = buildResultIntent();
        if (viewData.callback != null) {
            viewData.callback.done(buildResultIntent());
        } else {
            setResult(RESULT_OK, result);
            finish();
        }
    }

    protected void finishWithFailure()
    {
        setResult(RESULT_FAILED);
        finish();
    }

    /**
     * Follows the same split as finishWithResult; the callback's cancel receives null instead of
     * an intent.
     */
    protected void cancelAndFinish()
    {
    	if (viewData.callback != null) {
            viewData.callback.cancel(null);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        
    }
    
    /**
     * Packs the encrypted pattern for the caller. mTK_cipherData is the hex of the view's blocks,
     * mTK_cipherDataEx puts a keyed CryptoUtil.derive digest in front of that hex, and
     * mTK_rsa_data_format is added only when an RSA key is given. mTK_cipherDataExPadding repeats
     * the digest-plus-hex form after any padding blocks have been appended.
     */
    private Intent buildResultIntent()
    {
        final Intent result = new Intent();

        final TransKeyCipher patternViewCipher = patternView
                .getTransKeyCipher();
        final TransKeyViewData viewData = patternView.getTransKeyViewData();

        result.putExtra("mTK_secureKey",
                patternViewCipher.getSecureKey());

        result.putExtra("mTK_dataLength", viewData.dataLength);

        String cipherDataString = TransKeyCipher
                .asHexString(viewData.cipherData);

        result.putExtra("mTK_cipherData", cipherDataString);

        // The same key that is returned as mTK_secureKey also keys the digests and the RSA call.
        byte[] cipherKey = patternViewCipher.getSecureKey();
        String digest = TransKeyCipher
                .asHexString(CryptoUtil.derive(cipherDataString.toLowerCase(), cipherKey, 16));
        String cipherDataEx = digest + cipherDataString;
        
        result.putExtra("mTK_cipherDataEx", cipherDataEx);
        

        // An empty or null RSA key skips this extra entirely.
        if (viewData.rsaPublicKey != null && !viewData.rsaPublicKey.equals("")) {
            String cipherDataStringRSA = RsaEncryptor.encrypt(
                    viewData.rsaPublicKey, cipherDataEx, cipherKey);
            result.putExtra("mTK_rsa_data_format", cipherDataStringRSA);
        }
        // Pads the output up to totalLength blocks. For example, with dataLength 4 and totalLength
        // 9, five extra encrypted blocks are appended. Each starts with bytes 0 and 0, unlike real
        // cells (11) and decoys (0xFF 0xFF). Its other 14 bytes are random when padRandom is set
        // and zero otherwise.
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
        // The digest is recomputed over the possibly longer string; with no padding appended, this
        // extra equals mTK_cipherDataEx.
        String hmac = TransKeyCipher.asHexString(CryptoUtil.derive(cipherDataString.toLowerCase(), cipherKey, 16));
        cipherDataEx = (new StringBuilder(String.valueOf(hmac))).append(cipherDataString).toString();
        result.putExtra("mTK_cipherDataExPadding", cipherDataEx);

        return result;

    }   

    
    
	 /**
	  * Derives a 16-byte key by PBKDF2 using CryptoUtil's algorithm, an empty salt and a fixed
	  * 1024 iterations.
	  */
	 public  byte[] generateKey(byte[] secureKey) throws GeneralSecurityException
	   {

	
	                byte[] salt =new byte[0];
	                int iteration = 1024;
	                
	                return Pbkdf2.pbkdf2(CryptoUtil.getAlgorithm(), secureKey, salt, iteration, 16);

	   }
	 
	 
	 /**
	  * Used when the extras supply a non-empty salt; the caller's iteration count is passed
	  * through unchanged, including the default 0.
	  */
	 public  byte[] generateKey(byte[] secureKey,byte[] salt,int iteration) throws GeneralSecurityException
	   {

	                return Pbkdf2.pbkdf2(CryptoUtil.getAlgorithm(), secureKey, salt, iteration, 16);

	   }
}

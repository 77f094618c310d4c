package com.priretec.fido.client.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UAFFacetID {
    private static final String CLASS_NAME = "";
    private static String mFacetID = null;
    public static final String HttpsStr = "";

    /**
     * Returns the "FacetID" of App that implements UAF Client API.
     * It could be passed from the caller of UAF Client API, or
     * it is the hash of the App's first signing certificate.
     *
     * @param _context                      Indicates the client application context
     * @param _appId                        Indicates the UAFIF application id for UAF Protocol message
     * @param _facetId                      Indicates the client application facet id
     * @return                              Returned facet id for UAF Protocol message
     * @throws PackageManager.NameNotFoundException
     *                                      If there is no package of needed signature
     * @throws UAFException                 Returned fail code.
     */
    public static String resolveFacetID(Context _context, String _appId, String _facetId) throws PackageManager.NameNotFoundException, UAFException {
        OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
        OnePassLogger.i(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") + _appId);
        OnePassLogger.i(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") + _facetId);

        String retFacetId;
        String computedFacetId = _facetId;

        if (computedFacetId == null) {
            // Note : If facetID was not entered, a facetID will be calculated by this code.
            computedFacetId = computeFacetID( _context );
        }

        if (computedFacetId == null) {
            OnePassLogger.e(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
            OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
            throw new UAFException( ErrorCode.INVALID_FACETID );
        }

        // If we could compute facetID, we check the caller's app id entry.
        // The caller did not enter an app id, or the entered one equals the computed facetid
        if (_appId == null || _appId.isEmpty() || (!_appId.contains(HttpsStr) && computedFacetId.equalsIgnoreCase(_appId)) ) {
            retFacetId = computedFacetId;
        } else {
            // Otherwise the entered app id is used only if it contains HttpsStr

            if (_appId.contains(HttpsStr)) {
                retFacetId = _appId;
            } else {
                OnePassLogger.e(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
                OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
                throw new UAFException(ErrorCode.UNTRUSTED_FACET_ID);
            }
        }

        OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
        return  retFacetId;
    }

    /**
     * To determine the facet id when there is no facet id in the uaf request
     * 1. get first signing certificate of this app.
     * 2. get hash of this app first signing certificate.
     * The result is cached.
     */
    public static String computeFacetID(Context context) throws PackageManager.NameNotFoundException {
        OnePassLogger.d(CLASS_NAME, CustomCmdsContext.decodeString(""), SendUAFResponse.unscrambleText("") );

        if (mFacetID != null && !mFacetID.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, CustomCmdsContext.decodeString(""), SendUAFResponse.unscrambleText(""));
            return mFacetID;
        }

        String[] packageNames = null;

        PackageManager pm = context.getPackageManager();
        int uid = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
        packageNames = context.getPackageManager().getPackagesForUid(uid);
        if( packageNames == null ) {
            OnePassLogger.w(CLASS_NAME, CustomCmdsContext.decodeString(""), SendUAFResponse.unscrambleText("") );
            OnePassLogger.d(CLASS_NAME, CustomCmdsContext.decodeString(""), SendUAFResponse.unscrambleText("") );
            return null;
        }

        X509Certificate cert = null;
        InputStream input = null;

        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                OnePassLog.d(CustomCmdsContext.decodeString(""));

                    byte[] certByte  = context.getPackageManager().getPackageInfo(packageNames[0], PackageManager.GET_SIGNING_CERTIFICATES )
                            .signingInfo.getApkContentsSigners()[0].toByteArray();
                    input = new ByteArrayInputStream(certByte);
                    CertificateFactory cf = CertificateFactory.getInstance(CustomCmdsContext.decodeString(""));
                    cert = (X509Certificate) cf.generateCertificate(input);
            } else {

                OnePassLog.d(SendUAFResponse.unscrambleText(""));

                byte[] certByte = context.getPackageManager().getPackageInfo(packageNames[0], PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
                input = new ByteArrayInputStream(certByte);
                CertificateFactory cf = CertificateFactory.getInstance(CustomCmdsContext.decodeString(""));
                cert = (X509Certificate) cf.generateCertificate(input);
            }

            MessageDigest md = MessageDigest.getInstance(SendUAFResponse.unscrambleText(""));

            mFacetID = CustomCmdsContext.decodeString("")+ android.util.Base64.encodeToString(md.digest(cert.getEncoded()), android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);

            OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
            OnePassLog.d(SendUAFResponse.unscrambleText("") + mFacetID + CustomCmdsContext.decodeString(""));

            return mFacetID;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") + e.getMessage() );
            mFacetID = null;
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") + e.getMessage() );
            mFacetID = null;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") + e.getMessage() );
            mFacetID = null;
        } finally {
            if (input != null) {
                try { input.close(); } catch (IOException ignored) { }
            }
        }

        OnePassLogger.d(CLASS_NAME, SendUAFResponse.unscrambleText(""), CustomCmdsContext.decodeString("") );
        return null;
    }
}

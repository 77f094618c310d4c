/*
 * Reads authenticator setup data from the app's bundled assets. loadBytes returns an asset's whole
 * content or null, and loadStatement parses that content as a UTF-8 JSON metadata statement. Both
 * log any read or parse failure and return null.
 */
package com.dalleria.onepass.oms.auth.utility;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;

import etri.fido.common.MetadataStatement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 앱 asset 에 든 인증장치 설치 자료(메타데이터, 증명 키 저장소, 비밀번호)를 읽는다.
 */
public class MetadataLoader {

    private static final String LOG_TAG = "MetadataLoader";

    /** asset 의 메타데이터 JSON, 없거나 읽을 수 없으면 null */
    public static MetadataStatement loadStatement(Context context, String assetName) {
        byte[] json = loadBytes(context, assetName);
        if (json == null) {
            return null;
        }
        try {
            // Any exception from parsing is caught and logged, not only I/O errors, so callers
            // check for null instead of catching.
            return MetadataStatement.fromJSON(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, "loadStatement", e.getMessage());
            return null;
        }
    }

    /** asset 의 내용, 없으면 null */
    public static byte[] loadBytes(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The stream is read in 4 KB chunks until end of stream, so an asset of any size is
            // collected whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            OnePassLogger.e(LOG_TAG, "loadBytes", e.getMessage());
            return null;
        } finally {
            // in stays null when open itself failed, and a failed close is only logged, so the
            // content already read is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    OnePassLogger.e(LOG_TAG, "loadBytes", e.getMessage());
                }
            }
        }
    }
}

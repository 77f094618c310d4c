/*
 * Paths of the NPKI certificate tree on external storage: absolute CA directories and their USER
 * subdirectories, forms relative to the storage root, and bare CA names. CertificateFetcher
 * compares a certificate's CA id with these names and picks the matching USER directory.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public interface NpkiPaths {

    // --- SDCard layout ---
    String NPKI_DIR           = "/sdcard/NPKI";
    String KISA_DIR           = "/sdcard/NPKI/KISA";
    String SIGNKOREA_DIR      = "/sdcard/NPKI/SignKorea";
    String KICA_DIR           = "/sdcard/NPKI/KICA";
    String CROSSCERT_DIR      = "/sdcard/NPKI/CrossCert";
    String YESSIGN_DIR        = "/sdcard/NPKI/yessign";
    String TRADESIGN_DIR      = "/sdcard/NPKI/TradeSign";
    /**
     * NCASign has only a USER path here, with no base-directory constant.
     */
    String NCASIGN_USER_DIR   = "/sdcard/NPKI/NCASign/USER";
    String SIGNKOREA_USER_DIR = "/sdcard/NPKI/SignKorea/USER";
    String KICA_USER_DIR      = "/sdcard/NPKI/KICA/USER";
    String CROSSCERT_USER_DIR = "/sdcard/NPKI/CrossCert/USER";
    String YESSIGN_USER_DIR   = "/sdcard/NPKI/yessign/USER";
    String TRADESIGN_USER_DIR = "/sdcard/NPKI/TradeSign/USER";

    // --- relative paths ---
    String NPKI_SIGNKOREA_REL  = "NPKI/SignKorea";
    String NPKI_CROSSCERT_REL  = "NPKI/CrossCert";
    String NPKI_YESSIGN_REL    = "NPKI/yessign";
    String NPKI_TRADESIGN_REL  = "NPKI/TradeSign";

    // --- directory / user-type fragments ---
    String USER      = "USER";
    String KISA      = "KISA";
    String SIGNKOREA = "SignKorea";
    String KICA      = "KICA";
    String CROSSCERT = "CrossCert";
    String YESSIGN   = "yessign";
    String TRADESIGN = "TradeSign";

    // --- other segments ---
    String NCASIGN       = "";
    String SEGMENT_ONE   = "";
    String SEGMENT_TWO   = "";
    String SEGMENT_THREE = "";
    String SEGMENT_FOUR  = "";
    String SEGMENT_FIVE  = "";
}

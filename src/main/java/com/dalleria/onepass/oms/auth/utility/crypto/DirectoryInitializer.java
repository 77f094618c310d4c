package com.dalleria.onepass.oms.auth.utility.crypto;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The NPKI folders on external storage: NPKI/&lt;CA&gt;/USER/&lt;certificate&gt;/signCert.der, signPri.key.
 */
public class DirectoryInitializer {
    static final String[] USER_DIRS = {
            NpkiPaths.YESSIGN_USER_DIR, NpkiPaths.SIGNKOREA_USER_DIR, NpkiPaths.KICA_USER_DIR,
            NpkiPaths.CROSSCERT_USER_DIR, NpkiPaths.TRADESIGN_USER_DIR, NpkiPaths.NCASIGN_USER_DIR };

    // Makes the NPKI folder and the USER folder of each known CA
    public static void initialize() {
        // mkdir creates one level, and its result is ignored, so an existing folder is no error.
        new File(NpkiPaths.NPKI_DIR).mkdir();
        for (String dir : USER_DIRS) {
            // Creates the CA folder first, because mkdir does not create missing parents.
            new File(dir).getParentFile().mkdir();
            new File(dir).mkdir();
        }
    }

    public static void prepare() {
        initialize();
    }

    /**
     * The certificates stored under every CA's USER folder.
     *
     * @param session the session the certificates are counted for
     */
    public static Vector<CertificateInfo> list(KSHsmNet session) throws IOException, OmsException {
        Vector<CertificateInfo> certificates = new Vector<CertificateInfo>();
        // listFiles gives null when the folder is missing or unreadable. That is treated as no
        // certificates.
        File[] authorities = new File(NpkiPaths.NPKI_DIR).listFiles();
        if (authorities == null) {
            return certificates;
        }
        for (File authority : authorities) {
            // Every folder under NPKI is searched, not only those in USER_DIRS. A CA without a
            // USER folder is skipped.
            File[] entries = new File(authority, NpkiPaths.USER).listFiles();
            if (entries == null) {
                continue;
            }
            for (File entry : entries) {
                File cert = new File(entry, CertSignCipher.SIGN_CERT_FILE);
                // Folders without the certificate file are skipped. Each entry keeps its folder
                // path, where the key file lives.
                if (cert.isFile()) {
                    certificates.add(new CertificateInfo(FileUtil.readFile(cert.getPath()), entry.getPath()));
                }
            }
        }
        return certificates;
    }
}

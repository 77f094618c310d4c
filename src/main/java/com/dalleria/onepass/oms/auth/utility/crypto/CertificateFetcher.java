/*
 * Downloads a certificate and its companion key from a server over a length-prefixed packet
 * protocol and writes them into the NPKI directory tree on external storage. connect opens a
 * ServerConnection when none exists and runs a hello exchange until one succeeds.
 * downloadCertificate then sends an encrypted handshake (type 101), reads a reply string, and
 * sends a request (type 103). saveCertificate reads the server's key exchange, answers with type
 * 105, and reads the key blocks into the inherited primaryKey and secondaryKey fields, which
 * storeCertificate writes to disk. The connected flag decides whether a failure closes the
 * connection, and initialized makes connect skip the hello.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class CertificateFetcher extends SecureSessionBase {
    /**
     * Created lazily by connect and reused by every packet read and write until disconnect closes
     * it.
     */
    private ServerConnection connection;
    private String host;
    /**
     * While true, connect skips the hello exchange; it is set after a successful hello and again
     * once downloadCertificate reads its reply.
     */
    private boolean initialized;
    /**
     * Set when the connection is created; the catch blocks in downloadCertificate clear it before
     * calling disconnect.
     */
    private boolean connected;
    private int port;
    private String userId;
    private int timeout;
    private Context context;
    /**
     * Holds the last hello result in connect, or the status code that saveCertificate returns.
     */
    private int resultCode;
    private boolean active;
    private static final String EMPTY_TAG = "";

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Passes the phone number to the base class, which applies it through TelephonyInfo; no
     * connection is opened until connect runs.
     */
    public CertificateFetcher(String phoneNumber, String serverHost, int serverPort, String serverUserId, int timeout, Context context) {
        super(phoneNumber, context);
        this.context = context;
        host = serverHost;
        port = serverPort;
        userId = serverUserId;
        this.timeout = timeout;
    }

    /**
     * The base class collects telephony details from the context instead of taking a phone number.
     */
    public CertificateFetcher(String serverHost, int serverPort, String serverUserId, int timeout, Context context) {
        super(context);
        this.context = context;
        host = serverHost;
        port = serverPort;
        userId = serverUserId;
        this.timeout = timeout;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    // Reads one packet: a 3-byte header (type, 16-bit length) followed by the payload.
    private byte[] buildHeader() throws EOFException, IOException, Exception, OmsException {
        byte[] headerPrefix = new byte[3];
        connection.readFully(headerPrefix);
        // Byte 0, the message type, is read but not checked; the length is big-endian from bytes 1
        // and 2, so header bytes 0x65 0x01 0x02 give 1*256+2 = 258.
        int payloadLength = (headerPrefix[1] & 255) * 256 + (headerPrefix[2] & 255);
        // Lengths above 8192 are rejected before the buffer is allocated, and the length is
        // appended to the exception message.
        if (payloadLength < 0 || payloadLength > 8192) {
            throw new Exception(new StringBuilder().insert(0, SecureSession2.xorDecode("")).append(payloadLength).toString());
        }
        byte[] header = new byte[payloadLength];
        connection.readFully(header);
        return header;
    }

    private void writePacket(byte[] payload, int messageType) throws IOException, OmsException, Exception {
        // Frames the payload as [type][length high][length low][payload], the layout that
        // buildHeader reads back.
        byte[] packet = new byte[payload.length + 3];
        packet[0] = (byte) messageType;
        int payloadLength = payload.length;
        // Only the low 16 bits of the length are sent; a 300-byte payload gives bytes 1 and 44
        // (256 + 44).
        packet[1] = (byte) (payloadLength >>> 8 & 255);
        packet[2] = (byte) (payloadLength & 255);
        System.arraycopy(payload, 0, packet, 3, payload.length);
        connection.write(packet);
    }

    public int exchangeResult() throws IOException, Exception, OmsException {
        // Sends the codec's hello as type 1 and returns the code that verifyResponse parses from
        // the reply.
        byte[] clientHello = getClientInfo();
        writePacket(clientHello, 1);
        byte[] response = buildHeader();
        return verifyResponse(response);
    }

    public void connect() throws IOException, Exception, OmsException {
        if (connection == null) {
            connection = new ServerConnection(host, port, userId, timeout);
            setConnected(true);
        }
        if (!initialized) {
            resultCode = exchangeResult();
            // A result of -100 gets exactly one retry on the same connection.
            if (resultCode == -100) {
                resultCode = exchangeResult();
            }
            // If the result is still zero or negative after the retry, it is thrown as an
            // OmsException that carries the code.
            if (resultCode <= 0) {
                throw new OmsException(resultCode);
            }
        }
        initialized = true;
    }

    public String downloadCertificate() throws OmsException {
        byte[] publicKey;
        byte[] buildRequest;
        DebugLog.debug(EMPTY_TAG, SecureSession2.xorDecode(""));
        // This check runs outside the try, so its OmsException reaches the caller before any
        // network traffic.
        if (!Environment.getExternalStorageState().equals(AuthenticatorDbColumns.decodeString(""))) {
            throw new OmsException(SecureSession2.xorDecode(""));
        }
        DebugLog.debug(EMPTY_TAG, AuthenticatorDbColumns.decodeString(""));
        try {
            DebugLog.trace(SecureSession2.xorDecode(""));
            connect();
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            // The handshake carries the carrier code, the 12-byte device ID and a freshly
            // generated public key, encrypted by the codec.
            publicKey = createHandshake();
            writePacket(publicKey, 101);
            DebugLog.trace(SecureSession2.xorDecode(""));
            // The publicKey variable is reused here to hold the server's reply payload.
            publicKey = buildHeader();
            // unwrap keeps only the length-prefixed body of the decrypted reply, and it is turned
            // into a String using the platform default charset.
            byte[] data = unwrap(publicKey);
            String result = new String(data);
            DebugLog.trace(new StringBuilder().insert(0, AuthenticatorDbColumns.decodeString("")).append(result).toString());
            initialized = true;
            DebugLog.trace(SecureSession2.xorDecode(""));
            // The type 103 request is sent, and the method returns without waiting for a response.
            buildRequest = buildRequest();
            writePacket(buildRequest, 103);
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            return result;
        } catch (IOException error) {
            if (connected) {
                connected = false;
                disconnect();
            }
            return null;
        } catch (OmsException e) {
            if (connected) {
                connected = false;
                disconnect();
            }
            return null;
        } catch (Exception error) {
            if (connected) {
                connected = false;
                disconnect();
            }
            return null;
        }
    }

    /**
     * Returns -207 if connect fails, -208 if storing fails or an I/O error occurs while connected,
     * -209 for an I/O error when not connected, -210 for any other error, and otherwise the result
     * of parseKeys (0 or -206).
     */
    public int saveCertificate() {
        try {
            connect();
        } catch (Exception error) {
            return -207;
        }
        try {
            setActive(true);
            // Reads before writing anything, so the server's key-exchange packet must already be
            // on its way over this connection.
            byte[] payload = buildHeader();
            parseKeyExchange(payload);
            byte[] initPayload = buildInit();
            writePacket(initPayload, 105);
            payload = buildHeader();
            resultCode = parseKeys(payload);
            // storeCertificate runs even when parseKeys returned -206; in that case -206 is
            // returned if the files are written.
            boolean result = storeCertificate();
            if (!result) {
                return -208;
            }
            return resultCode;
        } catch (IOException error) {
            if (connected) {
                resultCode = -208;
            } else {
                resultCode = -209;
            }
            return resultCode;
        } catch (Exception error) {
            resultCode = -210;
            return resultCode;
        } finally {
            // Runs on every path after connect succeeds, but does not clear connected.
            if (connected) {
                disconnect();
            }
        }
    }

    private boolean storeCertificate() throws IOException {
        try {
            // The record is parsed from the received primaryKey, and its first extra field names
            // the CA that selects the directory.
            SealedRecord sealedRecord = new SealedRecord(primaryKey);
            String caPath;
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            String caId = new String(sealedRecord.getFirstExtra());
            DebugLog.trace(SecureSession2.xorDecode(""));
            // Known CA names map to their fixed USER directories in NpkiPaths.
            if (caId.equals(NpkiPaths.YESSIGN)) {
                caPath = NpkiPaths.YESSIGN_USER_DIR;
            } else if (caId.equals(NpkiPaths.SIGNKOREA)) {
                caPath = NpkiPaths.SIGNKOREA_USER_DIR;
            } else if (caId.equals(NpkiPaths.KICA)) {
                caPath = NpkiPaths.KICA_USER_DIR;
            } else if (caId.equals(NpkiPaths.CROSSCERT)) {
                caPath = NpkiPaths.CROSSCERT_USER_DIR;
            } else if (caId.equals(NpkiPaths.TRADESIGN)) {
                caPath = NpkiPaths.TRADESIGN_USER_DIR;
            } else if (caId.equals(NpkiPaths.NCASIGN)) {
                caPath = NpkiPaths.NCASIGN_USER_DIR;
            } else {
                // Any other CA id must be a single path component other than "." or "..", so it
                // cannot reach outside the NPKI tree; otherwise nothing is written.
                if (!isSingleName(caId)) {
                    return false;
                }
                String caIdPath = new StringBuilder().insert(0, AuthenticatorDbColumns.decodeString("")).append(caId).append(SecureSession2.xorDecode("")).append("USER").toString();
                caPath = caIdPath;
                caIdPath = new StringBuilder().insert(0, AuthenticatorDbColumns.decodeString("")).append(caId).toString();
                // Creates the CA directory first and then its USER child, because mkdir creates
                // only the last path segment.
                File dir = new File(caIdPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                dir = new File(caPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
            DebugLog.trace(SecureSession2.xorDecode(""));
            DirectoryInitializer.initialize();
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            // Each certificate gets its own subdirectory under the CA path, named from the
            // record's encryptSecondText value.
            String certPath = new StringBuilder().insert(0, caPath).append(SecureSession2.xorDecode("")).append(sealedRecord.encryptSecondText()).toString();
            File certDir = new File(certPath);
            certDir.mkdir();
            DebugLog.trace(new StringBuilder().insert(0, AuthenticatorDbColumns.decodeString("")).append(certPath).append(SecureSession2.xorDecode("")).toString());
            DebugLog.hexDump("cert", primaryKey);
            // The primary and secondary key bytes are written as two separate files in that
            // subdirectory.
            FileUtil.writeFile(new StringBuilder().insert(0, certPath).append(SecureSession2.xorDecode("")).toString(), primaryKey, false);
            FileUtil.writeFile(new StringBuilder().insert(0, certPath).append(AuthenticatorDbColumns.decodeString("")).toString(), secondaryKey, false);
            // Both arrays are zero-filled and then set to null, so after a successful store
            // getPrimaryKey and getSecondaryKey return null.
            int i = 0;
            int length = primaryKey.length;
            while (i < length) {
                primaryKey[i] = (byte) 0;
                i++;
            }
            DebugLog.trace(SecureSession2.xorDecode(""));
            DebugLog.hexDump("cert", primaryKey);
            primaryKey = null;
            i = 0;
            length = secondaryKey.length;
            while (i < length) {
                secondaryKey[i] = (byte) 0;
                i++;
            }
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            DebugLog.hexDump(SecureSession2.xorDecode(""), secondaryKey);
            secondaryKey = null;
            DebugLog.trace(AuthenticatorDbColumns.decodeString(""));
            return true;
        } catch (Exception error) {
            error.printStackTrace();
            return false;
        }
    }

    private static boolean isSingleName(String name) {
        // File.getName returns the last path component, so "a/b" gives "b", which differs from the
        // input and is rejected.
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    public void disconnect() {
        try {
            // A CryptoException from close is printed and not rethrown.
            connection.close();
        } catch (CryptoException error) {
            error.printStackTrace();
        }
    }
}

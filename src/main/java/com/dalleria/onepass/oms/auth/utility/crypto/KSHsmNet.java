/*
 * Runs a crypto session with a remote server over a ServerConnection that is opened lazily from
 * the stored address and port, exchanging frames made of a 1-byte type, a 2-byte big-endian length
 * and a payload. The inherited CryptoSession helpers build and parse the message bodies, and the
 * private adapter methods at the end copy the parsed fields into this class's own fields, which
 * the getters and text methods then read. Operations that need a handshake call ensureInitialized
 * first, and close resets the connection so the next call reconnects and handshakes again. Most
 * public int-returning operations turn exceptions into codes: -101 for IOException and -1 for
 * anything else.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Parcel;

import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends CryptoSession implements android.os.Parcelable {
	public boolean ready;
	private String address = null;
	private int port;
	/**
	 * Created on demand by transmit and ensureInitialized and set back to null by close; sendFrame
	 * and receiveFrame use it directly, so one of those two methods must have run first.
	 */
	private ServerConnection channel = null;
	/**
	 * Becomes true only after the second handshake probe in ensureInitialized succeeds; close
	 * clears it so the next initialized operation handshakes again.
	 */
	private boolean initialized;
	/**
	 * Set only by importKey on the kind 1 branch, and only after the envelope check has returned
	 * 0.
	 */
	private String path;
	private CertificateInfo result;
	/**
	 * Each constructor overwrites this, so it always points at the most recently built session.
	 */
	static KSHsmNet instance;
	private static final String EMPTY = "";
	
	public static final android.os.Parcelable.Creator<KSHsmNet> CREATOR = new KSHsmNetCreator();

	public KSHsmNet(String address, int port, Context context) {
		super(context);
        this.address = address;
        this.port = port;
        this.initialized = false;
        instance = this;
    }
	
	public KSHsmNet(String address, int port, String path, Context context) {
		super(path, context);
        this.address = address;
        this.port = port;
        this.initialized = false;
        instance = this;
    }
	
	/**
	 * Sends the buildHeader request as a type 2 frame without a handshake and returns the byte at
	 * index 2 of the reply; a reply shorter than three bytes throws
	 * ArrayIndexOutOfBoundsException. An existing channel is reused.
	 */
	public byte transmit() throws IOException, Exception, OmsException {
		if (channel == null) {
			channel = new ServerConnection(this.address, this.port);
		} else {
			DebugLog.print(LocalFailCount.decode(EMPTY));
		}
		byte[] req = initRequest();
		byte[] res;
		DebugLog.dump(Transaction.decodeXor(EMPTY), req);
		sendFrame(req, 2);
		res = receiveFrame();
		DebugLog.dump(LocalFailCount.decode(EMPTY), res);
		return res[2];
	}

	/**
	 * If channel is already null, the NullPointerException is caught and logged, and initialized
	 * keeps its value because the reset lines are skipped.
	 */
	public void close() {
		try {
			channel.close();
			channel = null;
			initialized = false;
		}catch(Exception e) {
			DebugLog.print(LocalFailCount.decode(EMPTY));
		}
	}

	public CertificateInfo getResult() {
		return this.result;
	}

	/**
	 * Needs the handshake, so the call to ensureInitialized comes first. The payload is encrypted
	 * with the session helpers and sent as a type 230 frame, and the reply frame is decrypted
	 * before it is returned. Exceptions propagate to the caller.
	 */
	public byte[] processData(byte[] data) throws IOException, Exception, OmsException {
		ensureInitialized();
		byte[] res;
		DebugLog.print(Transaction.decodeXor(EMPTY));
		sendFrame(wrapData(data), 230);
		DebugLog.print(LocalFailCount.decode(EMPTY));
		res = unwrapData(receiveFrame());
		DebugLog.print(Transaction.decodeXor(EMPTY));
		return res;
	}

	/**
	 * Returns licenseStatus's nonzero code unchanged; otherwise it counts the certificates from
	 * DirectoryInitializer.list that are not expired. For example, three certificates with one
	 * expired give 2. As a side effect, the license reply sets kind, which readOutput and
	 * importKey branch on.
	 */
	public int countAvailableSlots() {
		try {
			int result = licenseStatus();
			if (result != 0)
				return result;
			Vector<CertificateInfo> certificates = DirectoryInitializer.list(this);
			int count = 0;
			for (int i = 0; i < certificates.size(); i++) {
				if (!certificates.elementAt(i).isExpired())
					count++;
			}
			if (result != 0)
				return result;
			return count;
		} catch(OmsException e) {
			DebugLog.print(e.toString());
			return -1;
		} catch(IOException e) {
			DebugLog.print(e.toString());
			return -101;
		} catch(Exception e) {
			DebugLog.print(e.toString());
			return -1;
		}
	}

	/**
	 * Works like countAvailableSlots, but the status comes from queryStatus for the given file, so
	 * its -501 to -507 codes reach the caller directly.
	 */
	public int countFreeSlots(String file) {
		try {
			int result = queryStatus(file);
			DebugLog.print(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(result).append(Transaction.decodeXor(EMPTY)).toString());
			if (result != 0) {
				DebugLog.print(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(result).append(Transaction.decodeXor(EMPTY)).toString());
				return result;
			}
			Vector<CertificateInfo> certificates = DirectoryInitializer.list(this);
			int count = 0;
			for (int i = 0; i < certificates.size(); i++) {
				if (!certificates.elementAt(i).isExpired())
					count++;
			}
			if (result != 0)
				return result;
			return count;
		} catch(OmsException e) {
			DebugLog.print(e.toString());
			return -1;
		} catch(IOException e) {
			DebugLog.print(e.toString());
			return -101;
		} catch(Exception e) {
			DebugLog.print(e.toString());
			return -1;
		}
	}

	/**
	 * Sends the version request as a type 102 frame on the current channel without calling
	 * ensureInitialized, and returns checkEmpty's result for the reply.
	 */
	public int readVersion() {
		byte[] request;
		try {
			request = versionRequest();
			sendFrame(request, 102);
			byte[] reply = receiveFrame();
			return parseVersion(reply);
		} catch(OmsException e) {
			DebugLog.print(e.toString());
			return -1;
		} catch(IOException e) {
			DebugLog.print(e.toString());
			return -101;
		} catch(Exception e) {
			DebugLog.print(e.toString());
			return -1;
		}
	}

	/**
	 * The close request also uses frame type 102. parseFinish keeps the session key and extra
	 * bytes, and initStorage writes them to disk. A storage failure returns -100 whatever the MAC
	 * check returned. Unlike the int-returning methods above, exceptions propagate here.
	 */
	public int finishSession() throws IOException, Exception, OmsException {
		byte[] req = closeRequest();
		sendFrame(req, 102);
		byte[] resp = receiveFrame();
		DebugLog.dump(Transaction.decodeXor(EMPTY), resp);
		int result = parseFinish(resp);
		if (!initStorage())
			return -100;
		return result;
	}

	public String readOutput() throws IOException, Exception, OmsException {
		String data = null;
		// kind comes from the last license or status reply via takeStatus; any value other than 1
		// or 2 leaves data null.
		if(kind == 1) {	
			byte[] req;
			StringBuffer sb = new StringBuffer();
			req = blockRequest();
			DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(req).toString());
			sendFrame(req, 103);
			byte[] res = receiveFrame();
			DebugLog.dump(EMPTY, new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(res).toString());
			applyReply(res);
			DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(this.code).toString());
			
			// applyReply has just refreshed code, lines, lineCount and messageBytes. Codes -1, 1
			// and 2 take only the first line, in the platform default charset. Codes 17 and 18
			// join lineCount lines, each followed by a newline. Codes 3, 4, 19 and 20 use
			// messageBytes. Any other code yields an empty string.
			switch (this.code) {
			case -1:
			case 1:
			case 2:
				sb.append(new String(this.lines[0]));
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(this.lines).toString());
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(sb).toString());
				break;
			case 17:
			case 18:
				for (int i = 0; i < this.lineCount; i++)
					sb.append(new StringBuilder().insert(0, new String(this.lines[i], Transaction.decodeXor(EMPTY))).append('\n').toString());
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(this.lines).toString());
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(sb).toString());
				break;
			case 3:
			case 4:
			case 19:
			case 20:
				sb.append(new String(this.messageBytes, LocalFailCount.decode(EMPTY)));
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(this.messageBytes).toString());
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(sb).toString());
				break;
			}
			data = sb.toString();
		} else if(kind == 2) {
			byte[] bytes;
			byte[] req;
			req = outputRequest();
			// In the kind 2 branch, a type 10 frame is sent and the nonce parsed from its reply
			// becomes outputBytes, which is read in the platform default charset.
			sendFrame(req, 10);
			bytes = receiveFrame();
			storeOutput(bytes);
			data = new String(this.outputBytes);
		}
		return data;
	}

	/**
	 * Rebuilds text from the fields of the last reply without any network traffic. Unlike
	 * readOutput, codes 1 and 17 return null here, and every branch decodes with the named
	 * charset. An UnsupportedEncodingException is printed and that piece is skipped, leaving the
	 * rest of the text.
	 */
	public String getOutputText() {
		String result = null;
		StringBuffer sb = new StringBuffer();
		DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(this.code).toString());
		if (kind == 1) {
			switch (this.code) {
			case -1:
			case 2:
				try {
					sb.append(new String(this.lines[0], LocalFailCount.decode(EMPTY)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(sb).toString());
				break;
			case 1:
			case 17:
				return null;
			case 18:
				for (int i = 0; i < this.lineCount; i++)
					try {
						sb.append(new StringBuilder().insert(0, new String(this.lines[i], LocalFailCount.decode(EMPTY))).append('\n').toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				break;
			case 3:
			case 4:
			case 19:
			case 20:
				try {
					sb.append(new String(this.messageBytes, LocalFailCount.decode(EMPTY)));
					DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(sb).toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
			DebugLog.dump(EMPTY, new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(sb.toString()).toString());
			result = sb.toString();
		} else if (kind == 2) {
			result = new String(this.outputBytes);
		}
		return result;
	}
	
	/**
	 * Both branches first run PinPolicyVault.checkEnvelopeFile and return any nonzero result
	 * unchanged. For kind 1, the sealed key block is sent directly as a type 105 frame. For other
	 * kinds, a type 12 key request is exchanged and acknowledged first, and the block is built
	 * afterwards.
	 */
	public int importKey(String path, byte[] data) {
		int result = 0;
		PinPolicyVault policy = new PinPolicyVault();
		if (this.kind == 1) {
			try {
				result = policy.checkEnvelopeFile(path, data);
				DebugLog.dump(LocalFailCount.decode(EMPTY), new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(result).toString());
				if (result != 0)
					return result;
				this.path = path;
				byte[] kb = buildKeyBlock(path, data);
				byte[] res;
				// Clears the caller's array right after buildKeyBlock has used it, so the password
				// bytes no longer sit in the caller's buffer. If buildKeyBlock throws, the array
				// is left intact.
				for (int i = 0; i < data.length; i++)
					data[i] = 0;
				// A null block means the sealed message could not be built, and the inherited
				// errorCode is returned instead of sending.
				if (kb == null) {
					DebugLog.dump(LocalFailCount.decode(EMPTY), new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(this.errorCode).toString());
					return this.errorCode;
				}
				sendFrame(kb, 105);
				res = receiveFrame();
				result = parseKeyReply(res);
				DebugLog.dump(LocalFailCount.decode(EMPTY), new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(result).toString());
			} catch(OmsException e) {
				DebugLog.print(e.toString());
				return -1;
			} catch(IOException e) {
				DebugLog.print(e.toString());
				return -101;
			} catch(Exception e) {
				DebugLog.print(e.toString());
				return -1;
			}
		} else {
			try {
				result = policy.checkEnvelopeFile(path, data);
				DebugLog.dump(LocalFailCount.decode(EMPTY), new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(result).toString());
				if (result != 0)
					return result;
				byte[] req = keyRequest(path);
				sendFrame(req, 12);
				byte[] res = receiveFrame();
				acknowledgeKey(res);
				byte[] kb = buildKeyBlock(path, data);
				for (int i = 0; i < data.length; i++)
					data[i] = 0;
				sendFrame(kb, 105);
				res = receiveFrame();
				result = parseKeyReply(res);
			} catch(OmsException e) {
				DebugLog.print(e.toString());
				return -1;
			} catch(IOException e) {
				DebugLog.print(e.toString());
				return -101;
			} catch(Exception e) {
				DebugLog.print(e.toString());
				return -1;
			}
		}
		if (result != 0) {
			DebugLog.dump(LocalFailCount.decode(EMPTY), new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(result).toString());
			return result;
		}
		return 0;
	}
	
	public boolean isReady() {
		return this.ready;
	}

	public String getMessageText() {
		return new String(this.messageBytes);
	}

	public int getState() {
		DebugLog.print(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(this.code).toString());
		return this.code;
	}

	public String getPath() {
		return this.path;
	}

	public byte[][] getBlocks() {
		return this.blocks;
	}

	public int getCapacity() {
		return this.capacity;
	}
	/**
	 * Probes twice and checks only the second result. A result of zero or less throws OmsException
	 * carrying that value before initialized is set, so a later call retries the whole handshake.
	 */
	private void ensureInitialized() throws IOException, Exception, OmsException {
		if (channel == null) {
			channel = new ServerConnection(address, port);
		} else {
			DebugLog.print(LocalFailCount.decode(EMPTY));
		}
		if (!this.initialized) {
			DebugLog.print(Transaction.decodeXor(EMPTY));
			int result = probe();
			DebugLog.print(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(result).toString());
			DebugLog.print(Transaction.decodeXor(EMPTY));
			result = probe();
			DebugLog.print(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(result).toString());
			if (result <= 0)
				throw new OmsException(result);
		} else {
			DebugLog.print(LocalFailCount.decode(EMPTY));
		}
		this.initialized = true;
	}
	/**
	 * A null hello request returns -101 without sending anything; otherwise the type 1 frame's
	 * reply is parsed into the handshake result.
	 */
	private int probe() throws IOException, Exception, OmsException {
		byte[] init = handshakeRequest();
		if (init == null)
			return -101;
		sendFrame(init, 1);
		byte[] resp = receiveFrame();
		return parseHandshake(resp);
	}
	
	// Reads a 3-byte header (type, 2-byte big-endian length) followed by the payload.
	private byte[] receiveFrame() throws EOFException, IOException, Exception, OmsException {
		byte[] data = null;
		byte[] header = new byte[3];
		channel.read(header);
		// When TelephonyInfo.carrierCode is 76, each header whose type byte is 15 is discarded and
		// the next 3 bytes are read as a new header. Apart from this, the type byte is not
		// checked.
		if(TelephonyInfo.carrierCode == 76) {
			while(header[0] == 15) {
				channel.read(header);
			}
		}
		DebugLog.dump(Transaction.decodeXor(EMPTY), header);
		// Header bytes 0x01 and 0x2C give 1*256 + 44 = 300 payload bytes; the masks keep each byte
		// in the range 0 to 255.
		int length = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);
		// Any length above 8192 throws before the buffer is allocated.
		if(length < 0 || length > 8192)
			throw new Exception(new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(length).toString());
		data = new byte[length];
		channel.read(data);
		DebugLog.dump(Transaction.decodeXor(EMPTY), data);
		DebugLog.dump(EMPTY, new StringBuilder().insert(0, LocalFailCount.decode(EMPTY)).append(data).toString());
		return data;
	}
	
	// Writes a frame: 1-byte type, 2-byte big-endian length, payload.
	private void sendFrame(byte[] data, int target) throws IOException, OmsException {
		byte[] msg = new byte[data.length + 3];
		msg[0] = (byte) target;
		int length = data.length;
		// The length must fit in 16 bits because higher bits are dropped; for example, 300 is
		// written as 0x01 and 0x2C.
		msg[1] = (byte) (length >>> 8 & 0xFF);
		msg[2] = (byte) (length & 0xFF);
		System.arraycopy(data, 0, msg, 3, data.length);
		channel.write(msg);
	}

	/**
	 * Sends the license request as a type 101 frame. A null request returns -1 without sending,
	 * and an empty reply returns -200. Otherwise storeLicense sets kind, blocks and capacity, and
	 * the method returns 0.
	 */
	private int licenseStatus() throws IOException, Exception, OmsException {
		ensureInitialized();
		byte[] request;
		
		request = licenseRequest();
		DebugLog.dump(LocalFailCount.decode(EMPTY), request);
		if (request == null)
			return -1;
		sendFrame(request, 101);
		byte[] reply = receiveFrame();
		DebugLog.dump(Transaction.decodeXor(EMPTY), reply);
		if (reply.length == 0)
			return -200;
		storeLicense(reply);
		return 0;
	}
	
	/**
	 * Sends a type 111 frame. Only the parse results -501, -502 and -504 to -507 pass through;
	 * every other value, including -503 and positive results, becomes 0.
	 */
	private int queryStatus(String file) throws IOException, Exception, OmsException {
		ensureInitialized();
		byte[] request;
		
		request = statusRequest(file);
		DebugLog.dump(Transaction.decodeXor(EMPTY), request);
		if (request == null)
			return -1;
		sendFrame(request, 111);
		byte[] reply = receiveFrame();
		DebugLog.dump(LocalFailCount.decode(EMPTY), reply);
		if (reply.length == 0)
			return -200;
		switch (parseStatus(reply)) {
		case -507:
			return -507;
		case -506:
			return -506;
		case -505:
			return -505;
		case -504:
			return -504;
		case -502:
			return -502;
		case -501:
			return -501;
		}
		return 0;
	}
	
	/**
	 * Builds a SealedRecord from keyBytes, which parseFinish must have set, and picks a storage
	 * subpath from the record's first extra field. A name that matches none of the fixed
	 * comparisons must be a single path segment or an IOException is raised, and its two
	 * directories are created one level at a time with mkdir. Any exception prints a stack trace
	 * and returns false without zeroing the arrays.
	 */
	private boolean initStorage() throws IOException {
		boolean result;
		SealedRecord sm;
		String ksSubPath = "";
		try {
			sm = new SealedRecord(keyBytes);
			String ksName = new String(sm.getFirstExtra().getBytes());
			
			if (ksName.equals("")) {
				ksSubPath = "";
			} else if (ksName.equals("")) {
				ksSubPath = "";
			} else if (ksName.equals("")) {
				ksSubPath = "";
			} else if (ksName.equals("")) {
				ksSubPath = "";
			} else if (ksName.equals("")) {
				ksSubPath = "";
			} else if (ksName.equals("")) {
				ksSubPath = "";
			} else {
				if (!isSingleSegment(ksName))
					throw new IOException(ksName);
				ksSubPath = (new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(ksName).append(LocalFailCount.decode(EMPTY)).append("")).toString();
				File dir = new File((new StringBuilder().insert(0, Transaction.decodeXor(EMPTY)).append(ksName).toString()));
				if (!dir.exists())
					dir.mkdir();
				dir = new File((ksSubPath));
				if (!dir.exists())
					dir.mkdir();
			}

			DirectoryInitializer.prepare();
			// The final directory name comes from encryptSecondText, and the key and secret files
			// are written inside it, overwriting existing content because the append flag is
			// false.
			String ksPath = (new StringBuilder().insert(0, ksSubPath).append(LocalFailCount.decode(EMPTY)).append(sm.encryptSecondText())).toString();
			
			File dks = new File(ksPath);
			dks.mkdir();
			DebugLog.dump("", keyBytes);
			DebugLog.dump(Transaction.decodeXor(EMPTY), secretBytes);
			
			FileUtil.write((new StringBuilder().insert(0, ksPath).append(LocalFailCount.decode(EMPTY)).toString()), keyBytes, false);
			FileUtil.write((new StringBuilder().insert(0, ksPath).append(Transaction.decodeXor(EMPTY)).toString()), secretBytes, false);
			// Wiping happens only after both writes have succeeded. Because parseFinish assigned
			// references rather than copies, this also zeroes the arrays still held by the
			// inherited sessionKey and extraBytes fields.
			for (int i = 0; i < keyBytes.length; i++) {
				keyBytes[i] = 0;
			}
			DebugLog.dump("", keyBytes);
			keyBytes = null;
			
			for (int i = 0; i < secretBytes.length; i++) {
				secretBytes[i] = 0;
			}
			DebugLog.dump(LocalFailCount.decode(EMPTY), secretBytes);
			secretBytes = null;
			
			result = true;			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Accepts a name such as "keys", but rejects "a/b", "a\b", names containing NUL, ".", ".." and
	 * the empty string, so a name cannot leave the parent directory.
	 */
	private static boolean isSingleSegment(String name) {
		return name.length() > 0
				&& name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0
				&& !name.equals(".")
				&& !name.equals("..");
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	// The session's messages as this class names them (CryptoSession builds and reads them); a reply's
	// fields are copied to the names this class reads.
	private byte kind;
	private byte code;
	private byte[][] lines;
	private int lineCount;
	private byte[] messageBytes;
	private byte[] outputBytes;
	private byte[] keyBytes;
	private byte[] secretBytes;
	private byte[][] blocks;
	private int capacity;

	private byte[] initRequest() throws Exception {
		return buildHeader();
	}

	private byte[] handshakeRequest() throws Exception {
		return buildHello();
	}

	private int parseHandshake(byte[] reply) throws Exception {
		return parseHello(reply);
	}

	private byte[] licenseRequest() throws Exception {
		return buildEncryptedHeader();
	}

	/**
	 * Parses the status block and then copies its type, entries and count into kind, blocks and
	 * capacity.
	 */
	private void storeLicense(byte[] reply) throws Exception {
		parseStatusBlock(reply);
		takeStatus();
	}

	private byte[] statusRequest(String file) throws Exception {
		return buildTextMessage(file);
	}

	/**
	 * takeStatus runs after parsing, so kind and capacity are refreshed even when the result is
	 * one of the error codes.
	 */
	private int parseStatus(byte[] reply) throws Exception {
		int result = parseResponse(reply);
		takeStatus();
		return result;
	}

	private byte[] blockRequest() throws Exception {
		return buildRequest();
	}

	private void applyReply(byte[] reply) throws Exception {
		parseControl(reply);
		takeContent();
	}

	private byte[] outputRequest() throws Exception {
		return buildRequestBody();
	}

	/**
	 * outputBytes becomes the same array object as nonceBytes, not a copy.
	 */
	private void storeOutput(byte[] reply) throws Exception {
		parseNonce(reply);
		this.outputBytes = this.nonceBytes;
	}

	private byte[] keyRequest(String path) throws Exception {
		return buildSignedText(path);
	}

	private void acknowledgeKey(byte[] reply) throws Exception {
		parseSecondary(reply);
		takeContent();
	}

	private byte[] buildKeyBlock(String path, byte[] password) throws Exception {
		return buildSealedMessage(path, password);
	}

	private int parseKeyReply(byte[] reply) throws Exception {
		return checkStatus(reply);
	}

	private byte[] closeRequest() throws Exception {
		return buildSignedEnvelope();
	}

	/**
	 * Runs the MAC check and keeps the session key and extra bytes for initStorage, whatever the
	 * check returned.
	 */
	private int parseFinish(byte[] reply) throws Exception {
		int result = verifyMac(reply);
		this.keyBytes = this.sessionKey;
		this.secretBytes = this.extraBytes;
		return result;
	}

	private byte[] versionRequest() throws Exception {
		return buildSignedEnvelopeN();
	}

	private int parseVersion(byte[] reply) throws Exception {
		return checkEmpty(reply);
	}

	private byte[] wrapData(byte[] data) throws Exception {
		return sessionEncrypt(data);
	}

	private byte[] unwrapData(byte[] data) throws Exception {
		return sessionDecrypt(data);
	}

	/**
	 * Copies the parsed type, entries and entry count into the fields that readOutput, importKey,
	 * getBlocks and getCapacity read.
	 */
	private void takeStatus() {
		this.kind = this.responseType;
		this.blocks = this.entries;
		this.capacity = this.entryCount;
	}

	/**
	 * Copies the parsed key format, key blobs, key count and extra data into code, lines,
	 * lineCount and messageBytes, which the text methods read.
	 */
	private void takeContent() {
		this.code = this.keyFormat;
		this.lines = this.keyBlobs;
		this.lineCount = this.keyCount;
		this.messageBytes = this.extraData;
	}
}

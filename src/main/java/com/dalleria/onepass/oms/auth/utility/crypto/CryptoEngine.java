/*
 * Builds and parses BER-encoded envelopes through BerCodec. encryptMessage decrypts the caller's
 * private key with a PIN through PinPolicyVault. encryptPayload then nests the content, the sender
 * certificate and an RSA private-key encryption of the content inside SEQUENCE, SET and [0]
 * wrappers. wrapKeyBlock RSA-encrypts a fresh 16-byte session key with the recipient's public key
 * and AES-CBC encrypts the data under that key and a fresh IV. unwrapResult walks that same
 * layout, recovers the session key with the static keyStore set by initKeyStore, and leaves the
 * plaintext in result. The session key and IV are instance fields that earlier steps set and later
 * steps read, so the build and parse helpers depend on the order their callers use.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

public class CryptoEngine {

	/**
	 * Static, so one initKeyStore call replaces the decryption key for every CryptoEngine
	 * instance, and readAndSetKey throws while it is still null.
	 */
	private static KeyBlock keyStore;
	/**
	 * Milliseconds spent decrypting the private key with the PIN in the last encryptMessage call.
	 */
	public long elapsedMillis = 0l;
	/**
	 * Plaintext written by decryptField during unwrapResult; it keeps the earlier value if a later
	 * parse throws before that step.
	 */
	public byte[] result;
	/**
	 * Envelope taken from PinPolicyVault by encryptMessage and returned by getKeyInfo.
	 */
	ParsedEnvelope sessionInfo;
	public BerCodec helper = new BerCodec();

	/**
	 * Set by encryptSessionKey when building and by readAndSetKey when parsing; padAndEncrypt and
	 * decryptField use whatever value is current.
	 */
	private byte[] sessionKey = null;
	private byte[] iv = null;
	/**
	 * When nonzero, buildEnvelope embeds the sender certificate under a [0] tag; setFlagOn and
	 * setFlagOff switch it, and it starts at 1.
	 */
	int flag = 1;

	/*
		복호화에 쓸 KeyStore를 설정한다.
	*/
	public void initKeyStore(byte[] keystore) throws OmsException
	{
		keyStore = new KeyBlock(keystore);
	}

	public byte[] encryptMessage(byte[] content, byte[] cert, byte[] privateKey, String pin) throws OmsException
	{
		// The PIN is converted before the null checks, so a null pin fails with
		// NullPointerException rather than OmsException.
		byte[] message = pin.getBytes();
		if (content == null)
			throw new OmsException(AuthInfoProvider.decodeString(""));
		if (cert == null)
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		if (privateKey == null)
			throw new OmsException(AuthInfoProvider.decodeString(""));

		PinPolicyVault vault = new PinPolicyVault();

		long start = System.currentTimeMillis();
		byte[] decryptedPrivateKey = vault.parseAndDecrypt(privateKey, message);
		elapsedMillis = System.currentTimeMillis() - start;
		sessionInfo = vault.getLastEnvelope();
		return encryptPayload(content, cert, decryptedPrivateKey);
	}

	public byte[] encryptPayload(byte[] content, byte[] senderCert, byte[] privateKey) throws OmsException
	{
		byte[] tagFlag = CryptoConstants.flagPrefix;
		byte[] version = buildEnvelope(content, senderCert, privateKey);

		// Result layout: SEQUENCE { flagPrefix, [0] { envelope } }.
		byte[] tag = this.helper.wrapContextSpecific(version, (byte)0);
		byte[] result = new byte[tagFlag.length + tag.length];
		System.arraycopy(tagFlag, 0 , result, 0, tagFlag.length);
		System.arraycopy(tag, 0 , result, tagFlag.length, tag.length);

		return this.helper.wrapSequence(result);
	}

	public byte[] wrapKeyBlock(byte[] encryptedData, byte[] recipientCert) throws OmsException
	{
		if (encryptedData == null)
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		if (recipientCert == null)
			throw new OmsException(AuthInfoProvider.decodeString(""));

		byte[] iv_flag = CryptoConstants.ivPrefix;
		// Result layout: SEQUENCE { ivPrefix, [0] { SEQUENCE { INTEGER 0, SET { recipient block },
		// encrypted block } } }, the same shape that unwrapResult expects.
		byte[] version = buildWrappedKey(encryptedData, recipientCert);
		byte[] tag = this.helper.wrapContextSpecific(version, (byte)0);
		byte[] result = new byte[iv_flag.length + tag.length];
		System.arraycopy(iv_flag, 0 , result, 0, iv_flag.length);
		System.arraycopy(tag, 0 , result, iv_flag.length, tag.length);
		return this.helper.wrapSequence(result);
	}

	public byte[] unwrapResult(byte[] encrytpedData) throws OmsException
	{
		int pos = 0;
		int bytesParsed = 0;

		// Only the outer header is consumed, so pos steps into the SEQUENCE instead of past it;
		// each container below is entered the same way.
		Asn1Element version = this.helper.parseSequence(encrytpedData, pos);
		bytesParsed = version.headerLength;
		pos += bytesParsed;

		bytesParsed = checkHeader(encrytpedData, pos);
		pos += bytesParsed;

		version = this.helper.parseContextSpecific(encrytpedData, pos);
		// Any tag other than [0] is rejected before decryption is tried.
		if(version.tag == 0) {// context_specific [0]
			pos += version.headerLength;
			skipEnvelope(encrytpedData, pos);
		}
		else
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		return this.result;
	}

	public int checkHeader(byte[] version, int pos) throws OmsException
	{
		if (this.helper.compareSegment(version, pos, CryptoConstants.ivPrefix, 0, CryptoConstants.ivPrefix.length) != 0)
			throw new OmsException(AuthInfoProvider.decodeString(""));
		// The expression reduces to ivPrefix.length, the number of bytes matched.
		return pos + CryptoConstants.ivPrefix.length - pos;
	}

	/**
	 * Mirrors buildWrappedKey: SEQUENCE header, INTEGER 0, the SET holding the encrypted session
	 * key, then the AES block. Each helper returns the bytes it consumed, which keeps pos in step.
	 */
	public int skipEnvelope(byte[] version, int pos) throws OmsException
	{
		int start = pos;
		int bytesParsed = 0;
		Asn1Element value = this.helper.parseSequence(version, pos);
		bytesParsed = value.headerLength;
		pos += bytesParsed;

		bytesParsed = expectTag(version, pos, 0);
		pos += bytesParsed;

		bytesParsed = skipKeyField(version, pos);
		pos += bytesParsed;

		bytesParsed = parseBlockSequence(version, pos);
		pos += bytesParsed;

		return pos - start;

	}

	public byte[] buildEnvelope(byte[] content, byte[] senderCert, byte[] privateKey) throws OmsException// envelope version만든다. (ASN1형식으로)
	{
		// Result: SEQUENCE { INTEGER 1, SET header with tagBytes, SEQUENCE { keyHeader, [0] {
		// OCTET STRING content } }, optional [0] { sender certificate }, SET { tagged block } }.
		byte[] version0 = versionTag();

		byte[] header = buildHeaderY();
		byte[] key = buildKeyDigest(content);

		int tagNlen = 0;
		byte[] tagN = null;

		if(this.flag != 0)
		{
			tagN = this.helper.wrapContextSpecific(senderCert, (byte)0);
			tagNlen = tagN.length;
		}

		byte[] encrypt = encryptAndWrap(content, senderCert, privateKey);
		// tagNlen stays 0 when flag is 0, so the certificate slot takes no space and the copy
		// below skips it.
		byte[] result = new byte[version0.length + header.length + key.length + tagNlen + encrypt.length];

		int pos = 0;
		System.arraycopy(version0, 0, result, 0, version0.length);
		pos += version0.length;
		System.arraycopy(header, 0, result, pos, header.length);
		pos += header.length;
		System.arraycopy(key, 0, result, pos, key.length);
		pos += key.length;

		if(tagNlen != 0)
		{
			System.arraycopy(tagN, 0, result, pos, tagN.length);
			pos += tagNlen;
		}

		System.arraycopy(encrypt, 0, result, pos, encrypt.length);

		return this.helper.wrapSequence(result);
	}

	public byte[] versionTag()
	{
		return versionBytes(1);
	}

	public int expectTag(byte[] possiblyNull, int pos, int expectedTag) throws OmsException
	{
		// Reads a BER INTEGER at pos and throws unless its value equals expectedTag. It returns
		// BerCodec's headerLength, which callers add to their position.
		int bytesParsed = 0;
		Asn1Element el = this.helper.parseInteger(possiblyNull, pos);
		if (el.value != expectedTag) {
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		}
		bytesParsed = el.headerLength;

		return bytesParsed;
	}

	/**
	 * Returns the headerLength of the INTEGER at pos, not its value; readTagValue returns the
	 * value.
	 */
	public int readLength(byte[] possiblyNull, int pos) throws OmsException
	{
		int bytesParsed = 0;
		Asn1Element el = this.helper.parseInteger(possiblyNull, pos);
		bytesParsed = el.headerLength;

		return bytesParsed;
	}

	public int readTagValue(byte[] possiblyNull, int pos) throws OmsException
	{
		return this.helper.parseInteger(possiblyNull, pos).value;
	}

	public byte[] buildHeaderY()
	{   // SET(0x31) 헤더 뒤에 tagBytes를 붙인다.
		byte[] subTag = CryptoConstants.tagBytes;
		int length = 2 + subTag.length;
		byte[] result = new byte[length];
		int pos = 0;

		result[pos] = BerCodec.TAG_SET;
		pos++;
		// The length byte is fixed at 11 instead of being computed from subTag, so the SET is
		// well-formed only while tagBytes holds 11 bytes.
		result[pos] = (byte)11;
		pos++;
		System.arraycopy(subTag, 0, result, pos, subTag.length);
		return result;
	}

	public byte[] buildKeyDigest(byte[] content) {  // keyHeader 뒤에 [0]으로 감싼 content를 붙인다.
		byte[] tagOH = CryptoConstants.keyHeader;
		byte[] encoded = this.helper.wrapOctetString(content);
		byte[] tag = this.helper.wrapContextSpecific(encoded, (byte)0);
		byte[] result = new byte[tagOH.length + tag.length];
		System.arraycopy(tagOH, 0, result, 0, tagOH.length);
		System.arraycopy(tag, 0, result, tagOH.length, tag.length);
		return this.helper.wrapSequence(result);
	}

	public byte[] encryptAndWrap(byte[] content, byte[] senderCert, byte[] privateKey) throws OmsException {
		byte[] version = buildTaggedBlock(content, senderCert, privateKey);
		return this.helper.wrapSet(version);
	}

	public byte[] buildTaggedBlock(byte[] content, byte[] senderCert, byte[] privateKey) throws OmsException {
		// Layout: SEQUENCE { INTEGER 1, issuer-and-serial SEQUENCE, tagBytes, separatorMarker,
		// OCTET STRING of the RSA result }.
		byte[] version = versionTag();
		byte[] obtained = wrapPublicKey(senderCert);
		byte[] tagO = CryptoConstants.tagBytes;
		byte[] separatorMarker = CryptoConstants.separatorMarker;
		byte[] encrypted = encryptWithKey(content, privateKey);
		byte[] information = new byte[version.length + obtained.length + tagO.length + separatorMarker.length + encrypted.length];
		int position = 0;

		System.arraycopy(version, 0, information, 0, version.length);
		position += version.length;
		System.arraycopy(obtained, 0, information, position, obtained.length);
		position += obtained.length;
		System.arraycopy(tagO, 0, information, position, tagO.length);
		position += tagO.length;
		System.arraycopy(separatorMarker, 0, information, position, separatorMarker.length);
		position += separatorMarker.length;
		System.arraycopy(encrypted, 0, information, position, encrypted.length);
		position += encrypted.length;

		return this.helper.wrapSequence(information);
	}

	public byte[] wrapPublicKey(byte[] senderCert) throws OmsException {
		// Only the certificate's issuer and serial number bytes are used, and the result is
		// SEQUENCE { issuer, serial }.
		SealedRecord cert = new SealedRecord(senderCert);
		byte[] issuer = cert.issuerBytes;
		byte[] serial = cert.serialNumberBytes;
		byte[] result = new byte[issuer.length + serial.length];
		System.arraycopy(issuer, 0, result, 0, issuer.length);
		System.arraycopy(serial, 0, result, issuer.length, serial.length);
		return this.helper.wrapSequence(result);
	}

	public int readTagLength(byte[] udata, int pos) throws OmsException
	{
		int start = pos;
		// Skips a whole SEQUENCE by returning its header plus content length: a 2-byte header with
		// 40 bytes of content gives 42.
		Asn1Element el = this.helper.parseSequence(udata, pos);
		pos += el.headerLength;
		pos += el.contentLength;

		return pos - start;
	}

	public byte[] encryptWithKey(byte[] content, byte[] privateKey) throws OmsException // 두 번째 인자의 개인키로 첫 번째 인자를 암호화한다.
	{
		// The content itself goes into the RSA private-key operation, with no digest taken first.
		KeyBlock priveKey = new KeyBlock(privateKey);
		RsaPkcs rsa = new RsaPkcs();
		byte[] encrypted = rsa.encryptWithPrivateKey(priveKey, content);
		return this.helper.wrapOctetString(encrypted);
	}

	// version, 세션키 블록, 암호화 블록을 SEQUENCE로 묶는다.

	public byte[] buildWrappedKey(byte[] encryptedData, byte[] recipientCert) throws OmsException {
		byte[] iv = versionBytes(0);
		// wrapData must run before buildAuthBlock, because encryptSessionKey inside it creates the
		// session key that padAndEncrypt then uses.
		byte[] encrypted = wrapData(recipientCert);
		byte[] decryeption = buildAuthBlock(encryptedData);
		byte[] sale = new byte[iv.length + encrypted.length + decryeption.length];
		int position = 0;

		System.arraycopy(iv, 0, sale, 0, iv.length);
		position += iv.length;
		System.arraycopy(encrypted, 0, sale, position, encrypted.length);
		position += encrypted.length;
		System.arraycopy(decryeption, 0, sale, position, decryeption.length);
		position += decryeption.length;

		return this.helper.wrapSequence(sale);
	}

	public byte[] wrapData(byte[] recipientCert) throws OmsException {
		return this.helper.wrapSet(buildDataBlock(recipientCert));
	}

	public int skipKeyField(byte[] space, int pos) throws OmsException
	{
		int start = pos;
		// Steps into the SET header, then parses the one recipient block inside it.
		int bytesParsed = this.helper.parseSet(space, pos).headerLength;
		pos += bytesParsed;
		bytesParsed = parseSecondField(space, pos);
		pos += bytesParsed;
		return pos - start;

	}

	public byte[] buildDataBlock(byte[] recipientCert) throws OmsException {

		byte[] versionZero = versionBytes(0);
		byte[] certificate = wrapPublicKey(recipientCert);
		byte[] separatorToken = CryptoConstants.separatorMarker;
		byte[] encrypted = encryptSessionKey(recipientCert);
		byte[] result = new byte[versionZero.length + certificate.length + separatorToken.length + encrypted.length];
		int position = 0;

		System.arraycopy(versionZero, 0, result, 0, versionZero.length);
		position += versionZero.length;
		System.arraycopy(certificate, 0, result, position, certificate.length);
		position += certificate.length;
		System.arraycopy(separatorToken, 0, result, position, separatorToken.length);
		position += separatorToken.length;
		System.arraycopy(encrypted, 0, result, position, encrypted.length);
		position += encrypted.length;

		return this.helper.wrapSequence(result);
	}

	public int parseSecondField(byte[] space, int pos) throws OmsException
	{
		int start = pos;
		int bytesParsed = 0;
		Asn1Element el = this.helper.parseSequence(space, pos);
		bytesParsed = el.headerLength;
		pos += bytesParsed;
		// The version must be 0, as written by versionBytes(0) in buildDataBlock; the
		// issuer-and-serial SEQUENCE after it is skipped unread.
		bytesParsed = expectTag(space, pos, 0);
		pos += bytesParsed;
		bytesParsed = readTagLength(space, pos);
		pos += bytesParsed;
		if (this.helper.compareSegment(space, pos, CryptoConstants.separatorMarker, 0, CryptoConstants.separatorMarker.length) != 0) {
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		}
		bytesParsed = CryptoConstants.separatorMarker.length;
		pos += bytesParsed;
		bytesParsed = readAndSetKey(space, pos);
		pos += bytesParsed;
		return pos - start;
	}

	public byte[] encryptSessionKey(byte[] recipientCert) throws OmsException // 16바이트 세션키를 새로 만들어 인증서의 공개키로 암호화한다.
	{
		// Each call makes a new key and overwrites sessionKey, so any block built earlier on this
		// instance used a different key.
		this.sessionKey = new SecureRandomBytes().generate(16);
		BigNumber jsCa = new SealedRecord(recipientCert).parseKeyData();
		RsaPkcs rsa = new RsaPkcs();
		byte[] encrypted = rsa.encryptWithPublicKey(jsCa, this.sessionKey);
		return this.helper.wrapOctetString(encrypted);
	}

	public int readAndSetKey(byte[] space, int pos) throws OmsException // keyStore로 세션키를 복호화한다.
	{
		int start = pos;
		Asn1Element el = this.helper.parseOctetString(space, pos);
		pos += el.headerLength;

		if (keyStore == null)
			throw new OmsException(AuthInfoProvider.decodeString(""));
		RsaPkcs rsa = new RsaPkcs();
		// The decrypted key replaces sessionKey for the decryptField call that follows.
		this.sessionKey = rsa.decryptWithPrivateKey(keyStore, el.content);
		return pos - start;
	}


	public byte[] buildAuthBlock(byte[] encryptedData) throws OmsException // aes로 암호화한다.
	{

		byte[] tagw = CryptoConstants.keyHeader;
		byte[] version = buildIvBlock();
		byte[] aes = padAndEncrypt(encryptedData);
		byte[] result = new byte[tagw.length + version.length + aes.length];
		int position = 0;

		System.arraycopy(tagw, 0, result, 0, tagw.length);
		position += tagw.length;
		System.arraycopy(version, 0, result, position, version.length);
		position += version.length;
		System.arraycopy(aes, 0, result, position, aes.length);
		position += aes.length;

		return this.helper.wrapSequence(result);
	}

	public int parseBlockSequence(byte[] space, int pos) throws OmsException
	{
		int start = pos;
		int bytesParsed = 0;
		Asn1Element el = this.helper.parseSequence(space, pos);
		bytesParsed = el.headerLength;
		pos += bytesParsed;
		if (this.helper.compareSegment(space, pos, CryptoConstants.keyHeader, 0, CryptoConstants.keyHeader.length) != 0) {
			throw new OmsException(AuthInfoProvider.decodeString(""));
		}
		bytesParsed = CryptoConstants.keyHeader.length;
		pos += bytesParsed;
		// readIdentifier must run before decryptField so that iv holds the value parsed from this
		// input.
		bytesParsed = readIdentifier(space, pos);
		pos += bytesParsed;
		bytesParsed = decryptField(space, pos);
		pos += bytesParsed;
		return pos - start;
	}

	public byte[] buildIvBlock() {  // IV를 만든다.
		byte[] tagIV = CryptoConstants.headerPrefix;
		// A fresh 16-byte IV is stored in iv for padAndEncrypt, and buildAuthBlock calls this
		// first so the IV exists before encryption.
		this.iv = new SecureRandomBytes().generate(16);
		byte[] wrappedIv = this.helper.wrapOctetString(this.iv);
		byte[] iv = new byte[tagIV.length + wrappedIv.length];
		int position = 0;

		System.arraycopy(tagIV, 0, iv, 0, tagIV.length);
		position += tagIV.length;
		System.arraycopy(wrappedIv, 0, iv, position, wrappedIv.length);
		position += wrappedIv.length;

		return this.helper.wrapSequence(iv);
	}

	public int readIdentifier(byte[] space, int pos) throws OmsException
	{
		int start = pos;
		int bytesParsed = 0;
		Asn1Element el = this.helper.parseSequence(space, pos);
		bytesParsed = el.headerLength;
		pos += bytesParsed;
		if (this.helper.compareSegment(space, pos, CryptoConstants.headerPrefix, 0, CryptoConstants.headerPrefix.length) != 0) {
			throw new OmsException(AuthInfoProvider.decodeString(""));
		}
		bytesParsed = CryptoConstants.headerPrefix.length;
		pos += bytesParsed;
		el = this.helper.parseOctetString(space, pos);
		pos += el.headerLength;
		// The IV is copied out of the parsed element so decryptField can still use it after
		// parsing moves on.
		this.iv = new byte[el.contentLength];
		System.arraycopy(el.content, 0, this.iv, 0, el.contentLength);
		return pos - start;
	}

	public byte[] padAndEncrypt(byte[] encryptedData) throws OmsException // doPad한다.
	{
		// Padding is always 1 to 16 bytes, each equal to the count. For example, 20 bytes gives 20
		// % 16 = 4, so 12 bytes of 0x0C make 32. Exactly 16 bytes gets a full extra block of 0x10.
		int paddingLength = 16 - encryptedData.length % 16;
		int dataLength = encryptedData.length + paddingLength;
		byte[] padded = new byte[dataLength];
		System.arraycopy(encryptedData, 0, padded, 0, encryptedData.length);
		for (int i = encryptedData.length; i < dataLength; i++) {
			padded[i] = (byte)paddingLength;
		}

		AesCbc aes = new AesCbc();
		// Uses the iv and sessionKey set by buildIvBlock and encryptSessionKey, and puts the
		// ciphertext under a primitive [0] tag.
		byte[] encrypted = aes.encrypt(padded, this.iv, this.sessionKey);

		return this.helper.wrapContextPrimitive(encrypted, (byte)0);
	}

	public int decryptField(byte[] space, int pos) throws OmsException
	{
		int start = pos;
		Asn1Element el = this.helper.parseContextSpecific(space, pos);
		pos += el.headerLength;

		AesCbc aes = new AesCbc();
		byte[] data = new byte[el.contentLength];
		System.arraycopy(space, pos, data, 0, el.contentLength);

		byte[] decrypted = aes.decrypt(data, this.iv, this.sessionKey);

		// Only the last byte is read as the padding count: a value of 12 drops the final 12 bytes,
		// and anything above 16 is rejected.
		int paddingLength = 0xFF & decrypted[(decrypted.length - 1)];
		if (paddingLength > 16) {
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));
		}

		this.result = new byte[decrypted.length - paddingLength];
		System.arraycopy(decrypted, 0, this.result, 0, decrypted.length - paddingLength);

		return pos - start;
	}

	public void setFlagOn()
	{
		this.flag = 1;
	}

	public void setFlagOff()
	{
		this.flag = 0;
	}

	public ParsedEnvelope getKeyInfo() throws OmsException
	{
		// Only encryptMessage sets sessionInfo, so calling this before it throws.
		if (this.sessionInfo == null)
			throw new OmsException(AuthenticatorDbColumns.decodeString(""));

		return this.sessionInfo;
	}

	public byte[] versionBytes(int i) {
		// DER INTEGER with a one-byte value: tag 0x02, length 1, then i, so versionBytes(1) gives
		// 02 01 01.
		byte[] version = new byte[3];
		version[0] = 2;
		version[1] = 1;
		version[2] = (byte)i;
		return version;
	}
}

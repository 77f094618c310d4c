/*
 * Supplies SSL sockets whose peer certificates are judged by the given CertTrustManager. The
 * constructor builds one SSLContext with no key managers, that manager as its only trust manager
 * and a new SecureRandom. Every createSocket overload forwards to that context's socket factory,
 * so all sockets share its settings.
 */
package com.priretec.lockmodule.network;

import com.priretec.lockmodule.CharsetNames;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustingSocketFactory extends SSLSocketFactory {
	public TrustingSocketFactory(CertTrustManager certTrustManager, String hash) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		// The protocol name comes from the decode helper; a name the platform does not know makes
		// getInstance throw NoSuchAlgorithmException out of the constructor.
		sslContext = SSLContext.getInstance(CharsetNames.decodeString(""));
		sslContext.init(null, new TrustManager[] { certTrustManager }, new SecureRandom());
	}

	/**
	 * Its initializer runs before the constructor body even though it is declared below it, so the
	 * context set in the constructor is kept.
	 */
	private SSLContext sslContext = null;

	/**
	 * Returns the same context the sockets come from, so callers can reuse its configuration.
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoCloses) throws IOException {
		// Layers TLS over an already connected socket; autoCloses decides whether closing the TLS
		// socket also closes s.
		return sslContext.getSocketFactory().createSocket(s, host, port, autoCloses);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
		return sslContext.getSocketFactory().createSocket(inetAddress, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
		return sslContext.getSocketFactory().createSocket(inetAddress, port, localAddress, localPort);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return null;
	}
}

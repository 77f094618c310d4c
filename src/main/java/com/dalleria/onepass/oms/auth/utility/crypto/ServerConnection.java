package com.dalleria.onepass.oms.auth.utility.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP connection to the certificate / key server; frames are read and written whole.
 */
public class ServerConnection {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public ServerConnection(String host, int port) throws IOException {
        this(host, port, null, 0);
    }

    /**
     * @param userId the user the certificate is fetched for; the socket itself does not use it
     * @param timeout connect and read timeout in milliseconds, 0 for none
     */
    public ServerConnection(String host, int port, String userId, int timeout) throws IOException {
        socket = new Socket();
        // One timeout bounds both the connect and every later read. A read that outlasts it throws
        // SocketTimeoutException.
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    public void readFully(byte[] buffer) throws IOException {
        // Blocks until the buffer is full. If the stream ends first, it throws EOFException.
        in.readFully(buffer);
    }

    public void read(byte[] buffer) throws IOException {
        readFully(buffer);
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        // Flushes so the frame leaves at once.
        out.flush();
    }

    public void close() throws CryptoException {
        try {
            // Closing the socket also closes both streams.
            socket.close();
        } catch (IOException e) {
            throw new CryptoException(e.toString());
        }
    }
}

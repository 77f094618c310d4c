package com.dalleria.stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the two servers the app talks to, which can't be had here: the MFA server (Volley POSTs
 * to the QR code's mfaServerUrl, com.dalleria.mfa.api; {@link MfaServer}) and the FIDO server (JSON
 * over HTTP to topsUrl, com.dalleria.onepass.client and raonhttps; {@link FidoServer}). Both serve
 * in memory on one port of 127.0.0.1; {@code GET /stub/transaction?type=reg|auth|dereg&loginId=..&siteId=..&svcId=..}
 * opens a transaction and answers the QR/push JSON, whose mfaServerUrl and topsUrl name this server.
 */
public final class StubServer {

    private final HttpServer http;
    private final FidoServer fido = new FidoServer();
    private final MfaServer mfa = new MfaServer(fido);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts serving on the port of 127.0.0.1 (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The url the QR/push JSON names as mfaServerUrl and topsUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject reply;
        int status = 200;
        try {
            synchronized (this) {
                if ("GET".equals(exchange.getRequestMethod())) {
                    reply = "/stub/transaction".equals(path)
                            ? mfa.createTransaction(query(exchange.getRequestURI().getRawQuery()), getUrl(), remoteIp) : null;
                } else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply = route(path, FidoServer.parse(body), remoteIp);
                }
            }
            if (reply == null) {
                status = 404;
                reply = FidoServer.result(FidoServer.UNKNOWN_TRANSACTION, "no such path: " + path, null);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = FidoServer.result(FidoServer.BAD_REQUEST, "bad request: " + e, null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject body, String remoteIp) {
        if (path.startsWith("/interf/device/init/")) {
            return mfa.initDevice(path.substring("/interf/device/init/".length()), body);
        }
        switch (path) {
            case "/interf/device/siteInfo":
                return mfa.siteInfo(body);
            case "/interf/device/report/trx/status":
                return mfa.reportStatus(body, remoteIp);
            case "/interf/device/push/update":
                return mfa.updatePushInfo(body);
            case "/":
                // account history and delete user go to the bare server url
                return body.has("count") ? mfa.accountHistory(body) : mfa.deleteUser(body);
            case "/interfBiz/processRequest.do":
            case "/interfDeviceBiz/processRequest.do":
                return fido.processRequest(body);
            case "/fido/deviceUaf/processUafRequest.do":
                return fido.processUafRequest(body);
            case "/fido/deviceUaf/processUafResponse.do":
                return fido.processUafResponse(body);
            default:
                return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** {@code StubServer [port]}: serves until stopped; prints the url with the port it listens on. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MFA and FIDO stub server listening on " + server.getUrl()
                + " (port " + server.getPort() + ")");
        Thread.currentThread().join();
    }
}

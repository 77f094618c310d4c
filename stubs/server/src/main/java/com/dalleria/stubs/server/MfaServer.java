package com.dalleria.stubs.server;

import com.dalleria.mfa.constants.MfaProtocol;
import com.dalleria.mfa.constants.ServerError;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.onepass.client.fido.uaf.constants.Operation;
import com.dalleria.onepass.client.server.api.data.RequestAuthContext;
import com.dalleria.onepass.client.server.api.data.RequestDregContext;
import com.dalleria.onepass.client.server.api.data.RequestRegContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dalleria.stubs.server.FidoServer.isEmpty;
import static com.dalleria.stubs.server.FidoServer.obj;
import static com.dalleria.stubs.server.FidoServer.result;
import static com.dalleria.stubs.server.FidoServer.str;

/**
 * Replaces the MFA server the app talks to at the QR code's mfaServerUrl, which can't be had here:
 * it opens MFA transactions (each on a FIDO transaction of {@link FidoServer}) and answers the
 * app's Volley requests of com.dalleria.mfa.api from what it stores in memory.
 */
final class MfaServer implements MfaProtocol {

    static final String SUCCESS = "000";
    static final long AVAILABLE_MILLIS = 3 * 60 * 1000;

    static final class Transaction {
        final Operation kind;
        final String trId;
        final String loginId;
        final String siteId;
        final String svcNm;
        final long expires = System.currentTimeMillis() + AVAILABLE_MILLIS;
        String deviceId;
        boolean reported;

        Transaction(Operation kind, String trId, String loginId, String siteId, String svcNm) {
            this.kind = kind;
            this.trId = trId;
            this.loginId = loginId;
            this.siteId = siteId;
            this.svcNm = svcNm;
        }
    }

    static final class Account {
        final String deviceId;
        String pushId;

        Account(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    private final FidoServer fido;
    private final Map<String, Transaction> byToken = new HashMap<>();
    private final Map<String, Transaction> byTrId = new HashMap<>();
    private final Map<String, String> sites = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();

    MfaServer(FidoServer fido) {
        this.fido = fido;
    }

    /**
     * Opens an MFA transaction (type reg, auth or dereg for loginId on siteId/svcId) and returns the
     * JSON the app reads from a QR code or a push (MfaRequestData), naming this server's url.
     */
    JsonObject createTransaction(Map<String, String> query, String url, String requesterIp) {
        String type = String.valueOf(query.get("type"));
        String loginId = query.get("loginId");
        String siteId = query.get("siteId");
        String svcId = query.get("svcId");
        if (isEmpty(loginId) || isEmpty(siteId) || isEmpty(svcId)) {
            return result(FidoServer.BAD_REQUEST, "type, loginId, siteId and svcId are needed", null);
        }
        Operation kind;
        String bizReqType;
        String serviceRequest;
        if ("reg".equals(type)) {
            RequestRegContext context = new RequestRegContext();
            context.setSiteId(siteId);
            context.setSvcId(svcId);
            context.setLoginId(loginId);
            serviceRequest = context.toJson();
            kind = Operation.Reg;
            bizReqType = MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_REG;
        } else if ("auth".equals(type)) {
            RequestAuthContext context = new RequestAuthContext();
            context.setSiteId(siteId);
            context.setSvcId(svcId);
            context.setLoginId(loginId);
            context.setTranData(query.get("tranData"));
            serviceRequest = context.toJson();
            kind = Operation.Auth;
            bizReqType = MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_AUTH;
        } else if ("dereg".equals(type)) {
            RequestDregContext context = new RequestDregContext();
            context.setSiteId(siteId);
            context.setSvcId(svcId);
            context.setLoginId(loginId);
            serviceRequest = context.toJson();
            kind = Operation.Dereg;
            bizReqType = MfaRequestData.PARAMETER_BIZ_REQ_TYPE_VALUE_DEREG;
        } else {
            return result(FidoServer.BAD_REQUEST, "type is reg, auth or dereg", null);
        }
        JsonObject opened = fido.processRequest(FidoServer.parse(serviceRequest));
        if (!SUCCESS.equals(str(opened, "resultCode"))) {
            return opened;
        }
        String siteNm = query.getOrDefault("siteNm", siteId);
        String svcNm = query.getOrDefault("svcNm", svcId);
        Transaction tx = new Transaction(kind, str(opened.getAsJsonObject("resultData"), "trId"), loginId, siteId, svcNm);
        String trToken = FidoServer.b64(FidoServer.random(16));
        byToken.put(trToken, tx);
        byTrId.put(tx.trId, tx);
        sites.put(siteId, siteNm);

        // the app picks the operation by bizReqType: its own values, hidden strings ("" at run time)
        return obj("bizReqType", bizReqType, "loginId", loginId, "mfaServerUrl", url, "mfaSiteId", siteId,
                "mfaSiteNm", siteNm, "mfaSvcId", svcId, "mfaSvcNm", svcNm, "topsUrl", url, "siteId", siteId,
                "svcId", svcId, "trId", tx.trId, "trToken", trToken, "avlblTime", String.valueOf(AVAILABLE_MILLIS / 1000),
                "ip", requesterIp, "title", query.get("title"), "body", query.get("body"));
    }

    /** /interf/device/init/{trToken}: the device takes up the transaction; only one device may. */
    JsonObject initDevice(String trToken, JsonObject request) {
        Transaction tx = byToken.get(trToken);
        String deviceId = str(request, "deviceId");
        if (tx == null) {
            return result(FidoServer.UNKNOWN_TRANSACTION, "unknown trToken", null);
        }
        if (System.currentTimeMillis() > tx.expires) {
            return result(FidoServer.BAD_REQUEST, "transaction expired", null);
        }
        if (isEmpty(deviceId) || (tx.deviceId != null && !tx.deviceId.equals(deviceId))) {
            return result(FidoServer.BAD_REQUEST, "transaction taken up by another device", null);
        }
        tx.deviceId = deviceId;
        return result(SUCCESS, "success", null);
    }

    /** /interf/device/siteInfo: the sites this server serves. */
    JsonObject siteInfo(JsonObject request) {
        if (isEmpty(str(request, "appPkgName"))) {
            return result(FidoServer.BAD_REQUEST, "appPkgName is needed", null);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> site : sites.entrySet()) {
            data.add(obj("siteId", site.getKey(), "siteName", site.getValue()));
        }
        return result(SUCCESS, "success", data);
    }

    /**
     * /interf/device/report/trx/status: the end of a transaction, told by the device that took it up.
     * A success needs the FIDO transaction done; a registration's success opens the account.
     */
    JsonObject reportStatus(JsonObject request, String deviceIp) {
        Transaction tx = byTrId.get(str(request, "transactionId"));
        String trStatus = str(request, "trStatus");
        String username = str(request, "username");
        if (tx == null) {
            return result(FidoServer.UNKNOWN_TRANSACTION, "unknown transaction", null);
        }
        if (tx.deviceId == null || !tx.deviceId.equals(str(request, "deviceId")) || tx.reported) {
            return result(FidoServer.BAD_REQUEST, "not this device's transaction to report", null);
        }
        if (TransactionStatus.SUCCESS.getCode().equals(trStatus)) {
            if (fido.status(tx.trId) != FidoServer.DONE || !tx.loginId.equals(username)) {
                return result(FidoServer.BAD_REQUEST, "the FIDO transaction of this user is not done", null);
            }
            if (tx.kind == Operation.Reg) {
                accounts.put(FidoServer.userKey(tx.siteId, username), new Account(tx.deviceId));
            } else if (!accounts.containsKey(FidoServer.userKey(tx.siteId, username))) {
                return result(String.valueOf(ServerError.MFA_SERVER_ERROR_UNREGISTERED_USER), "unregistered user", null);
            }
        } else if (!TransactionStatus.CANCEL.getCode().equals(trStatus) && !TransactionStatus.FAIL.getCode().equals(trStatus)) {
            return result(FidoServer.BAD_REQUEST, "unknown trStatus", null);
        }
        tx.reported = true;
        history.add(0, obj("user", FidoServer.userKey(tx.siteId, isEmpty(username) ? tx.loginId : username),
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "serviceName", tx.svcNm,
                "location", deviceIp, "status", trStatus));
        return result(SUCCESS, "success", null);
    }

    /** /interf/device/push/update: the push id of the device's accounts. */
    JsonObject updatePushInfo(JsonObject request) {
        boolean found = false;
        for (Account account : accounts.values()) {
            if (account.deviceId.equals(str(request, "deviceId"))) {
                account.pushId = str(request, "pushId");
                found = true;
            }
        }
        return found ? result(SUCCESS, "success", null)
                : result(String.valueOf(ServerError.MFA_SERVER_ERROR_UNREGISTERED_USER), "no account on this device", null);
    }

    /** Account history (posted to the bare server url, told apart by its count): the latest entries first. */
    JsonObject accountHistory(JsonObject request) {
        String user = FidoServer.userKey(str(request, "siteId"), str(request, "username"));
        if (!isAccountOf(user, request)) {
            return result(String.valueOf(ServerError.MFA_SERVER_ERROR_UNREGISTERED_USER), "unregistered user", null);
        }
        int count = request.get("count").getAsInt();
        JsonArray data = new JsonArray();
        for (JsonObject entry : history) {
            if (data.size() < count && user.equals(str(entry, "user"))) {
                JsonObject item = entry.deepCopy();
                item.remove("user");
                data.add(item);
            }
        }
        return result(SUCCESS, "success", data);
    }

    /** Delete user (posted to the bare server url): drops the account and its FIDO keys. */
    JsonObject deleteUser(JsonObject request) {
        String user = FidoServer.userKey(str(request, "siteId"), str(request, "username"));
        if (!isAccountOf(user, request)) {
            return result(String.valueOf(ServerError.MFA_SERVER_ERROR_UNREGISTERED_USER), "unregistered user", null);
        }
        accounts.remove(user);
        if (fido.dropKeys(str(request, "siteId"), str(request, "username")) == 0) {
            return result(String.valueOf(ServerError.MFA_SERVER_ERROR_NO_REGISTERED_AUTHENTICATOR), "no registered authenticator", null);
        }
        return result(SUCCESS, "success", null);
    }

    private boolean isAccountOf(String user, JsonObject request) {
        Account account = accounts.get(user);
        return account != null && account.deviceId.equals(str(request, "deviceId"));
    }
}

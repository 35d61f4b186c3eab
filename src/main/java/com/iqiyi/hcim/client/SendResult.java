/*
 * Lists send outcomes, each with a fixed numeric code, and keeps per-call detail, cost and server
 * code as mutable fields on the shared constant itself. Setters return the constant, so a result
 * is built and returned in one expression. The predicates classify results for the HTTP send path
 * in MessageSender, and the static helpers throw a SendException carrying a result when an input
 * check fails.
 */
package com.iqiyi.hcim.client;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.SendException;

public enum SendResult {

    INIT(0),

    BAD_PARAMS(1000),

    HTTP_SERVER_CODE(1001),

    NO_RESPONSE(1002),

    INVALID_STATE(6000),

    PERSISTENT_TIMEOUT(6001),

    UNKNOWN(8000),

    BAD_JSON(8001),

    NULL_CONTEXT(8002);

    private final int code;

    private String detail;

    private long cost;

    /**
     * -1 means no server code, which makes reportPingback fall back to code; isHttpOk needs 0, and
     * isHttpError and isBadParams need a positive value.
     */
    private long serverCode = -1;

    SendResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public SendResult setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public long getServerCode() {
        return serverCode;
    }

    public SendResult setServerCode(long serverCode) {
        this.serverCode = serverCode;
        return this;
    }

    public long getCost() {
        return cost;
    }

    public SendResult setCost(long cost) {
        this.cost = cost;
        return this;
    }

    public boolean isHttpOk() {
        return this.equals(HTTP_SERVER_CODE) && serverCode == 0;
    }

    public boolean isHttpError() {
        return this.equals(HTTP_SERVER_CODE) && serverCode > 0;
    }

    public boolean isUnknown() {
        // True for UNKNOWN, BAD_JSON and NULL_CONTEXT, the codes from 8000 up.
        return getCode() >= 8000;
    }

    public boolean isBadParams() {
        // Needs a positive server code, such as the bitmask checkParams sets.
        return this.equals(BAD_PARAMS) && serverCode > 0;
    }

    public static String requireNonEmpty(String text, SendResult type) {
        if (TextUtils.isEmpty(text)) {
            throw new SendException(type);
        }
        return text;
    }

    public static <T> T requireNonNull(T obj, SendResult type) {
        if (obj == null) {
            throw new SendException(type);
        }
        return obj;
    }

    // Each empty parameter sets the bit at its index.
    public static int checkParams(String... params) {
        // For checkParams("a", "", null), bits 1 and 2 give 6, which is thrown as BAD_PARAMS with
        // server code 6; 0 is returned only when every parameter is non-empty.
        int code = 0;
        for (int i = 0; i < params.length; i++) {
            code |= isBlank(params[i]) << i;
        }
        if (code != 0) {
            throw new SendException(BAD_PARAMS.setServerCode(code));
        }
        return code;
    }

    private static int isBlank(String text) {
        return TextUtils.isEmpty(text) ? 1 : 0;
    }

}
